/*
 * Executes NamedSQL statements over JDBC, and each call opens a fresh connection that it closes in
 * finally blocks, together with its statement and result set, even when a step throws. prepare
 * binds the parameter values by position. execSQL returns the update count, getData hands each
 * result set to a loader, and getEntitySet builds on getData with an anonymous loader. saveData
 * leaves binding and execution to an ISavable inside a manual transaction.
 */
package foundation.persist.sql;

import foundation.config.Configer;
import foundation.data.EntitySet;
import foundation.persist.TableMeta;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Runs named SQL on a connection of its own, opened from the settings jdbcDriver, jdbcUrl,
 * jdbcUser and jdbcPassword.
 */
public class SQLRunner {

	public static int execSQL(NamedSQL namedSQL) throws Exception {
		Connection conn = getConnection();
		try {
			PreparedStatement stmt = prepare(conn, namedSQL);
			try {
				return stmt.executeUpdate();
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}
	}

	/**
	 * A step loader gets the query run again, with its load parameters, until it has no next
	 * batch.
	 */
	public static void getData(NamedSQL namedSQL, ILoadable loader, Object... args) throws Exception {
		Connection conn = getConnection();
		try {
			PreparedStatement stmt = prepare(conn, namedSQL);
			try {
				// A do-while, so a plain loader runs the query exactly once. A step loader sets
				// its batch parameters before each run and is asked afterwards whether another
				// batch follows.
				do {
					if (loader instanceof IStepLoadable) {
						((IStepLoadable) loader).setLoadParameters(stmt);
					}
					ResultSet rslt = stmt.executeQuery();
					try {
						loader.load(rslt, args);
					} finally {
						rslt.close();
					}
				} while (loader instanceof IStepLoadable && ((IStepLoadable) loader).hasNextForLoad());
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}
	}

	public static EntitySet getEntitySet(NamedSQL namedSQL) throws Exception {
		// The one-element array lets the anonymous loader hand back the set it builds. A query
		// with no rows still yields a set, empty but carrying the columns' metadata.
		final EntitySet[] result = new EntitySet[1];
		getData(namedSQL, new ILoadable() {
			@Override
			public void load(ResultSet rslt, Object... args) throws Exception {
				TableMeta tableMeta = TableMeta.getInstance(rslt.getMetaData());
				int count = tableMeta.getFields().size();
				result[0] = new EntitySet(tableMeta);
				while (rslt.next()) {
					Object[] values = new Object[count];
					for (int i = 0; i < count; i++) {
						// JDBC columns are 1-based, so slot i takes column i + 1.
						values[i] = rslt.getObject(i + 1);
					}
					result[0].append(values);
				}
			}
		});
		return result[0];
	}

	/**
	 * The savable fills and runs the statement inside one transaction, which is rolled back when it
	 * throws.
	 */
	public static void saveData(NamedSQL namedSQL, ISavable savable, Object... args) throws Exception {
		Connection conn = getConnection();
		try {
			conn.setAutoCommit(false);
			PreparedStatement stmt = conn.prepareStatement(namedSQL.getSQL());
			try {
				savable.save(stmt, args);
				conn.commit();
			} catch (Exception e) {
				conn.rollback();
				throw e;
			} finally {
				stmt.close();
			}
		} finally {
			conn.close();
		}
	}

	private static PreparedStatement prepare(Connection conn, NamedSQL namedSQL) throws Exception {
		PreparedStatement stmt = conn.prepareStatement(namedSQL.getSQL());
		List<Object> values = namedSQL.getParamValues();
		for (int i = 0; i < values.size(); i++) {
			stmt.setObject(i + 1, values.get(i));
		}
		return stmt;
	}

	private static Connection getConnection() throws Exception {
		Class.forName(Configer.getParam("jdbcDriver"));
		return DriverManager.getConnection(Configer.getParam("jdbcUrl"), Configer.getParam("jdbcUser"),
				Configer.getParam("jdbcPassword"));
	}
}
