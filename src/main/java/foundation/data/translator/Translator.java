/*
 * Keeps one translator per data type, created on first request, and uses it to turn a database
 * value into text, a date or a number. The data type only affects how dates and booleans become
 * text.
 */
package foundation.data.translator;

import foundation.data.DataType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * Turns a database value into the text or number written to a file.
 */
public class Translator {

	private static Map<DataType, Translator> instances = new EnumMap<DataType, Translator>(DataType.class);

	private DataType dataType;

	private Translator(DataType dataType) {
		this.dataType = dataType;
	}

	public static synchronized Translator getInstance(DataType dataType) throws Exception {
		// A null type throws here instead of being cached.
		if (dataType == null) {
			throw new Exception("translator error: data type is empty");
		}
		Translator translator = instances.get(dataType);
		if (translator == null) {
			translator = new Translator(dataType);
			instances.put(dataType, translator);
		}
		return translator;
	}

	/**
	 * Dates as yyyy-MM-dd HH:mm:ss, or yyyy-MM-dd for a date column; booleans as T or F; null as "".
	 */
	public String toString(Object value) {
		if (value == null) return "";
		if (DataType.Date == dataType && value instanceof Date) {
			String pattern = value instanceof java.sql.Date ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
			// A new formatter is made on each call, because SimpleDateFormat keeps state and
			// translators are shared among callers.
			return new SimpleDateFormat(pattern).format((Date) value);
		}
		if (DataType.Boolean == dataType && value instanceof Boolean) {
			return ((Boolean) value) ? "T" : "F";
		}
		// Written without an exponent: a BigDecimal of 1E+3 becomes "1000", not "1E+3".
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	public Date toDate(Object value) {
		// Any value that is not a Date, text included, gives null.
		return value instanceof Date ? (Date) value : null;
	}

	public Double toDouble(Object value) {
		if (value == null) return null;
		if (value instanceof Number) return ((Number) value).doubleValue();
		// Other values are parsed from their text, so "abc" throws NumberFormatException.
		return Double.valueOf(value.toString());
	}

	public Integer toInteger(Object value) {
		if (value == null) return null;
		// intValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
		if (value instanceof Number) return ((Number) value).intValue();
		if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
		// Text must be a plain integer: "3" gives 3, but "3.0" throws NumberFormatException.
		return Integer.valueOf(value.toString());
	}
}
