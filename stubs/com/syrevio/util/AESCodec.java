package com.syrevio.util;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the vendor's native AES codec, through javax.crypto: AES in ECB mode without
 * padding over whole 16-byte blocks. The key is the first keyLen bytes of key, cut or padded
 * with zeros to nBits/8 bytes. Returns the output length, or -1.
 */
public class AESCodec {

	public static int AES_Init() {
		return 0;
	}

	public static int AES_Deinit() {
		return 0;
	}

	public static int AES_Encrypt(int nBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		return crypt(Cipher.ENCRYPT_MODE, nBits, in, inLen, key, keyLen, out);
	}

	public static int AES_Decrypt(int nBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		return crypt(Cipher.DECRYPT_MODE, nBits, in, inLen, key, keyLen, out);
	}

	private static int crypt(int mode, int nBits, byte[] in, int inLen, byte[] key, int keyLen, byte[] out) {
		if (in == null || key == null || out == null || inLen <= 0 || inLen % 16 != 0 || out.length < inLen
				|| (nBits != 128 && nBits != 192 && nBits != 256))
			return -1;
		byte[] k = Arrays.copyOf(Arrays.copyOf(key, Math.min(keyLen, key.length)), nBits / 8);
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "AES"));
			return cipher.doFinal(in, 0, inLen, out, 0);
		} catch (Exception e) {
			return -1;
		}
	}
}
