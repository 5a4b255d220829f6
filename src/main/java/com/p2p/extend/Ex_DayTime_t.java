/*
 * Holds a device date-time read from an 8-byte record (little-endian year, then month, day,
 * weekday, hour, minute, second). It converts that time to epoch milliseconds in the default zone
 * or in GMT, and builds 8-byte or 7-byte records for sending.
 */
package com.p2p.extend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Ex_DayTime_t {

	public short year;	 
	public byte month;
	public byte day; 
	public byte wday;
	public byte hour; 
	public byte minute;
	public byte second;
	
	public Ex_DayTime_t(byte[] buffer){
		
		year = Packet.byteArrayToShort_Little(buffer, 0);
		month = buffer[2];
		day = buffer[3];
		wday = buffer[4];
		hour = buffer[5];
		minute = buffer[6];
		second = buffer[7];

	}
	
	
	public boolean isExpire(){  
		
		Calendar curCalendar = Calendar.getInstance();
		if(getTimeInMillis(false) < curCalendar.getTimeInMillis()){
			return true;
		}else{
			return false;
		}
		
	}
	
	public long getTimeInMillis(boolean bUTC){
	
		Calendar calendar;
		if(bUTC){
			calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		}else{
			calendar = Calendar.getInstance();
		} 
		// set leaves the millisecond field from getInstance untouched, so the result carries the
		// current instant's milliseconds.
		calendar.set(this.year, this.month, this.day, this.hour, this.minute, this.second);
		return calendar.getTimeInMillis();
	}

	public String getLocalTime(boolean bUTC){
		
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		
		// With bUTC the fields are taken as GMT and shown in the default zone, e.g. 12:00 GMT
		// prints as 20:00 in a UTC+8 zone.
		calendar.setTimeInMillis(getTimeInMillis(bUTC));
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
		sDateFormat.setTimeZone(TimeZone.getDefault());
        return sDateFormat.format(calendar.getTime());
	}
	
	public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second){
		byte[] in = Packet.shortToByteArray_Little((short)year);
		byte[] out = new byte[8];
		System.arraycopy(in, 0, out, 0, 2);
		out[2] = (byte) month;
		out[3] = (byte) day;
		out[4] = (byte) wday;
		out[5] = (byte) hour;
		out[6] = (byte) minute;
		out[7] = (byte) second;
		return out;
	}
	
	/**
	 * Unlike parseContent this omits seconds and writes the year low byte first by hand, e.g. 2024
	 * gives 0xE8, 0x07.
	 */
	public static byte[] parseContentZenreLin(int year, int month, int day, int wday, int hour, int minute){
		byte[] out = new byte[7];
		out[0] = (byte)(year&0xFF);
		out[1] = (byte)((year>>8)&0xFF);
		out[2] = (byte) month;
		out[3] = (byte) day;
		out[4] = (byte) wday;
		out[5] = (byte) hour;
		out[6] = (byte) minute;
		return out;
	}
	
	
}
