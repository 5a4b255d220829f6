/*
 * Extends ModelTypeGM with PTZ and advanced PTZ, cloud, time stamps, motion masks, screen
 * orientation, live capture, firmware auto upgrade, audio and video download, and detect modes 0
 * and 3. It equals ModelWAPP_ESR minus security disable, sensor binding, the siren lists and the
 * RF sensor list. Unlike ModelWAPP_JS, it leaves ModelTypeGM's intercom on.
 */
package com.velvalia.model;

public class ModelWAPP_ES extends ModelTypeGM {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{(byte) 0, (byte) 3};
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
    public boolean isSupportPTZ() {
        return true;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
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
}
