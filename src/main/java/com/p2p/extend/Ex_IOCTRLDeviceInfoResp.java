/*
 * Decodes a device-information reply from a byte buffer into fields, and offers getters that turn
 * the raw bytes into display strings and checks. setData reads fixed-width fields in order: model
 * and vendor text, four firmware bytes, then API version, total and free storage as little-endian
 * ints, then SD card status and upgrade flag bytes. After that it reads a remote firmware version,
 * and for the longer layout also an MCU version string, choosing by the exact buffer length. Text
 * fields are read up to their first zero byte by bytesToString, and version bytes are printed last
 * byte first by fwverToString.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLDeviceInfoResp
{
	/**
	 * Only buffers of exactly LEN_HEAD or MCU_LEN_HEAD bytes get remote_version read; any other
	 * length of at least LEN_HEAD fills the common fields and leaves remote_version and
	 * mcu_version as they were.
	 */
	public static final int LEN_HEAD = 56;
	public static final int MCU_LEN_HEAD = 88;
	
	public static final int SDCARD_STATUS_NORMAL = 0x00;
	public static final int SDCARD_STATUS_BUSY = 0x20;
	public static final int SDCARD_STATUS_NOCARD = 0x30;
	public static final int SDCARD_STATUS_SLOW = 0x40;
	public static final int SDCARD_STATUS_ERROR = 0xF0;
	
	
	byte[] model = new byte[16];
	byte[] vendor = new byte[16];
	byte[] fw_version = new byte[4];
	int api_version = 0;
	long total = 0;
	long free = 0;
	int sd_card_status = 0;
	
	int need_upgrade = 0;
	byte[] remote_version = new byte[4];
	
	byte[] mcu_version = new byte[16];
	
	public Ex_IOCTRLDeviceInfoResp()
	{
		reset();
	}
	
	/**
	 * Scans for the first zero byte and decodes the bytes before it with the platform default
	 * charset; an array with no zero byte is decoded in full.
	 */
	public static String bytesToString(byte[] buff)
	{
		int i = 0;
		for(; i < buff.length; ++i)
		{
			if( buff[i] == 0 )
				break;
		}
		if( i == 0 )
			return "";
		return new String(buff, 0, i);
	}
	
	public void setData(byte[] buff, int offset)
	{
		// The check compares the whole array length with LEN_HEAD, not the bytes remaining after
		// offset.
		if( buff == null || buff.length<LEN_HEAD ){
			reset();
			return;
		}
		System.arraycopy(buff, offset, model, 0, 16 );
		offset += 16;
		
		System.arraycopy( buff, offset, vendor, 0, 16 );
		offset += 16;
		
		System.arraycopy( buff, offset, fw_version, 0, 4 );
		offset += 4;
		
		// Little-endian: bytes 0x10,0x00,0x00,0x00 give 16.
		api_version = ((buff[offset+3]&0xFF) << 24) |
						((buff[offset+2]&0xFF) << 16) |
						((buff[offset+1]&0xFF) << 8) |
						((buff[offset+0]&0xFF));
		offset += 4;
	
		// The shifts are done in int and then widened to long, so a fourth byte of 0x80 or more
		// gives a negative total.
		total = ((buff[offset+3]&0xFF) << 24) |
						((buff[offset+2]&0xFF) << 16) |
						((buff[offset+1]&0xFF) << 8) |
						((buff[offset+0]&0xFF));
		offset += 4;
		
		free = ((buff[offset+3]&0xFF) << 24) |
						((buff[offset+2]&0xFF) << 16) |
						((buff[offset+1]&0xFF) << 8) |
						((buff[offset+0]&0xFF));
		offset += 4;
		
		sd_card_status = buff[offset+0]&0xFF;
		offset += 1;
		
		need_upgrade = buff[offset+0]&0xFF;
		offset += 1;
		
		// After the common fields offset has advanced 50 bytes, so the remote version sits at
		// offset+51 in the 56-byte layout and at offset+53 in the 88-byte layout, with the MCU
		// version at offset+57.
		if( buff.length == LEN_HEAD )
		{
			offset += 1;
			System.arraycopy( buff, offset, remote_version, 0, 4 );
			
		}else if( buff.length == MCU_LEN_HEAD )
		{
			offset += 3;
			System.arraycopy( buff, offset, remote_version, 0, 4 );
			offset += 4;
			System.arraycopy( buff, offset, mcu_version, 0, 16 );
		}
		
	}
	
	public static String fwverToString(byte[] v){
		String strFW = "";
		for( int i=v.length-1; i>=0; --i )
		{
			 
			int fith = v[i]&0xFF;
			if(i >= 1){
				strFW += (fith + ".");
			}else{
				strFW += fith;
			}
		}
		return strFW;
    }
	
	/**
	 * Looks only at the last byte, which fwverToString prints first; an empty array gives false.
	 */
	public static boolean FirmwareIsNew(byte[] v){
		int fith = 0;
		if(v.length >= 1){
			fith = v[v.length-1]&0xFF;
			Log.v("firmware version first bit", String.valueOf(fith));
		}
		
		return fith >= 1;
	}
	
	
	/**
	 * For {7,3,0,1} the result is 1*1000+0*100+3*10+7 = 1037, so it returns true; any length other
	 * than 4 scores 0 and returns false.
	 */
	public static boolean FirmwareIsSupportMultiHD(byte[] v){
		int fith = 0;
		if(v.length == 4){
			int f = v[3]&0xFF;
			int h = v[2]&0xFF;
			int d = v[1]&0xFF;
			int irt = v[0]&0xFF;
		
			fith =  f*1000+h*100+d*10+irt;
			Log.v("firmware version first bit", String.valueOf(fith));
		}
		
		return fith >= 1037;
	}
	
	
	/**
	 * Clears the text, firmware and storage fields but leaves sd_card_status, need_upgrade,
	 * remote_version and mcu_version unchanged.
	 */
	protected void reset()
	{
		Arrays.fill(model, (byte)0);
		Arrays.fill(vendor, (byte)0);
		Arrays.fill(fw_version, (byte)0);
		api_version = 0;
		total = 0;
		free = 0;
	}
	
	public String getModel()
	{
		return bytesToString(model);
	}
	
	public String getVendor()
	{
		return bytesToString(vendor);
	}
	
	public String getMcuVersion(){
		return bytesToString(mcu_version);
	}
	
	public String getFWVersion()
	{
		return fwverToString(fw_version);
	}
	
	public FWVersion getFWVersionObj()
	{
		return FWVersion.create( true, fw_version );
	}
	
	public boolean isNewFirmware(){
		return FirmwareIsNew(fw_version);
	}
	
	public boolean isSupportMultiHD(){
		return FirmwareIsSupportMultiHD(fw_version);
	}
	
	
	public int getAPIVersion()
	{
		return api_version;
	}
	
	public long getTotal()
	{
		return total;
	}
	
	public long getFree()
	{
		return free;
	}
	
	/**
	 * total is scaled by 1,000,000 before being passed to Packet.humanReadableByteCount; a value
	 * of 0 or below skips the call and returns "0 MB".
	 */
	public String getTotalInMB(){
		if(total > 0){
			return Packet.humanReadableByteCount(total* 1000 * 1000, true);
		}else{
			return "0 MB";
		}
	}
	
	public String getFreeInMB(){
		if(free > 0){
			return Packet.humanReadableByteCount(free * 1000 * 1000, true);
		}else{
			return "0 MB";
		}
		
	}
	
	public int getSdCardStatus()
	{
		return sd_card_status;
	}
	
	/**
	 * Only the value 1 counts as needing an upgrade; any other byte gives false.
	 */
	public boolean firmwareNeedUpgrade(){
		return need_upgrade == 1;
	}
	
	public String getServerFwVersion(){	
		return fwverToString(remote_version);
	}

}
