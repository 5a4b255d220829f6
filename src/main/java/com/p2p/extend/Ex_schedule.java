/*
 * Holds one schedule entry as four raw bytes (enable flag, hour, minute and weekday repeat value),
 * in the order used by the byte-array constructor and by getBytes.
 */
package com.p2p.extend;

public class Ex_schedule {

	public static final int LEN_HEAD = 4;

	public byte enable;
	public byte hour;
	public byte min;
	public byte repeat_weekday;

	public Ex_schedule() {
		enable = 0;
		hour = 0;
		min = 0;
		repeat_weekday = 0;
	}

	public Ex_schedule(boolean enable, int hour, int min, int repeat_weekday) {
		setSchedule(enable, hour, min, repeat_weekday);
	}

	/**
	 * Needs at least 4 bytes, or it throws ArrayIndexOutOfBoundsException.
	 */
	public Ex_schedule(byte[] data) {
		enable = data[0];
		hour = data[1];
		min = data[2];
		repeat_weekday = data[3];
	}

	/**
	 * Each int is cut to its low 8 bits, so 300 would become 44.
	 */
	public void setSchedule(boolean enable, int hour, int min,
			int repeat_weekday) {
		this.enable = enable ? (byte) 1 : (byte) 0;
		this.hour = (byte) hour;
		this.min = (byte) min;
		this.repeat_weekday = (byte) repeat_weekday;
	}

	public byte[] getBytes() {
		byte bytes[] = new byte[LEN_HEAD];

		bytes[0] = this.enable;
		bytes[1] = this.hour;
		bytes[2] = this.min;
		bytes[3] = this.repeat_weekday;

		return bytes;
	}
}
