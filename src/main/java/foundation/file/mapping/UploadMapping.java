/*
 * Holds one upload sheet mapping: the table names, sheet name and update flags from an upload row,
 * plus its column-to-field details. load fills the settings from an entity, and append adds each
 * detail while indexing it by lowercased column and field name. Callers look details up through
 * containsColumn or the maps, or iterate them in append order. toRunTime hands the mapping and a
 * sheet's metadata to MappingRuntime.
 */
package foundation.file.mapping;

import foundation.data.Entity;
import foundation.file.reader.SheetMeta;
import foundation.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UploadMapping implements Iterable<UploadMappingDetail> {

	private String id;
	private String tempTable;
	private String stdTable;
	private String sheetname;
	/** 是否更新标准表，否则只将数据导入到临时表 */
	private boolean toStandard;
	/** 是否全量更新，在全量更新模式下，将删除标准表中对应的数据 */
	private boolean transall;
	/** 是否追加更新，追加时仅挑选出差异数据进行更新，否则，将覆盖原有数据 */
	private boolean append;
	/** 将标准表的多余数据删除，以实现与标准表对齐 */
	private boolean deltrue;
	/** 起始数据行 */
	private Integer row;
	/**将数据执行落盘操作*/
	private boolean toDisk;
	/** 判断数据在标准表是否存在所依赖的条件字段 */
	private String[] conditionFields;
	/** 当数据在标准表中存在时，所要更新的字段 */
	private String[] updateFields;
	/** 将会触发过滤动作的字段列表 */
	private String[] filterFields;
	
	private List<UploadMappingDetail> details;
	
	private Map<String, UploadMappingDetail> columnMap;
	
	private Map<String, UploadMappingDetail> fieldMap;
	
	public UploadMapping(String id) {
		this.id = id;
		details = new ArrayList<>();
		columnMap = new HashMap<>();
		fieldMap = new HashMap<>();
	}
	
	public UploadMapping(String id, String sheetname) {
		this.id = id;
		this.sheetname = sheetname;
		details = new ArrayList<>();
		columnMap = new HashMap<>();
		fieldMap = new HashMap<>();
	}
	
	/**
	 * Expects a non-null tablename of at least five characters, or substring throws. The standard
	 * table is the temp name minus its first five characters, so "abcdeorders" gives "orders".
	 */
	public void load(Entity entity) {
		tempTable = entity.getString("tablename");
		stdTable = entity.getString("tablename").substring(5);
		sheetname = entity.getString("sheetname");
		toStandard = Util.stringToBoolean(entity.getString("tostandard"));
		transall = Util.stringToBoolean(entity.getString("transall"));
		append = Util.stringToBoolean(entity.getString("append"));
		deltrue = Util.stringToBoolean(entity.getString("deltrue"));
		row = entity.getInteger("row");
		toDisk = Util.stringToBoolean(entity.getString("todisk"));

		String conditionfield = entity.getString("conditionfield");
		if (!Util.isEmptyStr(conditionfield)) {
			// ASCII commas, fullwidth commas and fullwidth semicolons all become ";" and spaces
			// are removed before splitting, so "a, b；c" yields ["a","b","c"]. When the cell is
			// empty the array stays null.
			conditionFields = conditionfield.replace(",", ";").replace("，", ";").replace("；", ";").replace(" ", "").split(";");
		}
		
		String updatefield = entity.getString("updatefield");
		if (!Util.isEmptyStr(updatefield)) {
			updateFields = updatefield.replace(",", ";").replace("，", ";").replace("；", ";")
					.replace(" ", "").split(";");
		}
		
		String filterField = entity.getString("filterField");
		if (!Util.isEmptyStr(filterField))
			filterFields = filterField.replace(",", ";").replace("，", ";").replace("；", ";")
					.replace(" ", "").split(";");
	}
	
	public String[] getConditionFields() {
		return conditionFields;
	}
	
	public String[] getUpdateFields() {
		return updateFields;
	}
	
	public String[] getFilterFields() {
		return filterFields;
	}
	
	public String getSheetname() {
		return sheetname;
	}
	
	public String getId() {
		return id;
	}
	
	public Integer getRowno() {
		return row;
	}
	
	public boolean isToDisk() {
		return toDisk;
	}
	
	public String getTempTable() {
		return tempTable;
	}
	
	public String getStdTable() {
		return stdTable;
	}
	
	public boolean getToStandard() {
		return toStandard;
	}

	public boolean getTransall() {
		return transall;
	}
	
	public boolean getAppend() {
		return append;
	}
	
	public boolean getDeltrue() {
		return deltrue;
	}

	public List<UploadMappingDetail> getDetails() {
		return details;
	}
	
	/**
	 * Columns are stored lowercased by append, so the lookup ignores case. A null column returns
	 * false even though append can store a null key.
	 */
	public boolean containsColumn(String column) {
		if (column == null) return false;
		column = column.toLowerCase();
		return columnMap.containsKey(column);
	}
	
	/**
	 * The details list keeps every detail, but the maps keep only the last detail per lowercased
	 * key. Details with a null column share the single null key in columnMap. Details with a null
	 * field are left out of fieldMap.
	 */
	public void append(UploadMappingDetail detail) {
		String column = detail.getColumnname();
		String field = detail.getFieldname();
		details.add(detail);

		if (column != null) {
			column = column.toLowerCase();
			columnMap.put(column, detail);
		} else {
			columnMap.put(null, detail);
		}
		
		if (field != null) {
			field = field.toLowerCase();
			fieldMap.put(field, detail);
		}
	}
	
	@Override
	public Iterator<UploadMappingDetail> iterator() {
		return details.iterator();
	}

	/**
	 * Only the list is replaced; columnMap and fieldMap keep the entries added earlier through
	 * append.
	 */
	public void setDetails(List<UploadMappingDetail> details) {
		this.details = details;
	}
	
	public Map<String, UploadMappingDetail> getFieldMap() {
		return fieldMap;
	}
	
	public Map<String, UploadMappingDetail> getColumnMap() {
		return columnMap;
	}
	
	public MappingRuntime toRunTime(SheetMeta sheetMeta) throws Exception {
		MappingRuntime mappingRuntime = new MappingRuntime(tempTable);
		mappingRuntime.load(sheetMeta, this);
		return mappingRuntime;
	}
}
