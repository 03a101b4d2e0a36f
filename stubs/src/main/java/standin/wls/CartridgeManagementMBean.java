/*
 * Stand-in for the cartridge management service's operations over JMX (the MBean interface of
 * standin.wls.CartridgeManagement).
 */
package standin.wls;

import java.io.IOException;

public interface CartridgeManagementMBean {

	/** Deploys the archive; answers {name, version}. */
	String[] deploy(String fileName, byte[] archive, String type, String target, String property) throws IOException;

	/** The deployed cartridges: {name, version, status} each. */
	String[][] list() throws IOException;
}
