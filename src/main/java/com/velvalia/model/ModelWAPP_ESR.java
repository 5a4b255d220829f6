/*
 * Builds on ModelTypeGM with the same overrides as ModelWAPP_ES. It adds security disable, sensor
 * binding, siren volume and duration lists, and an RF sensor list. Intercom is not overridden, so
 * it stays true from ModelTypeGM.
 */
package com.velvalia.model;

public class ModelWAPP_ESR extends ModelTypeGM {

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
    public boolean isSupportSecurityDisable() {
        return true;
    }

    @Override
    public boolean isSupportSensorBinding() {
        return true;
    }

    @Override
    public int[] getSirenVolumeList() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }

    @Override
    public int[] getSirenDuringList() {
        return new int[]{15, 30, 60};
    }

    @Override
    public int[] getRfSensorList() {
        // Six values that are not in ascending order, since 56 comes before 55. A caller that
        // needs a sorted list, for instance for a binary search, must sort the array first. Each
        // call builds a new array, so sorting the returned one changes nothing for later calls.
        return new int[]{16, 17, 22, 56, 55, 27};
    }
}
