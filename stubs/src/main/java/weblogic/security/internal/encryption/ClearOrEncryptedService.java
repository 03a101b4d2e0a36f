// Stand-in for WebLogic's ClearOrEncryptedService (weblogic.security.internal.encryption):
// encrypt gives "{AES}" + Base64 of the domain service's result; decrypt reverses that and passes
// clear text (no "{AES}" prefix) through unchanged.
package weblogic.security.internal.encryption;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class ClearOrEncryptedService {
	private static final String PREFIX = "{AES}";
	private final EncryptionService service;

	public ClearOrEncryptedService(EncryptionService service) {
		this.service = service;
	}

	private static boolean isEncrypted(String text) {
		return text != null && text.startsWith(PREFIX);
	}

	/** Already encrypted text is returned as it is. */
	public String encrypt(String clear) {
		if (clear == null || isEncrypted(clear)) {
			return clear;
		}
		return PREFIX + Base64.getEncoder().encodeToString(service.encryptBytes(clear.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String text) {
		if (!isEncrypted(text)) {
			return text;
		}
		byte[] encrypted = Base64.getDecoder().decode(text.substring(PREFIX.length()));
		return new String(service.decryptBytes(encrypted), StandardCharsets.UTF_8);
	}
}
