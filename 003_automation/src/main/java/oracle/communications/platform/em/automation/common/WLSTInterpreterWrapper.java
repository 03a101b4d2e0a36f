package oracle.communications.platform.em.automation.common;

import org.python.core.Py;
import org.python.core.PyException;

import weblogic.management.scripting.utils.WLSTInterpreter;

/**
 * Holds one WLST interpreter and runs offline scripts on it.
 */
public class WLSTInterpreterWrapper {

	private final WLSTInterpreter interpreter = new WLSTInterpreter();

	/**
	 * Runs a multi-line script; a Python error ends the script and is thrown as an Exception.
	 */
	public void execute(String script) throws Exception {
		try {
			interpreter.exec(script);
		} catch (PyException e) {
			// the Java exception a command threw, or the Python error's type and text
			Object java = e.value.__tojava__(Throwable.class);
			String why = java instanceof Throwable ? java.toString() : Py.formatException(e.type, e.value).trim();
			throw new Exception("WLST script failed: " + why, e);
		}
	}
}
