/*
 * Checked exception that wraps a message and adds no other state.
 */
package oui.j2ee.core.exception;

public class JOUIProcessFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIProcessFileException(String message) {
		super(message);
	}
}
