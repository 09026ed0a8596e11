package foundation.file.reader;

import foundation.file.mapping.UploadMapping;
import foundation.file.mapping.UploadMappingContainer;
import foundation.file.mapping.UploadMappingDetail;
import foundation.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Column titles of one sheet, used to build or update that sheet's upload mapping.
 */
public class SheetMeta {
	private static UploadMappingContainer mappingContainer = UploadMappingContainer.getInstance();
	
	private String sheetName;
	private List<String> columnList;
	
	public SheetMeta(String sheetName) {
		this.sheetName = sheetName;
		this.columnList = new ArrayList<String>();
	}
	
	public void addColumn(String title) {
		columnList.add(title);
	}

	public String getSheetName() {
		return sheetName;
	}

	public List<String> getColumnList() {
		return columnList;
	}

	/**
	 * Reuses the stored mapping for the sheet name, or builds a new one with a short GUID. Each
	 * header column the mapping lacks adds a detail with that column and no field.
	 */
	public UploadMapping toMapping() throws Exception {
		UploadMapping uploadMapping = mappingContainer.getBySheetName(sheetName, true);
		if(uploadMapping == null) {
			uploadMapping = new UploadMapping(Util.newShortGUID(), sheetName);
		} 
		
		for(String column : columnList) {
			if(uploadMapping.containsColumn(column)) {
				continue;
			} else {
				uploadMapping.append(new UploadMappingDetail(column, uploadMapping.getId()));
			}
		}
		
		// Details whose column name is found in this sheet's headers are set active and all others
		// inactive, so the active set always follows the latest header.
		for(UploadMappingDetail mappingDetail : uploadMapping) {
			mappingDetail.setActive(true);
			
			if(!columnList.contains(mappingDetail.getColumnname())) {
				mappingDetail.setActive(false);
			}
		}
		
		return uploadMapping;
	}
}
