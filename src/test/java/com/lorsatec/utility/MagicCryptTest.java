/*
 * Checks MagicCrypt's URL-form encryption: its output fits a query string, stays the same for the
 * same input, and reads back only with the same key and IV.
 */
package com.lorsatec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MagicCryptTest {

    @Test
    public void urlEncryptedAccountDecryptsBackAndFitsAQueryString() {
        MagicCrypt mc = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");
        String enc = mc.urlEncrypt("user+1@example.com");
        // Only letters, digits, underscore and hyphen are allowed, so there is no +, / or = that a
        // query string would need escaped.
        assertTrue(enc.matches("[A-Za-z0-9_-]+"));
        // A second instance with the same key and IV gives the identical string.
        assertEquals(enc, new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER").urlEncrypt("user+1@example.com"));
        assertEquals("user+1@example.com", new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER").urlDecrypt(enc));
    }

    @Test
    public void anotherKeyOrIvDoesNotReadIt() {
        String enc = new MagicCrypt("k1", 256, "iv").urlEncrypt("account");
        // With only the IV changed, the result differs from the plaintext; with another key, or
        // input that is not Base64, it is null.
        assertNotEquals("account", new MagicCrypt("k1", 256, "iv2").urlDecrypt(enc));
        assertNull(new MagicCrypt("k2", 256, "iv").urlDecrypt(enc));
        assertNull(new MagicCrypt("k1", 256, "iv").urlDecrypt("not*base64"));
    }
}
