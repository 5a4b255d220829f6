/*
 * Plays back a recorded camera video with a BVideoView. The source is either a complete local file
 * (type 4) or a file that the device streams into local storage (type 2). onCreate wires the views
 * and reads the intent extras. onResume then either queues EVENT_PLAY on a background player
 * thread or asks the device to start sending with startAV. Device replies arrive in
 * onRecvIOCtrlData and are re-posted to the UI handler, which records the total and downloaded
 * sizes. A HANDLER_UPDATE_STATUS message, re-sent every 1000 ms, updates progress and time, starts
 * play once enough data is on disk, and pauses or resumes around a buffer margin. Player callbacks
 * move mPlayerStatus between idle, preparing and prepared, and they wake the player thread waiting
 * on SYNC_Playing.
 */
package com.velvalia.liveview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.core.BVideoView.OnCompletionListener;
import com.baidu.cyberplayer.core.BVideoView.OnErrorListener;
import com.baidu.cyberplayer.core.BVideoView.OnInfoListener;
import com.baidu.cyberplayer.core.BVideoView.OnPlayingBufferCacheListener;
import com.baidu.cyberplayer.core.BVideoView.OnPreparedListener;
import com.lorsatec.utility.CircleProgressBar;
import com.lorsatec.view.BaseActivity;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityLiveView;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.Alert;
import com.util.Styles;

import java.io.File;

public class BdVideoPlayback  extends BaseActivity implements IRecvIOCtrlListener, OnPreparedListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPlayingBufferCacheListener {
    private final String TAG = "MP4 PlayBack";
    private final boolean DEBUG = false;
    /**
     * The only message the player-thread EventHandler acts on; it travels on a different handler
     * from the UI codes below, so a clash with the value 0 does not matter.
     */
    final private int EVENT_PLAY = 0; ///< Media Player
    /**
     * Codes for the UI handler. They share that handler with the device codes (8, 101, 5002 to
     * 5006, 5213), which onRecvIOCtrlData forwards unchanged, so these values must stay distinct
     * from them.
     */
    final private int HANDLER_FINISH = 2001;
    final private int HANDLER_UPDATE_STATUS = 2002;

    /**
     * Handed to BVideoView.setAK in initBdVideoPlayer before the view is configured.
     */
    private String AK="YOUR_BAIDU_AK";
    private String mVideoSource = null;
    /**
     * Position saved by videoPause; EVENT_PLAY seeks to it only when positive and then resets it
     * to 0, so a saved position is applied once.
     */
    private int mLastPos = 0;
    /**
     * false selects decode mode 1 (software) in initBdVideoPlayer; true selects 0 (hardware).
     */
    private boolean mIsHwDecode = false;
    private BVideoView mVV = null;
    private enum PLAYER_STATUS{
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED,
    }
    /**
     * Set to PREPARING by EventHandler after start, to PREPARED by onPrepared, and back to IDLE by
     * onCompletion and onError; onResume and videoPause branch on it.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Monitor that EVENT_PLAY waits on while the player is not idle; onCompletion and onError
     * notify it after a playback ends.
     */
    private final Object SYNC_Playing = new Object();
    private WakeLock mWakeLock = null;
    private P2PDev m_curCamera = null;


    /**
     * The orientation flags are shared between the full-screen button and the sensor listener.
     * mClick marks a button-forced rotation, and mClickLand or mClickPort turns false for the
     * orientation the button forced until the sensor agrees with it.
     */
    private boolean mIsLand = false;       ///< whether or not the player is full screen
    private boolean mClick = false;        ///< The flag for click event
    private boolean mClickLand = true;     ///< The flag for Full screen click
    private boolean mClickPort = true;     ///< The flag for Vertical screen click

    private CircleProgressBar mBufferProgressbar;
    private ProgressBar mProgressBar;
    private TextView mPlayStart;
    private TextView mPlayEnd;
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler; ///< mEventHandler to keep a reference
    /**
     * While true, videoResume does nothing. It starts true, so a downloaded playback resumes only
     * after the status loop finds enough buffered data; onResume clears it at once for local
     * files.
     */
    private boolean isBuffering=true;
    /**
     * Set by onPrepared and cleared by doCleanUp; gates the progress and time update and keeps the
     * auto-start branch from firing once a player is prepared.
     */
    private boolean isOnPrepared=false;
    /**
     * Set by onCompletion; it turns off the whole buffering block in the status loop and blocks
     * auto-resume.
     */
    private boolean isCompletion = false;

    /**
     * Once true, stopPlayback does nothing further, the status loop stops re-posting itself, and
     * onResume no longer starts a local file.
     */
    private boolean  bQuit = false;
    private boolean bSoundOn = true;
    /**
     * Both this flag and bManualPause block the status loop from resuming after a buffer refill,
     * so playback does not restart in the background or against the user's pause.
     */
    private boolean  bActivityPause = false;
    private boolean bManualPause =false;

    private OrientationEventListener mOrientationListener;

    private Context context;

    /**
     * Index into ActivityMain.ms_devs; the default -1 leaves m_curCamera null.
     */
    private int m_curIndex = -1;      ///< index of live view camera
    private int camIndex = 0;         ///< camera index
    /**
     * Feeds startAV, the file name shown in txvReso, the local file path and the status text.
     */
    private long m_timeUTC=0;         ///< start time of the record file (UTC)
    /**
     * 4 plays a local file and 2 plays a file as it downloads; the download buffering logic in the
     * status loop runs only for 2.
     */
    private int nLiveViewType = 2;     ///< type of live view

    private TextView txvTitle;        ///< title view
    private TextView txvCameraName;   ///< camera name
    private TextView txvReso;         ///< reso
    private TextView txvConnectStatus; ///< connect status tip

    private Button btnSound;          ///< sound button
    private Button btnSnapshot;       ///< snap shot button
    private ImageView ivPlayStatus;      ///< play status button
    private TextView txvSound;
    private ImageView ivFullScreen;
    private ImageView btnBack;     ///< Back Button

    /**
     * TOTAL_SIZE comes from a type 8 reply with cmd 0, and TOTAL_READ from cmd 15; the status loop
     * turns them into the percentage readPos.
     */
    private int TOTAL_SIZE = 0;  ///< The total size of media file
    private int TOTAL_READ = 0;  ///< The total has read size of media file
    /**
     * Starts at 1 and is later set to duration plus 1, so the percentage division in the status
     * loop never divides by zero.
     */
    private int VideoDuraton = 1;
    private int curPosition;
    /**
     * playperPos is the percent played, readPos the percent downloaded, and bufferPos the value
     * shown on the circular buffer ring.
     */
    private int bufferPos=0;
    private double playperPos=0;
    private double readPos=0;

    private LinearLayout linoutViewArea = null;
    private LinearLayout linoutPlayerController = null;
    private RelativeLayout RLBuffer;
    private AudioManager am;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        setContentView(R.layout.liveview_portrait);
        // Creates and enables the orientation listener; onDestroy disables it and relies on it
        // having been created here.
        startListener();

        // A dedicated background thread runs EVENT_PLAY, so its wait on SYNC_Playing and the
        // setVideoPath and start calls never block the UI thread.
        mHandlerThread = new HandlerThread("event handler thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

        // Hides the live-view controls in the shared layout that have no use during playback.
        findViewById(R.id.linoutCameraIndex).setVisibility(View.GONE);
        findViewById(R.id.view_re_layout_parent).setVisibility(View.GONE);
        findViewById(R.id.pt_linear_layout).setVisibility(View.GONE);
        findViewById(R.id.liveViewLlArmDisarm).setVisibility(View.GONE);
        findViewById(R.id.liveViewNotifcationSwitch).setVisibility(View.GONE);
        findViewById(R.id.linoutManualRecord).setVisibility(View.GONE);
        findViewById(R.id.linoutPTZ).setVisibility(View.GONE);
        findViewById(R.id.liveAdjustVideo).setVisibility(View.GONE);
        findViewById(R.id.linoutIntercomm).setVisibility(View.GONE);
        findViewById(R.id.linoutDoorLock1).setVisibility(View.GONE);
        findViewById(R.id.linoutDoorLock2).setVisibility(View.GONE);

        // Shows the player container and hides the other two renderers, so only bd_video_view
        // draws video.
        findViewById(R.id.videoPlayerView_re_layout_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.videoPlayerTextureView).setVisibility(View.GONE);
        findViewById(R.id.videoPlayerSurface).setVisibility(View.GONE);
        linoutPlayerController = (LinearLayout) findViewById(R.id.videoPlayerController);
        // The play bar stays hidden until onPrepared (type 4) or the auto-start branch of the
        // status loop (type 2) shows it.
        linoutPlayerController.setVisibility(View.INVISIBLE);

        txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvCameraName = (TextView) findViewById(R.id.txvCameraName);
        txvConnectStatus = (TextView) findViewById(R.id.txvConnectStatus);
        txvReso = (TextView) findViewById(R.id.txvReso);
        mPlayStart = (TextView) findViewById(R.id.videoPlayerTvTimeStart);
        mPlayEnd = (TextView) findViewById(R.id.videoPlayerTvTimeEnd);
        linoutViewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
        RLBuffer=(RelativeLayout) findViewById(R.id.videoBufferFrameLayout);
        mProgressBar = (ProgressBar) findViewById(R.id.videoPlayerProgressBar);
        mBufferProgressbar=(CircleProgressBar) findViewById(R.id.videoBufferProgressBar);

        btnBack = (ImageView) findViewById(R.id.btnBack_Liveview);
        btnSnapshot = (Button) findViewById(R.id.btnSnapshot);
        btnSound = (Button) findViewById(R.id.btnSound);
        txvSound = (TextView) findViewById(R.id.txvSound);
        ivPlayStatus = (ImageView) findViewById(R.id.videoPlayerIvStatus);
        ivFullScreen = (ImageView) findViewById(R.id.videoPlayerIvFullScreen);

        // The bar works in percent, matching playperPos and the percentage the device reports for
        // secondary progress.
        mProgressBar.setMax(100);
        btnBack.setOnClickListener(btnBackOnClickListener);
        ivPlayStatus.setOnClickListener(btnPlayerStatusOnClickListener);
        ivFullScreen.setOnClickListener(btnFullScreenOnClickListener);
        btnSnapshot.setOnClickListener(btnSnapshotOnClickListener);
        btnSound.setOnClickListener(btnSoundOnClickListener);

        // mVV must be configured before onResume can post EVENT_PLAY or call videoResume.
        initBdVideoPlayer();
        Intent intent = getIntent();
        m_curIndex = intent.getIntExtra("index", -1);
        camIndex = intent.getIntExtra("CamIndex", 0);
        m_timeUTC = intent.getLongExtra("PlaybackTime", 0);
        nLiveViewType = intent.getIntExtra("LiveViewType", 2);

        txvTitle.setText(String.format("%s(%s)", getText(com.qmuiteam.qmui.R.string.app_name).toString(), getText(R.string.liveview_type_playback).toString()));
        txvConnectStatus.setText(getText(R.string.playback_playing)+" "+ P2PDev.parseUtcToString(m_timeUTC, "yyyyMMddHHmmss"));
        // m_curCamera is set only for a valid index; type 4 registers no IO listener because a
        // local file needs no device replies.
        if (m_curIndex >= 0) {
            m_curCamera = ActivityMain.ms_devs.get(m_curIndex);
            ActivityMain.m_LiveViewType = nLiveViewType;
            if (m_curCamera != null && nLiveViewType != 4)
                m_curCamera.regRecvIOCtrlListener(this);
            txvCameraName.setText(m_curCamera.getCam_name());
        }

        mPlayStart.setText("00:00");
        // type 4: local video file
        if (nLiveViewType == 4)
        {
            // Both branches start with the same end label; type 4 also hides the buffering overlay
            // because a local file is complete.
            mPlayEnd.setText("01:00");
            RLBuffer.setVisibility(View.GONE);
        }else{
            mPlayEnd.setText("01:00");
        }

        // setSoung uses am, so it must be fetched first.
        am = (AudioManager)getSystemService(AUDIO_SERVICE);
        setSoung(bSoundOn);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-acquires the wake lock on return, if one exists and is not already held.
        if(mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }

        bActivityPause = false;
        // Re-applies the layout, because the orientation may have changed while the activity was
        // paused.
        updateUI(ActivityMain.isPortrait(this));
        if(am!=null){
            setSoung(bSoundOn);
        }

        Log.i(TAG, "onResume, is local video?"+(nLiveViewType == 4));
        txvReso.setText(P2PDev.getVideoFileName(m_timeUTC));

        if (nLiveViewType == 4) {
            // The local path is the device storage path, then the file name derived from
            // m_timeUTC, then the device's video suffix.
            mVideoSource = m_curCamera.getStoragePath()+P2PDev.getVideoFileName(m_timeUTC) + m_curCamera.mParam.getVideoSubName();

            // A play is started only while not quitting. IDLE queues EVENT_PLAY on the player
            // thread, and PREPARED resumes the paused player; PREPARING leaves the pending start
            // alone.
            if(!bQuit)
            {
                isBuffering=false;
                if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE)
                    mEventHandler.sendEmptyMessage(EVENT_PLAY);
                else if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED)
                    videoResume();
            }

        } else {
            // For other types, asks the device to send the record at m_timeUTC; the status loop
            // plays the downloaded data once enough has arrived.
            m_curCamera.startAV(nLiveViewType, 0, (byte)camIndex, m_timeUTC,false,false);
        }
        // Starts the status loop; each handled HANDLER_UPDATE_STATUS re-posts itself after 1000 ms
        // until bQuit.
        handler.sendEmptyMessage(HANDLER_UPDATE_STATUS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bActivityPause = true;
        // Pauses only if the player is PREPARED, saving its position in mLastPos.
        videoPause();

        // Unmutes the music stream, so a mute chosen on this screen does not carry over to the
        // rest of the device.
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player thread's looper, then releases the player and the device stream.
        mHandlerThread.quit();
        exit();
        mOrientationListener.disable();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys adjust the music stream on key down only. Returning true for both down and
        // up keeps default handling from running on them.
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: //volume up
                if (action == KeyEvent.ACTION_DOWN && am!=null) {
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN: //volume down
                if (action == KeyEvent.ACTION_DOWN && am!=null) {
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back schedules finish 500 ms later but still falls through to the default
                // dispatch.
                if (action == KeyEvent.ACTION_DOWN)
                    handler.sendEmptyMessageDelayed(HANDLER_FINISH, 500);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources rather than from newConfig.
        updateUI(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void updateUI(boolean bPortrait) {
        // Portrait shows the toolbar and info rows and clears fullscreen; landscape hides them and
        // sets fullscreen.
        int nVisible = bPortrait ? View.VISIBLE : View.GONE;
        int nFullScreen = bPortrait ? R.mipmap.btn_fullversion_playback: R.mipmap.btn_normalversion_playback;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if(bPortrait)
        {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(params);


        findViewById(R.id.toolbar_live).setVisibility(nVisible);
        findViewById(R.id.linoutCameraInfoSet).setVisibility(nVisible);
        findViewById(R.id.linoutFunctionsSet).setVisibility(nVisible);

        ivFullScreen.setImageResource(nFullScreen);

        // The portrait size is ms_nWidthVideo by ms_nHeightVideoWide. Landscape uses ms_nHeight as
        // the width and ms_nWidth as the height.
        ViewGroup.LayoutParams lp = linoutViewArea.getLayoutParams();
        lp.width = bPortrait ? ActivityMain.ms_nWidthVideo : ActivityMain.ms_nHeight;
        lp.height = bPortrait ? ActivityMain.ms_nHeightVideoWide : ActivityMain.ms_nWidth;
        linoutViewArea.setLayoutParams(lp);
        linoutViewArea.invalidate();
    }

    private void exit() {
        // Releases the player first so the status loop no longer sees a prepared player, then ends
        // the device stream.
        releaseMediaPlayer();
        stopPlayback();
        Toast.makeText(context, R.string.playback_play_end, Toast.LENGTH_LONG).show();
    }

    private void stopPlayback() {

        // The bQuit guard makes this run once, however many of exit and onError call it.
        if(!bQuit) {
            bQuit = true;

            if (m_curCamera != null) {
                // stopAV and the listener removal run on a new thread so the caller, the UI thread
                // or a player callback, is not blocked; any exception is only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            m_curCamera.stopAV();
                            m_curCamera.unregRecvIOCtrlListener(BdVideoPlayback.this);

                        } catch (Exception e) {
                            Log.e("LiveView", "Fail to stop AV while Back To Device List");
                        }
                    }
                }).start();
            }
        }
    }

    private void videoPause() {

        // Only a prepared player is paused; in any other state the call does nothing and mLastPos
        // keeps its old value.
        if(mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            mLastPos = mVV.getCurrentPosition();
            mVV.pause();
            ivPlayStatus.setImageResource(R.mipmap.btn_play_playback);
        }
    }

    private void videoResume() {

        // Does nothing after release (mVV null) or while buffering, so a refill cannot be skipped
        // by an early resume.
        if(mVV != null && !isBuffering) {
            mVV.resume();
            ivPlayStatus.setImageResource(R.mipmap.btn_pause_playback);
        }
    }

    private void releaseMediaPlayer() {
        // Resets the prepared and completion flags before stopping, so the status loop stops using
        // this player.
        doCleanUp();
        if (mVV != null) {
            if (mVV.isPlaying()) {
                mVV.stopPlayback();
            }
            // Later calls such as videoResume and the status loop check mVV for null and skip the
            // player from then on.
            mVV = null;
        }
    }

    private void doCleanUp() {
        isOnPrepared=false;
        isCompletion = false;
    }

    private void initBdVideoPlayer() {
        // set AK
        BVideoView.setAK(AK);

        // Registers this activity for prepared, completion, error and info events, which drive
        // mPlayerStatus and the SYNC_Playing wake-ups.
        mVV=(BVideoView)findViewById(R.id.bd_video_view);
        mVV.setVisibility(View.VISIBLE);
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        // decode mode: 0 = hardware, 1 = software
        mVV.setDecodeMode(mIsHwDecode?0:1);
    }



    /**
     * Event handler running on the player thread
     */
    class EventHandler extends Handler {
        /**
         * Bound to mHandlerThread's looper, so handleMessage runs off the UI thread.
         */
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case EVENT_PLAY: {
                    // If a previous playback is still active, blocks this thread until
                    // onCompletion or onError notifies SYNC_Playing.
                    if(mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE){
                        synchronized (SYNC_Playing) {
                            try {
                                SYNC_Playing.wait();
                                Log.v(TAG, "wait player status to idle");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mVV.setVideoPath(mVideoSource);

                    // Restores the position saved by videoPause once, then clears it.
                    if (mLastPos > 0) {
                        mVV.seekTo(mLastPos);
                        mLastPos = 0;
                    }

                    mVV.showCacheInfo(true);//open the buffering percentage and speed display
                    mVV.start(); //start play
                    // onPrepared later moves the status to PREPARED.
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;

                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onCompletion() {
        Log.i(TAG, "onCompletion");
        // Wakes an EVENT_PLAY waiting for the player to go idle.
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        // Stops the buffering logic, then closes the screen 1500 ms later so the end of playback
        // stays visible briefly.
        isCompletion = true;
        handler.sendEmptyMessageDelayed(HANDLER_FINISH, 1500);
    }


    @Override
    public void onPrepared() {
        Log.i(TAG, "onPrepared");
        isCompletion = false;
        isOnPrepared=true;
        // Marks the player usable for videoPause and unlocks the progress and time update in the
        // status loop.
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        if (nLiveViewType == 4) {
            // Posted to the UI thread because views may only be changed there; type 2 shows the
            // bar in the status loop instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    linoutPlayerController.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public boolean onError(int what, int extra) {
        // Releases any EVENT_PLAY that is waiting, then ends the device stream; stopPlayback also
        // sets bQuit, which ends the status loop.
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        stopPlayback();
        Log.e(TAG, "onMediaPlayerError:" + what + ":" + extra);
        return true;
    }

    @Override
    public void onRecvIOCtrlData(int what, Object obj, byte[] data) {
        // Repackages the device reply as a UI handler message with the payload under the key
        // "data", keeping the device code as msg.what.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // Reports every info event as handled and acts on none of them.
        return true;
    }

    private final void startListener() {

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // 0 to 30 and 330 and above count as upright, 230 to 310 as landscape; other
                // angles change nothing. Example: the button forces landscape from portrait, so
                // mIsLand is true and mClickLand false. While the device stays upright, rotation
                // 10 returns early and keeps landscape. Once the device reaches 270, mClickLand
                // becomes true and mClick is cleared, so from then on the sensor alone decides.
                if (rotation >= 0 && rotation <= 30 || rotation >= 330) { // Rotate  to vertical
                    if (mClick) {
                        if (mIsLand && !mClickLand)
                            return;
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    } else {
                        if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                } else if (rotation >= 230 && rotation <= 310) {  // rotate to landscape
                    if (mClick) {
                        if (!mIsLand && !mClickPort)
                            return;
                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;
                    } else {
                        // Without a button press, the sensor rotates the screen only when the
                        // state actually changes, which avoids repeated orientation requests.
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Handler for processing message
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] data = null;
            if (bundle != null)
                data = bundle.getByteArray("data");

            switch (msg.what) {
                case HANDLER_FINISH:
                    finish();
                    break;

                case HANDLER_UPDATE_STATUS:
                    // No further updates or re-posts after quitting.
                    if(bQuit) break;
                    Log.d(TAG,"mVV is null?"+(mVV == null)+" playback?"+(nLiveViewType == 2)+" prepared?"+isOnPrepared+" isCompletion?"+isCompletion);
                    if(mVV != null && isOnPrepared )
                    {
                        // set video total time
                        VideoDuraton = mVV.getDuration()+1;
                        curPosition = mVV.getCurrentPosition();

                        playperPos = ((curPosition*100.0)/VideoDuraton)*1.0;
                        if(mProgressBar != null && playperPos <= 100)
                            mProgressBar.setProgress((int)playperPos);
                        // Treats the position as seconds: 125 shows "02:05". Minutes wrap at 60,
                        // so 3725 also shows "02:05".
                        int VideoCurrentTimeS = curPosition;
                        int VideoCurrentTimeM = VideoCurrentTimeS/60;
                        VideoCurrentTimeS = VideoCurrentTimeS%60;
                        VideoCurrentTimeM = VideoCurrentTimeM%60;
                        mPlayStart.setText(String.format("%02d:%02d", VideoCurrentTimeM, VideoCurrentTimeS));

                    }

                    //Auto Play
                    if(nLiveViewType == 2 && !isCompletion)
                    {
                        // Percent downloaded. While TOTAL_SIZE is still 0, this double division
                        // gives NaN or infinity instead of throwing.
                        readPos=(TOTAL_READ*100.0)/TOTAL_SIZE;
                        if(mVV != null && !mVV.isPlaying() && !isOnPrepared)
                        {
                            // Before the first start, the ring shows the download lead as a share
                            // of the 20-point start threshold: readPos 10 and playperPos 0 give
                            // 50.
                            bufferPos=(int)(((readPos-playperPos)*100.0 )/ (20));
                            mBufferProgressbar.setProgress(bufferPos);
                            // At 20 percent downloaded, queues the temporary download file for
                            // playing and swaps the buffer overlay for the play bar.
                            if(readPos>=20){
                                mVideoSource = m_curCamera.getStoragePath()+m_curCamera.getDownloadVideoTempName();
                                mEventHandler.sendEmptyMessage(EVENT_PLAY);
                                Log.i(TAG, "Auto start play video:" + mVideoSource);
                                linoutPlayerController.setVisibility(View.VISIBLE);
                                RLBuffer.setVisibility(View.INVISIBLE);
                            }
                        }

                        else if(mVV != null && mVV.isPlaying())
                        {
                            // While playing an unfinished download, pauses once the download lead
                            // shrinks to 15 points or less: readPos 40 and playperPos 26 give 14,
                            // so it pauses.
                            if((int)readPos<100&&readPos-playperPos <=15)
                            {
                                isBuffering=true;
                                videoPause();
                            }
                        }
                        else if(mVV != null && !mVV.isPlaying())
                        {
                            // While paused, the ring fills across the 15 to 20 point band: a lead
                            // of 18 gives (18-15)*100/5 = 60.
                            double anum=((readPos-playperPos)-15)>0?((readPos-playperPos)-15):0;
                            bufferPos=(int)(anum *100/((20)-15));
                            mBufferProgressbar.setProgress(bufferPos);
                            if(RLBuffer.getVisibility()!=View.VISIBLE)
                                RLBuffer.setVisibility(View.VISIBLE);
                            // Resumes at a 20-point lead or a full download. The 5-point gap to
                            // the pause threshold keeps the loop from toggling every tick, and
                            // activity or manual pause still blocks the resume.
                            if((int)readPos==100||(readPos-playperPos)>=(20))
                            {
                                isBuffering=false;
                                RLBuffer.setVisibility(View.INVISIBLE);
                                if(!isCompletion && !bActivityPause && !bManualPause)
                                    videoResume();	///< if video is paused, we will resume it
                            }
                        }
                    }
                    if(!bQuit)
                        handler.sendEmptyMessageDelayed(HANDLER_UPDATE_STATUS, 1000);
                    break;

                case 5213:
                    // Shows the offline panel.
                    findViewById(R.id.linoutOffline).setVisibility(View.VISIBLE);
                    break;

                // every connection error ends with the session closed message
                case 5003: {
                    // Each block declares its own txvInfo inside braces, so the repeated name
                    // compiles across the fall-through.
                    String txvInfo = getText(R.string.info_connect_wrong_did).toString();
                }
                case 5004: {
                    String txvInfo = getText(R.string.info_connect_wrong_pwd).toString();
                }
                case 5005: {
                    String txvInfo = getText(R.string.info_connect_fail).toString();
                }
                case 5002: {
                    String txvInfo = getText(R.string.tips_no_network).toString();
                }
                case 5006:{
                    String txvInfo = getText(R.string.info_session_closed).toString();
                    Log.w(TAG, "Connect failure, status:"+txvInfo);
                    // Shows the final message in the disconnected colour, toasts it and closes the
                    // screen.
                    if(txvConnectStatus!=null) {
                        txvConnectStatus.setTextColor(getResources().getColor(R.color.status_disconnected));
                        txvConnectStatus.setText(txvInfo);
                    }
                    Toast.makeText(context, txvInfo, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

                case 8:    ///< play record video response
                    // Skipped for the global view types 1 and 3 and for payloads under the 12
                    // bytes parsed below.
                    if (ActivityMain.m_LiveViewType == 1 ||
                            ActivityMain.m_LiveViewType == 3 || data == null || data.length < 12)
                        break;

                    Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
                    // cmd 15 updates the downloaded size and the secondary progress, and cmd 0
                    // sets the total size the status loop divides by; cmd 4 and 21 are only
                    // logged.
                    if (resp.getCmd() == 15) {   ///< downloaded progress
                        TOTAL_READ = resp.getAvailableSize();
                        if (mProgressBar != null) {
                            mProgressBar.setSecondaryProgress(resp.getPercentage());
                        }
                    } else if (resp.getCmd() == 0) {   ///< start of the media file
                        TOTAL_SIZE = resp.getFileSize();
                        Log.i(TAG, "RECORD_PLAYCONTROL_RESP, PLAY_START total size:" + TOTAL_SIZE);
                    } else if (resp.getCmd() == 4) {      ///< end of the media file
                        Log.i(TAG, "RECORD_PLAYCONTROL_RESP, PLAY_END");
                    } else if (resp.getCmd() == 21) {   ///< download failure
                        Log.e(TAG, "RECORD_PLAYCONTROL_RESP, DOWNLOAD_FAILURE");
                    }
                    break;

                case 101:    ///< device info response
                    // Needs at least the 32 bytes that the device info parser reads.
                    if (data == null || data.length < 32)
                        break;
                    int active = new Ex_IOCTRLGetOnetDevInfoResp(data, 0).getUser_active();
                    // When the device reports 3 or more active users, shows a dialog that cannot
                    // be cancelled by an outside touch; its OK button only dismisses it.
                    if (active>=3){
                        AlertDialog dialog = new AlertDialog.Builder(
                                context, AlertDialog.THEME_HOLO_LIGHT).setMessage(
                                R.string.tips_connection_full).setPositiveButton(Styles.getStyledDialogButtonText(
                                getText(R.string.btn_ok)),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        };
    };

    private void setSoung(boolean bSoung)
    {
        // The choice is made on the field bSoundOn, and each caller passes that same field; the
        // matching music-stream mute is applied along with the icon and label.
        if(bSoundOn)
        {
            btnSound.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_on));
            txvSound.setText(R.string.unmute);
            am.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        else
        {
            btnSound.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_off));
            txvSound.setText(R.string.mute);
            am.setStreamMute(AudioManager.STREAM_MUSIC,true);
        }
    }

    private OnClickListener btnBackOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes after 500 ms, matching the back key.
            handler.sendEmptyMessageDelayed(HANDLER_FINISH, 500);
        }
    };

    private OnClickListener btnSnapshotOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ActivityLiveView.isSDCardValid()) {//check sdcard
                // Above Android Q, the folder moves to the app's own screenshots directory.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_SCREENSHOTS).getAbsolutePath() + "/snapshot");
                }
                if (!file.exists()) {
                    // If the folder cannot be created for lack of permission, the tap ends
                    // silently.
                    try {
                        file.mkdir();
                    } catch (SecurityException ex) {
                        return;
                    }
                }
                String filename = file.getAbsoluteFile().toString() + "/" + ActivityLiveView.getFileNameWithTime();
                // Takes the current frame; a null bitmap leaves boSaved false and shows the
                // failure toast.
                Bitmap bmpSnapshot = BVideoView.getBitmap();//get snapshot bitmap
                boolean boSaved=false;
                if (bmpSnapshot != null) {
                    boSaved = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q? ActivityLiveView.saveImageForQ(bmpSnapshot): ActivityLiveView.saveImage(filename, bmpSnapshot);
                }
                if (boSaved) {
                    // Asks the media scanner to index the saved file before confirming success.
                    MediaScannerConnection.scanFile(BdVideoPlayback.this, new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    Alert.showToast(BdVideoPlayback.this, getText(R.string.tips_snapshot1).toString());
                } else {
                    Alert.showToast(BdVideoPlayback.this, getText(R.string.tips_snapshot0).toString());
                }
            } else {
                Alert.showToast(BdVideoPlayback.this, getText(R.string.tips_save1).toString());
            }
        }
    };
    private OnClickListener btnPlayerStatusOnClickListener=new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs both a device and a live player.
            if(m_curCamera==null || mVV==null)
                return;
            if(mVV.isPlaying()) {
                // A manual pause sets bManualPause, so a buffer refill does not resume. A manual
                // resume clears it, so if videoResume is ignored during buffering, the status loop
                // resumes later.
                bManualPause = true;
                videoPause();
            }
            else {
                bManualPause = false;
                videoResume();
            }
        }
    };

    private OnClickListener btnSoundOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggling needs a device; the new state is applied at once and again on each resume.
            if(m_curCamera==null){
                return;
            }
            bSoundOn = !bSoundOn;
            setSoung(bSoundOn);
        }
    };

    private OnClickListener btnFullScreenOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks the rotation as button-driven and clears the flag of the forced orientation,
            // so the sensor listener does not undo it until the device is turned to match.
            mClick = true;
            if (mIsLand) { // rotate to vertical
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsLand = false;
                mClickPort = false;
            }else{ // rotate to landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand = true;
                mClickLand = false;
            }
        }
    };

    @Override
    public void onPlayingBufferCache(int percent) {

    }
}
