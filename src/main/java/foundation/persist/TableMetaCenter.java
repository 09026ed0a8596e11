package foundation.persist;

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
		// Names that differ only in case share one entry; a null name throws.
		String key = tableName.toLowerCase();
		TableMeta tableMeta = metaMap.get(key);
		if (tableMeta == null || refresh) {
			// The filter matches no row, so only the column metadata comes back.
			tableMeta = DataHandler.getDataSet(tableName, "1 = 0").getTableMeta();
			metaMap.put(key, tableMeta);
		}
		return tableMeta;
	}
}
