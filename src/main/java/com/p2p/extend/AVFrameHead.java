package com.p2p.extend;

/**
 * The 16-byte head of an audio or video frame (stream IO types 2, 3 and 5), all fields
 * little-endian:
 *  ===================
 *  = 2byte nCodecID (3 H.264, 1279 PCM, 1280 ADPCM ...) =
 *  = 1byte nFlag (video: 0 key frame, 1 other frame) =
 *  = 1byte nOnlineNum (users watching; audio: compress mode) =
 *  = 1byte XorKey =
 *  = 2byte nAdpcmPreSample (audio: ADPCM predicted value) =
 *  = 1byte nAdpcmIndex (audio: ADPCM step index; video: 1 while the camera records) =
 *  = 4byte nDataSize (bytes of frame data after this head) =
 *  = 4byte nTimeStamp (ms) =
 *  ===================
 */
public class AVFrameHead {

	/**
	 * The head is always 16 bytes; payload bytes start at offset 16 of the frame body.
	 */
	public static final int LEN_HEAD = 16;
	int nCodecID = 0;
	int nFlag = 0;
	int nOnlineNum = 0;
	byte XorKey = (byte) 0;
	short nAdpcmPreSample = 0;
	byte nAdpcmIndex = 0;
	int nDataSize = 0;
	long nTimeStamp = 0;

	public AVFrameHead() {
	}

	/**
	 * Reads a 16-byte head at nOffset; a null or short buffer zeroes every field.
	 */
	public void setData(byte[] pData, int nOffset) {
		// The whole head must fit after nOffset: with nOffset 4 the buffer needs at least 20
		// bytes.
		if (pData == null || pData.length < (nOffset + LEN_HEAD)) {
			nCodecID = nFlag = nOnlineNum = nDataSize = 0;
			XorKey = nAdpcmIndex = 0;
			nAdpcmPreSample = 0;
			nTimeStamp = 0;
		} else {
			// Masked to 0..65535, so a codec id such as 1280 reads as a positive int.
			nCodecID = Packet.byteArrayToShort_Little(pData, nOffset) & 0xffff;
			nFlag = pData[nOffset + 2] & 0xff;
			nOnlineNum = pData[nOffset + 3] & 0xff;
			XorKey = pData[nOffset + 4];
			// Left signed, because a predicted sample can be negative: bytes 00 80 give -32768.
			nAdpcmPreSample = Packet.byteArrayToShort_Little(pData, nOffset + 5);
			nAdpcmIndex = pData[nOffset + 7];
			nDataSize = Packet.byteArrayToInt_Little(pData, nOffset + 8);
			// Read as unsigned, so times past 2^31 ms stay positive in the long.
			nTimeStamp = Packet.byteArrayToInt_Little(pData, nOffset + 12) & 0xffffffffL;
		}
	}

	public int getCodecID() {
		return nCodecID;
	}

	public int getFlag() {
		return nFlag;
	}

	public int getOnlineNum() {
		return nOnlineNum;
	}

	public byte getXorKey() {
		return XorKey;
	}

	public short getAdpcmPreSample() {
		return nAdpcmPreSample;
	}

	public byte getAdpcmAudioIndex() {
		return nAdpcmIndex;
	}

	/**
	 * This is the same byte as getAdpcmAudioIndex, read unsigned; for video, 1 means the camera is
	 * recording.
	 */
	public int isRemoteRecording() {
		return nAdpcmIndex & 0xff;
	}

	public int getDataSize() {
		return nDataSize;
	}

	public long getTimeStamp() {
		return nTimeStamp;
	}
}
