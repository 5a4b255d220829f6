/*
 * Parses a little-endian access-point list from a device into Ex_SWifiAp entries and remembers the
 * last entry reported as connected. All parsing runs once in the constructor; the getters only
 * return its results.
 */
package com.velvalia;

import android.text.TextUtils;

import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;

import java.util.ArrayList;
import java.util.Arrays;

public class WiFiListParam {
	
	private ArrayList<Ex_SWifiAp> m_wifiList;
	private boolean isWifiConnected;
	private String connectedSSID;
	private int connectedStatus;
	
	WiFiListParam(byte[] bWiFis) {
		m_wifiList = new ArrayList<Ex_SWifiAp>();
		isWifiConnected = false;
		connectedSSID = "";
		connectedStatus = -1;
		parseWiFiList(bWiFis);
	}
	
	public ArrayList<Ex_SWifiAp> getWiFiList() {
		return m_wifiList;
	}
	
	public boolean isWifiConnected() {
		return isWifiConnected;
	}
	
	public String getSSID() {
		return connectedSSID;
	}
	
	public int getStatus() {
		return connectedStatus;
	}
	
	/**
	 * Layout is a 4-byte count, then entries of Ex_SWifiAp.getTotalSize() bytes with a 32-byte
	 * SSID and flag, mode, control and status bytes at 32 to 35.
	 */
	private void parseWiFiList(byte[] bWiFis) {
		if(bWiFis == null || bWiFis.length < 4+36) return;
		
		int aps = Packet.byteArrayToInt_Little(bWiFis, 0);
		
		if(aps <= 0) return;
		
		int wifiSize = Ex_SWifiAp.getTotalSize();
		for(int i=0; i<aps; i++) {
			byte[] ssidb = new byte[32];
			Arrays.fill(ssidb, (byte)0);
			long entryOffset = (long)i*wifiSize+4;
			// The offset is built as a long so a huge count cannot overflow, and the loop stops at
			// the first entry that would run past the array.
			if (entryOffset + 36 > bWiFis.length) break;
			int offset = (int)entryOffset;
			// Copying 31 bytes keeps the SSID buffer's last byte zero.
			System.arraycopy(bWiFis, offset, ssidb, 0, 31);
			byte flags = bWiFis[offset+32];
			byte mode = bWiFis[offset+33];
			byte wifictl = bWiFis[offset+34];
			byte status = bWiFis[offset+35];
			
			String ssid = SettingAdvancedHelper.getString(ssidb, 0);
			if (!TextUtils.isEmpty(ssid.trim())) {
				m_wifiList.add(new Ex_SWifiAp(ssidb, flags, mode, wifictl, status));				
			}
			// Status 1 to 5 counts as connected; a later match overwrites an earlier one, even for
			// a blank SSID.
			if (status>0 && status<6) {
				isWifiConnected = true;
				connectedSSID = ssid;
				connectedStatus = status;
			}
			
		}
	}
}
