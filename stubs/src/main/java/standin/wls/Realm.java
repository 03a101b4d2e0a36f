/*
 * Stand-in for the user and group store of WebLogic Server's security realm (the
 * DefaultAuthenticator's embedded LDAP). Users and groups of a domain are kept in
 * DOMAIN/security/DefaultAuthenticator.properties, one key a line:
 *
 *   u/<user>=<salt hex>:<SHA-256 hex of salt + password>
 *   ud/<user>=<description>
 *   g/<group>=<member>,<member>,...      (members are users or groups)
 *   gd/<group>=<description>
 *
 * The admin user is a member of the group Administrators (createAdmin). The static methods read
 * and write the file on each call, so a server and the WLST stand-in may both use them.
 */
package standin.wls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

public class Realm {

	public static final String ADMINISTRATORS = "Administrators";

	private Realm() {
	}

	/** DOMAIN/security/DefaultAuthenticator.properties */
	public static File storeFile(File domainDir) {
		return new File(new File(domainDir, "security"), "DefaultAuthenticator.properties");
	}

	/** Creates (or resets) the admin user and puts it in Administrators. */
	public static synchronized void createAdmin(File domainDir, String user, String password) throws IOException {
		if (!userExists(domainDir, user)) {
			createUser(domainDir, user, password, "This user is the default administrator.");
		} else {
			resetUserPassword(domainDir, user, password);
		}
		if (!groupExists(domainDir, ADMINISTRATORS)) {
			createGroup(domainDir, ADMINISTRATORS, "Administrators can view and modify all resource attributes and start and stop servers.");
		}
		addMemberToGroup(domainDir, ADMINISTRATORS, user);
	}

	/** True when the user exists, the password is its own and it is (directly or not) in Administrators. */
	public static synchronized boolean checkAdmin(File domainDir, String user, String password) throws IOException {
		return checkPassword(domainDir, user, password) && isMember(domainDir, ADMINISTRATORS, user, true);
	}

	public static synchronized boolean checkPassword(File domainDir, String user, String password) throws IOException {
		String stored = read(domainDir).getProperty("u/" + user);
		if (stored == null || password == null) {
			return false;
		}
		String salt = stored.substring(0, stored.indexOf(':'));
		return stored.equals(hash(salt, password));
	}

	public static synchronized boolean userExists(File domainDir, String user) throws IOException {
		return read(domainDir).containsKey("u/" + user);
	}

	public static synchronized boolean groupExists(File domainDir, String group) throws IOException {
		return read(domainDir).containsKey("g/" + group);
	}

	/** Throws IllegalArgumentException when the user already exists. */
	public static synchronized void createUser(File domainDir, String user, String password, String description) throws IOException {
		// An existing user gives IllegalArgumentException here, unlike WebLogic's
		// UserEditorMBean.createUser, which throws AlreadyExistsException.
		Properties p = read(domainDir);
		if (p.containsKey("u/" + user)) {
			throw new IllegalArgumentException("User " + user + " already exists");
		}
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		p.setProperty("u/" + user, hash(HexFormat.of().formatHex(salt), password));
		if (description != null) {
			p.setProperty("ud/" + user, description);
		}
		write(domainDir, p);
	}

	/** Removes the user and its group memberships. Throws IllegalArgumentException when it does not exist. */
	public static synchronized void removeUser(File domainDir, String user) throws IOException {
		// A missing user gives IllegalArgumentException here, unlike WebLogic's
		// UserRemoverMBean.removeUser, which throws NotFoundException.
		Properties p = read(domainDir);
		if (p.remove("u/" + user) == null) {
			throw new IllegalArgumentException("User " + user + " does not exist");
		}
		p.remove("ud/" + user);
		dropMember(p, user);
		write(domainDir, p);
	}

	public static synchronized void resetUserPassword(File domainDir, String user, String password) throws IOException {
		Properties p = read(domainDir);
		String stored = p.getProperty("u/" + user);
		if (stored == null) {
			throw new IllegalArgumentException("User " + user + " does not exist");
		}
		p.setProperty("u/" + user, hash(stored.substring(0, stored.indexOf(':')), password));
		write(domainDir, p);
	}

	public static synchronized void setUserDescription(File domainDir, String user, String description) throws IOException {
		Properties p = read(domainDir);
		if (!p.containsKey("u/" + user)) {
			throw new IllegalArgumentException("User " + user + " does not exist");
		}
		p.setProperty("ud/" + user, description);
		write(domainDir, p);
	}

	public static synchronized void createGroup(File domainDir, String group, String description) throws IOException {
		Properties p = read(domainDir);
		if (p.containsKey("g/" + group)) {
			throw new IllegalArgumentException("Group " + group + " already exists");
		}
		p.setProperty("g/" + group, "");
		if (description != null) {
			p.setProperty("gd/" + group, description);
		}
		write(domainDir, p);
	}

	public static synchronized void removeGroup(File domainDir, String group) throws IOException {
		Properties p = read(domainDir);
		if (p.remove("g/" + group) == null) {
			throw new IllegalArgumentException("Group " + group + " does not exist");
		}
		p.remove("gd/" + group);
		dropMember(p, group);
		write(domainDir, p);
	}

	public static synchronized void setGroupDescription(File domainDir, String group, String description) throws IOException {
		Properties p = read(domainDir);
		if (!p.containsKey("g/" + group)) {
			throw new IllegalArgumentException("Group " + group + " does not exist");
		}
		p.setProperty("gd/" + group, description);
		write(domainDir, p);
	}

	/** Adds a user or group to the group; both must exist. */
	public static synchronized void addMemberToGroup(File domainDir, String group, String member) throws IOException {
		Properties p = read(domainDir);
		if (!p.containsKey("g/" + group)) {
			throw new IllegalArgumentException("Group " + group + " does not exist");
		}
		if (!p.containsKey("u/" + member) && !p.containsKey("g/" + member)) {
			throw new IllegalArgumentException("User or group " + member + " does not exist");
		}
		List<String> members = members(p, group);
		if (!members.contains(member)) {
			members.add(member);
			p.setProperty("g/" + group, String.join(",", members));
			write(domainDir, p);
		}
	}

	/** Whether member is in the group; with recurse, also through groups that are members. */
	public static synchronized boolean isMember(File domainDir, String group, String member, boolean recurse) throws IOException {
		return isMember(read(domainDir), group, member, recurse, new ArrayList<String>());
	}

	private static boolean isMember(Properties p, String group, String member, boolean recurse, List<String> seen) {
		if (seen.contains(group)) {
			return false;
		}
		seen.add(group);
		for (String m : members(p, group)) {
			if (m.equals(member) || (recurse && p.containsKey("g/" + m) && isMember(p, m, member, true, seen))) {
				return true;
			}
		}
		return false;
	}

	private static List<String> members(Properties p, String group) {
		String v = p.getProperty("g/" + group, "");
		return v.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(v.split(",")));
	}

	private static void dropMember(Properties p, String member) {
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("g/")) {
				List<String> members = members(p, key.substring(2));
				if (members.remove(member)) {
					p.setProperty(key, String.join(",", members));
				}
			}
		}
	}

	private static String hash(String saltHex, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(saltHex.getBytes(StandardCharsets.UTF_8));
			md.update(password.getBytes(StandardCharsets.UTF_8));
			return saltHex + ":" + HexFormat.of().formatHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Properties read(File domainDir) throws IOException {
		Properties p = new Properties();
		File f = storeFile(domainDir);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	private static void write(File domainDir, Properties p) throws IOException {
		File f = storeFile(domainDir);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "Users and groups of the stand-in DefaultAuthenticator");
		}
	}
}
