package foundation.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rules named by a list of ruled values, in their order.
 */
public class RuleList implements Iterable<Rule> {

	private List<Rule> rules = new ArrayList<Rule>();

	/**
	 * Values that name no rule are left out.
	 */
	public static RuleList newInstance(List<? extends IRuledValue> ruledValues) {
		// An empty list gives a RuleList whose run reports nothing.
		RuleList result = new RuleList();
		for (IRuledValue ruledValue : ruledValues) {
			Rule rule = Rule.newInstance(ruledValue);
			if (rule != null) {
				result.rules.add(rule);
			}
		}
		return result;
	}

	@Override
	public Iterator<Rule> iterator() {
		return rules.iterator();
	}
}
