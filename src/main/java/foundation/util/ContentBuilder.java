/*
 * Puts the separator before a value only once something has been written, so appending "" and then
 * "a" gives "a" with no separator.
 */
package foundation.util;

/**
 * Joins appended parts with a separator, e.g. "?, ?, ?".
 */
public class ContentBuilder {

	private String separator;
	private StringBuilder builder;

	public ContentBuilder(String separator) {
		this.separator = separator;
		this.builder = new StringBuilder();
	}

	public void append(String value) {
		if (builder.length() > 0) {
			builder.append(separator);
		}
		builder.append(value);
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
