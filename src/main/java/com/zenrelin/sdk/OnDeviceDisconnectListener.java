/*
 * Receives the error type when a session read or command fails.
 */
package com.zenrelin.sdk;

public interface OnDeviceDisconnectListener {
	void onDisconnect(GeneralResultEnum type);
}
