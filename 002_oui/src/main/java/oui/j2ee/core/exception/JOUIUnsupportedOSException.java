/*
 * Checked exception built from a message string, with no cause attached.
 */
package oui.j2ee.core.exception;

public class JOUIUnsupportedOSException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnsupportedOSException(String message) {
		super(message);
	}
}
