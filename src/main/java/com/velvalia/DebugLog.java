/*
 * Wraps android.util.Log so that calls pass through only while showDebugLog is true and the tag is
 * not filtered.
 */
package com.velvalia;

import android.util.Log;

public final class DebugLog {

	private static boolean showDebugLog;
	
	private DebugLog() {
	}
	
	/**
	 * Skips when logging is off or the tag is hsc or JswTest; a skipped call returns 0 instead of
	 * the byte count Log would return.
	 */
	private static boolean skipLog(String tag) {
		if (!showDebugLog || (tag.equals("hsc") || tag.equals("JswTest"))) return true;
		return false;
	}
	
	public static int v(String tag, String msg) {
		if(skipLog(tag)) return 0;
		return Log.v(tag, msg);
	}

	public static int d(String tag, String msg) {
		if(skipLog(tag)) return 0;
		return Log.d(tag, msg);
	}

	public static int i(String tag, String msg) {
		if(skipLog(tag)) return 0;
		return Log.i(tag, msg);
	}

	public static int e(String tag, String msg) {
		if(skipLog(tag)) return 0;
		return Log.e(tag, msg);
	}

	public static int w(String tag, String msg) {
		if(skipLog(tag)) return 0;
		return Log.w(tag, msg);
	}
}
