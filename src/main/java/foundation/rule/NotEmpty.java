/*
 * Checks that the field named by the key has no null value in any line of the context's data list,
 * finding the field's position through the list's mapping.
 */
package foundation.rule;

import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.file.mapping.MappingRuntime;

import java.util.Iterator;
import java.util.List;

/**非空规则 */
public class NotEmpty extends Rule {
	public NotEmpty(String name, String key) {
		super(name, key);
	}

	public void exec(IContext context, RuledResult result) throws Exception {
		DataList list = context.getDataList();
		MappingRuntime mapping = list.getMapping();
		List<String> fieldNames = mapping.getFieldNames();
		int index = fieldNames.indexOf(key);
		
		// A field missing from the mapping is skipped, not reported.
		if (index == -1) return;
		
		String msg = name + "---->校验失败，字段[ " + key + " ]存在空值";

		if (result.contains(msg)) return;

		for (Iterator it = list.iterator(); it.hasNext();) {
			DataLine line = (DataLine) it.next();
			Object obj = line.get(index);

			if (obj == null) {
				result.setErrorCnt(1);
				result.add(msg);
				// One message per field is enough, so the scan stops at the first null.
				break;
			}
		}
	}
}
