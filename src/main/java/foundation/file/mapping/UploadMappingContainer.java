/*
 * Registry of loaded upload mappings, kept in a singleton. append indexes each mapping by
 * lowercased temp table name and by sheet name, using "empty" for a null name, and also adds it to
 * an ordered list. getByTableName looks a mapping up by table name. getBySheetName scans the list
 * instead, so configured names ending in "_%" act as prefix patterns.
 */
package foundation.file.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadMappingContainer {

	private static UploadMappingContainer instance;
	
	private Map<String, UploadMapping> tableMap;
	
	private Map<String, UploadMapping> sheetMap;
	
	private List<UploadMapping> mappingList;
	
	private UploadMappingContainer() {
		tableMap = new HashMap<>();
		sheetMap = new HashMap<>();
		mappingList = new ArrayList<>();
	}
	
	public static synchronized UploadMappingContainer getInstance() {
		if (instance == null)
			instance = new UploadMappingContainer();
		return instance;
	}
	
	public void append(UploadMapping uploadMapping) {
		String tablename = uploadMapping.getTempTable();
		String sheetname = uploadMapping.getSheetname();
		
		if (tablename == null) tablename = "empty";
		if (sheetname == null) sheetname = "empty";
		
		tablename = tablename.toLowerCase();
		// Mappings with the same lowercased name overwrite each other in the maps, but all of them
		// remain in mappingList.
		tableMap.put(tablename, uploadMapping);
		
		sheetname = sheetname.toLowerCase();
		sheetMap.put(sheetname, uploadMapping);
		
		mappingList.add(uploadMapping);
	}
	
	public void clear() {
		tableMap.clear();
		sheetMap.clear();
		mappingList.clear();
	}
	
	public UploadMapping getByTableName(String tablename) {
		if (tablename == null) tablename = "empty";
		tablename = tablename.toLowerCase();
		return tableMap.get(tablename);
	}
	
	/**
	 * When refresh is true, the loader clears and rebuilds this container before the scan. The
	 * first match in load order wins. A pattern such as "sales_%" loses only its "%" and becomes
	 * the case-sensitive prefix "sales_", so "sales_north" matches. Other names are compared
	 * without regard to case. Returns null when nothing matches.
	 */
	public UploadMapping getBySheetName(String sheetname, boolean refresh) throws Exception {
		if (sheetname == null) sheetname = "empty";
		
		if (refresh) {
			UploadMappingLoader loader = UploadMappingLoader.getInstance();
			loader.refreshMapping();
		}
		
		for (UploadMapping mapping : mappingList) {
			String sheetName = mapping.getSheetname();
			if (sheetName == null) sheetName = "empty"; // stored under "empty", as append does
			if (sheetName.endsWith("_%")) {
				sheetName = sheetName.substring(0, sheetName.length() - 1);
				if (sheetname.startsWith(sheetName))
					return mapping;
			} else if (sheetName.equalsIgnoreCase(sheetname)) {
				return mapping;
			}
		}
		
		return null;
	}
	
	public Map<String, UploadMapping> getTableMap() {
		return tableMap;
	}
	
	public List<UploadMapping> getMappingList() {
		return mappingList;
	}
}
