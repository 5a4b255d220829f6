package com.lorsatec.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with a key and IV made from text: the key is the SHA-256 digest of the key text
 * cut to the key size (128, 192 or 256 bit), the IV is the MD5 digest of the IV text. The url
 * forms carry the cipher text as URL-safe Base64 without padding, so it can stand in a query
 * string as it is.
 */
public class MagicCrypt {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public MagicCrypt(String key, int bit, String iv) {
        // Checked before hashing, because AES takes only 16, 24 or 32 byte keys.
        if (bit != 128 && bit != 192 && bit != 256) {
            throw new IllegalArgumentException("key size must be 128, 192 or 256 bit: " + bit);
        }
        try {
            byte[] keyHash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            // The SHA-256 digest has 32 bytes; 192 bit keeps the first 24 and 128 bit the first
            // 16.
            this.key = new SecretKeySpec(Arrays.copyOf(keyHash, bit / 8), "AES");
            // The MD5 digest has 16 bytes, exactly the AES block size that a CBC IV must have.
            this.iv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(iv.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher for each call, since a Cipher instance holds state between init and
        // doFinal.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }

    public String urlEncrypt(String text) {
        try {
            // The IV is fixed, so the same text always gives the same cipher text.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the input is not a cipher text of this key and IV. */
    public String urlDecrypt(String encrypted) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(encrypted));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
