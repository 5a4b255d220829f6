/*
 * Builds a 24-byte event-list query. The channel goes in as a 4-byte int at byte 0, the event type
 * at 4, the status at 5 and a fixed 1 at 6, with byte 7 left zero. The start and end times are
 * packed by Ex_DayTime_t into 8 bytes each, at 8 and 16.
 */
package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLListEventReq {
	public final static int LEN_HEAD = 0x18;
	
	int channel = 0;
	byte eventType = 0;
	byte status = 0;
	byte[] reversed = new byte[2];
	byte[] startUTCTime = new byte[8];
	byte[] endUTCTime = new byte[8];

	public static byte[] parseContent( int channel, long beginTime, long endTime, byte AVIOCTRL_EVENT_ALL, byte status) {
		// Both times are split into GMT calendar fields, so the fields sent do not depend on the
		// phone's own time zone; Calendar.MONTH counts from 0, hence the +1 below.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

	    cal.setTimeInMillis(beginTime);
	    cal2.setTimeInMillis(endTime);

	    // Logs the searched range to standard output and has no effect on the bytes built.
	    System.out.println("search " + channel + " from " + cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + (cal.get(Calendar.DAY_OF_MONTH)) + " " +  cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));
	    System.out.println("       to   " + cal2.get(Calendar.YEAR) + "/" + (cal2.get(Calendar.MONTH) + 1) + "/" + (cal2.get(Calendar.DAY_OF_MONTH)) + " " +  cal2.get(Calendar.HOUR_OF_DAY) + ":" + cal2.get(Calendar.MINUTE) + ":" + cal2.get(Calendar.SECOND));
		
		byte[] data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte)0);
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, data, 0, 4);
		data[4] = AVIOCTRL_EVENT_ALL;
		data[5] = status;
		data[6] = 1;
		
		// Arguments go in the order year, month, day, weekday, hour, minute, second, and only the
		// first 8 bytes of each encoded time are copied, into 8-15 and 16-23.
		System.arraycopy(Ex_DayTime_t.parseContent(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), 
                (cal.get(Calendar.DAY_OF_MONTH)), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), 
                cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), 0, data, 8, 8);
    	
		System.arraycopy(Ex_DayTime_t.parseContent(cal2.get(Calendar.YEAR), (cal2.get(Calendar.MONTH) + 1), 
                (cal2.get(Calendar.DAY_OF_MONTH)), cal2.get(Calendar.DAY_OF_WEEK), cal2.get(Calendar.HOUR_OF_DAY), 
                cal2.get(Calendar.MINUTE), cal2.get(Calendar.SECOND)), 0, data, 16, 8);

		return data;
	}
}
