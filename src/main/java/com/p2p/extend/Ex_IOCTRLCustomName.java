package com.p2p.extend;

import java.util.Arrays;

/**
 * 自定义设备信息
 */
public class Ex_IOCTRLCustomName {
	public final static int	SET_DEVICE_CUSTOM_INFO_REQ	= 0x0051;
	public final static int	SET_DEVICE_CUSTOM_INFO_RESP	= 0x0052;
	public final static int	GET_DEVICE_CUSTOM_INFO_REQ	= 0x0053;
	public final static int	GET_DEVICE_CUSTOM_INFO_RESP	= 0x0054;

	/**
	 * The packet is 128 bytes: custom name 0-15, nickname 16-47, OSD support flag at 127.
	 */
	public static final int LEN_HEAD = 56;
	public static final int LEN_PACKAGE = 128;//0x80
	public static final int LEN_RESP = 8;

	private String mCustomName = "";// 16 bytes
	private String mNickname = "";// 32 bytes
	private boolean bSupportCustomCameraOsd = false;

	public Ex_IOCTRLCustomName(){

	}

	public Ex_IOCTRLCustomName(byte[] rawData){
		// Any other length leaves the fields at their empty defaults.
		if (rawData.length == LEN_PACKAGE){
			setData(rawData);
		}
	}

	/**
	 * 构造设备名称数据
	 * @param custom_name
	 * @param nick_name
	 * @return
	 */
	public byte[] getByteCustomName(String custom_name, String nick_name){
		mCustomName = custom_name;
		mNickname = nick_name;
		byte[] out = new byte[LEN_PACKAGE];
		Arrays.fill(out, (byte)0);
		byte[] tmp = custom_name.getBytes();
		// Names are encoded in the default charset; the custom name is cut to its 16-byte field,
		// the nickname is not truncated.
		System.arraycopy(tmp, 0, out, 0, Math.min(tmp.length, 16));
		tmp = nick_name.getBytes();
		System.arraycopy(tmp, 0, out, 16, tmp.length);
		return out;
	}

	/**
	 * 解析设备名称数据
	 * @param rawData
	 * @return
	 */
	public int setData(byte[] rawData){
		if (rawData.length<LEN_PACKAGE){
			return -1;//length of raw data is not correct.
		}

		// Decoded with the default charset; NUL padding is removed after trimming.
		mCustomName = new String(rawData, 0, 16).trim().replaceAll("\0", "");
		mNickname = new String(rawData, 16, 32).trim().replaceAll("\0", "");

		bSupportCustomCameraOsd = 1 == (rawData[127] & 0xFF);

		return 0;
	}

	public String getCustomName(){
		return mCustomName;
	}

	public String getNickname(){
		return mNickname;
	}

	public boolean isCustomOsdSupport(){
		return bSupportCustomCameraOsd;
	}

}
