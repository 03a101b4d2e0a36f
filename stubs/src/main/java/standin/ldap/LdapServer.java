// Stand-in for the external LDAP server (a directory server such as the one the installer's
// ExternalLDAPUser / ExternalLDAPGroup / LDAPUtil talk to): UnboundID's in-memory directory server
// with a plain LDAP listener and, on request, an LDAPS listener with a self-made certificate. An add
// or modify under a missing parent entry is answered with "Parent entry not found".
package standin.ldap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPResult;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * Usage: {@code LdapServer [--baseDN DN] [--port N] [--bindDN DN] [--bindPassword PW]
 * [--ldapsPort N [--trustStore FILE]]}. Port 0 takes a free port. The base entry and
 * {@code ou=people} / {@code ou=groups} under it are created. {@code --trustStore} writes the
 * LDAPS certificate into a JKS trust store (password {@code changeit}). Runs until killed.
 */
public class LdapServer {

  public static void main(String[] args) throws Exception {
    String baseDN = "dc=example,dc=com";
    int port = 1389;
    String bindDN = "cn=Directory Manager";
    String bindPassword = "password";
    int ldapsPort = -1;
    File trustStore = null;
    for (int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "--baseDN": baseDN = args[i + 1]; break;
        case "--port": port = Integer.parseInt(args[i + 1]); break;
        case "--bindDN": bindDN = args[i + 1]; break;
        case "--bindPassword": bindPassword = args[i + 1]; break;
        case "--ldapsPort": ldapsPort = Integer.parseInt(args[i + 1]); break;
        case "--trustStore": trustStore = new File(args[i + 1]); break;
        default: throw new IllegalArgumentException("unknown option " + args[i]);
      }
    }
    if (args.length % 2 != 0) {
      throw new IllegalArgumentException("option " + args[args.length - 1] + " needs a value");
    }
    InMemoryDirectoryServer server = start(baseDN, port, bindDN, bindPassword, ldapsPort, trustStore);
    System.out.println("LDAP server for " + baseDN + " on port " + server.getListenPort("LDAP")
        + (ldapsPort >= 0 ? ", LDAPS on port " + server.getListenPort("LDAPS") : "")
        + "; bind as '" + bindDN + "'");
    Thread.currentThread().join();
  }

  /**
   * Starts the server; ldapsPort below 0 means no LDAPS listener. Listeners are named "LDAP" and
   * "LDAPS" (see {@link InMemoryDirectoryServer#getListenPort(String)}).
   */
  public static InMemoryDirectoryServer start(String baseDN, int port, String bindDN, String bindPassword,
      int ldapsPort, File trustStore) throws Exception {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
    config.addAdditionalBindCredentials(bindDN, bindPassword);
    List<InMemoryListenerConfig> listeners = new ArrayList<>();
    listeners.add(InMemoryListenerConfig.createLDAPConfig("LDAP", port));
    if (ldapsPort >= 0) {
      File keyStore = File.createTempFile("standin-ldap-", ".jks");
      keyStore.delete();
      keyStore.deleteOnExit();
      String pin = "changeit";
      String host = InetAddress.getLocalHost().getHostName();
      ResultCode made = ManageCertificates.main(null, OutputStream.nullOutputStream(), System.err, "generate-self-signed-certificate",
          "--keystore", keyStore.getPath(), "--keystore-password", pin, "--keystore-type", "JKS",
          "--alias", "server-cert", "--subject-dn", "CN=" + host + ",OU=LdapServer", "--days-valid", "365",
          "--subject-alternative-name-dns", host, "--subject-alternative-name-dns", "localhost",
          "--subject-alternative-name-ip-address", "127.0.0.1");
      if (made != ResultCode.SUCCESS) {
        throw new IllegalStateException("could not make the LDAPS certificate: " + made);
      }
      // Plain JSSE for both socket factories: UnboundID's SSLUtil (also its default client factory)
      // would set up the JVM's default SSL context, and so fix its trust store, before an
      // in-process client gets to choose its own through javax.net.ssl.trustStore.
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(load(keyStore, pin), pin.toCharArray());
      SSLContext serverSSL = SSLContext.getInstance("TLS");
      serverSSL.init(keys.getKeyManagers(), new TrustManager[0], null);
      listeners.add(InMemoryListenerConfig.createLDAPSConfig("LDAPS", null, ldapsPort,
          serverSSL.getServerSocketFactory(), serverSSL.getSocketFactory()));
      if (trustStore != null) {
        writeTrustStore(keyStore, pin, trustStore);
      }
    }
    config.setListenerConfigs(listeners);
    config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
      @Override
      public void processAddResult(InMemoryInterceptedAddResult result) {
        result.setResult(parentNotFound(result.getRequest().getDN(), result.getResult()));
      }

      @Override
      public void processModifyResult(InMemoryInterceptedModifyResult result) {
        result.setResult(parentNotFound(result.getRequest().getDN(), result.getResult()));
      }
    });
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    DN base = new DN(baseDN);
    String rdnName = base.getRDN().getAttributeNames()[0];
    String rdnValue = base.getRDN().getAttributeValues()[0];
    String objectClass = rdnName.equalsIgnoreCase("dc") ? "domain"
        : rdnName.equalsIgnoreCase("o") ? "organization" : "organizationalUnit";
    server.add("dn: " + baseDN, "objectClass: top", "objectClass: " + objectClass, rdnName + ": " + rdnValue);
    for (String ou : new String[] { "people", "groups" }) {
      server.add("dn: ou=" + ou + "," + baseDN, "objectClass: top", "objectClass: organizationalUnit", "ou: " + ou);
    }
    server.startListening();
    return server;
  }

  /** No such entry whose nearest existing entry (the matched DN) is not its parent: "Parent entry not found". */
  private static LDAPResult parentNotFound(String dn, LDAPResult result) {
    try {
      DN parent = new DN(dn).getParent();
      if (result.getResultCode() != ResultCode.NO_SUCH_OBJECT || parent == null
          || result.getMatchedDN() != null && parent.equals(new DN(result.getMatchedDN()))) {
        return result;
      }
      return new LDAPResult(result.getMessageID(), ResultCode.NO_SUCH_OBJECT, "Parent entry not found: " + parent,
          result.getMatchedDN(), result.getReferralURLs(), result.getResponseControls());
    } catch (LDAPException e) {
      return result;
    }
  }

  private static void writeTrustStore(File keyStore, String pin, File trustStore) throws Exception {
    KeyStore source = load(keyStore, pin);
    KeyStore target = KeyStore.getInstance("JKS");
    target.load(null, null);
    target.setCertificateEntry("standin-ldap", source.getCertificate("server-cert"));
    try (OutputStream out = new FileOutputStream(trustStore)) {
      target.store(out, pin.toCharArray());
    }
  }

  private static KeyStore load(File file, String pin) throws Exception {
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = new FileInputStream(file)) {
      store.load(in, pin.toCharArray());
    }
    return store;
  }
}
