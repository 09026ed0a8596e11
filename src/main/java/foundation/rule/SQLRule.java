package foundation.rule;

import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

import java.util.List;

/**规则检查:字段的值须能由命名SQL查到, 如: code_existsProduct, 以:value传入code的值 */
public class SQLRule extends Rule {
	public SQLRule(String name, String key) {
		super(name, key);
	}

	/**
	 * Empty values are left to the notEmpty rule; the scan stops at the first value the SQL does
	 * not find, so one error is reported per rule.
	 */
	public void exec(IContext context, RuledResult result) throws Exception {
		DataList list = context.getDataList();
		List<String> fieldNames = list.getMapping().getFieldNames();
		// The index is -1 when the data has no column named by key, and then this rule reports
		// nothing.
		int index = fieldNames.indexOf(key);

		if (index == -1) return;

		for (DataLine line : list) {
			Object value = line.get(index);
			if (value == null) continue;

			// The SQL named by column is looked up for each value, and its :value is set to this
			// line's value.
			NamedSQL namedSQL = NamedSQL.getInstance(column);
			namedSQL.setParam("value", value);
			if (!SQLRunner.getEntitySet(namedSQL).iterator().hasNext()) {
				String msg = name + "---->校验失败，字段[ " + key + " ]的值[ " + value + " ]不存在";
				// This sets the count to 1 rather than adding to it, so every failing rule leaves
				// the count at 1.
				result.setErrorCnt(1);
				result.add(msg);
				break;
			}
		}
	}
}
