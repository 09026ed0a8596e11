/*
 * One detail entry of an export mapping, linking a field name to a database column name. It
 * belongs to the parent mapping given at construction and carries a sequence number.
 */
package foundation.file.mapping;

import foundation.util.Util;

import java.sql.ResultSet;

/** Json的映射明细 **/

public class ExportMappingDetail {
  // 映射ID
  private String id;
  // 字段名
  private String fieldname;
  // 数据库字段名
  private String columnname;
  // 父ID
  private String parentid;
  // 序号
  private int no;

  public ExportMappingDetail(String parentid) {
    this.parentid = parentid;
  }

  public String getId() {
    return this.id;
  }

  public String getColumnname() {
    return this.columnname;
  }

  public String getFieldname() {
    return this.fieldname;
  }

  public String getParentid() {
    return this.parentid;
  }

  public int getNo() {
    return this.no;
  }

  /**
   * Reads columns id, fieldname, columnname and no by name; no is parsed with 0 as the fallback
   * argument.
   */
  public void load(ResultSet rslt) throws Exception {
    this.id = rslt.getString("id");
    this.fieldname = rslt.getString("fieldname");
    this.columnname = rslt.getString("columnname");
    this.no = Util.stringToInt(rslt.getString("no"), 0);
  }

  /**
   * Prints field, column and parent id; id and no are left out.
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("[")
        .append("fieldname=")
        .append(this.fieldname)
        .append(", columnname=")
        .append(this.columnname)
        .append(", parentid=")
        .append(this.parentid)
        .append("]");
    return builder.toString();
  }
}
