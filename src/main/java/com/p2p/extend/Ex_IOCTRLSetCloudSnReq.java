/*
 * Wraps a serial number in a 256-byte zero-padded request starting at offset 0; input longer than
 * 256 bytes throws.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudSnReq {
	
	public static final int LEN_HEAD				= 256;
	
	public Ex_IOCTRLSetCloudSnReq() {
		
	}

	public static byte[] toBytes(byte[] sn) {
		byte[] content = new byte[LEN_HEAD];
		Arrays.fill(content, (byte) 0);
		
		int pos = 0;
		System.arraycopy(sn, 0, content, pos, sn.length);
		return content;
	}
}
