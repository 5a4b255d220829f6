/*
 * Carries the same true flags as ModelRVDP_DSI, adds next melody track, and extends the detect
 * mode list with code 1; PTZ stays false, and everything else comes from ModelTypeRVDP.
 */
package com.velvalia.model;

public class ModelRVDP_EGS extends ModelTypeRVDP {

    /**
     * Three codes, 0, 1 and 3: one more than the pair in ModelRVDP_DSI.
     */
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1, 3};
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    /**
     * The one flag this class sets that ModelRVDP_DSI does not.
     */
    @Override
    public boolean isSupportNextMelodyTrack() {
        return true;
    }

    @Override
    public boolean isSupportAudioNotification() {
        return true;
    }

    @Override
    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    @Override
    public boolean isSupportMelody() {
        return true;
    }

    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return true;
    }

    /**
     * Held false explicitly rather than left to ModelTypeRVDP.
     */
    @Override
    public boolean isSupportPTZ() {
        return false;
    }
}
