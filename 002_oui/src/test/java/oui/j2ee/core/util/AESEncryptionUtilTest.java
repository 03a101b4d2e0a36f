/*
 * Checks AESEncryptionUtil: an encrypted password is hex text that decrypts back to the clear
 * text, encryption gives a different result on every call, blank or null input gives an empty
 * string, and malformed input throws.
 */
package oui.j2ee.core.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Password encryption with AESEncryptionUtil. */
class AESEncryptionUtilTest {
	@Test
	void encryptedPasswordDecryptsToTheClearText() throws Exception {
		String encrypted = AESEncryptionUtil.encryptPassword("welcome1");
		// 32 hex digits, a colon, then more hex digits; the first part is the 16-byte value that
		// makes each encryption differ.
		assertTrue(encrypted.matches("[0-9A-F]{32}:[0-9A-F]+"), encrypted);
		assertEquals("welcome1", AESEncryptionUtil.decryptPassword(encrypted));
		assertNotEquals(encrypted, AESEncryptionUtil.encryptPassword("welcome1"), "a fresh IV each time");
	}

	@Test
	void blankAndMalformedInput() {
		// A blank password encrypts to "", null decrypts to "", and "ABCDEF" has no colon and is
		// rejected with an exception.
		assertAll(() -> assertEquals("", AESEncryptionUtil.encryptPassword("  ")),
				() -> assertEquals("", AESEncryptionUtil.decryptPassword(null)),
				() -> assertThrows(Exception.class, () -> AESEncryptionUtil.decryptPassword("ABCDEF")));
	}
}
