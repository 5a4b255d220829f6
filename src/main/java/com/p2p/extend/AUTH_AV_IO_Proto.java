/*
 * Gives fixed integer codes to the values exchanged with a device over a peer-to-peer link: stream
 * packet kinds, authentication stages, audio and video codec and format indexes, IOCTRL request
 * and response message type numbers, and the option values those messages carry for settings such
 * as PTZ motion, recording, Wi-Fi security, siren length and picture orientation. The class holds
 * no state and no methods; every field is a compile-time static final constant, so callers read
 * them by name. Codes are grouped only by name prefix, and numbers repeat across groups and in
 * places within one group, so a value has meaning only together with the field or message it came
 * from.
 */
package com.p2p.extend;

/**
 * Only compile-time constants are declared here, so javac copies each value into the classes that
 * use it; changing a number here means rebuilding those classes too, or they keep the old value.
 */
public class AUTH_AV_IO_Proto {
    /**
     * Channel layout is coded as an index, not as a channel count: mono is 0 and the two-channel
     * layout is 1, not 2.
     */
    public static final int ACHANNEL_MONO = 0;
    public static final int ACHANNEL_STERO = 1;
    /**
     * Sample width is likewise an index: 16-bit samples are 1 and 8-bit samples are 0, so the code
     * cannot be used as the bit count.
     */
    public static final int ADATABITS_16 = 1;
    public static final int ADATABITS_8 = 0;
    /**
     * Sample rate codes are indexes, not rates in hertz. 8K takes 0 and the rest rise with the
     * rate, from 11K at 1 to 48K at 8; for example a 44K stream is coded as 7, not as 44100.
     * Declaration order differs from value order, so read each value rather than counting lines.
     */
    public static final int ASAMPLE_RATE_11K = 1;
    public static final int ASAMPLE_RATE_12K = 2;
    public static final int ASAMPLE_RATE_16K = 3;
    public static final int ASAMPLE_RATE_22K = 4;
    public static final int ASAMPLE_RATE_24K = 5;
    public static final int ASAMPLE_RATE_32K = 6;
    public static final int ASAMPLE_RATE_44K = 7;
    public static final int ASAMPLE_RATE_48K = 8;
    public static final int ASAMPLE_RATE_8K = 0;
    /**
     * Authentication stage values run 0 to 4: UNKN 0, REQ 1, RESP 2, then OK 3 and FAILED 4.
     */
    public static final int AUTH_TYPE_FAILED = 4;
    public static final int AUTH_TYPE_OK = 3;
    public static final int AUTH_TYPE_REQ = 1;
    public static final int AUTH_TYPE_RESP = 2;
    public static final int AUTH_TYPE_UNKN = 0;
    /**
     * Brightness levels count from 0 but are not contiguous: LEVEL1 to LEVEL5 are 0 to 4, then
     * LEVEL6 is 6 and LEVEL7 is 7. No level takes 5, so past LEVEL5 a level number cannot be
     * derived as value + 1; map through these names instead.
     */
    public static final int BRIGHTNESS_LEVEL1 = 0;
    public static final int BRIGHTNESS_LEVEL2 = 1;
    public static final int BRIGHTNESS_LEVEL3 = 2;
    public static final int BRIGHTNESS_LEVEL4 = 3;
    public static final int BRIGHTNESS_LEVEL5 = 4;
    public static final int BRIGHTNESS_LEVEL6 = 6;
    public static final int BRIGHTNESS_LEVEL7 = 7;
    /**
     * Camera channel codes are zero-based: CAMERA_CHINNEL_n holds n - 1, so CAMERA_CHINNEL_4 is 3
     * and the nine channels span 0 to 8.
     */
    public static final int CAMERA_CHINNEL_1 = 0;
    public static final int CAMERA_CHINNEL_2 = 1;
    public static final int CAMERA_CHINNEL_3 = 2;
    public static final int CAMERA_CHINNEL_4 = 3;
    public static final int CAMERA_CHINNEL_5 = 4;
    public static final int CAMERA_CHINNEL_6 = 5;
    public static final int CAMERA_CHINNEL_7 = 6;
    public static final int CAMERA_CHINNEL_8 = 7;
    public static final int CAMERA_CHINNEL_9 = 8;
    /**
     * Audio codec ids form one consecutive run, PCM 1279, ADPCM 1280, SPEEX 1281, AMR 1282, AAC
     * 1283, while video codec ids are 1 to 3 and 0 marks an unknown codec. The two sets do not
     * overlap, so a codec id alone tells an audio codec from a video one.
     */
    public static final int CODECID_A_AAC = 1283;
    public static final int CODECID_A_ADPCM = 1280;
    public static final int CODECID_A_AMR = 1282;
    public static final int CODECID_A_PCM = 1279;
    public static final int CODECID_A_SPEEX = 1281;
    public static final int CODECID_UNKN = 0;
    public static final int CODECID_V_H264 = 3;
    public static final int CODECID_V_MJPEG = 1;
    public static final int CODECID_V_MPEG4 = 2;
    /**
     * Door chime type: OFF is 0, and 1 and 2 pick between the two named kinds.
     */
    public static final int DOOR_CHIME_TYPE_DIGITAL = 2;
    public static final int DOOR_CHIME_TYPE_OFF = 0;
    public static final int DOOR_CHIME_TYPE_TRADITIONAL = 1;
    /**
     * Firmware image transfer states: STOP 0, START 1, FINISH 2, the failures 3 to 5 (file I/O,
     * timeout, wrong MD5), and REQUEST 6. Because the failures sit between FINISH and REQUEST, a
     * test such as value > FINISH does not by itself mean failure; compare against the three
     * failure names.
     */
    public static final int FIRMWARE_IMAGE_SEND_FAIL_FILEIO = 3;
    public static final int FIRMWARE_IMAGE_SEND_FAIL_TIMEOUT = 4;
    public static final int FIRMWARE_IMAGE_SEND_FAIL_WRONG_MD5 = 5;
    public static final int FIRMWARE_IMAGE_SEND_FINISH = 2;
    public static final int FIRMWARE_IMAGE_SEND_REQUEST = 6;
    public static final int FIRMWARE_IMAGE_SEND_START = 1;
    public static final int FIRMWARE_IMAGE_SEND_STOP = 0;
    /**
     * The two indoor frequency choices are 0 for 50 Hz and 1 for 60 Hz; OUTDOOR, declared further
     * down, takes the next value, 2.
     */
    public static final int INDOOR_50_HZ = 0;
    public static final int INDOOR_60_HZ = 1;
    /**
     * Event kinds are declared as byte, unlike most codes here, so they can be stored into a byte
     * field without a cast; ALL is 0. Every value, SIREN_START 65 and SIREN_STOP 66 included, is
     * below 128, so none turns negative as a signed byte.
     */
    public static final byte IOCTRL_EVENT_ALL = (byte) 0;
    public static final byte IOCTRL_EVENT_IOALARM = (byte) 2;
    public static final byte IOCTRL_EVENT_MD = (byte) 1;
    public static final byte IOCTRL_EVENT_SD_EXCEP = (byte) 5;
    public static final byte IOCTRL_EVENT_SIREN_START = (byte) 65;
    public static final byte IOCTRL_EVENT_SIREN_STOP = (byte) 66;
    public static final byte IOCTRL_EVENT_VIDEOLOST = (byte) 3;
    public static final byte IOCTRL_EVENT_VIDEORESUME = (byte) 4;
    /**
     * Lens zoom IN 9 and OUT 10 are exactly the numbers the PTZ list below skips between
     * RIGHT_DOWN 8 and AUTO_SCAN 11, so no PTZ code collides with them.
     */
    public static final int IOCTRL_LENS_ZOOM_IN = 9;
    public static final int IOCTRL_LENS_ZOOM_OUT = 10;
    /**
     * Object detection modes are not a dense range: OFF 0, PIR 1, SW 3, IPD 11, ROI 48. A loop
     * over 0..4 or an array sized by the number of modes would not reach IPD or ROI; compare
     * against these names.
     */
    public static final int IOCTRL_OBJECT_DETECT_MODE_IPD = 11;
    public static final int IOCTRL_OBJECT_DETECT_MODE_OFF = 0;
    public static final int IOCTRL_OBJECT_DETECT_MODE_PIR = 1;
    public static final int IOCTRL_OBJECT_DETECT_MODE_ROI = 48;
    public static final int IOCTRL_OBJECT_DETECT_MODE_SW = 3;
    /**
     * Motion levels: OFF 0, LOW 1, HIGH 2; the value rises with the level, so ordering comparisons
     * hold.
     */
    public static final int IOCTRL_OBJECT_MOTION_HIGH = 2;
    public static final int IOCTRL_OBJECT_MOTION_LOW = 1;
    public static final int IOCTRL_OBJECT_MOTION_OFF = 0;
    /**
     * PTZ codes: STOP 0, the straight moves UP 1, DOWN 2, LEFT 3, RIGHT 4, the diagonals 5 to 8,
     * then the scan, preset, tracking and calibration commands from 11 to 16.
     */
    public static final int IOCTRL_PTZ_AUTO_SCAN = 11;
    public static final int IOCTRL_PTZ_CALIBRATION = 16;
    public static final int IOCTRL_PTZ_DOWN = 2;
    public static final int IOCTRL_PTZ_GET_MOTION_TRACKING = 15;
    public static final int IOCTRL_PTZ_LEFT = 3;
    public static final int IOCTRL_PTZ_LEFT_DOWN = 6;
    public static final int IOCTRL_PTZ_LEFT_UP = 5;
    public static final int IOCTRL_PTZ_PRESET_POINT = 12;
    public static final int IOCTRL_PTZ_RIGHT = 4;
    public static final int IOCTRL_PTZ_RIGHT_DOWN = 8;
    public static final int IOCTRL_PTZ_RIGHT_UP = 7;
    public static final int IOCTRL_PTZ_SET_MOTION_TRACKING = 14;
    public static final int IOCTRL_PTZ_SET_PRESET_POINT = 13;
    public static final int IOCTRL_PTZ_STOP = 0;
    public static final int IOCTRL_PTZ_UP = 1;
    /**
     * Quality codes come in two sets over the numbers 0 to 6, and the GM_ set reuses values the
     * plain set gives other names: GM_VGA_LOW is 2 like QVGA_HIGH, GM_VGA_HIGH is 4 like VGA_HIGH,
     * and GM_HD_LOW and GM_HD_LOW5 are 5 and 6 like HD_LOW and HD_HIGH. A received value therefore
     * cannot be mapped back to one name without context from outside the value.
     */
    public static final int IOCTRL_QUALITY_GM_HD_LOW = 5;
    public static final int IOCTRL_QUALITY_GM_HD_LOW5 = 6;
    public static final int IOCTRL_QUALITY_GM_VGA_HIGH = 4;
    public static final int IOCTRL_QUALITY_GM_VGA_LOW = 2;
    public static final int IOCTRL_QUALITY_HD_HIGH = 6;
    public static final int IOCTRL_QUALITY_HD_LOW = 5;
    public static final int IOCTRL_QUALITY_QVGA_HIGH = 2;
    public static final int IOCTRL_QUALITY_QVGA_LOW = 1;
    public static final int IOCTRL_QUALITY_UNKNOWN = 0;
    public static final int IOCTRL_QUALITY_VGA_HIGH = 4;
    public static final int IOCTRL_QUALITY_VGA_LOW = 3;
    /**
     * Recording mode: OFF 0, FULLTIME 1, ALARM 2, MANUAL 3.
     */
    public static final int IOCTRL_RECORDTYPE_ALARM = 2;
    public static final int IOCTRL_RECORDTYPE_FULLTIME = 1;
    public static final int IOCTRL_RECORDTYPE_MANUAL = 3;
    public static final int IOCTRL_RECORDTYPE_OFF = 0;
    /**
     * Record download codes run from UPDATE_STATE 15 through FAILURE 21, with WROTE_STATE at 22
     * just after; they lie above the playback codes 0 to 4, so the two sets share no number.
     */
    public static final int IOCTRL_RECORD_DOWNLOAD_CANCEL = 19;
    public static final int IOCTRL_RECORD_DOWNLOAD_END = 20;
    public static final int IOCTRL_RECORD_DOWNLOAD_FAILURE = 21;
    public static final int IOCTRL_RECORD_DOWNLOAD_PAUSE = 17;
    public static final int IOCTRL_RECORD_DOWNLOAD_RESUME = 18;
    public static final int IOCTRL_RECORD_DOWNLOAD_START = 16;
    public static final int IOCTRL_RECORD_DOWNLOAD_UPDATE_STATE = 15;
    /**
     * Playback control codes: START 0, PAUSE 1, RESUME 2, STOP 3, END 4, then the error results
     * 240, 241 and 255. These fit an unsigned byte, but read back into a Java byte they turn
     * negative (255 becomes -1, 240 becomes -16), so mask with 0xFF before comparing.
     */
    public static final int IOCTRL_RECORD_PLAY_END = 4;
    public static final int IOCTRL_RECORD_PLAY_PAUSE = 1;
    public static final int IOCTRL_RECORD_PLAY_RESUME = 2;
    public static final int IOCTRL_RECORD_PLAY_SD_BUSY = 241;
    public static final int IOCTRL_RECORD_PLAY_START = 0;
    public static final int IOCTRL_RECORD_PLAY_STOP = 3;
    public static final int IOCTRL_RECORD_PLAY_UNKNOW_ERROR = 255;
    public static final int IOCTRL_RECORD_PLAY_VOID_FILE = 240;
    public static final int IOCTRL_RECORD_WROTE_STATE = 22;
    /**
     * IOCTRL message type numbers follow. Most responses are the request number plus one, such as
     * SETWIFI 29 and 30, but not every one: DOWNLOAD_EVENT_REQ 188 pairs with 1, so look each
     * response up by name rather than adding one.
     */
    public static final int IOCTRL_TYPE_APNS_SET_TOKENID_REQ = 58;
    public static final int IOCTRL_TYPE_APNS_SET_TOKENID_RESP = 59;
    public static final int IOCTRL_TYPE_APP_LINK_REQ = 222;
    public static final int IOCTRL_TYPE_APP_LINK_RESP = 223;
    public static final int IOCTRL_TYPE_AUDIO_BUSY_RESP = 205;
    /**
     * Start and stop commands for video 1 and 2, audio 3 and 4, and speaker 19 and 20 answer with
     * 192 to 197 in that order, not with request + 1.
     */
    public static final int IOCTRL_TYPE_AUDIO_START = 3;
    public static final int IOCTRL_TYPE_AUDIO_START_RESP = 194;
    public static final int IOCTRL_TYPE_AUDIO_STOP = 4;
    public static final int IOCTRL_TYPE_AUDIO_STOP_RESP = 195;
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_REQ = 47;
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP = 48;
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_REQ = 182;
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_RESP = 183;
    public static final int IOCTRL_TYPE_AUTO_DEL_REC_ON_OFF_REQ = 64;
    /**
     * Values from 32768 up, such as this 32769 and the ROI, object detection, recorder, battery
     * and multi-device types, do not fit a signed 16-bit short: 32768 read as a short is -32768,
     * so a type read from a signed 16-bit field needs masking with 0xFFFF before it matches these
     * constants.
     */
    public static final int IOCTRL_TYPE_DEBUG_MESSAGE = 32769;
    public static final int IOCTRL_TYPE_DEVINFO_REQ = 5;
    public static final int IOCTRL_TYPE_DEVINFO_RESP = 6;
    public static final int IOCTRL_TYPE_DOOR_OPEN_REQ = 208;
    public static final int IOCTRL_TYPE_DOOR_OPEN_RESP = 209;
    public static final int IOCTRL_TYPE_DOOR_OPEN_WITHOUT_POWER_REQ = 210;
    public static final int IOCTRL_TYPE_DOOR_OPEN_WITHOUT_POWER_RESP = 211;
    /**
     * Shares 188 with IOCTRL_TYPE_GET_ARM_REQ, and its response value 1 equals
     * IOCTRL_TYPE_VIDEO_START. A switch over message types cannot list two names of one number as
     * separate cases, since Java rejects duplicate case labels.
     */
    public static final int IOCTRL_TYPE_DOWNLOAD_EVENT_REQ = 188;
    public static final int IOCTRL_TYPE_DOWNLOAD_EVENT_RESP = 1;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_REQ = 246;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_RESP = 247;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_STOP_REQ = 248;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_STOP_RESP = 249;
    public static final int IOCTRL_TYPE_EMAIL_ON_OFF_REQ = 13;
    public static final int IOCTRL_TYPE_EMAIL_ON_OFF_RESP = 14;
    public static final int IOCTRL_TYPE_EVENT_NOTIFY = 12;
    public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ = 15;
    public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_RESP = 16;
    /**
     * 192 is also IOCTRL_TYPE_VIDEO_START_RESP, so the number alone identifies both.
     */
    public static final int IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ = 192;
    public static final int IOCTRL_TYPE_EXTERN_GPIO_CTRL_RESP = 193;
    public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_REQ = 39;
    public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_RESP = 40;
    public static final int IOCTRL_TYPE_GETDETECTMODE_REQ = 67;
    public static final int IOCTRL_TYPE_GETDETECTMODE_RESP = 68;
    public static final int IOCTRL_TYPE_GETMOTIONDETECT_REQ = 33;
    public static final int IOCTRL_TYPE_GETMOTIONDETECT_RESP = 34;
    public static final int IOCTRL_TYPE_GETWIFI_REQ = 51;
    public static final int IOCTRL_TYPE_GETWIFI_RESP = 52;
    public static final int IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ = 71;
    public static final int IOCTRL_TYPE_GET_APNS_SERVER_PUSH_RESP = 72;
    public static final int IOCTRL_TYPE_GET_ARM_REQ = 188;
    public static final int IOCTRL_TYPE_GET_ARM_RESP = 189;
    public static final int IOCTRL_TYPE_GET_AUDIO_SETTING_REQ = 200;
    public static final int IOCTRL_TYPE_GET_AUDIO_SETTING_RESP = 201;
    public static final int IOCTRL_TYPE_GET_CLOUD_LIMIT_REQ = 170;
    public static final int IOCTRL_TYPE_GET_CLOUD_LIMIT_RESP = 171;
    public static final int IOCTRL_TYPE_GET_CLOUD_PARM_REQ = 174;
    public static final int IOCTRL_TYPE_GET_CLOUD_PARM_RESP = 175;
    public static final int IOCTRL_TYPE_GET_CLOUD_SERVICE_REQ = 166;
    public static final int IOCTRL_TYPE_GET_CLOUD_SERVICE_RESP = 167;
    public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ = 83;
    public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_RESP = 84;
    public static final int IOCTRL_TYPE_GET_EMAIL_REQ = 45;
    public static final int IOCTRL_TYPE_GET_EMAIL_RESP = 46;
    public static final int IOCTRL_TYPE_GET_EVENT_FILE_LIST_REQ = 250;
    public static final int IOCTRL_TYPE_GET_EVENT_FILE_LIST_RESP = 251;
    /**
     * GET_LIGHTING_SETTING uses 210 and 211, the same pair as DOOR_OPEN_WITHOUT_POWER, just as
     * SET_LIGHTING_SETTING shares 208 and 209 with DOOR_OPEN; which meaning applies cannot come
     * from the number alone.
     */
    public static final int IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ = 210;
    public static final int IOCTRL_TYPE_GET_LIGHTING_SETTING_RESP = 211;
    public static final int IOCTRL_TYPE_GET_MOTION_MASK_REQ = 162;
    public static final int IOCTRL_TYPE_GET_MOTION_MASK_RESP = 163;
    public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ = 77;
    public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP = 78;
    public static final int IOCTRL_TYPE_GET_OBJECT_DETECTION_REQ = 32784;
    public static final int IOCTRL_TYPE_GET_OBJECT_DETECTION_RESP = 32785;
    public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_REQ = 100;
    public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_RESP = 101;
    public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ = 17;
    public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP = 18;
    /**
     * Protected rather than public, so only classes in com.p2p.extend and subclasses of this class
     * can name these PD sensitivity codes; the same holds for the privacy mask pairs.
     */
    protected static final int IOCTRL_TYPE_GET_PD_SENSITIVITY_REQ = 233;
    protected static final int IOCTRL_TYPE_GET_PD_SENSITIVITY_RESP = 234;
    /**
     * 173 is also IOCTRL_TYPE_SET_CLOUD_PARM_RESP.
     */
    public static final int IOCTRL_TYPE_GET_PICTURE_RESP = 173;
    public static final int IOCTRL_TYPE_GET_ROI_REQ = 32780;
    public static final int IOCTRL_TYPE_GET_ROI_RESP = 32781;
    public static final int IOCTRL_TYPE_GET_RVDP_DOOR_BELL_REQ = 152;
    public static final int IOCTRL_TYPE_GET_RVDP_DOOR_BELL_RESP = 153;
    public static final int IOCTRL_TYPE_GET_RVDP_EXTERN_RELAY_REQ = 196;
    public static final int IOCTRL_TYPE_GET_RVDP_EXTERN_RELAY_RESP = 197;
    public static final int IOCTRL_TYPE_GET_RVDP_SWITCH_STATUS_REQ = 156;
    public static final int IOCTRL_TYPE_GET_RVDP_SWITCH_STATUS_RESP = 157;
    public static final int IOCTRL_TYPE_GET_TIMELAPSE_REQ = 184;
    public static final int IOCTRL_TYPE_GET_TIMELAPSE_RESP = 185;
    public static final int IOCTRL_TYPE_GET_TIMESTAMP_SWITCH_REQ = 114;
    public static final int IOCTRL_TYPE_GET_TIMESTAMP_SWITCH_RESP = 115;
    public static final int IOCTRL_TYPE_GET_TIMEZONE_REQ = 56;
    public static final int IOCTRL_TYPE_GET_TIMEZONE_RESP = 57;
    public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_REQ = 128;
    public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP = 129;
    public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_REQ = 132;
    public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_RESP = 133;
    public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ = 25;
    public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP = 26;
    protected static final int IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_REQ = 229;
    protected static final int IOCTRL_TYPE_GET_VIDEO_PRIVACY_MASK_RESP = 230;
    public static final int IOCTRL_TYPE_LISTEVENT_REQ = 10;
    public static final int IOCTRL_TYPE_LISTEVENT_RESP = 11;
    public static final int IOCTRL_TYPE_LISTWIFIAP_REQ = 27;
    public static final int IOCTRL_TYPE_LISTWIFIAP_RESP = 28;
    public static final int IOCTRL_TYPE_MANU_REC_START = 41;
    public static final int IOCTRL_TYPE_MANU_REC_STOP = 42;
    /**
     * Multi-device types are one run: ADD 40960, REMOVE 40961, GET_LIST 40962, SET_PARAMETER
     * 40963, GET_PARAMETER 40964; declared in name order, not value order.
     */
    public static final int IOCTRL_TYPE_MULTI_DEVICE_ADD = 40960;
    public static final int IOCTRL_TYPE_MULTI_DEVICE_GET_LIST = 40962;
    public static final int IOCTRL_TYPE_MULTI_DEVICE_GET_PARAMETER = 40964;
    public static final int IOCTRL_TYPE_MULTI_DEVICE_REMOVE = 40961;
    public static final int IOCTRL_TYPE_MULTI_DEVICE_SET_PARAMETER = 40963;
    public static final int IOCTRL_TYPE_NETWORK_EXTEND_INFO = 32768;
    public static final int IOCTRL_TYPE_POWER_TYPE_REQ = 224;
    public static final int IOCTRL_TYPE_POWER_TYPE_RESP = 225;
    public static final int IOCTRL_TYPE_PTZ_COMMAND = 9;
    public static final int IOCTRL_TYPE_PUSH_APP_UTC_TIME = 53;
    /**
     * PUSH_CamIndex is 0, the same value as the unknown and off codes of other groups.
     */
    public static final int IOCTRL_TYPE_PUSH_CamIndex = 0;
    public static final int IOCTRL_TYPE_RECORDER_GET_DURATION = 34304;
    public static final int IOCTRL_TYPE_RECORDER_SET_DURATION = 34305;
    public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ = 7;
    public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP = 8;
    public static final int IOCTRL_TYPE_RECORD_START = 180;
    public static final int IOCTRL_TYPE_RECORD_STOP = 181;
    public static final int IOCTRL_TYPE_REMOTE_CAMERA_BATTERY_INFO = 40448;
    public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_REQ = 106;
    public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_RESP = 107;
    public static final int IOCTRL_TYPE_REMOVE_EVENT_REQ = 108;
    public static final int IOCTRL_TYPE_REMOVE_EVENT_RESP = 109;
    /**
     * The status request and response 85 and 86 come before the image request 87, which has no
     * response constant in this class.
     */
    public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_REQ = 87;
    public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_REQ = 85;
    public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_RESP = 86;
    public static final int IOCTRL_TYPE_SETDETECTMODE_REQ = 65;
    public static final int IOCTRL_TYPE_SETDETECTMODE_RESP = 66;
    public static final int IOCTRL_TYPE_SETMOTIONDETECT_REQ = 31;
    public static final int IOCTRL_TYPE_SETMOTIONDETECT_RESP = 32;
    public static final int IOCTRL_TYPE_SETPASSWORD_REQ = 21;
    public static final int IOCTRL_TYPE_SETPASSWORD_RESP = 22;
    public static final int IOCTRL_TYPE_SETWIFI_REQ = 29;
    public static final int IOCTRL_TYPE_SETWIFI_RESP = 30;
    public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_REQ = 49;
    public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_RESP = 50;
    public static final int IOCTRL_TYPE_SET_APNS_SERVER_PUSH_REQ = 69;
    public static final int IOCTRL_TYPE_SET_APNS_SERVER_PUSH_RESP = 70;
    /**
     * 186 and 187 are also the SET_WHITE_LED pair.
     */
    public static final int IOCTRL_TYPE_SET_ARM_REQ = 186;
    public static final int IOCTRL_TYPE_SET_ARM_RESP = 187;
    public static final int IOCTRL_TYPE_SET_AUDIO_SETTING_REQ = 198;
    public static final int IOCTRL_TYPE_SET_AUDIO_SETTING_RESP = 199;
    public static final int IOCTRL_TYPE_SET_CLOUD_BLINDED_REQ = 252;
    public static final int IOCTRL_TYPE_SET_CLOUD_BLINDED_RESP = 253;
    public static final int IOCTRL_TYPE_SET_CLOUD_PARM_REQ = 172;
    public static final int IOCTRL_TYPE_SET_CLOUD_PARM_RESP = 173;
    public static final int IOCTRL_TYPE_SET_CLOUD_SERVICE_REQ = 164;
    public static final int IOCTRL_TYPE_SET_CLOUD_SERVICE_RESP = 165;
    public static final int IOCTRL_TYPE_SET_CLOUD_SN_REQ = 168;
    public static final int IOCTRL_TYPE_SET_CLOUD_SN_RESP = 169;
    public static final int IOCTRL_TYPE_SET_DEVICENAME_OSD_IMAGE_REQ = 540;
    public static final int IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_REQ = 81;
    public static final int IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_RESP = 82;
    public static final int IOCTRL_TYPE_SET_EMAIL_REQ = 43;
    public static final int IOCTRL_TYPE_SET_EMAIL_RESP = 44;
    public static final int IOCTRL_TYPE_SET_LIGHTING_SETTING_REQ = 208;
    public static final int IOCTRL_TYPE_SET_LIGHTING_SETTING_RESP = 209;
    public static final int IOCTRL_TYPE_SET_MOTION_MASK_REQ = 160;
    public static final int IOCTRL_TYPE_SET_MOTION_MASK_RESP = 161;
    public static final int IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ = 75;
    public static final int IOCTRL_TYPE_SET_MOTION_SENSITIVITY_RESP = 76;
    public static final int IOCTRL_TYPE_SET_OBJECT_DETECTION_REQ = 32782;
    public static final int IOCTRL_TYPE_SET_OBJECT_DETECTION_RESP = 32783;
    public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_REQ = 102;
    public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_RESP = 103;
    public static final int IOCTRL_TYPE_SET_ONET_STATUS_REQ = 104;
    public static final int IOCTRL_TYPE_SET_ONET_STATUS_RESP = 105;
    protected static final int IOCTRL_TYPE_SET_PD_SENSITIVITY_REQ = 231;
    protected static final int IOCTRL_TYPE_SET_PD_SENSITIVITY_RESP = 232;
    /**
     * 184 and 185 are also the GET_TIMELAPSE pair, and SET_TIMELAPSE 182 and 183 equal the
     * AUTH_ADMIN_PASSWORD_UNLOCK pair.
     */
    public static final int IOCTRL_TYPE_SET_POWER_OFF_TIME_REQ = 184;
    public static final int IOCTRL_TYPE_SET_POWER_OFF_TIME_RESP = 185;
    public static final int IOCTRL_TYPE_SET_RING_REQ = 190;
    public static final int IOCTRL_TYPE_SET_RING_RESP = 191;
    public static final int IOCTRL_TYPE_SET_ROI_REQ = 32778;
    public static final int IOCTRL_TYPE_SET_ROI_RESP = 32779;
    public static final int IOCTRL_TYPE_SET_RVDP_DOOR_BELL_REQ = 97;
    public static final int IOCTRL_TYPE_SET_RVDP_DOOR_BELL_RESP = 98;
    /**
     * SET_RVDP_EXTERN_RELAY_REQ 194 equals AUDIO_START_RESP, and GET_RVDP_EXTERN_RELAY_REQ 196
     * equals SPEAKER_START_RESP, so these overlap the start and stop responses.
     */
    public static final int IOCTRL_TYPE_SET_RVDP_EXTERN_RELAY_REQ = 194;
    public static final int IOCTRL_TYPE_SET_RVDP_EXTERN_RELAY_RESP = 195;
    public static final int IOCTRL_TYPE_SET_RVDP_GATE_DOOR_REQ = 142;
    public static final int IOCTRL_TYPE_SET_RVDP_GATE_DOOR_RESP = 143;
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_TRACK_REQ = 154;
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_TRACK_RESP = 155;
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_VOLUME_REQ = 73;
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_VOLUME_RESP = 74;
    /**
     * SWITCH_ENABLE 159 and SWITCH_TYPE 158 have no response partner in this class.
     */
    public static final int IOCTRL_TYPE_SET_RVDP_SWITCH_ENABLE_REQ = 159;
    public static final int IOCTRL_TYPE_SET_RVDP_SWITCH_TYPE_REQ = 158;
    public static final int IOCTRL_TYPE_SET_STA_PASSWORD_REQ = 178;
    public static final int IOCTRL_TYPE_SET_STA_PASSWORD_RESP = 179;
    public static final int IOCTRL_TYPE_SET_STA_SSID_REQ = 176;
    public static final int IOCTRL_TYPE_SET_STA_SSID_RESP = 177;
    public static final int IOCTRL_TYPE_SET_SYSTEM_REBOOT_REQ = 79;
    public static final int IOCTRL_TYPE_SET_TIMELAPSE_REQ = 182;
    public static final int IOCTRL_TYPE_SET_TIMELAPSE_RESP = 183;
    public static final int IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_REQ = 112;
    public static final int IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_RESP = 113;
    public static final int IOCTRL_TYPE_SET_TIMEZONE_REQ = 54;
    public static final int IOCTRL_TYPE_SET_TIMEZONE_RESP = 55;
    public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_REQ = 130;
    public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_RESP = 131;
    public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_REQ = 134;
    public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_RESP = 135;
    public static final int IOCTRL_TYPE_SET_VIDEO_FRAME_RATE_REQ = 150;
    public static final int IOCTRL_TYPE_SET_VIDEO_FRAME_RATE_RESP = 151;
    public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_REQ = 23;
    public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_RESP = 24;
    protected static final int IOCTRL_TYPE_SET_VIDEO_PRIVACY_MASK_REQ = 227;
    protected static final int IOCTRL_TYPE_SET_VIDEO_PRIVACY_MASK_RESP = 228;
    /**
     * SET_VIDEO_RECORD_CYCLE_TIME_REQ 166 and SET_VIDEO_RECORD_MODE_REQ 164 share their numbers
     * with GET_CLOUD_SERVICE_REQ and SET_CLOUD_SERVICE_REQ.
     */
    public static final int IOCTRL_TYPE_SET_VIDEO_RECORD_CYCLE_TIME_REQ = 166;
    public static final int IOCTRL_TYPE_SET_VIDEO_RECORD_MODE_REQ = 164;
    public static final int IOCTRL_TYPE_SET_VIDEO_RESOLUTION_REQ = 148;
    public static final int IOCTRL_TYPE_SET_VIDEO_RESOLUTION_RESP = 149;
    public static final int IOCTRL_TYPE_SET_WHITE_LED_REQ = 186;
    public static final int IOCTRL_TYPE_SET_WHITE_LED_RESP = 187;
    public static final int IOCTRL_TYPE_SIREN_GET_STATUS_REQ = 213;
    public static final int IOCTRL_TYPE_SIREN_GET_STATUS_RESP = 214;
    public static final int IOCTRL_TYPE_SIREN_SING = 212;
    public static final int IOCTRL_TYPE_SPEAKER_START = 19;
    public static final int IOCTRL_TYPE_SPEAKER_START_RESP = 196;
    public static final int IOCTRL_TYPE_SPEAKER_STOP = 20;
    public static final int IOCTRL_TYPE_SPEAKER_STOP_RESP = 197;
    /**
     * 190 and 191 are also the SET_RING pair.
     */
    public static final int IOCTRL_TYPE_SYNC_EVENT_REQ = 190;
    public static final int IOCTRL_TYPE_SYNC_EVENT_RESP = 191;
    public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_REQ = 110;
    public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP = 111;
    public static final int IOCTRL_TYPE_UPLOAD_FILE_START_REQ = 238;
    public static final int IOCTRL_TYPE_UPLOAD_FILE_START_RESP = 239;
    public static final int IOCTRL_TYPE_UPLOAD_FILE_STOP_REQ = 242;
    public static final int IOCTRL_TYPE_UPLOAD_FILE_STOP_RESP = 243;
    public static final int IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_REQ = 240;
    public static final int IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_RESP = 241;
    public static final int IOCTRL_TYPE_UPLOAD_START_FW_UPGRADE_REQ = 244;
    public static final int IOCTRL_TYPE_UPLOAD_START_FW_UPGRADE_RESP = 245;
    public static final int IOCTRL_TYPE_VIDEO_BUSY_RESP = 204;
    public static final int IOCTRL_TYPE_VIDEO_START = 1;
    public static final int IOCTRL_TYPE_VIDEO_START_RESP = 192;
    public static final int IOCTRL_TYPE_VIDEO_STOP = 2;
    public static final int IOCTRL_TYPE_VIDEO_STOP_RESP = 193;
    /**
     * Wi-Fi security codes: INVALID 0, NONE 1, WEP 2, then WPA with TKIP 3 or AES 4 and WPA2 with
     * TKIP 5 or AES 6, so each WPA2 code is its WPA code plus 2.
     */
    public static final int IOCTRL_WIFIAPENC_INVALID = 0;
    public static final int IOCTRL_WIFIAPENC_NONE = 1;
    public static final int IOCTRL_WIFIAPENC_WEP = 2;
    public static final int IOCTRL_WIFIAPENC_WPA2_AES = 6;
    public static final int IOCTRL_WIFIAPENC_WPA2_TKIP = 5;
    public static final int IOCTRL_WIFIAPENC_WPA_AES = 4;
    public static final int IOCTRL_WIFIAPENC_WPA_TKIP = 3;
    /**
     * Wi-Fi mode: NULL 0, MANAGED 1, ADHOC 2.
     */
    public static final int IOCTRL_WIFIAPMODE_ADHOC = 2;
    public static final int IOCTRL_WIFIAPMODE_MANAGED = 1;
    public static final int IOCTRL_WIFIAPMODE_NULL = 0;
    public static final int OUTDOOR = 2;
    /**
     * Stream packet kinds 0 to 6: UNKN 0, AUTH 1, VIDEO 2, AUDIO 3, IOCTRL 4, FILE 5, AUTH_REQ 6;
     * declared alphabetically, so AUTH and AUTH_REQ sit next to each other though their values are
     * 5 apart.
     */
    public static final int SIO_TYPE_AUDIO = 3;
    public static final int SIO_TYPE_AUTH = 1;
    public static final int SIO_TYPE_AUTH_REQ = 6;
    public static final int SIO_TYPE_FILE = 5;
    public static final int SIO_TYPE_IOCTRL = 4;
    public static final int SIO_TYPE_UNKN = 0;
    public static final int SIO_TYPE_VIDEO = 2;
    /**
     * Siren length codes count down as the number in the name rises: 5_MAX is 0, 4 is 1, 3 is 2, 2
     * is 3, 1_MIN is 4, and SILENT follows at 5.
     */
    public static final int SIREN_DURING_1_MIN = 4;
    public static final int SIREN_DURING_2 = 3;
    public static final int SIREN_DURING_3 = 2;
    public static final int SIREN_DURING_4 = 1;
    public static final int SIREN_DURING_5_MAX = 0;
    public static final int SIREN_DURING_SILENT = 5;
    /**
     * Video frame kinds: I 0, P 1, B 2.
     */
    public static final int VFRAME_FLAG_B = 2;
    public static final int VFRAME_FLAG_I = 0;
    public static final int VFRAME_FLAG_P = 1;
    /**
     * Orientation codes act as two bits: FLIP 1 and MIRROR 2 combine to FLIP_AND_MIRROR 3 (1 | 2 =
     * 3), and NORMAL 0 has neither; value & VIDEO_MIRROR is nonzero for both MIRROR and
     * FLIP_AND_MIRROR.
     */
    public static final int VIDEO_FLIP = 1;
    public static final int VIDEO_FLIP_AND_MIRROR = 3;
    public static final int VIDEO_MIRROR = 2;
    public static final int VIDEO_NORMAL = 0;
}
