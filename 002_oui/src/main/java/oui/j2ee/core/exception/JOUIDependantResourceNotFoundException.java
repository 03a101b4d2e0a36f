/*
 * Checked exception with a message, declared by all four ConfigObject operations.
 */
package oui.j2ee.core.exception;

public class JOUIDependantResourceNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIDependantResourceNotFoundException(String message) {
		super(message);
	}
}
