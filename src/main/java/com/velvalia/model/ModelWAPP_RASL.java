/*
 * Answers feature queries for the WAPP_RASL model with constants and matches the RAS model's
 * answers. No intercom query is declared here, so that answer is inherited.
 */
package com.velvalia.model;

public class ModelWAPP_RASL extends ModelTypeGM {

    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp(){
        return true;
    }

    public boolean isSupportRealMultiChannel() {
        return true;
    }

    public boolean isSupportMotionMask() {
        return true;
    }

    /**
     * 侦测模式列表
     */
    public byte[] getDetectModesList() {
        // Holds modes 0 and 1, the same as the RAS model, and the array is rebuilt on each call.
        byte[] list = {(byte) 0, (byte) 1};
        return list;
    }

    public boolean isSupportCloud() {
        return true;
    }

    public boolean isSupportPrivateMask() {
        return true;
    }

    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }

    /**
     * 是否支持自动升级
     */
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }
}
