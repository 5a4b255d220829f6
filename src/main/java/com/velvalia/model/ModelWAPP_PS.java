/*
 * Declares what the WAPP_PS model supports by overriding ModelTypeGM feature queries with constant
 * answers, so callers can check a feature before offering it.
 */
package com.velvalia.model;

/**
 * WAPP_PS的详细信息
 */
public class ModelWAPP_PS extends ModelTypeGM {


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

    @Override
   public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public byte[] getDetectModesList() {
        // Holds modes 0, 1 and 3. A fresh array is built on every call, so a caller that edits the
        // returned modes cannot alter what later calls see.
        byte[] list = {(byte) 0, (byte) 1, (byte) 3};
        return list;
    }

    @Override
    public boolean isSupportCloud() {
        return true;
    }

    @Override
   public boolean isSupportVideoScreenOrientation() {
        return true;
    }

    @Override
   public boolean isSupportAudio() {
        return true;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
    }

}
