/*
 * Defines a ModelTypeRVDP model with bidirectional intercom in place of plain intercom, along with
 * screen orientation, next melody track and a three-code detect list, plus the audio, cloud,
 * melody, motion mask, download and live capture flags. Only the first door lock is overridden to
 * true; the second comes from ModelTypeRVDP.
 */
package com.velvalia.model;

public class ModelRVDP_RAS extends ModelTypeRVDP {
    /**
     * The order is 0, 11, 3, not ascending, and the same array appears in ModelRVDP_RASR,
     * ModelRVDP_RASRA and ModelRVDP_RASU.
     */
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{0, 11, 3};
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }
    @Override
    public boolean isSupportVideoScreenOrientation() {
        return true;
    }

    /**
     * Off while bidirectional intercom above is on; ModelRVDP_RCS and ModelRVDP_RCSR flip both.
     */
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
    public boolean isSupportDoorLock1() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }
}
