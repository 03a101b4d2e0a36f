/*
 * Opens an SSL connection to a host and port so that the server's certificate chain reaches a
 * custom trust manager, which either records that chain for display or writes it into the JRE's
 * cacerts keystore. getTrustManager builds the trust manager, installs it in a fresh SSLContext,
 * connects, and writes one byte so that the handshake runs and calls checkServerTrusted. The mode
 * depends on the keystore path: a null path captures the chain for getPublicCertficate to format,
 * and a real path adds the chain to that keystore for connectAndAddCertificate.
 * deletePublicCertficate removes whatever is stored under the trust manager's fixed alias in that
 * same keystore.
 */
package oracle.communications.platform.installer.core.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import oui.j2ee.core.message.MessageFormat;
import oui.j2ee.core.util.CoreUtils;

/**
 * Class is responsible for getting Public certificate from host and port and add it to keystore
 *
 */
public class SSLSession {

    /**
     * Error logger instance
     */
    static final Logger logger = Logger.getLogger(SSLSession.class.getName());

    /**
     * Method returns public certificate for SSL
     *
     * @param hostName
     * @param port
     * @return Public certificate details in string
     * @throws Exception
     */
    public String getPublicCertficate(String hostName, int port) throws Exception {
        // Passing a null keystore puts the trust manager in capture mode, so its certificates
        // field holds the chain the server sent during the handshake.
        return formatCertificate(getTrustManager(hostName, port, null).certificates);
    }

    /**
     * Method formats certificate details
     *
     * @param certificates Array of certificates
     * @return Public certificate information in string
     */
    private String formatCertificate(X509Certificate[] certificates) {
        StringBuilder pubCertificateDetails = new StringBuilder();

        // Builds one block per certificate in chain order: a localized heading, then the subject,
        // issuer, start of validity and end of validity, each after its message-key label.
        for (X509Certificate x509Certificate : certificates) {
            pubCertificateDetails.append(MessageFormat.formatKey("ssl.public.certificate"));
            pubCertificateDetails.append(MessageFormat.formatKey("ssl.issued.to")).append(
                    x509Certificate.getSubjectDN().getName());
            pubCertificateDetails.append(MessageFormat.formatKey("ssl.issued.by")).append(
                    x509Certificate.getIssuerDN().getName());
            pubCertificateDetails.append(MessageFormat.formatKey("ssl.issued.on")).append(
                    x509Certificate.getNotBefore().toString());
            pubCertificateDetails.append(MessageFormat.formatKey("ssl.expires.on")).append(
                    x509Certificate.getNotAfter().toString());
        }

        return pubCertificateDetails.toString();
    }

    /**
     * Public method to connect to host/port for certificate and add certificate to keystore if not available
     *
     * @param hostName
     * @param port
     * @throws Exception
     */
    public void connectAndAddCertificate(String hostName, Integer port) throws Exception {
        // The returned trust manager is discarded; the work is the keystore write done inside
        // checkServerTrusted during the handshake, and nothing is written for certificates already
        // present.
        getTrustManager(hostName, port, getCurrentKeyStore());
    }

    /**
     * Public method to delete the public certificate from keystore
     *
     * @throws Exception
     */
    public void deletePublicCertficate() throws Exception {
        // The no-argument trust manager is used only for its alias and password; the keystore path
        // is passed to deleteCertificate explicitly.
        InstallerSSLtrustManager xtm = new InstallerSSLtrustManager();
        xtm.deleteCertificate(getCurrentKeyStore());
    }

    /**
     * Creating TrustManger for SSL connection
     *
     * @param hostName
     * @param port
     * @param keyStore
     * @return Trust manager instance
     * @throws Exception
     */
    private InstallerSSLtrustManager getTrustManager(String hostName, int port, String keyStore) throws Exception {

        logger.info("Acquiring trust manager");
        // An empty or null host is rejected here with IllegalArgumentException, before any socket
        // exists, so it is not wrapped like the failures below.
        if (CoreUtils.isEmpty(hostName)) {
            throw new IllegalArgumentException(MessageFormat.formatKey("ssl.nullempty.host"));
        }

        SSLSocket sslsocket = null;
        InstallerSSLtrustManager xtm = null;
        try {

            // With a null keystore checkServerTrusted only records the chain; with a path it
            // writes each certificate into that keystore file.
            if (keyStore == null) {
                xtm = new InstallerSSLtrustManager();
            } else {
                xtm = new InstallerSSLtrustManager(keyStore);
            }

            TrustManager[] mytm = {xtm};

            SSLContext ctx = SSLContext.getInstance("SSL");
            if (ctx == null) {
                throw new RuntimeException(MessageFormat.formatKey("ssl.unable.context"));
            }

            // Null key managers mean no client certificate is offered, and mytm makes xtm the only
            // trust manager consulted for the server chain.
            ctx.init(null, mytm, null);

            SSLSocketFactory sslsocketfactory = ctx.getSocketFactory();

            if (sslsocketfactory == null) {
                throw new RuntimeException(MessageFormat.formatKey("ssl.unable.factory"));
            }

            sslsocket = (SSLSocket) sslsocketfactory.createSocket(hostName, port);
            if (sslsocket == null) {
                throw new RuntimeException(MessageFormat.formatKey("ssl.unable.socket"));
            }

            OutputStream out = sslsocket.getOutputStream();
            if (out == null) {
                throw new RuntimeException(MessageFormat.formatKey("ssl.unable.stream"));
            }

            // Creating the socket only connects; this first write starts the handshake, which is
            // what calls xtm.checkServerTrusted.
            out.write(1);
            logger.info("Acquired trust manager");
        } catch (Exception e) {
            // Every failure, including a CertificateException raised by a failed keystore write,
            // becomes a plain Exception whose message carries the host, port and original message;
            // the original exception is not attached as its cause.
            throw new Exception(MessageFormat.formatKey("ssl.unable.trustmanager", hostName, port, e.getMessage()));
        } finally {
            // The socket is closed whether or not the handshake succeeded, and close errors are
            // ignored so they cannot replace the result or the wrapped exception.
            if (sslsocket != null) {
                try {
                    sslsocket.close();
                } catch (IOException e) {
                    //ignore the exception on socket close
                }
            }
        }

        return xtm;
    }

    /**
     * Method returns the current active keystore available in java home
     *
     * @return Current active keystore location
     */
    public static String getCurrentKeyStore() {

        if (CoreUtils.isEmpty(System.getProperty("java.home"))) {
            throw new IllegalArgumentException(MessageFormat.formatKey("ssl.unable.javahome"));
        }

        // For example, a java.home of /opt/jdk gives /opt/jdk/lib/security/cacerts on a system
        // whose separator is a slash.
        StringBuilder keyStoreBuilder = new StringBuilder(System.getProperty("java.home")).append(File.separatorChar).append("lib").append(File.separatorChar).append("security").append(File.separatorChar).append("cacerts");

        /**
         * Verify the keystore exists and is readable
         */
        String keyStore = keyStoreBuilder.toString();
        File f = new File(keyStore);
        // Only existence and readability are checked, so adding or deleting can still fail later
        // when the file is written back.
        if (f.exists() && f.canRead()) {
            return keyStore;
        }

        throw new RuntimeException(MessageFormat.formatKey("ssl.unable.keystore", keyStore));
    }

    /**
     * Install Trust manager class implements X509TrustManager interface
     * to have accepted issuer method, check server trusted and check
     * client trusted methods
     */
    private class InstallerSSLtrustManager implements X509TrustManager {

        /**
         * The same password is used both to load and to store the keystore, so the file keeps
         * opening with it after each rewrite.
         */
        final char[] password = "changeit".toCharArray();

        /**
         * Default alias used in adding or deleting certificates
         **/
        String defaultAlias = "commsplatformssl";
        String keyStore = null;
        /**
         * Filled only in capture mode; it stays null when a keystore path was given.
         */
        private X509Certificate[] certificates = null;

        private InstallerSSLtrustManager() {
        }

        private InstallerSSLtrustManager(String currentKeystore) {
            keyStore = currentKeystore;
        }

        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) {
        }

        /**
         * Called during the handshake; throwing CertificateException aborts the handshake, so the
         * write in getTrustManager fails and its exception is wrapped there.
         */
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            if (keyStore == null) {
                certificates = x509Certificates;
            } else {
                try {
                    addCertificatesToKeyStore(x509Certificates);
                } catch (Exception e) {
                    logger.warning(e.getMessage());
                    throw new CertificateException(e.getMessage(), e);
                }
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array, so no accepted issuers are advertised.
            return new X509Certificate[0];
        }

        void addCertificatesToKeyStore(X509Certificate[] x509Certificates) throws FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

            // Each certificate is handled by a separate call that reloads and rewrites the
            // keystore file.
            for (X509Certificate x509Certificate : x509Certificates) {
                logger.info("Processing certificate: " + x509Certificate.getIssuerDN().getName());
                addCertificateToKeyStore(x509Certificate);
                logger.info("Processed certificate: " + x509Certificate.getIssuerDN().getName());
            }
        }

        KeyStore getKeyStore(String storeLocation) throws FileNotFoundException, KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
            FileInputStream fis = null;
            KeyStore keystore = null;

            if (CoreUtils.isEmpty(storeLocation)) {
                throw new IllegalArgumentException(MessageFormat.formatKey("ssl.nullempty.keystore"));
            }

            try {

                File file = new File(storeLocation);
                fis = new FileInputStream(file);

                // The file must be in the format named by KeyStore.getDefaultType.
                keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                keystore.load(fis, password);

            } catch (IOException e) {
                // An IOException is rethrown only when caused by UnrecoverableKeyException; any
                // other IOException is just logged, and null is returned because keystore was
                // never assigned.
                logger.warning(MessageFormat.formatKey("ssl.keystore.password.changed", storeLocation, e.getMessage()));
                if (e.getCause() != null && e.getCause() instanceof UnrecoverableKeyException) {
                    throw new IOException(MessageFormat.formatKey("ssl.keystore.password.changed", storeLocation, e.getMessage()));
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }

            return keystore;
        }

        /**
         * This api adds {@code X509Certificate} to the keystore
         * referred by the keystore path
         *
         * @param x509Certificate - certificate need to be added to keystore
         * @throws FileNotFoundException
         * @throws IOException
         * @throws KeyStoreException
         * @throws NoSuchAlgorithmException
         * @throws CertificateException
         */
        void addCertificateToKeyStore(X509Certificate x509Certificate) throws FileNotFoundException, IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

            if (x509Certificate == null) {
                throw new IllegalArgumentException(MessageFormat.formatKey("ssl.certificate.null"));
            }

            FileOutputStream fos = null;
            KeyStore keystore = null;
            boolean aliasPresent = false;

            try {

                logger.info("Checking whether the certificate is present in " + keyStore);
                // The keystore is reloaded from disk for each certificate, so entries written for
                // earlier certificates in the chain are seen.
                keystore = getKeyStore(keyStore);

                // getCertificateAlias finds a matching certificate under any alias, so a
                // certificate already stored under some other name is not added again.
                String alias = keystore.getCertificateAlias(x509Certificate);
                // The comparison is of alias with itself and always holds, so this test reduces to
                // alias being non-null.
                if (alias != null && alias.equalsIgnoreCase(alias)) {
                    aliasPresent = true;
                    logger.info("Certificate is already available in " + keyStore);
                }

                if (!aliasPresent) {
                    logger.info("Adding certificate to store " + keyStore);
                    keystore.setCertificateEntry(defaultAlias, x509Certificate);
                    // The output stream is opened only after the entry is set, and store rewrites
                    // the whole keystore file with all its entries.
                    fos = new FileOutputStream(keyStore);
                    keystore.store(fos, password);
                    fos.flush();
                    logger.info("Added certificate to store " + keyStore);
                }
            } finally {

                // Only close errors are swallowed; load and store failures still propagate to
                // checkServerTrusted.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    //ignore the exception on stream close
                }
            }
        }

        /**
         * This api deletes the {@code X509Certificate} from the keystore
         * Use the default alias to delete
         *
         * @param keyStore        - keystore from which the certificate should be deleted
         * @throws KeyStoreException
         * @throws FileNotFoundException
         * @throws NoSuchAlgorithmException
         * @throws CertificateException
         * @throws IOException
         */
        void deleteCertificate(String keyStore) throws KeyStoreException, FileNotFoundException, NoSuchAlgorithmException, CertificateException, IOException {

            // The keyStore parameter hides the field, which is null on the instance built by
            // deletePublicCertficate.
            KeyStore store = getKeyStore(keyStore);
            if (store == null) {
                throw new IllegalArgumentException("Keystore is null");
            }

            if (CoreUtils.isEmpty(defaultAlias)) {
                throw new IllegalArgumentException("Alias is invalid");
            }

            // Only the entry under defaultAlias is removed, so copies stored under other aliases
            // remain; when there is no such entry the file is not rewritten.
            if (store.getCertificate(defaultAlias) != null) {
                logger.info("Deleting certificate entry from default keystore");
                store.deleteEntry(defaultAlias);
                FileOutputStream fos = new FileOutputStream(keyStore);
                try {
                    store.store(fos, password);
                } finally {
                    fos.close();
                }
                logger.info("Deleted certificate entry from default keystore");
            } else {
                logger.info("No certificate entry to delete from default keystore");
            }
        }
    }
}
