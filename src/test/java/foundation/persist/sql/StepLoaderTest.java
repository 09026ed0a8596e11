/*
 * Runs getSetByPage through SQLRunner into a StepLoader, counting begin and complete calls and
 * collecting every code read.
 */
package foundation.persist.sql;

import static org.junit.Assert.assertEquals;

import foundation.TestServer;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * StepLoader reads a table through getSetByPage in batches of 5000, starting each batch after the
 * last row read.
 */
public class StepLoaderTest {

	@Test
	public void readsEveryRowOnceInBatches() throws Exception {
		TestServer.resetData();
		// 5001 sequence rows plus the three sample rows make 5004, just over one batch of 5000.
		TestServer.execute("insert into plan (id, code) select concat('s', seq), concat('C', seq) from seq_1_to_5001");

		// One-element arrays and a final set let the anonymous consumer record results that the
		// test reads afterwards.
		final int[] begins = new int[1];
		final int[] completed = new int[1];
		final Set<String> codes = new HashSet<String>();
		StepLoader loader = new StepLoader(new IDataConsumer() {
			public void onDataBegin(ResultSetMetaData meta, Object... param) {
				begins[0]++;
			}

			public void onGetOneData(ResultSet rslt, Object... param) throws Exception {
				codes.add(rslt.getString("code"));
			}

			public void onDataComplete(int total, Object... param) {
				completed[0] = total;
			}

			public void onException(int row, Exception e) {
			}
		});
		NamedSQL namedSQL = NamedSQL.getInstance("getSetByPage");
		namedSQL.setTableName("plan");
		namedSQL.setParam("beginNo", "?");
		namedSQL.setParam("pageSize", "?");
		SQLRunner.getData(namedSQL, loader);

		// onDataBegin is called once, not once per batch.
		assertEquals(1, begins[0]);
		assertEquals(5004, loader.getTotalCount());
		assertEquals(5004, completed[0]);
		// 5004 distinct codes show that no row is read twice or skipped at the batch boundary.
		assertEquals(5004, codes.size());
		// Removes the 5001 added rows for later tests.
		TestServer.resetData();
	}
}
