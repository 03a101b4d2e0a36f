// Stand-in for WebLogic's domain encryption setup (weblogic.security.internal.SerializedSystemIni):
// the domain's secret key lives in DOMAIN/security/SerializedSystemIni.dat and backs the domain's
// EncryptionService. Key file format of this stand-in: the bytes "SSI1", then one byte n, then the
// n bytes of the AES key (n = 32).
package weblogic.security.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Arrays;

import weblogic.security.internal.encryption.EncryptionService;

public final class SerializedSystemIni {
	private static final byte[] MAGIC = { 'S', 'S', 'I', '1' };
	private static final int KEY_LENGTH = 32;

	private SerializedSystemIni() {
	}

	/** The key file of a domain: DOMAIN/security/SerializedSystemIni.dat. */
	public static File getPath(String domainHome) {
		return new File(new File(domainHome, "security"), "SerializedSystemIni.dat");
	}

	/**
	 * The encryption service of the domain named by the weblogic.RootDirectory system property
	 * (the working directory when unset), or null when the domain has no key file.
	 */
	public static EncryptionService getExistingEncryptionService() {
		String root = System.getProperty("weblogic.RootDirectory", ".");
		if (!getPath(root).isFile()) {
			return null;
		}
		return getEncryptionService(root);
	}

	/** The encryption service of the domain at domainHome; its key file must exist. */
	public static EncryptionService getEncryptionService(String domainHome) {
		File file = getPath(domainHome);
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			if (data.length < MAGIC.length + 1 || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC)
					|| data.length != MAGIC.length + 1 + (data[MAGIC.length] & 0xff)) {
				throw new IllegalStateException("Not a domain key file: " + file);
			}
			return new EncryptionService(Arrays.copyOfRange(data, MAGIC.length + 1, data.length));
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read the domain key file " + file, e);
		}
	}

	/**
	 * Writes a new random key file for the domain at domainHome (replacing any existing one),
	 * readable by the owner only, and returns its encryption service.
	 */
	public static EncryptionService createEncryptionService(String domainHome) throws IOException {
		byte[] key = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(key);
		byte[] data = new byte[MAGIC.length + 1 + KEY_LENGTH];
		System.arraycopy(MAGIC, 0, data, 0, MAGIC.length);
		data[MAGIC.length] = (byte) KEY_LENGTH;
		System.arraycopy(key, 0, data, MAGIC.length + 1, KEY_LENGTH);
		File file = getPath(domainHome);
		Files.createDirectories(file.getParentFile().toPath());
		Files.write(file.toPath(), data);
		try {
			Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
		} catch (UnsupportedOperationException e) {
			// not a POSIX file system
		}
		return new EncryptionService(key);
	}
}
