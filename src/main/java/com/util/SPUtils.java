/*
 * Keeps one shared handle to a private preferences file behind a lazily created singleton. init
 * must run before put or get, since both use the handle it sets and would throw a
 * NullPointerException without it. put chooses the typed setter from the runtime class of the
 * value. get chooses the typed getter from the class of the default.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value settings ("isFirst", "fingerprint", "devlist" …) in one SharedPreferences
 * file. get() answers in the type of the default it is given.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";
    private static SPUtils instance;
    private SharedPreferences sp;

    /**
     * Synchronized, so two threads calling at once still get the same instance.
     */
    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // Takes the application context, so the kept handle does not hold on to the screen that
        // called init.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other value, Double and null included, is stored as its String.valueOf text, so
            // null is stored as "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value.
        editor.apply();
    }

    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default reads a string. A default of any other type makes this cast
        // throw, and so does a key stored under another type, e.g. put("n", 5) then get("n", 5L).
        return sp.getString(key, (String) defaultValue);
    }
}
