/*
 * Receives a new session handle together with the P2PDev it belongs to.
 */
package com.velvalia;

public interface P2PDevHandleSessionListener
{
	public void updateHandleSession(P2PDev p2pDev, int handleSession);
}
