/*
 * Shows live video from one P2P camera, picked by an index carried in the launching intent, and
 * drives its controls: sound, manual recording, snapshot, preset positions, push-to-talk, door
 * release and channel switching. Camera callbacks for frames, AV info and IO control replies
 * arrive off the main thread, and each one is turned into a Message for the handler. The handler's
 * switch then updates views and shared fields on the main thread. Every second call of
 * onTimerUpdate turns the frames counted by addFPSCount into an FPS figure. quit tears the session
 * down once, on a worker thread guarded by b_quit, and is reached from the back button, the back
 * key, onStop and a locked screen.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevSDK;
import com.velvalia.liveview.TouchedView;
import com.util.quick_action.ActionItem;
import com.util.quick_action.QuickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the AV listener, the IO control listener and the timer target for the selected camera.
 * Each callback only builds a Message, so all view work happens in handler.handleMessage on the
 * main thread.
 */
public class ActivityScLiveView extends BaseOmgActivity implements IAVListener, TimerRefresh.IUpdate, IRecvIOCtrlListener {
    private static final int FPS_TIME_SPAN = 2;
    /**
     * Both timers are cancelled by quit whenever they are non-null.
     */
    CountDownTimer reConnectTimer = null;
    CountDownTimer reStartVideoTimer = null;
    /**
     * Message code that onTimerUpdate posts when the keyguard is showing; the handler answers it
     * by calling quit and finishing the activity.
     */
    public static final int INFO_CODE_ANDROID_SCREEN_LOCK = 6000;
    /**
     * Read from the "LiveViewType" extra with a default of 1 and copied into
     * ActivityMain.m_LiveViewType. determineDevice only sets button visibility when this is 1.
     */
    private int nLiveViewType = 1;
    /**
     * Channel index from the "CamIndex" extra, default 0. It is narrowed to a byte for startAV and
     * also sets the spinner's first selection.
     */
    private int camIndex = -1;
    private LinearLayout linoutViewArea = null;
    private LinearLayout linoutOffline = null;
    private LinearLayout linoutCameraIndex = null;
    private RelativeLayout relaoutViewParent = null;
    private TouchedView m_viewLive = null;
    /**
     * Position in ActivityMain.ms_devs. It stays -1 when the "index" extra is missing, and then
     * m_curCamera is never set.
     */
    private int m_curIndex = -1;
    /**
     * Set in onCreate and set back to null by quit's worker thread, which is why most handlers
     * test it for null before use.
     */
    private P2PDevSDK m_curCamera = null;

    private LinearLayout linoutCameraInfoSet;
    private LinearLayout linoutFunctionsSet;

    private TextView txvCameraName = null;
    private TextView txvConnectStatus = null;
    private TextView txvReso = null;
    private TextView txvSessionInfo = null;
    private Button btnSnapshot = null;
    private Button btnSound = null;
    private Button btnRec = null;
    private Button btnPtzZero = null;
    private Button btnIntercomm = null;
    private Button btnDoorOpen = null;
    private Button btnDoorOpenWithoutPower = null;
    private Button btnBack = null;
    private ImageView pt_arrow_up = null;
    private ImageView pt_arrow_down = null;
    private ImageView pt_arrow_left = null;
    private ImageView pt_arrow_right = null;
    private ImageView imgvUsingIntercom = null;
    private LinearLayout linoutRecordingNow = null;
    private Spinner spnCameraIndex;
    private TextView txvTitle;
    private Toolbar linoutTitle;

    /**
     * Built once and reused, so calling determineDevice again does not create a second adapter.
     */
    private ArrayAdapter<String> adapterArray;
    /**
     * Static flag, true after a change to landscape and false after a change to portrait, set in
     * onConfigurationChanged.
     */
    public static boolean b_transverse = false;
    /**
     * Shown in onCreate and dismissed by a one-second CountDownTimer, whatever the connection
     * state is by then.
     */
    public static ProgressDialog wait_dialog;

    /**
     * Preset slot, 0 to 2, last picked in a quick-action menu. It is passed as the second argument
     * of sendIOCtrl_PTAction.
     */
    public static int i_onItem_PT = -1;
    /**
     * Static so isShowPTArrow can read it without an instance. showPTArrow sets it; hidePTArrow
     * clears it, and so does flashPTArrow once its count passes 2.
     */
    private static boolean bFlashPTArrow;

    /**
     * True while audio is wanted. onCreate turns it on for cameras that report audio support, and
     * the handler and the intercom stop task use it to decide whether to restart or pause
     * playback.
     */
    private boolean bSoundOn = false;
    private boolean bManuRecing = false;
    /**
     * Arrow selector taken from the first payload byte of handler case 9. Values 1 to 4 pick up,
     * down, left or right in showPTArrow; flashPTArrow also reacts to 12 and 13.
     */
    private int m_PTCMD = 0;
    /**
     * Copied from arg2 of message 5111. ConnectionInfo prints the direct-connection text for 0,
     * the relay text for 1, and nothing for any other value, including the initial -1.
     */
    private int mode = -1;
    /**
     * Copied from arg1 of message 5111 and shown as "N=" in the session line.
     */
    private int onlineNum = 0;

    /**
     * Last video size from message 5112. Both stay zero until the first such message, and only at
     * that moment can the view area be resized to 1280x720 proportions.
     */
    private int nVWidth = 0;
    private int nVHeigh = 0;
    /**
     * Frames counted since the last calculateFPS. It is raised by addFPSCount on the frame
     * callback thread and read and reset under the same monitor, so no frame is lost between the
     * read and the reset.
     */
    private int nFrmCount = 0;

    /**
     * Holds either a number such as "12.50" from FormatFPS or a quality word that ConnectionInfo
     * writes in non-engineering mode. calculateFPS overwrites it with a number on every run before
     * parsing it.
     */
    private String strFPS = "0.00";

    /**
     * Taken from the "PlaybackTime" extra, default 0, and passed unchanged to each startAV call,
     * including the restart in case 5099.
     */
    private long m_timeUTC = 0L;
    /**
     * Set to true by the handler cases for failed or dropped connections and by 5213. It is
     * cleared by onCreate and by every frame message (5212).
     */
    private volatile boolean m_bAbnormalDisconn = false;
    /**
     * Stays -1 until message 5114 reports a value in arg2. btnRec refuses to start while it is -1,
     * 1, 2 or 3, so recording can only start on 0 or an unlisted value.
     */
    private int sdcardStatus = -1;

    /**
     * quickAction0 and quickAction2 are only built when ActivityMain.i_PT_type is 2; quickAction1
     * is built for types 0, 1 and 2.
     */
    private QuickAction quickAction0 = null;
    private QuickAction quickAction1 = null;
    private QuickAction quickAction2 = null;

    /**
     * Saves the live view's last decoded frame as a JPEG under a "snapshot" folder on external
     * storage, then hands the file to the media scanner. A SecurityException from mkdir makes the
     * click do nothing, with no toast.
     */
    private OnClickListener btnSnapshotOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            {
                if(isSDCardValid()){
                    final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/snapshot");
                    if(!file.exists()){
                        try{
                            file.mkdir();
                        }catch(SecurityException e){
                            return;
                        }
                    }
                    String fileFrm = file.getAbsoluteFile().toString();
                    // The file name is the current local time in the form year, month and day,
                    // then an underscore and hour, minute and second, then an underscore and
                    // milliseconds, ending in ".jpg".
                    String filepath = fileFrm + "/" + getFileNameWithTime();
                    Bitmap bitmap = null;;
                    if(m_viewLive != null){
                        // Stays null when no frame has been decoded yet; saveImage is then skipped
                        // and the failure toast is shown.
                        bitmap = m_viewLive.getLastFrame();
                    }

                    boolean bRet = false;
                    if(bitmap != null){
                        bRet =  saveImage(filepath, bitmap);
                    }

                    if(bRet == true){
                        // Scanning adds the new JPEG to the media store so gallery apps can list
                        // it. The completion callback is deliberately empty.
                        MediaScannerConnection.scanFile(ActivityScLiveView.this, new String[]{filepath},
                                null, new MediaScannerConnection.OnScanCompletedListener() {

                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {}
                                });
                        Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_snapshot1).toString());
                    }
                    else{
                        Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_snapshot0).toString());
                    }
                }
                else{
                    Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_save1).toString());
                }
            }
        }
    };


    /**
     * Toggles camera audio. The icon and label show what the next press will do: while sound is
     * on, the button shows the sound-off drawable and the "mute" text.
     */
    private OnClickListener btnSoundOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(m_curCamera==null)
                return;
            // The flag is flipped before setSound, so the camera and both branches below see the
            // new state.
            bSoundOn = !bSoundOn;

            if(m_curCamera != null){
                m_curCamera.setSound(bSoundOn);
            }

            if(bSoundOn == true){
                btnSound.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_off, 0, 0);
                ActivityScLiveView.this.btnSound.setText(R.string.mute);
                if(m_curCamera != null){
                    // audioStart and audioStop run on a new thread, so the click returns without
                    // waiting for the camera call.
                    new Thread(new Runnable() {
                        public void run() {
                            m_curCamera.audioStart();
                        }
                    }).start();
                }
            }
            else{
                btnSound.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_on, 0, 0);
                ActivityScLiveView.this.btnSound.setText(R.string.unmute);
                if(m_curCamera != null){
                    new Thread(new Runnable() {
                        public void run() {
                            m_curCamera.audioStop();
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Starts manual recording on the camera. It first checks the last SD card status from message
     * 5114; each blocked status shows its own toast and returns without sending anything.
     */
    private OnClickListener btnRecOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(m_curCamera==null)
                return;
            if(sdcardStatus == 1){
                Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_sdcard_recording).toString());
                return;
            }
            else if(sdcardStatus == 2){
                Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_sdcard_formating).toString());
                return;
            }
            else if(sdcardStatus == 3){
                Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_format_no_sdcard).toString());
                return;
            }
            else if(sdcardStatus == -1){
                Alert.showToast(ActivityScLiveView.this, getText(R.string.toast_systembusy).toString());
                return;
            }

            if(m_curCamera != null){
                m_curCamera.manuRecStart();
            }
        }
    };
    /**
     * Opens the preset menu anchored to the tapped button. Types 0 and 1 show quickAction1
     * directly. Type 2 shows quickAction0, whose items then open quickAction1 or quickAction2 at
     * the same saved anchor. Any other type shows nothing.
     */
    private OnClickListener btnPtzZeroOnTouchListener = new OnClickListener()
    {
        public void onClick(View view)
        {
            // Stored in a field because the type-2 chain opens its second menu later, from inside
            // quickAction0's item listener.
            save_view = view;
            if(ActivityMain.i_PT_type == 0){
                quickAction1.show(save_view);
                quickAction1.setAnimStyle(4);
            }
            else if(ActivityMain.i_PT_type == 1){
                quickAction1.show(save_view);
                quickAction1.setAnimStyle(4);
            }
            else if(ActivityMain.i_PT_type == 2){
                quickAction0.show(save_view);
                quickAction0.setAnimStyle(4);
            }
        }
    };




    private OnClickListener btnDoorOpenOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(m_curCamera!=null){
                m_curCamera.doorOpen();
            }
        }
    };

    private OnClickListener btnDoorOpenWithoutPowerOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(m_curCamera!=null){
                m_curCamera.doorOpenWithoutPower();
            }
        }
    };
    /**
     * True between touch-down and touch-up on the intercom button. Case 5006 reads it to stop a
     * running talk session when the device drops.
     */
    private boolean isIntercom = false;

    boolean ackMechanism = true;//使用ACK机制开关
    /**
     * Push-to-talk. Touch-down shows the talking icon, locks the screen to portrait and sets
     * P2PDev.m_bDelay, then starts talk. Touch-up or cancel undoes the icon and the orientation
     * lock and stops talk. With ackMechanism on, start and stop are each retried once a second by
     * a MyTimerTask until the handler or the task cancels the timer.
     */
    private OnTouchListener btnIntercommOnTouchListener = new OnTouchListener()
    {
        public boolean onTouch(View v, MotionEvent event)
        {

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                isIntercom = true;
                if(m_curCamera!=null){
                    imgvUsingIntercom.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    P2PDev.m_bDelay = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (ackMechanism) {
                                intercomTimer = new Timer();

                                MyTimerTask task = new MyTimerTask(true);
                                // First attempt after 30 ms, then every 1000 ms, until handler
                                // case 196 cancels this timer and starts talk.
                                intercomTimer.schedule(task, 30, 1000);
                            } else {
                                m_curCamera.intercomStart();
                            }
                        }
                    }).start();
                }
            }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isIntercom = false;
                if(m_curCamera!=null){
                    imgvUsingIntercom.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (ackMechanism) {
                                // A start timer that is still retrying is cancelled first;
                                // otherwise prepare and stop tasks would run side by side.
                                if (intercomTimer != null) {
                                    intercomTimer.cancel();
                                    intercomTimer = null;
                                }

                                intercomTimer = new Timer();

                                MyTimerTask task = new MyTimerTask(false);
                                intercomTimer.schedule(task, 30, 1000);
                            } else {
                                m_curCamera.intercomStop();
                            }
                        }
                    }).start();
                }

                // m_bDelay is cleared only half a second after release, and only if a camera is
                // still attached then.
                CountDownTimer timer = new CountDownTimer(500,500){
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if(m_curCamera!=null){
                            P2PDev.m_bDelay = false;
                        }
                    }
                };
                timer.start();
            }
            // Returning false leaves the touch unconsumed, so the button's normal press handling
            // still runs.
            return false;

        }
    };

    private OnClickListener btnBackOnClickListener = new OnClickListener()
    {
        public void onClick(View view)
        {
            // quit runs its teardown on a worker thread, so finish is called before that teardown
            // is complete.
            quit();
            ActivityScLiveView.this.finish();
        }
    };
    /**
     * i_down_type counts taps on the camera info area. i_FPS is the numeric frame rate parsed from
     * strFPS by calculateFPS.
     */
    public long i_down_type = 0;
    public float i_FPS = 0;

    /**
     * Every tenth tap on the info area flips ActivityMain.b_Engineering_type and restarts the
     * count. For example, with the flag off, taps 1 to 9 only count and tap 10 turns the flag on.
     * In that mode ConnectionInfo shows numeric FPS instead of a quality word.
     */
    private OnClickListener txvSessionInfoOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view){
            i_down_type++;

            if (!ActivityMain.b_Engineering_type) {
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = true;
                }
            } else if (ActivityMain.b_Engineering_type) {
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = false;
                }
            }
        }
    };
    /**
     * Set by the first run of quit, after which later quit calls return at once, so teardown
     * happens only once per activity instance.
     */
    public boolean b_quit = false;
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main looper and every case may touch views. The "what" codes come from the
     * camera callbacks below, plus the screen-lock code from onTimerUpdate.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            // Only IO control messages carry a "data" bundle; AV info messages use arg1, arg2 and
            // obj instead.
            Bundle bundle = msg.getData();
            byte[] data = null;
            if(bundle != null)
                data = bundle.getByteArray("data");


            switch(msg.what){
                case 9:
                    m_PTCMD = data[0];
                    showPTArrow();
                    break;
                case 101:
                    // too many users already watching this device
                    if (data!=null && data.length>=32) {
                        Ex_IOCTRLGetOnetDevInfoResp devInfo = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
                        int nNumOfCams = devInfo.getUser_active();
                        if (nNumOfCams >= 3) {
                            AlertDialog dialog = new AlertDialog.Builder(ActivityScLiveView.this)
                                    .setMessage(R.string.tips_connection_full)
                                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            quit();
                                        }
                                    }).create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                    break;

                case 196:
                    // Stops the repeating prepare task and starts talk. If speaker audio is on, it
                    // is paused on a worker thread while the user talks, and the stop task resumes
                    // it later.
                    if(ackMechanism){
                        if (intercomTimer != null){
                            intercomTimer.cancel();
                            intercomTimer = null;
                        }
                        m_curCamera.intercomZenreLinStart();
                        if(bSoundOn == true && m_curCamera!=null){
                            new Thread(new Runnable() {
                                public void run() {
                                    m_curCamera.audioStop();
                                }
                            }).start();
                        }
                    }
                    break;
                case 197:
                    // Ends the repeating stop task once the handler receives this reply.
                    if(ackMechanism){
                        if (intercomTimer != null){
                            intercomTimer.cancel();
                            intercomTimer = null;
                        }
                    }
                    break;

                // Shows the power-saving text for battery cameras and the connect-fail text
                // otherwise. It marks the disconnect and lets ConnectionInfo refresh the rest of
                // the status area.
                case 5005:
                    if(m_curCamera != null && m_curCamera.isBatterySupported()){
                        txvConnectStatus.setText(getText(R.string.info_power_saving_mode));
                    }
                    else{
                        txvConnectStatus.setText(R.string.info_connect_fail);
                    }
                    m_bAbnormalDisconn = true;
                    ConnectionInfo(msg.what);
                    break;
                case 5002:

                    m_bAbnormalDisconn = true;
                    if(txvConnectStatus != null)
                        txvConnectStatus.setText(getText(R.string.tips_no_network));
                    ConnectionInfo(msg.what);
                    break;
                case 5003:
                    txvConnectStatus.setText(getText(R.string.info_connect_wrong_did));
                    ConnectionInfo(msg.what);
                    break;

                case 5004:
                    txvConnectStatus.setText(getText(R.string.info_connect_wrong_pwd));
                    ConnectionInfo(msg.what);
                    break;
                case 5099:
                    // Restarts the stream with the same live view type, channel and start time
                    // used in onCreate, then refreshes the status. Audio is restarted only if the
                    // user left sound on.
                    m_curCamera.startAV(ActivityMain.m_LiveViewType, (byte)camIndex, m_timeUTC);
                    ConnectionInfo(msg.what);
                    if(bSoundOn == true){
                        new Thread(new Runnable() {
                            public void run() {
                                m_curCamera.audioStart();
                            }
                        }).start();
                    }
                    break;
                // arg1 and arg2 carry the video width and height. The view area is resized only
                // for the first size report, and only when it is exactly 1280x720. Example in
                // portrait with ms_nWidth 1080: width 1080 and height 720*1080/1280 = 607 after
                // integer division. In landscape: width 1080*1280/720 = 1920 and height 1080.
                case 5112:
                    if(nVWidth == 0 && nVHeigh == 0){
                        if(msg.arg1 == 1280
                                && msg.arg2 == 720){
                            ViewGroup.LayoutParams lpParent = (ViewGroup.LayoutParams)linoutFunctionsSet.getLayoutParams();
                            ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)linoutViewArea.getLayoutParams();
                            if(ActivityMain.isPortrait(ActivityScLiveView.this)){
                                lp.width = ActivityMain.ms_nWidth;
                                lp.height = msg.arg2*ActivityMain.ms_nWidth/msg.arg1;
                            }
                            else{
                                lp.width = ActivityMain.ms_nWidth*msg.arg1/msg.arg2;
                                lp.height = ActivityMain.ms_nWidth;
                            }
                            linoutViewArea.setLayoutParams(lp);
                        }
                    }

                    // Stored after the zero check above, so later size changes only update the
                    // resolution text.
                    nVWidth = msg.arg1;
                    nVHeigh = msg.arg2;
                    if(nVWidth != 0 && nVHeigh != 0){
                        String strReso = String.format("%dX%d", nVWidth, nVHeigh);
                        if(txvReso != null)
                            txvReso.setText(strReso);
                    }
                    break;

                case 5113:

                    // arg2 is the channel the device now reports. Moving the spinner to a new
                    // position also fires its listener, which sends a channel change for that
                    // position when the live view type is 1.
                    if(m_curCamera != null && m_curCamera.m_nCurCamIndex != msg.arg2){
                        m_curCamera.m_nCurCamIndex = msg.arg2;
                        spnCameraIndex.setSelection(msg.arg2);
                    }
                    break;

                case 5111:
                    // Stores the viewer count and connection mode that ConnectionInfo prints, and
                    // reshows the last known resolution.
                    onlineNum = msg.arg1;
                    mode = msg.arg2;
                    if(nVWidth != 0 && nVHeigh != 0){
                        String strReso = String.format("%dX%d", nVWidth, nVHeigh);
                        if(txvReso != null){
                            txvReso.setText(strReso);
                        }
                    }
                    ConnectionInfo(msg.what);

                    break;

                case 5114:
                    // Only handled in live view type 1. The recording banner shows only for arg2
                    // == 1 on a camera that supports manual recording; every other value hides it
                    // and clears bManuRecing.
                    if(ActivityMain.m_LiveViewType == 1){
                        sdcardStatus = msg.arg2;
                        if(linoutRecordingNow == null)
                            break;
                        if(msg.arg2 == 0){
                            linoutRecordingNow.setVisibility(View.INVISIBLE);
                            bManuRecing = false;
                        }
                        else if(msg.arg2 == 1){
                            if(m_curCamera != null){
                                if(m_curCamera.isManualRecordSupported() || m_curCamera.isManuRecable()){
                                    linoutRecordingNow.setVisibility(View.VISIBLE);
                                    bManuRecing = true;
                                }
                                else{
                                    linoutRecordingNow.setVisibility(View.INVISIBLE);
                                    bManuRecing = false;
                                }
                            }
                        }
                        else{
                            linoutRecordingNow.setVisibility(View.INVISIBLE);
                            bManuRecing = false;
                        }
                    }
                    break;
                case 5006: {
                    // obj is the device that reported the event. A talk session still held open is
                    // stopped on it, so the intercom flag does not outlive the connection.
                    P2PDevSDK dev = (P2PDevSDK) msg.obj;
                    if(dev != null){
                        if(isIntercom) {
                            dev.intercomStop();
                            isIntercom = false;
                        }
                        m_bAbnormalDisconn = true;
                    }
                    ConnectionInfo(msg.what);
                    break;
                }

                case INFO_CODE_ANDROID_SCREEN_LOCK:
                    quit();
                    ActivityScLiveView.this.finish();
                    break;
                case 5212:
                    // Posted by updateVFrame for every decoded frame. A frame proves the stream is
                    // alive, so the offline overlay is hidden and recording is re-enabled on
                    // cameras that support it.
                    m_bAbnormalDisconn = false;
                    linoutOffline.setVisibility(View.GONE);
                    if(m_curCamera!=null && m_curCamera.isRecordSupported()){
                        btnRec.setEnabled(true);
                    }
                    break;
                case 5213:
                    // ConnectionInfo treats this code as a failure whatever m_nConnInfo holds, so
                    // the failure layout is shown.
                    bManuRecing = true;
                    m_bAbnormalDisconn = true;
                    linoutOffline.setVisibility(View.VISIBLE);
                    ConnectionInfo(msg.what);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, so video is not cut by the display
        // timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Turns off StrictMode detection for the main thread, so blocking calls made there are not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        wait_dialog = ProgressDialog.show(ActivityScLiveView.this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true);
        new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                wait_dialog.dismiss();
            }
        }.start();

        Intent intent = getIntent();
        // Intent extras: device position, live view type, channel, start time and whether the
        // launch came from an event notification, each with a default when missing.
        m_curIndex = intent.getIntExtra("index", -1);
        nLiveViewType = intent.getIntExtra("LiveViewType", 1);
        camIndex = intent.getIntExtra("CamIndex", 0);
        m_timeUTC = intent.getLongExtra("PlaybackTime", 0);
        ActivityMain.m_bFromEventNotify = intent.getBooleanExtra("FromEventNotify", false);
        // With no devices loaded, the layout is never inflated and ActivityMain is started
        // instead; this activity is not finished here.
        if(ActivityMain.ms_devs.size() != 0){
            setupViewComponent();

            if(m_curIndex >= 0){
                // The list holds P2PDev values, and this screen needs the P2PDevSDK subtype for
                // its extra calls.
                m_curCamera = (P2PDevSDK) ActivityMain.ms_devs.get(m_curIndex);
            }
            // Runs after setupViewComponent, because it needs the bound views, and after
            // m_curCamera is set, because it needs the camera's aspect ratio and attaches the live
            // view to it.
            setupViewInDifferentLayout();

            determineDevice();

            if(m_curCamera != null){
                if(m_curCamera.isAudioSupported()){
                    Log.d("JswTest", "SetSoundOn");
                    bSoundOn = true;
                    m_curCamera.setSound(bSoundOn);

                    if(bSoundOn == true){
                        btnSound.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_off, 0, 0);
                        btnSound.setText(R.string.mute);
                    }
                    else{
                        btnSound.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_on, 0, 0);
                        btnSound.setText(R.string.unmute);
                    }
                }

                // Connected devices other than this one have their streams stopped, so only the
                // selected camera streams. Listeners are registered before startAV so callbacks
                // from the new stream reach this activity.
                m_curCamera.setContext(this);

                m_bAbnormalDisconn = false;
                nFrmCount = 0;
                m_curCamera.m_bEnterLiveView = true;
                ActivityMain.m_LiveViewType = nLiveViewType;
                spnCameraIndex.setEnabled(true);
                for(P2PDev p2pDev : ActivityMain.ms_devs){
                    if(p2pDev.isConnected()){
                        p2pDev.stopAV();
                    }
                }

                m_curCamera.regAVListener(this);
                m_curCamera.regRecvIOCtrlListener(this);
                m_curCamera.startAV(ActivityMain.m_LiveViewType, (byte) camIndex, m_timeUTC);
                if(bSoundOn == true){
                    new Thread(new Runnable() {
                        public void run() {
                            m_curCamera.audioStart();
                        }
                    }).start();
                }
                // Restarting the tick count means the first FPS calculation comes two timer ticks
                // after streaming starts.
                m_nTimerCount1s = 0;
            }
            spnCameraIndex.setEnabled(true);
            // Selecting camIndex fires the spinner listener set in determineDevice, which sends
            // the channel to the camera in live view type 1.
            spnCameraIndex.setSelection(camIndex);
            // Builds the preset menus that btnPtzZero opens; it must run before the first tap on
            // that button.
            PtAction();

        }
        else{
            Intent i = new Intent();
            i.setClass(ActivityScLiveView.this, ActivityMain.class);
            startActivity(i);
        }
    }
    /**
     * Anchor view for the quick-action menus, set by the preset button listener.
     */
    public View save_view;
    /**
     * Builds the preset menus for the layout in ActivityMain.i_PT_type. Items labelled "record"
     * send sendIOCtrl_PTAction(13, slot) and items labelled "reset" send 12, both with the slot
     * stored in i_onItem_PT. Type 0 uses the one-argument call with no slot.
     */
    public void PtAction() {

        if(ActivityMain.i_PT_type == 0){
            ActionItem openRecPT = new ActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT = new ActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            quickAction1 = new QuickAction(ActivityScLiveView.this, 1);

            quickAction1.addActionItem(openRecPT);
            quickAction1.addActionItem(openReSetPT);

            quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if(pos==0){
                        if (m_curCamera != null) {
                            i_onItem_PT = 0;
                            m_curCamera.sendIOCtrl_PTAction(13);
                        }
                    }else if(pos==1){
                        if (m_curCamera != null) {
                            i_onItem_PT = 0;
                            m_curCamera.sendIOCtrl_PTAction(12);
                        }
                    }
                }
            });
        }else if(ActivityMain.i_PT_type == 1){
            ActionItem openRecPT = new ActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT = new ActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            ActionItem openRecPT1 = new ActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT1 = new ActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            ActionItem openRecPT2 = new ActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT2 = new ActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            quickAction1 = new QuickAction(ActivityScLiveView.this, 1);

            quickAction1.addActionItem(openRecPT);
            quickAction1.addActionItem(openReSetPT);
            quickAction1.addActionItem(openRecPT1);
            quickAction1.addActionItem(openReSetPT1);
            quickAction1.addActionItem(openRecPT2);
            quickAction1.addActionItem(openReSetPT2);

            // Six items alternate record and reset for slots 0 to 2, so position p maps to slot p
            // / 2, with command 13 when p is even and 12 when p is odd. For example, position 3
            // sends command 12 for slot 1.
            quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if(pos==0){
                        if (m_curCamera != null) {
                            i_onItem_PT = 0;
                            m_curCamera.sendIOCtrl_PTAction(13,i_onItem_PT);
                        }
                    }else if(pos==1){
                        if (m_curCamera != null) {
                            i_onItem_PT = 0;
                            m_curCamera.sendIOCtrl_PTAction(12,i_onItem_PT);
                        }
                    }else if(pos==2){
                        if (m_curCamera != null) {
                            i_onItem_PT = 1;
                            m_curCamera.sendIOCtrl_PTAction(13,i_onItem_PT);
                        }
                    }else if(pos==3){
                        if (m_curCamera != null) {
                            i_onItem_PT = 1;
                            m_curCamera.sendIOCtrl_PTAction(12,i_onItem_PT);
                        }
                    }else if(pos==4){
                        if (m_curCamera != null) {
                            i_onItem_PT = 2;
                            m_curCamera.sendIOCtrl_PTAction(13,i_onItem_PT);
                        }
                    }else if(pos==5){
                        if (m_curCamera != null) {
                            i_onItem_PT = 2;
                            m_curCamera.sendIOCtrl_PTAction(12,i_onItem_PT);
                        }
                    }
                }
            });
        }
        if(ActivityMain.i_PT_type == 2){
            ActionItem openRecPT = new ActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT = new ActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            quickAction0 = new QuickAction(ActivityScLiveView.this, 1);
            quickAction0.addActionItem(openRecPT);
            quickAction0.addActionItem(openReSetPT);

            // This first menu matches on actionId rather than position. Id 1 opens the record menu
            // and id 2 the reset menu, both anchored at save_view.
            quickAction0.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if(actionId==1){
                        quickAction0.dismiss();
                        quickAction1.show(save_view);
                        quickAction1.setAnimStyle(4);
                    }else if(actionId==2){
                        quickAction0.dismiss();
                        quickAction2.show(save_view);
                        quickAction2.setAnimStyle(4);
                    }
                }
            });
            ActionItem openRecPT1 = new ActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT1 = new ActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            ActionItem openRecPT2 = new ActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT2 = new ActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
            ActionItem openRecPT3 = new ActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem openReSetPT3 = new ActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            quickAction1 = new QuickAction(ActivityScLiveView.this, 1);

            quickAction1.addActionItem(openRecPT1);
            quickAction1.addActionItem(openRecPT2);
            quickAction1.addActionItem(openRecPT3);

            // Here position equals slot: each of the three record items sends command 13 for its
            // own slot.
            quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if(pos==0){
                        if (m_curCamera != null) {
                            i_onItem_PT = 0;
                            m_curCamera.sendIOCtrl_PTAction(13,i_onItem_PT);
                        }
                    }else if(pos==1){
                        if (m_curCamera != null) {
                            i_onItem_PT = 1;
                            m_curCamera.sendIOCtrl_PTAction(13,i_onItem_PT);
                        }
                    }else if(pos==2){
                        if (m_curCamera != null) {
                            i_onItem_PT = 2;
                            m_curCamera.sendIOCtrl_PTAction(13,i_onItem_PT);
                        }
                    }
                }
            });

            quickAction2 = new QuickAction(ActivityScLiveView.this, 1);
            quickAction2.addActionItem(openReSetPT1);
            quickAction2.addActionItem(openReSetPT2);
            quickAction2.addActionItem(openReSetPT3);

            // Reset counterpart: position equals slot and command 12 is sent.
            quickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if(pos==0){
                        if (m_curCamera != null) {
                            i_onItem_PT = 0;
                            m_curCamera.sendIOCtrl_PTAction(12,i_onItem_PT);
                        }
                    }else if(pos==1){
                        if (m_curCamera != null) {
                            i_onItem_PT = 1;
                            m_curCamera.sendIOCtrl_PTAction(12,i_onItem_PT);
                        }
                    }else if(pos==2){
                        if (m_curCamera != null) {
                            i_onItem_PT = 2;
                            m_curCamera.sendIOCtrl_PTAction(12,i_onItem_PT);
                        }
                    }
                }
            });
        }
    }

    /**
     * True while the keyguard is showing; onTimerUpdate uses it to leave live view when the screen
     * locks.
     */
    public static final boolean isScreenLocked(Context c) {
        KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Teardown runs on its own thread. Its order is: cancel timers, detach the view from the
     * camera, unregister both listeners so no more callbacks post messages, stop AV and log any
     * exception, then clear m_bEnterLiveView and drop the camera reference. Without a camera it
     * stops after detaching the view.
     */
    private void quit(){
        Runnable qr = new Runnable() {
            public void run() {
                if(b_quit){
                    return;
                }
                else{
                    b_quit = true;
                }

                if(reConnectTimer!=null){
                    reConnectTimer.cancel();
                }
                if(reStartVideoTimer!=null){
                    reStartVideoTimer.cancel();
                }

                if(m_viewLive != null){
                    m_viewLive.deattachCamera();
                }


                if(m_curCamera==null){
                    return;
                }

                if(m_curCamera != null)
                    m_curCamera.unregRecvIOCtrlListener(ActivityScLiveView.this);
                if(m_curCamera != null){
                    m_curCamera.unregAVListener(ActivityScLiveView.this);
                }
                if(m_curCamera != null){
                    try{
                        m_curCamera.stopAV();

                    }catch(Exception e){
                        Log.e("LiveView", "Fail to stop AV while Back To Device List");
                    }
                }

                if(m_curCamera != null){
                    System.out.println(" ActivityLiveView::quit(),m_curCamera.m_bEnterLiveView=" + m_curCamera.m_bEnterLiveView);
                    m_curCamera.m_bEnterLiveView = false;
                    m_curCamera = null;

                }
            }
        };
        new Thread(qr).start();
    }


    @Override
    protected void onStop()
    {
        // Activities opened from an event notification keep their session when stopped; every
        // other launch tears it down here.
        if(ActivityMain.m_bFromEventNotify == false){
            quit();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy(){
        // Clears the static notification flag, so the next launch is not treated as coming from a
        // notification unless its intent says so.
        ActivityMain.m_bFromEventNotify = false;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dismissing the menus first keeps them from floating at anchor positions that belonged to
        // the old layout.
        Configuration cf = ActivityScLiveView.this.getResources().getConfiguration();

        if(quickAction0 != null)
            quickAction0.dismiss();
        if(quickAction1 != null)
            quickAction1.dismiss();
        if(quickAction2 != null)
            quickAction2.dismiss();
        if(cf.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            b_transverse = true;
            setupViewInDifferentLayout();
        }
        else if(cf.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            b_transverse = false;
            setupViewInDifferentLayout();

        }
    }

    /**
     * Inflates the portrait layout, binds every view and attaches the click and touch listeners.
     * The arrows start invisible until an IO control reply asks for one, and the notification
     * switch in the layout stays hidden on this screen.
     */
    private void setupViewComponent(){
        setContentView(R.layout.liveview_portrait_sc);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        relaoutViewParent = (RelativeLayout)findViewById(R.id.relaoutViewParent);
        linoutViewArea = (LinearLayout)findViewById(R.id.linoutViewArea);
        linoutOffline = (LinearLayout)findViewById(R.id.linoutOffline);
        linoutFunctionsSet = (LinearLayout)findViewById(R.id.linoutFunctionsSet);
        linoutCameraIndex = (LinearLayout)findViewById(R.id.linoutCameraIndex);
        txvCameraName = (TextView)findViewById(R.id.txvCameraName);
        txvConnectStatus = (TextView)findViewById(R.id.txvConnectStatus);
        txvReso = (TextView)findViewById(R.id.txvReso);
        txvSessionInfo = (TextView)findViewById(R.id.txvSessionInfo);
        btnSound = (Button)findViewById(R.id.btnSound);
        btnRec= (Button)findViewById(R.id.btnRec);
        btnPtzZero = (Button)findViewById(R.id.btnPtzZero);
        btnIntercomm = (Button)findViewById(R.id.btnIntercomm);
        btnDoorOpen = (Button)findViewById(R.id.btnDoorOpen);
        btnDoorOpenWithoutPower = (Button)findViewById(R.id.btnDoorOpenWithoutPower);

        btnBack = (Button)findViewById(R.id.btnBack);
        btnSnapshot = (Button)findViewById(R.id.btnSnapshot);
        pt_arrow_up = (ImageView)findViewById(R.id.pt_arrow_up);
        pt_arrow_down = (ImageView)findViewById(R.id.pt_arrow_down);
        pt_arrow_left = (ImageView)findViewById(R.id.pt_arrow_left);
        pt_arrow_right = (ImageView)findViewById(R.id.pt_arrow_right);
        imgvUsingIntercom = (ImageView)findViewById(R.id.imgvUsingIntercom);
        spnCameraIndex = (Spinner)findViewById(R.id.spnCameraIndex);
        linoutTitle = (Toolbar) findViewById(R.id.linoutTitle);
        txvTitle = (TextView) findViewById(R.id.txvTitle);

        m_viewLive = (TouchedView)findViewById(R.id.tochvLiveView);


        linoutCameraInfoSet = (LinearLayout)findViewById(R.id.linoutCameraInfoSet);
        linoutCameraInfoSet.setOnClickListener(txvSessionInfoOnClickListener);
        linoutFunctionsSet = (LinearLayout)findViewById(R.id.linoutFunctionsSet);

        linoutRecordingNow = (LinearLayout)findViewById(R.id.linoutRecordingNow);

        btnSound.setOnClickListener(btnSoundOnClickListener);
        btnRec.setOnClickListener(btnRecOnClickListener);
        btnPtzZero.setOnClickListener(btnPtzZeroOnTouchListener);
        btnIntercomm.setOnTouchListener(btnIntercommOnTouchListener);
        btnDoorOpen.setOnClickListener(btnDoorOpenOnClickListener);
        btnDoorOpenWithoutPower.setOnClickListener(btnDoorOpenWithoutPowerOnClickListener);
        btnBack.setOnClickListener(btnBackOnClickListener);
        btnSnapshot.setOnClickListener(btnSnapshotOnClickListener);

        pt_arrow_up.setVisibility(View.INVISIBLE);
        pt_arrow_down.setVisibility(View.INVISIBLE);
        pt_arrow_left.setVisibility(View.INVISIBLE);
        pt_arrow_right.setVisibility(View.INVISIBLE);

        findViewById(R.id.liveViewNotifcationSwitch).setVisibility(View.GONE);
    }

    /**
     * Portrait keeps the title, info and button rows and sizes the video to ms_nWidthVideo wide by
     * that width times the camera's aspect ratio, or 3/4 without a camera: 1080 gives 810.
     * Landscape hides those rows, goes fullscreen on black and uses ms_nHeight as the width and
     * ms_nWidth as the height.
     */
    private void setupViewInDifferentLayout(){
        if(ActivityMain.isPortrait(this)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            linoutTitle.setVisibility(View.VISIBLE);

            linoutCameraInfoSet.setVisibility(View.VISIBLE);

            linoutFunctionsSet.setVisibility(View.VISIBLE);
            relaoutViewParent.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            ViewGroup.LayoutParams lp = linoutViewArea.getLayoutParams();
            lp.width = ActivityMain.ms_nWidthVideo;
            if(m_curCamera!=null){
                lp.height = (int)(ActivityMain.ms_nWidthVideo*(m_curCamera.getFrameAspectRatio()));
            }
            else{
                lp.height = (int)(ActivityMain.ms_nWidthVideo*3.0f/4.0f);
            }
            linoutViewArea.setLayoutParams(lp);
        }
        else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            linoutTitle.setVisibility(View.GONE);

            linoutCameraInfoSet.setVisibility(View.GONE);
            linoutFunctionsSet.setVisibility(View.GONE);
            relaoutViewParent.setBackgroundColor(Color.BLACK);

            ViewGroup.LayoutParams lp = linoutViewArea.getLayoutParams();
            lp.width = ActivityMain.ms_nHeight;
            lp.height = ActivityMain.ms_nWidth;

            linoutViewArea.setLayoutParams(lp);
        }

        // Registering listeners again on every rotation relies on the register calls ignoring a
        // repeat; nothing is registered when there is no camera.
        final P2PDevSDK cam = m_curCamera;
        if(cam == null){
            return;
        }
        cam.regRecvIOCtrlListener(this);
        cam.regAVListener(this);
        // attachCamera runs on a worker thread with channel argument 0, and the camera is captured
        // in a local so a later quit clearing the field does not change which camera is attached.
        new Thread(new Runnable() {
            @Override
            public void run() {

                m_viewLive.attachCamera(cam, 0);
            }
        }).start();
    }

    /**
     * Shows only the controls the camera reports support for, and only in live view type 1; other
     * types keep the layout's defaults. The spinner listener and adapter are set in every case.
     */
    private void determineDevice(){
        if(m_curCamera != null){
            txvCameraName.setText(m_curCamera.getCam_name());

            if(nLiveViewType == 1){
                if(m_curCamera.isSnapshotSupported()){
                    btnSnapshot.setVisibility(View.VISIBLE);
                }
                else{
                    btnSnapshot.setVisibility(View.GONE);
                }

                if(m_curCamera.isAudioSupported()){
                    btnSound.setVisibility(View.VISIBLE);
                }
                else{
                    btnSound.setVisibility(View.GONE);
                }

                if(m_curCamera.isRecordSupported()){
                    btnRec.setVisibility(View.VISIBLE);
                }
                else{
                    btnRec.setVisibility(View.GONE);
                }

                if(m_curCamera.isIntercomSupported()){
                    btnIntercomm.setVisibility(View.VISIBLE);
                }
                else{
                    btnIntercomm.setVisibility(View.GONE);
                }

                if(m_curCamera.isMultipleChannelSupported()){
                    linoutCameraIndex.setVisibility(View.VISIBLE);
                    spnCameraIndex.setVisibility(View.VISIBLE);
                }
                else{
                    linoutCameraIndex.setVisibility(View.GONE);
                    spnCameraIndex.setVisibility(View.INVISIBLE);
                }

                if(!m_curCamera.isPtzZeroSupported()){
                    btnPtzZero.setVisibility(View.GONE);
                }
                else{
                    btnPtzZero.setVisibility(View.VISIBLE);
                }

                if(!m_curCamera.isDoorOpenSupported()){
                    btnDoorOpen.setVisibility(View.GONE);
                }
                else{
                    btnDoorOpen.setVisibility(View.VISIBLE);
                }

                if(!m_curCamera.isDoorOpenWithoutPowerSupported()){
                    btnDoorOpenWithoutPower.setVisibility(View.GONE);
                }
                else{
                    btnDoorOpenWithoutPower.setVisibility(View.VISIBLE);
                }
            }
        }

        spnCameraIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // Channel switching is ignored outside live view type 1.
                if(ActivityMain.m_LiveViewType != 1){
                    return;
                }

                if(m_curCamera!=null){
                    m_curCamera.sendIOCtrl_chgCamIndex(position, bSoundOn);
                    // Logs the connection state of the camera just switched.
                    Log.e("LUDA", " m_curCamera.m_nConnInfo=" + m_curCamera.m_nConnInfo);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        // Four fixed labels, so spinner positions 0 to 3 are the channel indices passed to
        // sendIOCtrl_chgCamIndex.
        String strCameraName[] = {
                "Camera 1", "Camera 2",
                "Camera 3", "Camera 4"};
        if(adapterArray == null){
            adapterArray = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item, strCameraName);
        }
        adapterArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnCameraIndex.setAdapter(adapterArray);

    }

    /**
     * Writes the bitmap as JPEG at quality 80. It returns false for a null or empty name and for
     * any exception, closing the stream on both paths, so the caller only needs the boolean.
     */
    private boolean saveImage(String strFileName, Bitmap bitmap){
        if (strFileName == null || strFileName.length() <= 0) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();


            return true;
        } catch (Exception e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Builds the snapshot file name from local time. Calendar months start at 0, hence the +1.
     * Fields are zero-padded to two digits except milliseconds, so 7 ms ends the name with
     * "_7.jpg".
     */
    private static String getFileNameWithTime(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millisecond = c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if(month < 10)
            sb.append('0');
        sb.append(month);
        if(day < 10)
            sb.append('0');
        sb.append(day);
        sb.append('_');
        if(hour < 10)
            sb.append('0');
        sb.append(hour);
        if(minute < 10)
            sb.append('0');
        sb.append(minute);
        if(second < 10)
            sb.append('0');
        sb.append(second);
        sb.append("_");
        sb.append(millisecond);
        sb.append(".jpg");
        return sb.toString();
    }

    private static boolean isSDCardValid() {
        // Only the fully mounted state counts; read-only and removed storage both return false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key tears down and finishes before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            ActivityScLiveView.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs for each decoded frame on the camera's thread. It only counts the frame and posts
     * message 5212, leaving view changes to the handler.
     */
    @Override
    public void updateVFrame(Bitmap bmp, Object dev)
    {

        addFPSCount();

        Message msg = this.handler.obtainMessage();
        msg.what = 5212;
        this.handler.sendMessage(msg);
    }

    /**
     * updateAVInfo and updateAVInfo2 forward the info code, both arguments and the device
     * unchanged, so the handler treats them the same way.
     */
    @Override
    public void updateAVInfo(int infoCode, Object dev, int arg1, int arg2) {
        DebugLog.v("JswTest", "ActivityLiveView - updateAVInfo, codeInfo = " + StatusString.get(infoCode));
        Message msg = this.handler.obtainMessage();
        msg.what = infoCode;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = dev;
        this.handler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int infoCode, Object dev, int arg1, int arg2) {
        DebugLog.v("JswTest", "ActivityLiveView - updateAVInfo2, codeInfo = " +  StatusString.get(infoCode));
        Message msg = this.handler.obtainMessage();
        msg.what = infoCode;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = dev;
        this.handler.sendMessage(msg);
    }

    /**
     * The payload is wrapped in a Bundle under "data", which is where the handler reads it back;
     * messages without a payload carry no bundle.
     */
    @Override
    public void onRecvIOCtrlData(int resID, Object devObj, byte[] data) {
        DebugLog.v("JswTest", "ActivityLiveView - onRecvIOCtrlData, codeInfo = " + StatusString.get(resID));
        Message msg = this.handler.obtainMessage();
        msg.what = resID;
        msg.obj = devObj;
        if(data != null){
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        this.handler.sendMessage(msg);
    }
    /**
     * Uses GONE rather than INVISIBLE, so after this the toggles in flashPTArrow that look for
     * INVISIBLE show nothing for codes 1 to 4.
     */
    public void hidePTArrow(){
        pt_arrow_up.setVisibility(View.GONE);
        pt_arrow_down.setVisibility(View.GONE);
        pt_arrow_left.setVisibility(View.GONE);
        pt_arrow_right.setVisibility(View.GONE);
        bFlashPTArrow = false;
    }

    /**
     * Hides all four arrows, then shows the one picked by m_PTCMD from 1 to 4; any other value
     * shows none. A 300 ms timer hides them again through hidePTArrow.
     */
    public void showPTArrow(){
        pt_arrow_up.setVisibility(View.GONE);
        pt_arrow_down.setVisibility(View.GONE);
        pt_arrow_left.setVisibility(View.GONE);
        pt_arrow_right.setVisibility(View.GONE);
        if(m_PTCMD == 1){
            pt_arrow_up.setVisibility(View.VISIBLE);
        }
        else if(m_PTCMD == 2){
            pt_arrow_down.setVisibility(View.VISIBLE);
        }
        else if(m_PTCMD == 3){
            pt_arrow_left.setVisibility(View.VISIBLE);
        }
        else if(m_PTCMD == 4){
            pt_arrow_right.setVisibility(View.VISIBLE);
        }

        bFlashPTArrow = true;

        new CountDownTimer(300, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hidePTArrow();
            }
        }.start();

    }
    /**
     * Reports whether showPTArrow's short display is still running.
     */
    public static boolean isShowPTArrow(){
        return bFlashPTArrow;
    }


    /**
     * Each call bumps m_ShowPT_Time. Codes 1 to 4 toggle one arrow between INVISIBLE and VISIBLE,
     * 12 toggles all four between VISIBLE and GONE, and 13 hides all and adds 2 more. Once the
     * count passes 2 everything is hidden and reset. For example, code 1 toggles on calls one and
     * two and is cleared on the third, while code 13 is cleared on its first call.
     */
    public void flashPTArrow() {
        m_ShowPT_Time++;
        switch (m_PTCMD) {
            case 1: {
                pt_arrow_up.setVisibility(pt_arrow_up.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 2: {
                pt_arrow_down.setVisibility(pt_arrow_down.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 3: {
                pt_arrow_left.setVisibility(pt_arrow_left.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                break;
            }
            case 4: {
                pt_arrow_right.setVisibility(pt_arrow_right.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);

                break;
            }

            case 13: {
                m_ShowPT_Time += 2;
                pt_arrow_up.setVisibility(View.INVISIBLE);
                pt_arrow_down.setVisibility(View.INVISIBLE);
                pt_arrow_left.setVisibility(View.INVISIBLE);
                pt_arrow_right.setVisibility(View.INVISIBLE);
                break;
            }
            case 12:{
                pt_arrow_up.setVisibility(pt_arrow_up.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                pt_arrow_down.setVisibility(pt_arrow_down.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                pt_arrow_left.setVisibility(pt_arrow_left.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
                pt_arrow_right.setVisibility(pt_arrow_right.getVisibility()!=View.VISIBLE?View.VISIBLE:View.GONE);
                break;
            }
            default:
                break;
        }

        if (m_ShowPT_Time > 2) {
            pt_arrow_up.setVisibility(View.INVISIBLE);
            pt_arrow_down.setVisibility(View.INVISIBLE);
            pt_arrow_left.setVisibility(View.INVISIBLE);
            pt_arrow_right.setVisibility(View.INVISIBLE);
            bFlashPTArrow = false;
            m_ShowPT_Time = 0;
        }
    }


    /**
     * Redraws the status area from m_curCamera.m_nConnInfo, the mode and the FPS. A failed state,
     * or info 5213, shows the failure text in red, "Unknown" values and the offline overlay, and
     * disables the controls. Otherwise it shows connecting or connected and re-enables them. It
     * does nothing without a camera.
     */
    public void ConnectionInfo(int info) {

        String connMethod = "";
        if (mode == 0) {
            connMethod = getText(R.string.Direct_Connection).toString();
        } else if (mode == 1) {
            connMethod = getText(R.string.Relay_Connection).toString();
        }

        if(m_curCamera!=null){
            if(m_curCamera.m_nConnInfo == 5005
                    || m_curCamera.m_nConnInfo == 5006
                    || info==5213
                    || m_curCamera.m_nConnInfo==5004
                    || m_curCamera.m_nConnInfo==5003){
                if(m_curCamera.isBatterySupported()){
                    txvConnectStatus.setText(getText(R.string.info_power_saving_mode));
                }
                else{
                    txvConnectStatus.setText(R.string.info_connect_fail);
                }
                txvConnectStatus.setTextColor(Color.RED);
                txvReso.setText(getText(R.string.Unknown).toString());
                String tempstr = getText(R.string.Unknown).toString();
                tempstr += ", N=0, ";
                tempstr += "0.00";
                tempstr += "FPS";
                txvSessionInfo.setText(tempstr);
                btnSnapshot.setEnabled(false);
                btnSound.setEnabled(false);
                btnRec.setEnabled(false);
                btnPtzZero.setEnabled(false);
                btnIntercomm.setEnabled(false);
                imgvUsingIntercom.setVisibility(View.GONE);
                linoutOffline.setVisibility(View.VISIBLE);
                linoutRecordingNow.setVisibility(View.INVISIBLE);
            }
            else{
                // This call also advances the two-tick FPS counter, so every ConnectionInfo call
                // counts as a timer tick as well.
                onTimerUpdate();
                if(m_curCamera.m_nConnInfo == 5001){
                    txvConnectStatus.setText(R.string.info_connecting);
                    txvConnectStatus.setTextColor(Color.BLACK);
                }
                else{
                    txvConnectStatus.setText(R.string.info_connected);
                    // Opaque green, written as an ARGB int.
                    txvConnectStatus.setTextColor(0xFF04BC09);

                }
                String strConnectInfo = "";
                if (ActivityMain.b_Engineering_type) {
                    strConnectInfo = String.format("%s, N=%d, %sFPS", connMethod, this.onlineNum, strFPS);
                    txvSessionInfo.setText(strConnectInfo);
                } else if (!ActivityMain.b_Engineering_type) {

                    // Without engineering mode the rate becomes a word: 0 to 5 fps is Poor, above
                    // 5 up to 15 is Normal, above 15 is Good. For example, i_FPS 12.5 gives
                    // Normal. The word replaces strFPS until the next calculateFPS.
                    if (i_FPS >= 0.0f && i_FPS <= 5.0f) {
                        strFPS = getText(R.string.Poor).toString();
                    } else if (i_FPS > 5.0f && i_FPS <= 15.0f) {
                        strFPS = getText(R.string.Normal).toString();
                    } else if (i_FPS > 15.0f) {
                        strFPS = getText(R.string.Good).toString();
                    }

                    strConnectInfo = String.format("%s, N=%d, %s", connMethod, this.onlineNum, strFPS);
                }

                txvSessionInfo.setText(strConnectInfo);

                btnSnapshot.setEnabled(true);
                btnSound.setEnabled(true);
                btnRec.setEnabled(true);
                btnPtzZero.setEnabled(true);
                btnIntercomm.setEnabled(true);
                spnCameraIndex.setEnabled(true);
            }
        }
    }

    /**
     * m_nTimerCount1s counts onTimerUpdate calls and is reset on every second one. m_ShowPT_Time
     * counts flashPTArrow calls since the last reset.
     */
    private int m_nTimerCount1s = 0;
    private int m_ShowPT_Time = 0;

    /**
     * Nanosecond times of the first and the latest frame in the current counting window.
     */
    private long frameStartTime = 0;
    private long frameEndTime = 0;

    /**
     * Synchronized with the reset in calculateFPS. The first frame after a reset stamps the window
     * start, and every frame moves the end stamp forward.
     */
    public synchronized void addFPSCount(){
        if(nFrmCount == 0){
            frameStartTime = System.nanoTime();
        }
        frameEndTime = System.nanoTime();
        nFrmCount++;
    }

    /**
     * On every second call it computes FPS over the frames gathered since the last computation and
     * checks the keyguard, posting the screen-lock code to the handler when locked.
     */
    @Override
    public void onTimerUpdate() {
        m_nTimerCount1s++;
        if (m_nTimerCount1s % 2 == 0) {
            m_nTimerCount1s = 0;
            calculateFPS(2);
            boolean b = isScreenLocked(this);
            if (b) {
                Message msg = handler.obtainMessage();
                msg.what = INFO_CODE_ANDROID_SCREEN_LOCK;
                msg.obj = m_curCamera;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The rate is the frame count divided by the time between the first and the last frame stamp,
     * scaled by 100 to keep two decimals in integer maths. A non-positive span returns without
     * touching the counters.
     */
    public void calculateFPS(long nSpanTimeS){
        if(nSpanTimeS<=0){
            return;
        }
        int count = 0;
        // Read and reset together under the lock, so frames counted during the calculation go into
        // the next window.
        synchronized(this){
            count = nFrmCount;
            nFrmCount = 0;
        }

        long nCount1G = 0L;
        long nCount1G2 = 0L;

        // frames per second scaled by 100
        if(frameEndTime != frameStartTime){
            nCount1G = count * 1000000000L;
            nCount1G2 = nCount1G * 100L;
            nCount1G2 = nCount1G2/(frameEndTime - frameStartTime);
        }

        strFPS = FormatFPS(nCount1G2);

        i_FPS = Float.valueOf(strFPS).floatValue();
    }

    /**
     * Inserts a decimal point before the last two digits of a value that is 100 times the rate:
     * 1250 becomes "12.50", 45 becomes "0.45", 7 becomes "0.07" and 0 becomes "0.00".
     */
    protected String FormatFPS(long time) {
        StringBuffer s = new StringBuffer(Long.toString(time));
        int len = s.length();

        if (len > 2)
            s.insert(len - 2, '.');
        else if (len == 2)
            s.insert(0, "0.");
        else {
            s.insert(0, "0.0");
        }
        return s.toString();
    }

    @Override
    protected void onPause() {
        // Stops any intercom retry timer, so prepare or stop requests are not sent while the
        // activity is paused.
        if(ackMechanism) {
            if (intercomTimer != null) {
                intercomTimer.cancel();
                intercomTimer = null;
            }
        }

        super.onPause();
    }

    /**
     * Shared by the intercom touch threads, the handler cases 196 and 197, onPause and MyTimerTask
     * itself.
     */
    Timer intercomTimer;
    /**
     * Runs on the Timer's thread once a second. A start task calls intercomZenreLinPrepare until
     * handler case 196 cancels the timer. A stop task calls intercomStop, cancels itself when the
     * result is negative, and restarts speaker audio on each run while sound is on.
     */
    public class MyTimerTask extends TimerTask {
        boolean isStart;
        MyTimerTask(boolean isStart){
            this.isStart = isStart;
        }
        @Override
        public void run() {
            if(isStart){
                m_curCamera.intercomZenreLinPrepare();
            } else{

                int index = m_curCamera.intercomStop();

                if(index < 0){
                    cancel();
                    intercomTimer = null;
                }
                if(bSoundOn == true && m_curCamera!=null){
                    new Thread(new Runnable() {
                        public void run() {
                            m_curCamera.audioStart();
                        }
                    }).start();
                }
            }
        }
    }
}
