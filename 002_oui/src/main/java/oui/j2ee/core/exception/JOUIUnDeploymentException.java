/*
 * Checked exception with a message; ConfigObject's create and delete declare it.
 */
package oui.j2ee.core.exception;

public class JOUIUnDeploymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnDeploymentException(String message) {
		super(message);
	}
}
