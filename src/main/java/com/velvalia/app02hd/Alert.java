package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user: a toast, or an alert with one button.
 */
public class Alert {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		// The button has no listener, so a tap only closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(btnTitle, null).show();
	}
}
