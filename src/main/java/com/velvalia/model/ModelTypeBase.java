/*
 * Supplies the default answer to each capability query it defines: every boolean query returns
 * false, every list query returns null except the video quality list, and the video file suffix is
 * ".avi". Subclasses override only the queries whose answers differ. Java dispatches to the
 * most-derived override, so a query that no class in a chain overrides falls back to the value
 * here. The class keeps no fields or state, so each query returns the same answer whatever the
 * call order.
 */
package com.velvalia.model;

/**
 * The class is concrete rather than abstract, so it can be instantiated directly and then reports
 * this default profile.
 */
public class ModelTypeBase implements ModelInterface {
    /**
     * Returns null rather than an empty array. A caller must check for null before reading the
     * length or looping, or it gets a NullPointerException. The same holds for every list query
     * below that returns null.
     */
    public int[] getRecCycleTimeList() {
        return null;
    }

    /**
     * Null here; ModelTypeGM and ModelTypeRVDP replace it with a one-element array holding 0.
     */
    public byte[] getCameraChannelList() {
        return null;
    }

    /**
     * This is the one list with a non-null default. A new array is built on each call, so a caller
     * that changes its copy does not change what later calls return. ModelTypeGM and ModelTypeRVDP
     * narrow it to three entries by dropping the last value, 6.
     */
    public byte[] getVideoQualityList() {
        return new byte[]{(byte) 2, (byte) 4, (byte) 5, (byte) 6};
    }

    public byte[] getVideoBrightnessList() {
        return null;
    }

    public byte[] getVideoEnvironmentList() {
        return null;
    }

    public byte[] getVideoFlipList() {
        return null;
    }

    public int[] getVideoFrameRateList() {
        return null;
    }

    public int[] getDoorChimeMelodyList() {
        return null;
    }

    public byte[] getExtDoorChimeTypeList() {
        return null;
    }

    public byte[] getExtDoorChimeDuringList() {
        return null;
    }

    public int[] getPowerSavingTimeList() {
        return null;
    }

    public int[] getSirenVolumeList() {
        return null;
    }

    public int[] getSirenDuringList() {
        return null;
    }

    public byte[] getMotionDetectList() {
        return null;
    }

    public byte[] getDetectModesList() {
        return null;
    }

    public int[] getLightAutoModeList() {
        return null;
    }

    public int[] getRfSensorList() {
        return null;
    }

    /**
     * The suffix includes the leading dot. ModelTypeGM and ModelTypeRVDP return ".mp4" instead,
     * and their subclasses inherit that.
     */
    public String getVideoSubName() {
        return ".avi";
    }

    /**
     * A subclass turns a feature on by overriding its query to return true. A further subclass can
     * turn it off again the same way, as ModelWAPP_CS does with the intercom that ModelTypeGM
     * enables.
     */
    public boolean isSupportPirDetect() {
        return false;
    }

    public boolean isSocSolution() {
        return false;
    }

    public boolean isSupportIntercom() {
        return false;
    }

    public boolean isSupportADPCM() {
        return false;
    }

    public boolean isSupportOutdoorBellEnable() {
        return false;
    }

    public boolean isSupportExtensionDoorbell() {
        return false;
    }

    public boolean isCameraHub() {
        return false;
    }

    public boolean isSupportTimeStamp() {
        return false;
    }

    public boolean isSupportPrivateMask() {
        return false;
    }

    public boolean isSupportMultiHD() {
        return false;
    }

    public boolean isSupportNextMelodyTrack() {
        return false;
    }

    public boolean isSupportMelody() {
        return false;
    }

    public boolean isSupportAudioNotification() {
        return false;
    }

    public boolean isSupportLightControlAdvanced() {
        return false;
    }

    public boolean isSupportWkLightControl() {
        return false;
    }

    public boolean isSupportLightControl() {
        return false;
    }

    public boolean isSupportLightAuto() {
        return false;
    }

    public boolean isSupportPTZ() {
        return false;
    }

    public boolean isSupportPTZ_Advanced() {
        return false;
    }

    public boolean isSupportSwMotionDetect() {
        return false;
    }

    public boolean isSupportMotionTracking() {
        return false;
    }

    public boolean isSupportCloud() {
        return false;
    }

    public boolean isSupportRecordNow() {
        return false;
    }

    public boolean isSupportEmailNotify() {
        return false;
    }

    public boolean isSupportMotionMask() {
        return false;
    }

    public boolean isSupportFishEyeLens() {
        return false;
    }

    public boolean isSupportDownloadVideoFile() {
        return false;
    }

    public boolean isSupportDoorbellSpeakerVolume() {
        return false;
    }

    public boolean isSupportFirmwareAutoUpgraid() {
        return false;
    }

    public boolean isSupportRealMultiChannel() {
        return false;
    }

    public boolean isSupportSensorBinding() {
        return false;
    }

    public boolean isSupportLiveViewPassword() {
        return false;
    }

    public boolean isSupportVideoScreenOrientation() {
        return false;
    }

    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

    public boolean isSupportDoorLock1() {
        return false;
    }

    public boolean isSupportDoorLock2() {
        return false;
    }

    public boolean isSupportDoorChimeMelody() {
        return false;
    }

    public boolean isSupportInstantAlarm() {
        return false;
    }

    public boolean isSupportCaptureLiveVideo() {
        return false;
    }

    public boolean isSupportSecurityDisable() {
        return false;
    }

    public boolean isSupportAdvancedSetting() {
        return false;
    }

    /**
     * ModelTypeRVDP is the class that overrides this to return true.
     */
    public boolean isRVDP() {
        return false;
    }

    public boolean isSupportAudio() {
        return false;
    }
}
