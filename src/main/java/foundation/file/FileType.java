/*
 * Maps a file extension or type name, plus a size, to the reader kind for an upload, and maps a
 * kind back to a file suffix.
 */
package foundation.file;

public enum FileType {
	/**
	 * 格式:xls;
	 */
	Excel2003,
	/**
	 * 格式:xlsx, 小于10M;
	 */
	Excel2007,
	/**
	 * 格式:xlsx, 大于等于10M;
	 */
	Sax,
	/**
	 * 格式:csv;
	 */
	CSV,
	/**
	 * 格式:txt;
	 */
	Text,
	Unknown;

	public static FileType valueOfString(String value) {
		return valueOfString(value, 0);
	}

	public static FileType valueOfString(String ext, long size) {
		if ("xlsx".equalsIgnoreCase(ext) || "Excel2007".equalsIgnoreCase(ext)) {
			// 10 * 1024 * 1024 is 10485760 bytes: an xlsx of exactly that size gives Sax, one byte
			// less gives Excel2007. The one-argument form passes size 0, so it never yields Sax.
			if (size >= (10 * 1024 * 1024)) {
				return Sax;
			} else {
				return Excel2007;
			}
		} else if ("xls".equalsIgnoreCase(ext) || "Excel2003".equalsIgnoreCase(ext)) {
			return Excel2003;
		} else if ("csv".equalsIgnoreCase(ext)) {
			return CSV;
		} else if ("txt".equalsIgnoreCase(ext) || "Text".equalsIgnoreCase(ext)) {
			return Text;
		} else {
			return Excel2007;
		}
	}

	public String toSuffix() {
		if (Sax == this)
			return "xlsx";
		if (Excel2007 == this)
			return "xlsx";
		if (Excel2003 == this)
			return "xls";
		if (CSV == this)
			return "csv";
		if (Text == this)
			return "txt";
		return "data";
	}
}
