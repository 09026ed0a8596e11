package foundation.persist;

import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the meta of each table once read, by lower-cased table name.
 */
public class TableMetaCenter {

	private static TableMetaCenter instance;
	private Map<String, TableMeta> metaMap;

	private TableMetaCenter() {
		metaMap = new HashMap<String, TableMeta>();
	}

	public static synchronized TableMetaCenter getInstance() {
		if (instance == null) {
			instance = new TableMetaCenter();
		}
		return instance;
	}

	public TableMeta get(String tableName) throws Exception {
		return get(tableName, false);
	}

	/**
	 * A refresh reads the table's columns again instead of using the kept meta.
	 */
	public synchronized TableMeta get(String tableName, boolean refresh) throws Exception {
		String key = tableName.toLowerCase();
		TableMeta tableMeta = metaMap.get(key);
		if (tableMeta == null || refresh) {
			NamedSQL namedSQL = NamedSQL.getInstance("getDataSet");
			namedSQL.setTableName(tableName);
			namedSQL.setFilter("1 = 0");
			tableMeta = SQLRunner.getEntitySet(namedSQL).getTableMeta();
			metaMap.put(key, tableMeta);
		}
		return tableMeta;
	}
}
