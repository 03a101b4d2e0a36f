/*
 * Stand-in for the cartridge management client's console output
 * (oracle.communications.platform.cartridgemanagement.command.CartridgeInstructionMessageHandler).
 */
package oracle.communications.platform.cartridgemanagement.command;

public class CartridgeInstructionMessageHandler {

	/** Prints the arguments on one line, space separated, after level tabs. */
	public static void printTabbedArgs(int level, Object[] args) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < level; i++) {
			line.append('\t');
		}
		for (int i = 0; i < args.length; i++) {
			line.append(i == 0 ? "" : " ").append(args[i]);
		}
		System.out.println(line);
	}
}
