package com.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringUtilTest {

    /** The QR code carries its timestamp as AES cipher text in hex, as ActivitySetting reads it. */
    @Test
    public void qrCodeTimestampReadsBack() throws Exception {
        long seconds = 1765600000L;
        byte[] plain = java.nio.ByteBuffer.allocate(8).putLong(seconds).array();
        String hex = AESEncryptUtil.toHex(AESEncryptUtil.encrypt("SightHDQrCodeKey", plain));
        byte[] time = AESEncryptUtil.decrypt("SightHDQrCodeKey", StringUtil.hexStringToBytes(hex.toLowerCase()));
        assertEquals(seconds, StringUtil.bytesToLong(time));
    }

}
