/*
 * Builds 24-byte request packets that carry a camera index and an 8-byte date-time block from
 * Ex_DayTime_t. One builder is for playback commands and one is for sensor records, and there is
 * also a hex dump helper for logging.
 */
package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLPlayRecord {

    public final static int LEN_HEAD = 24;
    private static final String HEXES = "0123456789ABCDEF";
    int camIndex = 0;
    int playbackCmd = 0;
    int playbackPara = 0;

    byte[] stUTCTime = new byte[8];

    /**
     * The packet holds the camera index in bytes 0..3, the command in 4..7 and the date-time in
     * 12..19. Byte 20 is fixed at 1, byte 21 holds the low byte of playRecordParam, and bytes
     * 8..11 and 22..23 stay zero. The calendar fields are read in GMT.
     */
    public static byte[] parseConent(int CamIndex, int playRecordParam, int playRecord, long time) {

        Calendar tm = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        tm.setTimeInMillis(time);

        byte[] src = new byte[24];
        Arrays.fill(src, (byte) 0);

        byte[] dest = Packet.intToByteArray_Little(CamIndex);
        System.arraycopy(dest, 0, src, 0, 4);

        dest = Packet.intToByteArray_Little(playRecord);
        System.arraycopy(dest, 0, src, 4, 4);

        // Calendar months run 0..11, hence the +1, so March gives 3. DAY_OF_WEEK is passed as
        // Calendar numbers it, from 1 for Sunday to 7 for Saturday.
        byte[] zDateTime = Ex_DayTime_t.parseContent(
                tm.get(Calendar.YEAR),
                tm.get(Calendar.MONTH) + 1,
                tm.get(Calendar.DAY_OF_MONTH),
                tm.get(Calendar.DAY_OF_WEEK),
                tm.get(Calendar.HOUR_OF_DAY),
                tm.get(Calendar.MINUTE),
                tm.get(Calendar.SECOND));

        System.arraycopy(zDateTime, 0, src, 12, 8);

        src[20] = 0x01;

        src[21] = (byte) playRecordParam;

        System.out.println("Ex_IOCTRLPlayRecord, playCmd=" + playRecord + ", camIndex:" + CamIndex
                + ", DayTime_t:" + tm.get(Calendar.YEAR) + "/" + (tm.get(Calendar.MONTH) + 1) + "/"
                + tm.get(Calendar.DAY_OF_MONTH)
                + " " + (tm.get(Calendar.HOUR_OF_DAY)) + ":" + tm.get(Calendar.MINUTE) + ":" + tm.get(Calendar.SECOND)
                + ") ");

        return src;
    }

    public static byte[] parseSensorConent(int CamIndex, long time, int sensorType, int sensorCount) {

        // Unlike parseConent, this uses the device's default time zone, so the same instant can
        // give a different hour. For example, on a device set to UTC+8, 00:30 GMT becomes 08:30.
        Calendar tm = Calendar.getInstance();
        tm.setTimeInMillis(time);

        byte[] src = new byte[24];
        Arrays.fill(src, (byte) 0);

        byte[] dest = Packet.intToByteArray_Little(CamIndex);
        System.arraycopy(dest, 0, src, 0, 4);

        // Bytes 4..8 stay zero, bytes 9 and 10 are set to 1 and byte 11 to 0.
        src[9] = 0x01;
        src[10] = 0x01;
        src[11] = 0x00;

        byte[] zDateTime = Ex_DayTime_t.parseContent(
                tm.get(Calendar.YEAR),
                tm.get(Calendar.MONTH) + 1,
                tm.get(Calendar.DAY_OF_MONTH),
                tm.get(Calendar.DAY_OF_WEEK),
                tm.get(Calendar.HOUR_OF_DAY),
                tm.get(Calendar.MINUTE),
                tm.get(Calendar.SECOND));
        System.arraycopy(zDateTime, 0, src, 12, 8);

        // Only the low byte of sensorType and sensorCount is sent, so a count of 300 goes out as
        // 44.
        src[20] = (byte) sensorType;
        src[21] = 0x00;

        src[22] = (byte) sensorCount;
        src[23] = 0x00;

        return src;
    }

    /**
     * Prints at most len bytes, each as two uppercase hex digits plus a space; for example, {0x0A,
     * (byte) 0xFF} with len 2 gives "0A FF ". The limit is checked after appending, so a len of 0
     * or less still prints the first byte. An empty array gives an empty string.
     */
    static String getHex(byte[] raw, int len) {

        if (raw == null) {
            return null;
        }

        final StringBuilder hex = new StringBuilder(2 * raw.length);
        int loop = 0; // dump count

        for (final byte b : raw) {

            // Masking before the shift keeps negative bytes in range: (byte) 0xF3 gives 0xF0 >> 4
            // = 15, printed as F.
            hex.append(HEXES.charAt((b & 0xF0) >> 4))//append high bits
                    .append(HEXES.charAt((b & 0x0F)));//append bottom bits

            hex.append(" ");

            loop++;

            if (loop >= len)
                break;
        }

        return hex.toString();
    }

}
