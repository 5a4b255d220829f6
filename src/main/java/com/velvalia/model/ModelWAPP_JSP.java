/*
 * Answers every query the way ModelWAPP_JS does on top of ModelTypeGM, and also turns light
 * control on. Intercom is off, while PTZ, cloud, time stamps and audio are on. Each feature is set
 * by the literal that its override returns.
 */
package com.velvalia.model;

public class ModelWAPP_JSP extends ModelTypeGM {
    private boolean bSupportFirmwareAutoUpgraid = true;
    private boolean bSupportMotionMask          = true;
    private boolean bSupportRealMultiChannel    = true;
    private boolean bSupportCloud               = true;
    private boolean bSupportTimeStamp           = true;

    @Override
    public byte[] getDetectModesList() {
        return new byte[]{(byte) 0, (byte) 3};
    }

    @Override
    public boolean isSupportMotionMask() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return true;
    }
    @Override
    public boolean isSupportTimeStamp() {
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
    /**
     * Replaces ModelTypeGM's true, so this model reports no intercom.
     */
    @Override
    public boolean isSupportIntercom() {
        return false;
    }
    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return true;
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
    public boolean isSupportPTZ_Advanced() {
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

    /**
     * This is the one query where this class differs from ModelWAPP_JS. ModelWAPP_MS and
     * ModelWAPP_LSE also turn it on.
     */
    @Override
    public boolean isSupportLightControl() {
        return true;
    }
}
