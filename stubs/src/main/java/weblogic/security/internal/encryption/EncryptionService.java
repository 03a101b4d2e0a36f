// Stand-in for WebLogic's domain encryption service (weblogic.security.internal.encryption.EncryptionService):
// AES-GCM with the domain's key; each result is a fresh 12-byte IV followed by the cipher text.
package weblogic.security.internal.encryption;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptionService {
	private static final int IV_LENGTH = 12;
	private final SecretKeySpec key;

	public EncryptionService(byte[] key) {
		this.key = new SecretKeySpec(key, "AES");
	}

	public byte[] encryptBytes(byte[] clear) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(clear);
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Encryption failed", e);
		}
	}

	public byte[] decryptBytes(byte[] encrypted) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, encrypted, 0, IV_LENGTH));
			return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Decryption failed: not encrypted with this domain's key", e);
		}
	}
}
