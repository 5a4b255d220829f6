/*
 * Extends ModelTypeGM for a model with PIR detection, motion mask, and both basic and advanced
 * light control, with detect modes 0 and 1 only. Software motion detection is switched off.
 * Intercom is not overridden and stays true from ModelTypeGM, and neither cloud nor screen
 * orientation is enabled.
 */
package com.velvalia.model;

public class ModelWAPP_LSE extends ModelTypeGM {
    @Override
    public byte[] getDetectModesList() {
        // Two entries, without 3. ModelWAPP_LSEA uses the same list.
        return new byte[]{(byte) 0, (byte) 1};
    }

    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    @Override
    public boolean isSupportPirDetect() {
        return true;
    }

    @Override
    public boolean isSupportSwMotionDetect() {
        return false;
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
    public boolean isSupportCaptureLiveVideo() {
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
    public boolean isSupportLightControlAdvanced() {
        return true;
    }

    @Override
    public boolean isSupportLightControl() {
        return true;
    }
}
