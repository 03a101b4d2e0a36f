/*
 * Checked exception with a message; ConfigObject declares it everywhere except fetch.
 */
package oui.j2ee.core.exception;

public class JOUIInvalidInputException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIInvalidInputException(String message) {
		super(message);
	}
}
