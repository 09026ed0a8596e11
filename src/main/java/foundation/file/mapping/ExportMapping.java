/*
 * One export definition loaded from a database row: theme, template, row and theme flag, plus its
 * detail entries. Details are kept in append order for iteration and are also indexed by
 * lowercased column name and lowercased field name. ExportMappingLoader builds instances and
 * ExportMappingContainer stores them by theme.
 */
package foundation.file.mapping;

import foundation.data.Entity;
import foundation.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Json的映射 **/

public class ExportMapping implements Iterable<ExportMappingDetail> {
  // 映射ID
  private String id;
  // Json主题
  private String theme;
  // 模板名
  private String template;
  // 行号
  private Integer row;
  // 主题标记
  private boolean isTheme; 
  // Json输出字段列表
  private List<ExportMappingDetail> details; 
  // 数据库字段对应的Json输出字段
  private Map<String, ExportMappingDetail> columnMap;
  // 字段名对应的Json输出字段
  private Map<String, ExportMappingDetail> fieldMap;

  public ExportMapping(String id) {
    this.id = id;
    this.details = new ArrayList<ExportMappingDetail>();
    this.columnMap = new HashMap<String, ExportMappingDetail>();
    this.fieldMap = new HashMap<String, ExportMappingDetail>();
  }

  /**
   * Keys are lowercased so lookups ignore case. A duplicate key keeps the last detail appended.
   * All details with a null column share the null key, so only the last one stays there. Details
   * with a null field are left out of fieldMap but still kept in the list.
   */
  public void  append(ExportMappingDetail detail) {
    String column = detail.getColumnname();
    String field = detail.getFieldname();
    this.details.add(detail);
    if (column != null) {
      column = column.toLowerCase();
      this.columnMap.put(column, detail);
    } else {
      this.columnMap.put(null, detail);
    }
    if (field != null) {
      field = field.toLowerCase();
      this.fieldMap.put(field, detail);
    }
  }

  public String getId() {
    return this.id;
  }

  public boolean isTheme() {
    return this.isTheme;
  }
  
  public String getTheme() {
    return this.theme;
  }

  public String getTemplate() {
    return this.template;
  }

  /**
   * Unboxing throws NullPointerException if the loaded row value was null.
   */
  public int getRow() {
    return this.row;
  }

  public List<ExportMappingDetail> getListDetail() {
    return this.details;
  }

  /**
   * Reads the columns theme, template, row and istheme; the id comes from the constructor.
   */
  public void load(Entity entity) {
    this.theme = entity.getString("theme");
    this.template = entity.getString("template");
    this.row = entity.getInteger("row");
    this.isTheme = Util.stringToBoolean(entity.getString("istheme"));
  }

  public boolean hasTemplate() {
    return !Util.isEmptyStr(this.template);
  }

  public boolean hasRow() {
    return !Util.isEmptyStr(this.row);
  }

  @Override
  public Iterator<ExportMappingDetail> iterator() {
    return this.details.iterator();
  }
}
