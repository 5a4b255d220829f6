// A stand-in for the camera's sensor and encoder: H.264 (JCodec) from a picture it draws, and a tone as audio.
package com.standin.camera;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

class Media {
	static final int WIDTH = 320, HEIGHT = 240;
	/** One group of pictures, a key frame first; live video repeats it, a recorded event's clip is one of it. */
	static final int CLIP_FRAMES = 25;

	static class Frame {
		final byte[] data;
		final boolean key;

		Frame(byte[] data, boolean key) {
			this.data = data;
			this.key = key;
		}
	}

	private static Frame[] gop;

	/** Frame i of the live stream. */
	static synchronized Frame live(int i) {
		if (gop == null) {
			H264Encoder enc = H264Encoder.createH264Encoder();
			enc.setKeyInterval(CLIP_FRAMES);
			gop = new Frame[CLIP_FRAMES];
			for (int n = 0; n < CLIP_FRAMES; n++) {
				VideoEncoder.EncodedFrame f = enc.encodeFrame(picture(n), ByteBuffer.allocate(WIDTH * HEIGHT * 2));
				ByteBuffer b = f.getData();
				byte[] d = new byte[b.remaining()];
				b.get(d);
				gop[n] = new Frame(d, n == 0);
			}
		}
		return gop[i % CLIP_FRAMES];
	}

	/** A recorded event as the file the app downloads: its clip of n frames as an H.264 stream. */
	static byte[] clipFile(int n) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			byte[] d = live(i).data;
			out.write(d, 0, d.length);
		}
		return out.toByteArray();
	}

	/** A sensor camera's photo: the first picture, as a JPEG file. */
	static byte[] photo() {
		byte[] y = picture(0).getPlaneData(0);
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		for (int r = 0; r < HEIGHT; r++)
			for (int c = 0; c < WIDTH; c++)
				img.getRaster().setSample(c, r, 0, y[r * WIDTH + c] + 128);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A grey gradient with a white square moving across it; n is the frame number. */
	static Picture picture(int n) {
		Picture p = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		byte[] y = p.getPlaneData(0);
		int sx = (n * WIDTH / CLIP_FRAMES) % (WIDTH - 48);
		for (int r = 0; r < HEIGHT; r++)
			for (int c = 0; c < WIDTH; c++) {
				boolean square = c >= sx && c < sx + 48 && r >= 96 && r < 144;
				y[r * WIDTH + c] = (byte) ((square ? 255 : 40 + c * 160 / WIDTH) - 128);
			}
		byte[] u = p.getPlaneData(1), v = p.getPlaneData(2);
		for (int i = 0; i < u.length; i++) {
			u[i] = 20;
			v[i] = -20;
		}
		return p;
	}

	/** 100 ms of a 440 Hz tone, 8 kHz 16-bit mono PCM, from time ts (ms) of the stream. */
	static byte[] tone(long ts) {
		byte[] b = new byte[1600];
		long s0 = ts * 8;
		for (int i = 0; i < 800; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (s0 + i) / 8000.0));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}
}
