/*
 * Maps a device model name to an integer model code plus a set of capability flags and option
 * lists, which the rest of the app reads through getters. parseModel matches the name by prefix or
 * exact string to a DEV_MODE_ code. initialModelParameter then either sets a few fields by hand
 * for the older codes, or passes a per-model ModelInterface object to setParam, which copies all
 * of its values. The constructor that takes a name runs this at once; the one without a name keeps
 * the declared defaults until parseModel is called. Helpers built on the detect-mode and
 * video-quality lists convert between list positions and raw values, and two static methods test a
 * model code against a filter or a uid against two P2PDevSDK checks.
 */
package com.velvalia.model;

import android.content.Context;
import android.util.Log;

import com.velvalia.ModelFilterEnum;
import com.velvalia.P2PDevSDK;

/**
 * ModelHelper implements the same ModelInterface it reads from the per-model classes, so callers
 * can treat a parsed helper like any single-model description. Each interface getter here returns
 * the field that the last parseModel call filled in.
 */
public class ModelHelper implements ModelInterface {
    private boolean DEBUG = false;
    /**
     * Log tag made of the simple class name, "@" and the identity hash in hex, so log lines from
     * two helpers in one process can be told apart. It is only used when DEBUG is true.
     */
    private String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final boolean DEBUG_IN_DEV_MODEL = false;
    private final String DEBUG_DEV_MODEL = "GMPT";

    /**
     * Same value as the literal -1 that the index lookups below return when nothing matches.
     */
    public static final int NOT_SUPPORTED = -1;

    /**
     * Integer codes that parseModel assigns and initialModelParameter switches on; DEV_MODE_UNKW
     * is what an empty, null or unmatched name yields. Codes used as case labels must stay
     * distinct, because Java rejects duplicate case labels in a switch.
     */
    public static final int DEV_MODE_UNKW = 0;
    public static final int DEV_MODE_DWS = 1;
    public static final int DEV_MODE_DWH = 2;
    public static final int DEV_MODE_WAPP = 3;

    public static final int DEV_MODE_GMAPP = 11;
    public static final int DEV_MODE_GMAPP2 = 21;
    public static final int DEV_MODE_GMAPP3 = 31;

    public static final int DEV_MODE_GMAPP3B = 32;
    public static final int DEV_MODE_GMAPP3D = 33;
    public static final int DEV_MODE_GMAPP3E = 34;
    public static final int DEV_MODE_GMAPP3F = 35;
    public static final int DEV_MODE_GMAPP4 = 41;
    public static final int DEV_MODE_GMAPP5 = 51;

    public static final int DEV_MODE_GMPT = 101;
    public static final int DEV_MODE_GMPT2 = 111;
    public static final int DEV_MODE_GMPT3 = 121;

    public static final int DEV_MODE_OV788 = 201;
    public static final int DEV_MODE_HDNVR4 = 301;
    public static final int DEV_MODE_HDNVR9 = 311;

    public static final int DEV_MODE_WAPPCS = 401;
    public static final int DEV_MODE_WAPPMS = 551;
    public static final int DEV_MODE_WAPPEMS = 552;

    public static final int DEV_MODE_WAPPRAS = 453;
    public static final int DEV_MODE_WAPPRASL = 454;

    public static final int DEV_MODE_WAPPEHS = 420;
    public static final int DEV_MODE_WAPPEI2R = 541;

    public static final int DEV_MODE_WAPPNS = 430;

    public static final int DEV_MODE_WAPPPS = 440;

    public static final int DEV_MODE_WAPPLS = 410;
    public static final int DEV_MODE_WAPPLSE = 411;
    public static final int DEV_MODE_WAPPLSEA = 412;
    public static final int DEV_MODE_WAPPLSEP = 413;

    public static final int DEV_MODE_WAPPES = 501;
    public static final int DEV_MODE_WAPPESR = 511;
    public static final int DEV_MODE_WAPPQSR = 512;
    public static final int DEV_MODE_WAPPJS = 521;
    public static final int DEV_MODE_WAPPJSP = 522;
    public static final int DEV_MODE_WAPPJSR= 531;
    public static final int DEV_MODE_LC_W2 = 575;

    public static final int DEV_MODE_DC_X1X = 566;
    public static final int DEV_MODE_DC_X1XL = 569;
    public static final int DEV_MODE_DC_X1 = 542;
    public static final int DEV_MODE_DC_X1R = 543;
    public static final int DEV_MODE_DC_X1L = 562;
    public static final int DEV_MODE_DC_X1LR = 563;
    public static final int DEV_MODE_DC_X2 = 544;
    public static final int DEV_MODE_DC_X2R = 545;
    public static final int DEV_MODE_DC_X2L = 564;
    public static final int DEV_MODE_DC_X2LR = 565;
    public static final int DEV_MODE_DC_X3 = 546;

    public static final int DEV_MODE_DP_D2 = 547;
    public static final int DEV_MODE_DP_D2L = 567;
    public static final int DEV_MODE_DP_D2LR = 568;
    public static final int DEV_MODE_DP_D2R = 548;


    public static final int DEV_MODE_SAPP_IS = 701;

    public static final int DEV_MODE_RVDP_JS = 601;
    public static final int DEV_MODE_RVDP_ES = 602;
    public static final int DEV_MODE_RVDP_DSI = 603;
    public static final int DEV_MODE_RVDP_EGS = 604;
    public static final int DEV_MODE_RVDP_RAS = 605;
    public static final int DEV_MODE_RVDP_RASRA = 606;
    public static final int DEV_MODE_RVDP_RASR = 607;
    public static final int DEV_MODE_RVDP_HSR = 608;
    public static final int DEV_MODE_RVDP_RCSR = 609;
    public static final int DEV_MODE_RVDP_RCS  = 610;
    public static final int DEV_MODE_RVDP_RCSC = 624;


    /**
     * File extensions a model can report through getVideoSubName. downloadSubName starts as ".avi"
     * and is replaced by SUB_NAME_MP4 for DEV_MODE_RVDP_JS, or by whatever a per-model class
     * returns in setParam.
     */
    public static final String SUB_NAME_AVI = ".avi";
    public static final String SUB_NAME_MP4 = ".mp4";
    public static final String SUB_NAME_JPG = ".jpg";

    public static final int DEV_MODE_SMH_T1R = 801;


    private Context mContext = null;
    /**
     * Code chosen by the last parseModel call; with the name-less constructor it stays
     * DEV_MODE_UNKW until parseModel runs.
     */
    private int devModel = DEV_MODE_UNKW;

    /**
     * Raw name from the last parseModel call, kept exactly as given, including null. isSmartPir
     * reads it back through getModeName for a prefix test.
     */
    private String devName = "";
    private String downloadSubName = ".avi";
    private boolean bSupportLiveViewPassword = false;
    private boolean bSupportIntercom = false;
    private boolean bSupportBiDirIntercom = false;
    private boolean bSupportRecordNow = false;
    private boolean bSupportPTZ = false;
    private boolean bSupportPTZ_Advanced = false;
    private boolean bSupportEmailNotify = false;
    private boolean bSupportAdvancedSetting = false;
    private boolean bSupportADPCM = false;
    private boolean bSupportSwMotionDetect = false;
    private boolean bSupportHwPIRMotionDetect = false;
    private boolean bSupportMelody = false;
    /**
     * The only capability flag that starts true. The hand-written DWS, DWH, WAPP, HDNVR4 and
     * HDNVR9 cases turn it off, and setParam overwrites it with the model class's value.
     */
    private boolean bSupportMultiHD = true;
    private boolean bSupportMotionMask = false;
    private boolean bSupportPrivateMask = false;
    private boolean bSupportSensorBinding = false;
    private boolean bSupportTimeStamp = false;
    private boolean bSupportCloud = false;
    private boolean bSupportRealMultiChannel = false;
    private boolean bSupportFirmwareAutoUpgraid = false;
    private boolean bSupportDownloadVideoFile = false;
    private boolean bSupportCaptureLiveVideo = false;
    private boolean bSupportAudio = false;
    private boolean bSupportDoorLock1 = false;
    private boolean bSupportDoorLock2 = false;
    private boolean bSupportLightAutomation = false;
    private boolean bSupportLightControl = false;
    private boolean bSupportLightControlAdvanced = false;
    private boolean bSupportSecurityDisable = false;
    private boolean bSupportInstantAlarm = false;
    private boolean bSupportAudioNotification = false;
    private boolean bSupportFishEyeLens = false;
    private boolean bSupportDoorbellSpeakerVolume = false;

    private boolean bSupportExtensionDoorbell = false;
    private boolean bSupportOutdoorBellEnable = false;
    private boolean bSupportNextMelodyTrack = false;

    private boolean bSupportVideoScreenOrientation = false;

    /**
     * Only setParam fills the flags from here down, except bIsRVDP, which the GMAPP3D, GMAPP3E,
     * GMAPP3F and RVDP_JS cases also set by hand.
     */
    private boolean bIsRVDP = false;
    private boolean bIsCameraHub = false;
    private boolean bSupportDoorChimeMelody = false;
    private boolean bSupportWkLightControl = false;
    private boolean bSupportSocSolution = false;
    private boolean bSupportMotionTracking = false;

    /**
     * Int option lists that stay null unless setParam copies them from a model class; no
     * hand-written case assigns them.
     */
    private int[] mPowerSavingTimeList = null;

    private int[] mVideoFrameRateList = null;

    private int[] mRecCycleTimeList = null;

    private int[] mRfSensorList = null;

    /**
     * Default is a single channel id. The DWS, DWH and HDNVR4 cases widen it to four ids and
     * HDNVR9 to nine; setParam replaces it with the model class's list.
     */
    private byte[] mCameraChannelList = new byte[] {0};

    /**
     * Hand-written cases either reassign these same three quality values or, for WAPP, the first
     * two of them. Only setParam replaces the brightness, flip and environment lists.
     * getVideoQualitySelection and getVideoQualityIndex search the quality array.
     */
    private byte[] mVideoQualityList = new byte[] {0x02, 0x04, 0x05};
    private byte[] mVideoBrightnessList = new byte[] {0x00, 0x01, 0x02, 0x03, 0x04};
    private byte[] mVideoFlipList = new byte[] {0x00, 0x01, 0x02, 0x03};
    private byte[] mVideoEnvironmentList = new byte[] {0x00, 0x01, 0x02};

    /**
     * WAPP is the only hand-written case that sets this list; otherwise it is null unless setParam
     * supplies one.
     */
    private byte[] mMotionDetectList = null;

    /** Supported detect mode ids (e.g. 1 = PIR, 3 = software motion) */
    private byte[] mDetectModeBytes = null;

    /**
     * Byte option lists for the extension door chime, filled only by setParam and null otherwise.
     */
    private byte[] mExtDoorChimeTypeList = null;
    private byte[] mExtDoorChimeDuringList = null;

    private int[] mSirenDuringList = null;
    private int[] mSirenVolumeList = null;

    private int[] mDoorChimeMelodyList = null;

    private int[] mLightAutoModeList = null;

    /**
     * Leaves the model unknown and every capability field at its declared default. Callers must
     * call parseModel before the flags describe a real device.
     */
    public ModelHelper(Context ctx) {
        mContext = ctx;
        devModel = DEV_MODE_UNKW;
    }

    /**
     * Parses the name at once, so the capability fields are ready when the constructor returns.
     * The code that parseModel returns is dropped here; read it later with getDevModel or
     * getModel.
     */
    public ModelHelper(Context ctx, String modelName) {
        mContext = ctx;
        parseModel(modelName);
    }

    /**
     * Returns the code from the last parseModel call, or DEV_MODE_UNKW before any parse; same
     * value as getModel.
     */
    public int getDevModel() {
        return devModel;
    }

    /**
     * Resolves a model name to a code, loads that code's capabilities and returns the code. The
     * tests run top to bottom and stop at the first hit, so a longer prefix must sit above any
     * shorter prefix it begins with. For example, "WAPP-LSEPX" has to reach the "WAPP-LSEP" test
     * before "WAPP-LSE" or "WAPP-LS" can claim it. Names tested with equals match only the exact
     * string.
     */
    public int parseModel(String _modelName) {
        // Logs only when the DEBUG field is true.
        if (DEBUG) Log.d(TAG, "parseModel" + "(" + _modelName + ")");
        // Stored before matching, so getModeName returns the caller's string even when the result
        // is DEV_MODE_UNKW.
        devName = _modelName;
        try {
            // A null name throws on length() here; the catch below turns that into DEV_MODE_UNKW
            // instead of letting the exception escape.
            if (devName.length() == 0) {
                devModel = DEV_MODE_UNKW;
            } else if (devName.startsWith("DWS")) {
                devModel = DEV_MODE_DWS;
            } else if (devName.startsWith("DWH3")) {
                // "DWH3" names share DEV_MODE_DWS with "DWS" names and get the same four-channel
                // setup, while "DWH5" names get DEV_MODE_DWH.
                devModel = DEV_MODE_DWS;
            } else if (devName.startsWith("DWH5")) {
                devModel = DEV_MODE_DWH;
            } else if (devName.startsWith("WAPP-PS")) {
                devModel = DEV_MODE_WAPPPS;
            } else if (devName.startsWith("WAPP-NS")) {
                devModel = DEV_MODE_WAPPNS;
            } else if (devName.startsWith("WAPP-MS")) {
                devModel = DEV_MODE_WAPPMS;
            } else if (devName.startsWith("WAPP-EMS")) {
                devModel = DEV_MODE_WAPPEMS;
            } else if (devName.startsWith("WAPP-LSEP")) {
                // The three LSE prefixes are tested longest first. "WAPP-LSEA1" would otherwise
                // match "WAPP-LSE", and all three would match "WAPP-LS" two tests further down.
                devModel = DEV_MODE_WAPPLSEP;
            } else if (devName.startsWith("WAPP-LSEA")) {
                devModel = DEV_MODE_WAPPLSEA;
            } else if (devName.startsWith("WAPP-LSE")) {
                devModel = DEV_MODE_WAPPLSE;
            } else if (devName.startsWith("WAPP-LS")) {
                devModel = DEV_MODE_WAPPLS;
            } else if (devName.startsWith("WAPP-EHS")) {
                devModel = DEV_MODE_WAPPEHS;
            } else if (devName.startsWith("WAPP-EI2R")) {
                devModel = DEV_MODE_WAPPEI2R;
            } else if (devName.startsWith("WAPP-JSP")) {
                // "WAPP-JSP" and "WAPP-JSR" must stay above "WAPP-JS", which is a prefix of both;
                // likewise "WAPP-ESR" sits above "WAPP-ES".
                devModel = DEV_MODE_WAPPJSP;
            } else if (devName.startsWith("WAPP-JSR")) {
                devModel = DEV_MODE_WAPPJSR;
            } else if (devName.startsWith("WAPP-JS")) {
                devModel = DEV_MODE_WAPPJS;
            } else if (devName.startsWith("WAPP-QSR")) {
                devModel = DEV_MODE_WAPPQSR;
            } else if (devName.startsWith("WAPP-ESR")) {
                devModel = DEV_MODE_WAPPESR;
            } else if (devName.startsWith("WAPP-ES")) {
                devModel = DEV_MODE_WAPPES;
            } else if (devName.startsWith("WAPP-CS")) {
                devModel = DEV_MODE_WAPPCS;
            } else if (devName.equals("WAPP")) {
                // Exact match: only the bare string "WAPP" gets DEV_MODE_WAPP. An unlisted name
                // such as "WAPP-XY" fails every test and ends as DEV_MODE_UNKW.
                devModel = DEV_MODE_WAPP;
            } else if (devName.startsWith("GMAPP3B")) {
                // The lettered GMAPP3 variants come before plain "GMAPP3", which would otherwise
                // take them all. "GMAPP5" and "GMAPP4" also sit above it, though neither one
                // starts with "GMAPP3".
                devModel = DEV_MODE_GMAPP3B;
            } else if (devName.startsWith("GMAPP3D")) {
                devModel = DEV_MODE_GMAPP3D;
            } else if (devName.startsWith("GMAPP3E")) {
                devModel = DEV_MODE_GMAPP3E;
            } else if (devName.startsWith("GMAPP3F")) {
                devModel = DEV_MODE_GMAPP3F;
            } else if (devName.startsWith("GMAPP5")) {
                devModel = DEV_MODE_GMAPP5;
            } else if (devName.startsWith("GMAPP4")) {
                devModel = DEV_MODE_GMAPP4;
            } else if (devName.startsWith("GMAPP3")) {
                devModel = DEV_MODE_GMAPP3;
            } else if (devName.startsWith("GMAPP2")) {
                devModel = DEV_MODE_GMAPP2;
            } else if (devName.equals("GMAPP")) {
                // Exact match, so a bare "GMAPP" gets DEV_MODE_GMAPP, while "GMAPP6" matches
                // nothing and ends as DEV_MODE_UNKW.
                devModel = DEV_MODE_GMAPP;
            } else if (devName.startsWith("GMPT3")) {
                devModel = DEV_MODE_GMPT3;
            } else if (devName.startsWith("GMPT2")) {
                devModel = DEV_MODE_GMPT2;
            } else if (devName.equals("GMPT")) {
                devModel = DEV_MODE_GMPT;
            } else if (devName.startsWith("OV788")) {
                devModel = DEV_MODE_OV788;
            } else if (devName.startsWith("HDNVR4")) {
                devModel = DEV_MODE_HDNVR4;
            } else if (devName.startsWith("HDNVR9")) {
                devModel = DEV_MODE_HDNVR9;
            } else if (devName.equals("RVDP-DSI")) {
                // The RVDP names below are exact matches, so their order among themselves does not
                // matter. "RVDP-OAS" maps onto DEV_MODE_OV788 and so gets that code's hand-written
                // feature set.
                devModel = DEV_MODE_RVDP_DSI;
            } else if (devName.equals("RVDP-HSR")) {
                devModel = DEV_MODE_RVDP_HSR;
            } else if (devName.equals("RVDP-EGS")) {
                devModel = DEV_MODE_RVDP_EGS;
            } else if (devName.equals("RVDP-OAS")) {
                devModel = DEV_MODE_OV788;
            } else if (devName.equals("RVDP-RASRA")) {
                devModel = DEV_MODE_RVDP_RASRA;
            } else if (devName.equals("RVDP-RASR")) {
                devModel = DEV_MODE_RVDP_RASR;
            } else if (devName.equals("RVDP-RAS")) {
                devModel = DEV_MODE_RVDP_RAS;
            } else if (devName.equals("RVDP-RCSR")) {
                devModel = DEV_MODE_RVDP_RCSR;
            } else if (devName.equals("RVDP-RCSC")) {
                devModel = DEV_MODE_RVDP_RCSC;
            } else if (devName.equals("RVDP-RCS")) {
                devModel = DEV_MODE_RVDP_RCS;
            } else if (devName.equals("RVDP-JS")) {
                devModel = DEV_MODE_RVDP_JS;
            } else if (devName.equals("RVDP-ES")) {
                devModel = DEV_MODE_RVDP_ES;
            } else if (devName.equals("SAPP-IS")) {
                devModel = DEV_MODE_SAPP_IS;
            } else if (devName.equals("SMH-T1R")) {
                devModel = DEV_MODE_SMH_T1R;
            } else if (devName.startsWith("WAPP-RASL")) {
                // These two are prefix tests again, so "WAPP-RASL" must stay ahead of "WAPP-RAS",
                // which is a prefix of it.
                devModel = DEV_MODE_WAPPRASL;
            } else if (devName.startsWith("WAPP-RAS")) {
                devModel = DEV_MODE_WAPPRAS;
            } else if (devName.equals("DC-X1R")) {
                // DC and DP names are exact matches, so pairs such as "DC-X1R" and "DC-X1" cannot
                // shadow each other in either order.
                devModel = DEV_MODE_DC_X1R;
            } else if (devName.equals("DC-X1")) {
                devModel = DEV_MODE_DC_X1;
            } else if (devName.equals("DC-X2R")) {
                devModel = DEV_MODE_DC_X2R;
            } else if (devName.equals("DC-X2")) {
                devModel = DEV_MODE_DC_X2;
            } else if (devName.equals("DC-X1LR")) {
                devModel = DEV_MODE_DC_X1LR;
            } else if (devName.equals("DC-X1L")) {
                devModel = DEV_MODE_DC_X1L;
            } else if (devName.equals("DC-X1X")) {
                devModel = DEV_MODE_DC_X1X;
            } else if (devName.equals("DC-X1XL")) {
                devModel = DEV_MODE_DC_X1XL;
            } else if (devName.equals("DC-X2LR")) {
                devModel = DEV_MODE_DC_X2LR;
            } else if (devName.equals("DC-X2L")) {
                devModel = DEV_MODE_DC_X2L;
            } else if (devName.equals("DC-X3") || devName.equals("DC_X3")) {
                // Both the "DC-X3" and "DC_X3" spellings map to the same code.
                devModel = DEV_MODE_DC_X3;
            }  else if (devName.equals("DP-D2R")) {
                devModel = DEV_MODE_DP_D2R;
            }  else if (devName.equals("DP-D2")) {
                devModel = DEV_MODE_DP_D2;
            }  else if (devName.equals("DP-D2LR")) {
                devModel = DEV_MODE_DP_D2LR;
            }  else if (devName.equals("DP-D2L")) {
                devModel = DEV_MODE_DP_D2L;
            }
            else {
                // Any name not matched above ends as DEV_MODE_UNKW, non-empty names included.
                devModel = DEV_MODE_UNKW;
            }

        } catch (Exception e) {
            // Only an exception thrown by the tests above lands here, as in the null-name case;
            // the model then counts as unknown.
            devModel = DEV_MODE_UNKW;
        }

        // Runs for every outcome, DEV_MODE_UNKW included; initialModelParameter decides which
        // fields each code touches.
        initialModelParameter(devModel);

        return devModel;
    }

    /**
     * Fills the capability fields for one model code in one of two ways. Older codes set chosen
     * fields by hand and leave all other fields as they are: the declared default on a fresh
     * helper, or whatever an earlier parseModel call left on a reused one. The remaining codes
     * hand a per-model ModelInterface object to setParam, which overwrites all of them.
     * DEV_MODE_UNKW and any code without a case change nothing.
     */
    private void initialModelParameter(int _devModel) {
        // Component Feature Set : Channel, Rec (Motion), Alarm, Notification

        switch (_devModel) {
            // DWS, also used for "DWH3" names, gets four camera channels and record-now, and has
            // multi-HD switched off; all other fields keep their current values.
            case DEV_MODE_DWS:
                mCameraChannelList = new byte[] {0x00, 0x01, 0x02, 0x03};

                bSupportRecordNow = true;
                bSupportMultiHD = false;
                break;
            case DEV_MODE_DWH:
                mCameraChannelList = new byte[] {0x00, 0x01, 0x02, 0x03};
                bSupportRecordNow = true;
                bSupportEmailNotify = true;

                bSupportAdvancedSetting = false;
                bSupportMultiHD = false;
                bSupportCaptureLiveVideo = true;
                break;
            // WAPP is the only hand-written case that sets mMotionDetectList and narrows the
            // quality list. It leaves mDetectModeBytes untouched, so on a fresh helper all
            // detect-mode lookups return -1.
            case DEV_MODE_WAPP:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;

                bSupportMultiHD = false;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04};

                mMotionDetectList = new byte[] {0x00, 0x01, 0x02};
                break;
            // GMAPP, GMAPP2, GMAPP4 and GMAPP5 list both ids 1 and 3 in mDetectModeBytes, so
            // getPIRIndex gives 1 and getSoftwareMotionIndex gives 2. GMAPP3, GMAPP3B and the GMPT
            // codes list only 0 and 3, giving -1 and 1.
            case DEV_MODE_GMAPP:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x01, 0x03};
                break;
            case DEV_MODE_GMAPP2:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x01, 0x03};
                break;
            case DEV_MODE_GMAPP3:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x03};
                break;
            case DEV_MODE_GMAPP3B:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x03};
                break;
            // GMAPP3D, GMAPP3E and GMAPP3F mark the model as RVDP, with melody and both door
            // locks. None of them sets a detect-mode list, and only GMAPP3F adds the PIR flag.
            case DEV_MODE_GMAPP3D:
                bIsRVDP = true;
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportMelody = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                bSupportDoorLock1 = true;
                bSupportDoorLock2 = true;
                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};
                break;
            case DEV_MODE_GMAPP3E:
                bIsRVDP = true;
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportMelody = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                bSupportDoorLock1 = true;
                bSupportDoorLock2 = true;
                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};
                break;
            case DEV_MODE_GMAPP3F:
                bIsRVDP = true;
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportMelody = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                bSupportHwPIRMotionDetect = true;

                bSupportDoorLock1 = true;
                bSupportDoorLock2 = true;
                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};
                break;
            case DEV_MODE_GMAPP4:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x01, 0x03};
                break;
            case DEV_MODE_GMAPP5:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportHwPIRMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x01, 0x03};
                break;
            // The GMPT codes are the hand-written ones with bSupportPTZ, so isPTZSupported returns
            // true for them. bSupportPTZ_Advanced is only ever set through setParam.
            case DEV_MODE_GMPT:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportPTZ = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x03};
                break;
            case DEV_MODE_GMPT2:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportPTZ = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x03};
                break;
            case DEV_MODE_GMPT3:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportIntercom = true;
                bSupportPTZ = true;
                bSupportEmailNotify = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;
                bSupportDownloadVideoFile = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x03};
                break;
            // DEV_MODE_OV788 also covers "RVDP-OAS" names, and it is the one hand-written case
            // with audio notification.
            case DEV_MODE_OV788:
                bSupportLiveViewPassword = true;
                bSupportRecordNow = true;
                bSupportAdvancedSetting = true;
                bSupportSwMotionDetect = true;

                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;
                bSupportAudioNotification = true;
                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};

                mDetectModeBytes = new byte[] {0x00, 0x01, 0x03};
                break;
            // HDNVR4 and HDNVR9 set the same flags and differ only in channel count: four ids
            // against nine.
            case DEV_MODE_HDNVR4:
                mCameraChannelList = new byte[] {0x00, 0x01, 0x02, 0x03};

                bSupportRecordNow = true;
                bSupportEmailNotify = true;

                bSupportMultiHD = false;

                bSupportAdvancedSetting = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};
                break;
            case DEV_MODE_HDNVR9:
                mCameraChannelList = new byte[] {0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};

                bSupportRecordNow = true;
                bSupportEmailNotify = true;

                bSupportMultiHD = false;

                bSupportAdvancedSetting = true;
                bSupportCaptureLiveVideo = true;
                bSupportAudio = true;

                mVideoQualityList = new byte[] {0x02, 0x04, 0x05};
                break;

            // WAPPCS and WAPPEHS share one model class, as do WAPPMS and WAPPEMS below. Each pair
            // reports the same capabilities but keeps distinct codes for getModel callers.
            case DEV_MODE_WAPPCS:
            case DEV_MODE_WAPPEHS:
                setParam(new ModelWAPP_CS());

               break;

            case DEV_MODE_WAPPPS:
                setParam(new ModelWAPP_PS());
                break;

            case DEV_MODE_WAPPNS:
                setParam(new ModelWAPP_NS());
                break;

            case DEV_MODE_WAPPMS:
            case DEV_MODE_WAPPEMS:
                setParam(new ModelWAPP_MS());
                break;

            case DEV_MODE_DC_X1R:
                setParam(new ModelDC_X1R());
                break;
            case DEV_MODE_DC_X1:
                setParam(new ModelDC_X1());
                break;
            case DEV_MODE_DC_X2R:
                setParam(new ModelDC_X2R());
                break;
            case DEV_MODE_DC_X2:
                setParam(new ModelDC_X2());
                break;
            case DEV_MODE_DC_X3:
                setParam(new ModelDC_X3());
                break;
            case DEV_MODE_DC_X1LR:
                setParam(new ModelDC_X1LR());
                break;
            case DEV_MODE_DC_X1L:
                setParam(new ModelDC_X1L());
                break;
            case DEV_MODE_DC_X2LR:
                setParam(new ModelDC_X2LR());
                break;
            case DEV_MODE_DC_X2L:
                setParam(new ModelDC_X2L());
                break;
            case DEV_MODE_DC_X1X:
                setParam(new ModelDC_X1X());
                break;
            case DEV_MODE_DC_X1XL:
                setParam(new ModelDC_X1XL());
                break;
            case DEV_MODE_DP_D2:
                setParam(new ModelDP_D2());
                break;
            case DEV_MODE_DP_D2R:
                setParam(new ModelDP_D2R());
                break;
            case DEV_MODE_DP_D2L:
                setParam(new ModelDP_D2L());
                break;
            case DEV_MODE_DP_D2LR:
                setParam(new ModelDP_D2LR());
                break;

            case DEV_MODE_WAPPLSE:
                setParam(new ModelWAPP_LSE());
                break;
            case DEV_MODE_WAPPLSEP:
                setParam(new ModelWAPP_LSEP());
                break;
            case DEV_MODE_WAPPLSEA:
                setParam(new ModelWAPP_LSEA());
                break;
            case DEV_MODE_WAPPLS:
                setParam(new ModelWAPP_LS());
                break;
            case DEV_MODE_RVDP_RCS:
                setParam(new ModelRVDP_RCS());
                break;
            case DEV_MODE_RVDP_RCSC:
                setParam(new ModelRVDP_RCSC());
                break;

            case DEV_MODE_WAPPRASL:
                setParam(new ModelWAPP_RASL());
                break;
            case DEV_MODE_RVDP_ES:
                setParam(new ModelRVDP_ES());
                break;
            case DEV_MODE_RVDP_RCSR:
                setParam(new ModelRVDP_RCSR());
                break;
            case DEV_MODE_WAPPRAS:
                setParam(new ModelWAPP_RAS());
                break;
            case DEV_MODE_WAPPES:
                setParam(new ModelWAPP_ES());
                break;
            case DEV_MODE_RVDP_DSI:
                setParam(new ModelRVDP_DSI());
                break;

            case DEV_MODE_WAPPESR:
                setParam(new ModelWAPP_ESR());
                break;
            case DEV_MODE_WAPPQSR:
                setParam(new ModelWAPP_QSR());
                break;

            case DEV_MODE_WAPPJS:
                setParam(new ModelWAPP_JS());
                break;
            case DEV_MODE_WAPPJSP:
                setParam(new ModelWAPP_JSP());
                break;

            case DEV_MODE_WAPPJSR:
                setParam(new ModelWAPP_JSR());
                break;

            case DEV_MODE_WAPPEI2R:
                setParam(new ModelWAPP_EI2R());
                break;

            case DEV_MODE_RVDP_RAS:
                setParam(new ModelRVDP_RAS());
                break;
            case DEV_MODE_RVDP_RASR:
                setParam(new ModelRVDP_RASR());

                break;
            case DEV_MODE_RVDP_RASRA:
                setParam(new ModelRVDP_RASRA());
                break;
            case DEV_MODE_RVDP_HSR:
                setParam(new ModelRVDP_HSR());
                break;
            // RVDP_JS is the one RVDP code set by hand rather than through setParam. It marks the
            // model as RVDP, enables motion mask, timestamp and firmware auto upgrade, and
            // switches downloads to ".mp4"; all other fields keep their current values.
            case DEV_MODE_RVDP_JS:
                bIsRVDP = true;
                bSupportMotionMask = true;
                bSupportTimeStamp = true;
                bSupportFirmwareAutoUpgraid = true;
                downloadSubName = SUB_NAME_MP4;
                break;
            case DEV_MODE_RVDP_EGS:
                setParam(new ModelRVDP_EGS());
                break;
            case DEV_MODE_SAPP_IS:
                setParam(new ModelSAPP_IS());
                break;
            case DEV_MODE_SMH_T1R:
                setParam(new ModelSMH_T1R());
                break;
        }
    }

    /**
     * Copies each capability getter of the given model object into the matching field, and into
     * downloadSubName. After this call the helper reports exactly what that object reports, null
     * lists included. Because all of these fields are overwritten, nothing from an earlier parse
     * survives for the codes that use this path.
     */
    private void setParam(ModelInterface modelInfo) {
        bSupportLiveViewPassword = modelInfo.isSupportLiveViewPassword();
        bSupportIntercom = modelInfo.isSupportIntercom();
        bSupportBiDirIntercom = modelInfo.isSupportBiDirectionalIntercom();
        bSupportRecordNow = modelInfo.isSupportRecordNow();
        bSupportPTZ = modelInfo.isSupportPTZ();
        bSupportPTZ_Advanced = modelInfo.isSupportPTZ_Advanced();
        bSupportEmailNotify = modelInfo.isSupportEmailNotify();
        bSupportAdvancedSetting = modelInfo.isSupportAdvancedSetting();
        bSupportADPCM = modelInfo.isSupportADPCM();
        downloadSubName = modelInfo.getVideoSubName();
        bSupportSwMotionDetect = modelInfo.isSupportSwMotionDetect();
        bSupportHwPIRMotionDetect = modelInfo.isSupportPirDetect();
        bSupportMelody = modelInfo.isSupportMelody();
        bSupportMultiHD = modelInfo.isSupportMultiHD();
        bSupportMotionMask = modelInfo.isSupportMotionMask();
        bSupportPrivateMask = modelInfo.isSupportPrivateMask();
        bSupportSensorBinding = modelInfo.isSupportSensorBinding();
        bSupportTimeStamp = modelInfo.isSupportTimeStamp();
        bSupportCloud = modelInfo.isSupportCloud();
        bSupportRealMultiChannel = modelInfo.isSupportRealMultiChannel();
        bSupportFirmwareAutoUpgraid = modelInfo.isSupportFirmwareAutoUpgraid();
        bSupportDownloadVideoFile = modelInfo.isSupportDownloadVideoFile();
        bSupportCaptureLiveVideo = modelInfo.isSupportCaptureLiveVideo();
        bSupportAudio = modelInfo.isSupportAudio();
        bSupportDoorLock1 = modelInfo.isSupportDoorLock1();
        bSupportDoorLock2 = modelInfo.isSupportDoorLock2();
        bSupportLightAutomation = modelInfo.isSupportLightAuto();
        bSupportLightControl = modelInfo.isSupportLightControl();
        bSupportLightControlAdvanced = modelInfo.isSupportLightControlAdvanced();
        bSupportSecurityDisable = modelInfo.isSupportSecurityDisable();
        bSupportInstantAlarm = modelInfo.isSupportInstantAlarm();
        bSupportMelody = modelInfo.isSupportMelody();
        bSupportAudioNotification = modelInfo.isSupportAudioNotification();
        bSupportFishEyeLens = modelInfo.isSupportFishEyeLens();
        bSupportDoorbellSpeakerVolume = modelInfo.isSupportDoorbellSpeakerVolume();
        bSupportExtensionDoorbell = modelInfo.isSupportExtensionDoorbell();
        bSupportOutdoorBellEnable = modelInfo.isSupportOutdoorBellEnable();
        bSupportNextMelodyTrack = modelInfo.isSupportNextMelodyTrack();
        bSupportVideoScreenOrientation = modelInfo.isSupportVideoScreenOrientation();
        bSupportDoorChimeMelody = modelInfo.isSupportDoorChimeMelody();
        bIsRVDP = modelInfo.isRVDP();
        bIsCameraHub = modelInfo.isCameraHub();
        bSupportWkLightControl = modelInfo.isSupportWkLightControl();
        bSupportSocSolution = modelInfo.isSocSolution();
        bSupportMotionTracking = modelInfo.isSupportMotionTracking();

        // The arrays are stored as the references the getters return; this class makes no copy of
        // its own.
        mCameraChannelList = modelInfo.getCameraChannelList();

        mVideoQualityList = modelInfo.getVideoQualityList();
        mVideoBrightnessList = modelInfo.getVideoBrightnessList();
        mVideoFlipList = modelInfo.getVideoFlipList();
        mVideoEnvironmentList = modelInfo.getVideoEnvironmentList();

        mMotionDetectList = modelInfo.getMotionDetectList();
        mDetectModeBytes = modelInfo.getDetectModesList();

        mSirenDuringList = modelInfo.getSirenDuringList();
        mSirenVolumeList = modelInfo.getSirenVolumeList();

        mDoorChimeMelodyList = modelInfo.getDoorChimeMelodyList();
        mLightAutoModeList = modelInfo.getLightAutoModeList();

        mExtDoorChimeTypeList = modelInfo.getExtDoorChimeTypeList();
        mExtDoorChimeDuringList = modelInfo.getExtDoorChimeDuringList();

        mPowerSavingTimeList = modelInfo.getPowerSavingTimeList();
        mVideoFrameRateList = modelInfo.getVideoFrameRateList();
        mRecCycleTimeList = modelInfo.getRecCycleTimeList();

        mRfSensorList = modelInfo.getRfSensorList();
    }

    /**
     * True when roiIndex equals the position of ROI id 48 in the detect-mode list. If that id is
     * absent the position is -1, so passing -1 then also returns true.
     */
    public boolean isROISelected(int roiIndex) {
        return (getROIIndex() == roiIndex);
    }

    /**
     * Same value as getDevModel.
     */
    public int getModel() {
        return devModel;
    }

    /**
     * Returns the name exactly as passed to parseModel, or "" if parseModel never ran.
     */
    public String getModeName() {
        return devName;
    }

    /**
     * Static test on a uid. A null uid returns false without calling the SDK. Otherwise the result
     * is true when P2PDevSDK.checkZenreLin accepts the uid; P2PDevSDK.checkDdv is consulted only
     * when that first check returns false.
     */
    public static boolean checkOvSerial(String uid) {
        if (uid != null) {
            boolean check1 = P2PDevSDK.checkZenreLin(uid);

            if (check1 || P2PDevSDK.checkDdv(uid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static check of a model code against a filter, where each handled filter has its own fixed
     * set of codes. An unhandled filter, or a code outside the set, gives false. For example,
     * DEV_MODE_DC_X3 passes MODELFILTER_ALL_3904N and MODELFILTER_X3_WAPPRAS but not
     * MODELFILTER_X1_X2_X1R_X2R, and DEV_MODE_DC_X1X and the DP codes pass none.
     */
    public static boolean checkMatchModel(int devModel, ModelFilterEnum filter) {

        if (filter == ModelFilterEnum.MODELFILTER_ALL_3904N) {
            // This set is the union of the other two filters' sets: the eight X1 and X2 codes plus
            // DC_X3, WAPPRAS and WAPPRASL, eleven codes in all.
            if (devModel == DEV_MODE_WAPPRAS || devModel == DEV_MODE_WAPPRASL || devModel == DEV_MODE_DC_X1R || devModel == DEV_MODE_DC_X1 || devModel == DEV_MODE_DC_X2R || devModel == DEV_MODE_DC_X2 || devModel == DEV_MODE_DC_X1LR || devModel == DEV_MODE_DC_X1L || devModel == DEV_MODE_DC_X2LR || devModel == DEV_MODE_DC_X2L || devModel == DEV_MODE_DC_X3) {
                return true;
            }
        } else if (filter == ModelFilterEnum.MODELFILTER_X1_X2_X1R_X2R) {
            // X1, X2, X1R, X2R and their L variants
            if (devModel == DEV_MODE_DC_X1R || devModel == DEV_MODE_DC_X1 || devModel == DEV_MODE_DC_X2R || devModel == DEV_MODE_DC_X2 || devModel == DEV_MODE_DC_X1LR || devModel == DEV_MODE_DC_X1L || devModel == DEV_MODE_DC_X2LR || devModel == DEV_MODE_DC_X2L) {
                return true;
            }
        } else if (filter == ModelFilterEnum.MODELFILTER_X3_WAPPRAS) {
            // X3, WAPP-RAS and WAPP-RASL only
            if (devModel == DEV_MODE_WAPPRAS || devModel == DEV_MODE_WAPPRASL || devModel == DEV_MODE_DC_X3) {
                return true;
            }
        }
        return false;
    }

    /* access interface list */
    @Override
    public boolean isSupportLiveViewPassword() {
        return bSupportLiveViewPassword;
    }

    @Override
    public boolean isSupportIntercom() {
        return bSupportIntercom;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return bSupportBiDirIntercom;
    }

    @Override
    public boolean isSupportRecordNow() {
        return bSupportRecordNow;
    }

    /**
     * True if either PTZ flag is set, so a model with only the advanced flag still counts.
     */
    public boolean isPTZSupported() {
        return isSupportPTZ() || isSupportPTZ_Advanced();
    }

    @Override
    public boolean isSupportPTZ() {
        return bSupportPTZ;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return bSupportPTZ_Advanced;
    }

    @Override
    public boolean isSupportEmailNotify() {
        return bSupportEmailNotify;
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return bSupportAdvancedSetting;
    }

    @Override
    public boolean isSupportADPCM() {
        return bSupportADPCM;
    }

    @Override
    public boolean isSupportMelody() {
        return bSupportMelody;
    }

    @Override
    public boolean isSupportMultiHD() {
        return bSupportMultiHD;
    }

    @Override
    public boolean isSupportMotionMask() {
        return bSupportMotionMask;
    }

    @Override
    public boolean isSupportPrivateMask() {
        return bSupportPrivateMask;
    }

    @Override
    public boolean isSupportSensorBinding() {
        return bSupportSensorBinding;
    }

    @Override
    public boolean isSupportTimeStamp() {
        return bSupportTimeStamp;
    }

    @Override
    public boolean isSupportCloud() { return bSupportCloud; }

    @Override
    public boolean isSupportRealMultiChannel() { return bSupportRealMultiChannel; }

    @Override
    public boolean isSupportFirmwareAutoUpgraid() {
        return bSupportFirmwareAutoUpgraid;
    }

    @Override
    public boolean isSupportDownloadVideoFile() {
        return bSupportDownloadVideoFile;
    }

    @Override
    public boolean isSupportCaptureLiveVideo() {
        return bSupportCaptureLiveVideo;
    }

    @Override
    public boolean isSupportAudio() {
        return bSupportAudio;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return bSupportDoorLock1;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return bSupportDoorLock2;
    }

    @Override
    public boolean isSupportLightAuto() {
        return bSupportLightAutomation;
    }

    @Override
    public boolean isSupportLightControl() {
        return bSupportLightControl;
    }

    @Override
    public boolean isSupportWkLightControl() {
        return bSupportWkLightControl;
    }

    @Override
    public boolean isSupportLightControlAdvanced() { return bSupportLightControlAdvanced; }

    @Override
    public boolean isSupportSecurityDisable() {
        return bSupportSecurityDisable;
    }

    @Override
    public boolean isSupportInstantAlarm() {
        return bSupportInstantAlarm;
    }

    @Override
    public boolean isSupportAudioNotification() {
        return bSupportAudioNotification;
    }

    @Override
    public boolean isSupportFishEyeLens() {
        return bSupportFishEyeLens;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return bSupportDoorbellSpeakerVolume;
    }

    @Override
    public boolean isSupportExtensionDoorbell() {
        return bSupportExtensionDoorbell;
    }

    @Override
    public boolean isSupportOutdoorBellEnable() {
        return bSupportOutdoorBellEnable;
    }

    @Override
    public boolean isSupportNextMelodyTrack() {
        return bSupportNextMelodyTrack;
    }

    /**
     * Extension for downloaded video files; ".avi" unless the model code changed it.
     */
    @Override
    public String getVideoSubName() {
        return downloadSubName;
    }

    /**
     * Returns the field's array itself, so a caller that writes into it changes what this helper
     * reports afterwards. The same holds for the other array getters below.
     */
    @Override
    public byte[] getCameraChannelList() {
        return mCameraChannelList;
    }

    @Override
    public byte[] getVideoQualityList() {
        return mVideoQualityList;
    }

    /**
     * Get selected video quality index
     * @param videoQualityType video quality value
     * @return index of the value in the video quality list, or -1
     */
    public int getVideoQualitySelection(byte videoQualityType) {
        // Linear search that returns the first matching position. With the default list {0x02,
        // 0x04, 0x05}, a value of 0x04 returns 1 and 0x03 returns -1.
        for (int i = 0; i < getVideoQualityList().length; i++) {
            if (videoQualityType == getVideoQualityList()[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Get video quality by selected index
     * @param selectedIndex selected spinner index
     * @return video quality value at that index, or -1
     */
    public int getVideoQualityIndex(int selectedIndex) {
        // The bounds check guards the array access: with three entries, index 2 returns 5, while 3
        // or -1 return -1. The byte widens to int with its sign, which leaves values 0 to 127
        // unchanged.
        if (selectedIndex >= 0 && selectedIndex < getVideoQualityList().length) {
            return getVideoQualityList()[selectedIndex];
        }

        return -1;
    }

    @Override
    public byte[] getVideoBrightnessList() {
        return mVideoBrightnessList;
    }

    @Override
    public byte[] getVideoEnvironmentList() {
        return mVideoEnvironmentList;
    }

    @Override
    public byte[] getVideoFlipList() {
        return mVideoFlipList;
    }

    @Override
    public byte[] getMotionDetectList() {
        return mMotionDetectList;
    }

    @Override
    public byte[] getDetectModesList() {
        return mDetectModeBytes;
    }

    /**
     * Each of these getters looks up one fixed id in the detect-mode list, with 11 for IPD and 48
     * for ROI, and returns its position or -1.
     */
    public int getSoftwareMotionIndex() {
        return getDetectModeIndex(3);
    }

    public int getPIRIndex() {
        return getDetectModeIndex(1);
    }

    public int getIPDIndex() {
        return getDetectModeIndex(11);
    }

    public int getROIIndex() {
        return getDetectModeIndex(48);
    }

    /**
     * Compares a list position, such as a selected spinner index, with the software-motion
     * position. With the GMAPP list {0x00, 0x01, 0x03}, only index 2 returns true. When the id is
     * absent, -1 matches, as with the other selected checks.
     */
    public boolean isSoftwareMotionSelected(int softwareMotionIndex) {
        return (softwareMotionIndex == getSoftwareMotionIndex()) ? true : false;
    }

    public boolean isPIRSelected(int pirIndex) {
        return (pirIndex == getPIRIndex()) ? true : false;
    }
    public boolean isIPDSelected(int ipdIndex) {
        return (ipdIndex == getIPDIndex()) ? true : false;
    }

    /**
     * True only when id 48 is in the detect-mode list; a null list gives false.
     */
    public boolean isSupportROI() {
        return getROIIndex() > -1;
    }

    /**
     * True when software motion is in the detect-mode list, or when isSmartPir holds. A model
     * whose list has PIR but no software motion qualifies only through that narrower model test.
     */
    public boolean isSupportSoftwareEnhancement() {
        return getSoftwareMotionIndex() >= 0 || isSmartPir();
    }

    /**
     * Needs PIR, id 1, in the detect-mode list, plus either one of three model codes or a name
     * starting with "WAPP-LSEA". The name test is needed because parseModel gives those names
     * their own code, DEV_MODE_WAPPLSEA, which is not among the three codes.
     */
    public boolean isSmartPir() {
        return (getPIRIndex() >= 0 && (getModel() == DEV_MODE_WAPPRAS || getModel() == DEV_MODE_WAPPRASL
                || getModel() == DEV_MODE_LC_W2 || getModeName().startsWith("WAPP-LSEA")));
    }

    /**
     * Shared lookup for the id-based getters above. It returns -1 both when the list is null and
     * when the id is absent, so callers need no separate null check. Each byte entry widens to int
     * before the comparison, which matches ids 0 to 127 as written.
     */
    private int getDetectModeIndex(int mode) {
        byte[] detectMode = getDetectModesList();
        if (detectMode != null) {
            for (int i = 0; i < detectMode.length; i++) {
                if (detectMode[i] == mode) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reports siren support when either siren list is non-null, whatever its length. Both lists
     * come only from setParam.
     */
    public boolean isSupportSirenAlarm() {
        return getSirenDuringList() != null || getSirenVolumeList() != null;
    }

    @Override
    public int[] getSirenDuringList() {
        return mSirenDuringList;
    }

    @Override
    public int[] getSirenVolumeList() {
        return mSirenVolumeList;
    }

    @Override
    public int[] getDoorChimeMelodyList() { return mDoorChimeMelodyList;}

    @Override
    public int[] getLightAutoModeList() { return mLightAutoModeList;}

    /**
     * Set through setParam, or by the GMAPP3D, GMAPP3E, GMAPP3F and RVDP_JS cases.
     */
    @Override
    public boolean isRVDP() {
        return bIsRVDP;
    }

    @Override
    public boolean isCameraHub() {
        return bIsCameraHub;
    }

    @Override
    public boolean isSocSolution() {
        return bSupportSocSolution;
    }

    @Override
    public boolean isSupportMotionTracking() {
        return bSupportMotionTracking;
    }

    @Override
    public boolean isSupportDoorChimeMelody() {
        return bSupportDoorChimeMelody;
    }

    @Override
    public byte[] getExtDoorChimeTypeList() {
        return mExtDoorChimeTypeList;
    }

    @Override
    public byte[] getExtDoorChimeDuringList() {
        return mExtDoorChimeDuringList;
    }

    /**
     * These int lists are null unless setParam supplied them, so callers have to handle null.
     */
    @Override
    public int[] getPowerSavingTimeList() {
        return mPowerSavingTimeList;
    }

    @Override
    public int[] getVideoFrameRateList() {
        return mVideoFrameRateList;
    }

    @Override
    public int[] getRecCycleTimeList() {
        return mRecCycleTimeList;
    }

    @Override
    public int[] getRfSensorList() {
        return mRfSensorList;
    }

    /**
     * Kept apart from mDetectModeBytes: isSupportSoftwareEnhancement and getSoftwareMotionIndex
     * read the detect-mode list, not this flag.
     */
    @Override
    public boolean isSupportSwMotionDetect() {
        return bSupportSwMotionDetect;
    }

    /**
     * Backed by bSupportHwPIRMotionDetect, which setParam fills from isSupportPirDetect;
     * getPIRIndex and isSmartPir work from the detect-mode list instead.
     */
    @Override
    public boolean isSupportPirDetect() {
        return bSupportHwPIRMotionDetect;
    }

    @Override
    public boolean isSupportVideoScreenOrientation() {
        return bSupportVideoScreenOrientation;
    }
}
