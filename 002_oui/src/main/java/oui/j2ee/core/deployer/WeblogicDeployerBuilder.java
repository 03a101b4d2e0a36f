/*
 * Collects connection and deployment settings through setters and turns them into a Deployer that
 * drives a WebLogic deployment manager. buildDeployer validates the connection fields and sets
 * JVM-wide trust store properties when a key store has selected t3s. It then gets the manager from
 * SessionHelper and fills a DeploymentOptions. The returned inner WeblogicDeployer reads the
 * builder's fields through its outer instance. Each operation resolves target module IDs when it
 * runs, from the named targets or from the module's current targets found through Domain. It then
 * waits on the ProgressObject and releases the manager in a finally block.
 */
package oui.j2ee.core.deployer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.TargetException;
import javax.enterprise.deploy.spi.status.ProgressObject;

import oui.j2ee.core.exception.DeployerException;
import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.rbo.Domain;

import weblogic.deploy.api.shared.WebLogicModuleType;
import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.tools.SessionHelper;

public class WeblogicDeployerBuilder implements DeployerBuilder {
    private String host;
    private int port;
    private String user;
    private String password;
    private String keyStore;
    /**
     * Only setKeyStore changes this, so setting a non-blank key store is what switches to t3s.
     */
    private String protocol = WEBLOGIC_PROTOCOL.T3.getType();
    /**
     * setTargets replaces this with the caller's own list, so setTarget then inserts into that
     * shared list.
     */
    private List<String> targets = new ArrayList<String>();
    private String moduleName;
    private File source;
    private File sourcePlan;
    private boolean isLibrary = false;
    private boolean enableUpload = true;
    private String stageMode = DeploymentOptions.STAGE_DEFAULT;
    private String securityModel = "DDOnly";
    private long timeout = 0l;
    private String implVersion;
    private String specVersion;
    private boolean stopBeforeUndeploy = false; // DEFAULT FALSE

    public boolean isStopBeforeUndeploy() {
        return stopBeforeUndeploy;
    }

    public void setStopBeforeUndeploy(boolean stopBeforeUndeploy) {
        this.stopBeforeUndeploy = stopBeforeUndeploy;
    }

    /**
     * validateInput throws IllegalArgumentException first, so nothing below sees a blank host,
     * user, password or module name, or a port outside range.
     */
    public Deployer buildDeployer() throws Exception {
        validateInput();

        if (getProtocol().equals(WEBLOGIC_PROTOCOL.T3S.getType())) {
            // System properties are global to the JVM. They stay set until generateResponse clears
            // them after a successful operation; a failed operation throws before that point, and
            // they remain set.
            System.setProperty("javax.net.ssl.trustStore", getKeyStore());
            System.setProperty("weblogic.security.SSL.trustedCAKeyStore", getKeyStore());
        }

        WebLogicDeploymentManager deployMgr = SessionHelper.getDeploymentManager(getProtocol(), getHost(), String.valueOf(getPort()), getUser(), getPassword());
        if (isEnableUpload()) {
            // Uploads are on by default; setEnableUpload(false) skips this call.
            deployMgr.enableFileUploads();
        }

        // Passed as null; each operation overwrites it with IDs resolved at call time.
        TargetModuleID[] targetModuleID = null;

        DeploymentOptions deployOptions = new DeploymentOptions(); // ALL
                                                                   // DEFAULT
                                                                   // VALUES

        deployOptions.setLibrary(isLibrary());
        deployOptions.setStageMode(getStageMode());
        if (getSecurityModel() != null) {
            deployOptions.setSecurityModel(getSecurityModel());
        }

        deployOptions.setTimeout(getTimeout());
        // Library versions are applied only for library deployments and only when non-blank;
        // otherwise the options keep their defaults.
        if (isLibrary()) {
            if (getImplVersion() != null && getImplVersion().trim().length() > 0) {
                deployOptions.setLibImplVersion(getImplVersion());
            }
            if (getSpecVersion() != null && getSpecVersion().trim().length() > 0) {
                deployOptions.setLibSpecVersion(getSpecVersion());
            }
        }

        // validateInput has already rejected a blank module name, so this guard passes here and
        // the name is always set.
        if (getModuleName() != null && getModuleName().trim().length() > 0) {
            deployOptions.setName(getModuleName());
        }

        // Any operation on the returned deployer releases this manager when it finishes.
        return new WeblogicDeployer(deployMgr, targetModuleID, getSource(), getSourcePlan(), deployOptions);

    }

    /*
     * (non-Javadoc)
     * 
     * @see oui.j2ee.core.deployer.DeployerBuilder#validateInput()
     */
    public boolean validateInput() throws IllegalArgumentException {
        // The port must be between 1 and 65535. The module name is required for every operation.
        boolean valid = getHost() != null && getHost().trim().length() > 0 && getPort() > 0 && getPort() <= 65535 && getUser() != null && getUser().trim().length() > 0
                && getPassword() != null && getPassword().trim().length() > 0 && getModuleName() != null && getModuleName().trim().length() > 0;
        // The message shows the password only as asterisks or "Empty", never its value.
        if (!valid) {
            throw new IllegalArgumentException(MessageFormat.formatKey("deploy.api.empty.arg", getHost(), getPort(), getUser(), getPassword() != null
                    && getPassword().trim().length() > 0 ? "********" : "Empty", getModuleName()));
        }
        // Only true is ever returned here; invalid input throws instead.
        return valid;
    }

    /**
     * Finds the file type based on the File object provided.
     * 
     * @param source
     * @return Type of the module.
     */
    private ModuleType getModuleType(File source) {
        // A null module type from WebLogicModuleType maps to UNKNOWN.
        return WebLogicModuleType.getFileModuleType(source) == null ? WebLogicModuleType.UNKNOWN : WebLogicModuleType.getFileModuleType(source);
    }

    /**
     * Gets the target based on the targets provided in deployment Object. If
     * there are no targets provided, the deployment targets of the module are
     * looked up from the domain.
     * 
     * @param deployMgr
     * @return
     * @throws Exception
     */
    private TargetModuleID[] getTargetModuleId(WebLogicDeploymentManager deployMgr) throws Exception {

        TargetModuleID[] targetModuleID = new TargetModuleID[getTargets().size()];
        // deploy, distribute, redeploy and update call validateDeployArg first, which requires
        // targets, so only start, stop and undeploy reach the domain lookup.
        if (getTargets().size() <= 0) {
            // No targets provided: use the module's current deployment targets.
            List<Target> appTargetList = findTarget(deployMgr, getModuleName());
            targetModuleID = new TargetModuleID[appTargetList.size()];
            for (int i = 0; i < appTargetList.size(); i++) {
                targetModuleID[i] = deployMgr.createTargetModuleID(getModuleName(), getModuleType(getSource()), appTargetList.get(i));
            }
        } else {
            for (int i = 0; i < getTargets().size(); i++) {
                Target trg = deployMgr.getTarget(getTargets().get(i));
                // Fail on an unknown target.
                if (trg == null) {
                    // The message lists all requested targets, not just the one that was not
                    // found.
                    throw new IllegalArgumentException(MessageFormat.formatKey("deploy.api.invalid.target", getTargets()));
                }
                targetModuleID[i] = deployMgr.createTargetModuleID(getModuleName(), getModuleType(getSource()), trg);
            }
        }
        return targetModuleID;
    }

    private List<Target> findTarget(WebLogicDeploymentManager deployMgr, String moduleName) throws Exception {
        List<Target> targetList = new ArrayList<Target>();
        // Builds a Domain from the same connection fields and key store, splits its
        // getDeploymentTarget result on commas and looks up each name on the manager; "a,b" gives
        // two lookups.
        Domain domain = new Domain(getHost(), String.valueOf(getPort()), getUser(), getPassword(), getKeyStore());
        String targets[] = domain.getDeploymentTarget(moduleName).split(",");
        for (String target : targets) {
            targetList.add(deployMgr.getTarget(target));
        }
        return targetList;
    }

    private boolean validateDeployArg() {
        // Requires at least one target and an existing, readable source file. update also passes
        // through here, so it needs a source file even though it sends only the plan.
        boolean valid = getTargets().size() > 0 && source != null && source.exists() && source.canRead();

        if (!valid) {
            // The message shows only the first target, taken from getTarget.
            throw new IllegalArgumentException(MessageFormat.formatKey("deploy.api.incomplete.deploy.option", getTarget(), getSource()));
        }

        return valid;
    }

    /**
     * Deployer implementation responsible for deploying the deploy module.
     * 
     */
    private class WeblogicDeployer implements Deployer {

        /**
         * Starts as the null from buildDeployer and is overwritten by each operation before use.
         */
        TargetModuleID[] targetModuleID;
        File application;
        File plan;
        DeploymentOptions deployOptions;
        WebLogicDeploymentManager deployMgr;

        protected WeblogicDeployer(WebLogicDeploymentManager deployMgr, TargetModuleID[] targetModuleID, File application, File plan, DeploymentOptions deployOptions) {
            this.deployMgr = deployMgr;
            this.targetModuleID = targetModuleID;
            this.application = application;
            this.plan = plan;
            this.deployOptions = deployOptions;
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#deploy()
         */
        public boolean deploy() throws DeployerException, IllegalStateException, TargetException, Exception {
            try {
                // Runs before target resolution, so a missing target or source fails before any
                // IDs are created.
                validateDeployArg();
                targetModuleID = getTargetModuleId(deployMgr);
                ProgressObject po = deployMgr.deploy(targetModuleID, application, plan, deployOptions);
                return generateResponse(po);
            } finally {
                // Runs whether the operation succeeds or throws, so the manager is released in
                // both cases.
                releaseDeploymentManager();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#distribute()
         */
        public boolean distribute() throws Exception {
            try {
                validateDeployArg();
                targetModuleID = getTargetModuleId(deployMgr);
                ProgressObject po = deployMgr.distribute(targetModuleID, application, plan, deployOptions);
                return generateResponse(po);
            } finally {
                releaseDeploymentManager();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#redeploy()
         */
        public boolean redeploy() throws Exception {
            try {
                validateDeployArg();
                targetModuleID = getTargetModuleId(deployMgr);
                ProgressObject po = deployMgr.redeploy(targetModuleID, application, plan, deployOptions);
                return generateResponse(po);
            } finally {
                releaseDeploymentManager();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#start()
         */
        public boolean start() throws DeployerException, Exception {
            try {
                // start does not call validateDeployArg, so an empty target list makes
                // getTargetModuleId use the module's current targets.
                targetModuleID = getTargetModuleId(deployMgr);
                ProgressObject po = deployMgr.start(targetModuleID, deployOptions);
                return generateResponse(po);
            } finally {
                releaseDeploymentManager();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#stop()
         */
        public boolean stop() throws DeployerException, Exception {
            try {
                targetModuleID = getTargetModuleId(deployMgr);
                ProgressObject po = deployMgr.stop(targetModuleID, deployOptions);
                return generateResponse(po);
            } finally {
                releaseDeploymentManager();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#undeploy()
         */
        public boolean undeploy() throws DeployerException, Exception {
            try {
                targetModuleID = getTargetModuleId(deployMgr);
                // The stop is waited on first; if it fails, DeployerException is thrown and
                // undeploy never runs.
                if (isStopBeforeUndeploy()) {
                    ProgressObject stopPo = deployMgr.stop(targetModuleID, deployOptions);
                    generateResponse(stopPo);
                }
                ProgressObject po = deployMgr.undeploy(targetModuleID, deployOptions);
                return generateResponse(po);
            } finally {
                releaseDeploymentManager();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see oui.j2ee.core.deployer.Deployer#update()
         */
        public boolean update() throws Exception {
            try {
                validateDeployArg();
                targetModuleID = getTargetModuleId(deployMgr);
                // Only the plan is sent; the application file is not passed to update.
                ProgressObject po = deployMgr.update(targetModuleID, plan, deployOptions);
                return generateResponse(po);
            } finally {
                releaseDeploymentManager();
            }
        }

        /**
         * Waits for the progress object to finish and, on success, clears the
         * trust store properties set for a t3s connection.
         * 
         * @param po
         *            ProgressObject
         * @return
         * @throws DeployerException
         */
        private boolean generateResponse(ProgressObject po) throws DeployerException {
            while (po.getDeploymentStatus().isRunning()) {
                // busy-wait until the operation is no longer running
            }
            // A failed status becomes a DeployerException carrying the server's message, and the
            // trust store clearing below is skipped.
            if (po.getDeploymentStatus().isFailed()) {
                throw new DeployerException(po.getDeploymentStatus().getMessage());
            }
            if (getProtocol().equals(WEBLOGIC_PROTOCOL.T3S.getType())) {
                // The properties are set to empty strings, not removed.
                System.setProperty("javax.net.ssl.trustStore", "");
                System.setProperty("weblogic.security.SSL.trustedCAKeyStore", "");
            }

            // A failure has already thrown above, so a normal return reports success.
            return !po.getDeploymentStatus().isFailed();
        }

        /**
         * releases the deployment manager
         */
        void releaseDeploymentManager() {
            // Any exception from release is swallowed, so it cannot replace the operation's result
            // or its exception from the finally block.
            if (deployMgr != null) {
                try {
                    deployMgr.release();
                } catch (Exception ignore) {
                    // ignore this
                } // try
            } // endif
        } // end of releaseDeploymentManager
    }

    /**
     * Protocol strings passed to SessionHelper: t3s when a key store is set, otherwise t3.
     */
    private enum WEBLOGIC_PROTOCOL {
        T3("t3"), T3S("t3s");

        String type;

        WEBLOGIC_PROTOCOL(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKeyStore() {
        return keyStore;
    }

    /**
     * If the keyStore URL is specified along with the Admin Server details, the
     * deployer will connect to the server using secured communication.
     * 
     * @param keyStore
     */
    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
        // A null or blank key store selects t3, so passing null undoes an earlier t3s choice.
        setProtocol((this.keyStore != null && this.keyStore.trim().length() > 0) ? WEBLOGIC_PROTOCOL.T3S.getType() : WEBLOGIC_PROTOCOL.T3.getType());
    }

    private String getProtocol() {
        return protocol;
    }

    private void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    /**
     * Gets the target name from the first element of the list.
     * 
     * @return Name of the Server, ex : AdminServer
     */
    public String getTarget() {
        // Returns null when the list is empty.
        return targets.size() > 0 ? targets.get(0) : null;
    }

    /**
     * Sets the target on first element on the list
     * 
     * @param target
     */
    public void setTarget(String target) {
        // Inserts instead of replacing: calling this twice keeps both names, newest first, and
        // every name takes part in target resolution.
        targets.add(0, target);
    }

    /**
     * @return the moduleName
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * @param moduleName
     *            the moduleName to set
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public File getSource() {
        return source;
    }

    public void setSource(File source) {
        this.source = source;
    }

    public File getSourcePlan() {
        return sourcePlan;
    }

    public void setSourcePlan(File sourcePlan) {
        this.sourcePlan = sourcePlan;
    }

    public boolean isLibrary() {
        return isLibrary;
    }

    public void setLibrary(boolean isLibrary) {
        this.isLibrary = isLibrary;
    }

    public boolean isEnableUpload() {
        return enableUpload;
    }

    public void setEnableUpload(boolean enableUpload) {
        this.enableUpload = enableUpload;
    }

    public String getStageMode() {
        return stageMode;
    }

    public void setStageMode(String stageMode) {
        this.stageMode = stageMode;
    }

    public String getSecurityModel() {
        return securityModel;
    }

    public void setSecurityModel(String securityModel) {
        this.securityModel = securityModel;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getImplVersion() {
        return implVersion;
    }

    public void setImplVersion(String implVersion) {
        this.implVersion = implVersion;
    }

    public String getSpecVersion() {
        return specVersion;
    }

    public void setSpecVersion(String specVersion) {
        this.specVersion = specVersion;
    }
}
