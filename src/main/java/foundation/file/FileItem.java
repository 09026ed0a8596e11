/*
 * Name accessor that returns null; the item holds no state.
 */
package foundation.file;

public class FileItem {
	public String getName() {
		return null;
	}
}
