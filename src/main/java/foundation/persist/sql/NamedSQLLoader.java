/*
 * Reads the XML file named by the sqlFile setting and registers each sql element with NamedSQL
 * under its name attribute. The element's body is trimmed of surrounding whitespace before it is
 * registered.
 */
package foundation.persist.sql;

import foundation.config.ConfigFileLoader;
import foundation.config.Configer;

import java.io.File;
import java.io.FileNotFoundException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;

/**
 * Loads the named SQL file (setting sqlFile): &lt;sql name="..."&gt;text&lt;/sql&gt; elements.
 */
public class NamedSQLLoader extends ConfigFileLoader {

	@Override
	public void load() throws Exception {
		Element root = readRoot(new File(Configer.getParam("sqlFile")));
		// getElementsByTagName finds sql elements at any depth, in document order, not only direct
		// children of the root.
		NodeList nodes = root.getElementsByTagName("sql");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			NamedSQL.append(new NamedSQL(element.getAttribute("name"), element.getTextContent().trim()));
		}
	}

	// the SQL file declares no DTD
	@Override
	protected EntityResolver getEntityResolver() throws FileNotFoundException {
		return null;
	}
}
