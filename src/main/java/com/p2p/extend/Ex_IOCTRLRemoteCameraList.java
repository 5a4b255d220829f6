/*
 * Parses a device-list reply into per-channel records, and keeps a separate list of per-channel
 * parameter objects that callers fill. The constructor reads a little-endian record count from the
 * first four bytes. It then slices consecutive 60-byte records from offset 4, and the inner
 * MultiDeviceInfo class decodes each one. Lookups go by list position or by channel number and
 * return null when nothing matches. The parameter list does not depend on the parsed data and is
 * filled only through addParameter.
 */
package com.p2p.extend;

import android.util.Log;

import java.util.ArrayList;

public class Ex_IOCTRLRemoteCameraList {
	
	/**
	 * Minimum reply size: 4 bytes of count plus one 60-byte record.
	 */
	public static final int LEN_HEAD				= 64;
	private int count;
	private ArrayList<MultiDeviceInfo> mList;
	
	public static final String MODEL_RVDP_TAS 	= "RVDP-TAS";
	public static final String MODEL_SAPP_TAS 	= "SAPP-TAS";
	
	public class MultiDeviceInfo {
		public static final int LEN_HEAD		= 60;
		final int NAME_LENGTH_MAX 	= 32;
		final int MODEL_LENGTH_MAX	= 16;
		
		private byte  	channel;
		private String	deviceName = "";
		private String	deviceModel = "";
		private int		fwVersion;
		private int		mcuVersion;
		private byte	updateable;
		private String  remainingBattery;
		
		/**
		 * Reads the channel (1 byte), name (32), model (16), firmware and MCU versions (4 each,
		 * little-endian) and the update flag (1), so 58 of the 60 bytes are consumed.
		 */
		MultiDeviceInfo(byte[] content, int pos) {
			Log.d("MultiDeviceInfo", "data====");
			
			channel = content[pos++];
			
			Ex_IOCTRLRemoteCameraBatteryResp batteryResp = new Ex_IOCTRLRemoteCameraBatteryResp(content);
			remainingBattery = batteryResp.getCapacity() + "%";
			deviceName = Packet.byteArrayToString(content, pos, NAME_LENGTH_MAX);
			pos += NAME_LENGTH_MAX;
			deviceModel = Packet.byteArrayToString(content, pos, MODEL_LENGTH_MAX);
			pos += MODEL_LENGTH_MAX;
			fwVersion	= Packet.byteArrayToInt_Little(content, pos);
			pos += 4;
			mcuVersion	= Packet.byteArrayToInt_Little(content, pos);
			pos += 4;
			updateable  = content[pos];
			Log.d("MultiDeviceInfo", "channel=" + (int)channel + " name=" + getDeviceName() + " model=" + getDeviceModel() + " fw=" + getFwVersion() + " mcu=" + getMcuVersion()
					+ " updateable=" + isUpdateAble() + "(" + (int)updateable + ")");
		}
		
		public int getChannel() {
			return channel & 0xFF;
		}
		
		public String getDeviceName() {
			return deviceName;
		}
		
		public String getDeviceModel() {
			return deviceModel;
		}
		
		public String getFwVersion() {
			return Packet.getVersion_big(fwVersion);
		}
		
		public String getMcuVersion() {
			return Packet.getVersion_big(mcuVersion);
		}
		
		public boolean isUpdateAble() {
			return (updateable & 0XFF) == 0X01;
		}
		
		public String getRemainingBattery() {
			return remainingBattery;
		}
		
		private String getVersion(int version) {
			byte temp[] = new byte[4];
			temp[3] = ((byte) (version >>> 0));
		    temp[2] = ((byte) (version >>> 8));
		    temp[1] = ((byte) (version >>> 16));
		    temp[0] = ((byte) (version >>> 24));
		    return (new StringBuilder())
		    		.append(temp[0] & 0xFF).append('.')
		    		.append(temp[1] & 0xFF).append('.')
		    		.append(temp[2] & 0xFF).append('.')
		    		.append(temp[3] & 0xFF)
		    		.toString();
		}
		
		public String getNewFwVersion() {
			return "";
		}
	}
	
	public Ex_IOCTRLRemoteCameraList(byte []Result_data){
		mList = new ArrayList<MultiDeviceInfo>();
		
		int pos = 0;
		// A shorter buffer leaves the list empty and count at 0.
		if(Result_data.length < LEN_HEAD)
			return;
		
		count  = Packet.byteArrayToInt_Little(Result_data, pos);
		pos += 4;
		// A record that doesn't fit is skipped without advancing pos, so count can exceed the list
		// size. With count 3 and 130 bytes, the records at 4 and 64 fit but the third does not
		// (124 + 60 = 184), giving two entries while getCount() still returns 3.
		for(int i = 0; i < count; i++) {
			if(pos + MultiDeviceInfo.LEN_HEAD <= Result_data.length) {
				mList.add(new MultiDeviceInfo(Result_data, pos));
				pos += MultiDeviceInfo.LEN_HEAD;
			}
		}
		
		Log.d("RemoteCameraList", "count=" + count + " raw=" + Packet.byteArrayToHex(Result_data, 4) + " data lenght=" + Result_data.length);
	}
	
	public int getCount() {
		return count;
	}
	
	public MultiDeviceInfo getDeviceInfoByIndex(int index) {
		if(index >= 0 && index < mList.size())
			return (MultiDeviceInfo)mList.get(index);
		else
			return null;
	}
	
	public MultiDeviceInfo getDeviceInfo(int channel) {
		for(MultiDeviceInfo m : mList) {
			if(m.getChannel() == channel)
				return m;
		}
		return null;
	}
	
	
	/* Parameters */
	private ArrayList<Ex_IOCTRLRemoteCameraParameters> remoteCameraParametersList = new ArrayList<>();
	/**
	 * Duplicates are rejected through contains, which depends on equals of the parameter class.
	 */
	public void addParameter(Ex_IOCTRLRemoteCameraParameters parameter) {
		if (!remoteCameraParametersList.contains(parameter))
			remoteCameraParametersList.add(parameter);
	}
	
	public Ex_IOCTRLRemoteCameraParameters getParameter(int channel) {
		for (Ex_IOCTRLRemoteCameraParameters ipcParameter : remoteCameraParametersList) {
			if (ipcParameter.getChannel() == channel)
				return ipcParameter;
		}
		return null;
	}
}
