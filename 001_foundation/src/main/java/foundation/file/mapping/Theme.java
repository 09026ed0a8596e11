package foundation.file.mapping;

import foundation.persist.sql.NamedSQL;

public class Theme {
    private String name;
    private NamedSQL namedSQL;

    public Theme(String name) throws Exception {
        this.name = name;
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

    public String getName() {
        return name;
    }
}
