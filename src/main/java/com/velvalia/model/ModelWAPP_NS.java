/*
 * Extends ModelTypeGM much like ModelWAPP_MS, with PIR detection, cloud, motion mask and detect
 * modes 0, 1 and 3. It has no light control and turns a fish-eye lens flag on. It does not
 * override intercom, so unlike ModelWAPP_MS it reports intercom support from ModelTypeGM.
 */
package com.velvalia.model;

public class ModelWAPP_NS extends ModelTypeGM {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{(byte) 0, (byte) 1, (byte) 3};
    }

    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
    public boolean isSupportPirDetect() {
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
    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportFishEyeLens() {
        // This is the override of isSupportFishEyeLens that returns true.
        return true;
    }
}
