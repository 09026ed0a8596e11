/*
 * Declares a class whose one static factory takes a rule name and returns null.
 */
package foundation.file.mapping.rule;

public class Rule {
	
	public static Rule getInstance(String ruleName) {
		return null;
	}
	
}
