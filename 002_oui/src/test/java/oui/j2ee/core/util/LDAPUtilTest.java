/*
 * Starts one in-memory LDAP server with plain and LDAPS listeners and a trust store for all tests,
 * then creates groups and users through ExternalLDAPGroup and ExternalLDAPUser and reads them back
 * through LDAPUtil. Entries made by one test stay on the server for the others, so tests use their
 * own names. The failure tests check which exception and message come from a wrong password, an
 * unknown group and a base DN that does not exist. The LDAPS check is also verified to leave no
 * client connection established.
 */
package oui.j2ee.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import oui.j2ee.core.exception.JOUIInvalidInputException;
import oui.j2ee.core.exception.JOUIUnabletoConnectException;
import oui.j2ee.core.exception.JOUIUnabletoFindException;
import oui.j2ee.core.wbo.ExternalLDAPGroup;
import oui.j2ee.core.wbo.ExternalLDAPUser;
import standin.ldap.LdapServer;

/** LDAPUtil, ExternalLDAPUser and ExternalLDAPGroup against the LDAP server stand-in. */
class LDAPUtilTest {

	static final String ADMIN = "cn=Directory Manager", PW = "secret";
	static final String PEOPLE = "ou=people,dc=example,dc=com", GROUPS = "ou=groups,dc=example,dc=com";
	@TempDir
	static Path dir;
	static InMemoryDirectoryServer server;
	/**
	 * Kept as strings because the LDAP classes take the port as text.
	 */
	static String port, ldapsPort;
	static File trustStore;
	LDAPUtil util = new LDAPUtil();

	@BeforeAll
	static void startServer() throws Exception {
		trustStore = dir.resolve("trust.jks").toFile();
		// The ports are read back from the listeners named LDAP and LDAPS once the server is up;
		// the trust store is written into the temporary directory.
		server = LdapServer.start("dc=example,dc=com", 0, ADMIN, PW, 0, trustStore);
		port = String.valueOf(server.getListenPort("LDAP"));
		ldapsPort = String.valueOf(server.getListenPort("LDAPS"));
	}

	@AfterAll
	static void stopServer() {
		server.shutDown(true);
	}

	/**
	 * Group helper that binds as the directory manager; a non-null parent names the group this one
	 * is later added to by assignGroupToGroup.
	 */
	static ExternalLDAPGroup group(String name, String description, String parent) {
		ExternalLDAPGroup group = new ExternalLDAPGroup();
		group.setHostName("localhost");
		group.setPortNumber(port);
		group.setUserToConnect(ADMIN);
		group.setUserToConnectPassword(PW);
		group.setGroupBase(GROUPS);
		group.setGroupName(name);
		group.setDescription(description);
		group.setParentGroup(parent);
		return group;
	}

	/**
	 * User helper whose password is its name plus "-pw", so a test can bind as that user.
	 */
	static ExternalLDAPUser user(String name, String firstName, String lastName, String group) {
		ExternalLDAPUser user = new ExternalLDAPUser();
		user.setHostName("localhost");
		user.setPortNumber(port);
		user.setUserToConnect(ADMIN);
		user.setUserToConnectPassword(PW);
		user.setUserBase(PEOPLE);
		user.setGroupBase(GROUPS);
		user.setUserName(name);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setPassword(name + "-pw");
		user.setDescription("operator");
		user.setAssociatedGroup(group);
		return user;
	}

	@Test
	void usersGroupsMembersAndLdaps() throws Exception {
		group("admins", "Administrators", null).create();
		ExternalLDAPGroup ops = group("ops", "Operators", "admins");
		ops.create();
		// Adds ops as a member of admins; create alone does not do this, as the unknown-parent
		// test shows.
		ops.assignGroupToGroup();
		ExternalLDAPUser user = user("jdoe", "Jane", "Doe", "admins");
		user.create();

		// the new user binds with its own password; both base DNs are checked
		DirContext ctx = util.getDirContext("localhost", port, util.getUserDN("jdoe", PEOPLE), "jdoe-pw", GROUPS,
				PEOPLE, null);
		// Members come back in the order they were added: first the group, then the user.
		assertEquals(List.of("ops", "jdoe"), util.getMembers(ctx, "admins", GROUPS, PEOPLE));
		// The cn attribute is first name, a space, and last name.
		assertEquals("Jane Doe", ctx.getAttributes(util.getUserDN("jdoe", PEOPLE)).get("cn").get());

		// creating an existing group again replaces its description and keeps its members
		group("admins", "Admins", null).create();
		assertEquals("Admins", ctx.getAttributes(util.getGroupDN("admins", GROUPS)).get("description").get());
		// Still two members after the re-create: ops and jdoe.
		assertEquals(2, util.getMembers(ctx, "admins", GROUPS, PEOPLE).size());

		// the check leaves no connection open
		long open = established(ldapsPort);
		assertTrue(util.isSSLEnabled("localhost", ldapsPort, ADMIN, PW, trustStore.getPath()));
		assertEquals(open, established(ldapsPort));
	}

	/** The client connections to the port that are established (Linux /proc/net/tcp*). */
	static long established(String port) throws Exception {
		// /proc/net/tcp writes ports as four upper-case hex digits after a colon; port 636, for
		// example, becomes ":027C". Field 2 is the remote address, and state 01 means established.
		String remote = String.format(":%04X", Integer.parseInt(port));
		long count = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			// A missing table counts as no connections. The header line never matches, because its
			// fields are column names.
			for (String line : Files.exists(Path.of(table)) ? Files.readAllLines(Path.of(table)) : List.<String>of()) {
				String[] fields = line.trim().split("\\s+");
				count += fields[2].endsWith(remote) && fields[3].equals("01") ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	void membershipInAGroupThatDoesNotExist() throws Exception {
		// The five-argument form checks no base DN.
		DirContext ctx = util.getDirContext("localhost", port, ADMIN, PW, null);
		assertThrows(NameNotFoundException.class, () -> util.assignUserToGroup(ctx, "jdoe", "nosuch", GROUPS, PEOPLE));
		ExternalLDAPGroup child = group("child", "Child", "nosuch");
		// Creating the group succeeds even though its parent does not exist; only the membership
		// step fails.
		child.create();
		assertThrows(NameNotFoundException.class, child::assignGroupToGroup);
		ExternalLDAPUser user = user("jroe", "John", "Roe", "nosuch");
		// Creating the user fails because its associated group does not exist, and so does
		// assigning it afterwards.
		assertThrows(NameNotFoundException.class, user::create);
		assertThrows(NameNotFoundException.class, user::assignUserToGroup);
	}

	@Test
	void wrongBindPasswordAndUnknownGroup() throws Exception {
		JOUIUnabletoConnectException refused = assertThrows(JOUIUnabletoConnectException.class,
				() -> util.getDirContext("localhost", port, ADMIN, "wrong", null));
		// LDAP result code 49 means invalid credentials; it reaches the message after the fixed
		// prefix.
		assertTrue(refused.getMessage().startsWith("Unable to connect to LDAP - [LDAP: error code 49"),
				refused.getMessage());
		ExternalLDAPGroup stranger = group("g", "d", null);
		stranger.setUserToConnectPassword("wrong");
		assertThrows(JOUIUnabletoConnectException.class, stranger::create);

		DirContext ctx = util.getDirContext("localhost", port, ADMIN, PW, null);
		assertThrows(NameNotFoundException.class, () -> util.getMembers(ctx, "nosuch", GROUPS, PEOPLE));
		JOUIUnabletoConnectException badBase = assertThrows(JOUIUnabletoConnectException.class,
				() -> util.getDirContext("localhost", port, ADMIN, PW, "ou=nosuch,dc=example,dc=com", PEOPLE, null));
		assertTrue(badBase.getMessage().startsWith("Group base DN is invalid"), badBase.getMessage());
		// a group under a base that does not exist
		ExternalLDAPGroup lost = group("g", "d", null);
		lost.setGroupBase("ou=nosuch,dc=example,dc=com");
		// Create reports the unknown base through a different exception, with the DN quoted in its
		// message.
		assertEquals("Group base DN 'ou=nosuch,dc=example,dc=com' is invalid",
				assertThrows(JOUIUnabletoFindException.class, lost::create).getMessage());
	}

	@Test
	void ldapsCheckNeedsKeyStoreAndAnLdapsListener() {
		// A blank trust store path is rejected as invalid input.
		assertThrows(JOUIInvalidInputException.class, () -> util.isSSLEnabled("localhost", ldapsPort, ADMIN, PW, " "));
		// a plain listener fails the handshake: the error reaches the caller, it is not "false"
		assertThrows(NamingException.class,
				() -> util.isSSLEnabled("localhost", port, ADMIN, PW, trustStore.getPath()));
	}
}
