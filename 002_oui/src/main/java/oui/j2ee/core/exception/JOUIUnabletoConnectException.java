/*
 * Checked exception; the tests expect its message to carry the ORA code.
 */
package oui.j2ee.core.exception;

public class JOUIUnabletoConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnabletoConnectException(String message) {
		super(message);
	}
}
