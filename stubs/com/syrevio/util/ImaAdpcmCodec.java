package com.syrevio.util;

/**
 * A stand-in for the vendor's IMA ADPCM encoder (16-bit little-endian mono PCM in, 4 bits a
 * sample out, low nibble first). encode takes at most BLOCK bytes of PCM a call; result[0] gets
 * the ADPCM bytes written, result[1] the PCM bytes left over.
 */
public class ImaAdpcmCodec {

	private static final int BLOCK = 1024;
	static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
	static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
			50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
			449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
			2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
			13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

	private static int predicted = 0;
	private static int index = 0;

	public static synchronized void initEncoder() {
		predicted = 0;
		index = 0;
	}

	public static synchronized void deinitEncoder() {
		predicted = 0;
		index = 0;
	}

	public static synchronized void encode(byte[] in, int size, byte[] out, int[] result) {
		int n = Math.min(size, BLOCK) & ~3;
		if (n == 0)
			n = size; // fewer than two samples left: dropped
		int o = 0;
		for (int i = 0; i + 3 < n; i += 4) {
			int lo = encodeSample((short) ((in[i] & 0xff) | (in[i + 1] << 8)));
			int hi = encodeSample((short) ((in[i + 2] & 0xff) | (in[i + 3] << 8)));
			out[o++] = (byte) (lo | (hi << 4));
		}
		result[0] = o;
		result[1] = size - n;
	}

	private static int encodeSample(int sample) {
		int step = STEP_TABLE[index];
		int diff = sample - predicted;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		int delta = step >> 3;
		if (diff >= step) {
			code |= 4;
			diff -= step;
			delta += step;
		}
		if (diff >= step >> 1) {
			code |= 2;
			diff -= step >> 1;
			delta += step >> 1;
		}
		if (diff >= step >> 2) {
			code |= 1;
			delta += step >> 2;
		}
		predicted += (code & 8) != 0 ? -delta : delta;
		predicted = Math.max(-32768, Math.min(32767, predicted));
		index = Math.max(0, Math.min(88, index + INDEX_TABLE[code]));
		return code;
	}
}
