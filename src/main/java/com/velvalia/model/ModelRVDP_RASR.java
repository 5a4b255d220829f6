/*
 * Repeats the ModelRVDP_RAS flag set and detect list and adds security disable and a three-entry
 * extension door chime type list. It extends ModelTypeRVDP directly, not ModelRVDP_RAS, so a
 * change to one does not reach the other. ModelRVDP_RCS and ModelRVDP_RCSR build on it.
 */
package com.velvalia.model;

public class ModelRVDP_RASR extends ModelTypeRVDP {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 11, 3};
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }

    @Override
    public boolean isSupportIntercom() {
        return false;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    @Override
    public boolean isSupportNextMelodyTrack() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }

    /**
     * Turned on here; ModelRVDP_RCSR turns it back off.
     */
    @Override
    public boolean isSupportSecurityDisable() {
        return true;
    }

    /**
     * Three type codes, 0, 1 and 2, in a fresh array on each call; the matching duration list is
     * left to ModelTypeRVDP except in ModelRVDP_RCS.
     */
    @Override
    public byte[] getExtDoorChimeTypeList() {
        return new byte[]{0, 1, 2};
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
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return true;
    }

    /**
     * Only the first lock is set; door lock 2 is whatever ModelTypeRVDP returns.
     */
    @Override
    public boolean isSupportDoorLock1() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }
}
