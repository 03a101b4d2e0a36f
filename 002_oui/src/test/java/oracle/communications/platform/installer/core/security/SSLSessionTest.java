/*
 * Tests SSLSession's certificate fetch, add and delete against the LDAPS listener of a server
 * started by LdapServer, which is handed a trust.jks file from which the test reads the
 * certificate it expects to be served. Before each test the JDK's cacerts is copied into a
 * temporary jdk/lib/security folder and java.home pointed there, so every key store change lands
 * in the copy; afterwards java.home is restored and the server shut down. The second test covers a
 * plain port, a blank host, a re-passworded store and a missing store.
 */
package oracle.communications.platform.installer.core.security;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import standin.ldap.LdapServer;

/**
 * SSLSession against the LDAPS listener of the LDAP server stand-in. java.home points at a
 * folder holding a copy of the JDK's key store, so the JDK's own one stays unchanged.
 */
class SSLSessionTest {

	@TempDir
	Path dir;
	InMemoryDirectoryServer server;
	int ldapsPort;
	String javaHome = System.getProperty("java.home");
	Path copy;
	SSLSession session = new SSLSession();

	@BeforeEach
	void start() throws Exception {
		server = LdapServer.start("dc=example,dc=com", 0, "cn=Directory Manager", "secret", 0,
				dir.resolve("trust.jks").toFile());
		ldapsPort = server.getListenPort("LDAPS");
		// Checked before java.home moves: the key store path must follow java.home, or redirecting
		// java.home would not redirect the store.
		assertEquals(Path.of(javaHome, "lib", "security", "cacerts").toString(), SSLSession.getCurrentKeyStore());
		copy = Files.createDirectories(dir.resolve("jdk/lib/security")).resolve("cacerts");
		Files.copy(Path.of(SSLSession.getCurrentKeyStore()), copy);
		System.setProperty("java.home", dir.resolve("jdk").toString());
	}

	@AfterEach
	void stop() {
		System.setProperty("java.home", javaHome);
		server.shutDown(true);
	}

	static KeyStore load(Path file, String password) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = Files.newInputStream(file)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}

	@Test
	void fetchAddAndDeleteCertificate() throws Exception {
		assertEquals(copy.toString(), SSLSession.getCurrentKeyStore());
		X509Certificate served = (X509Certificate) load(dir.resolve("trust.jks"), "changeit").getCertificate("standin-ldap");
		String text = session.getPublicCertficate("localhost", ldapsPort);
		// The fetched text must name the served certificate's subject, in RFC 1779 form, after
		// "Issued to: ".
		assertTrue(text.contains("Issued to: " + served.getSubjectX500Principal().getName("RFC1779")), text);
		int before = load(copy, "changeit").size();

		session.connectAndAddCertificate("localhost", ldapsPort);
		session.connectAndAddCertificate("localhost", ldapsPort); // already there: stored once
		KeyStore store = load(copy, "changeit");
		assertEquals(before + 1, store.size());
		// The added entry sits under alias commsplatformssl and equals the served certificate.
		assertEquals(served, store.getCertificate("commsplatformssl"));

		session.deletePublicCertficate();
		assertNull(load(copy, "changeit").getCertificate("commsplatformssl"));
	}

	@Test
	void noSslServerNoHostChangedPasswordNoKeyStore() throws Exception {
		int plainPort = server.getListenPort("LDAP");
		Exception plain = assertThrows(Exception.class, () -> session.getPublicCertficate("localhost", plainPort));
		assertTrue(plain.getMessage().startsWith("Unable to get the certificates of localhost:" + plainPort),
				plain.getMessage());
		assertThrows(IllegalArgumentException.class, () -> session.getPublicCertficate(" ", ldapsPort));

		// Saving the copy under another password makes it unreadable with changeit; delete and add
		// are then expected to suggest the store was changed.
		KeyStore other = load(copy, "changeit");
		try (var out = Files.newOutputStream(copy)) {
			other.store(out, "other-pw".toCharArray());
		}
		Exception changed = assertThrows(Exception.class, () -> session.deletePublicCertficate());
		assertTrue(changed.getMessage().contains("was it changed?"), changed.getMessage());
		Exception notAdded = assertThrows(Exception.class, () -> session.connectAndAddCertificate("localhost", ldapsPort));
		assertTrue(notAdded.getMessage().contains("was it changed?"), notAdded.getMessage());

		Files.delete(copy);
		// With the copy gone, getCurrentKeyStore fails unchecked instead of returning a path to a
		// missing file.
		assertThrows(RuntimeException.class, SSLSession::getCurrentKeyStore);
	}
}
