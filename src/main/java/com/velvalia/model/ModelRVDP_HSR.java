/*
 * Combines the ModelRVDP_EGS flag set, including next melody track and the three-code detect list,
 * with security disable, sensor binding and video screen orientation; PTZ is explicitly false, and
 * anything not overridden comes from ModelTypeRVDP.
 */
package com.velvalia.model;

public class ModelRVDP_HSR extends ModelTypeRVDP {

    /**
     * Same 0, 1, 3 codes as ModelRVDP_EGS.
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
     * Fixed false rather than inherited from ModelTypeRVDP.
     */
    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    /**
     * Among the direct ModelTypeRVDP subclasses here, only this class and ModelRVDP_RASR set this
     * true.
     */
    @Override
    public boolean isSupportSecurityDisable() {
        return true;
    }

    /**
     * Shared with ModelRVDP_ES, which lacks the cloud and melody flags this class turns on.
     */
    @Override
    public boolean isSupportSensorBinding() {
        return true;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return true;
    }
}
