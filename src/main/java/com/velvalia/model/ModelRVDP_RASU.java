/*
 * Shares the ModelRVDP_RASRA flag fields and most of its flags, but has no door lock override, no
 * chime melody list and no private mask, so ModelTypeRVDP decides those. Instead it supplies a
 * two-entry extension door chime duration list.
 */
package com.velvalia.model;

public class ModelRVDP_RASU extends ModelTypeRVDP {
    /**
     * Each starts true and no method here reassigns it, so the matching getters always return
     * true.
     */
    private boolean bSupportMotionMask = true;
    private boolean bSupportTimeStamp = true;
    private boolean bSupportCloud = true;
    private boolean bSupportRealMultiChannel = true;
    private boolean bSupportFirmwareAutoUpgraid = true;
    @Override
    public byte[] getDetectModesList() {
        // The same unsorted 0, 11, 3 codes as the ModelRVDP_RAS family.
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

    /**
     * Fixed false instead of inherited.
     */
    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    /**
     * Two codes, 0 and 1; ModelRVDP_RCS uses four: 0, 1, 3 and 5.
     */
    @Override
    public byte[] getExtDoorChimeDuringList() {
        return new byte[]{0,1};
    }
}
