/*
 * Declares the capability queries a device model answers: boolean feature flags, getters for
 * option lists as byte or int arrays, and a video sub-name string. Concrete model classes form an
 * inheritance chain in which each class overrides only the answers that differ from its parent,
 * and base classes such as ModelTypeRVDP, ModelWAPP_ES and ModelWAPP_ESR supply the rest. Because
 * the model classes override only a subset, a method added here must be implemented by those base
 * classes.
 */
package com.velvalia.model;

public interface ModelInterface {

    public boolean isSupportAudio();
    public boolean isSupportADPCM();
    public boolean isSupportEmailNotify();
    public boolean isSupportAudioNotification();
    /**
     * Models set this and isSupportIntercom as a pair: the ModelRVDP_RAS family answers true here
     * and false there, while ModelRVDP_RCS and ModelRVDP_RCSR do the reverse.
     */
    public boolean isSupportBiDirectionalIntercom();
    public boolean isSupportTimeStamp();
    public boolean isSupportCaptureLiveVideo();
    public boolean isSupportCloud();
    public boolean isSupportFirmwareAutoUpgraid();
    public boolean isSupportDownloadVideoFile();
    public  boolean  isSupportRealMultiChannel();
    public boolean isSupportRecordNow();

    public boolean isSupportSwMotionDetect();

    public boolean isSupportPirDetect();
    public boolean isSupportMotionMask();
    public boolean isSupportFishEyeLens ();
    public boolean isSupportLiveViewPassword();
    public boolean isSupportMultiHD();
    public boolean isSupportMelody();
    public boolean isSupportNextMelodyTrack();
    public boolean isSupportSensorBinding();
    public boolean isSupportVideoScreenOrientation();
    public boolean isSupportAdvancedSetting();

    public boolean isSupportDoorLock1();
    public boolean isSupportDoorLock2();
    public boolean isSupportPTZ();
    public boolean isSupportPTZ_Advanced();
    public boolean isSupportInstantAlarm();
    public boolean isSupportIntercom();
    /**
     * ModelSMH_T1R answers true here and returns two channels from getCameraChannelList.
     */
    public boolean isCameraHub();
    public boolean isSupportSecurityDisable();
    public boolean isSupportExtensionDoorbell();

    public boolean isSupportDoorChimeMelody();
    public boolean isSupportLightAuto();
    public boolean isSupportOutdoorBellEnable();
    public boolean isSupportWkLightControl();
    public boolean isSupportLightControl();
    public boolean isSupportLightControlAdvanced();
    public boolean isSupportDoorbellSpeakerVolume();
    public boolean isSupportMotionTracking();
    public boolean isSupportPrivateMask();
    /**
     * Codes are not sorted in every model; ModelRVDP_RAS, for example, returns 0, 11, 3, so treat
     * the array as an ordered list and not as a range.
     */
    public byte[] getDetectModesList();
    public boolean isRVDP();
    public boolean isSocSolution();
    public byte[] getVideoEnvironmentList();
    public byte[] getVideoQualityList();
    public int[] getVideoFrameRateList();
    public byte[] getVideoBrightnessList();
    public byte[] getVideoFlipList();
    public byte[] getMotionDetectList();
    public byte[] getExtDoorChimeTypeList();
    public byte[] getExtDoorChimeDuringList();
    public int[] getLightAutoModeList();
    /**
     * May return null, as ModelDP_D2 and ModelDP_D2L do, so check for null before reading its
     * length.
     */
    public int[] getRfSensorList();
    public int[] getDoorChimeMelodyList();
    public byte[] getCameraChannelList();
    public int[] getRecCycleTimeList();
    public int[] getPowerSavingTimeList();
    public int[] getSirenVolumeList();
    public int[] getSirenDuringList();
    public String getVideoSubName();
}
