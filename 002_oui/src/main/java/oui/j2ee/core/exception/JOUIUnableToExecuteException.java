/*
 * Checked exception; the tests expect it when a sqlplus script run fails.
 */
package oui.j2ee.core.exception;

public class JOUIUnableToExecuteException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnableToExecuteException(String message) {
		super(message);
	}
}
