/*
 * A checked exception that carries only a message.
 */
package bidding.exception;

/** 系统忙 **/

public class SystemBuzyException extends Exception {
	private static final long serialVersionUID = 1L;

	public SystemBuzyException(String message) {
		super(message);
	}
}
