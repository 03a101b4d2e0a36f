/*
 * Checked exception with a message; of ConfigObject's methods only create declares it.
 */
package oui.j2ee.core.exception;

public class JOUIDeploymentException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIDeploymentException(String message) {
		super(message);
	}
}
