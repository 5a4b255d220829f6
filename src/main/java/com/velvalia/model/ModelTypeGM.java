/*
 * Raises the default profile of ModelTypeBase for one family of models. It supplies fixed lists
 * for camera channel, video quality, brightness, environment, flip and extension chime duration,
 * switches the file suffix to ".mp4" and turns seven features on, intercom among them. Every
 * ModelWAPP_ class extends it, directly or, for ModelWAPP_LSEP, through ModelWAPP_LSEA.
 */
package com.velvalia.model;

public class ModelTypeGM extends ModelTypeBase {
    public byte[] getCameraChannelList() {
        return new byte[]{(byte) 0};
    }

    /**
     * The base list without its last value, 6.
     */
    public byte[] getVideoQualityList() {
        return new byte[]{(byte) 2, (byte) 4, (byte) 5};
    }

    public byte[] getVideoBrightnessList() {
        return new byte[]{(byte) 0, (byte) 1, (byte) 2, (byte) 3, (byte) 4};
    }

    public byte[] getVideoEnvironmentList() {
        return new byte[]{(byte) 0, (byte) 1, (byte) 2};
    }

    public byte[] getVideoFlipList() {
        return new byte[]{(byte) 0, (byte) 1, (byte) 2, (byte) 3};
    }

    /**
     * The values run 0, 1, 3, 5 and skip 2 and 4, so a caller cannot assume the entries are
     * consecutive.
     */
    public byte[] getExtDoorChimeDuringList() {
        return new byte[]{(byte) 0, (byte) 1, (byte) 3, (byte) 5};
    }

    public String getVideoSubName() {
        return ".mp4";
    }

    public boolean isSupportMultiHD() {
        return true;
    }

    public boolean isSupportSwMotionDetect() {
        return true;
    }

    public boolean isSupportRecordNow() {
        return true;
    }

    public boolean isSupportEmailNotify() {
        return true;
    }

    public boolean isSupportIntercom() {
        return true;
    }

    public boolean isSupportAdvancedSetting() {
        return true;
    }

    public boolean isSupportLiveViewPassword() {
        return true;
    }
}
