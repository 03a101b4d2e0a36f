package oui.j2ee.core.common;

/**
 * Constants shared by the library: the state suffixes added to target names in the target
 * listings, and the application actions.
 */
public class Global {
	public static final String SERVER_RUNNING = "(Server-RUNNING)";
	public static final String SERVER_SHUTDOWN = "(Server-SHUTDOWN)";
	public static final String SERVER_STARTING = "(Server-STARTING)";
	public static final String CLUSTER_RUNNING = "(Cluster-RUNNING)";
	public static final String CLUSTER_SHUTDOWN = "(Cluster-SHUTDOWN)";
	public static final String CLUSTER_PARTIALLY_RUNNING = "(Cluster-PARTIALLY_RUNNING)";

	/** toString() is the name of the application runtime's operation. */
	public enum APPLICATION_ACTION {
		START("start"), STOP("stop");

		private final String operation;

		APPLICATION_ACTION(String operation) {
			this.operation = operation;
		}

		@Override
		public String toString() {
			return operation;
		}
	}
}
