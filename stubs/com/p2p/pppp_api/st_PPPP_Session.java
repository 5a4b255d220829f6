package com.p2p.pppp_api;

/**
 * A stand-in for the vendor's PPPP session-info structure (filled by PPPP_APIs.PPPP_Check).
 */
public class st_PPPP_Session {
	/** 0 = direct (P2P) connection, 1 = relayed; the TCP stand-in is always direct. */
	int bMode = 0;

	public int getMode() {
		return bMode;
	}
}
