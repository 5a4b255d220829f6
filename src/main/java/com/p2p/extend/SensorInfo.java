/*
 * Holds one sensor's settings, filled either from constructor arguments or from an 8-byte record
 * through setData, and packs them into a 32-byte request with getAddDevicesSetByte. The type byte
 * drives three capability checks, each of which groups the type constants differently.
 */
package com.p2p.extend;

import java.nio.charset.Charset;
import java.util.Arrays;

public class SensorInfo {

    public static final byte TYPE_MAGNETIC = 0x10;
    public static final byte TYPE_PIR = 0x11;
    public static final byte TYPE_REMOTER = 0x16;
    public static final byte TYPE_SMOKE_DETECTOR = 0x37;
    public static final byte TYPE_WATERLEAK_DETECT = 0x38;
    public static final byte TYPE_PANIC_BUTTON = 0x1A;
    public static final byte TYPE_PANEL_SENSOR = 0x1B;
    /**
     * TYPE_BUTTON and TYPE_DINGDONG_BUTTON share 0x15, just as TYPE_DOOR_CHIME and RF_DOOR_CHIME
     * share 0x28, so a check for one also matches the other.
     */
    public static final byte TYPE_BUTTON = 0x15;
    public static final byte TYPE_DINGDONG_BUTTON = 0x15;
    public static final byte TYPE_TAG = 0x19;
    public static final byte TYPE_NEW_REMOTER = 0x17;
    public static final byte TYPE_OUTDOOR_SIREN = 0x24;
    public static final byte TYPE_INDOOR_SIREN = 0x25;
    public static final byte TYPE_POWER_SWITCH = 0x26;
    public static final byte TYPE_DOOR_CHIME = 0x28;
    public static final byte RF_DOOR_CHIME = 0x28;
    public byte[] mSensorId = new byte[4];
    public int mIndex;
    public byte mEnable;
    public byte mType;
    public byte mAlarm;
    public byte mNodeId;
    public byte mMisc;
    public byte mPosition;
    public String  mSensorName;

    public SensorInfo() {
        reset();
    }

    /**
     * Copies the first 4 bytes of sensorId; a shorter array throws.
     */
    public SensorInfo(int index, byte[] sensorId, byte enable, byte type, byte alarm, byte node, byte misc, byte position, String sensorname) {
        System.arraycopy(sensorId, 0, mSensorId, 0, mSensorId.length);
        mIndex = index;
        mEnable = enable;
        mType = type;
        mAlarm = alarm;
        mNodeId = node;
        mMisc = misc;
        mPosition = position;
        mSensorName = sensorname;
    }

    /**
     * Leaves mIndex and mSensorName untouched, at 0 and null; a name must be set before
     * getAddDevicesSetByte, which encodes it.
     */
    private void reset() {
        Arrays.fill(mSensorId, (byte) 0);
        mEnable = 0;
        mType = 0;
        mAlarm = 0;
        mNodeId = 0;
        mMisc = 0;
        mPosition = 0;
    }
	public boolean isEnable(){
		return mEnable != 0?true:false;
	}
	/**
	 * Returns mPosition, not mIndex.
	 */
	public int getindex(){
		return mPosition;
	}
	public void enablePosition(boolean bEnable){
		mEnable = (byte)(bEnable?1:0);
	}
	/**
	 * Also stores the enable flag in mEnable. The layout is: index at 0-3 from
	 * Packet.intToByteArray_Little, sensor id at 4-7, then enable, type, alarm, node, misc and
	 * position at 8-13.
	 */
	public byte[] getAddDevicesSetByte(boolean enable){
		byte[] hdl_handle = new byte[32];
		Arrays.fill(hdl_handle, (byte) 0x00);
		mEnable = enable?(byte)1:(byte)0;
		byte[] index = Packet.intToByteArray_Little(mIndex);
		System.arraycopy(index, 0, hdl_handle, 0, 4);
		System.arraycopy(mSensorId, 0, hdl_handle, 4, mSensorId.length);
		hdl_handle[8] = mEnable;
		hdl_handle[9] = mType;
		hdl_handle[10] = mAlarm;
		hdl_handle[11] = mNodeId;
		hdl_handle[12] = mMisc;
		hdl_handle[13] = mPosition;
		//名称以 UTF-8 编码写入剩余空间，超出部分截断
		byte[] bname = mSensorName.getBytes(Charset.forName("UTF-8"));
		// At most 18 bytes fit. A cut can split a multi-byte UTF-8 character, and a short name
		// leaves trailing zeros.
		System.arraycopy(bname, 0, hdl_handle, 14, Math.min(bname.length, hdl_handle.length - 14));
		return hdl_handle;
	}	
    /**
     * Needs at least 8 bytes: the id comes from 0-3, node from 4, type from 5 and misc from 6,
     * while byte 7 is returned rather than stored. Masking and then casting back to byte leaves
     * each value unchanged.
     */
    public byte setData(byte[] data) {
        System.arraycopy(data, 0, mSensorId, 0, 4);
        mNodeId = (byte) (data[4] & 0x000000FF);
        mType = (byte) (data[5] & 0x000000FF);
        mMisc = (byte) (data[6] & 0x000000FF);
        return (byte) (data[7] & 0x000000FF);
    }


    public boolean isSensorType()
    {
        // Covers eight type codes; TYPE_TAG, TYPE_NEW_REMOTER, the sirens, the power switch and
        // the door chime are excluded.
        return (mType == TYPE_MAGNETIC ||  //magnetic
                mType == TYPE_PIR ||  //pir
                mType == TYPE_REMOTER ||  //remote controller
                mType == TYPE_SMOKE_DETECTOR ||  //smoke detector
                mType == TYPE_WATERLEAK_DETECT ||  //waterleak detector
                mType == TYPE_PANIC_BUTTON ||  //panic button
        		mType == TYPE_PANEL_SENSOR || //panel sensor
        		mType == TYPE_BUTTON
        		
                );
    }
    
    public boolean isPowerSwitchLinkSupported()
    {
        return (mType == TYPE_POWER_SWITCH);
    }

    public boolean isPTLocateSupported()
    {
        // Uses the same list as isSensorType but without TYPE_REMOTER.
        return (mType == TYPE_MAGNETIC ||  //magnetic
                mType == TYPE_PIR ||  //pir
                mType == TYPE_SMOKE_DETECTOR  ||  //smoke detector

                mType == TYPE_WATERLEAK_DETECT ||  //waterleak detector
                mType == TYPE_PANIC_BUTTON ||  //panic button
        		mType == TYPE_PANEL_SENSOR || //panel sensor
        		mType == TYPE_BUTTON
                );
    }
}
