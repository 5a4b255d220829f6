package com.p2p.extend;

import java.util.Locale;

/**
 * Byte-order helpers for the device protocol: the packet heads and IOCTRL structures are
 * little-endian, the LAN search packets big-endian.
 */
public class Packet {

	public static byte[] intToByteArray_Little(int value) {
		// The lowest byte comes first: 0x12345678 gives 78 56 34 12.
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}

	public static byte[] intToByteArray_Big(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte[] shortToByteArray_Little(short value) {
		return new byte[] { (byte) value, (byte) (value >>> 8) };
	}

	public static byte[] shortToByteArray_Big(short value) {
		return new byte[] { (byte) (value >>> 8), (byte) value };
	}

	public static byte[] longToByteArray_Little(long value) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) (value >>> (8 * i));
		return b;
	}

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static int byteArrayToInt_Little(byte[] b, int offset) {
		// Each byte is masked with 0xff, so a negative byte does not sign-extend over the higher
		// ones.
		return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8) | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
	}

	public static int byteArrayToInt_Big(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static short byteArrayToShort_Little(byte[] b, int offset) {
		// The cast to short makes values above 0x7FFF negative; callers that need 0..65535 mask
		// with 0xffff.
		return (short) ((b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8));
	}

	public static short byteArrayToShort_Big(byte[] b, int offset) {
		return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
	}

	public static long byteArrayToLong_Little(byte[] b, int offset) {
		long value = 0;
		// Starts at the highest byte, b[offset + 7], so after eight shifts b[offset] ends up
		// lowest.
		for (int i = 7; i >= 0; i--)
			value = (value << 8) | (b[offset + i] & 0xff);
		return value;
	}

	/** Each int goes out as 4 little-endian bytes. */
	public static byte[] integersToBytes(int[] values) {
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++)
			System.arraycopy(intToByteArray_Little(values[i]), 0, b, i * 4, 4);
		return b;
	}

	/** A C string of at most len bytes: it ends at the first zero byte. */
	public static String byteArrayToString(byte[] b, int offset, int len) {
		int end = offset;
		// The scan also stops at the end of the array, so a len past b.length reads only what is
		// there.
		while (end < offset + len && end < b.length && b[end] != 0)
			end++;
		// No charset is given, so the bytes decode in the platform default.
		return new String(b, offset, end - offset);
	}

	/** The bytes from offset to the end, two hex digits each. */
	public static String byteArrayToHex(byte[] b, int offset) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xff));
		return sb.toString();
	}

	/** A version number packed one part a byte, the highest byte first: 0x01020304 is "1.2.3.4". */
	public static String getVersion_big(int version) {
		return ((version >>> 24) & 0xff) + "." + ((version >>> 16) & 0xff) + "." + ((version >>> 8) & 0xff) + "." + (version & 0xff);
	}

	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		// Counts below one unit, negative ones included, print whole; this keeps exp at 1 or more
		// below.
		if (bytes < unit)
			return bytes + " B";
		// exp is the power of the unit: 1536 with si false gives exp 1 and "1.5 KiB"; 1500 with si
		// true gives "1.5 kB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		// Locale.US keeps '.' as the decimal mark whatever the device language.
		return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
}
