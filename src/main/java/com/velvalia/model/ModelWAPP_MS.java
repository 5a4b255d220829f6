/*
 * Extends ModelTypeGM for a model with PIR detection, motion mask, cloud, light control, time
 * stamps, audio and video download, with detect modes 0, 1 and 3. Both intercom and sensor binding
 * are answered false. For intercom this replaces ModelTypeGM's true.
 */
package com.velvalia.model;

public class ModelWAPP_MS extends ModelTypeGM {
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
    public boolean isSupportLightControl() {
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

    /**
     * Returns false, as ModelTypeBase already does. ModelWAPP_EI2R, ModelWAPP_ESR and
     * ModelWAPP_JSR are the classes that answer true.
     */
    @Override
    public boolean isSupportSensorBinding() {
        return false;
    }

    @Override
    public boolean isSupportIntercom() {
        return false;
    }
}
