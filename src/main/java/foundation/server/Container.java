/*
 * Stores items under the lower-cased name, so get("Plan") finds what add("plan", ...) stored. A
 * later add of the same name replaces the item.
 */
package foundation.server;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Items kept by a name that ignores case.
 */
public class Container<T> {

	protected Logger logger = Logger.getLogger(getClass());
	private Map<String, T> items = new HashMap<String, T>();

	public void add(String name, T item) {
		items.put(name.toLowerCase(), item);
	}

	public T get(String name) {
		return name == null ? null : items.get(name.toLowerCase());
	}

	public void clear() {
		items.clear();
	}
}
