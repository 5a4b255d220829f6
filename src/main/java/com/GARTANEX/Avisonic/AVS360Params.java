/*
 * Holds integer codes in three groups, marked by their prefixes: view codes, MODE_ format codes
 * and MODEL_ codes.
 */
package com.GARTANEX.Avisonic;

@SuppressWarnings("all")
public class AVS360Params {
	public static final int SINGLE_VIEW = 0x000;
	public static final int MULTI_VIEW  = 0X001;



	/**
	 * Across this class the MODE_ codes run from 0 to 10 with no repeats, and MODE_EXT_TEXTIRE
	 * fills 8 between MODE_YUV444SP at 7 and MODE_TEXTIRE_YUVP at 9. The MODEL_ codes reuse 0 to
	 * 2, so a value only has meaning within its own group.
	 */
	public static int MODE_RGB=0x0000;
	public static int MODE_RGBA=0x0001;
	public static int MODE_EXT_TEXTIRE=0x0008;


	public static int MODEL_FISHEYE=0x0000;
	public static int MODEL_PANORAMA=0x0001;
	public static int MODEL_TWO_FISHEYE=0x0002;

	public static int MODE_YUV420P=0x0002;
	public static int MODE_YUV420SP=0x0003;
	public static int MODE_YUV422P=0x0004;
	public static int MODE_YUV422SP=0x0005;
	public static int MODE_YUV444P=0x0006;
	public static int MODE_YUV444SP=0x0007;

	public static int MODE_TEXTIRE_YUVP=0x0009;
	public static int MODE_TEXTIRE_YUVSP=0x000A;
}
