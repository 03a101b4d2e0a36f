/*
 * Stand-in for the cartridge management client's operations
 * (oracle.communications.platform.cartridgemanagement.command): deploy a cartridge archive and
 * list the cartridges of a server, with CartridgeInfo for each. Only what CartridgeTools calls.
 */
package oracle.communications.platform.cartridgemanagement.command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface CartridgeOperation {

	void deployCartridge(CartridgeArgumentHandler args) throws Exception;

	List<CartridgeInfo> getCartridgeList(CartridgeArgumentHandler args) throws Exception;

	/** A cartridge on a server: name, version and status ("deployed.active", "deployed.inactive", ...). */
	public static class CartridgeInfo {
		private final String name;
		private final String version;
		private final String status;

		public CartridgeInfo(String name, String version, String status) {
			this.name = name;
			this.version = version;
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * Groups by the label of the status's first part (PropertyReader "viewcarts.<part>.label",
		 * e.g. "deployed"), then by the whole status. The deployed and undeployed labels always
		 * have a group, empty when no cartridge has that status.
		 */
		public static Map<String, Map<String, List<CartridgeInfo>>> groupCartridgeByStatus(List<CartridgeInfo> cartridges) {
			Map<String, Map<String, List<CartridgeInfo>>> groups = new LinkedHashMap<String, Map<String, List<CartridgeInfo>>>();
			for (String part : new String[] { "deployed", "undeployed" }) {
				groups.put(PropertyReader.readDynaProperty("viewcarts." + part + ".label"), new LinkedHashMap<String, List<CartridgeInfo>>());
			}
			for (CartridgeInfo c : cartridges) {
				String part = c.status.contains(".") ? c.status.substring(0, c.status.indexOf('.')) : c.status;
				String label = PropertyReader.readDynaProperty("viewcarts." + part + ".label");
				groups.computeIfAbsent(label, k -> new LinkedHashMap<String, List<CartridgeInfo>>())
						.computeIfAbsent(c.status, k -> new ArrayList<CartridgeInfo>()).add(c);
			}
			return groups;
		}
	}
}
