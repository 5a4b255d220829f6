/*
 * Shows a full-screen doorbell alert over the lock screen that wakes the display and plays an
 * animation, the default ringtone and vibration while a one-second timer counts ticks. Outside
 * code drives it through shared static state: startAudioNotification marks the alert as
 * push-started, and cancelAudioNotification flags a cancel for the ringing device, which each
 * timer tick polls. The alert ends when the user opens the device's live view, closes it, cancels
 * it, or lets 30 ticks pass unanswered. The cancel and timeout paths also post a notification that
 * reopens ActivityMain for that device. onStart sends the user to the main screen unless the alert
 * was push-started, and onStop finishes it whenever the phone is unlocked.
 */
package com.velvalia.app02hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.util.AppManager;
import com.util.MyLog;

public class ActivityNotificationDialog extends Activity implements TimerRefresh.IUpdate {


    private final static String TAG = "ActivityNotificationDialog";

    /**
     * Set by startAudioNotification and cleared whenever the alert is closed, times out, is
     * destroyed or stops while unlocked; onStart treats false as "not a doorbell push".
     */
    public static boolean calledFromGCM = false;

    private final static int TIME_SLICE = 1;        //自定义时间间隔（1s）
    /**
     * Reset only in onNewIntent, so a pause after 10 ticks resumes counting at 11; reaching 30
     * means about 30 seconds of visible ringing.
     */
    private int timerRefreshCount = 0;               //用来计算经过时间片个数的变量
    //如果"接听"按钮没有被按下=true
    private boolean NoOneAnswer = true;

    private TimerRefresh timerRefresh = new TimerRefresh(this);
    /**
     * DID of the device currently ringing; cancelAudioNotification only acts when its argument
     * matches this, and it is cleared on timeout and in onDestroy.
     */
    private static String currentDid;
    /**
     * While true, onRestart leaves calledFromGCM alone; set by startAudioNotification and
     * onNewIntent, cleared in onStop.
     */
    private static boolean onNewIntent = false;
    /**
     * Written from outside by cancelAudioNotification and read on every timer tick;
     * startAudioNotification clears it for the next ring.
     */
    private static boolean cancelAudioNotification = false;
    private final static String wakeLockTag = "calling:wakeLockTag";
    private PowerManager.WakeLock mWakeLock;

    private Ringtone mRingtone;
    private Vibrator mVibrator;

    private AnimationDrawable animCalling;

    private String sysName, sysDID, sysChannel;

    private TextView txvPleaseWait, txvDeviceName;
    private ImageView imgvCalling;

    private ImageView btnOpen, btnClose;
    /**
     * Rebuilt by every buildNotificationContent call; showMessageInNotificationBar relies on that
     * call coming before it uses the builder.
     */
    static NotificationCompat.Builder mBuilder = null;
    private int requestCode = 101;
    /**
     * Time of the last notification that kept its default sound and lights, shared across
     * instances for the 4-second throttle below.
     */
    private static long mLastTime = 0L;
    private static final int notifyId_RVDP = 102;

    private String channelID = "channelID";
    private String channelName = "channelName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are added before the content is attached, so the first display already
        // shows over the keyguard and turns the screen on.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_full_screen_caller_id);
        findView();
        setupInInitialStage();
    }

    private void setupInInitialStage() {

        wakeupMonitor();
        getDataFromPreviousActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not started by a doorbell push: go to the main screen instead
        if (!calledFromGCM)
            gotoActivityMain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause, so ticks accumulate only while the
        // alert is in the foreground.
        timerRefresh.startTimer(TIME_SLICE * 1000);
        playCallingAnimation();
        playRingtone();
        playVibrator();
    }

    /**
     * Serves as both the notification id and the PendingIntent request code; ids run 101 to 150,
     * so after posting 150 it wraps to 101 and the 51st notice replaces the first.
     */
    static int notifyId = 101;

    /**
     * The compat notification is always built, but on API 26 and later it only donates its flags
     * to a second, channel-bound notification that is the one actually posted.
     */
    private void showMessageInNotificationBar(String messageInNotificationBar) {
        Intent mIntent = new Intent(ActivityNotificationDialog.this, ActivityMain.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.putExtra("Notif", sysDID);
        mIntent.putExtra("Channel", sysChannel);
        mIntent.putExtra("EventType", 44);

        // Must run before mBuilder is used below, because it creates a fresh builder each time.
        RemoteViews contentView = buildNotificationContent(ActivityNotificationDialog.this, messageInNotificationBar);

        // FLAG_UPDATE_CURRENT replaces the extras of any earlier pending intent that used the same
        // request code.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, notifyId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(mPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        long curTime = System.currentTimeMillis();
        // Throttle trace: a post at 0 ms keeps defaults and sets mLastTime to 0; one at 3000 ms
        // gets defaults 0 and leaves mLastTime at 0; one at 5000 ms keeps defaults again.
        if (Math.abs(curTime - mLastTime) < 4000) {
            notification.defaults = 0;
        } else {
            mLastTime = curTime;
        }

        if (Build.VERSION.SDK_INT >= 26 ) {
            RemoteViews contentView2 = new RemoteViews(this.getPackageName(), R.layout.notification_jsw_cloud_message);
            contentView2.setImageViewResource(R.id.imageViewNotificationLogo, R.mipmap.ic_launcher);
            String appName = getString(com.qmuiteam.qmui.R.string.app_name);
            contentView2.setTextViewText(R.id.textViewNotificationTitle, appName);
            contentView2.setTextViewText(R.id.textViewNotificationContent, messageInNotificationBar);

            Time t = new Time(Time.getCurrentTimezone());
            t.setToNow();
            String goodTime = t.format("%Y/%m/%d %H:%M");
            contentView2.setTextViewText(R.id.textViewNotificationTime, goodTime);

            //Android 8.0 +
            NotificationChannel b1 = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            b1.enableLights(true);
            b1.setLightColor(Color.GREEN);
            b1.setShowBadge(true);

            mNotificationManager.createNotificationChannel(b1);
            Intent intent2 = new Intent(ActivityNotificationDialog.this, ActivityMain.class);
            intent2.setAction(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.putExtra("Notif", sysDID);
            intent2.putExtra("Channel", sysChannel);
            intent2.putExtra("EventType", 44);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(this, channelID);
            builder.setContent(contentView2);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(appName);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setChannelId(channelID);


            Notification notification2 = builder.build();
            // Replaces the builder's flags with the auto-cancel and show-lights flags set on the
            // compat notification above.
            notification2.flags = notification.flags;
            // Posts under the current id, then advances it for the next notice.
            mNotificationManager.notify(notifyId++, notification2);
        } else {
            contentView.setImageViewResource(R.id.imageViewNotificationLogo, R.mipmap.ic_launcher);
            mNotificationManager.notify(notifyId++, notification);
        }
        //check the id
        if (notifyId > 150)
            notifyId = 101;

    }

    /**
     * Builds the custom notification view and prepares {@link #mBuilder}.
     *
     * @param context                context
     * @param messageInNotificationBar messageInNotificationBar
     * @return the notification content view
     */
    @SuppressWarnings("deprecation")
    private RemoteViews buildNotificationContent(Context context, String messageInNotificationBar) {
        // The time text uses local time in year/month/day hour:minute form, taken when the view is
        // built.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_jsw_cloud_message);
        contentView.setImageViewResource(R.id.imageViewNotificationLogo, R.mipmap.ic_launcher);
        String appName = context.getString(com.qmuiteam.qmui.R.string.app_name);
        contentView.setTextViewText(R.id.textViewNotificationTitle, appName);
        contentView.setTextViewText(R.id.textViewNotificationContent, messageInNotificationBar);

        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();
        String goodTime = t.format("%Y/%m/%d %H:%M");
        contentView.setTextViewText(R.id.textViewNotificationTime, goodTime);

        // This constructor has no channel id, so the result serves directly only below API 26.
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContent(contentView);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker(appName);
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setOngoing(false);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);

        return contentView;
    }

    /**
     * Relies on onResume having created all three effects; its only caller is onPause, which
     * always follows onResume.
     */
    private void stopAllSpecialEffects() {
        if (animCalling.isRunning())
            animCalling.stop();
        if (mRingtone.isPlaying())
            mRingtone.stop();
        if (mVibrator.hasVibrator())
            mVibrator.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timerRefresh.stopTimer();
        // The 2000 ms timeout may already have released the lock, hence the isHeld check before
        // releasing.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        stopAllSpecialEffects();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getDataFromPreviousActivity would keep reading the extras of the
        // first launch intent.
        setIntent(intent);
        onNewIntent = true;
        // Gives the new ring a full 30 ticks before it counts as unanswered.
        timerRefreshCount = 0;
        setupInInitialStage();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        Log.v(TAG, "isPhoneLocked = " + isPhoneLocked);

        // Returning to the alert unlocked without a new push clears the flag, so the following
        // onStart redirects to ActivityMain.
        if (!isPhoneLocked && onNewIntent == false) {
            calledFromGCM = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentDid = null;
        calledFromGCM = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        onNewIntent = false;
        KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        // The alert survives a stop only while the phone is locked, such as when the screen turns
        // off; otherwise it ends here.
        if (!isPhoneLocked) {
            calledFromGCM = false;
            finish();
        }
    }

    private void playVibrator() {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 1000 ms, vibrates 10 ms, pauses 100 ms and vibrates 100 ms, repeating
        // from index 0 until stopAllSpecialEffects cancels it.
        mVibrator.vibrate(new long[]{1000, 10, 100, 100}, 0);
    }

    private void playCallingAnimation() {
        // A new drawable is loaded on every resume, so the animation restarts from its first
        // frame.
        animCalling = (AnimationDrawable) this.getResources().getDrawable(R.drawable.audio_notification_calling);
        imgvCalling.setImageDrawable(animCalling);
        animCalling.start();
    }

    private void getDataFromPreviousActivity() {
        Bundle extras = getIntent().getExtras();
        // The extra keys come from string resources; any missing key yields an empty string.
        sysName = extras.getString(getString(R.string.extra_fcm_model_name), "");
        sysDID = extras.getString(getString(R.string.extra_fcm_did), "");
        sysChannel = extras.getString(getString(R.string.extra_fcm_cam_index), "");
        currentDid = sysDID;
        txvDeviceName.setText(sysName);
    }

    private void wakeupMonitor() {
        Window mWindow = getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager mPowerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 20) {
            // isInteractive needs API 20; the wake lock is taken only when the screen is off, and
            // its 2000 ms timeout releases it without a matching call.
            if (mPowerManager != null && !mPowerManager.isInteractive()) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | 0x80, wakeLockTag);
                mWakeLock.acquire(2000);
            }
        }

    }

    private void playRingtone() {
        // Fetched anew on every resume, and keeps playing until stopAllSpecialEffects stops it.
        mRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        mRingtone.play();
    }

    @SuppressLint("WrongViewCast")
    private void findView() {
        txvPleaseWait = (TextView) findViewById(R.id.txvPleaseWait);
        txvDeviceName = (TextView) findViewById(R.id.txvDeviceName);
        imgvCalling = (ImageView) findViewById(R.id.imgvCalling);
        btnOpen = (ImageView) findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(openLiveViewOnClickListener);
        btnClose = (ImageView) findViewById(R.id.btnClose);
        // Clearing NoOneAnswer stops the timer path from posting the unanswered notice if the
        // timeout tick still arrives.
        btnClose.setOnClickListener(v -> {
            NoOneAnswer = false;
            calledFromGCM = false;
            ActivityNotificationDialog.this.moveTaskToBack(true);
            ActivityNotificationDialog.this.finish();
        });
    }

    private void gotoSpecificLiveView() {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("Notif", sysDID);
        // EventType 42 marks a live-view request, unlike the 44 carried by the notification
        // intents.
        intent.putExtra("EventType", 42);
        intent.putExtra("Channel", sysChannel);
        startActivity(intent);
        finish();
    }

    private void gotoActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    /**
     * Meant to be called before the alert starts; setting onNewIntent stops onRestart from
     * clearing calledFromGCM.
     */
    public static void startAudioNotification() {
        calledFromGCM = true;
        cancelAudioNotification = false;
        onNewIntent = true;
    }

    /**
     * A null DID, or one that differs from the ringing device, is ignored.
     */
    public static void cancelAudioNotification(String did) {
        if (did != null) {
            if (did.equals(currentDid)) {
                cancelAudioNotification = true;
            }
        }
    }

    @Override
    public void onTimerUpdate() {
        // 定时器定时更新数据
        timerRefreshCount++;
        MyLog.e("", "接听倒计时==========" + timerRefreshCount);
        // The exact match fires once, at the 30th tick; on the cancel path, a flag set before this
        // tick is not seen until tick 31.
        if (timerRefreshCount == 30) {
            currentDid = null;

            // If the alert was already answered, only currentDid is cleared and the screen stays
            // as it is.
            if (NoOneAnswer) {
                showMessageInNotificationBar(getString(R.string.no_one_answered_the_doorbell));
                calledFromGCM = false;
                ActivityNotificationDialog.this.moveTaskToBack(true);
                ActivityNotificationDialog.this.finish();
            }
        } else if (cancelAudioNotification) {
            // This path leaves calledFromGCM set; onDestroy clears it after finish().
            NoOneAnswer = false;
            showMessageInNotificationBar(getString(R.string.doorbell_answering));
            ActivityNotificationDialog.this.moveTaskToBack(true);
            ActivityNotificationDialog.this.finish();
        }
    }

    /**
     * Marks the ring as answered before leaving, so no unanswered notice follows.
     */
    View.OnClickListener openLiveViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoOneAnswer = false;
            gotoSpecificLiveView();
        }
    };
}
