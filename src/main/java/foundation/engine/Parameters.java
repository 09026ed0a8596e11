package foundation.engine;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Request parameters by lower-cased name; a parameter given several times keeps its first value.
 */
public class Parameters {

	private Map<String, String> values = new HashMap<String, String>();

	public void putAll(HttpServletRequest request) {
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] value = entry.getValue();
			// Names that differ only in case overwrite each other, and which survives depends on
			// map order. An empty value array stores null.
			values.put(entry.getKey().toLowerCase(), value.length == 0 ? null : value[0]);
		}
	}

	public String get(String name) {
		return name == null ? null : values.get(name.toLowerCase());
	}
}
