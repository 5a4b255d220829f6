/*
 * Parses SMTP settings from fixed-width fields. Server text takes 64 bytes, port 4, the SSL flag 4
 * (of which only the first byte is used), username 80, password 32 and receiver 80, for 264 bytes
 * in total, which is LEN_HEAD. The second setData fills the same fields directly from caller
 * values. A null or short buffer resets every field to empty text, port 25 and SSL off.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetEmailResp
{
	public static final int LEN_HEAD = 264;
	String smtp_svr = "";
	int smtp_port = 25;
	byte bSSL = 0;
	String username = "";
	String password = "";
	String receiver_email = "";
	
	
	
	public void setData(byte[] buff, int offset)
	{
		if( buff == null || buff.length<LEN_HEAD ){
			reset();
			return;
		}
		
		smtp_svr = bytesToString(buff, offset, 64);
		offset += 64;
		
		smtp_port = Packet.byteArrayToInt_Little(buff, offset);
		offset +=4;
		// A zero port is replaced by 25, the same default that reset uses.
		if( smtp_port == 0 )
			smtp_port = 25;
		
		bSSL = buff[offset];
		offset +=4;
		
		username = bytesToString(buff, offset, 80);
		offset += 80;
		
		password = bytesToString(buff, offset, 32);
		offset += 32;
		
		receiver_email = bytesToString(buff, offset, 80);
	
		
	}
	
	public void setData(String strEmailSvr, int port, boolean bSSL, String strUser, String strPassword, String strRecver)
	{
		smtp_svr = strEmailSvr;
		smtp_port = port;
		this.bSSL = (byte) (bSSL ? 1 : 0);
		username = strUser;
		password = strPassword;
		receiver_email = strRecver;
	}
	
	/**
	 * Scans at most len bytes for a zero terminator; a field with no zero byte is decoded in full
	 * using the platform default charset.
	 */
	static public String bytesToString(byte[] buff, int offset, int len)
	{
		int i = offset;
		for(; i < offset+len; ++i)
		{
			if( buff[i] == 0 )
				break;
		}
		if( i == offset )
			return "";
		return new String(buff, offset, i-offset);
	}

	
	public void reset()
	{
		smtp_svr = "";
		smtp_port = 25;
		bSSL = 0;
		username = "";
		password = "";
		receiver_email = "";
	}
	
	public String getEmailSvr(){
		return smtp_svr;
	}
	
	public int getEmailSvrPort(){
		return smtp_port;
	}
	
	public boolean isSSL(){
		return bSSL == 1;
	}
	
	public String getUsername(){
		return username;
	}
	
	public String getPassword(){
		return password;
	}
	
	public String getRecverMail(){
		return receiver_email;
	}
}
