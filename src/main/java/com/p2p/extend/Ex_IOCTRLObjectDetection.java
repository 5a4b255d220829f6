/*
 * Holds per-class object detection settings and two firmware identifiers, and converts them to and
 * from a fixed 240-byte packet. setData splits the packet into three header bytes, two KL520FwId
 * records and the enable, sensitivity and visible arrays, each indexed by class id. getData writes
 * the same fields back to the same offsets and leaves every other byte zero. The per-class getters
 * and setters all go through getSetting and setSetting, which read and write the three arrays at
 * one index. getData needs a prior setData with at least LEN_HEAD bytes, because only that path
 * creates the firmware identifiers.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLObjectDetection {

    public final static int OD_CLS_ID_NULL = 0;
    public final static int OD_CLS_ID_PERSON = 1;
    public final static int OD_CLS_ID_CAR = 2;
    public final static int OD_CLS_ID_PET = 3;
    /**
     * Length of each per-class array, so class ids 0 to 15 index directly into enable, sensitivity
     * and visible.
     */
    public static final int MAX_OD_CLS_NUM = 16;
    /**
     * The fields used end at byte 175, so bytes 3, 52..79, 112..159 and 176..239 are written as
     * zero.
     */
    public static final int LEN_HEAD = 240;
    public static final int DATA_BLOCKS = MAX_OD_CLS_NUM * 5;
    private static final String TAG = Ex_IOCTRLObjectDetection.class.getSimpleName();
    private final byte[] enable = new byte[MAX_OD_CLS_NUM];
    private final byte[] sensitivity = new byte[MAX_OD_CLS_NUM];
    private final byte[] visible = new byte[MAX_OD_CLS_NUM];
    /**
     * Set true by each setData that receives a full packet; null or short input leaves it as it
     * was, and nothing in this class sets it back to false.
     */
    public boolean dataUpdated = false;
    private byte motionTrigger;
    private byte kneronEnable;
    private byte score;
    private KL520FwId currentFwId;
    private KL520FwId remoteFwId;

    public void setData(byte[] bytes) {

        // Null or anything shorter than LEN_HEAD leaves the header bytes and firmware IDs
        // unchanged and only clears the three per-class arrays through reset.
        if (bytes != null && bytes.length >= LEN_HEAD) {
            motionTrigger = bytes[0];
            kneronEnable = bytes[1];
            score = bytes[2];
            // Each firmware ID takes 24 bytes, so the current one spans bytes 4..27 and the remote
            // one spans 28..51.
            currentFwId = new KL520FwId(bytes, 4);
            remoteFwId = new KL520FwId(bytes, 4 + 24);
            // The offset is 4 + 48 + 28 = 80, which skips the 28 bytes after the second firmware
            // ID. enable fills bytes 80..95 and sensitivity follows at 96..111.
            System.arraycopy(bytes, 4 + 24 * 2 + 28, enable, 0, MAX_OD_CLS_NUM);
            System.arraycopy(bytes, 4 + 24 * 2 + 28 + MAX_OD_CLS_NUM, sensitivity, 0, MAX_OD_CLS_NUM);
            // 8 * 16 + 32 = 160, so visible occupies bytes 160..175, with a gap of 48 bytes after
            // sensitivity.
            System.arraycopy(bytes, 8 * MAX_OD_CLS_NUM + 32, visible, 0, MAX_OD_CLS_NUM);
            dataUpdated = true;
        } else {
            reset();
        }

        // This logs after either branch, so a rejected packet logs the zeros that reset has just
        // written.
        Log.d(TAG, "setData, \nPerson score=" +
                sensitivity[OD_CLS_ID_PERSON] +
                " enabled=" + (enable[OD_CLS_ID_PERSON] == 0x01) +
                " visible=" + (visible[OD_CLS_ID_PERSON] == 0x01) +
                "\nPet score=" +
                sensitivity[OD_CLS_ID_PET] +
                " enabled=" + (enable[OD_CLS_ID_PET] == 0x01) +
                " visible=" + (visible[OD_CLS_ID_PET] == 0x01) +
                " \nVehicle score=" +
                sensitivity[OD_CLS_ID_CAR] +
                " enabled=" + (enable[OD_CLS_ID_CAR] == 0x01) +
                " visible=" + (visible[OD_CLS_ID_CAR] == 0x01)
        );

    }

    public byte[] getData() {

        byte[] res = new byte[LEN_HEAD];
        Arrays.fill(res, (byte) 0x00);

        res[0] = motionTrigger;
        res[1] = kneronEnable;
        res[2] = score;

        // Byte 3 stays zero, and the firmware IDs start at 4, mirroring the offsets setData reads.
        int pos = 4;

        byte[] fwid = currentFwId.getData();
        System.arraycopy(fwid, 0, res, pos, fwid.length);
        pos += fwid.length;

        fwid = remoteFwId.getData();
        System.arraycopy(fwid, 0, res, pos, fwid.length);
        pos += fwid.length;

        // Skips the same 28 bytes that setData skips, landing on offset 80 for enable.
        pos += 28;

        System.arraycopy(enable, 0, res, pos, enable.length);
        pos += enable.length;

        System.arraycopy(sensitivity, 0, res, pos, sensitivity.length);
        pos += sensitivity.length;

        // Always lands on 160 whatever pos is: coming from 112 it adds 128 - 112 + 32 = 48,
        // matching the visible offset in setData.
        pos += 8 * MAX_OD_CLS_NUM - pos + 32;

        System.arraycopy(visible, 0, res, pos, visible.length);

        return res;
    }

    private void reset() {

        Arrays.fill(enable, (byte) 0x00);
        Arrays.fill(sensitivity, (byte) 0x00);
        Arrays.fill(visible, (byte) 0x00);
    }

    public String getCurrentAiVersion() {

        return (currentFwId == null) ? null : currentFwId.gerVersion();
    }

    public String getRemoteAiVersion() {

        return (remoteFwId == null) ? null : remoteFwId.gerVersion();
    }

    public boolean newFirmwareFound() {

        // A remote ID counts as a new firmware only when its first integer is positive; zero or a
        // negative value returns false.
        return (remoteFwId != null) && (remoteFwId.sCpuVersion > 0);
    }

    public boolean personVisible() {

        return getPerson().visible;
    }

    public boolean personEnabled() {

        return getPerson().enabled();
    }

    public int getPersonScore() {

        return getPerson().score;
    }

    public ObjectDetectionSetting getPerson() {

        return getSetting(OD_CLS_ID_PERSON);
    }

    public void setPerson(int score, boolean enable, boolean visible) {

        setSetting(OD_CLS_ID_PERSON, score, enable, visible);
    }

    public boolean petVisible() {

        return getPet().visible;
    }

    public boolean petEnabled() {

        return getPet().enabled();
    }

    public int getPetScore() {

        return getPet().score;
    }

    public ObjectDetectionSetting getPet() {

        return getSetting(OD_CLS_ID_PET);
    }

    public void setPet(int score, boolean enable, boolean visible) {

        setSetting(OD_CLS_ID_PET, score, enable, visible);
    }

    public boolean vehicleVisible() {

        return getVehicle().visible;
    }

    public boolean vehicleEnabled() {

        return getVehicle().enabled();
    }

    public int getVehicleScore() {

        return getVehicle().score;
    }

    public ObjectDetectionSetting getVehicle() {

        return getSetting(OD_CLS_ID_CAR);
    }

    public void setVehicle(int score, boolean enable, boolean visible) {

        setSetting(OD_CLS_ID_CAR, score, enable, visible);
    }

    public ObjectDetectionSetting getSetting(int clsId) {

        // Returns a fresh snapshot of the three arrays at clsId, so changing the result does not
        // alter this object. Ids of 16 or more give a zero score with enable and visible false.
        if (clsId < MAX_OD_CLS_NUM)
            return new ObjectDetectionSetting(sensitivity[clsId], enable[clsId], visible[clsId]);

        return new ObjectDetectionSetting((byte) 0, (byte) 0, (byte) 0);
    }

    public void setSetting(int clsId, int score, boolean enable, boolean visible) {

        // Out-of-range ids are ignored without any signal. Only the low byte of the score is kept,
        // so 200 is stored as -56 and getPersonScore then returns -56. The booleans are stored as
        // 0x01 or 0x00.
        if (clsId >= 0 && clsId < MAX_OD_CLS_NUM) {

            this.sensitivity[clsId] = (byte) score;

            this.enable[clsId] = (byte) (enable ? 0x01 : 0x00);

            this.visible[clsId] = (byte) (visible ? 0x01 : 0x00);
        }
    }

    /**
     * Six 4-byte integers in a 24-byte block. The constructor and getData use the same offsets 0,
     * 4, 8, 12, 16 and 20, so a parsed ID writes back to the same layout.
     */
    private static class KL520FwId {

        int sCpuVersion;
        int sCpuBuild;
        int nCpuVersion;
        int nCpuBuild;
        int modelVersion;
        int modelBuild;

        public KL520FwId(byte[] bytes, int pos) {

            this.sCpuVersion = Packet.byteArrayToInt_Little(bytes, pos);
            this.sCpuBuild = Packet.byteArrayToInt_Little(bytes, pos + 4);
            this.nCpuVersion = Packet.byteArrayToInt_Little(bytes, pos + 8);
            this.nCpuBuild = Packet.byteArrayToInt_Little(bytes, pos + 12);
            this.modelVersion = Packet.byteArrayToInt_Little(bytes, pos + 16);
            this.modelBuild = Packet.byteArrayToInt_Little(bytes, pos + 20);
        }

        /**
         * Uses only the two CPU fields, giving versions in uppercase hex and builds in decimal.
         * For example, sCpuVersion 0x1A, sCpuBuild 5, nCpuVersion 2 and nCpuBuild 7 give
         * "1A.5-2.7"; the model fields are not included.
         */
        public String gerVersion() {

            return String.format("%s.%s-%s.%s",
                    Integer.toString(sCpuVersion, 16).toUpperCase(),
                    sCpuBuild,
                    Integer.toString(nCpuVersion, 16).toUpperCase(),
                    nCpuBuild);
        }

        public byte[] getData() {

            byte[] src = new byte[24];
            byte[] dest = null;

            dest = Packet.intToByteArray_Little(sCpuVersion);
            System.arraycopy(dest, 0, src, 0, dest.length);

            dest = Packet.intToByteArray_Little(sCpuBuild);
            System.arraycopy(dest, 0, src, 4, dest.length);

            dest = Packet.intToByteArray_Little(nCpuVersion);
            System.arraycopy(dest, 0, src, 8, dest.length);

            dest = Packet.intToByteArray_Little(nCpuBuild);
            System.arraycopy(dest, 0, src, 12, dest.length);

            dest = Packet.intToByteArray_Little(modelVersion);
            System.arraycopy(dest, 0, src, 16, dest.length);

            dest = Packet.intToByteArray_Little(modelBuild);
            System.arraycopy(dest, 0, src, 20, dest.length);

            return src;
        }
    }

    private static class ObjectDetectionSetting {

        byte score;
        boolean enable;
        boolean visible;

        /**
         * Only exactly 0x01 becomes true for enable and visible; any other non-zero byte reads as
         * false.
         */
        public ObjectDetectionSetting(byte score, byte enable, byte visible) {
            super();
            this.score = score;
            this.enable = (enable == 0x01);
            this.visible = (visible == 0x01);
        }

        public boolean enabled() {
            return enable;
        }

        public boolean visible() {
            return visible;
        }
    }
}
