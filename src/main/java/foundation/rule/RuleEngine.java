/*
 * Keeps one shared engine that holds the field names and rows rules read through IContext. Callers
 * set both first; exec then runs each rule of the list in order against it, and all of them write
 * into one new RuledResult.
 */
package foundation.rule;

import foundation.file.data.DataList;

import java.util.Collection;

/**
 * Runs rules against the field names and rows set on it.
 */
public class RuleEngine implements IContext {

	private static RuleEngine instance;
	private Collection<String> collection;
	private DataList dataList;

	private RuleEngine() {
	}

	/**
	 * synchronized, so concurrent first calls still create only one engine.
	 */
	public static synchronized RuleEngine getInstance() {
		if (instance == null) {
			instance = new RuleEngine();
		}
		return instance;
	}

	public RuledResult exec(RuleList ruleList) throws Exception {
		RuledResult result = new RuledResult();
		for (Rule rule : ruleList) {
			rule.exec(this, result);
		}
		return result;
	}

	public void setCollection(Collection<String> collection) {
		this.collection = collection;
	}

	public void setDataList(DataList dataList) {
		this.dataList = dataList;
	}

	@Override
	public Collection<String> getCollection() {
		return collection;
	}

	@Override
	public DataList getDataList() {
		return dataList;
	}
}
