/*
 * Checked exception with a message, declared by ConfigObject's create, delete and exist.
 */
package oui.j2ee.core.exception;

public class JOUITargetNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUITargetNotFoundException(String message) {
		super(message);
	}
}
