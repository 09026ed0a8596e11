package foundation.config;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;

/**
 * A preloader that reads an XML configuration file.
 */
public abstract class ConfigFileLoader extends Preloader {

	protected Element readRoot(File file) throws Exception {
		// Checked first so a missing file reports its path instead of a parser error.
		if (!file.exists()) {
			throw new FileNotFoundException("config file not exists: " + file);
		}
		// The default factory is neither validating nor namespace-aware.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver(getEntityResolver());
		return builder.parse(file).getDocumentElement();
	}

	/**
	 * Resolves the entities the file names, such as its DTD; null uses the parser's own.
	 */
	protected abstract EntityResolver getEntityResolver() throws FileNotFoundException;
}
