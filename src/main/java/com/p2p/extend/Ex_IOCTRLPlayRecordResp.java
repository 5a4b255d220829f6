/*
 * Represents a 12-byte playback status record. It can be parsed from received bytes starting at an
 * offset, or built as an outgoing packet from a percentage and a size. Only the outgoing path
 * fills the byte array that getByte returns.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLPlayRecordResp {

    public final static int LEN_HEAD = 12;
    private int cmd;
    private int percentage;
    private int result;
    private int file_packet;
    private int file_size;
    private int available_size;

    private byte[] data;

    public Ex_IOCTRLPlayRecordResp() {

        cmd = -1;
        percentage = 0;
        result = 0;
        file_packet = 0;
        file_size = 0;
        available_size = 0;
    }

    /**
     * In the outgoing packet, byte 0 holds the command 0x0F, byte 2 the low byte of percentage and
     * bytes 8..11 the size; all other bytes stay zero.
     */
    public Ex_IOCTRLPlayRecordResp(int percentage, int size) {

        this.cmd = 0x0F;
        this.percentage = percentage;
        this.available_size = size;

        data = new byte[12];
        Arrays.fill(data, (byte) 0x00);

        data[0] = (byte) this.cmd;
        data[2] = (byte) this.percentage;
        byte[] src = Packet.intToByteArray_Little(size);
        System.arraycopy(src, 0, data, 8, src.length);


    }

    public Ex_IOCTRLPlayRecordResp(byte[] data, int pos) {

        setData(data, pos);
    }

    private void reset() {

        if (data != null) {
            Arrays.fill(data, (byte) 0x00);
        }

        cmd = -1;
        percentage = 0;
        result = 0;
        file_packet = 0;
        file_size = 0;
        available_size = 0;
    }

    public void setData(byte[] data, int pos) {

        // Needs at least LEN_HEAD bytes in the array. On null or shorter input every field returns
        // to its default, with cmd set to -1.
        if (data == null || data.length < LEN_HEAD) {
            reset();
            return;
        }

        cmd = Packet.byteArrayToShort_Little(data, pos + 0);

        percentage = Packet.byteArrayToShort_Little(data, pos + 2);

        result = data[4] & 0xFF;

        file_packet = Packet.byteArrayToShort_Little(data, pos + 6);

        file_size = Packet.byteArrayToInt_Little(data, pos + 8);

        available_size = Packet.byteArrayToInt_Little(data, pos + 8);
    }

    public int getCmd() {
        return cmd;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getResult() {
        return result;
    }

    public int getFilePacket() {
        return file_packet;
    }

    public int getFileSize() {
        return file_size;
    }

    public int getAvailableSize() {
        return available_size;
    }

    /**
     * Converts a byte count to kilobytes by integer division, so 5,242,880 gives 5120.
     */
    public int getDownloadPercentage() {

        return available_size / 1024;
    }

    public int getMaxPercentage() {

        return file_size / 1024;
    }

    /**
     * Null unless the object came from the (percentage, size) constructor, because setData does
     * not store its input.
     */
    public byte[] getByte() {

        return data;
    }

}
