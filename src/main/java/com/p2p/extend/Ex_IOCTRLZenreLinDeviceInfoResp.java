/*
 * Decodes a device-information reply of at least 216 bytes into camera status and settings read at
 * fixed offsets from index, and exposes them through getters, some of which override the parent's.
 * setData resets first and then reads each field. It reads the SSID, password, device type and
 * cloud flag only when the array is long enough. Version bytes arrive as ASCII digits and become
 * numbers, which byteToVersion and getFWVersionInt then format.
 */
package com.p2p.extend;

import android.util.Log;

public class Ex_IOCTRLZenreLinDeviceInfoResp extends Ex_IOCTRLDeviceInfoResp
{
	public final static int BATTERY_MODE = 0;
	public final static int DC_MODE = 1;
	public final static int LEN_HEAD = 216;

	private int battery_mode 							= 0;
	private int contrast 								= 0;
	private int brightness 								= 0;
	private int saturation								= 0;
	private int isNotify								= 1;
	private int isPir									= 1;
	private int	isLed									= 1;
	private int isSdOverwrite							= 0;
	private int savingTime								= 90;			/* in second */
	private int frameRate								= 10;
	private int resoution								= 0;
	private int width									= 0;
	private int height									= 0;
	private int recCycle								= 5;
	private int ring									= 1;
	
	private int recordMode 								= 0;

	private byte[] mcu_version 							= new byte[4];
	private byte[] ssid 								= new byte[32];
	private byte[] password								= new byte[64];
	private byte[] deviceType							= new byte[10];
	private int cloudBlinded							= 0;

	long sdcardVolume;
	
	@Override
	public void setData(byte[] data, int index) {
		Log.d("JswTest","Set Sensor Dev Info ");

		// For null or under-216-byte input only reset() runs and nothing is read.
		if(data == null || data.length < LEN_HEAD) {
			reset();
			return;
		}

		reset();

		// Offsets from index: 0 battery mode, 3 PIR, 5 LED; bytes 1, 2 and 4 are skipped.
		int pos = index + 0;
		battery_mode  	= data[pos++] & 0xFF;
		pos += 1;
		pos += 1;
		isPir			= data[pos++] & 0xFF;
		pos += 1;
		isLed			= data[pos++] & 0xFF;

		pos = index + 68;
		// Firmware digits sit at 68 to 71 and MCU digits at 92 to 95. Subtracting 48 turns ASCII
		// '0' to '9' into 0 to 9, so '1','2','0','5' become 1,2,0,5.
		System.arraycopy(data, pos, fw_version, 0, 4);
		for (int i = 0; i < fw_version.length; i++) {
			fw_version[i] -= 48;
		}
		pos += 4;
		pos += 20;
		System.arraycopy(data, pos, mcu_version, 0, 4);
		for (int i = 0; i < mcu_version.length; i++) {
			mcu_version[i] -= 48;
		}
		pos = index + 140;
		// From 140 come the SD volume, total and free as little-endian 32-bit values. Then saving
		// time, width and height follow as 16-bit values at 152, 154 and 156.
		sdcardVolume    = (data[pos + 3] & 0xFF) << 24 
						| (data[pos + 2] & 0xFF) << 16 
						| (data[pos + 1] & 0xFF) << 8 
						| (data[pos + 0] & 0xFF);
		pos += 4;
		total			= (data[pos + 3] & 0xFF) << 24
						| (data[pos + 2] & 0xFF) << 16
						| (data[pos + 1] & 0xFF) << 8
						| (data[pos + 0] & 0xFF);
		pos += 4;
		// Total and free are divided by 1024, so a raw 2097152 becomes 2048.
		total  			= total / 1024;

		free  			= (data[pos + 3] & 0xFF) << 24
						| (data[pos + 2] & 0xFF) << 16
						| (data[pos + 1] & 0xFF) << 8
						| (data[pos + 0] & 0xFF);
		pos += 4;
		free			= free / 1024;

		savingTime		= (data[pos + 1] & 0xFF) << 8
						| (data[pos + 0] & 0xFF);
		pos += 2;
		width		= (data[pos + 1] & 0xFF) << 8
						| (data[pos + 0] & 0xFF);
		pos += 2;
		height	= (data[pos + 1] & 0xFF) << 8
						| (data[pos + 0] & 0xFF);

		pos = index + 162;
		frameRate	= (data[pos + 0] & 0xFF);

		// From 165: saturation, contrast, brightness, a skipped byte, recording cycle, another
		// skipped byte, then recording mode at 171.
		pos = index + 165;
		saturation = (data[pos + 0] & 0xFF);
		pos += 1;
		contrast = (data[pos + 0] & 0xFF);
		pos += 1;
		brightness = (data[pos + 0] & 0xFF);
		pos += 1;
		pos += 1;
		recCycle = (data[pos + 0] & 0xFF);
		pos += 1;
		pos += 1;
		recordMode = (data[pos + 0] & 0xFF);

		// From 182 come notify, SD overwrite and ring, leaving pos at index + 185.
		pos = index + 182;
		isNotify = (data[pos + 0] & 0xFF);
		pos += 1;
		isSdOverwrite = (data[pos + 0] & 0xFF);
		pos += 1;
		ring = (data[pos + 0] & 0xFF);
		pos += 1;

		// The optional-field thresholds assume index 0: the SSID ends at 217, the password at 281
		// and the device type at 291. The cloud flag is read at index + 301 after ten more skipped
		// bytes, so it needs 302.
		if(data.length >= 217) {
			System.arraycopy(data, pos, ssid, 0, 32);
		}
		pos += 32;

		if(data.length >= 281) {
			System.arraycopy(data, pos, password, 0, 64);
		}
		pos += 64;

        if(data.length >= 291) {
			System.arraycopy(data, pos, deviceType, 0, 10);
		}
		pos += 10;

        if(data.length >= 302) {
			pos += 10;
			cloudBlinded = (data[pos + 0] & 0xFF);
			Log.d("JswTest","Cloud Blinded = " + cloudBlinded);

		}

		Log.d("JswTest","Brightness=" + brightness);
		Log.d("JswTest","FW Version=" +  getFWVersion());
		Log.d("JswTest","SD Total="+total);
		Log.d("JswTest","BatteryMode="+battery_mode);
		Log.d("JswTest","SD Free="+free);
		Log.d("JswTest","Saving Time="+savingTime);
		Log.d("JswTest","Framerate="+frameRate);
		Log.d("JswTest","Width="+width);
		Log.d("JswTest","Height="+height);
		Log.d("JswTest","Rec Cycle="+recCycle);
		Log.d("JswTest","deviceType = " + getDeviceType());
		Log.d("JswTest","Record Mode = " + recordMode);
		Log.d("JswTest","total size = " + data.length);
	}

	public boolean isSDCardExist() {
		return sdcardVolume > 0;
	}

	@Override
	public long getTotal() {
		return total;
	}

	@Override
	public long getFree() {
		return free;
	}

	public int getContrast(){
		return contrast;
	}

	public int getBrightness(){
		return brightness;
	}

	public int getBatteryMode() {
		return battery_mode;
	}

	public boolean isNotifyEnable() {
		return (isNotify > 0);
	}

	public boolean isMotionDetect() {
		return (isPir > 0);
	}

	public boolean isLEDLight() {
		return (isLed > 0);
	}

	public boolean isSdcardOverwrite() {
		return (isSdOverwrite > 0);
	}

	public int getSavingTime() {
		return savingTime;
	}

	String byteToVersion(byte[] data) {
		String version = "";
		for (int i = 0; i < data.length; i++) {
			if (i != 0) {
				version += ".";
			}
			version += data[i];
		}
		return version;
	}

	@Override
	public String getFWVersion() {
		return byteToVersion(fw_version);
	}

	/**
	 * Treats each byte as a decimal digit, so {1,2,0,5} gives 1205; a byte above 9 spills into the
	 * next higher place.
	 */
	public int getFWVersionInt() {
		int version = 0;
		for (int i = 0; i < fw_version.length; i++) {
			version = version * 10;
			version += fw_version[i];
		}
		return version;
	}

	@Override
	public String getMcuVersion() {
		return byteToVersion(mcu_version);
	}

	/**
	 * The string ends at the first zero byte or at the end of the array, decoded with the platform
	 * default charset.
	 */
	public String getSsid(){
		if (ssid == null) {
			return "";
		}

		int i = 0;
		while (i < ssid.length) {
			if (ssid[i] == 0) {
				break;
			}
			i++;
		}

		return new String(ssid, 0, i);
	}

	/**
	 * Uses the same NUL cutoff as getSsid, by decoding the whole array and keeping the first i
	 * characters.
	 */
	public String getPassword(){
		if (password == null) {
			return "";
		}

		int i = 0;
		while (i < password.length) {
			if (password[i] == 0) {
				break;
			}
			i++;
		}

		return new String(password).substring(0, i);
	}

	public String getDeviceType(){
		if (deviceType == null) {
			return "";
		}

		int i = 0;
		while (i < deviceType.length) {
			if (deviceType[i] == 0) {
				break;
			}
			i++;
		}

		return new String(deviceType).substring(0, i);
	}

	public int getFramerate() {
		return frameRate;
	}

	/**
	 * Only a width of exactly 640 maps to 0; every other width, including the unread default 0,
	 * maps to 1.
	 */
	public int getResolution(){
		return (width == 640? 0 : 1);
	}

	public int getRecCycle(){
		return recCycle;
	}
	
	public int getRing(){
		return ring;
	}

	public int getRecordMode() {
		return recordMode;
	}

	public boolean isCloudBlinded() {
		return cloudBlinded > 0;
	}
	
	/**
	 * These overrides return fixed values regardless of the parsed data.
	 */
	@Override
	public int getAPIVersion() {
		return 0;
	}
	
	@Override
	public String getModel() {
		return "OV788";
	}

	@Override
	public String getVendor() {
		return "OV";
	}
	
	@Override
	public boolean isSupportMultiHD() {
		return false;
	}
}
