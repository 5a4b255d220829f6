/*
 * Holds a day and a night motion mask as ints and moves them through a 16-byte payload, as two
 * ints at bytes 0 and 4 converted by Packet's int helpers, with bytes 8-15 left zero.
 * setMask(String) parses a binary string and applies the result to both masks, while setMask(int,
 * int) and the constructor set them separately. getByteToQueryStatus returns an all-zero 16-byte
 * payload that carries no masks.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLMotionMask{


	public final static int LEN_HEAD = 0x10;

	private int MotionMaskDay = 0;
	private int MotionMaskNight = 0;

	public Ex_IOCTRLMotionMask(){}
	public Ex_IOCTRLMotionMask(int Day, int Night){
		this.MotionMaskDay = Day;
		this.MotionMaskNight = Night;
	}

	private void reset() {
		MotionMaskDay = 0;
		MotionMaskNight = 0;
    }

	public void setData( byte[] data, int offset ) {
        if ((data == null) ||
            (data.length < LEN_HEAD)) {
            reset();
        } else {
        	MotionMaskDay = Packet.byteArrayToInt_Little(data, offset + 0);
        	MotionMaskNight = Packet.byteArrayToInt_Little(data, offset + 4);

        }
    }

	/************************* GET MASK ****************************/
	public static byte[] getByteToQueryStatus() {
        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte)0);
        return data;
    }

	/************************* SET MASK ****************************/
	public byte[] getByte() {
		byte[] data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte)0);
		System.arraycopy(Packet.intToByteArray_Little(MotionMaskDay), 0, data, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(MotionMaskNight), 0, data, 4, 4);
		return data;
	}

	public void setMask(String mask){
		MotionMaskDay = parseBinaryToInteger(mask);
		// Day and night always get the same mask through this overload.
		MotionMaskNight = MotionMaskDay;
	}

	public void setMask(int MotionMaskDay, int MotionMaskNight){
		this.MotionMaskDay = MotionMaskDay;
		this.MotionMaskNight = MotionMaskNight;
	}

	public int getDayMask(){
		return MotionMaskDay;
	}

	public int getNightMask(){
		return MotionMaskNight;
	}

	/**
	 * Parses base 2, so 1011 gives 11; empty text, other digits, or more than 31 bits without a
	 * minus sign throw NumberFormatException.
	 */
	public int parseBinaryToInteger(String mask){
		return Integer.parseInt(mask, 2);
	}

	/**
	 * Gives the unsigned two's-complement digits without leading zeros, so 5 gives 101, while any
	 * negative mask gives 32 digits that parseBinaryToInteger cannot read back.
	 */
	public String parseIntegerToBinary(int mask){
		return Integer.toBinaryString(mask);
	}

}
