package com.velvalia;

import android.os.Handler;

import com.p2p.extend.Ex_IOCTRLCloudStorage;
import com.p2p.extend.Ex_IOCTRLCustomName;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.p2p.extend.Ex_IOCTRLFormatExtStorageResp;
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
 * and the time zones it can be set to. An instance keeps the settings one camera reported, asks
 * for them (fetchAll), sends the changes the settings screen makes, and tells the screen's
 * handler: msg.what 1001/1002 password results (arg1), 1202 detect mode (arg1 day, arg2 night),
 * 1203 motion mask, 1301 SD format result, 1402 device info, 1404 firmware update result,
 * 1405 firmware upload status, 1406 device log (obj), 0 any other setting that arrived.
 */
public class SettingAdvancedHelper implements IRecvIOCtrlListener {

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

	private final P2PDev mDev;
	private final Handler mHandler;
	private final Ex_IOCTRLDeviceInfoResp mDevInfo = new Ex_IOCTRLDeviceInfoResp();
	private final Ex_IOCTRLROI mRoi = new Ex_IOCTRLROI();
	private final Ex_IOCTRLObjectDetection mObjectDetection = new Ex_IOCTRLObjectDetection();
	private final Ex_IOCTRLLIGHTING mLighting = new Ex_IOCTRLLIGHTING();
	private final Ex_IOCTRLCloudStorage mCloud = new Ex_IOCTRLCloudStorage();
	private final Ex_IOCTRLExtensionDoorbellFunctions mExtenDoor = new Ex_IOCTRLExtensionDoorbellFunctions();
	private final Ex_IOCTRLGetVideoParameterResp mVideoParam = new Ex_IOCTRLGetVideoParameterResp();
	private final Ex_IOCTRLGetVideoBrightnessResp mBrightness = new Ex_IOCTRLGetVideoBrightnessResp();
	private Ex_IOCTRLTimestamp mTimeStamp = null;
	private Ex_IOCTRLMotionMask mMotionMask = null;
	private Ex_IOCTRLPrivateMask mPrivateMask = null;
	private Ex_IOCTRLIpdSensitivity mIpd = null;
	private Ex_IOCTRLCustomName mCustomName = null;
	private Ex_IOCTRLRemoteCameraList mCameraList = new Ex_IOCTRLRemoteCameraList(new byte[0]);
	private int mTimeZoneIndex = 29;
	private boolean mDayLightSaving = false;
	private int mMotionDetection = 0;
	private byte[] mDetectMode = new byte[3];
	private boolean mEmailAlert = false;
	private boolean mEventNotify = false;

	public SettingAdvancedHelper(P2PDev dev, Handler handler) {
		mDev = dev;
		mHandler = handler;
		if (mDev != null)
			mDev.regRecvIOCtrlListener(this);
	}

	public void release() {
		if (mDev != null)
			mDev.unregRecvIOCtrlListener(this);
	}

	/** Asks the camera for every setting the screen shows. */
	public void fetchAll() {
		mDev.sendIOCtrl_fetchFunctionStatus();
		mDev.sendIOCtrl_fetchDeviceStatus();
		mDev.sendIOCtrl_outer(56, new byte[4], 4);
		mDev.sendIOCtrl_outer(25, new byte[8], 8);
		mDev.sendIOCtrl_outer(128, new byte[8], 8);
		mDev.sendIOCtrl_outer(33, new byte[8], 8);
		mDev.sendIOCtrl_outer(67, new byte[8], 8);
		mDev.sendIOCtrl_outer(83, new byte[8], 8);
		mDev.sendIOCtrl_fetchTimeStampStatus();
		mDev.sendIOCtrl_fetchMotionMaskStatus();
		mDev.sendIOCtrl_fetchPrivateMaskStatus();
	}

	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		if (obj != mDev || data == null)
			return;
		int what = 0, arg1 = 0, arg2 = 0;
		Object msgObj = null;
		switch (type) {
		case 6:
			mDevInfo.setData(data, 0);
			what = 1402;
			break;
		case 18:
			mEmailAlert = data.length > 0 && data[0] == 1;
			mEventNotify = data.length > 1 && data[1] == 1;
			break;
		case 22:
			what = 1002;
			arg1 = data.length > 0 ? data[0] : -1;
			break;
		case 50:
			what = 1001;
			arg1 = data.length > 0 ? data[0] : -1;
			break;
		case 26:
			mVideoParam.setData(data, 0);
			break;
		case 34:
			mMotionDetection = data.length > 0 ? data[0] : 0;
			break;
		case 40:
			Ex_IOCTRLFormatExtStorageResp format = new Ex_IOCTRLFormatExtStorageResp();
			format.setData(data, 0);
			what = 1301;
			arg1 = format.getResult();
			break;
		case 57:
			mTimeZoneIndex = Packet.byteArrayToInt_Little(data, 0);
			mDayLightSaving = data.length > 4 && data[4] == 1;
			break;
		case 68:
			mDetectMode = data;
			what = 1202;
			arg1 = getMotionDetectDay();
			arg2 = getMotionDetectNight();
			break;
		case 84:
			mCustomName = new Ex_IOCTRLCustomName(data);
			break;
		case 86:
			what = 1405;
			arg1 = data[0];
			break;
		case 111:
			what = 1404;
			arg1 = Packet.byteArrayToInt_Little(data, 0);
			break;
		case 115:
			mTimeStamp = new Ex_IOCTRLTimestamp();
			mTimeStamp.setData(data);
			break;
		case 129:
			mBrightness.setData(data, 0);
			break;
		case 163:
			mMotionMask = new Ex_IOCTRLMotionMask();
			mMotionMask.setData(data, 0);
			what = 1203;
			break;
		case 175:
			mCloud.setData(data);
			break;
		case 197:
			mExtenDoor.setData(data);
			break;
		case 211:
			mLighting.setData(data);
			break;
		case 230:
			mPrivateMask = new Ex_IOCTRLPrivateMask(data);
			break;
		case 234:
			mIpd = new Ex_IOCTRLIpdSensitivity(data);
			break;
		case 32769:
			what = 1406;
			msgObj = getString(data, 0);
			break;
		case 32781:
			mRoi.setData(data);
			break;
		case 32785:
			mObjectDetection.setData(data);
			break;
		case 40962:
			mCameraList = new Ex_IOCTRLRemoteCameraList(data);
			break;
		case 40964:
			mCameraList.addParameter(new Ex_IOCTRLRemoteCameraParameters(data));
			break;
		default:
			return;
		}
		mHandler.obtainMessage(what, arg1, arg2, msgObj).sendToTarget();
	}

	public Ex_IOCTRLDeviceInfoResp getDevInfo() {
		return mDevInfo;
	}

	public Ex_IOCTRLTimestamp getTimeStampSetting() {
		return mTimeStamp;
	}

	/** Keeps what the time stamp screen set on the camera. */
	public void setTimeStampSetting(boolean enable, int[] values) {
		mTimeStamp = new Ex_IOCTRLTimestamp(enable, values[0], values[1], values[2], values[3]);
	}

	public Ex_IOCTRLMotionMask getMotionMaskSetting() {
		return mMotionMask;
	}

	public void setMotionMaskSetting(int mask) {
		mMotionMask = new Ex_IOCTRLMotionMask(mask, mask);
	}

	public Ex_IOCTRLPrivateMask getPrivateMaskSettingParam() {
		return mPrivateMask;
	}

	public Ex_IOCTRLROI getRoiRectangleCoordinate() {
		return mRoi;
	}

	public Ex_IOCTRLObjectDetection getObjectDetectionResp() {
		return mObjectDetection;
	}

	public Ex_IOCTRLIpdSensitivity getIpdSensitivityParam() {
		return mIpd;
	}

	public Ex_IOCTRLIpdSensitivity getIpdSensivityParam() {
		return getIpdSensitivityParam();
	}

	public Ex_IOCTRLLIGHTING getLightingSetting() {
		return mLighting;
	}

	/** 208: the lighting setting with the new automatic mode. */
	public void updateLightAutoMode(int mode) {
		mLighting.setAutoMode(mode);
		mDev.sendIOCtrl_LightingControl(mLighting.getBytes());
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

	/** 172: the cloud parameters with the events to keep. */
	public void UpdateCloudStorage(int reserveEvent) {
		byte[] data = new Ex_IOCTRLCloudStorage(reserveEvent, mCloud.bOverwrite()).getByts();
		if (mDev.sendIOCtrl_outer(172, data, data.length) >= 0)
			mCloud.setData(new byte[] { (byte) mCloud.getCloudCategory(), (byte) reserveEvent, (byte) (mCloud.bOverwrite() ? 1 : 0), (byte) (mCloud.bEnable() ? 1 : 0) });
	}

	/** 172: the cloud parameters with the overwrite switch. */
	public void UpdateCloudStorage(boolean overwrite) {
		byte[] data = new Ex_IOCTRLCloudStorage(mCloud.getReserveEvent(), overwrite).getByts();
		if (mDev.sendIOCtrl_outer(172, data, data.length) >= 0)
			mCloud.setData(new byte[] { (byte) mCloud.getCloudCategory(), (byte) mCloud.getReserveEvent(), (byte) (overwrite ? 1 : 0), (byte) (mCloud.bEnable() ? 1 : 0) });
	}

	public Ex_IOCTRLExtensionDoorbellFunctions getExtenDoorParam() {
		return mExtenDoor;
	}

	private void sendExtenDoor() {
		byte[] data = mExtenDoor.getDate();
		mDev.sendIOCtrl_outer(194, data, data.length);
	}

	public void updateExtensionDoorbellDuring(int index) {
		mExtenDoor.setRelay3Index(index);
		sendExtenDoor();
	}

	public void updateExtensionUnlock1During(int index) {
		mExtenDoor.setRelay1Index(index);
		sendExtenDoor();
	}

	public void updateExtensionUnlock2During(int index) {
		mExtenDoor.setRelay2Index(index);
		sendExtenDoor();
	}

	public int getDoorChimeTypeIndex() {
		return mExtenDoor.getExtensionDoorbellType();
	}

	/** 97 (doorbell setting): [melody, 0, 0, 0]. */
	public void updateDoorChimeMelody(int melody) {
		mDev.sendIOCtrl_outer(97, new byte[] { (byte) melody, 0, 0, 0 }, 4);
	}

	public Ex_IOCTRLRemoteCameraList.MultiDeviceInfo getCameraDeviceInfo(int channel) {
		return mCameraList.getDeviceInfo(channel);
	}

	public Ex_IOCTRLRemoteCameraParameters getCameraParameter(int channel) {
		return mCameraList.getParameter(channel);
	}

	public int getRemoteCameraCount() {
		return mCameraList.getCount();
	}

	public boolean isSappTas(int channel) {
		Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = getCameraDeviceInfo(channel);
		return info != null && Ex_IOCTRLRemoteCameraList.MODEL_SAPP_TAS.equals(info.getDeviceModel());
	}

	/** 40961: [channel (4 bytes)]; the result of sending. */
	public int removeCamera(int channel) {
		int ret = mDev.sendIOCtrl_outer(40961, Packet.intToByteArray_Little(channel), 4);
		return ret >= 0 ? 1 : 0;
	}

	/** 40963: the channel's parameters with the new name. */
	public void updateCameraName(int channel, String name) {
		Ex_IOCTRLRemoteCameraParameters param = getCameraParameter(channel);
		if (param == null)
			return;
		param.setName(name);
		mDev.sendIOCtrl_outer(40963, param.getData(), param.getData().length);
	}

	public String getCameraNickName() {
		return mCustomName == null ? mDev.getCam_name() : mCustomName.getNickname();
	}

	public String getCustomerName() {
		return mCustomName == null ? "" : mCustomName.getCustomName();
	}

	public void updateCustomName(String customName, String nickName) {
		mDev.sendIOCtrl_NickName(nickName);
		byte[] data = new Ex_IOCTRLCustomName().getByteCustomName(customName == null ? getCustomerName() : customName, nickName);
		mCustomName = new Ex_IOCTRLCustomName(data);
	}

	/** 32769: asks for the camera's log; answered by 32769 with the text. */
	public void getCameraDeviceLog() {
		mDev.sendIOCtrl_outer(32769, new byte[4], 4);
	}

	public int getTimeZoneIndex() {
		return mTimeZoneIndex;
	}

	public boolean getDayLightSaving() {
		return mDayLightSaving;
	}

	/** 54: [index (4 bytes), daylight saving, 0, 0, 0]. */
	public void updateTimeZone(int index, boolean dayLightSaving) {
		byte[] data = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(index), 0, data, 0, 4);
		data[4] = (byte) (dayLightSaving ? 1 : 0);
		if (mDev.sendIOCtrl_outer(54, data, data.length) >= 0) {
			mTimeZoneIndex = index;
			mDayLightSaving = dayLightSaving;
		}
	}

	public int getVideoQuality() {
		return mVideoParam.getQuality();
	}

	public int getVideoQuality(int channel) {
		Ex_IOCTRLRemoteCameraParameters param = getCameraParameter(channel);
		return param == null ? 0 : param.getResolutionIndex();
	}

	public int getEnvironment() {
		return mVideoParam.getEnvironment();
	}

	public int getEnvironment(int channel) {
		Ex_IOCTRLRemoteCameraParameters param = getCameraParameter(channel);
		return param == null ? 0 : param.getEnvironmentMode();
	}

	public int getVideoFlip() {
		return mVideoParam.getOrientation();
	}

	public int getVideoBrightness() {
		return mBrightness.getBrightnessValue();
	}

	public int getMotionDetectionIndex() {
		return mMotionDetection;
	}

	/** 31: [camera 0 (4 bytes), sensitivity (4 bytes)]. */
	public void updateMotionDetection(int index) {
		byte[] data = new byte[8];
		data[4] = (byte) index;
		if (mDev.sendIOCtrl_outer(31, data, data.length) >= 0)
			mMotionDetection = index;
	}

	/** The detect mode the camera reported: byte 0 the mode, 1 day and 2 night sensitivity. */
	public int getDetectModeIndex() {
		return mDetectMode.length > 0 ? mDetectMode[0] : 0;
	}

	/** Position of the reported mode in the model's list of detect modes. */
	public int getDetectModePosition() {
		byte[] modes = mDev.getParams().getDetectModesList();
		for (int i = 0; modes != null && i < modes.length; i++)
			if (modes[i] == getDetectModeIndex())
				return i;
		return 0;
	}

	public boolean isPIRSelected() {
		return mDev.getParams().isPIRSelected(getDetectModeIndex());
	}

	public boolean isSoftwareMotionSelected() {
		return mDev.getParams().isSoftwareMotionSelected(getDetectModeIndex());
	}

	public boolean isSupportMotionMask() {
		return mDev.getParams().isSupportMotionMask() && mMotionMask != null;
	}

	public int getMotionDetectDay() {
		return mDetectMode.length > 1 ? mDetectMode[1] & 0xFF : 0;
	}

	public int getMotionDetectNight() {
		return mDetectMode.length > 2 ? mDetectMode[2] & 0xFF : 0;
	}

	public boolean isEmailAlert() {
		return mEmailAlert;
	}

	public boolean isEventNotify() {
		return mEventNotify;
	}

	public void updateEmailAlert(boolean on) {
		if (mDev.sendIOCtrl_setEmailAlert(on) >= 0)
			mEmailAlert = on;
	}

	public void updateEventNotify(boolean on) {
		if (mDev.sendIOCtrl_setEventNotify(on) >= 0)
			mEventNotify = on;
	}

	public void updateAdminPassword(String oldPassword, String newPassword) {
		mDev.sendIOCtrl_changeAdminPassword(oldPassword.getBytes(), newPassword.getBytes());
	}

	public void updateViewPassword(String oldPassword, String newPassword) {
		mDev.sendIOCtrl_changePassword(oldPassword.getBytes(), newPassword.getBytes());
	}
}
