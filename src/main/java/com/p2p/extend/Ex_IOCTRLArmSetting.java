/*
 * Parses the arm settings response into fields: alarm enable, siren volume and duration, the timed
 * arm and disarm schedules, and authorisation. It builds 44-byte request buffers that carry either
 * the authorised flag with an admin password or the alarm enable with siren volume and duration.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLArmSetting {
	public static final int LEN_HEAD 		 = 44;
	public static final int GET_ARM_REQ      = 0x00BC;
	public static final int GET_ARM_RESP 	 = 0x00BD;
	public static final int SET_ARM_REQ      = 0x00BA;
	public static final int SET_ARM_RESP     = 0x00BB;

    private boolean bEnable = false;
    private int posSiren_volume = 0;
    private int siren_dur = 60;
	private boolean bArmEnable = false;
	private byte mArmHour = 0;//定时布防需要的“小时”参数。0 ~ 23
	private byte mArmMin = 0; //定时布防需要的“分钟”参数。0 ~ 59
	private byte mArmRepeatWday = 0;//定时布防需要的“重复”参数。0=执行一次。bit0 ~ bit6 分别对应周日、周一 ~ 周六。1=有效、0=无效
	private boolean bDisarmEnable = false;
	private byte mDisArmHour = 0;//定时撤防需要的“小时”参数。0 ~ 23
	private byte mDisArmMin = 0; //定时撤防需要的“分钟”参数。0 ~ 59
	private byte mDisArmRepeatWday = 0;//定时撤防需要的“重复”参数。0=执行一次。bit0 ~ bit6 分别对应周日、周一 ~ 周六。1=有效、0=无效	
	private boolean bAuthodized = false;
	private byte[] admin_password = new byte[32];
	
	public Ex_IOCTRLArmSetting() {
		reset();
	}

	/**
	 * 重置安防设置参数
	 */
	private void reset(){
		bEnable = false;
		posSiren_volume = 0;
		siren_dur = 60;
		bArmEnable = false;
		mArmHour = 0;//定时布防需要的“小时”参数。0 ~ 23
		mArmMin = 0; //定时布防需要的“分钟”参数。0 ~ 59
		mArmRepeatWday = 0;//定时布防需要的“重复”参数。0=执行一次。bit0 ~ bit6 分别对应周日、周一 ~ 周六。1=有效、0=无效
		bDisarmEnable = false;
		mDisArmHour = 0;//定时撤防需要的“小时”参数。0 ~ 23
		mDisArmMin = 0; //定时撤防需要的“分钟”参数。0 ~ 59
		mDisArmRepeatWday = 0;//定时撤防需要的“重复”参数。0=执行一次。bit0 ~ bit6 分别对应周日、周一 ~ 周六。1=有效、0=无效
		bAuthodized = false;
		Arrays.fill(admin_password, (byte)1);  
	}
	
	/**
	 * 解析安防设置参数
	 * @param src
	 */
	public void setData(byte[] src){
		
		// src must hold at least 13 bytes, because there is no null or length check here. Byte 3
		// is skipped, and each flag counts as set only when its byte is exactly 1.
		bEnable = (src[0] & 0xFF) == 1;
		// Volume and duration keep Java's signed byte value, so a raw 200 is stored as -56.
		posSiren_volume = src[1];//报警音量
		siren_dur = src[2];//报警时间
		
		bArmEnable = (src[4] & 0xFF) == 1;
		mArmHour = src[5];
		mArmMin = src[6];
		mArmRepeatWday = src[7];
		
		bDisarmEnable = (src[8] & 0xFF) == 1;
		mDisArmHour = src[9];
		mDisArmMin = src[10];
		mDisArmRepeatWday = src[11];
		
		// Authorisation is the inverse of the other flags: a zero byte means authorised.
		bAuthodized = (src[12] == 0x00);		
	}
	
	/**
	 * 构造带管理员密码的安防设置数据
	 * @param bauthorized
	 * @param password
	 * @return
	 */
	public byte[] getBytes(boolean bauthorized, String password){
		byte[] out = new byte[LEN_HEAD];
		Arrays.fill(out, (byte)0);
		out[0] = (byte) (bauthorized ? 0x01 : 0x00);
		// The password is encoded in the default charset and starts at byte 12, so it must fit in
		// the 32 bytes that follow.
		System.arraycopy(password.getBytes(), 0, out, 12, password.getBytes().length);
		return out;
	}
	
	/**
	 * 构造安防设置数据
	 * @param bEnable
	 * @param sirenVolume
	 * @param sirenDuring
	 * @return
	 */
	public byte[] getBytes(boolean bEnable, int sirenVolume, int sirenDuring){
		byte[] out = new byte[LEN_HEAD];
		Arrays.fill(out, (byte)0);
		out[0] = (byte) (bEnable ? 0x01 : 0x00); // 1=alarm enabled
		out[1] = (byte) sirenVolume;
		out[2] = (byte) sirenDuring;
		return out;
	}
	
	public boolean getEnable() {
		return bEnable;
	}
	
	public boolean isAuthorized(){
		return bAuthodized;
	}

	public int getSirenVolumePosition() {
		return posSiren_volume;
	}

	public int getSirenDuring() {
		return siren_dur;
	}

}
