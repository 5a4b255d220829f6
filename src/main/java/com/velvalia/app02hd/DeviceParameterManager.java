/*
 * Turns raw device capability codes, given as byte or int arrays, into localized label arrays for
 * settings pickers, and maps LED adjustment positions to brightness levels and back. One instance
 * is shared through getInstance. The Context used for every string lookup is a static field that
 * each getInstance call replaces, so labels come from whichever Context was passed last. Most
 * parse methods return an array the same length as the input, picking each element by a switch on
 * its code. What an unmatched code yields differs from method to method.
 */
package com.velvalia.app02hd;

import android.content.Context;

import com.torriza.sighthd.R;

public class DeviceParameterManager {

    /**
     * Holds the last list built by getLedAdjustmentList; it is written only there.
     */
    private String[] mLEDAdjustmentData;

    private static DeviceParameterManager uniqInstance = null;
    /**
     * Static, and overwritten by every getInstance call even after the singleton exists.
     */
    private static Context mContext = null;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static DeviceParameterManager getInstance(Context context) {
        mContext = context;
        if (uniqInstance == null) {
            uniqInstance = new DeviceParameterManager();
        }
        return uniqInstance;
    }

    /**
     * Null or empty input gives null rather than an empty array. Code 1 maps to traditional, 2 to
     * digital, and 0 or any other value to the off label; for example {0, 2, 5} gives off,
     * digital, off.
     */
    String[] ParseDoorChimeType(byte[] bType) {
        if (bType == null || bType.length == 0) {
            return null;
        }
        String[] strType = new String[bType.length];
        int i = 0;
        for (byte b : bType) {
            // Setting off before the switch is what makes unknown codes read as off.
            int tmpResId = R.string.ext_door_chime_type_off;

            switch (b) {
                case 1:
                    tmpResId = R.string.ext_door_chime_type_traditional;
                    break;
                case 2:
                    tmpResId = R.string.ext_door_chime_type_digital;
                    break;
                case 0:
                default:
                    break;
            }

            strType[i] = mContext.getString(tmpResId);
            i++;
        }

        return strType;
    }

    /**
     * Only the array length matters; the byte values are ignored. A null array throws
     * NullPointerException at the length read. Example: three channels give prefix + " 1", prefix
     * + " 2" and prefix + " 3".
     */
    public String[] ParseCameraChannelList(byte[] channels) {
        String[] channelsStr = new String[channels.length];
        if (channels.length > 0) {
            for (int i = 0; i < channels.length; i++) {
                channelsStr[i] = mContext.getString(R.string.camera_channel_prefix_name) + " " + (i + 1);
            }
        }
        return channelsStr;
    }

    /**
     * Delegates with a null UID, so neither the "GM" prefix branch nor the exception-list branch
     * can apply; only the length picks the label set.
     */
    public String[] ParseVideoQualityList(byte[] qualities) {
        return ParseVideoQualityList(qualities, null);
    }

    /**
     * The label set is chosen by array length, and the UID can override it. Length 4, or any
     * length when the UID starts with "GM", uses the HD-better, HD-normal, better-image and
     * better-streaming labels. Length 3 uses the generic HD, image and streaming labels for the
     * listed exception UIDs and resolution labels otherwise. Length 2 maps only codes 4 and 2. Any
     * other length without the GM prefix leaves every element null. Example: {6, 4, 2} with a null
     * UID gives 1080p, 720p, VGA.
     */
    String[] ParseVideoQualityList(byte[] qualities, String UID) {
        if (qualities == null) {
            return null;
        }
        String[] qualitiesStr = new String[qualities.length];
        String tmpStr = "";

        // Tested before the length-3 case, so a "GM" UID takes this branch even when there are
        // three entries.
        if (qualities.length == 4 || (UID != null && UID.startsWith("GM"))) {
            int i = 0;
            for (byte bitem : qualities) {
                switch (bitem) {
                    case 6:
                        tmpStr = mContext.getString(R.string.video_quality_hd_better);
                        break;
                    case 5:
                        tmpStr = mContext.getString(R.string.video_quality_hd_normal);
                        break;
                    case 4:
                        tmpStr = mContext.getString(R.string.video_quality_better_image);
                        break;
                    case 2:
                        tmpStr = mContext.getString(R.string.video_quality_better_streaming);
                        break;
                    case 3:
                    default:
                        break;
                }

                qualitiesStr[i++] = tmpStr;
            }
        } else if (qualities.length == 3) {
            // The null check must come first because isMatchException calls a method on the UID.
            if ((UID != null && isMatchException(UID))) {
                int i = 0;
                for (byte bitem : qualities) {
                    switch (bitem) {
                        case 6:
                        case 5:
                            tmpStr = mContext.getString(R.string.video_quality_hd_video);
                            break;
                        case 4:
                            tmpStr = mContext.getString(R.string.video_quality_better_image);
                            break;
                        case 2:
                            tmpStr = mContext.getString(R.string.video_quality_better_streaming);
                            break;
                        case 3:
                        default:
                            break;
                    }

                    qualitiesStr[i++] = tmpStr;
                }
            } else {
                int i = 0;
                for (byte bitem : qualities) {
                    switch (bitem) {
                        case 6:
                        case 5:
                            // Codes 6 and 5 both map to 1080p here, so two distinct codes can
                            // produce the same label.
                            tmpStr = mContext.getString(R.string.video_quality_1080p);
                            break;
                        case 4:
                            tmpStr = mContext.getString(R.string.video_quality_720p);
                            break;
                        case 2:
                            tmpStr = mContext.getString(R.string.video_quality_vga);
                            break;
                        case 3:
                        default:
                            break;
                    }

                    qualitiesStr[i++] = tmpStr;
                }
            }
        } else if (qualities.length == 2) {
            int i = 0;
            for (byte bitem : qualities) {
                switch (bitem) {
                    case 4:
                        tmpStr = mContext.getString(R.string.video_quality_better_image);
                        break;
                    case 2:
                        tmpStr = mContext.getString(R.string.video_quality_better_streaming);
                        break;
                    default:
                        break;
                }

                qualitiesStr[i++] = tmpStr;
            }
        }

        return qualitiesStr;
    }

    /**
     * 是否是画质例外
     */
    private boolean isMatchException(String UID) {
        // The comparison ignores case, so "wapp-lsa" matches as well. The UID must be non-null.
        return UID.equalsIgnoreCase("WAPP-LSA") || UID.equalsIgnoreCase("WAPP-LSB") || UID.equalsIgnoreCase("RVDP-ES");
    }

    /**
     * Null input gives null. Codes 0, 1 and 2 map to indoor 50 Hz, indoor 60 Hz and outdoor; any
     * other code becomes an empty string.
     */
    public String[] ParseVideoEnvironmentList(byte[] mEnvironments) {
        if (mEnvironments == null) {
            return null;
        }
        String[] strEnvironments = new String[mEnvironments.length];
        if (mEnvironments.length > 0) {
            int i = 0;
            for (byte env : mEnvironments) {
                String tmpStr = "";
                switch (env) {
                    case 0: //50hz
                        tmpStr = mContext.getString(R.string.video_environment_indoor50hz);
                        break;
                    case 1: //60hz
                        tmpStr = mContext.getString(R.string.video_environment_indoor60hz);
                        break;
                    case 2: //outdoor
                        tmpStr = mContext.getString(R.string.video_environment_outdoor);
                        break;
                    default:
                        break;
                }
                strEnvironments[i++] = tmpStr;
            }
        }

        return strEnvironments;
    }

    /**
     * As with the channel list, only the length is used, with the number placed before the suffix.
     * For example, two entries give "1 " + suffix and "2 " + suffix. A null array throws
     * NullPointerException.
     */
    public String[] ParseVideoBrightnessList(byte[] brightnesses) {
        String[] brightnessesStr = new String[brightnesses.length];
        for (int i = 0; i < brightnesses.length; i++) {
            brightnessesStr[i] = (i + 1) + " " + mContext.getString(R.string.video_brightness_prefix_name);
        }
        return brightnessesStr;
    }

    /**
     * Codes 0 to 3 map to normal, flip, mirror, and flip plus mirror; other codes give an empty
     * string. Unlike the environment list, there is no null check.
     */
    public String[] ParseVideoFlipList(byte[] mFlips) {

        String[] strFlipList = new String[mFlips.length];
        if (mFlips.length > 0) {
            int i = 0;
            for (byte env : mFlips) {
                String tmpStr = "";
                switch (env) {
                    case 0:
                        tmpStr = mContext.getString(R.string.video_screen_normal);
                        break;
                    case 1:
                        tmpStr = mContext.getString(R.string.video_screen_flip);
                        break;
                    case 2:
                        tmpStr = mContext.getString(R.string.video_screen_mirror);
                        break;
                    case 3:
                        tmpStr = mContext.getString(R.string.video_screen_flip_and_mirror);
                        break;
                }
                strFlipList[i++] = tmpStr;
            }
        }

        return strFlipList;
    }

    /**
     * Each value is an index into the siren_volume string array, so it must lie within that
     * array's bounds or an ArrayIndexOutOfBoundsException is thrown. For example, {0, 2} picks the
     * first and third entries. Null or empty input gives null.
     */
    public String[] parseSirenVolume(int[] volumes) {
        String[] volumesStr = null;
        if (volumes == null || volumes.length == 0) {
            return volumesStr;
        }

        String[] sirenLevel = mContext.getResources().getStringArray(R.array.siren_volume);

        volumesStr = new String[volumes.length];
        for (int i = 0; i < volumes.length; i++) {
            volumesStr[i] = sirenLevel[volumes[i]];
        }

        return volumesStr;
    }

    /**
     * Appends the duration unit to each number, so {10, 30} gives "10 " + unit and "30 " + unit.
     * Null or empty input gives null.
     */
    public String[] parseSirenDuring(int[] durings) {
        String[] duringsStr = null;
        if (durings == null || durings.length == 0) {
            return duringsStr;
        }

        duringsStr = new String[durings.length];
        for (int i = 0; i < durings.length; i++) {
            duringsStr[i] = durings[i] + " " + mContext.getString(R.string.txtSirenDuringUnit);
        }
        return duringsStr;
    }

    /**
     * Works on strings: exactly "0" becomes the mute label, and anything else gets the unit
     * appended. Every element must be non-null because equals is called on it.
     */
    String[] parseExtDoorbellDuring(String[] durings) {
        String[] duringsStr = null;
        if (durings == null || durings.length == 0) {
            return duringsStr;
        }

        duringsStr = new String[durings.length];
        for (int i = 0; i < durings.length; i++) {
            if (durings[i].equals("0")) {
                duringsStr[i] = mContext.getString(R.string.mute);
            } else {
                duringsStr[i] = durings[i] + " " + mContext.getString(R.string.txtSirenDuringUnit);
            }
        }
        return duringsStr;
    }


    /**
     * Codes 0, 1 and 2 map to off, low and high; any other code leaves its element null. Null
     * input gives null, while an empty array gives an empty array.
     */
    public String[] parseSensitivityList(byte[] sensitiveList) {
        String[] string = null;
        if (sensitiveList == null) {
            return string;
        }

        string = new String[sensitiveList.length];
        for (int i = 0; i < sensitiveList.length; i++) {
            if (sensitiveList[i] == 0) {
                string[i] = mContext.getString(R.string.motion_detection_off);
            } else if (sensitiveList[i] == 1) {
                string[i] = mContext.getString(R.string.motion_detection_low);
            } else if (sensitiveList[i] == 2) {
                string[i] = mContext.getString(R.string.motion_detection_high);
            }
        }
        return string;
    }

    /**
     * Fixed one-entry list holding only the PIR mode, built without reading any device data.
     */
    String[] getSappTasDetectModeList() {
        return new String[]{mContext.getString(R.string.detect_mode_pir)};
    }

    /**
     * Codes are matched exactly: 0x00 is off, 1 is PIR, 3 is software, 0x0b is IPD and 0x30 is
     * ROI. Other values stay null, so {1, 2} gives PIR, null. Null input gives null.
     */
    public String[] parseDetectModeList(byte[] detectModeList) {
        String[] string = null;
        if (detectModeList == null) {
            return string;
        }

        string = new String[detectModeList.length];
        for (int i = 0; i < detectModeList.length; i++) {
            if (detectModeList[i] == 0x00) {
                string[i] = mContext.getString(R.string.detect_mode_off);
            } else if (detectModeList[i] == 1) {
                string[i] = mContext.getString(R.string.detect_mode_pir);
            } else if (detectModeList[i] == 3) {
                string[i] = mContext.getString(R.string.detect_mode_software);
            } else if (detectModeList[i] == 0x0b) {
                string[i] = mContext.getString(R.string.detect_mode_ipd);
            } else if (detectModeList[i] == 0x30) {
                string[i] = mContext.getString(R.string.detect_mode_roi);
            }

        }
        return string;
    }

    /**
     * Applies the same code-to-label mapping as the one-argument form above.
     */
    public String[] parseDetectModeList(byte[] detectModeList, boolean isSappTasDevice) {
        String[] string = null;
        if (detectModeList == null) {
            return string;
        }

        string = new String[detectModeList.length];
        for (int i = 0; i < detectModeList.length; i++) {
            if (detectModeList[i] == 0x00) {
                string[i] = mContext.getString(R.string.detect_mode_off);
            } else if (detectModeList[i] == 1) {
                string[i] = mContext.getString(R.string.detect_mode_pir);
            } else if (detectModeList[i] == 3) {
                string[i] = mContext.getString(R.string.detect_mode_software);
            } else if (detectModeList[i] == 0x0b) {
                string[i] = mContext.getString(R.string.detect_mode_ipd);
            } else if (detectModeList[i] == 0x30) {
                string[i] = mContext.getString(R.string.detect_mode_roi);
            }

        }
        return string;
    }

    /**
     * Converts each melody number to its decimal text. Null or empty input gives null.
     */
    public String[] parseDoorChimeMelody(int[] doorChimeMelody) {
        String[] string = null;
        if (doorChimeMelody == null || doorChimeMelody.length == 0) {
            return string;
        }
        string = new String[doorChimeMelody.length];
        for (int i = 0; i < doorChimeMelody.length; i++) {
            string[i] = Integer.toString(doorChimeMelody[i]);
        }
        return string;
    }

    /**
     * Values 0, 1 and 2 map to the manual, sunrise and trigger labels; other values stay null, and
     * null input gives null.
     */
    public String[] parseLightAutoModeList(int[] autoModelList) {
        String[] string = null;
        if (autoModelList == null) {
            return string;
        }

        string = new String[autoModelList.length];
        for (int i = 0; i < autoModelList.length; i++) {
            if (autoModelList[i] == 0) {
                string[i] = mContext.getString(R.string.light_auto_by_manual);
            } else if (autoModelList[i] == 1) {
                string[i] = mContext.getString(R.string.light_auto_by_sunrise);
            } else if (autoModelList[i] == 2) {
                string[i] = mContext.getString(R.string.light_auto_by_trigger);
            }
        }
        return string;
    }

    /**
     * Starts from the no-cloud label, so 0, a negative value or anything above 5 returns it; only
     * 1 to 5 select a named provider.
     */
    public CharSequence parseCloudName(int cloud) {
        String cloudName = mContext.getResources().getString(R.string.txtCloudNull);
        switch (cloud) {
            case 1:
                cloudName = mContext.getResources().getString(R.string.txtCloudGoogle);
                break;
            case 2:
                cloudName = mContext.getResources().getString(R.string.txtCloudDropbox);
                break;
            case 3:
                cloudName = mContext.getResources().getString(R.string.txtCloudiCLoud);
                break;
            case 4:
                cloudName = mContext.getResources().getString(R.string.txtCloudOneDrive);
                break;
            case 5:
                cloudName = mContext.getResources().getString(R.string.txtCloudBaiduCloud);
                break;
        }

        return cloudName;
    }

    /**
     * Builds a fresh three-entry list on each call and also stores it in mLEDAdjustmentData.
     * Positions 0 to 2 line up with getLedAdjustmentLevel.
     */
    String[] getLedAdjustmentList() {
        mLEDAdjustmentData = new String[]{
                mContext.getString(R.string.led_adjustment_off),
                mContext.getString(R.string.led_adjustment_low),
                mContext.getString(R.string.led_adjustment_high)};
        return mLEDAdjustmentData;
    }

    /**
     * Positions 0, 1 and 2 give levels 20, 50 and 100. Any other position falls back to 50, the
     * same as low.
     */
    int getLedAdjustmentLevel(int position) {
        int level = 50;
        switch (position) {
            case 0:// Prompt: current state is off state
                level = 20;
                break;
            case 1:// Prompt: current state is low light
                level = 50;
                break;
            case 2:// Prompt: current state is high light
                level = 100;
                break;
            default:
                break;
        }
        return level;
    }

    /**
     * Inverse of getLedAdjustmentLevel, by range: up to 20 gives 0, 21 to 50 gives 1, 51 to 100
     * gives 2, and anything above 100 keeps the initial 0. Example: level 35 gives position 1,
     * which maps back to level 50, so levels between the steps snap up to the next step.
     */
    int getLedAdjustmentPosition(int level) {
        int position = 0;
        if (level <= 20) {
            position = 0;
        } else if (level <= 50) {
            position = 1;
        } else if (level <= 100) {
            position = 2;
        }
        return position;
    }
}
