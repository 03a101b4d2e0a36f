/*
 * Stand-in for the cartridge management client (oracle.communications.platform.cartridgemanagement
 * .command.CartridgeOperationImpl). It reaches the stand-in server (standin.wls.WebLogicServer) at
 * -host/-port as -user/-password over its JMX, through the t3 provider, and calls that server's
 * cartridge management service (standin.wls.CartridgeManagement): deploy sends the archive at
 * -location with -type, -target and -property; list answers the deployed cartridges.
 */
package oracle.communications.platform.cartridgemanagement.command;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.management.MBeanException;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import standin.wls.CartridgeManagement;

public class CartridgeOperationImpl implements CartridgeOperation {

	public void deployCartridge(CartridgeArgumentHandler args) throws Exception {
		require(args, "host", "port", "user", "password", "location");
		File archive = new File(args.getValue("location"));
		if (!archive.isFile()) {
			throw new FileNotFoundException("Cartridge archive not found: " + archive);
		}
		String[] deployed = (String[]) call(args, "deploy",
				new Object[] { archive.getName(), Files.readAllBytes(archive.toPath()), args.getValue("type"),
						args.getValue("target"), args.getValue("property") },
				new String[] { String.class.getName(), byte[].class.getName(), String.class.getName(),
						String.class.getName(), String.class.getName() });
		CartridgeInstructionMessageHandler.printTabbedArgs(0,
				new Object[] { "Deployed", deployed[0], deployed[1], "to", args.getValue("target") });
	}

	public List<CartridgeInfo> getCartridgeList(CartridgeArgumentHandler args) throws Exception {
		require(args, "host", "port", "user", "password");
		List<CartridgeInfo> list = new ArrayList<CartridgeInfo>();
		for (String[] row : (String[][]) call(args, "list", new Object[0], new String[0])) {
			list.add(new CartridgeInfo(row[0], row[1], row[2]));
		}
		return list;
	}

	/** Calls an operation of the server's cartridge management service, as -user. */
	private static Object call(CartridgeArgumentHandler args, String operation, Object[] params, String[] signature) throws Exception {
		int port = Integer.parseInt(args.getValue("port"));
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("java.naming.security.principal", args.getValue("user"));
		env.put("java.naming.security.credentials", args.getValue("password"));
		env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
		JMXServiceURL url = new JMXServiceURL("t3", args.getValue("host"), port, "/jndi/weblogic.management.mbeanservers.domainruntime");
		try (JMXConnector connector = JMXConnectorFactory.connect(url, env)) {
			return connector.getMBeanServerConnection().invoke(CartridgeManagement.objectName(port), operation, params, signature);
		} catch (MBeanException e) {
			throw e.getTargetException();
		} catch (RuntimeMBeanException e) {
			throw e.getTargetException();
		}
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
