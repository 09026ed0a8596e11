/*
 * Describes one configured file IO. load fills the sheet, table, theme and template settings from
 * an entity, and FileIOLoader then attaches mappings keyed by column name along with upload
 * handlers. toRuntime combines these with a sheet's columns and a table's fields into a
 * FileIORuntime that records which column maps to which field.
 */
package foundation.file.mapping;

import foundation.data.Entity;
import foundation.data.MapList;
import foundation.file.SheetMeta;
import foundation.persist.Field;
import foundation.persist.TableMeta;
import foundation.util.Util;

import java.util.List;

public class FileIO {

	protected String id;
	protected String name;
	
	protected String sheetname;
	
	protected Integer rownum;
	
	protected String themeName;
	
	protected String tableName;
	protected Theme theme;
	
	protected String templateFile;
	
	/**
	 * Each mapping is keyed by its column name, as appendItem adds it; getMapping, getFieldName
	 * and containsColumn all look up by that key.
	 */
	protected MapList<Mapping> mappings = new
			MapList<Mapping>();
	
	protected UploadProcessor uploadProcessor = new UploadProcessor();
	
	public void load(Entity entity) throws Exception {
		
		id = entity.getString("id");
		name = entity.getString("name");
		sheetname = entity.getString("sheetname");
		tableName = entity.getString("tablename");
		themeName = entity.getString("theme");
		rownum = entity.getInteger("row");
		templateFile = entity.getString("template");
		
		// A theme name takes precedence over the table name; if neither is set, theme stays null.
		if(!Util.isEmptyStr(themeName)) {
			
			theme = Theme.newInstanceBySQLName(themeName);
			
		} else if(!Util.isEmptyStr(tableName)) {
			
			theme = Theme.newInstanceByTableName(tableName);
		}
		
		//mapping在另一个配置文件中，在Loader中set
		
		//uploadHandler也在另一个配置文件，Loader中set
	}
	
	public FileIORuntime toRuntime(SheetMeta sheetMeta, TableMeta tableMeta) throws Exception {
		
		FileIORuntime runtime = new FileIORuntime(sheetname, tableName);
		List<String> originalColumns = sheetMeta.getColumnList();
		// The sheet has no columns, so the title row is to be written and column numbers come from
		// the mappings in their order.
		if(originalColumns.isEmpty()) {
			
			runtime.setWriteTitle(true);
			
			// Only used mappings take a number: with A in the table, then B whose field the table
			// lacks, then virtual field C, A gets column 1, C gets column 2 and B is skipped.
			int i = 1;
			for(Mapping mapping : mappings) {
				
				if(!mapping.isVirtualField()) {
					
					String fieldName = mapping.getFieldName();
					
					if(tableMeta.contains(fieldName)) {
						
						int fieldIndex = tableMeta.getIndex(fieldName);
						Field field = tableMeta.get(fieldIndex);
						
						MappingRuntime mappingRuntime = mapping.toRuntime(field, i++, fieldIndex);
						runtime.addMapping(mappingRuntime);
					}
					
				} else {
					
					MappingRuntime mappingRuntime = mapping.toRuntime(i++);
					runtime.getVirtualFields().add(mappingRuntime);
				}
			}
			
		} else {
			
			// The sheet already has titles, so each title's position fixes its column number; a
			// title with no mapping, or whose field the table lacks, is skipped but still uses up
			// its position.
			runtime.setWriteTitle(false);
			
			// column numbers are 1-based, the column list is 0-based
			for(int i = 1; i <= originalColumns.size(); i++) {
				
				String columnName = originalColumns.get(i - 1);
				Mapping mapping = getMapping(columnName);
				
				if(mapping != null) {
					
					if(!mapping.isVirtualField()) {
						
						String fieldName = mapping.getFieldName();
						
						if(tableMeta.contains(fieldName)) {
							
							int fieldIndex = tableMeta.getIndex(fieldName);
							Field field = tableMeta.get(fieldIndex);
							
							MappingRuntime mappingRuntime = mapping.toRuntime(field, i, fieldIndex);
							runtime.addMapping(mappingRuntime);
						}
						
					} else {
						
						MappingRuntime mappingRuntime = mapping.toRuntime(i);
						runtime.getVirtualFields().add(mappingRuntime);
					}
				}
			}
		}
		
		// Virtual column mappings are added in both cases with column index -1, as long as the
		// table has their field.
		for(Mapping mapping : mappings) {
			
			if(mapping.isVirtualColumn()) {
				
				String fieldName = mapping.getFieldName();
				
				if(tableMeta.contains(fieldName)) {
					
					int fieldIndex = tableMeta.getIndex(fieldName);
					Field field = tableMeta.get(fieldIndex);
					
					MappingRuntime mappingRuntime = mapping.toRuntime(field, -1, fieldIndex);
					runtime.addVirtualMapping(mappingRuntime);
				}
			}
		}
		
		return runtime;
	}
	
	public boolean containsColumn(String columnName) {
		
		return mappings.contains(columnName);
	}
	
	public void appendItem(List<Mapping> items) {
		
		for (Mapping item : items) {
			appendItem(item);
		}
	}
	
	/**
	 * Links the mapping back to this file IO, then indexes it by column name.
	 */
	public void appendItem(Mapping item){

		item.setParent(this);

		String column = item.getColumnName();
		mappings.add(column, item);
	}

	public void appendUploadHandler(List<UploadHandler> uploadHandlers) {
		
		for(UploadHandler handler : uploadHandlers) {
			
			appendUploadHandler(handler);
		}
	}
	
	public void appendUploadHandler(UploadHandler uploadHandler) {
		
		uploadProcessor.addUploadHandler(uploadHandler);
	}
	
	/**
	 * Returns null when no mapping exists for the column.
	 */
	public String getFieldName(String columnName) {

		Mapping item = mappings.get(columnName);
		if (item == null)
			return null;
		
		return item.getFieldName();
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSheetname() {
		return sheetname;
	}
	
	public Integer getRownum() {
		return rownum;
	}
	
	public String getThemeName() {
		return themeName;
	}
	
	public Theme getTheme() {
		return theme;
	}
	
	public String getTablename() {
		return tableName;
	}

	public String getTemplateFile() {
		return templateFile;
	}
	
	public MapList<Mapping> getMappings() {
		return mappings;
	}

	public Mapping getMapping(String columnName) {
		return mappings.get(columnName);
	}
	
	public UploadProcessor getUploadProcessor() {
		return uploadProcessor;
	}
}
