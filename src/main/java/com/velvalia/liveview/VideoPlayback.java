/*
 * Plays a recorded video from one device, either from a local file (view type 4) or from a file
 * the device downloads while playing (other view types). Once the chosen display surface exists,
 * startPlayback either opens the local file in a MediaPlayer or asks the device to start sending,
 * and it starts a once-per-second status message on the handler. Device responses reach the same
 * handler through onRecvIOCtrlData. For view type 2, the status loop uses the download totals to
 * create the player and to pause or resume it. Shared flags (isOnPrepared, isBuffering, bQuit,
 * bActivityPause, bManualPause) decide when the player may start. onDestroy tears everything down
 * through exit.
 */
package com.velvalia.liveview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.torriza.sighthd.R;
import com.lorsatec.utility.CircleProgressBar;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityLiveView;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.Alert;
import com.util.AppManager;
import com.util.MyLog;
import com.util.Styles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as the device's IO control listener and as the listener for every MediaPlayer callback, so
 * all playback events come back into this one activity.
 */
public class VideoPlayback extends AppCompatActivity implements IRecvIOCtrlListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "MP4 PlayBack";

    /**
     * These internal message codes share one switch with device message types 1, 8, 101, 5002 to
     * 5006 and 5213, so they must not equal any of those values.
     */
    private static final int HANDLER_FINISH = 2001;
    private static final int HANDLER_UPDATE_STATUS = 2002;
    private static final boolean DEBUG = false;

    /**
     * Used for the loopback URL in the status loop and for startServer; both apply only when
     * bHttpdUsed is true.
     */
    private static final int HTTPD_PORT = 8080;

    /**
     * Index into ActivityMain.ms_devs; with -1 or an index out of range, m_curCamera stays null.
     */
    private int m_curIndex = -1;
    private P2PDev m_curCamera = null;

    private int camIndex = 0;

    /**
     * Recording start time: it builds the local file name in startPlayback, is passed to startAV,
     * and is shown in the status text.
     */
    private long m_timeUTC = 0;

    /**
     * A value of 4 means local file playback with no device listener. Any other value is passed to
     * startAV, and only 2 runs the download-driven buffering in the status loop. onCreate
     * overwrites this from the intent, defaulting to 1.
     */
    private int nLiveViewType = 4;


    /**
     * TOTAL_SIZE comes from command 0 and TOTAL_READ from command 15 of message 8; readPos =
     * TOTAL_READ*100/TOTAL_SIZE, so 3,000,000 read of 10,000,000 gives 30.0.
     */
    private int TOTAL_SIZE = 0;
    private int TOTAL_READ = 0;
    /**
     * Starts at 1 and is later set to duration+1, so the playperPos division never divides by
     * zero.
     */
    private int VideoDuraton = 1;
    /**
     * Value for the circular buffer indicator; it is not clamped here, and the scaling is shown in
     * the status loop.
     */
    private int bufferPos = 0;
    private double playperPos = 0;
    private double readPos = 0;
    private int curPosition;

    private Context context;
    private AudioManager am;
    private Surface mSurface;
    private TextureView mPreview;
    private MediaPlayer mMediaPlayer;
    private LinearLayout linoutViewArea = null;
    private ImageView btnBack;
    private Button btnSnapshot;
    private Button btnSound;
    private TextView txvTitle;
    private TextView txvSound;
    private TextView txvCameraName;
    private TextView txvConnectStatus;
    private TextView mPlayStart, mPlayEnd;
    private ProgressBar mProgressBar;

    private RelativeLayout RLBuffer;
    private CircleProgressBar mBufferProgressbar;
    private ImageView ivPlayStatus, ivFullScreen;
    private LinearLayout linoutPlayerController = null;

    /**
     * Rotation state shared by the full-screen button and the orientation sensor listener; mClick
     * with mClickLand or mClickPort cleared holds a button-chosen orientation until the device is
     * physically turned to match it.
     */
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    private OrientationEventListener mOrientationListener;

    /**
     * isOnPrepared stops playVideo from creating a second player, isBuffering blocks videoStart,
     * bQuit ends the status loop, and bActivityPause and bManualPause stop automatic restarts.
     */
    private boolean isVideoSizeKnown = false;
    /**
     * Starts true, so a download-driven player stays still after preparing until the status loop
     * clears it; startPlayback clears it at once for local files.
     */
    private boolean isBuffering = true;
    private boolean isOnPrepared = false;
    private boolean isCompletion = false;
    private boolean bQuit = false;
    private boolean bSoundOn = true;
    private boolean bActivityPause = false;
    private boolean bManualPause = false;
    private HttpServer httpServer;
    /**
     * When true, the player reads the temp file through the local HTTP server by URL instead of by
     * file path, and onCreate starts that server.
     */
    private boolean bHttpdUsed = false;

    private SphericalVideoPlayer videoPlayer;
    /**
     * Chooses the spherical player over the plain TextureView; onCreate enables it only if the
     * camera supports it and the API level is above 21.
     */
    private boolean bSupportFishEyeLens = false;

    /**
     * Runs every device message and internal timer message in one switch on the handler's thread,
     * so the UI and player fields are only touched there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // data is null when onRecvIOCtrlData got no bytes, which is why each case checks the
            // length before parsing.
            byte[] data = bundle != null ? bundle.getByteArray("data") : null;
            switch (msg.what) {
                // Record play control response
                case 8:
                    // Ignored while the shared view type is 1 or 3, and needs at least 12 bytes to
                    // parse a record response.
                    if (ActivityMain.m_LiveViewType != 1 && ActivityMain.m_LiveViewType != 3
                            && (data != null) && (data.length >= 12)) {
                        Ex_IOCTRLPlayRecordResp recordResp = new Ex_IOCTRLPlayRecordResp(data, 0);
                        // Command 15 updates the downloaded byte count and the secondary progress,
                        // command 0 records the total file size, and commands 4 and 21 are only
                        // logged.
                        if (recordResp.getCmd() == 15) {
                            // Download progress
                            TOTAL_READ = recordResp.getAvailableSize();
                            if (mProgressBar != null) {
                                mProgressBar.setSecondaryProgress(recordResp.getPercentage());
                            }
                        } else if (recordResp.getCmd() == 0) {
                            TOTAL_SIZE = recordResp.getFileSize();
                            MyLog.e(TAG, "RECORD_PLAYCONTROL_RESP, PLAY_START total size:" + TOTAL_SIZE);
                        } else if (recordResp.getCmd() == 4) {
                            MyLog.e(TAG, "RECORD_PLAYCONTROL_RESP, PLAY_END");
                        } else if (recordResp.getCmd() == 21) {
                            Log.e(TAG, "RECORD_PLAYCONTROL_RESP, DOWNLOAD_FAILURE");
                        }
                    }
                    break;
                case 5213:
                    // Shows the offline panel without leaving the screen.
                    findViewById(R.id.linoutOffline).setVisibility(View.VISIBLE);
                    break;
                // Connection failures
                case 5002:
                case 5003:
                case 5004:
                case 5005:
                case 5006: {
                    // Starts with the no-network text for 5002 and swaps it for the other codes;
                    // every one of these codes shows the text and finishes the activity.
                    String info = getText(R.string.tips_no_network).toString();
                    switch (msg.what) {
                        case 5003:
                            info = getText(R.string.info_connect_wrong_did).toString();
                            break;
                        case 5004:
                            info = getText(R.string.info_connect_wrong_pwd).toString();
                            break;
                        case 5005:
                            info = getText(R.string.info_connect_fail).toString();
                            break;
                        case 5006:
                            info = getText(R.string.info_session_closed).toString();
                            break;
                        default:
                            break;
                    }
                    Log.w(TAG, "Connect failure, status:" + info);
                    if (txvConnectStatus != null) {
                        txvConnectStatus.setTextColor(getResources().getColor(R.color.status_disconnected));
                        txvConnectStatus.setText(info);
                    }
                    Toast.makeText(context, info, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
                // Device info with the number of active users
                case 101:
                    // Needs 32 bytes. With 3 or more active users a dialog warns that the
                    // connection is full; its OK button only dismisses it.
                    if ((data != null) && (data.length >= 32)) {
                        Ex_IOCTRLGetOnetDevInfoResp devInfoResp = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
                        if (devInfoResp.getUser_active() >= 3) {
                            AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                    .setMessage(R.string.tips_connection_full)
                                    .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                                        }
                                    }).create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                    break;
                case HANDLER_UPDATE_STATUS:
                    // After stopPlayback sets bQuit, the loop ends here without posting itself
                    // again.
                    if (bQuit) break;
                    //判断进度
                    int percent = getResources().getInteger(R.integer.buffer_percentage);
                    if (mMediaPlayer != null && isOnPrepared) {
                        // With a duration of 59,999 ms and position 30,000, VideoDuraton is 60,000
                        // and playperPos is 50.0.
                        VideoDuraton = mMediaPlayer.getDuration() + 1;
                        curPosition = mMediaPlayer.getCurrentPosition();
                        playperPos = (curPosition * 100.0) / VideoDuraton * 1.0;
                        // The <= 100 check keeps a position past the reported duration from
                        // writing progress above the bar's maximum of 100.
                        if (mProgressBar != null && playperPos <= 100)
                            mProgressBar.setProgress((int) playperPos);
                        mPlayStart.setText(formatTimeTag(mMediaPlayer.getCurrentPosition()));
                    }
                    // Buffering logic runs only for view type 2 and stops once onCompletion sets
                    // isCompletion.
                    if (nLiveViewType == 2 && !isCompletion) {
                        readPos = (TOTAL_READ * 100.0 / TOTAL_SIZE);
                        // Before any player exists, with percent 10 and readPos 4, bufferPos is
                        // 40. Once readPos reaches percent, playVideo creates the player, so the
                        // next ticks take the two branches below.
                        if (mMediaPlayer == null && !isOnPrepared) {
                            bufferPos = (int) (((readPos - playperPos) * 100) / percent);
                            mBufferProgressbar.setProgress(bufferPos);
                            if (readPos >= percent) {
                                String fileNamePath;
                                if (bHttpdUsed) {
                                    // The loopback URL reaches the temp file through httpServer,
                                    // which serves the camera storage path; otherwise the same
                                    // file is opened directly from storage.
                                    fileNamePath = "http://" + "127.0.0.1" + ":" + HTTPD_PORT + "/" + m_curCamera.getDownloadVideoTempName();
                                    MyLog.e(TAG, "handleMessage: http名字:" + fileNamePath);
                                } else {
                                    fileNamePath = m_curCamera.getStoragePath() + m_curCamera.getDownloadVideoTempName();
                                }
                                playVideo(fileNamePath);
                                MyLog.e(TAG, "Auto start play video:" + fileNamePath);
                                linoutPlayerController.setVisibility(View.VISIBLE);
                                RLBuffer.setVisibility(View.INVISIBLE);
                            }
                        } else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            // Pause when playback gets too close to the downloaded data
                            if ((int) readPos < 100 && (readPos - playperPos) <= 20) {
                                isBuffering = true;
                                videoPause();
                            }
                        } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                            // Paused: show buffering until enough data is ahead of the play position
                            double num = (readPos - playperPos);
                            double dif = 20;
                            if (num - dif > 0)
                                num = (readPos - playperPos) - dif;
                            else
                                num = 0;
                            int nPercent = 5;
                            bufferPos = (int) ((num * 100) / nPercent);
                            mBufferProgressbar.setProgress(bufferPos);
                            if (RLBuffer.getVisibility() != View.VISIBLE)
                                RLBuffer.setVisibility(View.VISIBLE);
                            if ((int) readPos == 100 || (readPos - playperPos) >= nPercent * 5) {
                                isBuffering = false;
                                RLBuffer.setVisibility(View.INVISIBLE);
                                // isBuffering is cleared either way, but a manual pause, a paused
                                // activity or a finished video keeps the player stopped.
                                if (!isCompletion && !bActivityPause && !bManualPause) {
                                    videoStart();
                                }
                            }
                        }
                    }
                    // startPlayback sends the first message; each later one is posted one second
                    // after the previous one is handled.
                    if (!bQuit)
                        handler.sendEmptyMessageDelayed(HANDLER_UPDATE_STATUS, 1000);
                    break;
                case HANDLER_FINISH:
                    finish();
                    break;
                // Decode surface of the spherical player is ready
                case 1:
                    // Message 1 takes the decode surface from the spherical player, which was
                    // handed this handler in initRenderThread, and starts playback on it.
                    mSurface = videoPlayer.getVideoDecodeSurface();
                    startPlayback();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Finishing is delayed by 500 ms and goes through HANDLER_FINISH, the same path the
            // back key uses.
            handler.sendEmptyMessageDelayed(HANDLER_FINISH, 500);
        }
    };

    private View.OnClickListener btnFullScreenOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Clearing mClickPort or mClickLand makes the sensor listener ignore the opposite
            // physical orientation, so the chosen orientation is not flipped straight back.
            mClick = true;
            if (mIsLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsLand = false;
                mClickPort = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand = true;
                mClickLand = false;
            }
        }
    };

    private View.OnClickListener btnSnapshotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without valid storage a toast is shown and nothing is captured.
            if (ActivityLiveView.isSDCardValid() == false) {
                Alert.showToast(VideoPlayback.this, getText(R.string.tips_save1).toString());
                return;
            }

            File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
            // On API levels above 29 the folder is under the app's own screenshots directory
            // rather than the shared external storage root.
            if (Build.VERSION.SDK_INT > 29) {
                appDir = new File(VideoPlayback.this.getExternalFilesDir(Environment.DIRECTORY_SCREENSHOTS).getAbsolutePath() + "/snapshot");
            }
            if (!appDir.exists()) {
                try {
                    // mkdir's return value is not checked, so a folder that could not be created
                    // shows up later as a failed save.
                    appDir.mkdir();
                } catch (SecurityException se) {
                    return;
                }
            }
            String fileName = ActivityLiveView.getFileNameWithTime();
            String path = appDir.getAbsoluteFile().toString() + "/" + fileName;
            Bitmap bitmap;
            boolean result = false;

            // The bitmap is taken from whichever view onCreate made visible.
            if (bSupportFishEyeLens) {
                bitmap = videoPlayer.getBitmap();
            } else {
                bitmap = mPreview.getBitmap();
            }


            if (bitmap != null) {
                if (Build.VERSION.SDK_INT > 29) {
                    result = ActivityLiveView.saveImageForQ(bitmap);
                } else {
                    result = ActivityLiveView.saveImage(path, bitmap);
                }

            }

            // result is still false when no bitmap could be taken, so that case shows the failure
            // toast.
            if (result) {
                MediaScannerConnection.scanFile(VideoPlayback.this,
                        new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                Alert.showToast(VideoPlayback.this, getText(R.string.tips_snapshot1).toString());
            } else {
                Alert.showToast(VideoPlayback.this, getText(R.string.tips_snapshot0).toString());
            }
        }
    };

    private View.OnClickListener btnPlayerStatusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no device selected the button does nothing. A manual pause is recorded so the
            // status loop will not resume on its own, while videoStart still refuses during
            // buffering.
            if (m_curCamera == null) return;
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    bManualPause = true;
                    videoPause();
                } else {
                    bManualPause = false;
                    videoStart();
                }
            }
        }
    };

    private View.OnClickListener btnSoundOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_curCamera == null) return;

            // Flips the setting and applies it at once to the icon, the label and the system mute
            // state.
            bSoundOn = !bSoundOn;
            setSoung();
        }
    };

    //入口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findView must run before startListener and before the intent values are shown, because
        // both use the views it looks up.
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        findView();
        startListener();


        Intent intent = getIntent();
        m_curIndex = intent.getIntExtra("index", -1);
        camIndex = intent.getIntExtra("CamIndex", 0);
        m_timeUTC = intent.getLongExtra("PlaybackTime", 0);
        nLiveViewType = intent.getIntExtra("LiveViewType", 1);
        txvTitle.setText(String.format("%s(%s)", getText(com.qmuiteam.qmui.R.string.app_name).toString(), getText(R.string.liveview_type_playback).toString()));
        txvConnectStatus.setText(getText(R.string.playback_playing) + " " + P2PDev.parseUtcToString(m_timeUTC, "yyyyMMddHHmmss"));

        // An index outside ms_devs leaves m_curCamera null and the camera name untouched.
        if ((m_curIndex >= 0) && (m_curIndex < ActivityMain.ms_devs.size())) {
            m_curCamera = ActivityMain.ms_devs.get(m_curIndex);
            bSupportFishEyeLens = m_curCamera.mParam.isSupportFishEyeLens() && (Build.VERSION.SDK_INT > 21);
            // The shared static view type is what the handler's message 8 case checks.
            ActivityMain.m_LiveViewType = nLiveViewType;
            // Device messages are only needed for remote playback; stopPlayback removes this
            // listener again.
            if (m_curCamera != null && (nLiveViewType != 4)) {
                // Register IOTYPE listener
                m_curCamera.regRecvIOCtrlListener(this);
            }
            txvCameraName.setText(m_curCamera.getCam_name());
        }

        // Playback starts from the chosen view's surface callback, or from message 1 for the
        // spherical player, so the player never gets a surface before one exists.
        if (bSupportFishEyeLens) {
            mPreview.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.VISIBLE);
            initAVS360();
        } else {
            videoPlayer.setVisibility(View.GONE);
            mPreview.setVisibility(View.VISIBLE);
            initTextureViewListener();
        }

        mPlayStart.setText("00:00");

        // Local playback never buffers, so the buffer overlay is removed from the layout.
        if (nLiveViewType == 4) {
            RLBuffer.setVisibility(View.GONE);
        } else {
            if (bHttpdUsed) {
                startServer(HTTPD_PORT, m_curCamera.getStoragePath());
            }
        }

        // am must be set before setSoung, which mutes or unmutes the music stream through it.
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        setSoung();
    }

    private void findView() {
        // Sets the layout first; every later lookup depends on it.
        setContentView(R.layout.activity_play_back);

        linoutPlayerController = (LinearLayout) findViewById(R.id.videoPlayerController);
        // The controls stay hidden until playback begins: in onPrepared for local files and in the
        // status loop for downloads.
        linoutPlayerController.setVisibility(View.INVISIBLE);

        txvTitle = findViewById(R.id.txvTitle);
        txvCameraName = findViewById(R.id.txvCameraName);
        txvConnectStatus = findViewById(R.id.txvConnectStatus);

        mPlayStart = findViewById(R.id.videoPlayerTvTimeStart);
        mPlayEnd = findViewById(R.id.videoPlayerTvTimeEnd);
        mPreview = (TextureView) findViewById(R.id.videoPlayerTextureView);
        videoPlayer = (SphericalVideoPlayer) findViewById(R.id.videoPlayerSpherical);
        linoutViewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
        RLBuffer = (RelativeLayout) findViewById(R.id.videoBufferFrameLayout);
        mBufferProgressbar = (CircleProgressBar) findViewById(R.id.videoBufferProgressBar);
        btnBack = findViewById(R.id.btnBack_Liveview);
        btnSnapshot = findViewById(R.id.btnSnapshot);
        btnSound = findViewById(R.id.btnSound);
        txvSound = findViewById(R.id.txvSound);

        ivPlayStatus = findViewById(R.id.videoPlayerIvStatus);
        ivFullScreen = findViewById(R.id.videoPlayerIvFullScreen);
        mProgressBar = findViewById(R.id.videoPlayerProgressBar);

        // A maximum of 100 lets the status loop write percentages straight into the bar.
        mProgressBar.setMax(100);

    }

    /**
     * Loads the scene settings from a raw resource. When the surface is ready it starts the render
     * thread with this handler, so the decode surface arrives later as message 1.
     */
    private void  initAVS360(){
        // 设置场景
        InputStream inputStream = getApplicationContext().getResources().openRawResource(com.GARTANEX.Avisonic.R.raw.setting_single);

        try {
            videoPlayer.setParameter(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        videoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                videoPlayer.initRenderThread(surface, width, height, handler);

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                videoPlayer.releaseResources();
                // Returning false keeps the TextureView from releasing the SurfaceTexture itself
                // after releaseResources has run.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        videoPlayer.setVisibility(View.VISIBLE);

    }

    /**
     * Wraps the new SurfaceTexture in the Surface that playVideo attaches to the player; onDestroy
     * releases it.
     */
    private void initTextureViewListener(){
        mPreview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Surface texture is available, and we can set the MediaPlayer Surface
                MyLog.e(TAG, "onSurfaceTextureAvailable, is local video?" + (nLiveViewType == 4));
                mSurface = new Surface(surface);
                startPlayback();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Clears the pause flag, reapplies the layout for the current orientation, and reapplies the
     * mute setting that onPause undid.
     */
    @Override
    protected void onResume() {
        super.onResume();

        bActivityPause = false;
        updateUI(ActivityMain.isPortrait(VideoPlayback.this));
        if (am != null) setSoung();
    }


    /**
     * bActivityPause stops the status loop and onPrepared from restarting playback while in the
     * background. The music stream is unmuted so this screen's mute does not outlast it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bActivityPause = true;
        videoPause();
        am.setStreamMute(AudioManager.STREAM_MUSIC, false);//取消静音
    }


    /**
     * The order is: stop the sensor, release the player and stop the device through exit, release
     * the surface, then stop the HTTP server.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        exit();
        if (mSurface != null) {
            mSurface.release();
        }
        if (httpServer != null) {
            httpServer.stop();
        }
    }

    /**
     * Both volume keys change the music stream volume and return true on down and up events, so
     * the default volume handling never runs. Back schedules a delayed finish but still passes to
     * the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        switch (keyCode) {
            //按下音量减
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {

                    if (am != null)
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                }
                return true;
            //按下音量加
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {

                    if (am != null)
                        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (action == KeyEvent.ACTION_DOWN) {
                    handler.sendEmptyMessageDelayed(HANDLER_FINISH, 500);
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The orientation is read from the current resources after super has applied the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        updateUI(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Portrait shows the toolbars and info rows and sizes the view area to ms_nWidthVideo by
     * ms_nHeightVideoWide. Landscape hides them, sets the full-screen flag, and uses ms_nHeight by
     * ms_nWidth. The spherical player is told the new size.
     */
    private void updateUI(boolean isPortrait) {

        int visible = isPortrait ? View.VISIBLE : View.GONE;
        int full_version_playback = isPortrait ? R.mipmap.btn_fullversion_playback : R.mipmap.btn_normalversion_playback;
        // Make the activity's View Scale Suitable
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        if (isPortrait) params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        else params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.getWindow().setAttributes(params);
        findViewById(R.id.toolbar_live).setVisibility(visible);
        findViewById(R.id.linoutCameraInfoSet).setVisibility(visible);
        findViewById(R.id.linoutFunctionsSet).setVisibility(visible);
        ivFullScreen.setImageResource(full_version_playback);
        ViewGroup.LayoutParams lpt = linoutViewArea.getLayoutParams();
        lpt.width = isPortrait ? ActivityMain.ms_nWidthVideo : ActivityMain.ms_nHeight;
        lpt.height = isPortrait ? ActivityMain.ms_nHeightVideoWide : ActivityMain.ms_nWidth;
        linoutViewArea.setLayoutParams(lpt);
        linoutViewArea.invalidate();
        if (bSupportFishEyeLens) {
            videoPlayer.setPreviewScreenResolution(lpt.width, lpt.height);
        }
    }


    /**
     * Creates the player only for a non-empty path and only while nothing is prepared. doCleanUp
     * resets that guard.
     */
    private void playVideo(String fileName) {
        MyLog.e(TAG, "playVideo, path:" + fileName);
        if (fileName != null && !fileName.equals("") && (!isOnPrepared)) {
            mMediaPlayer = new MediaPlayer();
            try {
                if (bHttpdUsed) {

                    mMediaPlayer.setDataSource(context, Uri.parse(fileName));
                } else {
                    setMediaPlayerDataSource(context, mMediaPlayer, fileName);
                }
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                // Preparation is asynchronous, so starting waits for onPrepared.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
                // Any setup exception goes through onError with MEDIA_ERROR_UNKNOWN, which shows a
                // toast and finishes after one second.
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else {
            Log.e(TAG, "playVideo, get video path failure. => " + fileName);
        }
    }

    /**
     * Releases the player before stopping the device so nothing plays while the stream ends.
     */
    private void exit() {
        releaseMediaPlayer();
        stopPlayback();
        Toast.makeText(context, R.string.playback_play_end, Toast.LENGTH_LONG).show();
    }

    // As Start The Play Back Function
    private void startPlayback() {
        // A local path is storage path plus the time-based file name plus the camera's video
        // suffix. isBuffering is cleared so onPrepared can start it at once. Remote types ask the
        // device to start, and data arrives through message 8.
        if (nLiveViewType == 4) {
            String Path = m_curCamera.getStoragePath() + P2PDev.getVideoFileName(m_timeUTC) + m_curCamera.mParam.getVideoSubName();
            if (bQuit == false) {
                isBuffering = false;
                playVideo(Path);
            }
        } else {
            m_curCamera.startAV(nLiveViewType, 0, (byte) camIndex, m_timeUTC, false, false);
        }
        handler.sendEmptyMessage(HANDLER_UPDATE_STATUS);
    }

    /**
     * bQuit makes this run only once and also ends the status loop. The device calls run on a new
     * thread so the main thread is not held, and failures are only logged.
     */
    private void stopPlayback() {
        if (bQuit == false) {
            bQuit = true;
            // Stop Audio&Video
            if (m_curCamera != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            m_curCamera.stopAV();
                            m_curCamera.unregRecvIOCtrlListener(VideoPlayback.this);
                        } catch (Exception e) {
                            Log.e("LiveView", "Fail to stop AV while Back To Device List");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * A failed start only logs a warning; the later URL open then fails into onError.
     */
    private void startServer(int port, String staticDirPath) {
        httpServer = new HttpServer(port, staticDirPath);
        try {
            httpServer.start();
        } catch (IOException e) {
            Log.w("Httpd", "The server could not start. " + e.toString());
        }
    }

    /**
     * Shows minutes and seconds only: 3,725,000 ms gives ts 3725, m 62 and s 5, printed as "02:05"
     * because m % 60 drops whole hours.
     */
    private String formatTimeTag(int millis) {
        int m, s;
        int ts = millis / 1000;

        m = ts / 60;
        s = ts % 60;
        return String.format("%02d:%02d", m % 60, s);
    }

    //The following 4 methods need to be implemented "Media Player"
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only logs; the download-driven buffering is tracked from device messages, not from this
        // callback.
        MyLog.e(TAG, "onBufferingUpdate percent:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MyLog.e(TAG, "onCompletion called");
        // isCompletion stops the buffering logic in the status loop and lets a later onPrepared
        // tell a fresh start from a finished one.
        isCompletion = true;
        ivPlayStatus.setImageResource(R.mipmap.btn_pause_playback);

        // Because the divisor is duration+1, the last tick can show 99: a duration of 10,000 gives
        // 10,000*100/10,001, which is 99.99 and truncates to 99. This snaps it to 100.
        if (mProgressBar != null && mProgressBar.getProgress() == (mProgressBar.getMax() - 1))
            mProgressBar.setProgress(mProgressBar.getMax());

        handler.sendEmptyMessageDelayed(HANDLER_FINISH, 1500);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called width(" + width + ") height(" + height + ")");
        // A zero width or height leaves isVideoSizeKnown false, which keeps onPrepared from
        // starting playback.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        isVideoSizeKnown = true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MyLog.e(TAG, "onPrepared called");

        isCompletion = false;

        isOnPrepared = true;

        // Starts only when the size is known and the activity is in front. For download playback,
        // isBuffering still blocks videoStart here, so the status loop starts it.
        if (isOnPrepared && isVideoSizeKnown) {
            if (!bActivityPause) {
                if (nLiveViewType == 4)
                    linoutPlayerController.setVisibility(View.VISIBLE);
                videoStart();
            }
        }
        // Initialize progress
        mPlayEnd.setText(formatTimeTag(mMediaPlayer.getDuration()));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError, what:" + what + " extra:" + extra);
        // Known error codes stop the device at once and finish after 100 ms. An unknown error,
        // including failures in playVideo, finishes after one second and leaves stopping to
        // onDestroy. Returning true keeps MediaPlayer from calling onCompletion after the error.
        if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            Toast.makeText(context, "onMediaPlayerError:" + what + ":" + extra, Toast.LENGTH_LONG).show();
            handler.sendEmptyMessageDelayed(HANDLER_FINISH, 100);
            stopPlayback();
            return true;
        } else {
            Toast.makeText(context, R.string.playback_unknow_error, Toast.LENGTH_LONG).show();
            handler.sendEmptyMessageDelayed(HANDLER_FINISH, 1000);
            return true;
        }

    }

    @Override
    public void onRecvIOCtrlData(int msgType, Object object, byte[] data) {
        // Forwards the device message into the handler with its type as what and the bytes under
        // "data", so all handling runs in handleMessage.
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        msg.obj = object;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        handler.sendMessage(msg);
    }

    //Set the control state icon
    private void setSoung() {
        // Needs am to be non-null, so it runs only after onCreate has fetched the audio service.
        if (bSoundOn) {

            btnSound.setBackground(this.getResources().getDrawable(R.drawable.btn_selor_sound_on));
            txvSound.setText(R.string.unmute);
            am.setStreamMute(AudioManager.STREAM_MUSIC, false);//取消静音

        } else {

            btnSound.setBackground(this.getResources().getDrawable(R.drawable.btn_selor_sound_off));
            txvSound.setText(R.string.mute);
            am.setStreamMute(AudioManager.STREAM_MUSIC, true);//静音
        }
    }

    // "Pause"playbacks Video Method
    private void videoPause() {
        // Does nothing unless the player is playing, and switches the icon to the play image.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            ivPlayStatus.setImageResource(R.mipmap.btn_play_playback);
        }
    }

    // "Continue"Video and Audio Method
    private void videoStart() {
        // Refuses while isBuffering is true, which lets the status loop hold playback until enough
        // data has downloaded.
        if (mMediaPlayer != null && isBuffering == false) {
            mMediaPlayer.start();
            ivPlayStatus.setImageResource(R.mipmap.btn_pause_playback);
        }
    }

    private void doCleanUp() {
        // Clearing isOnPrepared lets playVideo create a new player later.
        isVideoSizeKnown = false;
        isOnPrepared = false;
        isCompletion = false;
    }

    private void releaseMediaPlayer() {
        doCleanUp();
        if (mMediaPlayer != null) {
            // stop is called only while playing; release frees the player whatever its state, and
            // the null lets the status loop tell that no player exists.
            if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setMediaPlayerDataSource(Context context, MediaPlayer mp, String fileInfo) throws Exception {
        // A content URI is turned into a file path first; if that fails, the string is used as it
        // is.
        if (fileInfo.startsWith("content://")) {
            try {
                fileInfo = getMediaPathFromContentUri(context, Uri.parse(fileInfo));
            } catch (Exception e) {
                // do nothing
            }
        }

        MyLog.e(TAG, "setMediaPlayerDataSource, fileInfo:" + fileInfo);

        try {
            // Below API 11 a plain path is tried, then an encoded URI. Newer versions use a file
            // descriptor. Any failure falls back to a MediaStore lookup, and errors from that
            // fallback reach playVideo's catch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                try {
                    setMediaPlayerDataSourcePreHoneyComb(context, mp, fileInfo);
                } catch (Exception e) {
                    setMediaPlayerDataSourcePostHoneyComb(context, mp, fileInfo);
                }
            } else {
                setMediaPlayerDataSourceUsingFileDescriptor(context, mp, fileInfo);
            }
        } catch (Exception e) {
            String mediaUri = getMediaUriFromPath(context, fileInfo);
            mp.reset();
            mp.setDataSource(mediaUri);
        }
    }

    private void setMediaPlayerDataSourcePreHoneyComb(Context context, MediaPlayer mp, String fileInfo) throws Exception {
        mp.reset();
        mp.setDataSource(fileInfo);
    }

    private void setMediaPlayerDataSourcePostHoneyComb(Context context, MediaPlayer mp, String fileInfo) throws Exception {
        mp.reset();
        mp.setDataSource(context, Uri.parse(Uri.encode(fileInfo)));
    }

    private void setMediaPlayerDataSourceUsingFileDescriptor(Context context, MediaPlayer mp, String fileInfo) throws Exception {
        File file = new File(fileInfo);
        FileInputStream inputStream = new FileInputStream(file);
        mp.reset();
        // MediaPlayer has taken the descriptor once setDataSource returns, so the stream can be
        // closed right after.
        mp.setDataSource(inputStream.getFD());
        inputStream.close();
    }

    /**
     * Looks up the MediaStore row whose _data column equals the path. A non-zero id is appended
     * unless the URI already ends with it, giving for example the content URI followed by "/42".
     */
    private String getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor mediaCursor = context.getContentResolver().query(mediaUri,
                null,
                "_data=?",
                new String[]{path},
                null);
        mediaCursor.moveToFirst();

        int idIndex = mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        long id = (idIndex != -1) ? mediaCursor.getLong(idIndex) : 0;
        mediaCursor.close();

        if (id != 0 && !mediaUri.toString().endsWith(String.valueOf(id))) {
            return mediaUri + "/" + id;
        } else {
            return mediaUri.toString();
        }
    }

    /**
     * Returns the DATA column of the first row; getColumnIndexOrThrow throws if the column is
     * missing, and setMediaPlayerDataSource catches that.
     */
    public static String getMediaPathFromContentUri(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Wires the buttons and turns on sensor-based rotation.
     */
    private final void startListener() {
        btnBack.setOnClickListener(btnBackOnClickListener);
        ivPlayStatus.setOnClickListener(btnPlayerStatusOnClickListener);
        ivFullScreen.setOnClickListener(btnFullScreenOnClickListener);
        btnSnapshot.setOnClickListener(btnSnapshotOnClickListener);
        btnSound.setOnClickListener(btnSoundOnClickListener);

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Portrait is 0 to 30 or 330 and up, and landscape is 230 to 310; other angles,
                // including the unknown value -1, change nothing. After full screen is tapped in
                // portrait (mIsLand true, mClickLand false), a reading of 10 returns early. A
                // reading of 270 then sets mClickLand true and mClick false, so turning back to
                // portrait requests portrait again.
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    //竖屏
                    if (mClick) {
                        if (mIsLand && !mClickLand) {
                            return;
                        } else {
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                    } else {
                        if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                } else if (((rotation >= 230) && (rotation <= 310))) {
                    //横屏
                    if (mClick) {
                        if (!mIsLand && !mClickPort) {
                            return;
                        } else {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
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
}
