/*
 * Static wrappers around android.util.Log that forward a message only when showDebugLog is true
 * and the tag is neither "hsc" nor "JswTest". A skipped call returns 0; otherwise each method
 * returns the value of the matching Log method.
 */
package com.velvalia.app02hd;

import android.util.Log;

public final class DebugLog {

    private static boolean showDebugLog;

    private DebugLog() {
    /* cannot be instantiated */
    }

    private static boolean skipLog(String tag) {
        // A null tag is only dereferenced when showDebugLog is true, and it then throws
        // NullPointerException.
        return !showDebugLog || tag.equals("hsc") || tag.equals("JswTest");
    }

    public static int v(String tag, String msg) {
        if (skipLog(tag))
            return 0;

        return Log.v(tag, msg);
    }

    public static int d(String tag, String msg) {
        if (skipLog(tag))
            return 0;

        return Log.d(tag, msg);
    }

    public static int i(String tag, String msg) {
        if (skipLog(tag))
            return 0;

        return Log.i(tag, msg);
    }

    public static int e(String tag, String msg) {
        if (skipLog(tag))
            return 0;

        return Log.e(tag, msg);
    }

    public static int w(String tag, String msg) {
        if (skipLog(tag))
            return 0;

        return Log.w(tag, msg);
    }
}
