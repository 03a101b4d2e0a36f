/*
 * Stand-in for WebLogic's JSR-88 deployment manager (the WebLogicDeploymentManager that
 * weblogic.deploy.api.tools.SessionHelper hands out), working on the admin server stand-in
 * (standin.wls.WebLogicServer) over its JMX connection (service:jmx:t3[s]://host:port/jndi/
 * weblogic.management.mbeanservers.edit, the t3 client provider).
 *
 * deploy/distribute/redeploy/update/undeploy change the domain's AppDeployments and Libraries in an
 * edit session of their own (startEdit, changes, activate; cancelEdit on a failure), so config.xml
 * holds them: SourcePath (the archive's absolute path: client and server share the machine, nothing
 * is uploaded), ModuleType, Targets, StagingMode, SecurityDDModel, PlanPath and IntendedState
 * (deploy: STATE_ACTIVE, distribute: STATE_PREPARED). A library is named name#spec@impl with
 * VersionIdentifier spec@impl, the versions from the options or else the archive's manifest
 * (Specification-Version, Implementation-Version). start/stop go to the server's DeploymentManager
 * runtime (lookupAppDeploymentRuntime(name).start/stop), which sets the intended state. undeploy
 * takes the given targets off the deployment and removes it when none is left. Every operation
 * runs to its end before it returns; its ProgressObject says COMPLETED or FAILED with the reason.
 */
package standin.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.shared.ActionType;
import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.shared.DConfigBeanVersionType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.status.ClientConfiguration;
import javax.enterprise.deploy.spi.status.DeploymentStatus;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.enterprise.deploy.spi.status.ProgressObject;
import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import weblogic.deploy.api.spi.DeploymentOptions;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;

public class ServerDeploymentManager implements WebLogicDeploymentManager {

	private static final String EDIT_SERVICE = "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean";
	private static final String DOMAIN_RUNTIME_SERVICE = "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean";

	private final JMXConnector connector;
	private final MBeanServerConnection conn;

	/** Connects to the admin server at protocol (t3 or t3s)://host:port as user. */
	public ServerDeploymentManager(String protocol, String host, int port, String user, String password) throws IOException {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
		env.put("java.naming.security.principal", user);
		env.put("java.naming.security.credentials", password);
		connector = JMXConnectorFactory.connect(
				new JMXServiceURL(protocol, host, port, "/jndi/weblogic.management.mbeanservers.edit"), env);
		conn = connector.getMBeanServerConnection();
	}

	// ----- targets and module ids -----

	@Override
	public void enableFileUploads() {
		// nothing to upload: the server reads the archive where it lies
	}

	@Override
	public Target getTarget(String name) {
		try {
			ObjectName domain = (ObjectName) conn.getAttribute(new ObjectName(EDIT_SERVICE), "DomainConfiguration");
			ObjectName t = (ObjectName) conn.invoke(domain, "lookupTarget", new Object[] { name }, new String[] { String.class.getName() });
			return t == null ? null : new ServerTarget(name, t.getKeyProperty("Type"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot look up target " + name + ": " + reason(e), e);
		}
	}

	@Override
	public TargetModuleID createTargetModuleID(String moduleName, ModuleType type, Target target) {
		return new ModuleID(moduleName, type, target);
	}

	// ----- operations -----

	@Override
	public ProgressObject deploy(TargetModuleID[] targets, File application, File plan, DeploymentOptions options) {
		return run(CommandType.DISTRIBUTE, targets, () -> put(targets, application, plan, options, "STATE_ACTIVE", false));
	}

	@Override
	public ProgressObject distribute(TargetModuleID[] targets, File application, File plan, DeploymentOptions options) {
		return run(CommandType.DISTRIBUTE, targets, () -> put(targets, application, plan, options, "STATE_PREPARED", false));
	}

	@Override
	public ProgressObject redeploy(TargetModuleID[] targets, File application, File plan, DeploymentOptions options) {
		return run(CommandType.REDEPLOY, targets, () -> put(targets, application, plan, options, "STATE_ACTIVE", true));
	}

	@Override
	public ProgressObject update(TargetModuleID[] targets, File plan, DeploymentOptions options) {
		return run(CommandType.REDEPLOY, targets, () -> edit(domain -> {
			ObjectName d = existing(domain, targets, options);
			conn.setAttribute(d, new Attribute("PlanPath", plan.getAbsolutePath()));
		}));
	}

	@Override
	public ProgressObject start(TargetModuleID[] targets, DeploymentOptions options) {
		return run(CommandType.START, targets, () -> runtime(targets, options, "start"));
	}

	@Override
	public ProgressObject stop(TargetModuleID[] targets, DeploymentOptions options) {
		return run(CommandType.STOP, targets, () -> runtime(targets, options, "stop"));
	}

	@Override
	public ProgressObject undeploy(TargetModuleID[] targets, DeploymentOptions options) {
		return run(CommandType.UNDEPLOY, targets, () -> edit(domain -> {
			ObjectName d = existing(domain, targets, options);
			Set<ObjectName> left = new LinkedHashSet<ObjectName>(List.of((ObjectName[]) conn.getAttribute(d, "Targets")));
			for (ObjectName t : targetBeans(domain, targets)) {
				if (left.remove(t)) {
					conn.invoke(d, "removeTarget", new Object[] { t }, new String[] { ObjectName.class.getName() });
				}
			}
			if (left.isEmpty()) {
				String kind = d.getKeyProperty("Type").equals("Library") ? "Library" : "AppDeployment";
				conn.invoke(domain, "destroy" + kind, new Object[] { d }, new String[] { ObjectName.class.getName() });
			}
		}));
	}

	@Override
	public void release() {
		try {
			connector.close();
		} catch (IOException e) {
			// the connection is gone already
		}
	}

	private interface Step {
		void run() throws Exception;
	}

	private interface EditStep {
		void run(ObjectName domain) throws Exception;
	}

	private ProgressObject run(CommandType command, TargetModuleID[] targets, Step step) {
		try {
			step.run();
			return new Progress(command, StateType.COMPLETED, command + " of " + moduleName(targets, null) + " completed", targets);
		} catch (Exception e) {
			return new Progress(command, StateType.FAILED, command + " of " + moduleName(targets, null) + " failed: " + reason(e), targets);
		}
	}

	/** Runs the step on the edit tree's domain in an edit session of its own and activates it. */
	private void edit(EditStep step) throws Exception {
		ObjectName cm = (ObjectName) conn.getAttribute(new ObjectName(EDIT_SERVICE), "ConfigurationManager");
		ObjectName domain = (ObjectName) conn.invoke(cm, "startEdit", new Object[] { 0, -1 }, new String[] { "int", "int" });
		try {
			step.run(domain);
		} catch (Exception e) {
			conn.invoke(cm, "cancelEdit", new Object[0], new String[0]);
			throw e;
		}
		conn.invoke(cm, "activate", new Object[] { 300000L }, new String[] { "long" });
	}

	/** deploy, distribute and redeploy: the AppDeployment or Library made or brought up to date. */
	private void put(TargetModuleID[] targets, File application, File plan, DeploymentOptions options, String state,
			boolean mustExist) throws Exception {
		if (application == null || !application.exists()) {
			throw new IOException("No application archive at " + application);
		}
		String name = moduleName(targets, options);
		String version = options != null && options.isLibrary() ? libraryVersion(application, options) : null;
		String kind = options != null && options.isLibrary() ? "Library" : "AppDeployment";
		String beanName = version == null ? name : name + "#" + version;
		edit(domain -> {
			String[] sig = { String.class.getName() };
			ObjectName d = (ObjectName) conn.invoke(domain, "lookup" + kind, new Object[] { beanName }, sig);
			if (d == null && mustExist && kind.equals("AppDeployment")) {
				throw new IllegalArgumentException("Application " + name + " is not deployed");
			}
			if (d == null) {
				d = (ObjectName) conn.invoke(domain, "create" + kind, new Object[] { beanName }, sig);
			}
			set(d, "SourcePath", application.getAbsolutePath());
			set(d, "AbsoluteSourcePath", application.getAbsolutePath());
			set(d, "ModuleType", targets.length > 0 ? ((ModuleID) targets[0]).type.toString() : null);
			set(d, "VersionIdentifier", version);
			set(d, "PlanPath", plan == null ? null : plan.getAbsolutePath());
			set(d, "StagingMode", options == null ? null : options.getStageMode());
			set(d, "SecurityDDModel", options == null ? null : options.getSecurityModel());
			set(d, "IntendedState", state);
			for (ObjectName t : targetBeans(domain, targets)) {
				conn.invoke(d, "addTarget", new Object[] { t }, new String[] { ObjectName.class.getName() });
			}
		});
	}

	private void set(ObjectName bean, String attr, String value) throws Exception {
		if (value != null) {
			conn.setAttribute(bean, new Attribute(attr, value));
		}
	}

	/** start/stop through the server's DeploymentManager runtime. */
	private void runtime(TargetModuleID[] targets, DeploymentOptions options, String op) throws Exception {
		String name = moduleName(targets, options);
		ObjectName domainRuntime = (ObjectName) conn.getAttribute(new ObjectName(DOMAIN_RUNTIME_SERVICE), "DomainRuntime");
		ObjectName dm = (ObjectName) conn.getAttribute(domainRuntime, "DeploymentManager");
		ObjectName app = (ObjectName) conn.invoke(dm, "lookupAppDeploymentRuntime", new Object[] { name },
				new String[] { String.class.getName() });
		if (app == null) {
			throw new IllegalArgumentException("No application " + name + " is deployed");
		}
		conn.invoke(app, op, new Object[0], new String[0]);
	}

	/** The AppDeployment of the name, else its Library (name#version, or the first version of it). */
	private ObjectName existing(ObjectName domain, TargetModuleID[] targets, DeploymentOptions options) throws Exception {
		String name = moduleName(targets, options);
		String[] sig = { String.class.getName() };
		ObjectName d = (ObjectName) conn.invoke(domain, "lookupAppDeployment", new Object[] { name }, sig);
		String version = options == null ? null : versionId(options.getLibSpecVersion(), options.getLibImplVersion());
		if (d == null) {
			d = (ObjectName) conn.invoke(domain, "lookupLibrary", new Object[] { version == null ? name : name + "#" + version }, sig);
		}
		if (d == null && version == null) {
			for (ObjectName lib : (ObjectName[]) conn.getAttribute(domain, "Libraries")) {
				if (((String) conn.getAttribute(lib, "Name")).startsWith(name + "#")) {
					return lib;
				}
			}
		}
		if (d == null) {
			throw new IllegalArgumentException("No application or library " + name + " is deployed");
		}
		return d;
	}

	private List<ObjectName> targetBeans(ObjectName domain, TargetModuleID[] targets) throws Exception {
		List<ObjectName> list = new ArrayList<ObjectName>();
		for (TargetModuleID id : targets) {
			ObjectName t = (ObjectName) conn.invoke(domain, "lookupTarget", new Object[] { id.getTarget().getName() },
					new String[] { String.class.getName() });
			if (t == null) {
				throw new IllegalArgumentException("No target " + id.getTarget().getName() + " in the domain");
			}
			list.add(t);
		}
		return list;
	}

	private static String moduleName(TargetModuleID[] targets, DeploymentOptions options) {
		if (options != null && options.getName() != null) {
			return options.getName();
		}
		return targets == null || targets.length == 0 ? null : targets[0].getModuleID();
	}

	/** spec@impl from the options, else from the archive's manifest; null without either. */
	private static String libraryVersion(File archive, DeploymentOptions options) throws IOException {
		String spec = options.getLibSpecVersion(), impl = options.getLibImplVersion();
		if (spec == null && impl == null) {
			Manifest mf = manifest(archive);
			if (mf != null) {
				spec = mf.getMainAttributes().getValue("Specification-Version");
				impl = mf.getMainAttributes().getValue("Implementation-Version");
			}
		}
		return versionId(spec, impl);
	}

	private static String versionId(String spec, String impl) {
		if (spec == null && impl == null) {
			return null;
		}
		return (spec == null ? "" : spec) + (impl == null ? "" : "@" + impl);
	}

	private static Manifest manifest(File archive) throws IOException {
		if (archive.isDirectory()) {
			File f = new File(archive, "META-INF/MANIFEST.MF");
			if (!f.isFile()) {
				return null;
			}
			try (InputStream in = new FileInputStream(f)) {
				return new Manifest(in);
			}
		}
		try (JarFile jar = new JarFile(archive)) {
			return jar.getManifest();
		}
	}

	private static String reason(Throwable e) {
		while ((e instanceof MBeanException || e.getMessage() == null) && e.getCause() != null) {
			e = e.getCause();
		}
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	// ----- JSR-88 members the project does not call -----

	@Override
	public Target[] getTargets() {
		// getTargets always throws in this stub, unlike WebLogic, which returns the domain's
		// targets; getTarget(name) is the only way to get a Target here.
		throw new UnsupportedOperationException("getTargets");
	}

	@Override
	public TargetModuleID[] getRunningModules(ModuleType type, Target[] targets) {
		// This query and the two after it always throw in this stub, whereas WebLogic answers them
		// with the modules on the given targets.
		throw new UnsupportedOperationException("getRunningModules");
	}

	@Override
	public TargetModuleID[] getNonRunningModules(ModuleType type, Target[] targets) {
		throw new UnsupportedOperationException("getNonRunningModules");
	}

	@Override
	public TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets) {
		throw new UnsupportedOperationException("getAvailableModules");
	}

	@Override
	public DeploymentConfiguration createConfiguration(DeployableObject object) {
		// Always throws in this stub, while WebLogic returns a DeploymentConfiguration for the
		// object.
		throw new UnsupportedOperationException("createConfiguration");
	}

	@Override
	public ProgressObject distribute(Target[] targets, File archive, File plan) {
		// Throws in this stub, though WebLogic distributes the archive here; only the overloads
		// that take DeploymentOptions, and those that pass on to them, do any work.
		throw new UnsupportedOperationException("distribute without options");
	}

	@Override
	public ProgressObject distribute(Target[] targets, InputStream archive, InputStream plan) {
		// Archives given as streams are refused here and in the other stream overloads, unlike
		// WebLogic, which accepts them; only a File works in this stub.
		throw new UnsupportedOperationException("distribute from streams");
	}

	@Override
	public ProgressObject distribute(Target[] targets, ModuleType type, InputStream archive, InputStream plan) {
		throw new UnsupportedOperationException("distribute from streams");
	}

	@Override
	public ProgressObject start(TargetModuleID[] ids) {
		return start(ids, null);
	}

	@Override
	public ProgressObject stop(TargetModuleID[] ids) {
		return stop(ids, null);
	}

	@Override
	public ProgressObject undeploy(TargetModuleID[] ids) {
		return undeploy(ids, null);
	}

	@Override
	public boolean isRedeploySupported() {
		return true;
	}

	@Override
	public ProgressObject redeploy(TargetModuleID[] ids, File archive, File plan) {
		return redeploy(ids, archive, plan, null);
	}

	@Override
	public ProgressObject redeploy(TargetModuleID[] ids, InputStream archive, InputStream plan) {
		throw new UnsupportedOperationException("redeploy from streams");
	}

	@Override
	public Locale getDefaultLocale() {
		return Locale.getDefault();
	}

	@Override
	public Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	@Override
	public void setLocale(Locale locale) {
		throw new UnsupportedOperationException("setLocale");
	}

	@Override
	public Locale[] getSupportedLocales() {
		return new Locale[] { Locale.getDefault() };
	}

	@Override
	public boolean isLocaleSupported(Locale locale) {
		return Locale.getDefault().equals(locale);
	}

	@Override
	public DConfigBeanVersionType getDConfigBeanVersion() {
		return DConfigBeanVersionType.V5;
	}

	@Override
	public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType version) {
		return false;
	}

	@Override
	public void setDConfigBeanVersion(DConfigBeanVersionType version) {
		throw new UnsupportedOperationException("setDConfigBeanVersion");
	}

	// ----- value types -----

	/** A server, cluster, migratable target or JMS server of the domain. */
	static class ServerTarget implements Target {
		private final String name, type;

		ServerTarget(String name, String type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getDescription() {
			return type + " " + name;
		}

		@Override
		public String toString() {
			return getDescription();
		}
	}

	static class ModuleID implements TargetModuleID {
		private final String module;
		private final ModuleType type;
		private final Target target;

		ModuleID(String module, ModuleType type, Target target) {
			this.module = module;
			this.type = type;
			this.target = target;
		}

		@Override
		public Target getTarget() {
			return target;
		}

		@Override
		public String getModuleID() {
			return module;
		}

		@Override
		public String getWebURL() {
			// Gives null even for a web module in this stub, unlike WebLogic, which gives the web
			// module's URL.
			return null;
		}

		@Override
		public TargetModuleID getParentTargetModuleID() {
			return null;
		}

		@Override
		public TargetModuleID[] getChildTargetModuleID() {
			return null;
		}

		@Override
		public String toString() {
			return module + " on " + target.getName();
		}
	}

	/** A finished operation: its status and the module ids it worked on. */
	static class Progress implements ProgressObject, DeploymentStatus {
		private final CommandType command;
		private final StateType state;
		private final String message;
		private final TargetModuleID[] ids;

		Progress(CommandType command, StateType state, String message, TargetModuleID[] ids) {
			this.command = command;
			this.state = state;
			this.message = message;
			this.ids = ids == null ? new TargetModuleID[0] : ids.clone();
		}

		@Override
		public DeploymentStatus getDeploymentStatus() {
			return this;
		}

		@Override
		public TargetModuleID[] getResultTargetModuleIDs() {
			return ids.clone();
		}

		@Override
		public ClientConfiguration getClientConfiguration(TargetModuleID id) {
			return null;
		}

		@Override
		public boolean isCancelSupported() {
			return false;
		}

		@Override
		public void cancel() {
			// Throws the unchecked UnsupportedOperationException, while the JSR-88 interface
			// declares cancel and stop with the checked OperationUnsupportedException;
			// isCancelSupported and isStopSupported already report false.
			throw new UnsupportedOperationException("cancel");
		}

		@Override
		public boolean isStopSupported() {
			return false;
		}

		@Override
		public void stop() {
			throw new UnsupportedOperationException("stop");
		}

		/**
		 * Unlike WebLogic, whose operations go on after they return and report to listeners as
		 * they run, no listener is ever called here, so read the result through
		 * getDeploymentStatus instead.
		 */
		@Override
		public void addProgressListener(ProgressListener listener) {
			// finished already: no events follow
		}

		@Override
		public void removeProgressListener(ProgressListener listener) {
		}

		@Override
		public StateType getState() {
			return state;
		}

		@Override
		public CommandType getCommand() {
			return command;
		}

		@Override
		public ActionType getAction() {
			return ActionType.EXECUTE;
		}

		@Override
		public String getMessage() {
			return message;
		}

		@Override
		public boolean isCompleted() {
			return state == StateType.COMPLETED;
		}

		@Override
		public boolean isFailed() {
			return state == StateType.FAILED;
		}

		@Override
		public boolean isRunning() {
			return state == StateType.RUNNING;
		}
	}
}
