/*
 * Holds a sheet's name and its column titles in the order they were added; FileIO.toRuntime reads
 * this list and treats an empty one as a sheet with no title row yet.
 */
package foundation.file;

import java.util.ArrayList;
import java.util.List;

public class SheetMeta {
	
	private String sheetName;
	
	private List<String> columnList;

	public SheetMeta(String sheetName) {
		
		this.sheetName = sheetName;
		columnList = new ArrayList<String>();
	}
	
	public void addColumns(String[] titles) {
		
		for(String title : titles) {
			addColumn(title);
		}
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
}
