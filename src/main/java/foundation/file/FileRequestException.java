/*
 * Checked exception that carries the message for a malformed file request.
 */
package foundation.file;

public class FileRequestException extends Exception {
	private static final long serialVersionUID = 5925720911317771148L;

	public FileRequestException(String error) {
		super(error);
	}
}
