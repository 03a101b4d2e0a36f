/*
 * Runs cartridge management commands from the command line: main loads a property file named by
 * the first argument, takes a comma-separated command list from the second, and passes each name
 * to CommandHelper.processCommand, which calls the matching public no-argument method (deploy or
 * list) on one CartridgeTools instance. Arguments three to eight are each used as a property key
 * that falls back to itself, and the constructor turns them into a common host, port, user,
 * password, type and target option array. Each operation puts that array in front of its own
 * options before building a CartridgeArgumentHandler. Because of this, propHandler must be set
 * before construction.
 */
package oracle.communications.platform.em.automation.cartridgemanagement;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.platform.cartridgemanagement.command.CartridgeArgumentHandler;
import oracle.communications.platform.cartridgemanagement.command.CartridgeInstructionMessageHandler;
import oracle.communications.platform.cartridgemanagement.command.CartridgeOperation;
import oracle.communications.platform.cartridgemanagement.command.CartridgeOperationImpl;
import oracle.communications.platform.cartridgemanagement.command.PropertyReader;
import oracle.communications.platform.em.automation.common.CommandHelper;
import oracle.communications.platform.em.automation.common.PropertyHandler;

import oui.j2ee.core.util.AESEncryptionUtil;
import oui.j2ee.core.util.CoreUtils;

public class CartridgeTools {
	private static final Logger logger = Logger.getLogger("CartridgeTools");
	private static final String sourceClass = "CartridgeTools";
	
    /**
     * Shared by all instances; main assigns it before creating a CartridgeTools, and every
     * argument lookup in this class goes through it.
     */
    static PropertyHandler propHandler = null;
    
    /**
     * Together with argCount this places the optional property argument at index 2 + 8 - 1 = 9,
     * which is read only when at least ten arguments are given.
     */
    private final int argOffset = 2;
    private final int argCount = 8;
    String[] mainArgs = null;
    /**
     * Twelve entries of option-name and value pairs, built once in the constructor and copied to
     * the front of every operation's argument array.
     */
    String[] commonCartridgeArgs = null;
	
	CartridgeTools(String[] args) throws Exception{
		mainArgs = args;
		populateCommonCartridgeArgs();
		
	}
	
	void populateCommonCartridgeArgs() throws Exception {		
		// A missing PASSWORDS_ENCRYPTED property defaults to "false", so the password is used as
		// read unless the property says true.
		boolean encrypted = Boolean.valueOf(propHandler.getPropertyValue("PASSWORDS_ENCRYPTED", "false"));
		// Each argument is tried as a property key with itself as the default, so an argument may
		// be a literal value or the name of a property holding it.
		String cmwsPassword = propHandler.getPropertyValue(mainArgs[5], mainArgs[5]);
		
		if (encrypted) {
			logger.logp(Level.INFO, sourceClass, "populateCommonCartridgeArgs", "Decrypting CMWS password");
			cmwsPassword = AESEncryptionUtil.decryptPassword(cmwsPassword);
			logger.logp(Level.INFO, sourceClass, "populateCommonCartridgeArgs", "Decrypted CMWS password");
		}
		
		commonCartridgeArgs = new String[] { "-host", propHandler.getPropertyValue(mainArgs[2], mainArgs[2]),
				"-port", propHandler.getPropertyValue(mainArgs[3], mainArgs[3]), "-user",
				propHandler.getPropertyValue(mainArgs[4], mainArgs[4]), "-password", cmwsPassword, "-type",
				propHandler.getPropertyValue(mainArgs[6], mainArgs[6]), "-target",
				propHandler.getPropertyValue(mainArgs[7], mainArgs[7])};
	}
	
	public static void main(String[] args) {	
		logger.entering(sourceClass, "main");
		try {
			if (logger.isLoggable(Level.FINER)) {
				// The counter starts at 1, so i == 6 matches args[5], the password argument, which
				// is masked in the trace.
				int i = 1;
				for (String arg : args) {
					// argument 6 (args[5]) may carry the password
					logger.logp(Level.FINER, sourceClass, "main", "arg # {0} =[{1}]", new Object[] { i, i == 6 ? "****" : arg });
					i++;
				}
			}

			if (args.length >= 1) {
				propHandler = new PropertyHandler(args[0]);
			}

			String commands = null;
			if (args.length >= 2) {
				commands = args[1];
			}

			// An empty or missing command list is rejected here, before the constructor reads any
			// of the later arguments.
			if (CoreUtils.isEmpty(commands)) {
				throw new IllegalArgumentException("Empty command arguments, nothing to execute");
			}

			CartridgeTools cartTools = new CartridgeTools(args);
			CommandHelper.processCommand(sourceClass, commands, cartTools);	

		} catch (Throwable th) {
			// Any failure, including an exception rethrown from a command, ends the process with
			// exit status -1; success ends it with 0.
			logger.logp(Level.SEVERE, sourceClass, "main", th.getMessage());
			logger.throwing(sourceClass, "main", th);
			System.exit(-1);
		}
		System.exit(0);
		logger.exiting(sourceClass, "main");
	}
	
	public void deploy() throws Exception{

		logger.entering(sourceClass, "deployCartridge");

		CartridgeOperation cops = new CartridgeOperationImpl();

		// the optional property argument follows the location argument
		String props = (mainArgs.length >= (argOffset+argCount) ? propHandler.getPropertyValue(mainArgs[argOffset+argCount-1], mainArgs[argOffset+argCount-1]) : "");
		
		// The location comes from args[8]; props is empty when fewer than ten arguments are given,
		// so nine arguments produce "-property" followed by an empty string.
		String[] operationArgs = new String[] {"-operation", "deploy", "-location", propHandler.getPropertyValue(mainArgs[8], mainArgs[8]), "-property", props};

		CartridgeArgumentHandler argHandler = new CartridgeArgumentHandler(mergeCommandArray(operationArgs));
		
		cops.deployCartridge(argHandler);	

		logger.exiting(sourceClass, "deployCartridge");

	}
	
	public void list() throws Exception {
		logger.entering(sourceClass, "list");
		CartridgeOperation cops = new CartridgeOperationImpl();
		String[] operationArgs = new String[] { "-operation", "list" };
		CartridgeArgumentHandler argHandler = new CartridgeArgumentHandler(mergeCommandArray(operationArgs));
		List<CartridgeOperation.CartridgeInfo> cartridges = cops.getCartridgeList(argHandler);

		// Grouping is keyed first by a status label read through PropertyReader and then by
		// sub-status; only the "deployed.active" list under the deployed label is printed.
		Map<String, Map<String, List<CartridgeOperation.CartridgeInfo>>> cartridgesGroup = CartridgeOperation.CartridgeInfo.groupCartridgeByStatus(cartridges);
		List<CartridgeOperation.CartridgeInfo> activeCartridges = cartridgesGroup
				.get(PropertyReader.readDynaProperty("viewcarts.deployed.label")).get("deployed.active");
		// A header line is printed only when there is at least one active cartridge; each
		// cartridge then follows one tab deeper with its name and version.
		if (activeCartridges != null && activeCartridges.size() > 0) {
			CartridgeInstructionMessageHandler.printTabbedArgs(0, new Object[] { "+", PropertyReader.readDynaProperty("viewcarts.deployed.label") });
			for (CartridgeOperation.CartridgeInfo cart : activeCartridges) {
				CartridgeInstructionMessageHandler.printTabbedArgs(1, new Object[] { "-", cart.getName(), cart.getVersion() });			
			}
		}
		logger.exiting(sourceClass, "list");
	}
	
	String[] mergeCommandArray(String[] operationArgs) {
		// Common options come first, then the operation's own; for list that gives 12 + 2 = 14
		// entries. commonCartridgeArgs must already be filled, which the constructor ensures.
		String[] commandArray = new String[commonCartridgeArgs.length + operationArgs.length];
		System.arraycopy(commonCartridgeArgs, 0, commandArray, 0, commonCartridgeArgs.length);
		System.arraycopy(operationArgs, 0, commandArray, commonCartridgeArgs.length, operationArgs.length);
		return commandArray;
	}

}
