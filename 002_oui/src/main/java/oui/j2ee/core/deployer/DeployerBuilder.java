package oui.j2ee.core.deployer;

/**
 * Builds a Deployer from the connection and deployment settings.
 */
public interface DeployerBuilder {
	public Deployer buildDeployer() throws Exception;

	public boolean validateInput() throws IllegalArgumentException;
}
