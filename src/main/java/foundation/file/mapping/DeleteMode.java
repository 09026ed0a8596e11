/*
 * Maps a flag to a delete mode: true gives HardDelete and false gives SoftDelete.
 */
package foundation.file.mapping;

public enum DeleteMode {

	HardDelete,
	SoftDelete,
	;
	
	public static DeleteMode valueOfBoolean(boolean hardDel) {
		
		if(hardDel) return DeleteMode.HardDelete;
		
		return DeleteMode.SoftDelete;
	}
}
