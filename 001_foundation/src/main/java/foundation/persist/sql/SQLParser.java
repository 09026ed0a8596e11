package foundation.persist.sql;

/**
 * Helpers for the variables written into SQL text.
 */
public class SQLParser {

	/**
	 * The name of the first "@{name}" in the text, e.g. "a='@{month}'" gives "month"; null when there
	 * is none.
	 */
	public static String getVariantName(String text) {
		int begin = text.indexOf("@{");
		if (begin < 0) return null;
		int end = text.indexOf('}', begin);
		if (end < 0) return null;
		return text.substring(begin + 2, end);
	}
}
