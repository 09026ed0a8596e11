package foundation.rule;

/**
 * A value that a rule checks: the rule's kind and the field it names.
 */
public interface IRuledValue {

	public String getRuledValue();

	public RuleType getRuledType();
}
