package com.velvalia;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (RFC 4648 alphabet, with padding) for the stored camera fields and for device ids
 * typed in their Base64 form. Decoding input that is not Base64 throws IllegalArgumentException.
 */
public class Base64 {

	public static String base64Encode(byte[] data) {
		// Padded output on a single line, without line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String base64Encode(String text) {
		// The text is encoded as UTF-8 first.
		return base64Encode(text.getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] base64Decode(byte[] data, int offset, int length) {
		// The slice is copied out because the decoder takes a whole array; an offset and length
		// past the data throw.
		byte[] in = new byte[length];
		System.arraycopy(data, offset, in, 0, length);
		return java.util.Base64.getDecoder().decode(in);
	}
}
