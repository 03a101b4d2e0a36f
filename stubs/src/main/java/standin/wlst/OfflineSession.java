/*
 * Stand-in for WLST's offline mode (the domain/template editing side of weblogic.WLST): one
 * session holds the tree read by readTemplate or readDomain, walks it with cd, changes it with
 * set/create/addTemplate/assignAll and writes it with writeDomain or updateDomain. The commands
 * themselves (Python functions and cmo) are in offline.py; WLSTInterpreter loads them.
 *
 * The tree is standin.wls.ConfigBean, the same one the admin server stand-in reads from
 * DOMAIN/config/config.xml. Offline paths name beans differently from JMX, and are matched here:
 *   - a folder is a collection, by its name or its singular ("Server" or "Servers" for the
 *     collection Servers, "Property" for Properties), in any case, followed by a member's name;
 *   - or a single nested bean ("JdbcResource" for JDBCResource, "JDBCDriverParams"), followed by a
 *     name level that is skipped (the bean's own name or NO_NAME_0);
 *   - attribute names are matched in any case, and "URL" is the JMX "Url";
 *   - the offline-only folder Security/<domain> holds the realm's users (User/<name>) and groups
 *     (Group/<name>): writeDomain and updateDomain store the users that have a Password and the
 *     groups not there yet through standin.wls.Realm (the first user is the admin), and keep no
 *     password in config.xml.
 * A template is a folder or a jar holding config/config.xml in the ConfigBean format.
 */
package standin.wlst;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.wls.ConfigBean;
import standin.wls.Realm;
import weblogic.security.internal.SerializedSystemIni;
import weblogic.security.internal.encryption.ClearOrEncryptedService;

public class OfflineSession {

	/** Single nested beans that come into being on first cd, by their JMX attribute name. */
	private static final List<String> SINGLES = Arrays.asList("JDBCResource", "JDBCDriverParams",
			"JDBCConnectionPoolParams", "JDBCDataSourceParams", "JDBCXAParams", "JDBCOracleParams", "SSL",
			"WebServer", "ServerStart", "JTA", "SecurityConfiguration", "Log");

	/** The collections assignAll("Services", ...) targets. */
	private static final List<String> SERVICES = Arrays.asList("JDBCSystemResources", "JMSSystemResources",
			"WLDFSystemResources", "StartupClasses", "ShutdownClasses", "ForeignJNDIProviders");

	private static final String SECURITY = "Security";

	private ConfigBean root;
	private ConfigBean current;
	/** The domain folder read by readDomain; null while a template is open. */
	private File domainDir;

	// ----- open and close -----

	public ConfigBean readTemplate(String template) throws IOException {
		root = loadTemplate(template);
		domainDir = null;
		return current = root;
	}

	public ConfigBean readDomain(String dir) throws IOException {
		File config = ConfigBean.configFile(new File(dir));
		if (!config.isFile()) {
			throw new IOException("No domain at " + dir + " (missing " + config + ")");
		}
		root = ConfigBean.load(config);
		domainDir = new File(dir).getAbsoluteFile();
		return current = root;
	}

	/** Merges a template into the tree that is open: beans not there yet are copied in. */
	public void addTemplate(String template) throws IOException {
		open();
		ConfigBean ext = loadTemplate(template);
		List<Object[]> refs = new ArrayList<Object[]>();
		merge(ext, root, refs);
		resolveRefs(refs);
	}

	public void closeTemplate() {
		open();
		root = current = null;
	}

	public void closeDomain() {
		open();
		if (domainDir == null) {
			throw new IllegalStateException("closeDomain: no domain has been read");
		}
		root = current = null;
		domainDir = null;
	}

	/**
	 * Writes the open template as a new domain: config.xml (the domain takes the folder's name), a
	 * new domain key, the realm's users, and the bin/ scripts.
	 */
	public void writeDomain(String dir) throws IOException {
		open();
		File home = new File(dir).getAbsoluteFile();
		File config = ConfigBean.configFile(home);
		if (config.exists()) {
			throw new IOException("writeDomain: a domain already exists at " + home);
		}
		root.setName(home.getName());
		SerializedSystemIni.createEncryptionService(home.getPath());
		save(home);
		DomainScripts.write(home, root);
	}

	/** Writes the domain read by readDomain back to its folder. */
	public void updateDomain() throws IOException {
		open();
		if (domainDir == null) {
			throw new IllegalStateException("updateDomain: no domain has been read");
		}
		save(domainDir);
	}

	// ----- navigation -----

	public ConfigBean cd(String path) {
		open();
		ConfigBean at = path.startsWith("/") ? root : current;
		List<String> steps = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (!s.isEmpty() && !s.equals(".")) {
				steps.add(s);
			}
		}
		for (int i = 0; i < steps.size(); i++) {
			String step = steps.get(i);
			String next = i + 1 < steps.size() ? steps.get(i + 1) : null;
			if (step.equals("..")) {
				at = at.getParent() == null ? at : at.getParent();
				continue;
			}
			String single = singleAttr(at, step);
			if (single != null) {
				at = at.single(single);
				if (next != null) {
					i++;
				}
				continue;
			}
			String coll = collectionAttr(at, step);
			if (coll == null || next == null || at.lookup(coll, next) == null) {
				throw new IllegalArgumentException("cd: no folder " + path + " (at " + step
						+ (next == null ? "" : "/" + next) + ")");
			}
			at = at.lookup(coll, next);
			i++;
		}
		return current = at;
	}

	public ConfigBean getCurrent() {
		open();
		return current;
	}

	// ----- attributes and beans -----

	public void set(String attr, Object value) {
		setOn(getCurrent(), attr, value);
	}

	public Object get(String attr) {
		return getOn(getCurrent(), attr);
	}

	public void setOn(ConfigBean bean, String attr, Object value) {
		String name = attrName(bean, attr);
		if (value instanceof String && (name.equals("Cluster") || name.equals("Machine"))) {
			value = ((String) value).isEmpty() ? null : findIn(ConfigBean.plural(name), (String) value);
		} else if (value instanceof String && name.equals("Targets")) {
			List<ConfigBean> targets = new ArrayList<ConfigBean>();
			for (String t : ((String) value).split(",")) {
				if (!t.trim().isEmpty()) {
					targets.add(findTarget(t.trim()));
				}
			}
			value = targets.toArray(new ConfigBean[0]);
		}
		bean.set(name, value);
	}

	public Object getOn(ConfigBean bean, String attr) {
		Object v = bean.get(attrName(bean, attr));
		if (v instanceof ConfigBean) {
			return ((ConfigBean) v).getName();
		}
		if (v instanceof ConfigBean[]) {
			List<String> names = new ArrayList<String>();
			for (ConfigBean b : (ConfigBean[]) v) {
				names.add(b.getName());
			}
			return names.toArray(new String[0]);
		}
		return v;
	}

	/** Creates a bean of the type in the current folder's collection of that type. */
	public ConfigBean create(String name, String type) {
		ConfigBean at = getCurrent();
		String coll = collectionAttr(at, type);
		if (coll == null) {
			coll = ConfigBean.plural(type);
		}
		if (at.lookup(coll, name) != null) {
			throw new IllegalArgumentException("create: " + type + " " + name + " already exists");
		}
		return at.create(coll, type, name);
	}

	/**
	 * Adds the named server or cluster to the Targets of every bean of a kind: "Services" (the
	 * system resources), "Library" or "AppDeployment".
	 */
	public void assignAll(String sourceType, String destType, String destName) {
		open();
		if (!"Target".equalsIgnoreCase(destType)) {
			throw new IllegalArgumentException("assignAll: cannot assign to " + destType);
		}
		List<String> colls;
		if (sourceType.equalsIgnoreCase("Services")) {
			colls = SERVICES;
		} else if (sourceType.equalsIgnoreCase("Library") || sourceType.equalsIgnoreCase("AppDeployment")) {
			colls = Arrays.asList(ConfigBean.plural(sourceType.equalsIgnoreCase("Library") ? "Library" : "AppDeployment"));
		} else {
			throw new IllegalArgumentException("assignAll: unknown source type " + sourceType);
		}
		ConfigBean target = findTarget(destName);
		for (String coll : colls) {
			for (ConfigBean b : root.collection(coll)) {
				Object old = b.get("Targets");
				List<ConfigBean> targets = new ArrayList<ConfigBean>();
				if (old instanceof ConfigBean[]) {
					targets.addAll(Arrays.asList((ConfigBean[]) old));
				}
				if (!targets.contains(target)) {
					targets.add(target);
				}
				b.set("Targets", targets.toArray(new ConfigBean[0]));
			}
		}
	}

	/**
	 * Takes the database connection of the service table data source (LocalSvcTblDataSource) as
	 * the default of every data source that has no URL yet.
	 */
	public void getDatabaseDefaults() {
		open();
		ConfigBean stb = root.lookup("JDBCSystemResources", "LocalSvcTblDataSource");
		ConfigBean params = stb == null ? null : stb.single("JDBCResource").peekSingle("JDBCDriverParams");
		if (params == null || params.get("Url") == null) {
			throw new IllegalStateException("getDatabaseDefaults: the service table data source LocalSvcTblDataSource has no URL");
		}
		for (ConfigBean ds : root.collection("JDBCSystemResources")) {
			ConfigBean p = ds.single("JDBCResource").single("JDBCDriverParams");
			if (p.get("Url") == null) {
				p.set("Url", params.get("Url"));
				p.set("DriverName", params.get("DriverName"));
			}
		}
	}

	// ----- helpers -----

	private void open() {
		if (root == null) {
			throw new IllegalStateException("No domain or domain template has been read");
		}
	}

	private static ConfigBean loadTemplate(String template) throws IOException {
		File f = new File(template);
		if (f.isDirectory()) {
			File config = ConfigBean.configFile(f);
			if (!config.isFile()) {
				throw new IOException("Not a template (no config/config.xml): " + template);
			}
			return ConfigBean.load(config);
		}
		if (!f.isFile()) {
			throw new IOException("Template not found: " + template);
		}
		try (ZipFile zip = new ZipFile(f)) {
			ZipEntry e = zip.getEntry("config/config.xml");
			if (e == null) {
				throw new IOException("Not a template (no config/config.xml): " + template);
			}
			try (InputStream in = zip.getInputStream(e)) {
				return ConfigBean.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
	}

	/** The single nested attribute the offline folder name stands for, or null. */
	private static String singleAttr(ConfigBean at, String step) {
		for (String s : at.getSingles().keySet()) {
			if (s.equalsIgnoreCase(step)) {
				return s;
			}
		}
		if (collectionAttr(at, step) != null) {
			return null;
		}
		for (String s : SINGLES) {
			if (s.equalsIgnoreCase(step)) {
				return s;
			}
		}
		return null;
	}

	/** The collection attribute the offline folder name stands for, or null. */
	private static String collectionAttr(ConfigBean at, String step) {
		for (String c : at.getCollections().keySet()) {
			if (c.equalsIgnoreCase(step) || c.equalsIgnoreCase(ConfigBean.plural(step))) {
				return c;
			}
		}
		return null;
	}

	private static String attrName(ConfigBean bean, String attr) {
		for (String a : bean.getAttributes().keySet()) {
			if (a.equalsIgnoreCase(attr)) {
				return a;
			}
		}
		return attr.equals("URL") ? "Url" : attr;
	}

	private ConfigBean findIn(String coll, String name) {
		ConfigBean b = root.lookup(coll, name);
		if (b == null) {
			throw new IllegalArgumentException("No " + coll + " member named " + name);
		}
		return b;
	}

	private ConfigBean findTarget(String name) {
		ConfigBean b = root.lookup("Servers", name);
		if (b == null) {
			b = root.lookup("Clusters", name);
		}
		if (b == null) {
			throw new IllegalArgumentException("No server or cluster named " + name);
		}
		return b;
	}

	/** Copies src's attributes and children into dst where dst does not have them yet. */
	private static void merge(ConfigBean src, ConfigBean dst, List<Object[]> refs) {
		for (Map.Entry<String, Object> e : src.getAttributes().entrySet()) {
			if (!dst.has(e.getKey())) {
				Object v = e.getValue();
				if (v instanceof ConfigBean || v instanceof ConfigBean[]) {
					refs.add(new Object[] { dst, e.getKey(), v });
				} else {
					dst.set(e.getKey(), v instanceof String[] ? ((String[]) v).clone() : v);
				}
			}
		}
		for (Map.Entry<String, List<ConfigBean>> c : src.getCollections().entrySet()) {
			for (ConfigBean member : c.getValue()) {
				ConfigBean d = dst.lookup(c.getKey(), member.getName());
				merge(member, d != null ? d : dst.create(c.getKey(), member.getType(), member.getName()), refs);
			}
		}
		for (Map.Entry<String, ConfigBean> s : src.getSingles().entrySet()) {
			boolean had = dst.peekSingle(s.getKey()) != null;
			ConfigBean d = dst.single(s.getKey());
			if (!had) {
				d.setName(s.getValue().getName());
			}
			merge(s.getValue(), d, refs);
		}
	}

	/** Points references copied from a template at the beans of the same path in this tree. */
	private void resolveRefs(List<Object[]> refs) {
		for (Object[] r : refs) {
			ConfigBean owner = (ConfigBean) r[0];
			if (r[2] instanceof ConfigBean) {
				owner.set((String) r[1], root.resolve(((ConfigBean) r[2]).path()));
			} else {
				List<ConfigBean> found = new ArrayList<ConfigBean>();
				for (ConfigBean b : (ConfigBean[]) r[2]) {
					ConfigBean mine = root.resolve(b.path());
					if (mine != null) {
						found.add(mine);
					}
				}
				owner.set((String) r[1], found.toArray(new ConfigBean[0]));
			}
		}
	}

	/**
	 * Writes config.xml under home: a copy of the tree whose realm users are stored through Realm
	 * (passwords left out of the file) and whose *Encrypted attributes are encrypted with the
	 * domain's key.
	 */
	private void save(File home) throws IOException {
		ConfigBean copy = root.deepCopy();
		boolean first = true;
		for (ConfigBean sec : copy.collection(SECURITY)) {
			for (ConfigBean user : sec.collection("Users")) {
				Object pw = user.get("Password");
				if (pw != null) {
					if (first) {
						Realm.createAdmin(home, user.getName(), pw.toString());
					} else if (Realm.userExists(home, user.getName())) {
						Realm.resetUserPassword(home, user.getName(), pw.toString());
					} else {
						Realm.createUser(home, user.getName(), pw.toString(), null);
					}
					user.set("Password", null);
				} else if (first && !Realm.userExists(home, user.getName())) {
					throw new IllegalStateException("The password of the admin user " + user.getName() + " is not set");
				}
				first = false;
			}
		}
		for (ConfigBean sec : copy.collection(SECURITY)) {
			for (ConfigBean group : sec.collection("Groups")) {
				if (!Realm.groupExists(home, group.getName())) {
					Object d = group.get("Description");
					Realm.createGroup(home, group.getName(), d == null ? null : d.toString());
				}
			}
		}
		encrypt(copy, new ClearOrEncryptedService(SerializedSystemIni.getEncryptionService(home.getPath())));
		copy.save(ConfigBean.configFile(home));
	}

	private static void encrypt(ConfigBean bean, ClearOrEncryptedService ces) {
		for (Map.Entry<String, Object> e : bean.getAttributes().entrySet()) {
			if (e.getKey().endsWith("Encrypted") && e.getValue() instanceof String) {
				e.setValue(ces.encrypt((String) e.getValue()));
			}
		}
		for (ConfigBean c : bean.children()) {
			encrypt(c, ces);
		}
	}
}
