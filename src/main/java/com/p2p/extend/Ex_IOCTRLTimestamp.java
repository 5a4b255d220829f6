/*
 * Models the on-screen time stamp settings as five small integers carried in an 8-byte payload:
 * setData decodes a received payload, getBytes encodes the current values, and
 * getByteToQueryStatus returns an all-zero payload for a query. The no-argument constructor and
 * short input fall back to reset's defaults, while the five-argument constructor stores its values
 * unchecked.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLTimestamp {

	// 格式
	public static final int OSD_MODE_YMD_12 = 0;
	public static final int OSD_MODE_YMD_24 = 1;
	public static final int OSD_MODE_MDY_12 = 2;
	public static final int OSD_MODE_MDY_24 = 3;

	// 格式控制
	public static final int OSD_ENABLE = 1;
	public static final int OSD_DISABLE = 0;
	// 字符颜色
	public static final int PALETTE_COLOR_AQUA = 0;
	public static final int PALETTE_COLOR_BLACK = 1;
	public static final int PALETTE_COLOR_BLUE = 2;
	public static final int PALETTE_COLOR_BROWN = 3;
	public static final int PALETTE_COLOR_DODGERBLUE = 4;
	public static final int PALETTE_COLOR_GRAY = 5;
	public static final int PALETTE_COLOR_GREEN = 6;
	public static final int PALETTE_COLOR_KHAKI = 7;
	public static final int PALETTE_COLOR_LIGHTGREEN = 8;
	public static final int PALETTE_COLOR_MAGENTA = 9;
	public static final int PALETTE_COLOR_ORANGE = 10;
	public static final int PALETTE_COLOR_PINK = 11;
	public static final int PALETTE_COLOR_RED = 12;
	public static final int PALETTE_COLOR_SLATEBLUE = 13;
	public static final int PALETTE_COLOR_WHITE = 14;
	public static final int PALETTE_COLOR_YELLOW = 15;

	// 位置
	public static final int ALIGN_TOP_LEFT = 0; // 左上
	public static final int ALIGN_TOP_CENTER = 1; // 正上
	public static final int ALIGN_TOP_RIGHT = 2; // 右上
	public static final int ALIGN_BOTTOM_LEFT = 3; // 左下
	public static final int ALIGN_BOTTOM_CENTER = 4; // 正下
	public static final int ALIGN_BOTTOM_RIGHT = 5; // 右下
	public static final int ALIGN_CENTER = 6; // 正中

	public static final int SET_TIMESTAMP_REQ = 0x0070;
	public static final int SET_TIMESTAMP_RESP = 0x0071;
	public static final int GET_TIMESTAMP_REQ = 0x0072;
	public static final int GET_TIMESTAMP_RESP = 0x0073;

	public static final int LEN_HEAD = 8;

	public static final String ENABLE = "enable";
	public static final String POSITION = "position";
	public static final String FONT_COLOR = "fontColor";
	public static final String BOARD_COLOR = "boardColor";
	public static final String OSD_FORMAT = "osdFormat";
	public static final String UPDATE = "update";

	// osd数据格式
	private final String[] osdFormat = { "[IPCAM] YYYY-MM-DD TUE hh:mm:ss AM",
			"[IPCAM] YYYY-MM-DD TUE hh:mm:ss",
			"[IPCAM] MM/DD/YYYY TUE hh:mm:ss AM",
			"[IPCAM] MM/DD/YYYY TUE hh:mm:ss" };

	/**
	 * Both constructors overwrite these initializers; the no-argument one goes through reset,
	 * which sets different defaults.
	 */
	private int osd_enable = OSD_DISABLE; // 是否打开 0 1
	private int osd_position = ALIGN_TOP_LEFT; // 位置 0 1 2 3 4 5 6
	private int osd_boardColor = PALETTE_COLOR_AQUA; // 边框颜色 见颜色控制字段
	private int osd_fontColor = PALETTE_COLOR_AQUA; // 字体颜色 见颜色控制字段
	private int osd_format = OSD_MODE_YMD_12; // 格式 0 1 2 3

	public Ex_IOCTRLTimestamp() {
		reset();
	}

	public Ex_IOCTRLTimestamp(boolean enable, int position, int boardColor,
			int fontColor, int format) {

		this.osd_enable = enable ? OSD_ENABLE : OSD_DISABLE;
		this.osd_position = position;
		this.osd_boardColor = boardColor;
		this.osd_fontColor = fontColor;
		this.osd_format = format;
	}

	/**
	 * Defaults used by the no-argument constructor and by setData on bad input: enabled, bottom
	 * left, aqua border, black font, year-month-day 12-hour.
	 */
	private void reset() {
		osd_enable = OSD_ENABLE; // 是否打开 0 1
		osd_position = ALIGN_BOTTOM_LEFT; // 位置 0 1 2 3 4 5 6
		osd_boardColor = PALETTE_COLOR_AQUA; // 边框颜色 见颜色控制字段
		osd_fontColor = PALETTE_COLOR_BLACK; // 字体颜色 见颜色控制字段
		osd_format = OSD_MODE_YMD_12; // 格式 0 1 2 3
	}

	/**
	 * A null payload or one shorter than 8 bytes resets every field instead of partly updating.
	 * Bytes 0 to 4 are read as unsigned, so 0xFF becomes 255, not -1; bytes 5 to 7 are ignored.
	 */
	public void setData(byte[] data) {
		if (data != null && data.length >= 8) {
			osd_enable = (data[0] & 0x000000FF);
			osd_position = (data[1] & 0x000000FF);
			osd_boardColor = (data[2] & 0x000000FF);
			osd_fontColor = (data[3] & 0x000000FF);
			osd_format = (data[4] & 0x000000FF);
		} else
			reset();
	}

	public static byte[] getByteToQueryStatus() {
		byte[] hdl_handle = new byte[8];
		Arrays.fill(hdl_handle, (byte) 0x00);
		return hdl_handle;
	}

	/**
	 * Casting keeps only the low 8 bits of each field, so a value of 256 would go out as 0; bytes
	 * 5 to 7 stay zero.
	 */
	public byte[] getBytes() {
		byte[] hdl_handle = new byte[8];
		Arrays.fill(hdl_handle, (byte) 0x00);
		hdl_handle[0] = (byte) osd_enable;
		hdl_handle[1] = (byte) osd_position;
		hdl_handle[2] = (byte) osd_boardColor;
		hdl_handle[3] = (byte) osd_fontColor;
		hdl_handle[4] = (byte) osd_format;
		return hdl_handle;
	}

	public void setOsdEnable(boolean enable) {
		osd_enable = enable ? OSD_ENABLE : OSD_DISABLE;
	}

	/**
	 * Only a value of exactly 1 counts as enabled; a 2 decoded by setData reads as false.
	 */
	public boolean getOsdEnable() {
		return osd_enable == OSD_ENABLE ? true : false;
	}

	public int getPosition() {
		return osd_position;
	}

	public int getBoardColor() {
		return osd_boardColor;
	}

	public int getFontColor() {
		return osd_fontColor;
	}

	public int getOsdFormat() {
		return osd_format;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException unless osd_format is 0 to 3, a range that setData and
	 * the five-argument constructor do not check.
	 */
	public String getOsdFormatString() {
		return osdFormat[osd_format];
	}
}
