/*
 * Decodes a format-storage reply: the first byte is the storage index and the second is the result
 * code. A null or short buffer sets index 0 and result 4 (RESULT_FAIL).
 */
package com.p2p.extend;

public class Ex_IOCTRLFormatExtStorageResp {
	public static final int LEN_HEAD = 8;
	
	public static final byte RESULT_SUCC = 0;
	public static final byte RESULT_NO_SDCARD = 1;
	public static final byte RESULT_SDCARD_READ_ONLY = 2;
	public static final byte RESULT_HARDWARE_ERR = 3;
	public static final byte RESULT_FAIL = 4;
	public static final byte RESULT_REBOOT = 5;
	public static final byte RESULT_NO_SUPPORT = -1;
	
	short storage = 0;
	byte result = RESULT_FAIL;
	
	public void setData(byte[] buff, int offset)
	{
		// The length check uses the whole array, not the bytes after offset.
		if( buff == null || buff.length<LEN_HEAD ){
			storage = 0;
			result = 4;
			return;
		}
		storage = (short) (buff[offset] &0xFF);
		result = buff[offset+1];
	}

	public short getStorageIndex(){
		return storage ;
	}
	
	/**
	 * Returned unsigned, so a RESULT_NO_SUPPORT byte reads as 255 and does not equal the constant
	 * -1 when compared as an int.
	 */
	public int getResult(){
		return result & 0xFF;
	}
}
