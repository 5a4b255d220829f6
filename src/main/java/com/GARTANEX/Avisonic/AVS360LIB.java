/*
 * Declares the entry points of a native library as static JNI methods, so callers use them without
 * an instance. The method bodies are in the library that the static block loads. The class has no
 * fields, so nothing is kept on the Java side between calls.
 */
package com.GARTANEX.Avisonic;

public class AVS360LIB {

	public static native boolean AVS360_InitialGL(int width, int height, int input_Mode, int output_Mode,
			int view_Mode, int model_Mode, byte[] Bezel_Config);

	public static native int AVS360_CleanGL();

	public static native int AVS360_RunProcess_texture_In(int In_texure, byte[] Out_buffer, byte[] segment_data,
			byte[] GL_Setting);

	public static native int AVS360_RunProcess_Buffer_In(byte[] In_buffer, byte[] Out_buffer, byte[] GL_Setting);

	public static native void AVS360_DisplayMode(int mode);

	public static native void AVS360_SetInputMode(int input_mode);

	public static native void AVS360_SetInputFlip(int flip);

	public static native void AVS360_SetInputMirror(int mirror);

	public static native void AVS360_SetOutputFlip(int flip);

	public static native void AVS360_SetOutputMirror(int mirror);

	public static native void AVS360_SetFullScreenSize(int width, int height);

	public static native void AVS360_SetPreViewSize(int width, int height, float Screen_Ratio);

	public static native void AVS360_SetAutoCalibration();

	public static native void AVS360_SetVRParameter(float Cgain, float Cgain2, int Mask, float Chroma);

	public static native void AVS360_InvertColor(int invert);

	public static native void AVS360_SetColorCompensate(int Compensate_Mode);

	public static native void AVS360_CalibrateRotate(float angle);

	public static native void AVS360_OutputRotate(float angle);

	public static native void AVS360_SetSingleFisheye(byte[] fp, int scale_fov);

	public static native void Buffer2Texture(byte[] bm, byte[] rv, byte[] lv);

	public static native void AVS360_GetParameter(byte[] Data);

	public static native void Init_MakeCopy();

	public static native void Run_MakeCopy();

	/**
	 * Takes the same int texture handle and output arrays as AVS360_RunProcess_texture_In, with
	 * two int sizes, Y_data_size and U_data_size, added between the handle and Out_buffer.
	 */
	public static native int AVS360_RunProcess_Yuv_texture_In(int In_texure, int Y_data_size, int U_data_size,
			byte[] Out_buffer, byte[] segment_data, byte[] GL_Setting);

	static {
		// Runs once, when the class is first initialized, so it runs before any native method here
		// can be called. System.loadLibrary maps the name to a platform file, such as
		// libAVS360_LIB.so on Linux or Android, and throws UnsatisfiedLinkError if the file is not
		// found.
		System.loadLibrary("AVS360_LIB");
	}
}
