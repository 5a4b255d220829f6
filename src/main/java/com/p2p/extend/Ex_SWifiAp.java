/*
 * Represents one 36-byte access point record, either parsed from a received buffer or built from
 * fields: SSID in bytes 0-31, then mode, encryption type, signal and status at one byte each.
 */
package com.p2p.extend;

public class Ex_SWifiAp {

	public static final int IOCTRL_WIFIAPENC_INVALID = 0;
	public static final int IOCTRL_WIFIAPENC_NONE = 1;
	public static final int IOCTRL_WIFIAPENC_WEP = 2;
	public static final int IOCTRL_WIFIAPENC_WPA_TKIP = 3;
	public static final int IOCTRL_WIFIAPENC_WPA_AES = 4;
	public static final int IOCTRL_WIFIAPENC_WPA2_TKIP = 5;
	public static final int IOCTRL_WIFIAPENC_WPA2_AES = 6;
	
	public static final int IOCTRL_WIFIAPMODE_NULL = 0;
	public static final int IOCTRL_WIFIAPMODE_MANAGED = 1;
	public static final int IOCTRL_WIFIAPMODE_ADHOC = 2;

	public byte[] ssid = new byte[32];
	/**
	 * {@link #IOCTRL_WIFIAPMODE_MANAGED}<br>
	 * {@link #IOCTRL_WIFIAPMODE_ADHOC}
	 */
	public byte mode;
	/**
	 * {@link #IOCTRL_WIFIAPENC_INVALID}<br/>
	 * {@link #IOCTRL_WIFIAPENC_NONE}<br/>
	 * {@link #IOCTRL_WIFIAPENC_WEP}<br/>
	 * {@link #IOCTRL_WIFIAPENC_WPA_TKIP}<br/>
	 * {@link #IOCTRL_WIFIAPENC_WPA_AES}<br/>
	 * {@link #IOCTRL_WIFIAPENC_WPA2_TKIP}<br/>
	 * {@link #IOCTRL_WIFIAPENC_WPA2_AES}
	 */
	public byte enctype;
	public byte signal;
	public byte status;

	/**
	 * A null buffer or one shorter than 36 bytes leaves a zero SSID and zero bytes instead of
	 * failing; bytes past 36 are ignored.
	 */
	public Ex_SWifiAp(byte[] data) {
		if (data == null || data.length < getTotalSize()) {

		} else {
			System.arraycopy(data, 0, this.ssid, 0, this.ssid.length);
			this.mode = data[32];
			this.enctype = data[33];
			this.signal = data[34];
			this.status = data[35];
		}
	}
	
	public Ex_SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal,
			byte status) {
		// Copies ssid.length bytes, so an SSID over 32 bytes throws and a shorter one leaves the
		// rest zero.
		System.arraycopy(ssid, 0, this.ssid, 0, ssid.length);
		this.mode = mode;
		this.enctype = enctype;
		this.signal = signal;
		this.status = status;
	}

	/**
	 * 获取有效的SSID字符串
	 * @param offset 从SSID的第几个字节开始取字符，取到遇到空字符'\0'为止
	 */
	public String getStringOfSSID(int offset) {
		String str = "";
		if (offset < 0) {
			return str;
		}
		StringBuilder builder = new StringBuilder("");
		// Each byte becomes a char directly, so bytes from 0x80 up are sign-extended; for example,
		// 0xC3 turns into U+FFC3. An offset of 32 or more yields an empty string.
		for (int i = offset; i < ssid.length; i++) {
			if (ssid[i] == 0x00) {
				break;
			}
			builder.append((char)ssid[i]);
		}
		return builder.toString();
	}

	/**
	 * 获取 {@link Ex_SWifiAp} 结构体的尺寸<br>
	 * 单位：字节
	 */
	public static int getTotalSize() {
		return 36;
	}
}
