/*
 * Decodes a motion-detection reply by skipping the first 4 bytes and reading sensitivity from the
 * next 4 as a little-endian int. A null buffer or one shorter than 8 bytes sets sensitivity to 0.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetMotionDetectResp
{
	
	public static final int LEN_HEAD = 8;
	
	int sensitivity = 0;
	
	public Ex_IOCTRLGetMotionDetectResp()
	{
	}
	
	public void setData(byte[] buff, int offset)
	{
		if( buff == null || buff.length<LEN_HEAD ){
			reset();
			return;
		}
		offset += 4;
		// Bytes 0x03,0x00,0x00,0x00 at offset+4 give a sensitivity of 3.
		sensitivity = ((buff[offset+3]&0xFF) << 24) |
						((buff[offset+2]&0xFF) << 16) |
						((buff[offset+1]&0xFF) << 8) |
						((buff[offset+0]&0xFF));
	}
	
	private void reset()
	{
		sensitivity = 0;
	}
	
	public int getSensitivity()
	{
		return sensitivity;
	}
}
