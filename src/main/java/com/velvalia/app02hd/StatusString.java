/*
 * Turns numeric status and io-control codes into their constant names as text, returning the
 * decimal digits of any code it does not know.
 */
package com.velvalia.app02hd;

public class StatusString {

	/**
	 * These response codes appear both as constants and as case labels below; the other codes are
	 * only literal case labels.
	 */
	public static final int IOCTRL_TYPE_AUDIO_START_RESP = 0xC2;
	public static final int IOCTRL_TYPE_AUDIO_STOP_RESP = 0xC3;
	public static final int IOCTRL_TYPE_SPEAKER_START_RESP = 0xC4;
	public static final int IOCTRL_TYPE_SPEAKER_STOP_RESP = 0xC5;
	public static final int IOCTRL_TYPE_VIDEO_START_RESP = 0xC0;
	public static final int IOCTRL_TYPE_VIDEO_STOP_RESP = 0xC1;


	/**
	 * Case labels mix hex and decimal: IOCTRL_TYPE_VIDEO_START_RESP is 0xC0, so get(192) returns
	 * that name, while get(42) returns "42". Switching on an Integer unboxes it, so a null code
	 * throws NullPointerException.
	 */
	public static String get(Integer code) {

		switch (code) {

			case 101:
				return "IOCTRL_TYPE_GET_ONET_DEVINFO_RESP";

			case 6:
				return "IOCTRL_TYPE_DEVINFO_RESP";

			case IOCTRL_TYPE_VIDEO_START_RESP:
				return "IOCTRL_TYPE_VIDEO_START_RESP";

			case IOCTRL_TYPE_VIDEO_STOP_RESP:
				return "IOCTRL_TYPE_VIDEO_STOP_RESP";

			case IOCTRL_TYPE_AUDIO_START_RESP:
				return "IOCTRL_TYPE_AUDIO_START_RESP";

			case IOCTRL_TYPE_AUDIO_STOP_RESP:
				return "IOCTRL_TYPE_AUDIO_STOP_RESP";

			case IOCTRL_TYPE_SPEAKER_START_RESP:
				return "IOCTRL_TYPE_SPEAKER_START_RESP";

			case IOCTRL_TYPE_SPEAKER_STOP_RESP:
				return "IOCTRL_TYPE_SPEAKER_STOP_RESP";

			case 5000:
				return "CONN_INFO_UNKNOWN";

			case 5001:
				return "CONN_INFO_CONNECTING";

			case 5002:
				return "CONN_INFO_NO_NETWORK";

			case 5099:
				return "CONN_INFO_CONNECTED";

			case 5003:
				return "CONN_INFO_CONNECT_WRONG_DID";

			case 5004:
				return "CONN_INFO_CONNECT_WRONG_PWD";

			case 5005:
				return "CONN_INFO_CONNECT_FAIL";

			case 5006:
				return "CONN_INFO_SESSION_CLOSED";

			case 5111:
				return "STATUS_INFO_AV_ONLINENUM";

			case 5112:
				return "STATUS_INFO_AV_RESOLUTION";

			case 5113:
				return "STATUS_INFO_CAM_INDEX_FROM_DEV";

			case 5114:
				return "STATUS_INFO_REMOTE_RECORDING";

			case 5210:
				return "OM_GET_ONE_PIC_FROM_STREAM";
			case 5211:
				return "OM_IOCTRL_RECORD_PLAY_END";
			case 5213:
				return "OM_SHOW_OFFLINE_PIC";
			case 5212:
				return "OM_SHOW_DEVICE_VIDEO";
			case 5214:
				return "OM_GET_ONE_PIC_TIMEOUT";

		}
		return code.toString();
	}

}
