/*
 * Stand-in for the JPush Android client. Push services are not reachable here: init() gives this
 * install a registration id of its own, keeps it, and announces it with ACTION_REGISTRATION_ID the
 * way the client announces a registration.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.standin.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.standin.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.standin.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.standin.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.standin.RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.standin.CONNECTION_CHANGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.standin.EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.standin.EXTRA_MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.standin.EXTRA_EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.standin.EXTRA_NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.standin.EXTRA_CONNECTION_CHANGE";

    private static final String PREFS = "jpush_standin";
    private static final String KEY_ID = "registration_id";

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_ID, id).commit();
        }
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    /** Empty until init() has registered this install. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }
}
