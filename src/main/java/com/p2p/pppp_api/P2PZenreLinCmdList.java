package com.p2p.pppp_api;

/**
 * IOCTRL COMMAND LIST
 */
public class P2PZenreLinCmdList {
	
	/**
	 * Declared as byte; the value 6 is outside the 0 to 5 range of the stream type enum.
	 */
	public static final byte SIO_TYPE_AUTH_REQ          =6;
}
