package com.velvalia.app02hd;

import android.content.Context;
import android.content.Intent;

/**
 * Values the camera screens share.
 */
public final class CommonUtilities {

	/** The view password a camera comes with; cameras that support it must change it before live view. */
	public static final String DEFAULT_PASSWORD = "123456";

	/** Models whose arm state is not shown in the lists although they report arm support. */
	private static final int[] ARM_EXCEPTION_MODELS = {};

	public static boolean isArmException(int model) {
		// The list is empty, so this gives false for every model.
		for (int m : ARM_EXCEPTION_MODELS) {
			if (m == model) return true;
		}
		return false;
	}

	/** Folder (ending with a separator) for the push log; null writes it in the app's files folder. */
	public static String PATH_SANDBOX = null;
	public static final String FILE_GCM_LOG = "/gcm_log.txt";

	/** Broadcast telling the open screens a push message arrived; the text is in EXTRA_MESSAGE. */
	public static final String DISPLAY_MESSAGE_ACTION = "com.torriza.sighthd.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Setting the package keeps the broadcast inside this app, so only its own receivers get
		// the message.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
