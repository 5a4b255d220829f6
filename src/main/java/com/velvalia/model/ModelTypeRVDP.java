/*
 * Mirrors ModelTypeGM's lists and features, with three differences: it has no extension chime
 * duration list and inherits null for it, it reports itself as RVDP, and it turns on extension
 * doorbell and outdoor bell enable. It extends ModelTypeBase directly, so changes made to
 * ModelTypeGM do not reach it, and a change meant for both has to be made in each class.
 */
package com.velvalia.model;

public class ModelTypeRVDP extends ModelTypeBase {
    public byte[] getCameraChannelList() {
        return new byte[]{(byte) 0};
    }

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

    public String getVideoSubName() {
        return ".mp4";
    }

    /**
     * This is the override of isRVDP that returns true.
     */
    public boolean isRVDP() {
        return true;
    }

    public boolean isSupportExtensionDoorbell() {
        return true;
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

    public boolean isSupportOutdoorBellEnable() {
        return true;
    }

    public boolean isSupportAdvancedSetting() {
        return true;
    }

    public boolean isSupportLiveViewPassword() {
        return true;
    }
}
