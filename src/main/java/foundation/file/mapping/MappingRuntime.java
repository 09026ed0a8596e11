/*
 * Describes how spreadsheet columns map to table fields, in two separate roles. Per-column
 * instances are built by Mapping and carry a column name, either a Field with its rules or a
 * ValueCreator, the column and field indexes, a formatter and the virtual flags. Table-level
 * instances start from a table name and are filled by load. load matches the sheet's header
 * columns against an upload mapping and the table's metadata, producing parallel arrays of column
 * positions and SQL types plus the matching Field list. The table-level getters read arrays that
 * only load assigns, so load must run before them.
 */
package foundation.file.mapping;

import foundation.file.mapping.rule.Rule;
import foundation.file.mapping.value.ValueCreator;
import foundation.file.reader.SheetMeta;
import foundation.persist.Field;
import foundation.persist.TableMeta;
import foundation.persist.TableMetaCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.CellStyle;

/** 映射的处理策略,根据实际的Excel结构生成对应的数据表的字段,无存在的字段去掉 **/

public class MappingRuntime {
	private ColumnName name;
	private Field field;
	private ValueCreator valueCreator;
	private int columnIndex;
	private int fieldIndex;
	private CellStyle style;
	private Formater formater;
	private boolean virtualColumn;
	private boolean virtualField;
	private List<Rule> rules;

	/**
	 * Only this constructor creates the rule list that appendRule adds to.
	 */
	public MappingRuntime(String columnName, Field field) throws Exception{
		name = new ColumnName(columnName);
		this.field = field;
		rules = new ArrayList<Rule>();
	}

	public MappingRuntime(String columnName, ValueCreator creator) throws Exception{
		name = new ColumnName(columnName);
		this.valueCreator = creator;
	}

	public ColumnName getName() {
		return name;
	}

	public Field getField() {
		return field;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public CellStyle getStyle() {
		return style;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public Formater getFormater() {
		return formater;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public void setColumnIndex(int index) {
		columnIndex = index;
	}

	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}

	public void setStyle(CellStyle style) {
		this.style = style;
	}

	public void setFormater(Formater formater) {
		this.formater = formater;
	}

    public void setVirtualColumn(boolean virtualColumn) {
        this.virtualColumn = virtualColumn;
    }

    public void setVirtualField(boolean virtualField) {
        this.virtualField = virtualField;
    }

    public boolean isVirtualColumn() {
        return virtualColumn;
    }

    public boolean isVirtualField() {
        return virtualField;
    }

	public ValueCreator getValueCreator() {
		return valueCreator;
	}

	public void appendRule(Rule rule) {
		rules.add(rule);
	}


  private String tableName;
  // 在Excel中存在的列位置
  private int[] columnIndexes;
  // 对应存在的字段类型
  private int[] fieldTypes;
  // 对应存在的字段
  private List<Field> fields;

  /**
   * Table-level constructor; the arrays and the field list stay null until load runs.
   */
  public MappingRuntime(String tableName) {
    this.tableName = tableName;
  }

  /**
   * Counts matched sheet columns, which can differ from fields.size() once load adds the GUID
   * field or skips an unmatched field name.
   */
  public int getFieldCount() {
    return this.columnIndexes.length;
  }
  
  public boolean isEmpty() {
      if(this.columnIndexes.length == 0) {
          return true;
      } else {
          return false;
      }
  }

  public String getTableName() {
    return this.tableName;
  }

  public int[] getColumnIndexes() {
    return this.columnIndexes;
  }

  public int[] getFieldTypes() {
    return this.fieldTypes;
  }

  public List<Field> getFields() {
    return this.fields;
  }

  /**
   * Emits one ? per entry in fields, joined by commas with the trailing comma cut off, so three
   * fields give "?,?,?".
   */
  public String getPlaceHolders() {
    StringBuilder sb = new StringBuilder();
    for(int i = 0; i < this.fields.size(); i++) {
      sb.append("?,");
    }
    return sb.substring(0, sb.length() - 1);
  }

  public List<String> getFieldNames() {
    List<String> result = new ArrayList<String>();
    for(Field field : this.fields) {
      result.add(field.getName());
    }
    return result;
  }

  public void load(SheetMeta sheetMeta, UploadMapping uploadMapping) throws Exception {
    TableMetaCenter metaCenter = TableMetaCenter.getInstance();
    Map<String, UploadMappingDetail> columnMap = uploadMapping.getColumnMap();
    List<UploadMappingDetail> details = uploadMapping.getDetails();
    List<String> originalColumns = sheetMeta.getColumnList();
    List<String> validColumns = new ArrayList<String>();

    // step1: 根据数据库的配置获得需要的字段的列, 解析(parse)时补入的列没有字段, 不取
    for(String column : originalColumns) {
      Set<String> keySet = columnMap.keySet();
      if(keySet.contains(column) && columnMap.get(column).getFieldname() != null)
        validColumns.add(column);
    }

    // step2: 根据Excel实际的列来匹配存在的列的位置
    this.columnIndexes = new int[validColumns.size()];
    for(int i = 0; i < validColumns.size(); i++) {
      // indexOf returns the first match, so a repeated header name always resolves to its first
      // position; in the example above the indexes are [0, 2].
      int index = originalColumns.indexOf(validColumns.get(i));
      this.columnIndexes[i] = index;
    }

    // step3: 根据配置好的映射找到对应的字段类型
    TableMeta tableMeta = metaCenter.get(this.tableName, true);
    List<Field> metaFields = tableMeta.getFields();
    this.fieldTypes = new int[validColumns.size()];
    this.fields = new ArrayList<Field>();
    for(int j = 0; j < validColumns.size(); j++) {
      String fieldname = columnMap.get(validColumns.get(j)).getFieldname();
      for(int i = 0; i < metaFields.size(); i++) {
        // Table field names are lowercased before an exact comparison, so a configured field name
        // matches only when it is itself lower case. An unmatched column leaves fieldTypes[j] at 0
        // and adds no Field, so later entries in fields no longer sit at the same position as
        // their columnIndexes.
        String lowerCase = metaFields.get(i).getName().toLowerCase();
        if(lowerCase.equals(fieldname)) {
          this.fieldTypes[j] = metaFields.get(i).getSQLType();
          this.fields.add(metaFields.get(i));
          break;
        }
      }
    }

    // step4: 根据第一个映射明细找到对应的额外字段如GUID
    for(UploadMappingDetail detail : details) {
        String formula = detail.getFormula();
        if("GUID".equalsIgnoreCase(formula)) {
            String id = detail.getFieldname();
            // The GUID field is a bare Field built from its name alone and is appended after all
            // matched fields; fieldTypes gets no entry for it.
            Field idField = new Field(id);
            this.fields.add(idField);
        }
        break;
    }
  }
}
