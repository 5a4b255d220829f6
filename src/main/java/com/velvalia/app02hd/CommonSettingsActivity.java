package com.velvalia.app02hd;

import android.content.Context;

/**
 * The app's numbered common settings (for example 102: session details in the live view, 107:
 * set up again and reconnect in the live view). Each is a switch kept in the app's preferences
 * under its number; a switch never set is off.
 */
public class CommonSettingsActivity {
    static final String KEY_SETTING = "key_common_setting_";

    public static boolean isEnabled(int id) {
        // Before the application object exists, every switch reads as off.
        if (MainApplication.instance == null)
            return false;
        // Only the exact VALUE_FUNC_ON string turns a switch on; a missing key reads as null,
        // which is off.
        return MainApplication.VALUE_FUNC_ON.equals(MainApplication.instance.getSharedPreferences(MainApplication.NAME_APP_PREFERENCE, Context.MODE_PRIVATE).getString(KEY_SETTING + id, null));
    }
}
