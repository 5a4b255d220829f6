package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the 16-byte request to remove one event (IOCTRL 108): 4-byte little-endian channel,
 * event type at 4, utc flag at 5, the event time at 8 as an 8-byte Ex_DayTime_t in GMT fields.
 */
public class Ex_IOCTRLRemoveEventReq {
	public static final int LEN_HEAD = 0x10;

	public static byte[] parseConent(int channel, long timeInMill, byte eventType, int utc) {
		// The fields are taken in GMT, not the phone's zone, so the camera gets the event's UTC
		// wall-clock time.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		cal.setTimeInMillis(timeInMill);

		byte[] bytDate = new byte[LEN_HEAD];
		Arrays.fill(bytDate, (byte) 0);
		// Bytes 6 and 7 stay 0 between the utc flag and the time.
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, bytDate, 0, 4);
		bytDate[4] = eventType;
		bytDate[5] = (byte) utc;
		// Calendar months run 0..11, while the day-time struct takes 1..12.
		System.arraycopy(Ex_DayTime_t.parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)), 0, bytDate, 8, 8);
		return bytDate;
	}
}
