/*
 * Holds a 4-byte color header and a 40 x 24 grid of one-byte mask cells. It converts them to and
 * from a 964-byte packet, with the color in bytes 0..3 and the cells after it. setData fills both
 * from a received packet, setColor and setMask change them, and getBytes writes them back in the
 * same order.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLPrivateMask {
    //Private mask: 40 columns x 24 rows
    public static final int ROWS = 24;
    public static final int COLUMNS = 40;

    //set video privacy mask:
    public final static int SET_VIDEO_PRIVACY_MASK_REQ = 0xE3;
    public final static int SET_VIDEO_PRIVACY_MASK_RESP = 0xE4;
    //get video privacy mask:
    public final static int GET_VIDEO_PRIVACY_MASK_REQ = 0xE5;
    public final static int GET_VIDEO_PRIVACY_MASK_RESP = 0xE6;
    public static final int LEN_HEAD = 4 + ROWS * COLUMNS;

    private byte[] mColor = new byte[4];
    private byte[] mPrivateMask = new byte[ROWS * COLUMNS];

    public Ex_IOCTRLPrivateMask() {
    }

    public Ex_IOCTRLPrivateMask(byte[] res) {

        setData(res);
    }

    /**
     * Runs only when setData gets null or fewer than 964 bytes; afterwards mPrivateMask is null
     * rather than zero-filled.
     */
    private void reset() {

        mPrivateMask = null;
    }

    public void setData(byte[] data) {

        if (data == null || data.length < Ex_IOCTRLPrivateMask.LEN_HEAD) {
            reset();
            return;
        }

        System.arraycopy(data, 0, mColor, 0, mColor.length);
        System.arraycopy(data, 4, mPrivateMask, 0, mPrivateMask.length);
    }

    /**
     * A status query is an all-zero packet of the full 964 bytes.
     */
    public static byte[] getByteToQueryStatus() {

        byte[] getStatus = new byte[Ex_IOCTRLPrivateMask.LEN_HEAD];
        Arrays.fill(getStatus, (byte) 0x00);
        return getStatus;
    }

    public byte[] getBytes() {

        byte[] res = new byte[Ex_IOCTRLPrivateMask.LEN_HEAD];
        Arrays.fill(res, (byte) 0x00);

        res[1] = mColor[1];
        res[2] = mColor[2];
        res[3] = mColor[3];

        System.arraycopy(mColor, 0, res, 0, mColor.length);

        System.arraycopy(mPrivateMask, 0, res, 4, mPrivateMask.length);

        return res;
    }

    public void setMask(byte[] bs) {

        // Copies min(bs.length, 960) cells from the start. A 100-byte array replaces cells 0..99
        // and leaves the rest as they were, while longer arrays are cut at 960.
        int len = (bs.length <= mPrivateMask.length) ? bs.length : mPrivateMask.length;
        System.arraycopy(bs, 0, mPrivateMask, 0, len);
    }

    /**
     * Byte 0 of the color header is not changed here; it keeps whatever setData last read, or
     * zero.
     */
    public void setColor(byte r, byte g, byte b) {

        mColor[1] = r;
        mColor[2] = g;
        mColor[3] = b;
    }

    public byte getColorR() {
        return mColor[1];
    }

    public byte getColorG() {
        return mColor[2];
    }

    public byte getColorB() {
        return mColor[3];
    }

    /**
     * Returns the stored array itself, so writes to it change what getBytes sends.
     */
    public byte[] getmPrivateMask() {
        return mPrivateMask;
    }
}
