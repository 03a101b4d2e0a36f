/*
 * Checked exception with a message, declared by ConfigObject.create and no other.
 */
package oui.j2ee.core.exception;

public class JOUIEncryptionFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIEncryptionFailedException(String message) {
		super(message);
	}
}
