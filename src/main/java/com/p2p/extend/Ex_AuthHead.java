/*
 * Decodes the auth type and data size as little-endian 16-bit values from bytes 0-3 of a buffer of
 * at least 16 bytes, zeroing both when the buffer is null or shorter.
 */
package com.p2p.extend;

public class Ex_AuthHead {

	public static final	int LEN_HEAD = 16;
	int				AuthType = 0;
	int				nAuthDataSize = 0;

	/**
	 * Ex_AuthHead解析为java代码
	 */
	public Ex_AuthHead(){
		
	}
	
	public void setData(byte[] pData){		
		if(pData == null || pData.length < (LEN_HEAD) ){
			reset();
		}else{
			AuthType = ((pData[1] & 0xff) << 8) | (pData[0] & 0xff); 	
			nAuthDataSize = ((pData[3] & 0xff) << 8) | (pData[2] & 0xff);
		}
	}
	
	private void reset(){
		AuthType = 0;
		nAuthDataSize = 0;
	}
	
	public int getAuthType() {
		return AuthType;
	}

	public int getDataSize() {
		return nAuthDataSize;
	}
	
	
}
