/*
 * Signals that a named variant is missing; the message puts a fixed prefix before the given name.
 */
package foundation.variant;

public class VariantNotFoundException extends Exception {
	private static final long serialVersionUID = 5270739430116585535L;

	public VariantNotFoundException(String s) {
		super("parma not found : " + s);
	}
}
