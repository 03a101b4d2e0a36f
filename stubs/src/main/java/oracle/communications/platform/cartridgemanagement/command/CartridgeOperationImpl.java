/*
 * Stand-in for the cartridge management client (oracle.communications.platform.cartridgemanagement
 * .command.CartridgeOperationImpl). Its service is not stood in yet: both operations check their
 * arguments and then fail, saying so. The cartridge management stand-in issue gives them a server.
 */
package oracle.communications.platform.cartridgemanagement.command;

import java.util.List;

public class CartridgeOperationImpl implements CartridgeOperation {

	public void deployCartridge(CartridgeArgumentHandler args) throws Exception {
		require(args, "host", "port", "user", "password", "location");
		throw new UnsupportedOperationException("No cartridge management service stand-in yet");
	}

	public List<CartridgeInfo> getCartridgeList(CartridgeArgumentHandler args) throws Exception {
		require(args, "host", "port", "user", "password");
		throw new UnsupportedOperationException("No cartridge management service stand-in yet");
	}

	private static void require(CartridgeArgumentHandler args, String... names) {
		for (String n : names) {
			String v = args.getValue(n);
			if (v == null || v.isEmpty()) {
				throw new IllegalArgumentException("Missing argument -" + n);
			}
		}
	}
}
