/*
 * Parses the upload operator parameter by matching the three names case-insensitively; null, empty
 * or unmatched text gives Unknown, which UploadRequest rejects.
 */
package foundation.file;

import foundation.util.Util;

public enum UploadOperator {
	
	ToDB,
	ToRepository,
	ToDBAndRepository,
	
	Unknown;
	
	public static UploadOperator valueOfString(String value) {
		
		if(Util.isEmptyStr(value)) return Unknown;
		
		if("ToDB".equalsIgnoreCase(value)) {
			
			return UploadOperator.ToDB;
			
		} else if("ToRepository".equalsIgnoreCase(value)) {
			
			return UploadOperator.ToRepository;
			
		} else if("ToDBAndRepository".equalsIgnoreCase(value)) {
			
			return UploadOperator.ToDBAndRepository;
		}
		
		return Unknown;
	}
}
