/*
 * Decodes the fixed 16-byte control header into its type, payload size and XOR key. setData either
 * fills all three from the buffer or zeroes them, and the getters then report the last decoded
 * values.
 */
package com.p2p.extend;

public class AVIOCtrlHead {

	/**
	 *  包头结构
	 *  ===================
	 *  = 2byte nIOCtrlType =
	 *  ===================
	 *  = 2byte nIOCtrlDataSize =
	 *  ===================
	 * 1byte XorKey
	 *  ===================
	 * 11byte Reserved 
	 *  ===================
	 */
	
	public static final int	LEN_HEAD = 16;
	int			nIOCtrlType = 0;
	int			nIOCtrlDataSize = 0;
	byte		XorKey = (byte) 0;

	/**
	 * AVIOCtrlHead解析为java代码
	 */
	public AVIOCtrlHead(){
		
	}
	
	public void setData(byte[] pData, int nOffset){		
		if(pData == null || pData.length < (nOffset + LEN_HEAD) ){
			reset();
		}else{
			// Both 16-bit fields are little-endian: bytes 0x34, 0x12 at nOffset give type 0x1234.
			// Bytes 5 to 15 of the header are never read.
			nIOCtrlType = ((pData[nOffset+1] & 0xff) << 8) | (pData[nOffset+0] & 0xff); 	
			nIOCtrlDataSize = ((pData[nOffset+3] & 0xff) << 8) | (pData[nOffset+2] & 0xff);
			XorKey = pData[nOffset + 4];
		}
	}
	
	private void reset(){
		nIOCtrlType = 0; 
		nIOCtrlDataSize = 0;
		XorKey = (byte) 0;
	}
	
	public int getIOCtrlType(){ 
		return nIOCtrlType;
	}	
	
	public int getDataSize(){
		return nIOCtrlDataSize;
	}	
	
	public byte getXorKey(){
		return XorKey;
	}
	
}
