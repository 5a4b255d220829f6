/*
 * Adds three things to the ModelRVDP_RAS-style flag set: a door chime melody list of eight
 * entries, door chime melody support and private mask. Five of its flags are read from instance
 * fields rather than from literals. Nothing in the class writes those fields after construction,
 * so their answers match a literal true.
 */
package com.velvalia.model;

public class ModelRVDP_RASRA  extends ModelTypeRVDP {
    /**
     * Each starts true per instance and no method here assigns it, so every getter reading one of
     * these returns true for every object.
     */
    private boolean bSupportMotionMask = true;
    private boolean bSupportTimeStamp = true;
    private boolean bSupportCloud = true;
    private boolean bSupportRealMultiChannel = true;
    private boolean bSupportFirmwareAutoUpgraid = true;

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 11, 3};
    }

    /**
     * Entries 1 through 8 in order, rebuilt on each call so that a caller changing the array does
     * not affect the next call.
     */
    @Override
    public int[] getDoorChimeMelodyList() {
        return new int[]{0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8};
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
        // Reads the field above rather than a literal.
        return bSupportRealMultiChannel;
    }

    @Override
    public boolean isSupportNextMelodyTrack() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return bSupportTimeStamp;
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
        return bSupportCloud;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return bSupportFirmwareAutoUpgraid;
    }

    @Override
    public boolean isSupportMelody() {
        return true;
    }

    @Override
    public boolean isSupportMotionMask() {
        return bSupportMotionMask;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    /**
     * Private mask is on here, as it is in ModelDC_X2 and ModelSMH_T1R.
     */
    @Override
    public boolean isSupportPrivateMask() {
        return true;
    }

    @Override
    public boolean isSupportDoorChimeMelody() {
        return true;
    }
}
