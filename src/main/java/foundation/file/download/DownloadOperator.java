/*
 * Parses the download operator parameter by matching FromDB, FromRepository or FromDBAndRepository
 * case-insensitively; null, empty or other text gives Unknown, which DownloadRequest rejects.
 */
package foundation.file.download;

import foundation.util.Util;

public enum DownloadOperator {
	
	FromDB,
	FromRepository,
	FromDBAndRepository,
	
	Unknown;
	
	public static DownloadOperator valueOfString(String value) {
		
		if(Util.isEmptyStr(value)) return Unknown;
		
		if("FromDB".equalsIgnoreCase(value)) {
			
			return DownloadOperator.FromDB;
			
		} else if("FromRepository".equalsIgnoreCase(value)) {
			
			return DownloadOperator.FromRepository;
			
		} else if("FromDBAndRepository".equalsIgnoreCase(value)) {
			
			return DownloadOperator.FromDBAndRepository;
		}
		
		return Unknown;
	}
}
