/*
 * Declares native colour conversions: six turn an rgb byte array of a given width and height into
 * Y, U and V arrays, one for each YUV name from 420 to 444, and one turns planes back into rgb.
 * All of them are bound to the library loaded by the static block.
 */
package com.GARTANEX.Avisonic;

@SuppressWarnings("all")
public class ColorConvertLib
{

	public static native void SIM_RGBtoYUV420p(byte[] rgb, int width, int height, byte[] y, byte[] u, byte[] v);

	/**
	 * Each sp variant takes a single uv array where its p counterpart takes separate u and v
	 * arrays.
	 */
	public static native void SIM_RGBtoYUV420sp(byte[] rgb, int width, int height, byte[] y, byte[] uv);

	public static native void SIM_RGBtoYUV422p(byte[] rgb, int width, int height, byte[] y, byte[] u, byte[] v);

	public static native void SIM_RGBtoYUV422sp(byte[] rgb, int width, int height, byte[] y, byte[] uv);

	public static native void SIM_RGBtoYUV444p(byte[] rgb, int width, int height, byte[] y, byte[] u, byte[] v);

	public static native void SIM_RGBtoYUV444sp(byte[] rgb, int width, int height, byte[] y, byte[] uv);

	public static native void SIM_YUVtoRGB(byte[] y, byte[] u, byte[] v, int pixwidth, int width, int height, byte[] rgb);

	static {
		System.loadLibrary("ColorConvert_Lib");
	}
}
