package foundation.rule;

/**
 * The kinds of rule a mapping detail can name; the text must match a constant exactly.
 */
public enum RuleType {
	/**
	 * Names are case-sensitive, so a mapping must write notEmpty, not NotEmpty.
	 */
	exists, notEmpty, sql;
}
