/*
 * Describes the WAPP_QSR model as a ModelTypeGM subtype. Every method returns a constant flag or
 * list, so the answers never depend on state or on the order of calls.
 */
package com.velvalia.model;

/**
 * WAPP_QSR的详细信息
 */
public class ModelWAPP_QSR extends ModelTypeGM {

    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return true;
    }


    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    @Override
    public boolean isSupportAudio() {
        return true;
    }

    @Override
    public byte[] getDetectModesList(){
        // Holds only modes 0 and 3. Mode 1, which the PS, RAS and RASL models list, is left out
        // for this model.
        byte[] list = {(byte) 0, (byte) 3};
        return list;
    }

    /**
     * 声光同步时长设置
     */
    public int[] getSirenDuringList() {
        // Offers four duration choices in ascending order. A new array is made on each call, so a
        // caller's edits cannot leak into later calls.
        int[] list = {30, 60, 120, 180};
        return list;
    }

    /**
     * 声光同步音量设置
     */
    @Override
    public int[] getSirenVolumeList() {
        // Offers six volume levels from 0 through 5, with 0 as the lowest entry.
        int[] sirenVolume = {0, 1, 2, 3, 4, 5};
        return sirenVolume;
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

    /**
     * 是否支持鱼眼镜头
     */
    @Override
    public boolean isSupportFishEyeLens() {
        return true;
    }

    @Override
    public boolean isSupportSensorBinding() {
        return true;
    }


    @Override
    public boolean isSupportSecurityDisable() {
        return true;
    }
}
