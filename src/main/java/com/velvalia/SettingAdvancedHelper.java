package com.velvalia;

import android.content.Context;
import android.os.Handler;

import com.p2p.extend.Ex_IOCTRLCloudStorage;
import com.p2p.extend.Ex_IOCTRLCustomName;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLDoorBellResp;
import com.p2p.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.p2p.extend.Ex_IOCTRLFormatExtStorageResp;
import com.p2p.extend.Ex_IOCTRLGetMotionDetectResp;
import com.p2p.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.p2p.extend.Ex_IOCTRLGetVideoParameterResp;
import com.p2p.extend.Ex_IOCTRLIpdSensitivity;
import com.p2p.extend.Ex_IOCTRLLIGHTING;
import com.p2p.extend.Ex_IOCTRLMotionMask;
import com.p2p.extend.Ex_IOCTRLObjectDetection;
import com.p2p.extend.Ex_IOCTRLPrivateMask;
import com.p2p.extend.Ex_IOCTRLROI;
import com.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.p2p.extend.Ex_IOCTRLRemoteCameraParameters;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.p2p.extend.Packet;

/**
 * Helpers of the advanced settings: the Wi-Fi list a camera reports, C strings in its answers,
 * the time zones it can be set to; and, as an instance, the settings screen's view of one
 * camera: on creation it asks the camera for each setting, keeps every answer (listening to the
 * camera's IOCTRL responses), sends the changes, and posts to the screen's handler:
 * 1001 / 1002 admin / view password changed (arg1 0 ok, 1 wrong old password, else failed),
 * 1202 detect mode (arg1 day %, arg2 night %), 1301 SD card format result (arg1),
 * 1402 device info arrived, 1404 firmware upgrade answer (111, arg1 its result), 1405 firmware image
 * status (111's byte 1 or 86's byte 0, arg1 a FIRMWARE_IMAGE_SEND_ code), 1406 device log (obj: the text).
 * Answers read as: 26 Ex_IOCTRLGetVideoParameterResp, 129 Ex_IOCTRLGetVideoBrightnessResp,
 * 34 Ex_IOCTRLGetMotionDetectResp (the motion detection level: sensitivity byte 0 day %, byte 1 night %),
 * 68 detect mode as 65 sets it (byte 0: an IOCTRL_OBJECT_DETECT_MODE_ code, bytes 1-2 day %, night %), 57 time zone (4-byte index, then 1 = daylight
 * saving), 84 Ex_IOCTRLCustomName, 153 Ex_IOCTRLDoorBellResp, 175 Ex_IOCTRLCloudStorage,
 * 197 Ex_IOCTRLExtensionDoorbellFunctions, 40962 Ex_IOCTRLRemoteCameraList, 40964
 * Ex_IOCTRLRemoteCameraParameters, 32769 device log text; for each camera listed (40962) it asks its parameters and battery.
 */
public class SettingAdvancedHelper implements IRecvIOCtrlListener {

	private static final int DETECT_MODE_PIR = 1;
	private static final int DETECT_MODE_SW = 3;
	private static final int DETECT_MODE_IPD = 11;
	private static final int DETECT_MODE_ROI = 48;
	private static final int[] MOTION_LEVELS = { 0, 50, 100 };

	private final Context mContext;
	private final P2PDev mCamera;
	private final Handler mHandler;
	private final Ex_IOCTRLDeviceInfoResp mDevInfo = new Ex_IOCTRLDeviceInfoResp();
	private Ex_IOCTRLGetVideoParameterResp mVideoParam = null;
	private Ex_IOCTRLGetVideoBrightnessResp mBrightness = null;
	private int mMotionSensitivity = 0;
	private int mDetectMode = 0;
	private int mDetectSensitivity = 0;
	private int mTimeZoneIndex = 29;
	private boolean mDayLightSaving = false;
	private Ex_IOCTRLTimestamp mTimeStamp = null;
	private Ex_IOCTRLMotionMask mMotionMask = null;
	private Ex_IOCTRLPrivateMask mPrivateMask = null;
	private Ex_IOCTRLROI mRoi = null;
	private Ex_IOCTRLObjectDetection mObjectDetection = null;
	private Ex_IOCTRLIpdSensitivity mIpdSensitivity = null;
	private Ex_IOCTRLLIGHTING mLighting = new Ex_IOCTRLLIGHTING();
	private Ex_IOCTRLExtensionDoorbellFunctions mExtenDoor = new Ex_IOCTRLExtensionDoorbellFunctions();
	private Ex_IOCTRLDoorBellResp mDoorBell = new Ex_IOCTRLDoorBellResp();
	private Ex_IOCTRLCloudStorage mCloud = new Ex_IOCTRLCloudStorage();
	private Ex_IOCTRLCustomName mCustomName = new Ex_IOCTRLCustomName();
	private Ex_IOCTRLRemoteCameraList mRemoteCameras = null;
	private String mNewViewPassword = null;

	/** Listens to the camera and asks it for the settings the screen shows. */
	public SettingAdvancedHelper(Context context, P2PDev camera, Handler handler) {
		mContext = context;
		mCamera = camera;
		mHandler = handler;
		camera.regRecvIOCtrlListener(this);
		int[] requests = { 5, 25, 128, 33, 67, 56, 114, 162, 229, 32780, 32784, 233, 210, 196, 152, 174, 83, 40962 };
		for (int type : requests)
			camera.sendIOCtrl_outer(type, new byte[8], 8);
	}

	@Override
	public void onRecvIOCtrlData(int type, Object code, byte[] data) {
		if (code != mCamera || data == null)
			return;
		switch (type) {
		case 6:
			mDevInfo.setData(data, 0);
			mHandler.obtainMessage(1402).sendToTarget();
			break;
		case 22:
		case 50: {
			int result = data.length > 0 ? data[0] : 2;
			if (type == 22 && result == 0 && mNewViewPassword != null) {
				mCamera.setView_pwd(mNewViewPassword);
				DatabaseHelper.updateCameraViewPassword(mContext, mNewViewPassword, mCamera.get_id());
			}
			mHandler.obtainMessage(type == 50 ? 1001 : 1002, result, 0).sendToTarget();
			break;
		}
		case 26:
			mVideoParam = new Ex_IOCTRLGetVideoParameterResp();
			mVideoParam.setData(data, 0);
			break;
		case 129:
			mBrightness = new Ex_IOCTRLGetVideoBrightnessResp();
			mBrightness.setData(data, 0);
			break;
		case 34: {
			Ex_IOCTRLGetMotionDetectResp resp = new Ex_IOCTRLGetMotionDetectResp();
			resp.setData(data, 0);
			mMotionSensitivity = resp.getSensitivity();
			break;
		}
		case 68:
			if (data.length > 0)
				mDetectMode = data[0] & 0xff;
			if (data.length > 2)
				mDetectSensitivity = (data[1] & 0xff) | ((data[2] & 0xff) << 8);
			if (mCamera.mParam.getDetectModesList() != null && mCamera.mParam.getDetectModesList().length > 0) // a model with no modes has no such row
				mHandler.obtainMessage(1202, getMotionDetectDay(), getMotionDetectNight()).sendToTarget();
			break;
		case 57:
			if (data.length >= 5) {
				mTimeZoneIndex = Packet.byteArrayToInt_Little(data, 0);
				mDayLightSaving = data[4] != 0;
			}
			break;
		case 40: {
			Ex_IOCTRLFormatExtStorageResp resp = new Ex_IOCTRLFormatExtStorageResp();
			resp.setData(data, 0);
			mHandler.obtainMessage(1301, (byte) resp.getResult(), 0).sendToTarget();
			break;
		}
		case 115:
			mTimeStamp = new Ex_IOCTRLTimestamp();
			mTimeStamp.setData(data);
			break;
		case 163:
			mMotionMask = new Ex_IOCTRLMotionMask();
			mMotionMask.setData(data, 0);
			break;
		case 230:
			mPrivateMask = new Ex_IOCTRLPrivateMask(data);
			break;
		case 32781:
			mRoi = new Ex_IOCTRLROI();
			mRoi.setData(data);
			break;
		case 32785:
			mObjectDetection = new Ex_IOCTRLObjectDetection();
			mObjectDetection.setData(data);
			break;
		case 234:
			mIpdSensitivity = new Ex_IOCTRLIpdSensitivity(data);
			break;
		case 211:
			mLighting.setData(data);
			break;
		case 197:
			if (data.length >= 6)
				mExtenDoor.setData(data);
			break;
		case 153:
			if (data.length >= 4)
				mDoorBell.setData(data);
			break;
		case 175:
			mCloud.setData(data);
			break;
		case 84:
			mCustomName.setData(data);
			break;
		case 40962:
			mRemoteCameras = new Ex_IOCTRLRemoteCameraList(data);
			for (int i = 0; i < mRemoteCameras.getCount(); i++) {
				Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = mRemoteCameras.getDeviceInfoByIndex(i);
				if (info != null) {
					mCamera.sendIOCtrl_fetchRemoteCameraParameters(info.getChannel());
					mCamera.sendIOCtrl_fetchRemoteCameraBatteryInfo(info.getChannel());
				}
			}
			break;
		case 40964:
			if (mRemoteCameras != null)
				mRemoteCameras.addParameter(new Ex_IOCTRLRemoteCameraParameters(data));
			break;
		case 111:
		case 86:
			mHandler.obtainMessage(type == 111 ? 1404 : 1405, data.length > 0 ? data[0] : 0, 0).sendToTarget();
			if (type == 111 && data.length > 1 && data[1] == 1) // FIRMWARE_IMAGE_SEND_START: the camera asks for the image
				mHandler.obtainMessage(1405, 1, 0).sendToTarget();
			break;
		case 32769:
			mHandler.obtainMessage(1406, new String(data).trim()).sendToTarget();
			break;
		default:
			break;
		}
	}

	public Ex_IOCTRLDeviceInfoResp getDevInfo() {
		return mDevInfo;
	}

	public int getRemoteCameraCount() {
		return mRemoteCameras == null ? 0 : mRemoteCameras.getCount();
	}

	public Ex_IOCTRLRemoteCameraList.MultiDeviceInfo getCameraDeviceInfo(int channel) {
		return mRemoteCameras == null ? null : mRemoteCameras.getDeviceInfo(channel);
	}

	public Ex_IOCTRLRemoteCameraParameters getCameraParameter(int channel) {
		return mRemoteCameras == null ? null : mRemoteCameras.getParameter(channel);
	}

	/** A remote camera of the SAPP-TAS kind on that channel. */
	public boolean isSappTas(int channel) {
		Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = getCameraDeviceInfo(channel);
		return info != null && info.getDeviceModel() != null && info.getDeviceModel().startsWith("SAPP-TAS");
	}

	/** 40961 [channel (4 bytes)]: the hub forgets the camera; 1 when asked, else 0. */
	public int removeCamera(int channel) {
		int ret = mCamera.sendIOCtrl_outer(40961, Packet.intToByteArray_Little(channel), 4);
		mCamera.sendIOCtrl_outer(40962, new byte[8], 8);
		return ret >= 0 ? 1 : 0;
	}

	/** 40963: the camera's parameter block with the new name. */
	public int updateCameraName(int channel, String name) {
		Ex_IOCTRLRemoteCameraParameters param = getCameraParameter(channel);
		if (param == null)
			return -1;
		param.setName(name);
		byte[] data = param.getData();
		return mCamera.sendIOCtrl_outer(40963, data, data.length);
	}

	public String getCameraNickName() {
		return mCustomName.getNickname();
	}

	public String getCustomerName() {
		return mCustomName.getCustomName();
	}

	/** 81: Ex_IOCTRLCustomName; a null custom name keeps the current one. */
	public int updateCustomName(String customName, String nickName) {
		byte[] data = mCustomName.getByteCustomName(customName == null ? getCustomerName() : customName, nickName);
		return mCamera.sendIOCtrl_outer(81, data, data.length);
	}

	public Ex_IOCTRLLIGHTING getLightingSetting() {
		return mLighting;
	}

	/** 208: the lighting setting with the new automatic mode. */
	public int updateLightAutoMode(int mode) {
		mLighting.setAutoMode(mode);
		byte[] data = mLighting.getBytes();
		return mCamera.sendIOCtrl_outer(208, data, data.length);
	}

	public Ex_IOCTRLExtensionDoorbellFunctions getExtenDoorParam() {
		return mExtenDoor;
	}

	public int updateExtensionDoorbellDuring(int index) {
		return updateExtension(index, mExtenDoor.getRelay1Index(), mExtenDoor.getRelay2Index());
	}

	public int updateExtensionUnlock1During(int index) {
		return updateExtension(mExtenDoor.getRelay3Index(), index, mExtenDoor.getRelay2Index());
	}

	public int updateExtensionUnlock2During(int index) {
		return updateExtension(mExtenDoor.getRelay3Index(), mExtenDoor.getRelay1Index(), index);
	}

	/** 194: relay 1..3 durations, as Ex_IOCTRLExtensionDoorbellFunctions lays them out. */
	private int updateExtension(int relay3, int relay1, int relay2) {
		byte[] data = mExtenDoor.setData(relay3, relay1, relay2);
		return mCamera.sendIOCtrl_outer(194, data, data.length);
	}

	public int getDoorChimeTypeIndex() {
		return mExtenDoor.getExtensionDoorbellType();
	}

	public int getDoorChimeMelody() {
		return mDoorBell.getDoorChimeIndex();
	}

	/** 97: the door bell setting with the new melody. */
	public int updateDoorChimeMelody(int melody) {
		mDoorBell.setChimeIndex((byte) melody);
		byte[] data = mDoorBell.getData();
		return mCamera.sendIOCtrl_outer(97, data, data.length);
	}

	public boolean isPIRSelected() {
		return mDetectMode == DETECT_MODE_PIR;
	}

	public boolean isSoftwareMotionSelected() {
		return mDetectMode == DETECT_MODE_SW;
	}

	/** Position of the camera's detect mode in the model's list of modes. */
	public int getDetectModePosition() {
		int index = 0;
		if (mDetectMode == DETECT_MODE_PIR)
			index = mCamera.mParam.getPIRIndex();
		else if (mDetectMode == DETECT_MODE_SW)
			index = mCamera.mParam.getSoftwareMotionIndex();
		else if (mDetectMode == DETECT_MODE_IPD)
			index = mCamera.mParam.getIPDIndex();
		else if (mDetectMode == DETECT_MODE_ROI)
			index = mCamera.mParam.getROIIndex();
		return Math.max(index, 0);
	}

	public int getDetectModeIndex() {
		return getDetectModePosition();
	}

	public boolean isSupportMotionMask() {
		return isSoftwareMotionSelected() && mMotionMask != null;
	}

	/** Day sensitivity % of the detect mode. */
	public int getMotionDetectDay() {
		return mDetectSensitivity & 0xff;
	}

	public int getMotionDetectNight() {
		return (mDetectSensitivity >> 8) & 0xff;
	}

	/** 0 off, 1 low, 2 high, from the day sensitivity of the motion detection level (34). */
	public int getMotionDetectionIndex() {
		int day = mMotionSensitivity & 0xff;
		return day == 0 ? 0 : (day <= MOTION_LEVELS[1] ? 1 : 2);
	}

	/** 31: [camera 0 (4 bytes), sensitivity (4 bytes: day %, night %)] for level 0 off, 1 low, 2 high. */
	public int updateMotionDetection(int index) {
		int level = MOTION_LEVELS[Math.max(0, Math.min(index, MOTION_LEVELS.length - 1))];
		mMotionSensitivity = level | (level << 8);
		byte[] data = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(mMotionSensitivity), 0, data, 4, 4);
		return mCamera.sendIOCtrl_outer(31, data, data.length);
	}

	public Ex_IOCTRLIpdSensitivity getIpdSensitivityParam() {
		return mIpdSensitivity;
	}

	public Ex_IOCTRLIpdSensitivity getIpdSensivityParam() {
		return mIpdSensitivity;
	}

	public Ex_IOCTRLObjectDetection getObjectDetectionResp() {
		return mObjectDetection;
	}

	public Ex_IOCTRLROI getRoiRectangleCoordinate() {
		return mRoi == null ? new Ex_IOCTRLROI() : mRoi;
	}

	public Ex_IOCTRLMotionMask getMotionMaskSetting() {
		return mMotionMask;
	}

	public Ex_IOCTRLPrivateMask getPrivateMaskSettingParam() {
		return mPrivateMask;
	}

	public int getVideoFlip() {
		return mVideoParam == null ? 0 : mVideoParam.getOrientation();
	}

	public int getVideoBrightness() {
		return mBrightness == null ? 0 : mBrightness.getBrightnessValue();
	}

	public int getEnvironment() {
		return mVideoParam == null ? 0 : mVideoParam.getEnvironment();
	}

	public int getEnvironment(int channel) {
		Ex_IOCTRLRemoteCameraParameters param = getCameraParameter(channel);
		return param == null ? 0 : param.getEnvironmentMode();
	}

	public int getVideoQuality() {
		return mVideoParam == null ? 0 : mVideoParam.getQuality();
	}

	public int getVideoQuality(int channel) {
		Ex_IOCTRLRemoteCameraParameters param = getCameraParameter(channel);
		return param == null ? 0 : param.getResolutionIndex();
	}

	public Ex_IOCTRLTimestamp getTimeStampSetting() {
		return mTimeStamp;
	}

	/** Keeps what the time stamp screen set on the camera: enable, then position, board and font colour, OSD format. */
	public void setTimeStampSetting(boolean enable, int[] values) {
		mTimeStamp = new Ex_IOCTRLTimestamp(enable, values[0], values[1], values[2], values[3]);
	}

	/** Keeps the motion mask the mask screen set on the camera (day and night alike). */
	public void setMotionMaskSetting(int mask) {
		mMotionMask = new Ex_IOCTRLMotionMask(mask, mask);
	}

	/** 54: [index (4 bytes), 1 = daylight saving, 0, 0, 0]; kept once sent. */
	public int updateTimeZone(int index, boolean dayLightSaving) {
		byte[] data = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(index), 0, data, 0, 4);
		data[4] = (byte) (dayLightSaving ? 1 : 0);
		int ret = mCamera.sendIOCtrl_outer(54, data, data.length);
		if (ret >= 0) {
			mTimeZoneIndex = index;
			mDayLightSaving = dayLightSaving;
		}
		return ret;
	}

	/** Stops listening to the camera. */
	public void release() {
		mCamera.unregRecvIOCtrlListener(this);
	}

	public int getTimeZoneIndex() {
		return mTimeZoneIndex;
	}

	public boolean getDayLightSaving() {
		return mDayLightSaving;
	}

	public Ex_IOCTRLCloudStorage getCloudStorageSetting() {
		return mCloud;
	}

	public int getCloudReserveEvent() {
		return mCloud.getReserverEventIndex();
	}

	public boolean getCloudEventIsOverwrite() {
		return mCloud.bOverwrite();
	}

	/** 172: Ex_IOCTRLCloudStorage with the reserve event at that list position. */
	public int UpdateCloudStorage(int position) {
		String[] events = mCloud.getReserverEventList();
		int reserve = Integer.parseInt(events[Math.max(0, Math.min(position, events.length - 1))]);
		byte[] data = new Ex_IOCTRLCloudStorage(reserve, mCloud.bOverwrite()).getByts();
		return mCamera.sendIOCtrl_outer(172, data, data.length);
	}

	/** 172: Ex_IOCTRLCloudStorage with the overwrite flag. */
	public int UpdateCloudStorage(boolean overwrite) {
		byte[] data = new Ex_IOCTRLCloudStorage(mCloud.getReserveEvent(), overwrite).getByts();
		return mCamera.sendIOCtrl_outer(172, data, data.length);
	}

	/** 32769, no payload: the camera answers with its log text. */
	public int getCameraDeviceLog() {
		return mCamera.sendIOCtrl_outer(32769, null, 0);
	}

	public int updateAdminPassword(String oldPassword, String newPassword) {
		return mCamera.sendIOCtrl_changeAdminPassword(oldPassword.getBytes(), newPassword.getBytes());
	}

	/** The new view password is kept (camera and database) once the camera accepts it. */
	public int updateViewPassword(String oldPassword, String newPassword) {
		mNewViewPassword = newPassword;
		return mCamera.sendIOCtrl_changePassword(oldPassword.getBytes(), newPassword.getBytes());
	}

	/**
	 * The time zones offered, as "offset|places"; a camera keeps the index of its entry. The
	 * default index 29 is GMT+08:00.
	 */
	public static final String[] mTimeZoneAdapterItems = { "-12:00|Eniwetok, Kwajalein", "-11:00|Midway Island, Samoa",
			"-10:00|Hawaii", "-09:00|Alaska", "-08:00|Pacific Time (US & Canada)", "-07:00|Mountain Time (US & Canada)",
			"-06:00|Central Time (US & Canada), Mexico City", "-05:00|Eastern Time (US & Canada), Bogota, Lima",
			"-04:00|Atlantic Time (Canada), Caracas, La Paz", "-03:30|Newfoundland", "-03:00|Brazil, Buenos Aires, Georgetown",
			"-02:00|Mid-Atlantic", "-01:00|Azores, Cape Verde Islands", "+00:00|Western Europe Time, London, Lisbon, Casablanca",
			"+01:00|Brussels, Copenhagen, Madrid, Paris", "+02:00|Athens, Cairo, Helsinki", "+02:00|Kaliningrad, South Africa", "+03:00|Baghdad, Riyadh, Moscow, St. Petersburg",
			"+03:30|Tehran", "+04:00|Abu Dhabi, Muscat, Baku, Tbilisi", "+04:30|Kabul", "+05:00|Ekaterinburg, Islamabad, Karachi, Tashkent",
			"+05:30|Bombay, Calcutta, Madras, New Delhi", "+05:45|Kathmandu", "+06:00|Almaty, Dhaka, Colombo", "+06:30|Yangon",
			"+07:00|Bangkok, Hanoi, Jakarta", "+07:00|Krasnoyarsk", "+08:00|Perth, Hong Kong",
			"+08:00|Beijing, Singapore, Taipei", "+09:00|Tokyo, Seoul, Osaka, Sapporo, Yakutsk", "+09:30|Adelaide, Darwin",
			"+10:00|Eastern Australia, Guam, Vladivostok", "+11:00|Magadan, Solomon Islands, New Caledonia",
			"+12:00|Auckland, Wellington, Fiji, Kamchatka", "+13:00|Nuku'alofa" };

	public static WiFiListParam parseWiFiApList(byte[] data) {
		return new WiFiListParam(data);
	}

	/** The text from offset up to the first zero byte (or the end). */
	public static String getString(byte[] data, int offset) {
		int end = offset;
		while (end < data.length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset);
	}

	/**
	 * The label of a time zone entry: "(GMT+08:00) Beijing, Singapore, Taipei" with its places,
	 * "GMT+08:00" without.
	 */
	public static String parseDayLightSavingUTC(String item, boolean withPlaces) {
		int sep = item.indexOf('|');
		String offset = sep < 0 ? item : item.substring(0, sep);
		if (!withPlaces || sep < 0)
			return "GMT" + offset;
		return "(GMT" + offset + ") " + item.substring(sep + 1);
	}
}
