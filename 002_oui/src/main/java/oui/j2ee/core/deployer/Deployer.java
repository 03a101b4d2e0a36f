package oui.j2ee.core.deployer;

/**
 * The operations on one deployable module; each returns true on success and throws on failure.
 */
public interface Deployer {
	public boolean deploy() throws Exception;

	public boolean distribute() throws Exception;

	public boolean redeploy() throws Exception;

	public boolean start() throws Exception;

	public boolean stop() throws Exception;

	public boolean undeploy() throws Exception;

	public boolean update() throws Exception;
}
