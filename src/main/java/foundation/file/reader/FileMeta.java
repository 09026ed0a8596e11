/*
 * Collects the sheets found by a reader's parse, in order, and turns each into an upload mapping.
 */
package foundation.file.reader;

import foundation.file.mapping.UploadMapping;
import foundation.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FileMeta {
	private String filename;
	private List<SheetMeta> sheetMetas;
	public FileMeta(String filename) {
		this.filename = filename;
		sheetMetas = new ArrayList<SheetMeta>();
	}
	
	public SheetMeta appendSheet(String sheetName) {
		// An empty sheet name adds nothing and gives null instead of a SheetMeta.
		if(Util.isEmptyStr(sheetName)) return null;
		SheetMeta sheetMeta = new SheetMeta(sheetName);
		
		sheetMetas.add(sheetMeta);
		
		return sheetMeta;
	}

	public List<SheetMeta> getSheetMetas() {
		return sheetMetas;
	}
	
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Each sheet gives one mapping, in append order, so the list lines up with getSheetMetas.
	 */
	public List<UploadMapping> toMappings() throws Exception {
		List<UploadMapping> mappings = new ArrayList<UploadMapping>();
		for(SheetMeta sheetMeta : this.sheetMetas) {
			UploadMapping mapping = sheetMeta.toMapping();
			mappings.add(mapping);
		}
		
		return mappings;
	}
}
