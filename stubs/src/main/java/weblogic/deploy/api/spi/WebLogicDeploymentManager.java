// Stand-in for WebLogic's JSR-88 deployment manager interface (weblogic.deploy.api.spi.WebLogicDeploymentManager):
// the members the project calls. SessionHelper hands out the implementation (standin.deploy.ServerDeploymentManager).
package weblogic.deploy.api.spi;

import java.io.File;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentManager;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;

/**
 * Adds to the JSR-88 DeploymentManager a target lookup by name, creation of module IDs, and deploy
 * calls that take files and a DeploymentOptions; each of these calls returns a ProgressObject.
 */
public interface WebLogicDeploymentManager extends DeploymentManager {
	void enableFileUploads();

	Target getTarget(String name);

	TargetModuleID createTargetModuleID(String moduleName, ModuleType type, Target target);

	ProgressObject deploy(TargetModuleID[] targets, File application, File plan, DeploymentOptions options)
			throws TargetException, IllegalStateException;

	ProgressObject distribute(TargetModuleID[] targets, File application, File plan, DeploymentOptions options)
			throws TargetException, IllegalStateException;

	ProgressObject redeploy(TargetModuleID[] targets, File application, File plan, DeploymentOptions options)
			throws TargetException, IllegalStateException;

	ProgressObject update(TargetModuleID[] targets, File plan, DeploymentOptions options)
			throws TargetException, IllegalStateException;

	ProgressObject start(TargetModuleID[] targets, DeploymentOptions options)
			throws TargetException, IllegalStateException;

	ProgressObject stop(TargetModuleID[] targets, DeploymentOptions options)
			throws TargetException, IllegalStateException;

	ProgressObject undeploy(TargetModuleID[] targets, DeploymentOptions options)
			throws TargetException, IllegalStateException;
}
