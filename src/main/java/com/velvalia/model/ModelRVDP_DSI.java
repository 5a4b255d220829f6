/*
 * Fixes a ModelTypeRVDP model's answers for audio, audio notification, cloud, firmware
 * auto-upgrade, melody, motion mask, time stamp, live capture, real multi-channel, file download
 * and both door locks to true, and PTZ to false; anything not overridden comes from ModelTypeRVDP.
 */
package com.velvalia.model;

public class ModelRVDP_DSI extends ModelTypeRVDP {
    /**
     * Two detect mode codes, the same pair as ModelRVDP_ES and ModelSAPP_IS.
     */
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3};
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
     * Stated false here so the answer stays fixed whatever ModelTypeRVDP returns.
     */
    @Override
    public boolean isSupportPTZ() {
        return false;
    }
}
