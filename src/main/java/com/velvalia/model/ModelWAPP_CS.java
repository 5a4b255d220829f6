/*
 * Extends ModelTypeGM for a model with PIR detection, motion masks, cloud, time stamps, live
 * capture and video download. It has a three-entry detect mode list. It turns intercom off,
 * replacing ModelTypeGM's true, while audio is reported on through isSupportAudio.
 */
package com.velvalia.model;

public class ModelWAPP_CS extends ModelTypeGM {

    @Override
    public byte[] getDetectModesList() {
        // Entries 0, 1 and 3, the same as ModelWAPP_LS, ModelWAPP_MS and ModelWAPP_NS. Every class
        // here whose list contains 1 also returns true from isSupportPirDetect.
        return new byte[]{(byte) 0, (byte) 1, (byte) 3};
    }

    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportPirDetect() {
        return true;
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    @Override
    public boolean isSupportIntercom() {
        return false;
    }

    @Override
    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }
}
