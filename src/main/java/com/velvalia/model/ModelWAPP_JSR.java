/*
 * Combines ModelWAPP_JS and ModelWAPP_ESR. Like ModelWAPP_JS it turns intercom off, and like
 * ModelWAPP_ESR it adds security disable and sensor binding. It defines no siren lists or RF
 * sensor list, so those queries return null from ModelTypeBase.
 */
package com.velvalia.model;

public class ModelWAPP_JSR extends ModelTypeGM {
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

    @Override
    public boolean isSupportIntercom() {
        // Without this override the answer would be ModelTypeGM's true.
        return false;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return true;
    }

    @Override
    public boolean isSupportSensorBinding() {
        return true;
    }
}
