/*
 * Collects the runtime column mappings for one sheet-to-table transfer and exposes them as
 * per-column arrays and SQL fragments. Ordinary mappings are added through addMapping and virtual
 * columns through addVirtualMapping, and each kind is kept in its own list. The array getters walk
 * only the ordinary list, so position i in every array describes the same mapping. Field names,
 * placeholders and the field count cover the ordinary mappings first and then the virtual columns,
 * so a column list and a placeholder list built from them line up. The write-title flag is plain
 * state that callers set and read.
 */
package foundation.file.mapping;

import foundation.data.DataType;
import foundation.data.translator.Translator;
import foundation.persist.Field;
import foundation.util.ContentBuilder;

import java.util.ArrayList;
import java.util.List;

public class FileIORuntime {
	private String sheetName;
	private String tableName;
	private List<MappingRuntime> items;
	private List<MappingRuntime> virtualColumns;
	private List<MappingRuntime> virtualFields;
    private boolean writeTitle;

    public FileIORuntime(String sheetName, String tableName) {
        items = new ArrayList<MappingRuntime>();
        virtualColumns = new ArrayList<MappingRuntime>();
        virtualFields = new ArrayList<MappingRuntime>();
		this.sheetName = sheetName;
		this.tableName = tableName;
	}

    /**
     * Position i holds the sheet column index of the i-th ordinary mapping; virtual columns are
     * not included.
     */
    public int[] getColumnIndexes() {
    	int[] indexes = new int[items.size()];
    	for (int i = 0; i < items.size(); i++) {
    		MappingRuntime item = items.get(i);
    		indexes[i] = item.getColumnIndex();
    	}
    	return indexes;
    }

	public Formater[] getColumnFormater() {
		Formater[] result = new Formater[items.size()];
		for (int i = 0; i < items.size(); i++) {
			MappingRuntime item = items.get(i);
			result[i] = item.getFormater();
		}
		return result;
	}

	/**
	 * Looks up a translator for each mapping's field data type; any exception from
	 * Translator.getInstance ends the whole build and propagates to the caller.
	 */
	public Translator[] getColumnTranslator() throws Exception{
		Translator[] result = new Translator[items.size()];
		for(int i = 0; i < items.size(); i++) {
			MappingRuntime item = items.get(i);
			Field field = item.getField();
			result[i] = Translator.getInstance(field.getDataType());
		}
		return result;
	}

    public int[] getColumnSQLTypes() {
    	int[] result = new int[items.size()];
    	for (int i = 0; i < items.size(); i++) {
    		MappingRuntime item = items.get(i);
    		Field field = item.getField();
    		result[i] = field.getSQLType();
    	}
    	return result;
    }

    public DataType[] getColumnDataTypes() {
    	DataType[] result = new DataType[items.size()];
    	for (int i = 0; i < items.size(); i++) {
    		MappingRuntime item = items.get(i);
    		Field field = item.getField();
    		result[i] = field.getDataType();
    	}
    	return result;
    }

    public int[] getColumnFieldIndex() {
        int[] result = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            MappingRuntime item = items.get(i);
            result[i] = item.getFieldIndex();
        }
        return result;
    }

    /**
     * Names follow the same order as getPlaceHolders, ordinary fields first and then virtual
     * columns, so the two can be joined into one insert statement; every mapping in both lists
     * must carry a Field.
     */
    public List<String> getFieldNames() {
    	List<String> result = new ArrayList<String>();
    	for (MappingRuntime item : items) {
    		Field field = item.getField();
    		result.add(field.getName());
    	}
        for (MappingRuntime item : virtualColumns) {
            Field field = item.getField();
            result.add(field.getName());
        }
    	return result;
    }

    /**
     * Emits one ? per ordinary mapping and one per virtual column; for example, 2 items and 1
     * virtual column give three placeholders, joined by the ", " separator passed to
     * ContentBuilder.
     */
    public String getPlaceHolders() {
    	ContentBuilder builder = new ContentBuilder(", ");
    	for (int i = 0; i < items.size(); i++) {
    		builder.append("?");
    	}
        for (int i = 0; i < virtualColumns.size(); i++) {
            builder.append("?");
        }
    	return builder.toString();
    }

    public int getFieldCount() {
    	return items.size() + virtualColumns.size();
    }

	/**
	 * Returns the live list, so any change the caller makes to it changes this runtime.
	 */
	public List<MappingRuntime> getColumns() {
		return items;
	}

	/**
	 * Looks only at ordinary mappings, so a runtime that holds only virtual columns still counts
	 * as empty.
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	public String getTableName() {
		return tableName;
	}

	public String getSheetName() {
		return sheetName;
	}

    public List<MappingRuntime> getVirtualColumns() {
        return virtualColumns;
    }

    public List<MappingRuntime> getVirtualFields() {
        return virtualFields;
    }

	public void addMapping(MappingRuntime mappingRuntime) {
		items.add(mappingRuntime);
	}

    public void addVirtualMapping(MappingRuntime mappingRuntime) {
        virtualColumns.add(mappingRuntime);
    }

    public boolean isWriteTitle() {
        return writeTitle;
    }

    public void setWriteTitle(boolean writeTitle) {
        this.writeTitle = writeTitle;
    }

}
