package foundation.file.download;

import foundation.file.FileType;
import foundation.util.Util;

/**
 * What the browser is told to do with a downloaded file: save it, or open it in place.
 */
public enum ClientAction {

	Download,
	Open,

	/**
	 * Returned for empty or unmatched text; DownloadRequest then derives an action from the file
	 * type.
	 */
	Unknown;

	/**
	 * Matching ignores case; an empty or unmatched value gives Unknown.
	 */
	public static ClientAction valueOfString(String value) {
		if (Util.isEmptyStr(value)) return Unknown;

		if ("Download".equalsIgnoreCase(value)) {
			return Download;
		} else if ("Open".equalsIgnoreCase(value)) {
			return Open;
		}

		return Unknown;
	}

	/**
	 * Text files are opened in place, every other file is saved.
	 */
	public static ClientAction valueOfFileType(FileType fileType) {
		// The constant is compared first, so a null file type gives Download.
		return FileType.Text == fileType ? Open : Download;
	}
}
