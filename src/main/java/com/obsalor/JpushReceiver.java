/*
 * Handles push SDK broadcasts. A new registration id is sent to the server along with any device
 * mappings, and a reconnect triggers a network change. A custom message is stored, then
 * processCustomMessage passes it to showMeaasgeOnNotificationBar, which parses the extra JSON into
 * ExtrasBean and acts on the event type. It either cancels an audio alert, opens the audio alert
 * dialog at most once per ten seconds, or posts a status notification; arm and disarm also post a
 * bus message. Static fields shared across broadcasts hold the cycling notification id, the last
 * alert time and the compat builder.
 */
package com.obsalor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.torriza.sighthd.R;
import com.google.android.gcm.GCMConstants;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivityNotificationDialog;
import com.velvalia.app02hd.MainApplication;
import com.velvalia.app02hd.ServerUtilities;
import com.util.MyLog;
import com.util.NetUtil;
import com.util.rxbus.BusMessage;
import com.util.rxbus.RxBus;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
    private String TAG = JpushReceiver.class.getSimpleName();

    /**
     * Serves as both the next notification id and the PendingIntent request code. It is static so
     * it persists across broadcasts, and it cycles through 101 to 150.
     */
    static int notifyId = 101;
    /**
     * Time of the last notification that kept its defaults; static so the 4-second window spans
     * broadcasts.
     */
    private static long mLastTime;
    /**
     * Time of the last audio alert dialog start, kept per receiver instance; it starts at 0, so
     * the first check in an instance passes.
     */
    private long sendTime;
    /**
     * Event type codes read from event_type: 44 opens the audio alert, 94 cancels it, and 45 and
     * 46 are arm and disarm.
     */
    private static int enterAudioNotification = 44;
    private static int cancelAudioNotification = 94;
    private static int armNotification = 45;
    private static int disArmNotification = 46;

    private String channelID = "channelID";
    private String channelName = "channelName";
    /**
     * Shared compat builder. buildNotificationContent replaces it on each call, and the
     * notification path reads it right after, so that call must come first.
     */
    static NotificationCompat.Builder mBuilder;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception raised while handling the intent is caught and ignored, so handling
        // stops at the failing step.
        try {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                // The id is registered with the package name and the stored unique id. Device
                // mappings are sent only when the main activity's device list is non-empty.
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                //send the Registration Id to your server...
                ServerUtilities.getInstance().
                        registerClient(regId, context.getPackageName(),
                                MainApplication.getInstance().getPreference("key_unique_id"));

                if (ActivityMain.ms_devs.size() > 0)
                    ServerUtilities.getInstance().registerMapping(ActivityMain.ms_devs);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // The message is stored before processing, so it is kept even when
                // processCustomMessage throws.
                ServerUtilities.setPushMessage(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // Defaults to false when the extra is absent, so only an explicit reconnect calls
                // NetUtil.changeNetwork.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                if (connected) {
                    NetUtil.changeNetwork();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 打印所有的 intent extra 数据
     */
    private static String printBundle(Bundle bundle) {

        // Builds one log line per key. The notification id is read as an int and the connection
        // change as a boolean, and every other key is read as a string. The extra JSON is expanded
        // into one line per JSON key, so an extra of {"cam_index":2} yields a line ending in
        // value: [cam_index - 2]. An empty or malformed extra adds nothing.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    continue;
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    //show the custom message on the notification bar
    private void processCustomMessage(Context context, Bundle bundle) {

        Bundle resultData = new Bundle();
        // Extra JSON entries are copied into resultData as strings. The message key triggers the
        // notification once per broadcast, since bundle keys are unique.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        resultData.putString(myKey, json.optString(myKey));
                    }
                } catch (JSONException e) {
                    continue;
                }

            } else if (key.equals(JPushInterface.EXTRA_MESSAGE)) {
                resultData.putString("msg", bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // The extra is read straight from the bundle, so the result does not depend on key
                // order; a missing extra reaches the parser as null.
                showMeaasgeOnNotificationBar(context, bundle.getString(JPushInterface.EXTRA_EXTRA), bundle.getString(JPushInterface.EXTRA_MESSAGE));
            }
        }
    }

    /**
     * Both methods return the GCM library's default intent service class name.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return getDefaultIntentServiceClassName(context);
    }


    static final String getDefaultIntentServiceClassName(Context context) {
        return GCMConstants.DEFAULT_INTENT_SERVICE_CLASS_NAME;
    }

    @SuppressWarnings("deprecation")
    private void showMeaasgeOnNotificationBar(Context context, String extra, String title) {
        Intent notificationIntent = new Intent(context, ActivityMain.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        String trimmedTitle = title.trim();
        String did = "";
        try {
            // The device id is the last 17 characters of the trimmed title; with fewer than 17
            // characters, substring throws and the id stays empty. For example, a title ending in
            // AAAA-123456-BBBBB gives that 17-character tail.
            did = trimmedTitle.substring(trimmedTitle.length() - 17, trimmedTitle.length());
        } catch (Exception e) {
            did = "";
        }
        notificationIntent.putExtra("Notif", did);

        Gson gson = new Gson();
        // A null or empty extra gives a null bean, so the channel and event type extras are then
        // left out.
        ExtrasBean mExtraBean = gson.fromJson(extra, ExtrasBean.class);
        if (mExtraBean != null) {
            notificationIntent.putExtra("Channel", "" + mExtraBean.getCam_index());
            notificationIntent.putExtra("EventType", mExtraBean.getEvent_type());
        }

        // Event 94 only cancels the audio alert for this device and shows nothing else.
        if (mExtraBean != null && cancelAudioNotification == mExtraBean.getEvent_type()) {
            //cancel notification
            ActivityNotificationDialog.cancelAudioNotification(did);
            return;
        }

        // Event 44 never posts a notification; it opens the alert dialog unless one was started
        // within 10 seconds. The model name is HD- plus the second dash-separated part of the id,
        // so AAAA-123456-BBBBB gives HD-123456.
        if (mExtraBean != null && enterAudioNotification == mExtraBean.getEvent_type()) {
            //audio reminder
            if (notifNotExpired())
                generateNotification(context, did, "" + mExtraBean.getCam_index(), "HD-" + did.split("-")[1], title);
            return;
        }

        // Arm and disarm post a bus message asking for the device's arm state, then fall through
        // to the normal notification.
        if (mExtraBean != null && (armNotification == mExtraBean.getEvent_type() || disArmNotification == mExtraBean.getEvent_type())) {
            //arm、disarm
            RxBus.getInstance().post(new BusMessage(ActivityMain.TYPE_GET_DEVICE_ARM, "" + did));
        }


        // This call also recreates mBuilder, which the next lines configure, so it must stay ahead
        // of them.
        RemoteViews contentView = buildNotificationContent(context, title);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent that has the same
        // request code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        long time = System.currentTimeMillis();
        // Within 4 seconds of mLastTime the notification's defaults are cleared. mLastTime moves
        // only outside that window, so messages at 0, 3000 and 5000 ms record 0, clear, then
        // record 5000.
        long l = Math.abs(time - mLastTime);
        if (l < 4000) {
            //4s内只震动一次
            notification.defaults = 0;
        } else {
            mLastTime = time;
        }

        /**
         * 只在Android O之上需要用到
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyLog.e("", "弹出对话框==================");

            // From Android O a notification needs a channel, so this branch rebuilds the same
            // layout and posts through a channel-aware Notification.Builder instead of the compat
            // notification.
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_jsw_cloud_message);

            mRemoteViews.setImageViewResource(R.id.imageViewNotificationLogo, R.mipmap.ic_launcher);

            String appName = context.getString(com.qmuiteam.qmui.R.string.app_name);
            mRemoteViews.setTextViewText(R.id.textViewNotificationTitle, appName);

            mRemoteViews.setTextViewText(R.id.textViewNotificationContent, title);

            Time time1 = new Time(Time.getCurrentTimezone());
            time1.setToNow();
            mRemoteViews.setTextViewText(R.id.textViewNotificationTime, time1.format("%Y/%m/%d %H:%M"));


            // Registering an id that already exists does not add a second channel, so this can run
            // for every message.
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setShowBadge(true);
            mNotifyMgr.createNotificationChannel(mChannel);

            Intent notificationIntent2 = new Intent(context, ActivityMain.class);
            notificationIntent2.setAction(Intent.ACTION_MAIN);
            notificationIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent2.putExtra("Notif", did);
            if (mExtraBean != null) {
                notificationIntent2.putExtra("Channel", "" + mExtraBean.getCam_index());
                notificationIntent2.putExtra("EventType", mExtraBean.getEvent_type());
            }
            PendingIntent contentIntent2 = PendingIntent.getActivity(context, notifyId, notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context, channelID);

            builder.setContent(mRemoteViews);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(appName);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setContentIntent(contentIntent2);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setChannelId(channelID);
            Notification notification2 = builder.build();
            // Copies the auto-cancel and lights flags set above onto the channel notification.
            notification2.flags = notification.flags;
            // Posts with the current id and then advances it, so consecutive messages stack
            // instead of replacing each other.
            mNotifyMgr.notify(notifyId++, notification2);

        } else {
            MyLog.e("", "弹出对话框==================");

            contentView.setImageViewResource(R.id.imageViewNotificationLogo, R.mipmap.ic_launcher);
            mNotifyMgr.notify(notifyId++, notification);
        }

        // Once the id passes 150 it wraps to 101, and a notification posted with a reused id
        // replaces the earlier one.
        if (notifyId > 150) {
            notifyId = 101;
        }
    }


    /**
     * Builds the custom layout with the logo, app name, message and current time as yyyy/mm/dd
     * hh:mm. As a side effect it replaces the static mBuilder with a fresh compat builder that
     * uses that layout.
     */
    private RemoteViews buildNotificationContent(Context context, String msg) {
        MyLog.e("", "弹出对话框==================");

        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_jsw_cloud_message);

        mRemoteViews.setImageViewResource(R.id.imageViewNotificationLogo, R.mipmap.ic_launcher);

        String appName = context.getString(com.qmuiteam.qmui.R.string.app_name);
        mRemoteViews.setTextViewText(R.id.textViewNotificationTitle, appName);

        mRemoteViews.setTextViewText(R.id.textViewNotificationContent, msg);

        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        mRemoteViews.setTextViewText(R.id.textViewNotificationTime, time.format("%Y/%m/%d %H:%M"));

        mBuilder = new NotificationCompat.Builder(context);

        mBuilder.setContent(mRemoteViews);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker(appName);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setOngoing(false);

        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        return mRemoteViews;
    }


    /**
     * Starts the audio alert, then opens the alert dialog for the device.
     */
    private void generateNotification(Context context, String did, String channeId, String modelName, String msg) {
        ActivityNotificationDialog.startAudioNotification();
        showGettingNotificationActivity(context, did, channeId, modelName, msg);
    }


    private void showGettingNotificationActivity(Context context, String did, String camIndex, String modelName, String msg) {
        Bundle resultData = new Bundle();

        // The extra keys come from string resources, so the dialog must read them through the same
        // resources; the notify id passed is the current, unposted value.
        resultData.putString(context.getString(R.string.extra_fcm_did), did);
        resultData.putString(context.getString(R.string.extra_fcm_model_name), modelName);
        resultData.putString(context.getString(R.string.extra_fcm_cam_index), camIndex);
        resultData.putString(context.getString(R.string.extra_fcm_msg), msg);
        resultData.putInt(context.getString(R.string.extra_fcm_notfy_id), notifyId);

        Intent dialog = new Intent(context, ActivityNotificationDialog.class);
        dialog.putExtras(resultData);

        // NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP reuses an
        // instance already in the task and clears the activities above it.
        dialog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }

    /**
     * Returns true and records the time when at least 10 seconds have passed since sendTime;
     * otherwise it returns false and leaves sendTime unchanged.
     */
    private boolean notifNotExpired() {

        long time = System.currentTimeMillis();
        if (Math.abs(time - sendTime) < 10000) {//10s不能重复推送
            return false;
        } else {
            sendTime = System.currentTimeMillis();
            return true;
        }
    }

}
