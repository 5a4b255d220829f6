/*
 * Builds the whole BMP in memory (a 14-byte file header, a 40-byte info header, then the pixel
 * rows) and writes it in a single call. A null bitmap or path returns false without touching the
 * file system.
 */
package com.velvalia.utility;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a Bitmap as an uncompressed 24-bit Windows BMP file (bottom-up rows, each padded to 4
 * bytes).
 */
public class AndroidBmpUtil {

	private static final int HEADER_SIZE = 14 + 40;

	public static boolean save(Bitmap bitmap, String filePath) throws IOException {
		if (bitmap == null || filePath == null)
			return false;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Rows are rounded up to a multiple of 4 bytes: a width of 5 needs 15 bytes, padded to 16.
		int rowBytes = (width * 3 + 3) & ~3;
		int imageSize = rowBytes * height;
		byte[] file = new byte[HEADER_SIZE + imageSize];
		file[0] = 'B';
		file[1] = 'M';
		putInt(file, 2, file.length);
		putInt(file, 10, HEADER_SIZE);
		putInt(file, 14, 40);
		putInt(file, 18, width);
		putInt(file, 22, height);
		file[26] = 1; // planes
		file[28] = 24; // bits per pixel
		putInt(file, 34, imageSize);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			// Bitmap row y goes to file row height-1-y, because BMP stores the bottom row first.
			int o = HEADER_SIZE + (height - 1 - y) * rowBytes;
			for (int x = 0; x < width; x++) {
				int c = row[x];
				// Each ARGB pixel is stored as blue, green, red; alpha is dropped.
				file[o++] = (byte) c;
				file[o++] = (byte) (c >> 8);
				file[o++] = (byte) (c >> 16);
			}
		}
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			out.write(file);
		} finally {
			out.close();
		}
		return true;
	}

	/**
	 * Writes little-endian, as the BMP header fields require.
	 */
	private static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}
}
