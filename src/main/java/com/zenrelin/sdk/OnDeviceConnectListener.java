/*
 * Connect callbacks; the stream device fires OnAuthSuccess only after the device info reply
 * arrives.
 */
package com.zenrelin.sdk;

public interface OnDeviceConnectListener {
	public void OnConnectSuccess(JswP2PDevice device);
	public void OnConnectFail(JswP2PDevice device,GeneralResultEnum type);
	public void OnAuthSuccess(JswP2PDevice device);
}
