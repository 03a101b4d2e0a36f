/*
 * Stand-in for WebLogic's t3s JMX client provider: JMXConnectorFactory finds it through
 * jmx.remote.protocol.provider.pkgs=weblogic.management.remote. It hands on to
 * standin.wls.T3Connector, which reaches the stand-in server (standin.wls.WebLogicServer).
 */
package weblogic.management.remote.t3s;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

import standin.wls.T3Connector;

public class ClientProvider implements JMXConnectorProvider {

	@Override
	public JMXConnector newJMXConnector(JMXServiceURL serviceURL, Map<String, ?> environment) throws IOException {
		if (!serviceURL.getProtocol().equals("t3s")) {
			throw new MalformedURLException("Protocol not t3s: " + serviceURL.getProtocol());
		}
		return new T3Connector(serviceURL, environment);
	}
}
