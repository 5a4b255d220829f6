/*
 * Holds one channel's camera settings as a fixed 256-byte record: eight one-byte settings at
 * offsets 0 to 7, followed by a name from offset 8. The constructor decodes a received record and
 * the setters change fields. getData re-encodes the fields into a fresh zero-filled buffer with
 * the same layout.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLRemoteCameraParameters {

	public static final int LEN_HEAD				= 256;

	private byte channel;
	private byte result;

	private byte resolutionIndex; // 640*360 0x00 ; 1280*720 0x01
	private byte envMode; // indoor 0; outdoor 1
	private byte pirMode; // disable 0; enable 1
	private byte pirSensitivityDay;
	private byte doorbellSwitch; // disable 0; enable 1;
	private byte ledLevel; // 50%; 75%; 100%; 0 是LED关，1  50%; 2  75%; 4  100%;
	
	private String name;

	public Ex_IOCTRLRemoteCameraParameters(byte[] content) {
		name = "";
		// A buffer shorter than 256 bytes leaves every setting at 0 and the name empty.
		if (content.length < LEN_HEAD)
			return;
		int pos = 0;
		channel = content[pos++];
		result = content[pos++];
		
		resolutionIndex = content[pos++];
		envMode = content[pos++];
		pirMode = content[pos++];
		pirSensitivityDay = content[pos++];
		doorbellSwitch = content[pos++];
		ledLevel = content[pos++];
		name = Packet.byteArrayToString(content, pos, 32);
	}
	
	public byte[] getData() {
		byte[] content = new byte[LEN_HEAD];
		Arrays.fill(content, (byte) 0);
		
		int pos = 0;
		content[pos++] = channel;
		content[pos++] = result;
		
		content[pos++] = resolutionIndex;
		content[pos++] = envMode;
		content[pos++] = pirMode;
		content[pos++] = pirSensitivityDay;
		content[pos++] = doorbellSwitch;
		content[pos++] = ledLevel;
		setName(content, name);
		
		return content;
	}
	
	/**
	 * Copies every encoded byte of the string, in the platform default charset, starting at offset
	 * 8; an encoding longer than 248 bytes makes arraycopy throw.
	 */
	private void setName(byte[] data, String ssid) {
		byte[] source_id = ssid.getBytes();
		System.arraycopy(source_id, 0, data, 8, source_id.length);
	}

	public int getChannel() {
		return channel & 0xFF;
	}
	
	public void setChannel(int channel) {
		this.channel = (byte)channel;
	}

	/**
	 * Only a raw result byte of 1 counts as success.
	 */
	public boolean getResultSuccess() {
		return result == 0x01;
	}

	public int getResolutionIndex() {
		return resolutionIndex & 0xFF;
	}

	/**
	 * Setters keep only the low 8 bits, so setResolutionIndex(257) stores 1; getters mask with
	 * 0xFF and return 0 to 255.
	 */
	public void setResolutionIndex(int index) {
		resolutionIndex = (byte)index;
	}

	/**
	 * @return 0 --- indoor 1 --- outdoor
	 */
	public int getEnvironmentMode() {
		return envMode & 0xFF;
	}

	public void setEnvironmentMode(int index) {
		envMode = (byte)index;
	}

	/**
	 * @return 0 --- disable 1 --- enable
	 */
	public int getPirMode() {
		return pirMode & 0xFF;
	}

	public void setPirMode(int index) {
		pirMode = (byte)index;
	}

	public int getPirSensitivityDay() {
		return pirSensitivityDay & 0xFF;
	}
	
	public void setPirSensitivityDay(int index) {
		pirSensitivityDay = (byte)index;
	}

	/**
	 * @return 0 --- disable 1 --- enable
	 */
	public boolean doorBellSwitchEnabled() {
		return doorbellSwitch == 0x01;
	}

	public void setDoorbellSwitchEnabled(boolean enabled) {
		this.doorbellSwitch = (byte)(enabled == true? 1 : 0);
	}
	
	public int getLedLevel() {
		return ledLevel & 0xFF;
	}
	
	public void setLedLevel(int index) {
		ledLevel = (byte)index;
	}

	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
