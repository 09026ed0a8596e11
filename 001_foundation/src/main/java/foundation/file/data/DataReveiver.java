package foundation.file.data;

import foundation.file.IReporter;
import foundation.file.mapping.FileIORuntime;
import foundation.persist.sql.ISavable;
import foundation.util.Util;

import java.sql.PreparedStatement;

public class DataReveiver implements ISavable{
	
	private FileIORuntime mapping;
	private DataList dataList;
	
	private int totalCnt;
	
	public DataReveiver(FileIORuntime mapping, DataList dataList) throws Exception {
		this.mapping = mapping;
		this.dataList = dataList;
	}
	
	public int saveData(IReporter reporter) throws Exception {
		
		throw new Error("Unresolved compilation problem: \n\tThe method getFields() is undefined for the type FileIORuntime\n");
	}

	@Override
	public void save(PreparedStatement prepStmt, Object... args) throws Exception {

		throw new Error("Unresolved compilation problem: \n\tThe method getLastFieldName() is undefined for the type FileIORuntime\n");
	}
	
	/**
	 * Turns null or empty values into null and percent strings into fractions, for example "25%"
	 * becomes "0.25".
	 */
	private Object valid(Object obj) {
		
		if(obj == null) return null;
		
		String object = obj.toString();
		
		if(Util.isEmptyStr(object)) return null;
		
		if(object.endsWith("%")) {
			
			String subStr = object.substring(0,  object.length() - 1);
			
			try {
				Double value = Double.valueOf(subStr);
				
				return value / 100 + "";
				
			} catch(Exception e) {
				
				// When the text before "%" is not a number, it is returned without the sign.
				return subStr;
			}
		}
		
		return obj;
	}
}
