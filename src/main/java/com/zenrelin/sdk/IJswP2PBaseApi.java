/*
 * Basic device lifecycle: connect with a callback, disconnect, register a disconnect listener, and
 * read status and firmware version.
 */
package com.zenrelin.sdk;

public interface IJswP2PBaseApi {

	public void connect(OnDeviceConnectListener connectListener);
	public void disconnect();
	public void setDisconnectListener(OnDeviceDisconnectListener disconnectListener);
	public DeviceStatusEnum getStatus();
	public String getFirmwareVersion();
}
