/*
 * Builds a 24-byte request that asks the device to remove events of one type on a channel between
 * two instants. Both millisecond times are split into calendar fields in GMT, and Ex_DayTime_t
 * packs each into an 8-byte date-time block.
 */
package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class Ex_IOCTRLRemoveEventListReq {
	public static final int LEN_HEAD = 0x18;

	int channel = 0;		/* 多IP参数 */
	byte eventType = 0;		/* 参见Ex_DayTime_t说明 */
	byte utc = 0;
	byte[] reversed = new byte[2];
	byte[] startUTCTime = new byte[8];
	byte[] endUTCTime = new byte[8];
	
	public static byte[] parseConent(int channel, long startTimeInMill,
									 long endTimeInMill, byte eventType, byte utc) 
	{
		// GMT calendars make the packed fields UTC wall-clock time, whatever the phone's time
		// zone. Calendar.MONTH is zero-based, hence the +1 when packing, so a March start is sent
		// as month 3.
		Calendar startCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		Calendar endCalendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		startCalendar.setTimeInMillis(startTimeInMill);
		endCalendar.setTimeInMillis(endTimeInMill);
		System.out.println("RemoveEventListReq " + channel + " from " + startCalendar.get(Calendar.YEAR)
				+ "/" + (startCalendar.get(Calendar.MONTH) + 1) + "/" + startCalendar.get(Calendar.DAY_OF_MONTH)
				+ " " + startCalendar.get(Calendar.HOUR_OF_DAY) + ":" + startCalendar.get(Calendar.MINUTE) + ":" + startCalendar.get(Calendar.SECOND));
		System.out.println("       to   " + endCalendar.get(Calendar.YEAR)
				+ "/" + (endCalendar.get(Calendar.MONTH)+1) + "/" + endCalendar.get(Calendar.DAY_OF_MONTH)
				+ " " + endCalendar.get(Calendar.HOUR_OF_DAY) + ":" + endCalendar.get(Calendar.MINUTE) + ":" + endCalendar.get(Calendar.SECOND));

		byte[] bytDate = new byte[LEN_HEAD];
		Arrays.fill(bytDate, (byte) 0);
		int index = 0;

		// Layout: channel little-endian at 0 to 3, event type at 4, utc flag at 5, bytes 6 and 7
		// left zero, start time at 8 to 15, end time at 16 to 23.
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, bytDate, 0, 4); // channel

		bytDate[index + 4] = eventType;
		bytDate[index + 5] = utc;
		/** 8 Bytes */
		System.arraycopy(Ex_DayTime_t.parseContent(startCalendar.get(Calendar.YEAR),
				startCalendar.get(Calendar.MONTH) + 1,
				startCalendar.get(Calendar.DAY_OF_MONTH),
				startCalendar.get(Calendar.DAY_OF_WEEK),
				startCalendar.get(Calendar.HOUR_OF_DAY),
				startCalendar.get(Calendar.MINUTE),
				startCalendar.get(Calendar.SECOND)), 0, bytDate, 8, 8); // start
																			// Time

		/** 8 Bytes */
		System.arraycopy(Ex_DayTime_t.parseContent(endCalendar.get(Calendar.YEAR),
				endCalendar.get(Calendar.MONTH) + 1,
				endCalendar.get(Calendar.DAY_OF_MONTH),
				endCalendar.get(Calendar.DAY_OF_WEEK),
				endCalendar.get(Calendar.HOUR_OF_DAY),
				endCalendar.get(Calendar.MINUTE),
				endCalendar.get(Calendar.SECOND)), 0, bytDate, 16, 8); // end

		// Ex_DayTime_t.parseContent must return at least 8 bytes, or the copies above throw.
		return bytDate;

	}

}
