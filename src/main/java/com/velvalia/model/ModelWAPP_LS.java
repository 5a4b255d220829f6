/*
 * Extends ModelTypeGM for a model with PIR detection and automatic light, detect modes 0, 1 and 3,
 * and intercom off. Software motion detection is turned off, replacing ModelTypeGM's true. Unlike
 * most sibling classes it enables neither cloud nor motion mask, so both stay false from
 * ModelTypeBase.
 */
package com.velvalia.model;

public class ModelWAPP_LS extends ModelTypeGM {
    @Override
    public byte[] getDetectModesList() {
        return new byte[]{(byte) 0, (byte) 1, (byte) 3};
    }
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    @Override
    public boolean isSupportPirDetect() {
        return true;
    }

    /**
     * Replaces ModelTypeGM's true. ModelWAPP_LSE does the same, while ModelWAPP_LSEA keeps it on.
     */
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
    public boolean isSupportVideoScreenOrientation() {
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
    public boolean isSupportLightAuto() {
        return true;
    }

    @Override
    public boolean isSupportIntercom() {
        return false;
    }

    @Override
    public boolean isSupportRecordNow() {
        return true;
    }
}
