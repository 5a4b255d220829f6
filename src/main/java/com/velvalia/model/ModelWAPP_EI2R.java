/*
 * Extends ModelTypeGM with PTZ and advanced PTZ, cloud, time stamps, sensor binding, security
 * disable and siren settings, and keeps ModelTypeGM's intercom on. Its answers match ModelWAPP_ESR
 * except that it defines no RF sensor list, so getRfSensorList still returns null here.
 */
package com.velvalia.model;

public class ModelWAPP_EI2R extends ModelTypeGM {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{(byte) 0, (byte) 3};
    }

    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public int[] getSirenVolumeList() {
        // Six consecutive levels from 0 to 5. ModelWAPP_ESR and ModelWAPP_LSEA use the same list.
        return new int[]{0, 1, 2, 3, 4, 5};
    }

    @Override
    public int[] getSirenDuringList() {
        // Three values that are not consecutive, 15, 30 and 60, so a caller has to offer these
        // exact values rather than a range. ModelWAPP_ESR and ModelWAPP_LSEA use the same list.
        return new int[]{15, 30, 60};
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
}
