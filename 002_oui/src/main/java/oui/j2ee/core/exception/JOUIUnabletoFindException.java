/*
 * Checked exception holding a message and nothing else besides.
 */
package oui.j2ee.core.exception;

public class JOUIUnabletoFindException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnabletoFindException(String message) {
		super(message);
	}
}
