/*
 * Checks that the rule's key is in the context's collection; if not, it records one error and a
 * message naming the column, unless that message is already there.
 */
package foundation.rule;

import java.util.Collection;

/**规则检查:如: A字段存在,B字段中是否存在 */
public class ExistsRule extends Rule {
	public ExistsRule(String name, String value) {
		super(name, value);
	}

	public void exec(IContext context, RuledResult result) throws Exception {
		Collection<String> list = context.getCollection();
		boolean exists = list.contains(key);
		String msg = name + "---->校验失败，字段[ " + column + " ]不存在";
		
		if (! exists && ! result.contains(msg)) {
			 result.setErrorCnt(1);
			 result.add(msg);
		}
	}
}
