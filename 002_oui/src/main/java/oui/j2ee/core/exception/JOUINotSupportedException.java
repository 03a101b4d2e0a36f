/*
 * Checked exception with a message; among ConfigObject's operations only create declares it.
 */
package oui.j2ee.core.exception;

public class JOUINotSupportedException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUINotSupportedException(String message) {
		super(message);
	}
}
