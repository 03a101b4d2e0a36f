/*
 * Encrypts and decrypts short strings with AES in CBC mode with PKCS5 padding, using a key made
 * from the MD5 digest of two class constants. encryptPassword returns the random IV and the
 * ciphertext as uppercase hex joined by ":", and decryptPassword splits that form back apart, so
 * it accepts only that form. Both return "" for null or blank input.
 */
package oui.j2ee.core.util;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptionUtil {

	private static final int BITS_IN_A_BYTE = 16;
	private static final String IV_VALUE_DELIMETER = ":";
	private static final String CRYPTO_ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = CRYPTO_ALGORITHM + "/CBC/PKCS5Padding";
	private static final String HEX_CHARACTERS = "0123456789ABCDEF";

	private static final String PSK = "PSK_PLACEHOLDER";
	private static final String salt = "SALT_PLACEHOLDER";

	public AESEncryptionUtil() throws Exception {
		super();
	}

	public static String toHexString(byte[] raw) {
		if (raw == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder(2 * raw.length);
		for (byte b : raw) {
			// Masking with 0xF0 and 0x0F keeps the sign of negative bytes out of the index; for
			// example, (byte)0xF1 gives 'F' then '1'.
			hex.append(HEX_CHARACTERS.charAt((b & 0xF0) >> 4)).append(HEX_CHARACTERS.charAt((b & 0x0F)));
		}
		return hex.toString();
	}

	/**
	 * Reads two hex characters per byte, in either case. For "F1", parseInt gives 241, which is
	 * stored as -15, and an odd trailing character is ignored.
	 */
	private static byte[] toByte(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			int v = Integer.parseInt(s.substring(index, index + 2), 16);
			b[i] = (byte) v;
		}
		return b;
	}

	private static SecretKey getSaltedKey(String saltValue) {
		String keyString = PSK + saltValue;
		byte[] key = keyString.getBytes();
		try {
			// MD5 yields 16 bytes, so the key is AES-128.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(key);
			return new SecretKeySpec(digest, CRYPTO_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Error while getting salt key", e);
		}
	}

	public static String encryptPassword(String value) throws Exception {
		
		if(value == null || value.length() <= 0 || value.trim().length() <= 0)
			return "";

		SecretKey secretKey = getSaltedKey(salt);

		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getSaltedKey(salt));

		// No IV was passed to init, so the cipher generated one; it is read back here because
		// decryption needs it.
		AlgorithmParameters params = cipher.getParameters();
		IvParameterSpec iv = (IvParameterSpec) params.getParameterSpec(IvParameterSpec.class);
		String ivString = toHexString(iv.getIV());

		byte[] data = value.getBytes();
		byte[] encryptedData = cipher.doFinal(data);
		// PKCS5 padding rounds up to the next 16-byte block, so a 5-byte value gives 16 bytes and
		// 32 hex characters.
		String hexString = toHexString(encryptedData);

		return ivString + IV_VALUE_DELIMETER + hexString;

	}

	public static String decryptPassword(String encryptedValue) throws Exception {
		
		if(encryptedValue == null || encryptedValue.length() <= 0 || encryptedValue.trim().length() <= 0)
			return "";
		

		String[] parts = encryptedValue.split(IV_VALUE_DELIMETER);
		// Hex never contains ":", so well-formed input splits into exactly two parts.
		if (parts.length != 2) {
			throw new Exception("Invalid format for encrypted string.");
		}

		String ivString = parts[0];
		String encryptedString = parts[1];

		SecretKey saltedKey = getSaltedKey(salt);

		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		IvParameterSpec iv = new IvParameterSpec(toByte(ivString));
		cipher.init(Cipher.DECRYPT_MODE, saltedKey, iv);
		byte[] decryptedData = cipher.doFinal(toByte(encryptedString));

		return new String(decryptedData);

	}

	public static void main(String... args) throws Exception {
		String propertyName = "PASSWORD_PLACEHOLDER";
		String encodedValue = AESEncryptionUtil.encryptPassword(propertyName);
		System.out.println("Encrypted String : " + encodedValue);
		String decodedValue = AESEncryptionUtil.decryptPassword(encodedValue);
		System.out.println("Decrypted String : " + decodedValue);
	}

}
