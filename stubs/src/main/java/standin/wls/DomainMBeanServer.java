/*
 * Stand-in for the MBean servers of a WebLogic Server instance (domain runtime, edit and runtime):
 * one MBeanServer whose com.bea beans are the domain's configuration tree (ConfigBean, generic,
 * driven by the operation's name) and the runtime beans; other names (java.lang:..., ...) go to the
 * JVM's platform MBeanServer.
 *
 * Names: the domain is com.bea:Name=<domain>,Type=Domain; its collection members
 * com.bea:Name=<n>,Type=<T>; deeper beans add Path=<quoted ConfigBean path>.
 * Operations on a config bean: createX(name[, type]) adds to the collection Xs (type X, or the type
 * given), createX() makes the single nested X, lookupX(name) returns a member or null, destroyX(bean
 * or name) removes it, addTarget/removeTarget edit Targets, lookupTarget(name) finds a server,
 * cluster, migratable target or JMS server. The realm's DefaultAuthenticator answers userExists,
 * groupExists, isMember, createUser, removeUser, resetUserPassword, setUserDescription, createGroup,
 * removeGroup, setGroupDescription, addMemberToGroup from the Realm store.
 * An AppDeployment or Library may carry the attribute IntendedState (STATE_ACTIVE when absent):
 * DomainRuntime's AppRuntimeStateRuntime.getIntendedState(name) reads it and
 * DeploymentManager.lookupAppDeploymentRuntime(name) start/stop set it; ServerRuntime
 * ApplicationRuntimes lists the active applications targeted to the server (or its cluster).
 * Password and Credential are kept as PasswordEncrypted/CredentialEncrypted ({AES}..., the domain's
 * key of DOMAIN/security/SerializedSystemIni.dat) when the domain has a key, and read back in clear.
 * Edit session (EditService's ConfigurationManager): startEdit(wait, timeout) takes the lock for the
 * calling user and keeps the tree as it was; save() keeps the tree as saved and writes
 * DOMAIN/pending/config.xml; activate(timeout) writes DOMAIN/config/config.xml, ends the session and
 * returns an ActivationTask; CurrentEditor is the lock's user (null when none); undo() goes back to the last save (or startEdit); cancelEdit() goes
 * back to startEdit and ends the session; stopEdit() ends it and keeps the changes.
 */
package standin.wls;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;

class DomainMBeanServer implements InvocationHandler {

	static final String DOMAIN_RUNTIME_SERVICE = "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean";
	static final String RUNTIME_SERVICE = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
	static final String EDIT_SERVICE = "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean";
	static final String CONFIGURATION_MANAGER = "com.bea:Name=ConfigurationManager,Type=weblogic.management.mbeanservers.edit.ConfigurationManagerMBean";

	/** Collection attributes: read as an array, empty when there are no members. */
	private static final Set<String> COLLECTIONS = new HashSet<String>(Arrays.asList("Servers", "Clusters",
			"AppDeployments", "Libraries", "Targets", "JDBCSystemResources", "JMSServers", "JMSSystemResources",
			"FileStores", "JDBCStores", "MigratableTargets", "AuthenticationProviders", "PasswordValidators",
			"RoleMappers", "SubDeployments", "Topics", "Queues", "Quotas", "MinThreadsConstraints",
			"MaxThreadsConstraints", "WorkManagers", "Realms"));
	/** Single nested beans made on first read. */
	private static final Set<String> SINGLES = new HashSet<String>(Arrays.asList("SSL", "WebServer",
			"ServerStart", "JTA", "SecurityConfiguration", "DefaultRealm", "SelfTuning", "OverloadProtection",
			"JDBCResource", "JDBCDriverParams", "JDBCConnectionPoolParams", "JDBCDataSourceParams", "JDBCXAParams",
			"JDBCOracleParams", "DeliveryFailureParams", "DeliveryParamsOverrides", "JMSResource", "Properties"));
	/** Secrets kept as <attr>Encrypted, encrypted with the domain's key when it has one. */
	private static final Set<String> SECRETS = new HashSet<String>(Arrays.asList("Password", "Credential"));
	/** WebLogic's defaults of the values read before anyone sets them, by Type.Attribute. */
	private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();
	static {
		DEFAULTS.put("Server.ListenPort", 7001);
		DEFAULTS.put("Server.ListenPortEnabled", true);
		DEFAULTS.put("Server.StuckThreadMaxTime", 600);
		DEFAULTS.put("SSL.ListenPort", 7002);
		DEFAULTS.put("SSL.Enabled", false);
		DEFAULTS.put("JTA.TimeoutSeconds", 30);
		DEFAULTS.put("ServerFailureTrigger.MaxStuckThreadTime", 600);
		DEFAULTS.put("Domain.ClusterConstraintsEnabled", false);
		DEFAULTS.put("Domain.AdminServerName", "AdminServer");
		// The domain version is a fixed value here, read whenever DomainVersion has not been set,
		// rather than the version of the installation that wrote the domain.
		DEFAULTS.put("Domain.DomainVersion", "12.2.1.4.0");
		DEFAULTS.put("WebServer.FrontendHTTPPort", 0);
		DEFAULTS.put("WebServer.FrontendHTTPSPort", 0);
		DEFAULTS.put("Cluster.FrontendHTTPPort", 0);
		DEFAULTS.put("Cluster.FrontendHTTPSPort", 0);
	}

	private final WebLogicServer server;
	private final MBeanServer platform = ManagementFactory.getPlatformMBeanServer();
	private final File domainDir;
	/** Edit session: the lock's user, the tree at startEdit and at the last save. */
	private String editor;
	private ConfigBean atStartEdit;
	private ConfigBean atSave;
	private int activations;
	/** Life-cycle tasks by name: Operation, Status, Running, ServerName. */
	private final Map<String, Map<String, Object>> tasks = new HashMap<String, Map<String, Object>>();
	private int taskCount;
	private final Set<String> starting = new HashSet<String>();

	DomainMBeanServer(WebLogicServer server) {
		this.server = server;
		this.domainDir = server.domainDir;
		ConfigBean realm = server.config.single("SecurityConfiguration").peekSingle("DefaultRealm");
		if (realm == null || authenticator(realm) == null) {
			realm = defaultRealm(server.config.single("SecurityConfiguration"));
			realm.create("AuthenticationProviders", "weblogic.security.providers.authentication.DefaultAuthenticator",
					"DefaultAuthenticator");
		}
	}

	MBeanServer proxy() {
		return (MBeanServer) Proxy.newProxyInstance(MBeanServer.class.getClassLoader(), new Class<?>[] { MBeanServer.class }, this);
	}

	private static ConfigBean defaultRealm(ConfigBean securityConfiguration) {
		ConfigBean realm = securityConfiguration.peekSingle("DefaultRealm");
		if (realm == null) {
			realm = securityConfiguration.single("DefaultRealm");
			realm.setName("myrealm");
		}
		return realm;
	}

	private static ConfigBean authenticator(ConfigBean realm) {
		for (ConfigBean p : realm.collection("AuthenticationProviders")) {
			if (p.getName().equals("DefaultAuthenticator") || p.getType().endsWith("DefaultAuthenticator")) {
				return p;
			}
		}
		return null;
	}

	// ----- MBeanServer -----

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		if (n.equals("getDefaultDomain")) {
			return server.config.getName();
		}
		// A com.bea name that is a pattern, as in queryNames, is passed to the platform
		// MBeanServer and not matched against the configuration tree or runtime beans, whereas
		// WebLogic's MBean servers match such patterns against their own com.bea beans.
		if (a != null && a.length > 0 && a[0] instanceof ObjectName && "com.bea".equals(((ObjectName) a[0]).getDomain())
				&& !((ObjectName) a[0]).isPattern()) {
			ObjectName on = (ObjectName) a[0];
			switch (n) {
			case "getAttribute":
				return getAttribute(on, (String) a[1]);
			case "getAttributes": {
				AttributeList list = new AttributeList();
				for (String attr : (String[]) a[1]) {
					list.add(new Attribute(attr, getAttribute(on, attr)));
				}
				return list;
			}
			case "setAttribute":
				setAttribute(on, (Attribute) a[1]);
				return null;
			case "setAttributes": {
				for (Attribute attr : ((AttributeList) a[1]).asList()) {
					setAttribute(on, attr);
				}
				return a[1];
			}
			case "invoke":
				return operation(on, (String) a[1], a[2] == null ? new Object[0] : (Object[]) a[2]);
			case "isRegistered":
				return exists(on);
			case "getObjectInstance":
				if (!exists(on)) {
					throw new InstanceNotFoundException(on.toString());
				}
				return new ObjectInstance(on, ConfigBean.class.getName());
			case "getMBeanInfo":
				if (!exists(on)) {
					throw new InstanceNotFoundException(on.toString());
				}
				// The MBeanInfo here carries only a class name and the Type as description, with
				// no attributes, operations or notifications, while WebLogic's MBeanInfo describes
				// each attribute and operation of the bean.
				return new MBeanInfo(ConfigBean.class.getName(), on.getKeyProperty("Type"), null, null, null, null);
			case "isInstanceOf":
				// isInstanceOf answers false for every com.bea name, even for the class name that
				// getObjectInstance reports, while a JMX MBeanServer answers true for the MBean's
				// own class.
				return false;
			case "getClassLoaderFor":
				return DomainMBeanServer.class.getClassLoader();
			default:
				throw new UnsupportedOperationException(n + " on " + on);
			}
		}
		try {
			return m.invoke(platform, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// ----- names -----

	private static String quoteIfNeeded(String s) {
		return s.matches("[^,=:\"*?\\n]*") ? s : ObjectName.quote(s);
	}

	private static String key(ObjectName on, String key) {
		String v = on.getKeyProperty(key);
		return v != null && v.startsWith("\"") ? ObjectName.unquote(v) : v;
	}

	static ObjectName name(String... keysAndValues) {
		StringBuilder sb = new StringBuilder("com.bea:");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(keysAndValues[i]).append('=').append(quoteIfNeeded(keysAndValues[i + 1]));
		}
		try {
			return new ObjectName(sb.toString());
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private ObjectName nameOf(ConfigBean b) {
		if (b.getParent() == null) {
			return name("Name", b.getName(), "Type", b.getType());
		}
		if (b.getParent().getParent() == null && !b.isSingle()) {
			return name("Name", b.getName(), "Type", b.getType());
		}
		return name("Name", b.getName(), "Type", b.getType(), "Path", b.path());
	}

	/** The config bean of the name, or null. */
	private ConfigBean bean(ObjectName on) {
		ConfigBean root = server.config;
		String type = key(on, "Type");
		String nm = key(on, "Name");
		String path = key(on, "Path");
		if (path != null) {
			ConfigBean b = root.resolve(path);
			return b != null && b.getType().equals(type) ? b : null;
		}
		if (type.equals(root.getType()) && nm.equals(root.getName())) {
			return root;
		}
		for (List<ConfigBean> list : root.getCollections().values()) {
			for (ConfigBean b : list) {
				if (b.getName().equals(nm) && b.getType().equals(type)) {
					return b;
				}
			}
		}
		return null;
	}

	private ConfigBean configBean(ObjectName on) throws InstanceNotFoundException {
		ConfigBean b = bean(on);
		if (b == null) {
			throw new InstanceNotFoundException(on.toString());
		}
		return b;
	}

	private Object out(Object v) {
		if (v instanceof ConfigBean) {
			return nameOf((ConfigBean) v);
		}
		if (v instanceof ConfigBean[]) {
			ConfigBean[] beans = (ConfigBean[]) v;
			ObjectName[] names = new ObjectName[beans.length];
			for (int i = 0; i < beans.length; i++) {
				names[i] = nameOf(beans[i]);
			}
			return names;
		}
		if (v instanceof String[]) {
			return ((String[]) v).clone();
		}
		return v;
	}

	private ObjectName[] names(List<ConfigBean> beans) {
		return (ObjectName[]) out(beans.toArray(new ConfigBean[0]));
	}

	private static final Set<String> RUNTIME_TYPES = new HashSet<String>(Arrays.asList(
			"weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean",
			"weblogic.management.mbeanservers.runtime.RuntimeServiceMBean",
			"weblogic.management.mbeanservers.edit.EditServiceMBean",
			"weblogic.management.mbeanservers.edit.ConfigurationManagerMBean", "DomainRuntime",
			"ServerLifeCycleRuntime", "ServerLifeCycleTaskRuntime", "ServerRuntime", "ClusterRuntime", "JVMRuntime",
			"ApplicationRuntime", "LibraryRuntime", "AppRuntimeStateRuntime", "DeploymentManager",
			"AppDeploymentRuntime", "ActivationTask"));

	private static boolean isRuntime(ObjectName on) {
		return RUNTIME_TYPES.contains(key(on, "Type"));
	}

	private synchronized boolean exists(ObjectName on) {
		return isRuntime(on) || bean(on) != null;
	}

	// ----- attributes -----

	synchronized Object getAttribute(ObjectName on, String attr) throws Exception {
		if (isRuntime(on)) {
			return runtimeAttribute(on, attr);
		}
		ConfigBean b = configBean(on);
		if (attr.equals("Name")) {
			return b.getName();
		}
		if (attr.equals("Type")) {
			return b.getType();
		}
		if (b.getParent() == null && attr.equals("RootDirectory")) {
			return domainDir.getPath();
		}
		if (b.getType().equals("Cluster") && attr.equals("Servers")) {
			List<ConfigBean> members = new ArrayList<ConfigBean>();
			for (ConfigBean s : server.config.collection("Servers")) {
				if (s.get("Cluster") == b) {
					members.add(s);
				}
			}
			return names(members);
		}
		if (b.getCollections().containsKey(attr) || (attr.equals("Properties") && b.getType().equals("Properties"))) {
			return names(b.collection(attr));
		}
		if (b.has(attr)) {
			return out(b.get(attr));
		}
		if (SECRETS.contains(attr) && b.get(attr + "Encrypted") instanceof String) {
			return new ClearOrEncryptedService(SerializedSystemIni.getEncryptionService(domainDir.getPath()))
					.decrypt((String) b.get(attr + "Encrypted"));
		}
		if (b.getSingles().containsKey(attr)) {
			return nameOf(b.getSingles().get(attr));
		}
		if (COLLECTIONS.contains(attr)) {
			return new ObjectName[0];
		}
		if (attr.equals("DefaultRealm")) {
			return nameOf(defaultRealm(b));
		}
		if (SINGLES.contains(attr)) {
			return nameOf(b.single(attr));
		}
		// An attribute that is in no collection, single or default gives null here, unlike
		// WebLogic, which throws AttributeNotFoundException for an attribute the bean does not
		// have.
		return DEFAULTS.get(b.getType() + "." + attr);
	}

	synchronized void setAttribute(ObjectName on, Attribute attribute) throws Exception {
		if (isRuntime(on)) {
			throw new InvalidAttributeValueException("Runtime attribute " + attribute.getName() + " of " + on + " is read-only");
		}
		ConfigBean b = configBean(on);
		String attr = attribute.getName();
		Object v = attribute.getValue();
		if (attr.equals("Name")) {
			b.setName((String) v);
		} else if (SECRETS.contains(attr) && v instanceof String && SerializedSystemIni.getPath(domainDir.getPath()).isFile()) {
			b.set(attr + "Encrypted", new ClearOrEncryptedService(
					SerializedSystemIni.getEncryptionService(domainDir.getPath())).encrypt((String) v));
			b.set(attr, null);
		} else if (v instanceof ObjectName) {
			b.set(attr, referenced((ObjectName) v));
		} else if (v instanceof ObjectName[] && b.getCollections().containsKey(attr)) {
			List<ConfigBean> list = b.getCollections().get(attr);
			List<ConfigBean> ordered = new ArrayList<ConfigBean>();
			for (ObjectName o : (ObjectName[]) v) {
				ConfigBean member = referenced(o);
				if (!list.contains(member)) {
					throw new InvalidAttributeValueException(o + " is not in " + attr + " of " + on);
				}
				ordered.add(member);
			}
			for (ConfigBean member : new ArrayList<ConfigBean>(list)) {
				if (!ordered.contains(member)) {
					b.destroy(member);
				}
			}
			list.clear();
			list.addAll(ordered);
		} else if (v instanceof ObjectName[]) {
			List<ConfigBean> refs = new ArrayList<ConfigBean>();
			for (ObjectName o : (ObjectName[]) v) {
				if (o != null) {
					refs.add(referenced(o));
				}
			}
			b.set(attr, refs.toArray(new ConfigBean[0]));
		} else if (v == null || v instanceof String || v instanceof Integer || v instanceof Long
				|| v instanceof Boolean || v instanceof String[]) {
			b.set(attr, v instanceof String[] ? ((String[]) v).clone() : v);
		} else {
			throw new InvalidAttributeValueException("Unsupported value type " + v.getClass().getName() + " for " + attr);
		}
	}

	private ConfigBean referenced(ObjectName o) throws InvalidAttributeValueException {
		ConfigBean r = "com.bea".equals(o.getDomain()) ? bean(o) : null;
		if (r == null) {
			throw new InvalidAttributeValueException("No such configuration bean: " + o);
		}
		return r;
	}

	// ----- operations -----

	Object operation(ObjectName on, String op, Object[] p) throws Exception {
		if (on.equals(new ObjectName(CONFIGURATION_MANAGER))) {
			return configurationManager(op, p);
		}
		synchronized (this) {
			if (isRuntime(on)) {
				return runtimeOperation(on, op, p);
			}
			ConfigBean b = configBean(on);
			if ("AuthenticationProviders".equals(b.getParentAttr()) && authenticator(b.getParent()) == b) {
				return authenticatorOperation(op, p);
			}
			return configOperation(b, op, p);
		}
	}

	private Object configOperation(ConfigBean b, String op, Object[] p) throws Exception {
		if (op.equals("addTarget") || op.equals("removeTarget")) {
			ConfigBean t = referenced((ObjectName) p[0]);
			List<ConfigBean> targets = new ArrayList<ConfigBean>();
			if (b.get("Targets") instanceof ConfigBean[]) {
				targets.addAll(Arrays.asList((ConfigBean[]) b.get("Targets")));
			}
			if (op.equals("addTarget") && !targets.contains(t)) {
				targets.add(t);
			} else if (op.equals("removeTarget") && !targets.remove(t)) {
				throw new MBeanException(new IllegalArgumentException(nameOf(t) + " is not a target of " + nameOf(b)));
			}
			b.set("Targets", targets.toArray(new ConfigBean[0]));
			return null;
		}
		if (op.equals("lookupTarget")) {
			for (String c : new String[] { "Servers", "Clusters", "MigratableTargets", "JMSServers" }) {
				ConfigBean t = b.lookup(c, (String) p[0]);
				if (t != null) {
					return nameOf(t);
				}
			}
			return null;
		}
		if (op.startsWith("create") && op.length() > 6) {
			String x = op.substring(6);
			if (p.length == 0) {
				return nameOf(b.single(x));
			}
			String attr = ConfigBean.plural(x);
			if (b.lookup(attr, (String) p[0]) != null) {
				throw new MBeanException(new IllegalArgumentException("Bean already exists: " + x + " " + p[0]));
			}
			return nameOf(b.create(attr, p.length > 1 && p[1] != null ? (String) p[1] : x, (String) p[0]));
		}
		if (op.startsWith("lookup") && op.length() > 6 && p.length == 1) {
			ConfigBean c = b.lookup(ConfigBean.plural(op.substring(6)), (String) p[0]);
			return c == null ? null : nameOf(c);
		}
		if (op.startsWith("destroy") && op.length() > 7 && p.length == 1) {
			String attr = ConfigBean.plural(op.substring(7));
			ConfigBean c = p[0] instanceof String ? b.lookup(attr, (String) p[0]) : bean((ObjectName) p[0]);
			if (c == null || !attr.equals(c.getParentAttr()) || !b.destroy(c)) {
				throw new MBeanException(new IllegalArgumentException("No such bean in " + attr + " of " + nameOf(b) + ": " + p[0]));
			}
			return null;
		}
		throw new ReflectionException(new NoSuchMethodException(op), "No operation " + op + " with " + p.length
				+ " parameters on " + b.getType());
	}

	private Object authenticatorOperation(String op, Object[] p) throws Exception {
		try {
			switch (op + "/" + p.length) {
			case "userExists/1":
				return Realm.userExists(domainDir, (String) p[0]);
			case "groupExists/1":
				return Realm.groupExists(domainDir, (String) p[0]);
			case "isMember/3":
				return Realm.isMember(domainDir, (String) p[0], (String) p[1], Boolean.TRUE.equals(p[2]));
			case "createUser/3":
				Realm.createUser(domainDir, (String) p[0], (String) p[1], (String) p[2]);
				return null;
			case "removeUser/1":
				Realm.removeUser(domainDir, (String) p[0]);
				return null;
			case "resetUserPassword/2":
				Realm.resetUserPassword(domainDir, (String) p[0], (String) p[1]);
				return null;
			case "setUserDescription/2":
				Realm.setUserDescription(domainDir, (String) p[0], (String) p[1]);
				return null;
			case "createGroup/2":
				Realm.createGroup(domainDir, (String) p[0], (String) p[1]);
				return null;
			case "removeGroup/1":
				Realm.removeGroup(domainDir, (String) p[0]);
				return null;
			case "setGroupDescription/2":
				Realm.setGroupDescription(domainDir, (String) p[0], (String) p[1]);
				return null;
			case "addMemberToGroup/2":
				Realm.addMemberToGroup(domainDir, (String) p[0], (String) p[1]);
				return null;
			default:
				throw new ReflectionException(new NoSuchMethodException(op), "No operation " + op + " on DefaultAuthenticator");
			}
		} catch (IllegalArgumentException | IOException e) {
			throw new MBeanException(new Exception(e.getMessage()));
		}
	}

	// ----- edit session -----

	private static String caller() {
		@SuppressWarnings("removal")
		Subject s = Subject.getSubject(AccessController.getContext());
		if (s != null) {
			for (JMXPrincipal p : s.getPrincipals(JMXPrincipal.class)) {
				return p.getName();
			}
		}
		return "";
	}

	private Object configurationManager(String op, Object[] p) throws Exception {
		String user = caller();
		if (op.equals("startEdit")) {
			// Only the wait time of startEdit is used; the second argument, WebLogic's timeout
			// after which the lock is taken back from an idle editor, is ignored, so the lock
			// stays held until activate, cancelEdit or stopEdit.
			long waitMillis = p.length > 0 && p[0] != null ? ((Number) p[0]).longValue() : 0;
			long until = System.currentTimeMillis() + Math.max(0, waitMillis);
			while (true) {
				synchronized (this) {
					if (editor == null) {
						editor = user;
						atStartEdit = server.config.deepCopy();
						atSave = atStartEdit;
						return nameOf(server.config);
					}
					if (editor.equals(user)) {
						return nameOf(server.config);
					}
				}
				if (System.currentTimeMillis() >= until) {
					throw new MBeanException(new IllegalStateException("The edit lock is held by " + editor));
				}
				Thread.sleep(200);
			}
		}
		synchronized (this) {
			if (editor != null && !editor.equals(user)) {
				throw new MBeanException(new IllegalStateException("The edit lock is held by " + editor + ", not " + user));
			}
			switch (op) {
			case "save":
				requireEditor(op);
				atSave = server.config.deepCopy();
				atSave.save(new File(new File(domainDir, "pending"), "config.xml"));
				return null;
			// The activation timeout argument is ignored: the configuration is written before the
			// call returns, and the ActivationTask already reports TASK COMPLETED.
			case "activate": {
				requireEditor(op);
				server.config.save(ConfigBean.configFile(domainDir));
				new File(new File(domainDir, "pending"), "config.xml").delete();
				endEdit();
				String task = "ActivationTask-" + (++activations);
				Map<String, Object> t = new HashMap<String, Object>();
				t.put("Name", task);
				t.put("User", user);
				t.put("Status", "TASK COMPLETED");
				t.put("Running", false);
				t.put("Completed", true);
				tasks.put(task, t);
				return name("Name", task, "Type", "ActivationTask");
			}
			case "undo":
				requireEditor(op);
				server.config = atSave.deepCopy();
				return null;
			case "cancelEdit":
				if (editor != null) {
					server.config = atStartEdit.deepCopy();
				}
				endEdit();
				return null;
			case "stopEdit":
				endEdit();
				return null;
			default:
				throw new ReflectionException(new NoSuchMethodException(op), "No operation " + op + " on ConfigurationManager");
			}
		}
	}

	private void requireEditor(String op) throws MBeanException {
		if (editor == null) {
			throw new MBeanException(new IllegalStateException(op + ": not in an edit session (startEdit first)"));
		}
	}

	private void endEdit() {
		editor = null;
		atStartEdit = null;
		atSave = null;
	}

	// ----- runtime beans -----

	/** Whether the server runs (this one, or one whose state file says so). */
	private boolean running(String name) {
		if (name.equals(server.serverName)) {
			return !server.isStopped();
		}
		return WebLogicServer.isRunning(domainDir, name);
	}

	private List<String> runningServers() {
		List<String> list = new ArrayList<String>();
		for (ConfigBean s : server.config.collection("Servers")) {
			if (running(s.getName())) {
				list.add(s.getName());
			}
		}
		return list;
	}

	private ObjectName serverRuntime(String s) {
		return name("Name", s, "Type", "ServerRuntime", "Location", s);
	}

	private Object runtimeAttribute(ObjectName on, String attr) throws Exception {
		String type = key(on, "Type");
		String nm = key(on, "Name");
		String loc = key(on, "Location");
		ConfigBean root = server.config;
		switch (type + "." + attr) {
		case "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean.DomainConfiguration":
		case "weblogic.management.mbeanservers.runtime.RuntimeServiceMBean.DomainConfiguration":
		case "weblogic.management.mbeanservers.edit.EditServiceMBean.DomainConfiguration":
			return nameOf(root);
		case "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean.DomainRuntime":
			return name("Name", root.getName(), "Type", "DomainRuntime");
		case "weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean.ServerRuntimes": {
			List<ObjectName> list = new ArrayList<ObjectName>();
			for (String s : runningServers()) {
				list.add(serverRuntime(s));
			}
			return list.toArray(new ObjectName[0]);
		}
		case "weblogic.management.mbeanservers.runtime.RuntimeServiceMBean.ServerRuntime":
			return serverRuntime(server.serverName);
		case "weblogic.management.mbeanservers.runtime.RuntimeServiceMBean.ServerName":
			return server.serverName;
		case "weblogic.management.mbeanservers.edit.EditServiceMBean.ConfigurationManager":
			return new ObjectName(CONFIGURATION_MANAGER);
		case "weblogic.management.mbeanservers.edit.ConfigurationManagerMBean.CurrentEditor":
			return editor;
		case "DomainRuntime.Name":
			return root.getName();
		case "DomainRuntime.AppRuntimeStateRuntime":
			return name("Name", "AppRuntimeStateRuntime", "Type", "AppRuntimeStateRuntime");
		case "DomainRuntime.DeploymentManager":
			return name("Name", "DeploymentManager", "Type", "DeploymentManager");
		case "ServerLifeCycleRuntime.Name":
			return nm;
		case "ServerLifeCycleRuntime.State":
			return starting.contains(nm) ? "STARTING" : running(nm) ? "RUNNING" : "SHUTDOWN";
		case "ServerRuntime.Name":
			return nm;
		case "ServerRuntime.State":
			// ServerRuntime reports only RUNNING or SHUTDOWN, while WebLogic's server states also
			// include STARTING, STANDBY, ADMIN, SUSPENDING, FORCE_SHUTTING_DOWN and others.
			return running(nm) ? "RUNNING" : "SHUTDOWN";
		case "ServerRuntime.ClusterRuntime": {
			ConfigBean s = root.lookup("Servers", nm);
			Object c = s == null ? null : s.get("Cluster");
			return c instanceof ConfigBean ? name("Name", ((ConfigBean) c).getName(), "Type", "ClusterRuntime", "Location", nm) : null;
		}
		case "ServerRuntime.JVMRuntime":
			return name("Name", nm, "Type", "JVMRuntime", "Location", nm);
		case "ServerRuntime.ListenAddress":
		case "ServerRuntime.ListenPort":
		case "ServerRuntime.DefaultURL": {
			Properties st = stateOf(nm);
			if (attr.equals("ListenPort")) {
				return Integer.valueOf(st.getProperty("ListenPort", "0"));
			}
			return attr.equals("ListenAddress") ? st.getProperty("ListenAddress")
					: "t3://" + st.getProperty("ListenAddress") + ":" + st.getProperty("ListenPort");
		}
		case "ServerRuntime.AdminServer":
			return nm.equals(WebLogicServer.adminServerName(root));
		case "ServerRuntime.WeblogicVersion":
			// A fixed text is returned here instead of the version and build string that WebLogic
			// reports.
			return "WebLogic Server stand-in " + DEFAULTS.get("Domain.DomainVersion");
		case "ServerRuntime.ApplicationRuntimes":
			return deployedOn(nm, "AppDeployments", "ApplicationRuntime");
		case "ServerRuntime.LibraryRuntimes":
			return deployedOn(nm, "Libraries", "LibraryRuntime");
		case "ClusterRuntime.Name":
		case "ApplicationRuntime.Name":
		case "LibraryRuntime.Name":
		case "ApplicationRuntime.ApplicationName":
		case "LibraryRuntime.LibraryName":
			return nm;
		case "ApplicationRuntime.ApplicationVersion":
		case "LibraryRuntime.ImplementationVersion": {
			ConfigBean app = root.lookup(type.equals("ApplicationRuntime") ? "AppDeployments" : "Libraries", nm);
			Object v = app == null ? null : app.get("VersionIdentifier");
			return v == null ? "" : type.equals("LibraryRuntime") && v.toString().contains("@")
					? v.toString().substring(v.toString().indexOf('@') + 1) : v.toString();
		}
		case "JVMRuntime.Name":
			return nm;
		case "JVMRuntime.JavaVersion":
		case "JVMRuntime.JavaVendor":
		case "JVMRuntime.JavaVMVendor":
			return stateOf(loc).getProperty(attr);
		case "JVMRuntime.HeapSizeMax":
			return Long.valueOf(stateOf(loc).getProperty(attr, "0"));
		default:
			break;
		}
		if (type.equals("ServerLifeCycleTaskRuntime") || type.equals("ActivationTask")) {
			Map<String, Object> t = tasks.get(nm);
			if (t == null) {
				throw new InstanceNotFoundException(on.toString());
			}
			return t.get(attr);
		}
		throw new javax.management.AttributeNotFoundException(attr + " of " + on);
	}

	/** The state a server wrote for itself (this server's JVM values when it is this one). */
	private Properties stateOf(String s) throws IOException {
		if (s != null && s.equals(server.serverName)) {
			return server.stateProperties("RUNNING");
		}
		return WebLogicServer.readState(domainDir, s);
	}

	/** Runtime beans of the applications (or libraries) targeted to the server or its cluster and active. */
	private ObjectName[] deployedOn(String s, String collection, String runtimeType) {
		ConfigBean srv = server.config.lookup("Servers", s);
		List<ObjectName> list = new ArrayList<ObjectName>();
		for (ConfigBean app : server.config.collection(collection)) {
			Object targets = app.get("Targets");
			boolean on = false;
			if (targets instanceof ConfigBean[]) {
				for (ConfigBean t : (ConfigBean[]) targets) {
					on |= t == srv || (srv != null && t == srv.get("Cluster"));
				}
			}
			if (on && "STATE_ACTIVE".equals(intendedState(app))) {
				list.add(name("Name", app.getName(), "Type", runtimeType, "Location", s));
			}
		}
		return list.toArray(new ObjectName[0]);
	}

	private static String intendedState(ConfigBean app) {
		Object st = app.get("IntendedState");
		return st == null ? "STATE_ACTIVE" : st.toString();
	}

	private ConfigBean deployment(String name) {
		ConfigBean app = server.config.lookup("AppDeployments", name);
		return app != null ? app : server.config.lookup("Libraries", name);
	}

	private Object runtimeOperation(ObjectName on, String op, Object[] p) throws Exception {
		String type = key(on, "Type");
		String nm = key(on, "Name");
		switch (type + "." + op + "/" + p.length) {
		case "DomainRuntime.lookupServerLifeCycleRuntime/1":
			return server.config.lookup("Servers", (String) p[0]) == null ? null
					: name("Name", (String) p[0], "Type", "ServerLifeCycleRuntime");
		case "ServerLifeCycleRuntime.start/0":
			return start(nm);
		case "ServerLifeCycleRuntime.shutdown/0":
		case "ServerLifeCycleRuntime.shutdown/2":
			// For shutdown(timeout, ignoreSessions) only the timeout is read and ignoreSessions
			// has no effect; when no timeout is given, 300 seconds is used.
			return shutdown(nm, p.length == 2 && p[0] != null ? ((Number) p[0]).intValue() : 300);
		case "AppRuntimeStateRuntime.getIntendedState/1": {
			ConfigBean app = deployment((String) p[0]);
			return app == null ? null : intendedState(app);
		}
		case "DeploymentManager.lookupAppDeploymentRuntime/1":
			return server.config.lookup("AppDeployments", (String) p[0]) == null ? null
					: name("Name", (String) p[0], "Type", "AppDeploymentRuntime");
		case "AppDeploymentRuntime.start/0":
		case "AppDeploymentRuntime.start/2":
		case "AppDeploymentRuntime.stop/0":
		case "AppDeploymentRuntime.stop/2": {
			ConfigBean app = server.config.lookup("AppDeployments", nm);
			if (app == null) {
				throw new InstanceNotFoundException(on.toString());
			}
			// For the two-argument start and stop forms, the targets and deployment options are
			// ignored, and null is returned where WebLogic returns a DeploymentProgressObject;
			// only IntendedState changes, and no application is started or stopped.
			app.set("IntendedState", op.equals("start") ? "STATE_ACTIVE" : "STATE_PREPARED");
			return null;
		}
		default:
			throw new ReflectionException(new NoSuchMethodException(op), "No operation " + op + " with " + p.length
					+ " parameters on " + type);
		}
	}

	private Map<String, Object> newTask(String operation, String serverName) {
		String id = "_" + (++taskCount) + "_" + operation;
		Map<String, Object> t = new HashMap<String, Object>();
		t.put("Name", id);
		t.put("Operation", operation);
		t.put("ServerName", serverName);
		t.put("Status", "TASK IN PROGRESS");
		t.put("Running", true);
		tasks.put(id, t);
		return t;
	}

	private void finish(Map<String, Object> t, boolean ok, String error) {
		synchronized (this) {
			t.put("Status", ok ? "TASK COMPLETED" : "FAILED");
			t.put("Running", false);
			if (error != null) {
				t.put("Error", error);
			}
		}
	}

	private ObjectName taskName(Map<String, Object> t) {
		return name("Name", (String) t.get("Name"), "Type", "ServerLifeCycleTaskRuntime");
	}

	/** Starts the managed server in a new process and completes the task when it runs. */
	private ObjectName start(String s) {
		Map<String, Object> t = newTask("start", s);
		if (running(s)) {
			finish(t, true, null);
			return taskName(t);
		}
		starting.add(s);
		Thread th = new Thread(() -> {
			String error = null;
			try {
				launch(s);
				long until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(180);
				while (!WebLogicServer.isRunning(domainDir, s) && System.currentTimeMillis() < until) {
					Thread.sleep(500);
				}
				if (!WebLogicServer.isRunning(domainDir, s)) {
					error = "Server " + s + " did not reach RUNNING; see " + logFile(s);
				}
			} catch (Exception e) {
				error = e.toString();
			}
			synchronized (DomainMBeanServer.this) {
				starting.remove(s);
			}
			finish(t, error == null, error);
		}, "start-" + s);
		th.setDaemon(true);
		th.start();
		return taskName(t);
	}

	private File logFile(String s) {
		return new File(new File(new File(new File(domainDir, "servers"), s), "logs"), s + ".out");
	}

	private void launch(String s) throws IOException, URISyntaxException {
		String adminUrl = "t3://" + server.host + ":" + server.port;
		File script = new File(new File(domainDir, "bin"), "startManagedWebLogic.sh");
		List<String> cmd;
		if (script.isFile()) {
			cmd = Arrays.asList("sh", script.getPath(), s, adminUrl);
		} else {
			String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
			String cp = new File(WebLogicServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			cmd = Arrays.asList(java, "-cp", cp, WebLogicServer.class.getName(), domainDir.getPath(), s, adminUrl);
		}
		File log = script.isFile() ? new File(logFile(s).getParentFile(), s + "-start.out") : logFile(s);
		log.getParentFile().mkdirs();
		new ProcessBuilder(cmd).directory(domainDir).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
	}

	/** Stops a server: this one after answering, one in this JVM directly, another through its pid. */
	private ObjectName shutdown(String s, int timeoutSeconds) {
		Map<String, Object> t = newTask("shutdown", s);
		WebLogicServer local = WebLogicServer.inThisJvm(domainDir, s);
		Thread th = new Thread(() -> {
			String error = null;
			try {
				if (local != null) {
					if (local == server) {
						finish(t, true, null);
						Thread.sleep(500);
					}
					local.stop();
				} else if (running(s)) {
					long pid = Long.parseLong(WebLogicServer.readState(domainDir, s).getProperty("Pid"));
					ProcessHandle ph = ProcessHandle.of(pid).orElse(null);
					if (ph != null) {
						ph.destroy();
						// The other process is only asked to end and is then waited for at least
						// 10 seconds; it is not forced down when the timeout passes, and an
						// overrun marks the task FAILED with the timeout exception.
						ph.onExit().get(Math.max(timeoutSeconds, 10), TimeUnit.SECONDS);
					}
				}
			} catch (Exception e) {
				error = e.toString();
			}
			finish(t, error == null, error);
		}, "shutdown-" + s);
		th.setDaemon(local != server);
		th.start();
		return taskName(t);
	}
}
