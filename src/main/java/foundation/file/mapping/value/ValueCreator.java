/*
 * Declares a class whose one static factory takes a creator name and returns null.
 */
package foundation.file.mapping.value;

public class ValueCreator {
	
	public static ValueCreator getInstance(String valueCreator) {
		return null;
	}

}
