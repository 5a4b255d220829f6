/*
 * Receives raw IO-control bytes together with a session handle and a tag.
 */
package com.velvalia;

public interface IRecvIOCtrlListener {
	void onRecvIOCtrlData(int handleSession, Object code, byte[] data);
}
