/*
 * Encrypts and decrypts strings under a password and writes the result as uppercase hex. To
 * encrypt, it derives an AES key from the seed with PBKDF2 over a fresh random salt, then encrypts
 * with AES-GCM under a fresh nonce. Decrypting splits the same salt, nonce and ciphertext layout
 * back apart. The hex helpers do the text conversion both ways.
 */
package com.velvalia;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class  AESHelper {
	
	private final static String HEX = "0123456789ABCDEF";
	// a random salt for the key and a random GCM nonce lead each cipher text
	private final static int SALT_LENGTH = 16;
	private final static int IV_LENGTH = 12;

	/**
	 * The hex output is 32 characters of salt, 24 of nonce, then the ciphertext with its 16-byte
	 * tag; for example, a 5-byte text gives 32 + 24 + 42 = 98 characters.
	 */
	public static String encrypt(String seed, String cleartext) throws Exception {
		byte[] salt = randomBytes(SALT_LENGTH);
		byte[] rawKey = getRawKey(seed, salt);
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(salt) + toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] enc = toByte(encrypted); // from hex to byte
		// The same seed and stored salt rebuild the same key; a wrong seed or altered text makes
		// GCM's tag check throw rather than return garbage.
		byte[] rawKey = getRawKey(seed, Arrays.copyOf(enc, SALT_LENGTH));
		byte[] result = decrypt(rawKey, Arrays.copyOfRange(enc, SALT_LENGTH, enc.length));
		return new String(result);
	}

	private static byte[] getRawKey(String seed, byte[] salt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// 10000 iterations yield a 128-bit key, so the cipher runs as AES-128.
		return factory.generateSecret(new PBEKeySpec(seed.toCharArray(), salt, 10000, 128)).getEncoded();
	}

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		byte[] iv = randomBytes(IV_LENGTH);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
		byte[] encrypted = cipher.doFinal(clear);
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return result;
	}

	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The tag length must match the 128 bits used when encrypting.
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, encrypted, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
		return decrypted;
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}
	
	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	public static byte[] toByte(String hexString) {
		// An odd trailing character is ignored; non-hex pairs throw NumberFormatException.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	
	private static void appendHex(StringBuffer sb, byte b) {
		// Masking with 0x0f drops sign extension, so byte -1 becomes "FF".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}
}
