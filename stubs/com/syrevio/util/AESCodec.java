// A stand-in for the vendor's native AES codec, done with javax.crypto: AES-128 in ECB over whole 16-byte blocks.
package com.syrevio.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCodec {

	public static void AES_Init() {
	}

	public static void AES_Deinit() {
	}

	/** Encrypts the first inLen bytes (zero-padded to whole blocks) with the key (zero-padded or cut to 16 bytes) into out; returns the bytes written, or -1. */
	public static int AES_Encrypt(int bits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		return run(Cipher.ENCRYPT_MODE, bits, in, inLen, key, keyLen, out);
	}

	public static int AES_Decrypt(int bits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		return run(Cipher.DECRYPT_MODE, bits, in, inLen, key, keyLen, out);
	}

	private static int run(int mode, int bits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		int n = (inLen + 15) / 16 * 16;
		if (in == null || key == null || out == null || inLen <= 0 || out.length < n)
			return -1;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			byte[] k = new byte[bits / 8];
			System.arraycopy(key, 0, k, 0, Math.min(Math.min(keyLen, key.length), k.length));
			c.init(mode, new SecretKeySpec(k, "AES"));
			return c.doFinal(Arrays.copyOf(in, n), 0, n, out, 0);
		} catch (Exception e) {
			return -1;
		}
	}
}
