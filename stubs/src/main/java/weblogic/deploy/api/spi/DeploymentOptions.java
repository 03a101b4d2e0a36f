// Stand-in for WebLogic's deployment options (weblogic.deploy.api.spi.DeploymentOptions): the
// settings the project sets on a deployment, read by the stand-in manager (standin.deploy).
package weblogic.deploy.api.spi;

/**
 * A plain holder where each setter stores its argument without checks and each getter returns it;
 * the stage mode starts as STAGE_DEFAULT, which is null here.
 */
public class DeploymentOptions {
	public static final String STAGE_DEFAULT = null;

	private boolean library;
	private String stageMode = STAGE_DEFAULT;
	private String securityModel;
	private long timeout;
	private String libImplVersion;
	private String libSpecVersion;
	private String name;

	public void setLibrary(boolean library) {
		this.library = library;
	}

	public void setStageMode(String stageMode) {
		this.stageMode = stageMode;
	}

	public void setSecurityModel(String securityModel) {
		this.securityModel = securityModel;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setLibImplVersion(String libImplVersion) {
		this.libImplVersion = libImplVersion;
	}

	public void setLibSpecVersion(String libSpecVersion) {
		this.libSpecVersion = libSpecVersion;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLibrary() {
		return library;
	}

	public String getStageMode() {
		return stageMode;
	}

	public String getSecurityModel() {
		return securityModel;
	}

	public String getLibImplVersion() {
		return libImplVersion;
	}

	public String getLibSpecVersion() {
		return libSpecVersion;
	}

	public String getName() {
		return name;
	}
}
