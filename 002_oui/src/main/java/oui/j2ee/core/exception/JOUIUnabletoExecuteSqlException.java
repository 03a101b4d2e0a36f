/*
 * Checked exception; its message explains a failed statement or an empty query result.
 */
package oui.j2ee.core.exception;

public class JOUIUnabletoExecuteSqlException extends Exception {
	private static final long serialVersionUID = 1L;

	public JOUIUnabletoExecuteSqlException(String message) {
		super(message);
	}
}
