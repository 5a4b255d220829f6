/*
 * Decodes RF sensor tables made of 28-byte records and builds the small request buffers that ask
 * for the table or start pairing. setSensorData parses each record into this object's fields, and
 * getSensorInfo() snapshots those fields into a SensorInfo. The list methods repeat this per
 * record while counting a 1-based slot number in index. Every parse overwrites the same fields, so
 * a snapshot reflects only the most recent record.
 */
package com.p2p.extend;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ex_IOCTRLSensorSetup {

	public static final int SET_RF_PAIRING_REQ 		= 176;
	public static final int SET_RF_PAIRING_RESP 	= 177;
	public static final int SET_RF_ADD_DEVICE_REQ 	= 178;
	public static final int SET_RF_ADD_DEVICE_RESP 	= 179;

	public static final int GET_RF_DEVICE_LIST_REQ 	= 180; //  180 获取配对传感器列表
	public static final int GET_RF_DEVICE_LIST_RESP = 181; //  181 回复

	public static final int LEN_SENSOR = 28;

	public static final int INDEX_MIN = 3;
	public static final int INDEX_MAX = 15;

	public static final int LEN_PAIRRING_RESP = 16;
	public static final int LEN_SENSOR_ADD = 32;
	public static final int LEN_LIST = LEN_SENSOR * 12;

	private int index = 0;
	private byte[] sensorId 		= new byte[4];	/* device id */
	private byte enable;
	private byte type;								/* 参见RFNodeType_t */
	private byte alarm;								/* 参见Ex_RFDEVICE_ALARM_t */
	private byte nodeId;							/* RF node id */
	private byte misc;								/* reserved */
	private byte position;							/* 0x00: unknown, 0x01: kitchen, 0x02: living room */
	private byte[] bytSensorName  = new byte[18];
	private String sensorName = "";

	public Ex_IOCTRLSensorSetup() {
		reset();
	}

	/**
	 * Walks every complete record and keeps the enabled ones from slot 4 onward; a full 12-record
	 * table can yield slots 4 to 12 at most. A buffer under 28 bytes gives an empty list, and a
	 * trailing partial record is ignored.
	 */
	public List<SensorInfo> getSensorList(byte []sensorListData){
		List<SensorInfo> sensorList = new ArrayList<SensorInfo>();
		SensorInfo sensorInfo = null;
		index = 0;
		if(sensorListData.length >= LEN_SENSOR) {
			int offset = 0;
			do {
				sensorInfo = getSensorInfo(sensorListData, offset);
				index++;
				if(sensorInfo.isEnable() && (index > INDEX_MIN))
					sensorList.add(sensorInfo);
				offset += LEN_SENSOR;
			} while(offset + LEN_SENSOR <= sensorListData.length);

		}

		return sensorList;
	}

	/**
	 * Returns the first records whatever their enable flag, stopping after slot 3 (INDEX_MIN),
	 * which are the slots getSensorList skips.
	 */
	public List<SensorInfo> getStoredPositionList(byte[] sensorListData){
		List<SensorInfo> storedSensorList = new ArrayList<SensorInfo>();

		SensorInfo sensorInfo = null;
		index = 0;
		if(sensorListData.length >= LEN_SENSOR) {
			int offset = 0;
			do {
				sensorInfo = getSensorInfo(sensorListData, offset);
				index++;
				storedSensorList.add(sensorInfo);
				offset += LEN_SENSOR;
			} while(offset + LEN_SENSOR <= sensorListData.length && (index < INDEX_MIN));
		}

		return storedSensorList;
	}

	public SensorInfo getSensorInfo(byte[] data, int offset) {
		setSensorData(data, offset);
		return getSensorInfo();
	}

	/* Returns the offset of the name field (or the given offset when data is null). */
	public int setSensorData(byte[] data, int offset) {
		int pos = offset;

		// On null data the fields, including index, are cleared and the offset comes back
		// unchanged.
		if(data == null) {
			reset();
			Log.e("Ex_IOCTRLSensorSetup", "setSensorData error, ");
			return pos;
		}
		// Record layout: a 4-byte id, then enable, type, alarm, node id, misc and position at one
		// byte each, then an 18-byte name. Data shorter than offset + 28 throws.
		System.arraycopy(data, pos, sensorId, 0, 4);
		pos += 4;
		enable = (byte)(data[pos++] & 0xFF);
		type = (byte)(data[pos++] & 0xFF);
		alarm = (byte)(data[pos++] & 0xFF);
		nodeId	= (byte)(data[pos++] & 0xFF);
		misc = (byte)(data[pos++] & 0xFF);
		position = (byte)(data[pos++] & 0xFF);

		System.arraycopy(data, pos, bytSensorName, 0, bytSensorName.length);
		try {
			// Every NUL character is removed, not only trailing padding.
			sensorName = new String(data, pos, 18, "UTF-8").replace("\0", "");
		} catch (UnsupportedEncodingException e) {
			Log.e("TAG","Sensor Parse error:"+e.toString());
			e.printStackTrace();
		}

		Log.v("Ex_IOCTRLSensorSetup", ((index) + " "+ (enable == 1) + " pos:"+position+" type:"+type+" id:" +Packet.byteArrayToInt_Little(sensorId)
				+" arm:"+alarm+" node:"+nodeId+" misc:"+misc + " name:"+sensorName));
		return pos;
	}

	public SensorInfo getSensorInfo() {
		return new SensorInfo(index, sensorId, enable, type, alarm, nodeId, misc, position, sensorName);
	}

	public static byte[] getBytsForSensorList() {

		byte[] bytCmd = new byte[8];
		return bytCmd;
	}

	public static byte[] getBytsForSensorPairring(byte flag) {

		// Both request buffers are 8 zero bytes; the pairing request sets only byte 5, to the
		// given flag.
		byte[] bytCmd = new byte[8];
		bytCmd[5]	= flag;
		return bytCmd;
	}

	private void reset() {
		index = 0;
		enable = 0;
		type = 0;
		alarm = 0;
		nodeId = 0;
		misc = 0;
		position = 0;
		sensorName = "";
		Arrays.fill(sensorId, (byte) 0);
		Arrays.fill(bytSensorName, (byte) 0);
	}
}
