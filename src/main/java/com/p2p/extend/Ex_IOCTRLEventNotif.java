/*
 * Reads the channel and event type from the first two 4-byte words of a notification buffer
 * through Packet.byteArrayToInt_Little. The time and sensor fields are never filled from the
 * buffer, so they keep their initial values.
 */
package com.p2p.extend;

public class Ex_IOCTRLEventNotif
{
	public static final int LEN_HEAD = 24;
	
	int channel = 0;
	int eventType = 0;
	byte[] stUTCTime = new byte[8];
	int utcSec = 0;
	Ex_DayTime_t eventTime;
	byte sensorType=0;

	public Ex_IOCTRLEventNotif(byte[]buff)
	{
		channel = Packet.byteArrayToInt_Little(buff, 0);
		int offset = 4;
		eventType = Packet.byteArrayToInt_Little(buff, offset);
		
	}
	
	public int getCamIndex()
	{
		return channel;
	}
	
	public int getEventType()
	{
		return eventType;
	}
}
