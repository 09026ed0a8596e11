/*
 * Config-file loader whose load step does nothing and which supplies no XML entity resolver.
 */
package foundation.file.data;

import foundation.config.ConfigFileLoader;

import java.io.FileNotFoundException;

import org.xml.sax.EntityResolver;

/** 解析模板文件的加载器 **/

public class FileResultTemplateLoader extends ConfigFileLoader {

    @Override
    public void load() throws Exception {
    	
    }

	@Override
	protected EntityResolver getEntityResolver() throws FileNotFoundException {
		return null;
	}
}
