/*
 * An export theme built on NamedSQL, which also holds a second NamedSQL that supplies the data.
 * The factory methods either take that SQL by name or use the "getSetByPage" paging query bound to
 * a table.
 */
package foundation.file.mapping;

import foundation.persist.sql.NamedSQL;

/** 导出的主题 **/

public class Theme extends NamedSQL {
    private NamedSQL namedSQL;

	public Theme(String name, String sql) throws Exception {
		super(name, sql);
	}

    public Theme(String name) throws Exception {
        super(name, null);
    }

	@Override
	public Theme newInstance() throws Exception {
		Theme instance = new Theme(this.name, this.sql);
		instance.sqlCreator = this.sqlCreator.newInstance();
		return instance;
	}

    public static Theme newInstanceBySQLName(String sqlName) throws Exception {
        Theme instance = new Theme(sqlName);
        instance.namedSQL = NamedSQL.getInstance(sqlName);
        return instance;
    }

    public static Theme newInstanceByTableName(String tableName) throws Exception {
        Theme instance = new Theme(tableName);
        instance.namedSQL = NamedSQL.getInstance("getSetByPage");
        instance.namedSQL.setTableName(tableName);
        return instance;
    }

    public NamedSQL getNamedSQL() {
        return namedSQL;
    }
}
