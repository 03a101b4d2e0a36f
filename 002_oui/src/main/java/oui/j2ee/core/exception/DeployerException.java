/*
 * Checked exception carrying only the message passed to its constructor.
 */
package oui.j2ee.core.exception;

public class DeployerException extends Exception {
	private static final long serialVersionUID = 1L;

	public DeployerException(String message) {
		super(message);
	}
}
