package com.syrevio.util;

import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

/**
 * A stand-in for the vendor's native H.264 decoder, through JCodec. H264Decode decodes one
 * Annex-B frame into RGB565 (little-endian, 2 bytes a pixel) and fills out_par with the bytes
 * consumed, 0, the width and the height; out_par[0] is 0 when no picture came out.
 */
public class H264Codec {

	private static H264Decoder decoder = null;
	private static Picture buffer = null;

	public static synchronized int InitCodec(byte type) {
		decoder = new H264Decoder();
		buffer = Picture.create(1920, 1088, ColorSpace.YUV420J);
		return 0;
	}

	public static synchronized int UninitCodec() {
		decoder = null;
		buffer = null;
		return 0;
	}

	public static synchronized int H264Decode(byte[] out_bmp565, byte[] in_data, int in_size, int[] out_par) {
		out_par[0] = out_par[1] = out_par[2] = out_par[3] = 0;
		if (decoder == null)
			return -1;
		Picture pic;
		try {
			pic = decoder.decodeFrame(ByteBuffer.wrap(in_data, 0, in_size), buffer.getData());
		} catch (RuntimeException e) {
			return 0;
		}
		if (pic == null)
			return 0;
		int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
		if (w * h * 2 > out_bmp565.length)
			return -1;
		byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
		int stride = pic.getPlaneWidth(0), cstride = pic.getPlaneWidth(1);
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int yy = y[j * stride + i] + 128;
				int cu = u[(j >> 1) * cstride + (i >> 1)];
				int cv = v[(j >> 1) * cstride + (i >> 1)];
				int r = clip(yy + ((91881 * cv) >> 16));
				int g = clip(yy - ((22554 * cu + 46802 * cv) >> 16));
				int b = clip(yy + ((116130 * cu) >> 16));
				int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (j * w + i) * 2;
				out_bmp565[o] = (byte) px;
				out_bmp565[o + 1] = (byte) (px >> 8);
			}
		}
		out_par[0] = in_size;
		out_par[2] = w;
		out_par[3] = h;
		return in_size;
	}

	private static int clip(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}
}
