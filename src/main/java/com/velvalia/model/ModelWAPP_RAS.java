/*
 * Reports the WAPP_RAS model's feature set through ModelTypeGM overrides that each return a
 * constant. Intercom is the only capability this class reports as unsupported. Detection is
 * limited to a two-entry mode list.
 */
package com.velvalia.model;

public class ModelWAPP_RAS extends ModelTypeGM {

    /**
     * 是否支持下载视频文件
     */
    @Override
    public boolean isSupportDownloadVideoFile() {
        return true;
    }

    /**
     * 是否支持实时视频抓拍
     */
    @Override
    public boolean isSupportCaptureLiveVideo() {
        return true;
    }

    @Override
    public boolean isSupportTimeStamp(){
        return true;
    }

    /**
     * 是否支持多通道设备
     */
    @Override
    public boolean isSupportRealMultiChannel() {
        return true;
    }

    /**
     * 是否支持对讲
     */
    @Override
    public boolean isSupportIntercom() {
        // Unlike the other boolean queries in this class, which all return true, this one answers
        // false, so intercom is reported as unavailable for this model.
        return false;
    }

    /**
     * 是否支持移动侦测遮罩
     */
    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    /**
     * 侦测模式列表
     */
    public byte[] getDetectModesList() {
        // Holds only modes 0 and 1. A new array per call means no caller can change the list that
        // others receive.
        byte[] list = {(byte) 0, (byte) 1};
        return list;
    }

    /**
     * 是否支持云存储
     */
    @Override
    public boolean isSupportCloud() {
        return true;
    }

    /**
     * 是否支持隐私遮罩
     */
    @Override
    public boolean isSupportPrivateMask() {
        return true;
    }


    /**
     * 是否支持音频
     */
    @Override
    public boolean isSupportAudio() {
        return true;
    }

    /**
     * 是否支持门铃扬声器音量设置
     */
    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }

    /**
     * 是否支持自动升级
     */
    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }
}
