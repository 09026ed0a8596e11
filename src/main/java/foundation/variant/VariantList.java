package foundation.variant;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The variables of an expression in the order they first appear, with their values; names ignore
 * case.
 */
public class VariantList implements Iterable<String> {

	/**
	 * The LinkedHashMap keeps the order in which names were first added. Keys are stored in lower
	 * case.
	 */
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void add(String name) throws VariantExistsException {
		// A name that is already present in any case is refused.
		if (contains(name)) {
			throw new VariantExistsException(name);
		}
		values.put(name.toLowerCase(), null);
	}

	public boolean contains(String name) {
		return name != null && values.containsKey(name.toLowerCase());
	}

	/**
	 * A name that is not in the list is ignored.
	 */
	public void setValue(String name, Object value) {
		if (contains(name)) {
			// A null value can be stored, and getValue then returns null, the same as for an unset
			// name.
			values.put(name.toLowerCase(), value);
		}
	}

	public Object getValue(String name) throws VariantNotFoundException {
		if (!contains(name)) {
			throw new VariantNotFoundException(name);
		}
		return values.get(name.toLowerCase());
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public VariantList newInstance() {
		VariantList result = new VariantList();
		// The names and values are copied into a new map; the value objects themselves are shared.
		result.values.putAll(values);
		return result;
	}

	@Override
	public Iterator<String> iterator() {
		// Names come out in lower case, e.g. "month" for ":Month".
		return values.keySet().iterator();
	}
}
