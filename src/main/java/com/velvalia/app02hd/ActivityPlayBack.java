/*
 * Plays back a recorded clip from one device in ActivityMain.ms_devs, picked by the "index" extra
 * and starting at the "PlaybackTime" extra, and shows connection, resolution and frame-rate status
 * with pause and sound controls. onResume registers the activity as the device's AV and IO-control
 * listener, attaches the TouchedView, starts the stream and a one-second TimerRefresh; quit undoes
 * all of this on a worker thread. Device callbacks and timer ticks do no UI work themselves: each
 * becomes a Message for the handler, whose switch updates the views and flags such as
 * m_bPlaybackResume and m_bAbnormalDisconn. nFrmCount is shared between updateVFrame and
 * calculateFPS under the activity's monitor, and the tick counter decides when FPS is recomputed
 * and the screen-lock check runs.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.liveview.TouchedTextureView;
import com.velvalia.liveview.TouchedView;

import java.util.Locale;

/***
 * 回放
 */
public class ActivityPlayBack extends BaseActivity implements
        IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate {
    private static final String TAG = "ActivityPlayBack";

    private static final int TIME_SLICE = 1;
    /**
     * Number of one-second ticks between FPS recalculations; onTimerUpdate also passes it to
     * calculateFPS as the divisor.
     */
    private static final int FPS_TIME_SPAN = 2;

    /**
     * Static, so every instance shares it; onConfigurationChanged sets it true for landscape and
     * false for portrait, and other orientation values leave it unchanged.
     */
    public static boolean b_transverse;
    public static int i_onItem_PT = -1;
    public View save_view;
    public static ProgressDialog wait_dialog;
    CountDownTimer reConnectTimer = null;
    CountDownTimer reStartVideoTimer = null;
    /**
     * Given this activity as its IUpdate target; started with 1000 in onResume and stopped inside
     * quit.
     */
    protected TimerRefresh timerRefresh = new TimerRefresh(this);
    /**
     * Read from the "CamIndex" extra (default 0) and passed to startAV cast to byte.
     */
    private int camIndex = 0;
    /**
     * Ticks since the last FPS calculation; reset to 0 in onResume and each time it reaches
     * FPS_TIME_SPAN, so it stays at 0 or 1.
     */
    private int m_nTimerCount1s = 0;
    private LinearLayout linoutViewArea = null;
    private LinearLayout linoutOffline = null;

    private TouchedView tochvPlayBackView = null;
    private TouchedTextureView m_viewLiveHw;

    /**
     * Index into ActivityMain.ms_devs from the "index" extra; -1 leaves m_curCamera null.
     */
    private int m_curIndex = -1;
    private P2PDev m_curCamera = null;

    private TextView txvCameraName = null;
    private TextView txvConnectStatus = null;
    private TextView txvReso = null;
    private TextView txvSessionInfo = null;

    private Button btnPause = null;
    private Button btnSound = null;
    private ImageView btnBack = null;
    /**
     * True while playing. The pause button toggles it, and playback end or an error response sets
     * it false, which stops onTimerUpdate from posting progress messages.
     */
    private boolean m_bPlaybackResume = true;
    private boolean bSoundOn = false;
    /**
     * Connection mode from message 5111 arg2; ConnectionInfo labels 0 as direct and 1 as relay,
     * and any other value gives an empty label.
     */
    private int mode = -1;
    /**
     * nVWidth and nVHeigh come from message 5112; nFrmCount counts frames since the last
     * calculateFPS and is only touched while holding this activity's monitor.
     */
    private int onlineNum = 0, nVWidth = 0, nVHeigh = 0, nFrmCount = 0;
    /**
     * Holds FormatFPS output such as "15.00"; in non-engineering mode ConnectionInfo overwrites it
     * with a quality word, and the next calculateFPS replaces that with digits before parsing.
     */
    private String strFPS = "0.00";
    private String strTimeUTC = "";
    /**
     * Playback position, advanced by 1000 for each progress message; ConnectionInfo and the
     * paused/end status strings format it for display.
     */
    private long m_timeUTC = 0;
    /**
     * Volatile because the timer path reads them; m_bPlaybackEnd is set by message 5211, and
     * m_bAbnormalDisconn is set by error codes, cleared in onResume, and suppresses the
     * "connected" text.
     */
    private volatile boolean m_bPlaybackEnd = false;
    private volatile boolean m_bAbnormalDisconn = false;
    private Toolbar toolbar;
    private TextView txvTitle;
    private LinearLayout linoutFunctionsSet, linoutCameraInfoSet;
    private TextView txvPause, txvSound;
    /**
     * Tap counter for the camera-info panel; every tenth tap resets it and flips
     * ActivityMain.b_Engineering_type.
     */
    public long i_down_type = 0;
    /**
     * Parsed from strFPS in calculateFPS; ConnectionInfo picks status and quality text by band
     * (0–5, 6–15, 16 and up), so a value such as 5.5 matches no band and leaves the text
     * unchanged.
     */
    public float i_FPS = 0;
    /**
     * Cleared by onResume and set by the first quit run, so later quit calls before the next
     * resume do nothing.
     */
    public boolean b_quit = false;

    private View.OnClickListener btnPauseOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // m_LiveViewType is set to 2 in onResume; in any other view type the button does
            // nothing.
            if (ActivityMain.m_LiveViewType != 2) return;

            // The icon and label show the action available next: while playing the button shows
            // "pause", after pausing it shows "play".
            m_bPlaybackResume = !m_bPlaybackResume;
            if (m_bPlaybackResume) {
                if (m_curCamera != null) {
                    // The local pause flag is set before the matching playback command (2 to
                    // resume, 1 to pause) is sent; with no camera the flag still flips but nothing
                    // is sent or redrawn.
                    m_curCamera.setPlaybackPause(false);
                    m_curCamera.sendIOCtrl_playback(2);

                    btnPause.setBackgroundResource(R.drawable.btn_selor_playback_pause);
                    txvPause.setText(R.string.playback_paused);
                }
            } else {
                if (m_curCamera != null) {
                    m_curCamera.setPlaybackPause(true);
                    m_curCamera.sendIOCtrl_playback(1);

                    btnPause.setBackgroundResource(R.drawable.btn_selor_playback_play);
                    txvPause.setText(R.string.play);
                }
            }
        }
    };
    /**
     * Toggles bSoundOn, passes it to the device and swaps the icon; the label names the next
     * action, so "mute" is shown while sound is on.
     */
    private View.OnClickListener btnSoundOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (m_curCamera == null) return;

            bSoundOn = !bSoundOn;
            if (m_curCamera != null) {
                m_curCamera.setSound(bSoundOn);
            }
            if (bSoundOn) {
                btnSound.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_on));
                txvSound.setText(R.string.mute);
            } else {
                btnSound.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_off));
                txvSound.setText(R.string.unmute);
            }
        }
    };
    private View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // quit runs its teardown on a worker thread, so finish does not wait for the stream to
            // stop.
            quit();
            finish();
        }
    };

    /**
     * Both branches count the same way; ten taps toggle engineering mode, in which ConnectionInfo
     * shows the numeric FPS instead of a quality word.
     */
    private View.OnClickListener txvSessionInfoOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (ActivityMain.b_Engineering_type == false) {
                i_down_type++;
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = true;
                }
            } else {
                i_down_type++;
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = false;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = this.getIntent();
        // Default -1 when no index is passed, which keeps m_curCamera null below.
        this.m_curIndex = intent.getIntExtra("index", -1);
        this.camIndex = intent.getIntExtra("CamIndex", 0);
        m_timeUTC = intent.getLongExtra("PlaybackTime", 0);

        // With no devices loaded the activity opens ActivityMain and returns before any view is
        // set up; m_curCamera stays null, so onResume skips its work.
        if (ActivityMain.ms_devs.size() == 0) {
            Intent backIntent = new Intent();
            backIntent.setClass(this, ActivityMain.class);
            this.startActivity(backIntent);
            return;
        }

        // Formats the starting position once for display.
        strTimeUTC = ActivityEventList.getLocalTime(m_timeUTC);
        if (this.m_curIndex >= 0) this.m_curCamera = ActivityMain.ms_devs.get(m_curIndex);

        this.setupViewComponent();
        // The sound row is shown only when the device reports audio support.
        if (m_curCamera.mParam.isSupportAudio()) {
            findViewById(R.id.liveviewSound).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.liveviewSound).setVisibility(View.GONE);
        }
    }

    /**
     * Each resume restarts playback from scratch: it clears the flags and frame count, sets
     * m_LiveViewType to 2 (needed by the pause button and onTimerUpdate), registers both listeners
     * before startAV so early callbacks reach the handler, and then starts the timer.
     */
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        if (this.m_curCamera != null) {
            this.m_bAbnormalDisconn = false;
            b_quit = false;
            nFrmCount = 0;
            this.m_curCamera.setPlaybackPause(false);
            this.m_curCamera.setPlaybackEnd(false);
            this.m_curCamera.m_bEnterLiveView = true;
            ActivityMain.m_LiveViewType = 2;

            this.m_curCamera.regAVListener(this);
            this.m_curCamera.regRecvIOCtrlListener(this);
            tochvPlayBackView.attachCamera(m_curCamera, 0);
            // Restarts from m_timeUTC, which progress messages have advanced, not from the
            // original extra.
            this.m_curCamera.startAV(2, 0, (byte) this.camIndex, this.m_timeUTC, true, false);
            m_nTimerCount1s = 0;
            this.timerRefresh.startTimer(1000);

            // Sound is forced on each resume, so the next tap of the sound button turns it off.
            bSoundOn = true;
            this.m_curCamera.setSound(bSoundOn);
            this.m_curCamera.audioStart();
        }
    }

    /**
     * Leaving the screen always tears down streaming; a later onResume starts it again.
     */
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        this.quit();
    }

    /***
     * 屏幕是否锁定
     */
    public static final boolean isScreenLocked(Context ct) {
        // inKeyguardRestrictedInputMode is true while the keyguard is showing; onTimerUpdate polls
        // this every FPS_TIME_SPAN ticks.
        KeyguardManager km = (KeyguardManager) ct.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Teardown runs on a worker thread and only once per resume: onResume clears b_quit, so the
     * next quit undoes what that onResume registered and started.
     */
    private void quit() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (b_quit) return;
                b_quit = true;

                // Cancelled first so neither timer fires against a camera that is being released.
                if (reConnectTimer != null) {
                    reConnectTimer.cancel();
                }
                if (reStartVideoTimer != null) {
                    reStartVideoTimer.cancel();
                }
                // The view is detached before the listeners are removed, even when m_curCamera is
                // null.
                if (tochvPlayBackView != null) {
                    tochvPlayBackView.deattachCamera();
                }

                // Without a camera only the timers and view are handled; m_bEnterLiveView is left
                // alone.
                if (m_curCamera == null) return;
                m_curCamera.unregRecvIOCtrlListener(ActivityPlayBack.this);
                m_curCamera.unregAVListener(ActivityPlayBack.this);
                try {
                    // If stopAV throws, the error is logged and stopTimer is skipped;
                    // m_bEnterLiveView is cleared either way.
                    m_curCamera.stopAV();
                    timerRefresh.stopTimer();
                } catch (Exception ie) {
                    Log.e("LiveView", "Fail to stop AV while Back To Device List");
                }
                m_curCamera.m_bEnterLiveView = false;
            }
        };

        // A new thread is started per call; for example, the back key calls quit and finish, then
        // onPause calls quit again, and the second thread returns at the b_quit check.
        new Thread(runnable).start();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, "onConfigurationChanged");
        Configuration config = getResources().getConfiguration();
        // Reads the orientation from the current resources rather than from newConfig, then
        // re-lays out the views.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            b_transverse = true;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            b_transverse = false;
        }

        setupViewInDifferentLayout();
    }

    private void setupViewComponent() {
        // Reuses the live-view portrait layout and hides every control that playback does not use.
        setContentView(R.layout.liveview_portrait);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.videoPlayerView_re_layout_parent).setVisibility(View.GONE);
        findViewById(R.id.linoutCameraIndex).setVisibility(View.GONE);

        findViewById(R.id.pt_linear_layout).setVisibility(View.GONE);
        findViewById(R.id.liveViewLlArmDisarm).setVisibility(View.GONE);
        findViewById(R.id.liveViewNotifcationSwitch).setVisibility(View.GONE);

        findViewById(R.id.linoutManualRecord).setVisibility(View.GONE);
        findViewById(R.id.linoutPTZ).setVisibility(View.GONE);
        findViewById(R.id.liveAdjustVideo).setVisibility(View.GONE);
        findViewById(R.id.linoutIntercomm).setVisibility(View.GONE);
        findViewById(R.id.linoutDoorLock1).setVisibility(View.GONE);
        findViewById(R.id.linoutDoorLock2).setVisibility(View.GONE);

        tochvPlayBackView = (TouchedView) this.findViewById(R.id.tochvLiveView);
        m_viewLiveHw = (TouchedTextureView) this.findViewById(R.id.tochvHwDecodeLiveView);
        linoutViewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
        linoutOffline = (LinearLayout) findViewById(R.id.linoutOffline);
        linoutFunctionsSet=(LinearLayout)findViewById(R.id.linoutFunctionsSet);

        txvCameraName = (TextView) findViewById(R.id.txvCameraName);
        txvConnectStatus = (TextView) findViewById(R.id.txvConnectStatus);
        txvReso = (TextView) findViewById(R.id.txvReso);
        txvSessionInfo = (TextView) findViewById(R.id.txvSessionInfo);
        toolbar = (Toolbar) findViewById(R.id.toolbar_live);
        txvTitle = (TextView) findViewById(R.id.txvTitle);
        btnBack = (ImageView) findViewById(R.id.btnBack_Liveview);
        linoutCameraInfoSet=(LinearLayout)findViewById(R.id.linoutCameraInfoSet);

        btnSound = (Button) findViewById(R.id.btnSound);
        btnSound.setBackgroundResource(R.drawable.btn_selor_sound_on);
        txvSound = (TextView) findViewById(R.id.txvSound);
        txvSound.setText(getString(R.string.unmute));
        // The snapshot button and its label are reused as the pause/play control.
        btnPause = (Button) findViewById(R.id.btnSnapshot);
        btnPause.setBackgroundResource(R.drawable.btn_selor_playback_pause);
        txvPause = (TextView) findViewById(R.id.txvSnapshot);
        txvPause.setText(getString(R.string.playback_paused));

        // The hardware-decode view is hidden and its surface listener cleared, so only the
        // TouchedView attached in onResume shows video.
        m_viewLiveHw.setVisibility(View.GONE);
        m_viewLiveHw.setSurfaceTextureListener(null);

        btnSound.setOnClickListener(btnSoundOnClickListener);
        btnBack.setOnClickListener(btnBackOnClickListener);
        btnPause.setOnClickListener(btnPauseOnClickListener);
        linoutCameraInfoSet.setOnClickListener(txvSessionInfoOnClickListener);
        // Applies orientation-dependent sizing and fills the title and status texts.
        this.setupViewInDifferentLayout();
    }

    /***
     * 设置不同的UI
     */
    private void setupViewInDifferentLayout() {
        // Portrait shows the toolbar, info and function rows without fullscreen; landscape hides
        // them and goes fullscreen.
        boolean bPORTRAIT = ActivityMain.isPortrait(this);
        if (bPORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        int n = bPORTRAIT ? View.VISIBLE : View.GONE;

        this.toolbar.setVisibility(n);
        this.linoutCameraInfoSet.setVisibility(n);
        this.linoutFunctionsSet.setVisibility(n);

        int view_width = ActivityMain.ms_nWidth;
        int view_height = ActivityMain.ms_nHeightVideoWide;
        // For example, a 640x480 stream from a device with model 3 or lower uses
        // ActivityMain.ms_nHeightVideoe instead of the wide height; before a 5112 message both
        // sizes are 0, so the wide height is used.
        if (m_curCamera != null && m_curCamera.mParam.getModel() <= 3 && nVWidth == 640 && nVHeigh == 480) {
            view_height = ActivityMain.ms_nHeightVideoe;
        }

        ViewGroup.LayoutParams para;
        para = this.linoutViewArea.getLayoutParams();
        // In landscape the width takes ms_nHeight and the height takes ms_nWidth; the video area
        // and its parent RelativeLayout get the same size.
        para.width = bPORTRAIT ? view_width : ActivityMain.ms_nHeight;
        para.height = bPORTRAIT ? view_height : ActivityMain.ms_nWidth;
        this.linoutViewArea.setLayoutParams(para);
        this.linoutViewArea.invalidate();

        RelativeLayout re_layout = (RelativeLayout) findViewById(R.id.view_re_layout_parent);
        para = re_layout.getLayoutParams();
        para.width = bPORTRAIT ? view_width : ActivityMain.ms_nHeight;
        para.height = bPORTRAIT ? view_height : ActivityMain.ms_nWidth;
        re_layout.setLayoutParams(para);
        re_layout.invalidate();

        // Title is the app name followed by the playback label in parentheses.
        String name = getText(com.qmuiteam.qmui.R.string.app_name).toString() + "("
                + getText(R.string.liveview_type_playback).toString()
                + ")";
        this.txvTitle.setText(name);
        if (this.m_curCamera != null) {
            this.txvCameraName.setText(this.m_curCamera.getCam_name());

            if (m_curCamera.mParam.isSupportAudio()) {
                findViewById(R.id.liveviewSound).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.liveviewSound).setVisibility(View.GONE);
            }
            // Connection codes below 5099 are shown as status text; otherwise new firmware clears
            // strTimeUTC.
            if (this.m_curCamera.m_nConnInfo < 5099) {
                this.txvConnectStatus.setText(ActivityMain.getInfoString(this, m_curCamera.m_nConnInfo));
            } else {
                if (ActivityMain.b_new_firmware) {
                    strTimeUTC = "";
                }
            }
            // Resolution and session info start as placeholders until messages 5111 and 5112 fill
            // them.
            this.txvReso.setText(getText(R.string.Unknown).toString());
            String info = getText(R.string.Unknown).toString() +
                    ", N=0, 0.00FPS";
            this.txvSessionInfo.setText(info);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back tears down and finishes, and the event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.quit();
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /***
     * 刷新连接信息
     */
    public void ConnectionInfo() {
        // Builds the status and session lines from mode, onlineNum, i_FPS and strFPS; the handler
        // calls it after connection and mode messages.
        String tp = "";
        if (mode == 0) {
            tp = getText(R.string.Direct_Connection).toString();
        } else if (mode == 1) {
            tp = getText(R.string.Relay_Connection).toString();
        }
        if (m_curCamera != null) {
            // Failure codes 5005, 5006 and 5213 reset the text to placeholders and disable both
            // buttons; any other code enables them again.
            if (m_curCamera.m_nConnInfo == 5005|| m_curCamera.m_nConnInfo == 5006 ||m_curCamera.m_nConnInfo == 5213) {
                txvReso.setText(getText(R.string.Unknown).toString());
                String info = getText(R.string.Unknown).toString() +
                        ", N=0, 0.00FPS";
                txvSessionInfo.setText(info);

                btnPause.setEnabled(false);
                btnSound.setEnabled(false);
            } else {
                // Example: i_FPS 12.5 falls in 6–15, so the status reads "playing" with the
                // current position, and the quality word below is "Normal".
                if(i_FPS >= 0 && i_FPS<=5){
                    txvConnectStatus.setText(R.string.info_connecting);
                }else if(i_FPS >= 6 && i_FPS<=15) {
                    txvConnectStatus.setText(String.format("%s, %s",
                            (Object)getText(R.string.playback_playing), (Object)ActivityEventList.getLocalTime(m_timeUTC)));
                }else if(i_FPS >= 16){
                    txvConnectStatus.setText(String.format("%s, %s",
                            (Object)getText(R.string.playback_playing), (Object)ActivityEventList.getLocalTime(m_timeUTC)));
                }

                // Engineering mode shows the numeric strFPS, for example "relay, N=2, 12.50FPS".
                if (ActivityMain.b_Engineering_type) {
                    String info = String.format(Locale.US, "%s, N=%d, %sFPS",
                            tp, onlineNum, strFPS);
                    if (this.txvSessionInfo != null)
                        this.txvSessionInfo.setText(info);
                } else {
                    // Replaces strFPS with a quality word; calculateFPS rewrites it with digits
                    // before parsing, so Float.valueOf only sees numbers.
                    if (i_FPS >= 0 && i_FPS <= 5) {
                        strFPS = getText(R.string.Poor).toString();
                    } else if (i_FPS >= 6 && i_FPS <= 15) {
                        strFPS = getText(R.string.Normal).toString();
                    } else if (i_FPS >= 16) {
                        strFPS = getText(R.string.Good).toString();
                    }

                    String info = String.format(Locale.US, "%s, N=%d, %s",
                            tp, onlineNum, strFPS);

                    txvSessionInfo.setText(info);
                }

                btnPause.setEnabled(true);
                btnSound.setEnabled(true);
            }
        }
    }

    public void updateVFrame(Bitmap bmp, Object usrData) {
        // Only counts the frame toward the FPS figure.
        this.addFPSCount();
    }

    public void updateAVInfo(int infoType, Object usrData, int param, int param2) {
        // Forwards to the handler unchanged: infoType becomes what, param and param2 become arg1
        // and arg2, and usrData becomes obj.
        Message m = this.handler.obtainMessage();
        m.what = infoType;
        m.arg1 = param;
        m.arg2 = param2;
        m.obj = usrData;
        this.handler.sendMessage(m);
    }

    /**
     * Same forwarding as updateAVInfo.
     */
    public void updateAVInfo2(int infoType, Object usrData, int param, int param2) {
        Message m = this.handler.obtainMessage();
        m.what = infoType;
        m.arg1 = param;
        m.arg2 = param2;
        m.obj = usrData;
        this.handler.sendMessage(m);
    }

    public void onRecvIOCtrlData(int nType, Object usrData, byte[] data) {
        // The payload travels in a Bundle under "data"; when data is null no Bundle is set and the
        // handler reads null.
        Message m = this.handler.obtainMessage();
        m.what = nType;
        m.obj = usrData;
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            m.setData(b);
        }
        this.handler.sendMessage(m);
    }

    /**
     * Codes posted by onTimerUpdate itself; they share the what space with device codes, so they
     * must stay distinct from 8 and the 5xxx codes handled below.
     */
    public static final int INFO_CODE_ANDROID_SCREEN_LOCK = 0x1770;
    public static final int INFO_CODE_PLAYBACK_TIME_PROGRESS = 0x1771;

    public void onTimerUpdate() {
        // Every second tick recomputes FPS over FPS_TIME_SPAN and checks the screen lock.
        m_nTimerCount1s++;
        if (m_nTimerCount1s % FPS_TIME_SPAN == 0) {
            m_nTimerCount1s = 0;
            this.calculateFPS(FPS_TIME_SPAN);
            if (ActivityPlayBack.isScreenLocked(this)) {
                Message m = this.handler.obtainMessage();
                m.what = INFO_CODE_ANDROID_SCREEN_LOCK;
                m.obj = m_curCamera;
                this.handler.sendMessage(m);
            }
        }

        // The progress message is posted on every tick, but only in playback view type, before the
        // end and while not paused.
        if (ActivityMain.m_LiveViewType != 2) return;
        if (m_bPlaybackEnd == true) return;
        if (m_bPlaybackResume == false) return;
        Message m = this.handler.obtainMessage();
        m.what = INFO_CODE_PLAYBACK_TIME_PROGRESS;
        m.obj = m_curCamera;
        this.handler.sendMessage(m);
    }

    /**
     * Synchronized with the block in calculateFPS so an increment cannot be lost between reading
     * and resetting the count.
     */
    public synchronized void addFPSCount() {
        this.nFrmCount++;
    }

    public void calculateFPS(long timepan) {
        // A zero or negative span returns early and keeps the count.
        if (timepan <= 0) return;
        long fps = 0;
        synchronized (this) {
            // Example: 50 frames over span 2 gives 50*60/2 = 1500, which FormatFPS turns into
            // "15.00" and i_FPS into 15.0; the count then restarts at 0.
            fps = this.nFrmCount * 60 / timepan;
            this.nFrmCount = 0;
        }

        strFPS = FormatFPS(fps);

        i_FPS = Float.valueOf(strFPS);
    }

    protected String FormatFPS(long fps) {
        // Treats the last two digits as decimals: 1500 becomes "15.00", 42 becomes "0.42", 7
        // becomes "0.07" and 0 becomes "0.00".
        StringBuffer sFps = new StringBuffer(Long.toString(fps));
        int size = sFps.length();
        if (size > 2) sFps.insert(size - 2, '.');
        else if (size == 2) sFps.insert(0, "0.");
        else sFps.insert(0, "0.0");
        return sFps.toString();
    }

    /**
     * Created during activity construction, so it runs on the main thread; all view changes from
     * callbacks and ticks happen here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = null;
            if (b != null) data = b.getByteArray("data");
            switch (msg.what) {
                case 8: // playback control response
                    // Responses shorter than 12 bytes, or without data, are ignored before
                    // Ex_IOCTRLPlayRecordResp parses them.
                    if (data == null || data.length < 12) break;
                    Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
                    if (resp.getCmd() == 1) { // paused
                        // New firmware shows the paused text with an empty time.
                        String time = ActivityMain.b_new_firmware ? "" : ActivityEventList.getLocalTime(m_timeUTC);
                        String info = String.format("%s, %s",
                                getText(R.string.playback_paused),
                                time);
                        txvConnectStatus.setText(info);
                    } else if (resp.getCmd() == 2) { // resumed
                        if (ActivityMain.b_new_firmware) break;

                        ActivityEventList.getLocalTime(m_timeUTC);
                    } else if (resp.getCmd() == 4) { // stopped
                        // Marks the device's playback as ended; the activity stays open.
                        if (m_curCamera != null) m_curCamera.setPlaybackEnd(true);
                    } else if (resp.getCmd() == 240) { // file does not exist
                        // Codes 240, 241 and 255 stop the progress ticks and disable both buttons,
                        // each with its own status text.
                        ActivityPlayBack.this.m_bPlaybackResume = false;
                        if (btnPause != null) btnPause.setEnabled(false);
                        if (btnSound != null) btnSound.setEnabled(false);

                        txvConnectStatus.setText(getText(R.string.playback_void_file));
                    } else if (resp.getCmd() == 241) { // too many connections
                        ActivityPlayBack.this.m_bPlaybackResume = false;
                        if (btnPause != null) btnPause.setEnabled(false);
                        if (btnSound != null) btnSound.setEnabled(false);

                        txvConnectStatus.setText(getText(R.string.tips_connection_full));
                        txvConnectStatus.setTextColor(Color.RED);

                        // Pressing OK stops streaming through quit but does not finish the
                        // activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPlayBack.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setMessage(R.string.tips_connection_full);
                        builder.setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        ActivityPlayBack.this.quit();
                                    }
                                }).show();
                    } else if (resp.getCmd() == 255) { // unknown error
                        ActivityPlayBack.this.m_bPlaybackResume = false;
                        if (btnPause != null) btnPause.setEnabled(false);
                        if (btnSound != null) btnSound.setEnabled(false);

                        txvConnectStatus.setText(getText(R.string.playback_unknow_error));
                    }
                    break;
                case 5006: // session closed
                    // The disconnect flag is set only when the callback carried a device object;
                    // the texts are reset either way and ConnectionInfo runs.
                    if ((P2PDev) msg.obj != null) {
                        m_bAbnormalDisconn = true;
                    }
                    if (txvConnectStatus != null) {
                        txvConnectStatus.setText(getText(R.string.info_session_closed));
                        txvReso.setText(getText(R.string.Unknown).toString());
                        String info = getText(R.string.Unknown).toString() +
                                ", N=0, 0.00FPS";
                        txvSessionInfo.setText(info);
                        ConnectionInfo();
                    }
                    break;
                case 5005: // connect failed
                    if (txvConnectStatus != null)
                        txvConnectStatus.setText(getText(R.string.info_connect_fail));
                    m_bAbnormalDisconn = true;
                    ConnectionInfo();
                    break;
                case 5002: // no network
                    m_bAbnormalDisconn = true;
                    if (txvConnectStatus != null)
                        txvConnectStatus.setText(getText(R.string.tips_no_network));
                    ConnectionInfo();
                    break;
                case 5099: // connected
                    // "Connected" is shown only if no failure has been seen since the last resume.
                    if (txvConnectStatus != null && !m_bAbnormalDisconn) {
                        txvConnectStatus.setText(getText(R.string.info_connected));
                    }
                    break;
                case 5213: // offline
                    // The offline panel is shown, and ConnectionInfo disables the buttons when
                    // m_nConnInfo is 5213.
                    linoutOffline.setVisibility(View.VISIBLE);
                    m_bAbnormalDisconn = true;
                    ConnectionInfo();
                    break;
                case INFO_CODE_ANDROID_SCREEN_LOCK:
                    // A locked screen ends playback and closes the activity.
                    quit();
                    finish();
                    break;
                case INFO_CODE_PLAYBACK_TIME_PROGRESS:
                    // One step per timer tick while playing keeps m_timeUTC in line with elapsed
                    // time.
                    m_timeUTC += 1000;
                    if (ActivityMain.b_new_firmware) break;
                    ActivityEventList.getLocalTime(m_timeUTC);
                    break;
                case 5111: // online count and connection mode
                    // arg1 is the online count and arg2 the connection mode; the resolution text
                    // is refreshed only once both dimensions are known.
                    onlineNum = msg.arg1;
                    mode = msg.arg2;

                    if (nVWidth != 0 && nVHeigh != 0) {
                        String reso = String.format(Locale.US, "%dX%d", nVWidth, nVHeigh);
                        if (txvReso != null)
                            txvReso.setText(reso);
                    }

                    ConnectionInfo();
                    break;
                case 5112: // resolution
                    // Both dimensions must be positive and both must differ; for example, going
                    // from 640x480 to 640x360 keeps the stored size because the width is
                    // unchanged.
                    if (msg.arg1 > 0 && msg.arg1 != nVWidth &&
                            msg.arg2 > 0 && msg.arg2 != nVHeigh) {
                        Log.d(TAG, "AV_RESOLUTION changed, current:" + nVWidth + "x" + nVHeigh + " new:" + msg.arg1 + "x" + msg.arg2);
                        nVWidth = msg.arg1;
                        nVHeigh = msg.arg2;
                        setupViewInDifferentLayout();
                    }
                    if (nVWidth == 0 || nVHeigh == 0) break;
                    String res = String.format(Locale.US, "%dX%d", nVWidth, nVHeigh);
                    if (txvReso != null && res != null) {
                        txvReso.setText(res);
                    }
                    break;
                case 5113: // camera index
                    if (ActivityPlayBack.this.m_curCamera == null) break;
                    // Stores the device's current camera index from arg2.
                    if (ActivityPlayBack.this.m_curCamera.m_nCurCamIndex != msg.arg2) {
                        ActivityPlayBack.this.m_curCamera.m_nCurCamIndex = msg.arg2;
                    }
                    break;
                case 5211: // playback end
                    // Setting the end flag first stops the progress ticks even when view type 1
                    // returns early; otherwise the end text and a toast are shown and the activity
                    // closes.
                    m_bPlaybackEnd = true;
                    if (ActivityMain.m_LiveViewType == 1) break;

                    String endTime = ActivityMain.b_new_firmware ? "" : ActivityEventList.getLocalTime(m_timeUTC);
                    String info = String.format("%s, %s",
                            getText(R.string.playback_play_end),
                            endTime);
                    txvConnectStatus.setText(info);
                    m_bPlaybackResume = false;

                    Toast.makeText(ActivityPlayBack.this, getText(R.string.playback_play_end), Toast.LENGTH_SHORT).show();
                    quit();
                    finish();
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };
}
