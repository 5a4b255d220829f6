package com.util;

/**
 * 字符串/字节转换辅助类
 */
public class StringUtil {

    /** "0A1b" gives {0x0A, 0x1B}; null or "" gives null. An odd last digit is dropped. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd-length text drops its last digit: "ABC" gives one byte, 0xAB.
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int hi = Character.digit(hexString.charAt(i * 2), 16);
            int lo = Character.digit(hexString.charAt(i * 2 + 1), 16);
            // Any non-hex character among the digits that are read throws, so the method never
            // returns a partial array.
            if (hi < 0 || lo < 0) {
                throw new NumberFormatException("not a hex string: " + hexString);
            }
            d[i] = (byte) ((hi << 4) | lo);
        }
        return d;
    }

    /** Reads the bytes as one big-endian number: {0x01, 0x00} gives 256. */
    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // More than 8 bytes shift the first ones out, so only the last 8 count; an empty array
            // gives 0.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
