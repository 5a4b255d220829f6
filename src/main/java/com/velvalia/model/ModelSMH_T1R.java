/*
 * Describes a camera hub: isCameraHub reports true and getCameraChannelList offers channels 0 and
 * 1. It pairs the ModelRVDP_RAS-style intercom setting, bidirectional on and plain off, with PIR
 * detection, doorbell speaker volume, private mask and a detect list of 0 and 1. It also uses the
 * same always-true flag fields as ModelRVDP_RASRA.
 */
package com.velvalia.model;

public class ModelSMH_T1R extends ModelTypeRVDP {
    /**
     * Set true at construction and never reassigned in this class, so the five getters reading
     * them return true.
     */
    private boolean bSupportMotionMask = true;
    private boolean bSupportTimeStamp = true;
    private boolean bSupportCloud = true;
    private boolean bSupportRealMultiChannel = true;
    private boolean bSupportFirmwareAutoUpgraid = true;

    @Override
    public byte[] getCameraChannelList() {
        return new byte[]{0x0, 0x1};
    }

    @Override
    public boolean isCameraHub() {
        return true;
    }

    /**
     * Codes 0 and 1 only, without the 3 that every other ModelTypeRVDP model here includes.
     */
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 1};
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

    /**
     * PIR detection is set true only in this class among the models here.
     */
    @Override
    public boolean isSupportPirDetect() {
        return true;
    }
    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }
    public boolean isSupportPrivateMask() {
        return true;
    }
}
