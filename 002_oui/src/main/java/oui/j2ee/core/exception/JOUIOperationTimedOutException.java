/*
 * Checked exception whose sole content is the message given to it.
 */
package oui.j2ee.core.exception;

public class JOUIOperationTimedOutException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIOperationTimedOutException(String message) {
		super(message);
	}
}
