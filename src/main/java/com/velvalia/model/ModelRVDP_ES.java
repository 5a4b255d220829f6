/*
 * Reports true for sensor binding, file download, time stamp, live capture, audio, audio
 * notification, firmware auto-upgrade and both door locks. Cloud, melody, motion mask, real
 * multi-channel and PTZ are not overridden, so ModelTypeRVDP decides them.
 */
package com.velvalia.model;

public class ModelRVDP_ES extends ModelTypeRVDP {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 3};
    }

    /**
     * Sensor binding is on here, as it is in ModelRVDP_HSR.
     */
    @Override
    public boolean isSupportSensorBinding() {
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
    public boolean isSupportFirmwareAutoUpgraid() {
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

}
