/*
 * Produces an AES/CBC/PKCS7 Cipher whose key is stored in the Android Keystore under a fixed alias
 * and can be used only after user authentication. The constructor loads the keystore once, and
 * every later call shares it. The public createCipher calls the private one, which gets the key
 * through GetKey and initialises the cipher in wrap mode. GetKey generates the key with CreateKey
 * when the alias is absent. If the key has been permanently invalidated, its entry is deleted and
 * the whole path runs once more.
 */
package com.lanmelix.uitls;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@RequiresApi(Build.VERSION_CODES.M)
public class CipherHelper {
    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    private static final String KEY_NAME = "com.sample.fingerprint.CipherHelper";
    private static final String KEY_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;
    private static final String BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC;
    private static final String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7;
    private static final String TRANSFORMATION =
            KEY_ALGORITHM + "/" + BLOCK_MODE + "/" + ENCRYPTION_PADDING;

    private final KeyStore _keystore;

    public CipherHelper() throws Exception{
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);
        // The keystore must be loaded before any entry lookup; the Android Keystore takes a null
        // parameter here.
        _keystore.load(null);
    }

    /**
     * Any failure, including a key invalidated twice in a row, is printed and becomes a null
     * return, so callers must check for null.
     */
    public Cipher createCipher() {
        Cipher cipher = null;
        try {
            cipher = createCipher(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return cipher;
    }

    private Cipher createCipher(boolean retry) throws Exception {
        Key key = GetKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        try
        {
            cipher.init(Cipher.WRAP_MODE, key);
            return cipher;
        }
        catch (KeyPermanentlyInvalidatedException e)
        {
            // The key was invalidated (e.g. new fingerprint enrolled): drop it so it gets regenerated
            _keystore.deleteEntry(KEY_NAME);
            // The first attempt retries once with a freshly created key and returns its cipher;
            // a failed second attempt throws.
            if (retry) return createCipher(false);
            throw new Exception("Could not create the cipher for fingerprint authentication.", e);
        }
    }

    private Key GetKey() throws Exception
    {
        // The key is generated only when the alias is missing, so one key is reused across calls
        // and instances.
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            CreateKey();
        }
        return _keystore.getKey(KEY_NAME, null);
    }

    private void CreateKey() throws Exception
    {
        KeyGenerator keyGen = KeyGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_NAME);
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT |KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(BLOCK_MODE)
                .setEncryptionPaddings(ENCRYPTION_PADDING)
                .setUserAuthenticationRequired(true);
        keyGen.init(builder.build());
        keyGen.generateKey();
    }
}
