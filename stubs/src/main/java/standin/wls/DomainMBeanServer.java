/*
 * Stand-in for the MBean servers of a WebLogic Server instance (domain runtime, edit, runtime): one
 * MBeanServer whose com.bea beans are the domain's configuration tree and runtime beans.
 */
package standin.wls;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

class DomainMBeanServer {

	private final WebLogicServer server;

	DomainMBeanServer(WebLogicServer server) {
		this.server = server;
	}

	MBeanServer proxy() {
		return MBeanServerFactory.newMBeanServer(server.config.getName());
	}
}
