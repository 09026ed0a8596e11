/*
 * Reads a month's plan rows lazily. The first planMonth call fills the named SQL's month parameter
 * and passes this object to SQLRunner.getData as the ILoadable, whose load stores the rows; later
 * calls return the stored list.
 */
package bidding.plan;

import foundation.callable.Context;
import foundation.file.data.DataLine;
import foundation.file.data.DataList;
import foundation.persist.sql.ILoadable;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

import java.sql.ResultSet;

/** 一个月的计划: 经命名SQL planMonth 读取该月标准表plan的数据一次, 保存在内存中 **/

public class MonthPlan extends Plan implements ILoadable {

	private String month;
	private DataList dataList;

	public MonthPlan(String month) {
		this.month = month;
	}

	public synchronized DataList planMonth(Context context) throws Exception {
		// Still null after a failed query, so the next call runs the query again.
		if (dataList == null) {
			NamedSQL namedSQL = NamedSQL.getInstance("planMonth");
			namedSQL.setParam("month", month);
			SQLRunner.getData(namedSQL, this);
		}
		return dataList;
	}

	@Override
	public void load(ResultSet rslt, Object... args) throws Exception {
		int fieldCount = rslt.getMetaData().getColumnCount();
		DataList result = new DataList(0, fieldCount);
		while (rslt.next()) {
			DataLine dataLine = result.append();
			for (int i = 0; i < fieldCount; i++) {
				// Every column is kept as text, and JDBC column i + 1 goes to DataLine position i.
				dataLine.set(i, rslt.getString(i + 1));
			}
		}
		// Assigned only after all rows are read, so a failure midway leaves dataList null.
		dataList = result;
	}
}
