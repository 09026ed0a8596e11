/*
 * Returns null for any upload request, so it collects no file items.
 */
package foundation.file;

import java.util.List;

public class FileCollector {
	public static List<FileItem> collect(UploadRequest request) {
		return null;
	}
}
