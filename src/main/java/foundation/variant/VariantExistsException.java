/*
 * Signals that a variant is already present; the message puts a fixed prefix before the given
 * name.
 */
package foundation.variant;

public class VariantExistsException extends Exception {
	private static final long serialVersionUID = 6370169285699904127L;

	public VariantExistsException(String s) {
		super("variant has exists: " + s);
	}
}
