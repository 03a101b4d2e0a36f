/*
 * Checked exception raised when an edit-session MBean call answers null.
 */
package oui.j2ee.core.exception;

public class JOUIUnabletoGetMbeanObjectException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnabletoGetMbeanObjectException(String message) {
		super(message);
	}
}
