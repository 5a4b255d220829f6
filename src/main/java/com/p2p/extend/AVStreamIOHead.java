package com.p2p.extend;

/**
 * The 4-byte head in front of every packet on a channel:
 *  ===================
 *  = 3byte nDataSize (little-endian, bytes after this head) =
 *  ===================
 *  = 1byte nStreamIOType =
 *  ===================
 * Stream IO types: 1 auth, 2 video frame, 3 audio frame, 4 IOCTRL, 5 file data, 6 sensor-camera request.
 */
public class AVStreamIOHead {

	public static final int LEN_HEAD = 4;
	int nDataSize = 0;
	int nStreamIOType = 0;

	public AVStreamIOHead() {
	}

	public void setData(byte[] pData) {
		// On a short buffer the size is 0 and the type is 0, which matches no stream IO type.
		if (pData == null || pData.length < LEN_HEAD) {
			nDataSize = 0;
			nStreamIOType = 0;
		} else {
			// The size is three little-endian bytes, so it ranges 0..16777215; bytes 01 02 00 give
			// 513.
			nDataSize = (pData[0] & 0xff) | ((pData[1] & 0xff) << 8) | ((pData[2] & 0xff) << 16);
			nStreamIOType = pData[3] & 0xff;
		}
	}

	public int getDataSize() {
		return nDataSize;
	}

	public int getStreamIOType() {
		return nStreamIOType;
	}
}
