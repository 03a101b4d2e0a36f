/*
 * Checked exception with a message, declared by every ConfigObject and edit-session method.
 */
package oui.j2ee.core.exception;

public class JOUINotInEditSessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUINotInEditSessionException(String message) {
		super(message);
	}
}
