package com.velvalia.app02hd;

/**
 * Values the camera screens share.
 */
public final class CommonUtilities {

	/** The view password a camera comes with; cameras that support it must change it before live view. */
	public static final String DEFAULT_PASSWORD = "123456";

	/** Models whose arm state is not shown in the lists although they report arm support. */
	private static final int[] ARM_EXCEPTION_MODELS = {};

	public static boolean isArmException(int model) {
		for (int m : ARM_EXCEPTION_MODELS) {
			if (m == model) return true;
		}
		return false;
	}
}
