/*
 * Receives push messages, appends each one to a log file, and turns it into a status-bar
 * notification or a full-screen call-style activity for a known, authorized device. onMessage
 * stores the context and the device_type, event_type, cam_index and send-time values in fields.
 * The helper checks read those fields afterwards, so they only hold for the message being handled.
 * After a two-second throttle, generateNotification extracts the device ID, looks up its name and
 * authorization in the local database, and chooses cancel, answer or plain notification from the
 * event type. Registration passes the token to the server helper.
 */
package com.velvalia.app02hd;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torriza.sighthd.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.model.ModelHelper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService 
{
	/**
	 * Compared against the event_type extra by isCancelCallingId, and the next constant by
	 * isAnswerCallingId.
	 */
	private final String cancelAudioNotification = "94";
	private final String enterAudioNotification = "44";
	/**
	 * Set at the start of every onMessage call; sendNotification, the database helpers and
	 * isAppOnForeground all depend on it being set first.
	 */
	private Context context;
	private String eventType;
	private String channel;
	private String model;
    /**
     * Arrival time of the last message that was not throttled; it starts at 0, so the first
     * message is never dropped.
     */
    private long mLastTime;
    /**
     * Send time in milliseconds, used by notifNotExpired to reject call-style alerts older than 60
     * seconds.
     */
    private long sendTime;
    private boolean DEBUG = false;
    private boolean SHOW_RAW_MSG = false;
    private boolean CAM_NAME_FILTER = false;
    private boolean WRITE_LOG = true;
    private final String TAG = "GCMIntentService";
    /**
     * Static, so the counter is shared by every instance; it is incremented before use, which
     * makes the first notification id 102.
     */
    private static int notifyId = 100 + 1;

	public GCMIntentService() 
	{
        super("YOUR_GCM_SENDER_ID");
	}

	 /**
     * Method called on device registered
     */
    @Override
    protected void onRegistered(Context context, String registrationId) 
    {
    	// The registration token, package name and the stored unique id are sent together so the
    	// server can link this install to the token.
    	ServerUtilities.getInstance().registerClient(registrationId, context.getPackageName(),
				MainApplication.getInstance().getPreference("key_unique_id"));
    }

    /**
     * Method called on device unregistred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) 
    {
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) 
    {
        this.context = context;
        // The whole extras bundle is rendered as text for logging and for displayMessage.
        String message = intent.getExtras().toString();
        log("onMessage, message:" + message);
        model = intent.getStringExtra("device_type");
        eventType = intent.getStringExtra("event_type");
        channel = intent.getStringExtra("cam_index");
        Log.d(TAG, "onMessage: channel = " + channel);

        if(context.getResources().getString(R.string.push_type).equals("JPUSH")){
            // With JPUSH the sent time arrives as a string in seconds and is scaled to
            // milliseconds; for example "1700" becomes 1700000.
            sendTime = Long.valueOf(intent.getStringExtra("google.sent_time")) * 1000;
        } else if (context.getResources().getString(R.string.push_type).equals("GCM")){
            // A missing GCM value gives 0, which audioNotifNotExpired will treat as expired. If
            // push_type is neither value, sendTime keeps its value from the previous message.
            sendTime = intent.getLongExtra("google.sent_time", 0);
        }
        long now = System.currentTimeMillis();
        if(WRITE_LOG){
            try {
                // Any exception from writing the log, including one from a missing msg extra, is
                // swallowed here so it cannot stop the notification.
                writeToFile(now, intent);
            } catch(Exception e) { }
        }

        if(SHOW_RAW_MSG)
        {
        	// Raw mode shows the whole extras text with no throttle, database lookup or
        	// authorization check.
        	String rawMessage = message.replaceAll("\n", "");
            P2PDev.findDidInStringArrays(rawMessage);
        	sendNotification(null, null, rawMessage, null);
        }
        else
        {
            // ignore messages arriving within 2 seconds of the previous one
            if(Math.abs(now - mLastTime) < 2000) return;
            // Only accepted messages move the window, so a burst is measured from the first
            // message kept, not from the last one dropped.
            mLastTime = now;
            if(MainApplication.getInstance().getGcmNotificationSetting())generateNotification(context, intent);
        }

        // A throttled message returns early and never reaches this broadcast.
        CommonUtilities.displayMessage(context, message);
    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) 
    {
        log("onDeletedMessages, Received deleted messages notification total:" + total);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) 
    {
        log("onError, Received error:" + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) 
    {
        // log message
        log("onRecoverableError, Received recoverable error:" + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, Intent intent)
    {
        // Only the msg extra is checked here; messages without it, or with no recognisable device
        // ID, produce nothing.
        String message = intent.getStringExtra("msg");

        if(message == null)return;
        message = message.replaceAll("\n", "");
        String did = P2PDev.findDidInStringArrays(message);
        if(did == null)return;

        // A null name means the device is not in the local database, and the message is dropped.
        String systemName = findCameraName(did);

        if(!isAuthorized(did) || systemName == null)
        {
            return;
        }

        // replaceAll treats the ID as a regular expression, so any regex metacharacters in it are
        // interpreted as such.
        message = message.replaceAll(did, "");
        if(CAM_NAME_FILTER) {
            // Example: name "Door" and remaining text "Door motion" becomes "motion", then
            // "Door:motion".
            if (message.startsWith(systemName)) {
                message = message.replaceFirst(systemName, "");
                if (message.startsWith(" ")) {
                    message = message.replaceFirst(" ", "");
                }
            }
            message = systemName + ":" + message;
        }

        // Cancel is tested first, so a cancel event never reaches the answer or plain branches.
        if(isCancelCallingId())
        {
            if(DEBUG)Log.v(TAG, "Calling ID calcal on another user.");
            ActivityNotificationDialog.cancelAudioNotification(did);
        }
        else if(isAnswerCallingId() && notifNotExpired() && isAppOnBackground())
        {
            if(DEBUG)Log.v(TAG, "Calling ID answer on another user.");
            ActivityNotificationDialog.startAudioNotification();

            showGettingNotificationActivity(did, channel, systemName, message);
        }
        else
        {
            sendNotification(did, channel, message, null);
        }
    }

    private void sendNotification(String did, String channel, String message, Bitmap bitmap)
    {
        // Incremented before the early return below, so an id can be consumed without a
        // notification being posted.
        notifyId++;
        String contentText = message;
        String contentTitle = context.getString(com.qmuiteam.qmui.R.string.app_name);
        Intent notificationIntent = new Intent(context, ActivityMain.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if(did != null) notificationIntent.putExtra("Notif", did);
        if(channel != null) notificationIntent.putExtra("Channel", channel);
        // 1 marks an answer-type event for the launched activity, and 0 marks anything else.
        notificationIntent.putExtra("EventType", isAnswerCallingId() ? 1 : 0);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification id is used as the request code, so each notification gets its own
        // pending intent; FLAG_ONE_SHOT allows it to fire only once.
        PendingIntent intent = PendingIntent.getActivity(context, notifyId, notificationIntent,  PendingIntent.FLAG_ONE_SHOT);

        getString(R.string.event_notification_channel_id);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Without a bitmap the notification uses the default notification sound, high priority and
        // auto-cancel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.mipmap.ntf_alert)
                .setContentTitle(getString(com.qmuiteam.qmui.R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(intent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

        if ( null == notificationManager ) {
            return;
        }

        Notification notification = null;
        if (bitmap == null) {
            notification = notificationBuilder.build();
        } else {
            // With a bitmap the plain framework builder is used instead: big-picture style and
            // default priority, with no sound or auto-cancel set.
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            Notification.Builder notificationBuilder1 = new Notification.Builder(context);
            notificationBuilder1.setStyle(bigPictureStyle)
                    .setSmallIcon(R.mipmap.ntf_alert)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(false);
            notification = notificationBuilder1.build();
        }

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notificationManager.notify(notifyId, notification);
    }

    private void showGettingNotificationActivity(String did, String channel, String systemName, String message)
    {
        Intent intent = new Intent(this, ActivityNotificationDialog.class);
        // NEW_TASK is needed because the activity is started from a service, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle b = new Bundle();
        b.putString("sysDID", did);
        b.putString("sysName", systemName);
        b.putString("sysChannel", channel);
        b.putString("notifyMessage", message);
        intent.putExtras(b);

        startActivity(intent);
    }

    private String findCameraName(String did)
    {
        // A helper is opened and closed on every lookup; nothing is cached between messages.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        String systemName = dbHelper.querySystemName(did);
        dbHelper.close();

        return systemName;
    }

    private boolean isAuthorized(String did)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        int auth = dbHelper.getAuthorization(did);
        dbHelper.close();

        // Only an authorization value of exactly 1 counts; any other value rejects the device.
        return auth == 1;
    }

    private boolean isCancelCallingId()
    {
        return isSupportAudioNotification() && eventType.equals(cancelAudioNotification);
    }

    private boolean isAnswerCallingId()
    {
        return isSupportAudioNotification() && eventType.equals(enterAudioNotification);
    }

    private boolean notifNotExpired()
    {
        return audioNotifNotExpired(sendTime);
    }

    private boolean isSupportAudioNotification()
    {
        // This null guard is why the equals calls in the two callers cannot fail on a missing
        // event_type: && stops evaluating before them.
        if(model == null || eventType == null) return false;
        ModelHelper helper = new ModelHelper(context, model);
        return helper.isSupportAudioNotification();
    }

    private boolean isAppOnBackground()
    {
        return !isAppOnForeground();
    }

    private boolean isAppOnForeground()
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // If the process list is unavailable, the app is treated as in the background.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The app counts as foreground only when a process named exactly like the package has
            // foreground importance.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean audioNotifNotExpired(long sendTime)
    {
        // The absolute value means send times up to 60 seconds in the future also pass; a sendTime
        // of 0 is always expired.
        return Math.abs(System.currentTimeMillis() - sendTime) < 60000;
    }

    private void log(String message)
    {
    	if(DEBUG)Log.v(TAG, message);
    }

    private void writeToFile(long now, Intent intent)
    {
        // Both timestamps use this pattern; the JPUSH branch scales seconds to milliseconds just
        // as onMessage does.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String sent_time = "";
        if(context.getResources().getString(R.string.push_type).equals("JPUSH")){
            sent_time = simpleDateFormat.format(new Date(Long.valueOf(intent.getStringExtra("google.sent_time")) * 1000));
        } else {
            sent_time = simpleDateFormat.format(new Date(intent.getLongExtra("google.sent_time", 0)));
        }
        String arrive_time = simpleDateFormat.format(new Date(now));
        String message = intent.getStringExtra("msg");
        message = message.replaceAll("\n", "");
        String did = P2PDev.findDidInStringArrays(message);
        message = message.replaceAll(did, "");

        // Example line: arrival, sent, device ID, then the text with the ID removed, followed by
        // the optional model, event type and channel fields.
        String result = arrive_time + "," + sent_time + "," + did + "," + message;
        if(model != null) result += ",model:" + model;
        if(eventType != null) result += ",event type:" + eventType;
        if(channel != null) result += ",\nChannel:" + channel;
        result += "\n\n";
        String filePath = CommonUtilities.PATH_SANDBOX;
        // The directory and file name are joined by plain concatenation, so any path separator has
        // to come from one of those two values.
        if(filePath == null) filePath = this.getFilesDir().getPath();
        String fileName = CommonUtilities.FILE_GCM_LOG;
        try {
            // The true argument opens the file in append mode, so entries accumulate across
            // messages.
            BufferedWriter writer = new BufferedWriter( new FileWriter(filePath + fileName, true));
            writer.write(result);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
