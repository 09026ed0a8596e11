/*
 * Feeds a result set to an IDataConsumer in batches: setLoadParameters binds the start row and
 * batch size to a prepared statement, then load passes each row on and keeps a running total. The
 * caller repeats both while hasNextForLoad is true, and the first load also sends the column
 * metadata.
 */
package foundation.persist.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** 分布加载数据，比如说你要将sql语句的中的数据直接copy到csv文件中，直接使用此类即可 */
public class StepLoader implements IStepLoadable {
	private static int batchCount = 5000; // 每次查询的数据条数.
	
	private IDataConsumer consumer;
	private boolean hasNext = true;
	private int total;
	private boolean fire;

	public StepLoader(IDataConsumer consumer) {
		this.consumer = consumer;
		total = 0;
		fire = true;
	}

	public boolean hasNextForLoad() {
		return hasNext;
	}

	public void load(ResultSet rs, Object... params) throws Exception {
		try {
			if (fire) {
				consumer.onDataBegin(rs.getMetaData(), params);
				fire = false;
			}
			int count = 0;
			while (rs.next()) {
				consumer.onGetOneData(rs, params);
				count++;
			}
			total += count;
			// With 5000 per batch, batches of 5000 and then 1200 rows end on the second call with
			// a total of 6200; an exact multiple ends on a later empty batch.
			if (count < batchCount) { // 本批数据少于批量大小，表示数据已经加载完成，后面没有数据了。
				hasNext = false;
				consumer.onDataComplete(total, params);
			}
		} catch (Exception e) {
			consumer.onException(total, e);
			throw e;
		}
	}

	public void setLoadParameters(PreparedStatement ps) throws SQLException {
		ps.setInt(1, total + 1); // 从上一次读取到的数据之后开始读取
		ps.setInt(2, batchCount);
	}

	public int getTotalCount() {
		return total;
	}
}
