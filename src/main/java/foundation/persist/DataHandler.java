/*
 * Fills the table, filter and order variables of the named SQL getDataSet and returns the rows
 * SQLRunner reads as an entity set. The two-argument form passes a null order.
 */
package foundation.persist;

import foundation.data.EntitySet;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

/**
 * Reads table rows through the named SQL "getDataSet".
 */
public class DataHandler {

	public static EntitySet getDataSet(String tableName, String filter) throws Exception {
		return getDataSet(tableName, filter, null);
	}

	public static EntitySet getDataSet(String tableName, String filter, String orderBy) throws Exception {
		NamedSQL namedSQL = NamedSQL.getInstance("getDataSet");
		namedSQL.setTableName(tableName);
		namedSQL.setFilter(filter);
		namedSQL.setOrderBy(orderBy);
		return SQLRunner.getEntitySet(namedSQL);
	}
}
