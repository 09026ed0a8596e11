/*
 * Maps spreadsheet or CSV columns to table fields using four parallel arrays, where the same
 * position holds a field name, its source column title, its SQL type and the column's position in
 * the source. It is filled either by the size constructor plus repeated append calls, or by
 * matching header titles against TableMeta. The getters build SQL fragments and answer lookups by
 * field name. As an IFieldReader it walks the fields with a cursor: call first to reset, then next
 * before each getFieldName or getFieldType.
 */
package foundation.file.mapping;

import foundation.persist.Field;
import foundation.persist.IFieldReader;
import foundation.persist.TableMeta;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 表映射，保存字段和Excel/CSV列名的关系 **/

public class TableMapping implements IFieldReader {

    // 所有名称都用同样的编号
    private String[] fieldnames;
    private String[] columnNames;
    private int[] types;
    private int[] indexes;
    private int pos = -1;
    // 下一个追加的位置
    private int index = 0;

    public TableMapping(int size) {
        this.fieldnames = new String[size];
        this.columnNames = new String[size];
        this.types = new int[size];
        this.indexes = new int[size];
        this.index = 0;
    }

    /**
     * Keeps only titles that the table contains, recording each title's original position.
     * Example: titles ["a", null, "b"] with both a and b present give indexes [0, 2], because a
     * null title still advances idx. Titles are trimmed for the lookup, but columnNames store the
     * untrimmed title.
     */
    public TableMapping(TableMeta tableMeta, List<String> titles) {
        // step1: 过滤出匹配字段的列名
        List<Field> fieldList = new ArrayList<Field>();
        List<Integer> indexList = new ArrayList<Integer>();
        int idx = 0;
        for(String title : titles) {
            if(title == null) {
                idx++;
                continue;
            }

            title = title.trim();
            if(tableMeta.contains(title)) {
                fieldList.add(tableMeta.get(title));
                indexList.add(idx);
            }
            idx++;
        }

        // step2: 实例化相关的变量
        int size = fieldList.size();
        this.fieldnames = new String[size];
        this.columnNames = new String[size];
        this.types = new int[size];
        this.indexes = new int[size]; 
        for(int i = 0; i < fieldList.size(); i++) {
            Field field = fieldList.get(i);
            this.fieldnames[i] = field.getName();
            this.types[i] = field.getSQLType();
            this.indexes[i] = indexList.get(i);
            this.columnNames[i] = titles.get(this.indexes[i]);
        }
    }

    /**
     * Writes the next free slot; appending more entries than the constructor size throws
     * ArrayIndexOutOfBoundsException.
     */
    public void append(String columnName, String fieldName, int fieldType, int idx) {
        this.columnNames[this.index] = columnName;
        this.fieldnames[this.index] = fieldName;
        this.types[this.index] = fieldType;
        this.indexes[this.index] = idx;
        this.index++;
    }

    public String getFieldNames() {
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < this.fieldnames.length; i++) {
            if(i > 0)
                result.append(", ");
            result.append(this.fieldnames[i]);
        }
        return result.toString();
    }

    public String getColumnnames() {
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < this.columnNames.length; i++) {
            if(i > 0)
                result.append(", ");
            result.append(this.columnNames[i]);
        }
        return result.toString();
    }

    /**
     * One "?" per field, e.g. three fields give "?, ?, ?", in the same order as getFieldNames.
     */
    public String getPlaceHolders() {
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < this.fieldnames.length; i++) {
            if(i > 0)
                result.append(", ");
            result.append("?");
        }
        return result.toString();
    }

    public int[] getFieldTypes() {
        return this.types;
    }

    public int[] getIndexes() {
        return this.indexes;
    }

    /**
     * Matches field names ignoring case and returns the source column position, not the array
     * slot; returns -1 if there is no match.
     */
    public int getColumnIndexByFieldName(String name) {
        for(int i = 0; i < this.fieldnames.length; i++) {
            String fieldname = this.fieldnames[i];
            if(fieldname.equalsIgnoreCase(name))
                return indexes[i];
        }
        return -1;
    }

    public String getColumnNameByFieldName(String name) {
        for(int i = 0; i < this.fieldnames.length; i++) {
            String fieldname = this.fieldnames[i];
            if(fieldname.equalsIgnoreCase(name))
                return this.columnNames[i];
        }
        return null;
    }

    /** IFieldReader接口的实现 **/

    @Override
    public boolean next() throws SQLException {
        if(this.fieldnames == null || this.fieldnames.length ==0)
            return false;
        boolean result = this.pos < this.fieldnames.length - 1;
        this.pos++;
        return result;
    }

    public String[] getFieldnames() {
        return fieldnames;
    }

    /**
     * Replaces only the names; the type and index arrays keep their current length and contents.
     */
    public void setFieldnames(String[] fieldnames) {
        this.fieldnames = fieldnames;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public String getFieldName() throws SQLException {
        return this.fieldnames[this.pos];
    }

    @Override
    public int getFieldType() throws SQLException {
        return this.types[this.pos];
    }

    @Override
    public int getFieldLength() throws SQLException {
        // Every field reports a fixed length of 32 and a nullable code of 0, whatever its table
        // definition says.
        return 32;
    }

    @Override
    public int getNullable() throws SQLException {
        return 0;
    }

    @Override
    public void first() {
        this.pos = -1;
    }

    public int size() {
        return this.fieldnames.length;
    }

}
