/*
 * Stand-in for the JPush Android client. Push services are not reachable here: init() gives this
 * install a registration id of its own, keeps it, and announces it with ACTION_REGISTRATION_ID the
 * way the client announces a registration (the client's own action and extra names, the app's
 * package as the category). It then listens to the push cloud of the server
 * stand-in (system property jpush.server, default http://127.0.0.1:8090) and hands each push for
 * this id to the app as ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE and EXTRA_EXTRA (JSON).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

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
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
        listen(context.getApplicationContext());
    }

    private static volatile Context listening;

    /** One listening thread a process; a later init moves it to the newer context. */
    private static synchronized void listen(Context context) {
        boolean started = listening != null;
        listening = context;
        if (started) return;
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Context c = listening;
                    URL url = new URL(System.getProperty("jpush.server", "http://127.0.0.1:8090")
                            + "/jpush/poll?regid=" + getRegistrationID(c));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(30000);
                    if (conn.getResponseCode() == 200) {
                        JSONObject push = new JSONObject(read(conn.getInputStream()));
                        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
                        intent.setPackage(c.getPackageName());
                        intent.addCategory(c.getPackageName());
                        intent.putExtra(EXTRA_MESSAGE, push.getString("message"));
                        intent.putExtra(EXTRA_EXTRA, push.getJSONObject("extras").toString());
                        c.sendBroadcast(intent);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "JPushStandIn");
        t.setDaemon(true);
        t.start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Empty until init() has registered this install. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }
}
