package com.p2p.extend;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds the 16-byte request that removes one event: 4-byte little-endian channel, event type at
 * 4, utc flag at 5, and the event's time at 8 (8 bytes, GMT fields), laid out as
 * Ex_IOCTRLRemoveEventListReq.
 */
public class Ex_IOCTRLRemoveEventReq {
	public static final int LEN_HEAD = 0x10;

	public static byte[] parseConent(int channel, long timeInMill, byte eventType, int utc) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		calendar.setTimeInMillis(timeInMill);

		byte[] bytDate = new byte[LEN_HEAD];
		Arrays.fill(bytDate, (byte) 0);
		System.arraycopy(Packet.intToByteArray_Little(channel), 0, bytDate, 0, 4);
		bytDate[4] = eventType;
		bytDate[5] = (byte) utc;
		System.arraycopy(Ex_DayTime_t.parseContent(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_WEEK),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND)), 0, bytDate, 8, 8);
		return bytDate;
	}
}
