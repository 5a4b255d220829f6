/*
 * Provides one shared H.264 decoder state around H264Codec, plus static helpers that turn decoded
 * frames into Bitmaps. H264Decode initialises the codec on first use and re-initialises it when
 * the decode type or the owner id changes. After each decode it keeps the consumed byte count,
 * width and height from out_par for the getters. decodeSnapshot, synchronized on the class,
 * decodes into the static out_bmp565 buffer and copies it into an RGB_565 Bitmap. The remaining
 * methods round the corners of bitmaps, change their alpha and scale them.
 */
package com.syrevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.nio.ByteBuffer;

public class SynchronizedH264Decoder {
	private static final String TAG = "SynchronizedH264";
	/**
	 * 2 bytes per RGB_565 pixel at 1920x1080, or 4,147,200 bytes.
	 */
	private static final int MAX_FRAMEBUF = 1920 * 1080 * 2;
	private boolean initFirst = true;
	private String mDid = "";
	public static final int TYPE_LIVE_VIEW = 0;
	public static final int TYPE_SNAPSHOT = 1;
	private int m_decodeType = TYPE_SNAPSHOT; // 0:view 1:snapshot
	/**
	 * Result of InitCodec; a negative value means the codec is not ready, and the first-use branch
	 * then retries init.
	 */
	private int m_nInit = -1;

	private int consumedBytes = 0;
	private int bmpWidth = 0, bmpHeight = 0;

	private static byte[] out_bmp565 = new byte[MAX_FRAMEBUF];
	private static ByteBuffer bytBuffer = ByteBuffer.wrap(out_bmp565);

	private static SynchronizedH264Decoder mDecoder = null;

	public static SynchronizedH264Decoder getInstance() {
		if (mDecoder == null) {
			mDecoder = new SynchronizedH264Decoder();
		}
		return mDecoder;
	}

	/**
	 * Returns -1 for empty arrays or a failed init, otherwise the codec's own result. After the
	 * call, out_par[0], [2] and [3] hold the consumed bytes, width and height.
	 */
	public int H264Decode(String id, int decodeType, byte[] out_bmp565,
			byte[] in_data, int in_size, int[] out_par) {
		if (in_data.length == 0 || out_bmp565.length == 0) {
			return -1;
		}

		if (initFirst && m_nInit < 0) {
			m_nInit = H264Codec.InitCodec((byte) decodeType);
			Log.i(TAG, "H264 init codec = " + m_nInit);
			if (m_nInit >= 0) {
			} else {
				return -1;
			}

			m_decodeType = decodeType;
		}

		// mDid starts empty, so the first call with a non-empty id inits the codec and then at
		// once re-inits it for that id. A null id never triggers a change on its own.
		if (decodeType != m_decodeType || (id != null && !id.equals(mDid))) {
			if (initFirst) {
				H264Codec.UninitCodec();
				// Re-initialises with the newly requested decode type,
				// before recording the new type.
				m_nInit = H264Codec.InitCodec((byte) decodeType);
				Log.v(TAG, "Owner changed, " + mDid + " -> " + id + " type "
						+ m_decodeType + " -> " + decodeType + " init="
						+ m_nInit);
				if (m_nInit >= 0) {
				} else {
					return -1;
				}
			}
			// Skipped when re-init fails, so the old owner and type stay recorded and the negative
			// m_nInit makes the next call try init again.
			mDid = id;
			m_decodeType = decodeType;
		}

		int ret = H264Codec
				.H264Decode(out_bmp565, in_data, in_size, out_par);
		consumedBytes = out_par[0];
		bmpWidth = out_par[2];
		bmpHeight = out_par[3];

		return ret;
	}

	public int getConsumeByte() {
		return this.consumedBytes;
	}

	public int getWidth() {
		return this.bmpWidth;
	}

	public int getHeight() {
		return this.bmpHeight;
	}

	public static BitmapDrawable getRoundedCornerTransparentBitmapDrawable(
			Context context, Bitmap bitmap, int alpha) {
		if (context != null && bitmap != null) {
			bitmap = getRoundedCornerImg(bitmap);
			return getTransparentBitmapDrawable(context, bitmap, alpha);
		}
		return null;
	}

	public static BitmapDrawable getTransparentBitmapDrawable(Context context,
			Bitmap bitmap, int alpha) {
		if (context != null && bitmap != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(
					context.getResources(), bitmap);
			// Maps a 0–100 percentage to 0–255 with integer division; 50 gives 12750 / 100 = 127.
			bitmapDrawable.setAlpha(alpha * 255 / 100);
			return bitmapDrawable;
		}
		return null;
	}

	/**
	 * Scales to a fixed 1280x720 whatever the source's aspect ratio; a null bitmap comes back as
	 * null.
	 */
	public static Bitmap scaleCallingImage(Bitmap bitmap) {
		bitmap = getRoundedCornerSnapshot(bitmap);

		bitmap = zoomImg(bitmap, 1280, 720);

		return bitmap;
	}

	public static Bitmap getRoundedCornerSnapshot(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		bitmap = getRoundedCornerImg(bitmap);

		return bitmap;
	}

	/**
	 * Always returns a new ARGB_8888 bitmap the size of the source, with corners of radius 18 px
	 * made transparent.
	 */
	private static Bitmap getRoundedCornerImg(Bitmap bitmap) {
		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(ret);

		float roundPx = 18;
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectf = new RectF(rect);

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so the area outside the rounded rectangle stays
		// clear.
		c.drawARGB(0, 0, 0, 0);
		// Only the opaque alpha of this colour matters, since SRC_IN then keeps source pixels just
		// where the mask was drawn.
		paint.setColor(0xff424242);
		c.drawRoundRect(rectf, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		c.drawBitmap(bitmap, rect, rect, paint);

		return ret;
	}

	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null) {
			return null;
		}
		// 得到图片的宽，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so the aspect ratio can change; 640x480 to 854x480
		// scales x by about 1.334 and y by 1.0.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
	}

	public static Bitmap getTransparentBitmap(Bitmap sourceImg, int alpha) {
		if (sourceImg == null) {
			return null;
		}
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
				sourceImg.getWidth(), sourceImg.getHeight());

		int a = alpha * 255 / 100;
		for (int i = 0; i < argb.length; i++) {
			// Replaces every pixel's alpha with the same value and discards the old alpha, so
			// transparent corners become visible again.
			argb[i] = (a << 24) | (argb[i] & 0x00FFFFFF);
		}

		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
				sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

		return sourceImg;
	}

	public synchronized static Bitmap decodeSnapshot(String id, int streamType,
			byte[] in_data) {
		if (in_data == null) {
			return null;
		}
		Bitmap bmpLast = null;
		// Slot 0 goes into the codec holding streamType; after the call slots 0, 2 and 3 are read
		// back as consumed bytes, width and height.
		int[] out_par = { streamType, 0, 0, 0 };
		@SuppressWarnings("unused")
		long t1 = System.currentTimeMillis();
		SynchronizedH264Decoder mH264decoder = SynchronizedH264Decoder
				.getInstance();
		int dataOfNum = mH264decoder.H264Decode(id,
				SynchronizedH264Decoder.TYPE_SNAPSHOT, out_bmp565, in_data,
				in_data.length, out_par);
		if (dataOfNum < 0) {
			return null;
		}
		// A Bitmap is built only when the codec reports consumed bytes and a positive size;
		// otherwise null is returned.
		if (mH264decoder.getConsumeByte() > 0) {
			int bmpW = mH264decoder.getWidth();
			int bmpH = mH264decoder.getHeight();
			if (bmpW > 0 && bmpH > 0) {
				bmpLast = Bitmap.createBitmap(bmpW, bmpH,
						Bitmap.Config.RGB_565);
				// Exposes only the bytes of this frame, width * height * 2 for RGB_565; 640x480
				// gives 614,400 bytes.
				bytBuffer = ByteBuffer
						.wrap(out_bmp565, 0, bmpW * bmpH * 2);
			} else {
				bmpLast = null;
			}

			if (bmpLast == null) {
				Log.e(TAG,
						"H264Decode, => decodeSnapshot() bmpLast is null");
			} else {
				bmpLast.copyPixelsFromBuffer(bytBuffer);
				// Stretches 640x480 frames to 854x480; other sizes keep their decoded dimensions.
				if (bmpW == 640 && bmpH == 480) {
					bmpLast = SynchronizedH264Decoder.zoomImg(bmpLast,
							854, 480);
				}
			}
		} else {
			Log.e(TAG, "Decode snapshot raw data failure....");
		}

		return bmpLast;
	}
}
