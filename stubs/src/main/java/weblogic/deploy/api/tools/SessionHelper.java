// Stand-in for WebLogic's deployment session helper (weblogic.deploy.api.tools.SessionHelper):
// hands out a deployment manager connected to the admin server at protocol://host:port.
package weblogic.deploy.api.tools;

import java.io.IOException;

import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;

import standin.deploy.ServerDeploymentManager;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;

public class SessionHelper {
	public static WebLogicDeploymentManager getDeploymentManager(String protocol, String host, String port,
			String user, String password) throws DeploymentManagerCreationException {
		try {
			return new ServerDeploymentManager(protocol, host, Integer.parseInt(port), user, password);
		} catch (IOException | RuntimeException e) {
			throw new DeploymentManagerCreationException(
					"Cannot connect to " + protocol + "://" + host + ":" + port + ": " + e.getMessage());
		}
	}
}
