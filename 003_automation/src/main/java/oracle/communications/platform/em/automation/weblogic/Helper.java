/*
 * Command-line dispatcher: argument 0 names a CommandHelper command, and the remaining arguments
 * become its parameters. convertOldCommonInfo is called directly with the first two parameters.
 * Any other command goes to CommandHelper.processCommand with the argument types that
 * CommandHelper.getArgTypes gives for it. Failures exit with -1, success with 0.
 */
package oracle.communications.platform.em.automation.weblogic;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.em.automation.common.CommandHelper;

/**
 * Command-line entry point that dispatches a command to CommandHelper.
 */
public class Helper {

	private static final Logger logger = Logger.getLogger("Helper");

	private static final String sourceClass = "Helper";

	public static void main(String mainArgs[]) {

		final String sMethod = "main";

		try {

			// An empty argument array yields a null command and the exception below.
			String command = mainArgs.length >= 1 ? mainArgs[0] : null;

			if (command == null) {
				throw new IllegalArgumentException("Command argument is empty, nothing to execute");
			}
			// Drops the command name; for {"cmd","a","b"} the method arguments are {"a","b"}. The
			// length is never negative, because the null check guarantees at least one argument.
			String[] methodArgs = new String[mainArgs.length - 1];
			System.arraycopy(mainArgs, 1, methodArgs, 0, methodArgs.length);

			if (logger.isLoggable(Level.FINER)) {
				int ai = 1;
				for (String arg : methodArgs) {
					logger.logp(Level.FINER, sourceClass, sMethod, "method args  # {0} =[{1} for command]", new Object[] { ai, arg,
							command });
					++ai;
				}
			}
			if ("convertOldCommonInfo".equalsIgnoreCase(command)) {
				// Needs at least two method arguments; fewer throws
				// ArrayIndexOutOfBoundsException, which is logged before exiting with -1.
				CommandHelper.convertOldCommonInfo(methodArgs[0], methodArgs[1]);
			}
			else {
				CommandHelper.processCommand(command, CommandHelper.class, CommandHelper.getArgTypes(command), methodArgs);
			}
		}
		catch (Throwable th) {
			logger.logp(Level.SEVERE, sourceClass, sMethod, th.getMessage());
			logger.throwing(sourceClass, sMethod, th);
			System.exit(-1);
		}
		System.exit(0);
		logger.exiting(sourceClass, sMethod);
	}

}
