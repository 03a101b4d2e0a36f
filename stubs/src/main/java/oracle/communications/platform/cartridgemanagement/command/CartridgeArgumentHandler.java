/*
 * Stand-in for the cartridge management client's command-line argument handler
 * (oracle.communications.platform.cartridgemanagement.command): "-name value" pairs.
 * Only what CartridgeTools calls.
 */
package oracle.communications.platform.cartridgemanagement.command;

import java.util.LinkedHashMap;
import java.util.Map;

public class CartridgeArgumentHandler {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public CartridgeArgumentHandler(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("-")) {
				throw new IllegalArgumentException("Expected an option, found " + args[i]);
			}
			String name = args[i].substring(1);
			values.put(name, i + 1 < args.length && !args[i + 1].startsWith("-") ? args[++i] : "");
		}
	}

	/** The value of -name, or null when it was not given. */
	public String getValue(String name) {
		return values.get(name);
	}
}
