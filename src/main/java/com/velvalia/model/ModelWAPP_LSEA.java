/*
 * Extends ModelTypeGM for a model with PIR detection, instant alarm, advanced light control, siren
 * settings and an automatic light mode list. Unlike ModelWAPP_LSE it keeps software motion
 * detection and intercom on from ModelTypeGM, and it leaves basic light control off.
 * ModelWAPP_LSEP extends this class, so any change here also changes that model.
 */
package com.velvalia.model;

public class ModelWAPP_LSEA extends ModelTypeGM {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{(byte) 0, (byte) 1};
    }

    @Override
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
    public boolean isSupportTimeStamp() {
        return true;
    }

    @Override
    public boolean isSupportInstantAlarm() {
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
    public int[] getSirenDuringList() {
        return new int[]{15, 30, 60};
    }

    @Override
    public int[] getSirenVolumeList() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }

    @Override
    public int[] getLightAutoModeList() {
        // The values are 0 and 2 with 1 absent, so the entries cannot be treated as a contiguous
        // range.
        return new int[]{0, 2};
    }

    /**
     * Matches the ModelTypeBase default. ModelWAPP_LSEP overrides it to true.
     */
    @Override
    public boolean isSupportPrivateMask() {
        return false;
    }
}
