/*
 * Holds a doorbell reply as four bytes: index, interval, volume and chime index. getData writes
 * them back at the same positions in a zero-filled LEN_HEAD buffer.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLDoorBellResp {
	public static final int LEN_HEAD = 8;
	
	byte index;
	byte interval;
	byte volume;
	int chime_index;

	public Ex_IOCTRLDoorBellResp() {
		index = 0;
		interval = 0;
		volume = 0;
		chime_index = 0;
	}

	public void setData(byte[] buff) {
		index = buff[0];
		interval = buff[1];
		volume = buff[2];
		// Read unsigned, so 0xFF is stored as 255, which is the value isRfBusy tests for.
		chime_index = buff[3]&0xFF;
	}

	public byte[] getData() {
		byte[] buff = new byte[LEN_HEAD];
		Arrays.fill(buff, (byte) 0);
		buff[0] = index;
		buff[1] = interval;
		buff[2] = volume;
		buff[3] = (byte) chime_index;

		return buff;
	}

	/**
	 * The byte is widened with its sign, so passing (byte)0xFF stores -1 and isRfBusy then returns
	 * false.
	 */
	public void setChimeIndex(byte n) {
		chime_index = n;
	}

	public int getDoorChimeIndex() {
		return chime_index ;
	}
	
	public boolean isRfBusy(){
		return chime_index == 0xFF;
	}
}
