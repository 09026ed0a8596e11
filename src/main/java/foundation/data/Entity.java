package foundation.data;

import foundation.persist.TableMeta;

import java.math.BigDecimal;

/**
 * One row of a query; values are found by field name, ignoring case.
 */
public class Entity {

	private TableMeta tableMeta;
	private Object[] values;

	public Entity(TableMeta tableMeta, Object[] values) {
		this.tableMeta = tableMeta;
		this.values = values;
	}

	/**
	 * A field that the row lacks, or a null value, gives null.
	 */
	private Object getValue(String name) {
		// getIndex is taken as counting from 1. A negative result means the row lacks the field.
		int index = tableMeta.getIndex(name);
		if (index < 0) return null;
		return values[index - 1];
	}

	public String getString(String name) {
		Object value = getValue(name);
		if (value == null) return null;
		// toPlainString writes 1E+3 as 1000.
		if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
		return value.toString();
	}

	public Integer getInteger(String name) {
		Object value = getValue(name);
		if (value == null) return null;
		// Numbers are cut to int: 2.9 gives 2.
		if (value instanceof Number) return ((Number) value).intValue();
		// Blank text gives null. Other non-numeric text throws NumberFormatException.
		String text = value.toString().trim();
		if (text.length() == 0) return null;
		return Integer.valueOf(text);
	}
}
