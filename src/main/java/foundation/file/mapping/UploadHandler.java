/*
 * One processing step of an upload template, loaded from an entity and ordered by its number.
 * setTableName records the working table and derives the target table from it. exec runs the
 * step's named SQL with parameters taken from the upload context.
 */
package foundation.file.mapping;

import foundation.data.Entity;
import foundation.persist.sql.NamedSQL;
import foundation.persist.sql.SQLRunner;

/** 上传处理策略 **/

public class UploadHandler {

    // 处理策略ID
    private String id;
    // 模板的ID
    private String parentId;
    // 模板名
    private String namedSql;
    // 处理策略序号
    private Integer no;
    // 数据表名
    private String tempTable;
    // 目标表名
    private String stdTable;
    private String eventCode;

    public UploadHandler() {
    }

    public UploadHandler(String parentId) {
        this.parentId = parentId;
    }

    public String getId() {
        return this.id;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getNamedSql() {
        return this.namedSql;
    }

    public Integer getNo() {
        return this.no;
    }

    public String getTempTable() {
        return this.tempTable;
    }

    public String getStdTable() {
        return this.stdTable;
    }

    public void setTableName(String tablename) {
        this.tempTable = tablename;
        // The target table is the working name minus its first five characters, e.g. "abcdeorder"
        // gives "order"; names shorter than five characters throw StringIndexOutOfBoundsException.
        this.stdTable = tablename.substring(5);
    }

    /**
     * Reads id, namedSql, no and eventCode; the parent id comes from the constructor and the table
     * names come from setTableName.
     */
    public void load(Entity entity) {
        this.id = entity.getString("id");
        this.namedSql = entity.getString("namedSql");
        this.no = entity.getInteger("no");
        this.eventCode = entity.getString("eventCode");
    }

    public String getEventCode() {
        return eventCode;
    }

    /**
     * Looks up the NamedSQL by this step's name, lets the context fill its parameters, then
     * executes it.
     */
    public void exec(UploadContext context) throws Exception{
        NamedSQL namedSQL = NamedSQL.getInstance(namedSql);
        context.setParametersTo(namedSQL);
        SQLRunner.execSQL(namedSQL);
    }

    public String getName() {
        return namedSql;
    }
}
