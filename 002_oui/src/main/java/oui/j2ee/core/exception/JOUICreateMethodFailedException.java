/*
 * Checked exception with a message; ConfigObject.create alone declares it.
 */
package oui.j2ee.core.exception;

public class JOUICreateMethodFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUICreateMethodFailedException(String message) {
		super(message);
	}
}
