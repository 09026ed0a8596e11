package foundation.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Items in the order they were added, also found by a name that ignores case. A later item with
 * the same name replaces the earlier one in the lookup, and both stay in the list.
 */
public class MapList<T> implements Iterable<T> {

	private List<T> items = new ArrayList<T>();
	private Map<String, T> itemMap = new HashMap<String, T>();

	public void add(String name, T item) {
		// Duplicates stay in the list and iterate twice, while get returns the latest. A null name
		// is stored under a null key.
		items.add(item);
		itemMap.put(toKey(name), item);
	}

	public T get(String name) {
		return itemMap.get(toKey(name));
	}

	public boolean contains(String name) {
		return itemMap.containsKey(toKey(name));
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	private static String toKey(String name) {
		return name == null ? null : name.toLowerCase();
	}
}
