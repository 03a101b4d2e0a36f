// Stand-in for WebLogic's deployment session helper (weblogic.deploy.api.tools.SessionHelper):
// hands out a deployment manager connected to the admin server at protocol://host:port.
package weblogic.deploy.api.tools;

import javax.enterprise.deploy.spi.exceptions.DeploymentManagerCreationException;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;

public class SessionHelper {
	public static WebLogicDeploymentManager getDeploymentManager(String protocol, String host, String port,
			String user, String password) throws DeploymentManagerCreationException {
		// The manager over the stand-in server's JMX connection is the deployment stand-in's work.
		throw new DeploymentManagerCreationException(
				"No deployment manager for " + protocol + "://" + host + ":" + port + " yet");
	}
}
