/*
 * Packs a cloud-service setting into a 512-byte zero-filled request: index at byte 0, enable at
 * byte 1, then URL, domain and path in 128-byte slots at offsets 2, 130 and 258.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetCloudServiceReq {

	public static final int LEN_HEAD				= 512;

	public Ex_IOCTRLSetCloudServiceReq() {

	}

	public static byte[] toBytes(int index, int enable, String url, String domain, String path) {
		byte[] content = new byte[LEN_HEAD];
		Arrays.fill(content, (byte) 0);

		int pos = 0;
		content[pos++] = (byte) index;
		content[pos++] = (byte) enable;
		// The cap counts characters, and that many leading encoded bytes are copied.
		int len  = url.length() > 128? 128 : url.length();
		System.arraycopy(url.getBytes(), 0, content, pos, len);
		pos += 128;

		len = domain.length() > 128 ? 128 : domain.length();
		System.arraycopy(domain.getBytes(), 0, content, pos, len);
		pos += 128;

		len = path.length() > 128 ? 128 : path.length();
		System.arraycopy(path.getBytes(), 0, content, pos, len);

		return content;
	}
}
