/*
 * Collects a request's errors and values for EnvelopWriter. A request succeeds exactly when no
 * error was recorded.
 */
package foundation.callable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a request answers: its errors, its value and its named values.
 */
public class ResultPool {

	private List<String> errors = new ArrayList<String>();
	private Object value;
	private Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void error(String error) {
		errors.add(error);
	}

	public void addValue(Object value) {
		// Replaces the unnamed value, so only the last call counts.
		this.value = value;
	}

	public void addValue(String name, Object value) {
		// A repeated name replaces the earlier value but keeps its first position in the map's
		// order.
		values.put(name, value);
	}

	public boolean isSuccess() {
		return errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}

	public Object getValue() {
		return value;
	}

	public Map<String, Object> getValues() {
		return values;
	}
}
