package com.velvalia.app02hd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.lorsatec.view.SeekArc;
import com.lorsatec.view.WaveProgressView;
import com.p2p.extend.Ex_IOCTRLLIGHTING;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;
import com.velvalia.DatabaseHelper;
import com.velvalia.HandsetHelper;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHandleSessionListener;
import com.velvalia.P2PEvent;
import com.velvalia.liveview.TouchedTextureView;
import com.velvalia.liveview.TouchedView;
import com.velvalia.model.ModelHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.util.MyLog;
import com.util.NetUtil;
import com.util.quick_action.ActionItem;
import com.util.quick_action.QuickAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the device's AV, IO-control and session-handle callbacks plus TimerRefresh.IUpdate.
 * The AV and IO-control callbacks only build Messages for handler, so any view change they cause
 * runs on the thread that constructed the activity.
 */
public class ActivityLiveView extends BaseActivity implements IAVListener, IRecvIOCtrlListener, P2PDevHandleSessionListener, TimerRefresh.IUpdate {
    /**
     * Length of one FPS and bitrate sample, counted in onTimerUpdate ticks; with 2, a sample of 18
     * frames gives 9.0 FPS.
     */
    private static final int FPS_TIME_SPAN = 2;
    private static final int TIME_SLICE = 1;
    Context context;
    String TAG = ActivityLiveView.class.getSimpleName();
    private boolean DEBUG = true;
    private boolean bUseHWDecoder = false;       //使用硬件解码视频

    boolean bWaitVideoDegrade = false;           //视频画质自动调节功能
    private boolean bSupportFishEyeLens = false; //for AVS360

    boolean bLightTurnOn = false;                //存放灯光开关状态
    boolean bGetLightStatus = false;             //首次获得灯光开关状态
    boolean bAudioOnlyMode = false;              //Audio only
    boolean bInstantAlarmed = false;             //是否已触发警笛
    private boolean bShowUnlockText = false;               //是否显示开锁文字
    boolean isIntercom = false;
    /**
     * Set from the new orientation in onConfigurationChanged. Because the field is static, every
     * instance shares it and other classes can read it.
     */
    public static boolean b_transverse;        //是否是横屏显示  true 横屏  false竖屏
    /**
     * Read from the "LiveViewType" extra and copied to ActivityMain.m_LiveViewType in
     * initCamParams. fillView fills in the controls only when this value is 1.
     */
    private int nLiveViewType = 1;              //default 实时查看
    /**
     * Channel shown on a multi-channel device. It comes from the "CamIndex" extra, is advanced by
     * the camera switch button and is passed as the channel byte to startAV.
     */
    int camIndex = -1;                          //设备索引
    /**
     * Static, so one waiting dialog is shared by every instance. createWaitingDialog and
     * showSwitchCameraWaitingDialog create a dialog only while this is null.
     */
    public static ProgressDialog wait_dialog;  //加载动画等待框
    private final int AUTO_ADJUST_QUALITY_COUNT = 5;//视频画质自动调节 , 连续低帧率次数
    /**
     * Counts onTimerUpdate ticks and is reset to 0 at each FPS_TIME_SPAN boundary. With a span of
     * 2 it therefore moves between 0 and 1.
     */
    private int m_nTimerCount1s = 0;            //Timer刷新
    int m_adjustVideoCount1s = 0;               //视频画质自动调节, 每 AUTO_ADJUST_QUALITY_COUNT * FPS_TIME_SPAN 秒检查一次

    /**
     * Preset entries of the pan-tilt head. It starts as null, and the advanced PTZ dialog refuses
     * to open until it is set.
     */
    List<SensorInfo> mSensorList = null;
    private Toolbar liveViewTitle = null;
    private LinearLayout linoutViewArea = null;
    LinearLayout linoutOffline = null;          //离线提示
    private LinearLayout linoutCameraIndex = null; //视频画面textview提示>>Toast
    private LinearLayout llConversation = null; //交谈
    private TouchedView m_viewLive = null;
    private TouchedTextureView m_viewLiveHw = null;
    private int m_curIndex = -1;
    /**
     * Value of the "EventType" extra. startPlayVideo passes it to startAV and forces quality 3
     * whenever it is not 0.
     */
    private int mRVDP_CancelOthersAudioNotication = 0;

    P2PDev m_curCamera = null;
    ModelHelper mParam = null;
    private HandsetHelper handset = null;
    private TextView txvTitle;                      //标题
    private TextView txvCameraName = null;          //摄像头名称
    private TextView txvConnectStatus = null;
    private TextView txvTFStatus = null;
    TextView txvReso = null;
    private TextView txvSessionInfo = null;
    private TextView txvSound;
    private TextView txvUnlock1;
    private TextView txvUnlock2;
    private TextView txvLight;
    private Button btnSnapshot = null;             //抓拍
    Button btnSound = null;
    Button btnRec = null;                          //录像
    private Button btnPtzZero = null;              //云台
    private Button btnAlarm = null;                //警笛
    Button btnIntercomm = null;                    //开锁 and 喊话
    private Button btnDoorLock1 = null;
    private Button btnDoorLock2 = null;
    Button btnLight = null;
    private Button btnVideo = null;
    private ImageView btnBack = null;
    Button btnRvdpIntercomm = null;                //喊话
    private Button btnRvdpHandUp = null;
    private Button btnRvdpDoorLock1 = null;
    private Button btnRvdpDoorLock2 = null;
    private Button btnAdjustVideo = null;          //自动视频画质调节
    private Button btnCamSwitch = null;            //视频画面切换
    private ImageView pt_arrow_up = null;
    private ImageView pt_arrow_down = null;
    private ImageView pt_arrow_left = null;
    private ImageView pt_arrow_right = null;
    private RelativeLayout autoregulation = null;       //画质调节提示
    private ImageView ivArm;
    private ImageView ivNotifcationSwitch;
    private LinearLayout liveViewNotifcationSwitch;
    LinearLayout linoutAdjustVideo;
    private LinearLayout linoutPTZ;
    private LinearLayout linouAlarm;
    private LinearLayout linoutIntercomm;
    private LinearLayout linoutDoorLock1;
    private LinearLayout linoutDoorLock2;
    LinearLayout linoutLight;
    RelativeLayout rlSeekArc;
    private WaveProgressView waveProgressbar;
    SeekArc mSeekArc;
    public boolean isShowDisarmPrompt = true;                //显示撤防提示
    public boolean armStatus = true;                    //防区状态
    boolean isShowSeekArc = false;                   //是否显示调整灯光
    boolean bSoundOn = false;
    int mViewAreaWidth = ActivityMain.ms_nWidthVideo;
    int mViewAreaHeight = ActivityMain.ms_nHeightVideoWide;
    int m_PTCMD = 0;
    /**
     * Session mode taken from UPDATE_SESSION_MODE. While it is still -1, updateSessionInfo returns
     * before writing anything, so the session label stays empty until that message arrives.
     */
    int mode = -1;
    int onlineNum = 0;
    /**
     * Size of the last decoded frame, from message 5212. The waiting dialog uses it to detect the
     * first frame, the layout uses it to spot 640x480 streams, and the auto-quality check uses it
     * as well.
     */
    int nVWidth = 0;
    int nVHeigh = 0;
    /**
     * Frames counted since the last FPS sample. addFPSCount increments it and calculateFPS resets
     * it, both holding the activity's lock.
     */
    private int nFrmCount = 0;
    /**
     * Number of consecutive FPS samples below 5. Any sample of 5 or more resets it to 0.
     */
    private int nLowSpeedCount = 0;
    private double nFrmFPS = 0.0;
    /**
     * Total AV bytes received at the previous sample. nBps is the difference to the current total
     * divided by FPS_TIME_SPAN.
     */
    private long mLastReadByte = 0;
    private long mCurReadByte = 0;
    private long nBps = 0;                     //实时码率
    /**
     * Intercom amplification. initialSetup loads it from the database, and a long press on the
     * intercom button moves it through intercomAmp.
     */
    private float volumeValue = 2;

    protected TimerRefresh timerRefresh = null;      //计时器
    /**
     * Read by the record button: the values 1, 2 and 3 each block recording and show their own
     * toast.
     */
    int sdcardStatus = 0;                   //sd卡状态
    /**
     * 云台预置位
     */
    private int POSITION0 = 0;              //预置位1
    private int POSITION1 = 1;              //预置位2
    private int POSITION2 = 2;              //预置位3
    private QuickAction quickAction0 = null;
    private QuickAction quickAction1 = null;
    private QuickAction quickAction2 = null;
    /**
     * Tap counter for the session info area. Reaching 10 flips engineering mode and sets the
     * counter back to 0.
     */
    public long i_down_type = 0;
    /**
     * Lighting state that the lighting controls edit and send back through
     * sendIOCtrl_LightingControl. While it is null, those controls and updateLightingDrawable do
     * nothing.
     */
    Ex_IOCTRLLIGHTING lightingResp = null;

    /**
     * setNotificationStatus sets this while the device is disarmed and supports security disable.
     * The notification switch listener then ignores taps.
     */
    private boolean bDisableNotification = false;             //是否禁用通知开关
    /**
     * Timeout timer of whichever waiting dialog was shown last. dismissWaitingDialog cancels it.
     */
    private CountDownTimer mCountDownTimer = null;
    /**
     * Per-channel names, emptied at the start of each reInit. Indexes follow camIndex, and
     * setCamIndexInfo treats an empty entry as a channel without a name.
     */
    ArrayList<String> arrayCamName = new ArrayList<>();
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    AlertDialog mDlg_auth_admin_pwd = null;

    /**
     * Last password entered in the admin password dialog, stored just before the arming request
     * that uses it is sent.
     */
    public String oldPwd = "";
    public CountDownTimer countDownTimer = null;                   //撤防提示倒计时

    /**
     * Set when manual recording is requested and cleared when the channel is switched.
     */
    boolean isClickRecord = false;

    /**
     * Toggles audio-only mode. The button's selected state becomes the new mode: video is stopped
     * while the button is selected and restarted when it is cleared.
     */
    private View.OnClickListener btnVideoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_curCamera == null)
                return;

            if (DEBUG) {
                Log.d(TAG, "onVideoOnClick(): " + view);
            }

            view.setSelected(!view.isSelected());

            bAudioOnlyMode = view.isSelected();
            if (view.isSelected()) {
                m_curCamera.videoStop();
            } else {
                m_curCamera.videoStart();
            }
        }
    };

    private OnClickListener btnCamSwitchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_curCamera == null)
                return;

            // Moves to the next channel and wraps at the channel count, so with two channels the
            // index goes 0, 1, 0.
            camIndex++;

            /**
             *用于一机多屏，视频画面切换
             */
            if (camIndex == m_curCamera.getParams().getCameraChannelList().length) {
                camIndex = 0;
            }
            Toast.makeText(ActivityLiveView.this, getString(R.string.liveview_portrait_text_3), Toast.LENGTH_LONG).show();
            isClickRecord = false;
            // Sends the channel change together with the current sound state, asks for the new
            // channel's battery info, and shows a waiting dialog titled with that channel's name.
            m_curCamera.sendIOCtrl_chgCamIndex(camIndex, bSoundOn);
            m_curCamera.sendIOCtrl_fetchRemoteCameraBatteryInfo(camIndex);
            showSwitchCameraWaitingDialog(camIndex);
            // The second size check keeps get() inside arrayCamName, which can hold fewer names
            // than the device has channels.
            if (arrayCamName.size() >= 0 && arrayCamName.size() > camIndex) {
                txvCameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), arrayCamName.get(camIndex)));
            }
        }
    };

    //抓拍
    private View.OnClickListener btnSnapshotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A snapshot is saved only while external storage is mounted; otherwise the tips_save1
            // toast is shown and nothing is written.
            if (isSDCardValid()) {
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
                // Above API 29 the path points into the app's own screenshots directory, while the
                // image itself is written through MediaStore by saveImageForQ.
                if (Build.VERSION.SDK_INT > 29) {
                    //使用应用专属的外部存储目录
                    path = new File(getExternalFilesDir(Environment.DIRECTORY_SCREENSHOTS).getAbsolutePath() + "/snapshot");
                }
                // A SecurityException from mkdir ends the handler without a toast. A plain false
                // return is ignored and the save attempt goes ahead.
                if (!path.exists()) {
                    try {
                        path.mkdir();
                    } catch (SecurityException e) {
                        return;
                    }
                }

                String filePath = path.getAbsoluteFile().toString() + "/" + getFileNameWithTime();
                Bitmap bitmap = null;
                // The frame source follows the active renderer: the spherical player for fish-eye
                // lenses, the texture view for hardware decoding, otherwise the software view's
                // last frame. A missing renderer leaves bitmap null, which leads to the failure
                // toast.
                if (bSupportFishEyeLens) {
                    if (videoPlayer != null) {
                        bitmap = videoPlayer.getBitmap();
                    }
                } else if (bUseHWDecoder) {
                    if (m_viewLiveHw != null) {
                        bitmap = m_viewLiveHw.getBitmap();
                    }
                } else if (m_viewLive != null) {
                    bitmap = m_viewLive.getLastFrame();
                }
                boolean bSaveOK = false;//保存照片是否成功
                if (bitmap != null) {
                    if (Build.VERSION.SDK_INT > 29) {
                        bSaveOK = saveImageForQ(bitmap);
                    } else {
                        bSaveOK = saveImage(filePath, bitmap);
                    }
                }
                // After a successful save, the media scanner is asked to index filePath so gallery
                // apps can list it. Its completion callback does nothing.
                if (bSaveOK) {
                    //通知系统相册刷新
                    MediaScannerConnection.scanFile(context, new String[]{filePath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    String info = getText(R.string.tips_snapshot1) + "\n" + getText(R.string.liveview_portrait_text_4) + getText(R.string.liveview_portrait_text_5) + filePath + getText(R.string.liveview_portrait_text_6);
                    Alert.showToast(context, info);
                } else {
                    Alert.showToast(context, getText(R.string.tips_snapshot0).toString());
                }
            } else {
                Alert.showToast(context, getText(R.string.tips_save1).toString());
            }
        }
    };

    private View.OnClickListener btnSoundOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_curCamera == null)
                return;

            // The flag flips and the button updates at once. audioStart or audioStop then runs on
            // a new thread, which keeps the device call off the UI thread.
            bSoundOn = !bSoundOn;
            updateSoundStatus(bSoundOn);
            if (bSoundOn) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_curCamera.audioStart();
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_curCamera.audioStop();
                    }
                }).start();
            }
        }
    };

    // 录像
    private OnClickListener btnRecOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_curCamera == null) {
                Log.e(TAG, "btnRecOnClickListener, camera not exist.");
                return;
            }
            // Recording first needs the device to report manual recording as possible.
            // sdcardStatus 1, 2 and 3 then each block it with their own toast, and only other
            // values start recording.
            if (!m_curCamera.isManuRecable()) {
                Alert.showToast(context, getText(R.string.tips_format_no_sdcard).toString());
                return;
            }
            if (sdcardStatus == 1) {
                Alert.showToast(context, getText(R.string.tips_sdcard_recording).toString());
                return;
            }
            if (sdcardStatus == 2) {
                Alert.showToast(context, getText(R.string.tips_sdcard_formating).toString());
                return;
            }
            if (sdcardStatus == 3) {
                Alert.showToast(context, getText(R.string.tips_format_no_sdcard).toString());
                return;
            }
            // The recording indicator is shown as soon as the request is sent, without waiting for
            // the device's reply.
            isClickRecord = true;
            m_curCamera.manuRecStart();
            linoutRecordingNow.setVisibility(View.VISIBLE);
        }
    };

    private OnClickListener btnPtzAdvancedOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            // The dialog needs the preset list in mSensorList; until it exists, a tap is only
            // logged.
            if (mSensorList == null) {
                Log.w(TAG, "btnPtzOnClickListener, sensor list not ready.");
                return;
            }

            int color = getResources().getColor(R.color.black);
            final Dialog ptzDialog = new Dialog(context, R.style.ptzDialog);
            ptzDialog.setContentView(R.layout.ptz_control);
            ptzDialog.findViewById(R.id.btnRecordPoint1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPosition(POSITION0);
                    ptzDialog.dismiss();
                }
            });
            ptzDialog.findViewById(R.id.btnRecordPoint2).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPosition(POSITION1);
                    ptzDialog.dismiss();
                }
            });
            ptzDialog.findViewById(R.id.btnRecordPoint3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPosition(POSITION2);
                    ptzDialog.dismiss();
                }
            });
            // A go-to row gets its active icon, text color and listener only when the list has an
            // entry for that slot and the entry is enabled. Other rows keep the default look and
            // do nothing when tapped.
            if ((mSensorList.size() > 0) && (mSensorList.get(0).isEnable())) {
                ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint1)).setImageResource(R.drawable.btn_selor_point1);
                ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint1)).setTextColor(color);
                ptzDialog.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPosition(POSITION0);
                        ptzDialog.dismiss();
                    }
                });
            }
            if ((mSensorList.size() > 1) && (mSensorList.get(1).isEnable())) {
                ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint2)).setImageResource(R.drawable.btn_selor_point2);
                ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint2)).setTextColor(color);
                ptzDialog.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPosition(POSITION1);
                        ptzDialog.dismiss();
                    }
                });
            }
            if ((mSensorList.size() > 2) && (mSensorList.get(2).isEnable())) {
                ((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint3)).setImageResource(R.drawable.btn_selor_point3);
                ((TextView) ptzDialog.findViewById(R.id.tvPtzPoint3)).setTextColor(color);
                ptzDialog.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPosition(POSITION2);
                        ptzDialog.dismiss();
                    }
                });
            }
            ptzDialog.findViewById(R.id.btnCalibration).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ptzDialog.dismiss();
                    if (m_curCamera != null) {
                        // Sends command 0x10 with argument 0, then shows a non-cancelable progress
                        // bar for 10 s, whatever the device answers.
                        m_curCamera.sendIOCtrl_PTAction(0x10, 0);

                        final ProgressDialog dialog = new ProgressDialog(context);
                        dialog.setTitle(getString(R.string.system_calibration));
                        dialog.setMessage(getString(R.string.tips_waiting));
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        int waittime = 10;
                        dialog.setMax(waittime);
                        dialog.setProgress(1);
                        dialog.setCancelable(false);
                        dialog.setProgressNumberFormat(null);
                        dialog.setProgressPercentFormat(null);
                        dialog.show();

                        // Ticks every second for 10 s. waitCount starts at 1 and rises on each
                        // tick, moving the bar towards its maximum of 10 before onFinish closes
                        // it.
                        new CountDownTimer(waittime * 1000, 1000) {

                            int waitCount = 1;

                            @Override
                            public void onTick(long millisUntilFinished) {
                                waitCount++;

                                if (DEBUG) {
                                    Log.v(TAG, "Calibration countdown " + (waittime * 1000 - (int) millisUntilFinished) + " " + waitCount);
                                }

                                dialog.setProgress(waitCount);
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                            }
                        }.start();
                    }
                }
            });
            ptzDialog.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    ptzDialog.dismiss();
                }
            });
            ptzDialog.show();
        }

        // Sends 0x0D with the slot index. The slot is marked enabled only when the send returns a
        // count above 0 and the index exists in mSensorList, so the next dialog offers going to
        // it.
        private void recordPosition(int index) {
            if (m_curCamera != null) {
                int nCount = (int) m_curCamera.sendIOCtrl_PTAction(0x0D, index);
                if ((mSensorList != null) && (index < mSensorList.size())) {
                    if (nCount > 0)
                        mSensorList.get(index).enablePosition(true);
                }
            }
        }

        // Sends 0x0C with the slot index, the command that the go-to rows use.
        private void gotoPosition(int index) {
            if (m_curCamera != null) {
                m_curCamera.sendIOCtrl_PTAction(0x0C, index);
            }
        }
    };

    /**
     * Anchor view kept from the last PTZ tap, so the second-level preset popups of i_PT_type 2
     * open at the same place.
     */
    public View save_view = null;
    private View.OnClickListener btnPtzOnClickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            save_view = v;
            // Types 0 and 1 open the preset menu directly, and type 2 opens quickAction0, which
            // leads on to the record or restore menu. Any other type does nothing.
            if (ActivityMain.i_PT_type == 0) {
                quickAction1.show(v);
                quickAction1.setAnimStyle(QuickAction.ANIM_REFLECT);
            } else if (ActivityMain.i_PT_type == 1) {
                quickAction1.show(v);
                quickAction1.setAnimStyle(QuickAction.ANIM_REFLECT);
            } else if (ActivityMain.i_PT_type == 2) {
                quickAction0.show(v);
                quickAction0.setAnimStyle(QuickAction.ANIM_REFLECT);
            }
        }
    };

    //警笛
    private View.OnClickListener btnInstantAlarmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_curCamera != null) {
                // Sends 0 while bInstantAlarmed is true and 1 otherwise. The flag is not changed
                // here, so the next tap depends on whatever updates it from the device.
                m_curCamera.sendIOCtrl_InstantAlarm(bInstantAlarmed ? 0 : 1);
            }
        }
    };

    /*实现2way 免提听筒之间相互切换*/
    private View.OnClickListener btnHandUpOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is set only for RVDP devices with bi-directional intercom, the same
            // devices for which initCamParams creates handset. It swaps audio between speaker and
            // earpiece.
            handset.SwapSpeakerChannel();
        }
    };
    private View.OnClickListener btnIntercommOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_curCamera == null)
                return;

            // From API 23 on, talking needs the runtime RECORD_AUDIO permission. Without it the
            // request dialog is shown and the tap does nothing else.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(ActivityLiveView.this, permissions)) {
                EasyPermissions.requestPermissions(ActivityLiveView.this, getString(R.string.activity_splash_text_1), 100, permissions);
                return;
            }

            // A result of -5004 only shows the busy toast. Any negative result leaves isIntercom
            // unchanged, while 0 or more flips it and the big button's selected state.
            int resultCode = -1;
            if (isIntercom) {
                resultCode = m_curCamera.sendIOCtrl_intercomStop();
            } else {
                resultCode = m_curCamera.sendIOCtrl_intercomStart();
            }
            if (resultCode == -5004) {
                Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
            } else if (resultCode >= 0) {
                isIntercom = !isIntercom;
                btnRvdpIntercomm.setSelected(isIntercom);
            }

            // Orientation follows isIntercom after the attempt. A failed start therefore keeps the
            // screen unlocked, and a failed stop keeps it in portrait.
            if (isIntercom) {
                //对讲锁定竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    };

    //对讲放大倍数
    float[] intercomAmp = new float[]{1.0f, 2.0f, 3.5f};
    /**
     * A long press while talking moves the amplification to the next intercomAmp entry (1.0, 2.0,
     * 3.5, then back to 1.0). It stores the value, updates the button background and sets it on
     * the device. If volumeValue is not in the array, getCurrentIndexIntercomAmp gives 1, so the
     * next step is 3.5.
     */
    private View.OnLongClickListener btnIntercommOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Without a camera or while not talking, the long press is left unconsumed and nothing
            // changes.
            if (m_curCamera == null || !isIntercom)
                return false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(ActivityLiveView.this, permissions)) {
                EasyPermissions.requestPermissions(ActivityLiveView.this, getString(R.string.activity_splash_text_1), 100, permissions);
                return false;
            }

            int index = (getCurrentIndexIntercomAmp() + 1) % intercomAmp.length;
            volumeValue = intercomAmp[index];
            setVolumeControl(volumeValue);
            changeVolumeControlSelector(volumeValue);
            m_curCamera.setIntercomAmp(volumeValue);
            Alert.showToast(ActivityLiveView.this, String.format(Locale.getDefault(), getText(R.string.amplification_factor).toString(), intercomAmp[index]));
            return true;
        }
    };

    /**
     * Permissions required for the intercom.
     */
    String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

    /**
     * Long press recording voice
     */
    private final View.OnTouchListener btnIntercommOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (m_curCamera == null)
                return false;

            try {
                // Push-to-talk: pressing starts the intercom, and releasing or cancelling stops
                // it. isIntercom follows the finger even when the device answers busy with -5004.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(ActivityLiveView.this, permissions)) {
                        EasyPermissions.requestPermissions(ActivityLiveView.this, getString(R.string.activity_splash_text_1), 100, permissions);
                        return false;
                    }

                    int resultCode = m_curCamera.sendIOCtrl_intercomStart();
                    if (resultCode == -5004) {
                        Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
                    }
                    isIntercom = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int resultCode = m_curCamera.sendIOCtrl_intercomStop();
                    if (resultCode == -5004) {
                        Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
                    }
                    isIntercom = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Every path returns false, so the touch is never consumed and the view's own press
            // and click handling still run.
            return false;
        }
    };

    /**
     * 开锁
     */
    private View.OnClickListener btnDoorLockClickListener = (View clickedView) -> {
        // The small and the RVDP door buttons both map to door 1 or door 2 by view id. Any other
        // id returns without sending anything.
        int doorNum = 0;

        switch (clickedView.getId()) {
            case R.id.btnDoorLock1:
            case R.id.btnRvdpDoorLock1:
                doorNum = 1;
                break;
            case R.id.btnDoorLock2:
            case R.id.btnRvdpDoorLock2:
                doorNum = 2;
                break;
            default:
                return;
        }

        // The unlock request carries the bytes of the device_default_admin_psw string resource,
        // encoded with the platform's default charset.
        byte[] pwd = getString(R.string.device_default_admin_psw).getBytes();

        if (m_curCamera != null) {
            int ret = m_curCamera.sendIOCtrl_unlockDoor(doorNum, pwd);
            if (DEBUG) {
                Log.d(TAG, "onClick(): retCode=" + ret);
            }
        }
    };

    /**
     * 灯光开关
     */
    View.OnClickListener btnLightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (m_curCamera == null)
                return;

            int ret = -1;
            // Works out the wanted state first and commits it only when a send returns 0 or more.
            // LightAuto is preferred over LightControl; if neither is supported, ret stays -1 and
            // nothing changes.
            boolean turnOn = !bLightTurnOn;
            if (m_curCamera.mParam.isSupportLightAuto()) {
                ret = m_curCamera.sendIOCtrl_LightAuto(turnOn);
            } else if (m_curCamera.mParam.isSupportLightControl()) {
                ret = m_curCamera.sendIOCtrl_LightControl(turnOn);
            }
            if (ret >= 0) {
                bLightTurnOn = turnOn;
                updateLightDrawable();
            }
        }
    };

    private View.OnClickListener btnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i(TAG, "btnBackOnClickListener...!!!");
            // The back button finishes the activity through checkHomePositionSetted.
            checkHomePositionSetted();
        }
    };

    //视频画质调节
    private View.OnClickListener autoregulationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Accepting the quality hint restarts the 10 s check window and sets
            // bWaitVideoDegrade, so onTimerUpdate stops offering the hint. Quality 0 is requested
            // unless audio-only mode is on.
            m_adjustVideoCount1s = 0;
            bWaitVideoDegrade = true;
            linoutAdjustVideo.setVisibility(View.GONE);
            if (!bAudioOnlyMode) {
                m_curCamera.sendIOCtrl_chgQuality(0);
            }
        }
    };

    /**
     * 通知开关
     */
    private View.OnClickListener ivNotifcationSwitchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While notifications are disabled by the disarmed state, taps do nothing.
            if (bDisableNotification)//相当于关闭通知
                return;

            // GCM status 1 counts as on, the same way setArmedStatus reads it, so apnsEnable is
            // the opposite of the current state. The icon is updated at once with the requested
            // value instead of waiting for a reply.
            int apnsStatus = m_curCamera.getGCMStatus();
            boolean apnsEnable = (apnsStatus != 1);
            m_curCamera.sendIOCtrl_setEventNotifyAPNS(apnsEnable, m_curCamera.getNotificationLocal());
            MyLog.e("", "推送类型的数据=========" + m_curCamera.getNotificationLocal());
            setNotificationStatus(m_curCamera.isArmed(), apnsEnable);

        }
    };

    private View.OnClickListener btnArmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests the opposite of isArmed using the default admin password resource. A
            // waiting dialog stays up for a fixed 1 s, and a negative send result is only logged.
            String admin_pwd = getString(R.string.device_default_admin_psw);
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(getString(R.string.tips_waiting));
            dialog.setCancelable(false);
            if (m_curCamera != null) {
                dialog.show();
                int status = m_curCamera.isArmed() ? 0 : 1;
                int ret = m_curCamera.sendIOCtrl_ArmSetting(status == 1, admin_pwd);
                if (ret < 0) {
                    Log.e(TAG, "Set alarm status failured.");
                }
                new Handler().postDelayed(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }, 1000);
            }
        }
    };

    /**
     * 连续点击10次切换工程模式（显示网络信息）
     */
    private View.OnClickListener onSessionInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every tap counts, and the 10th tap flips ActivityMain.b_Engineering_type in either
            // direction and restarts the count. The flag is static and onStop sets it back to
            // false.
            i_down_type++;
            if (!ActivityMain.b_Engineering_type) {
                if (i_down_type == 10) {
                    i_down_type = 0;
                    ActivityMain.b_Engineering_type = true;
                }
            } else if (ActivityMain.b_Engineering_type && i_down_type == 10) {
                i_down_type = 0;
                ActivityMain.b_Engineering_type = false;
            }
        }
    };

    /**
     * 长按切换工程模式（显示网络信息）
     */
    private View.OnLongClickListener onSessionInfoLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Flips engineering mode at once and refreshes the label. findView registers this
            // listener only when setting 102 is enabled.
            ActivityMain.b_Engineering_type = !ActivityMain.b_Engineering_type;
            updateSessionInfo();
            return true;
        }
    };

    //灯光模式切换: 关 -> 手动开 -> 自动 -> 关
    private View.OnClickListener onLightingLevelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lightingResp == null) {
                return;
            }

            // Statuses 0, 1 and 2 cycle to the next one; any other status is sent unchanged. The
            // new value is only local until updateLightingControl sends it together with the arc's
            // brightness.
            int curStatus = lightingResp.getStatus();
            int newStatus = curStatus;
            switch (curStatus) {
                case 0:
                    newStatus = 1;
                    break;
                case 1:
                    newStatus = 2;
                    break;
                case 2:
                    newStatus = 0;
                    break;
            }

            lightingResp.setStatus(newStatus);
            updateLightingControl();
        }
    };

    //调整照明灯
    private SeekArc.OnSeekArcChangeListener onSeekArcChangeListener = new SeekArc.OnSeekArcChangeListener() {
        @Override
        public void onProgressChanged(SeekArc seekBar, int progress, boolean fromUser) {
            // The drawable follows the arc while the user drags it, but the device is updated only
            // when the finger lifts, so one drag sends one request.
            updateLightingDrawable();
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {

        }

        @Override
        public void onStopTrackingTouch(SeekArc arg0) {
            updateLightingControl();
        }
    };

    private TextView imgArmed;
    /* 负责播放视频 */
    private SphericalVideoPlayer videoPlayer;
    /**
     * 渲染线程就绪后设置解码Surface
     */
    private Handler avs360Handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                m_curCamera.setSurface(videoPlayer.getVideoDecodeSurface());
            }
        }
    };

    /**
     * Created while the activity is constructed, so it is bound to the main looper. The AV and
     * IO-control callbacks post here, which makes this the place where their UI effects run.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // For this event, obj carries a device ID string. Comparing it with m_devID means
                // only this camera's connection changes update the labels.
                case P2PEvent.UPDATE_CONNINFO: {
                    String connInfo = (String) msg.obj;
                    if (connInfo.equals(m_curCamera.m_devID)) {
                        setConnectionInfo(msg.arg1);
                    }
                    break;
                }
                // obj is a session handle. A matching handle with arg1 other than -1 stores the
                // session mode and refreshes the session label.
                case P2PEvent.UPDATE_SESSION_MODE: {
                    int ss = (Integer) msg.obj;
                    if ((ss == m_curCamera.m_sessHandle) && (msg.arg1 != -1)) {
                        mode = msg.arg1;
                        updateSessionInfo();
                    }
                    break;
                }
                // When this session reports buffering, the stream is restarted: stopped if
                // connected, then started again with 1 as the second argument if frames have
                // already arrived, and 0 otherwise.
                case P2PEvent.MSG_AV_ENTERBUFFERING: {
                    int sessHandle = (Integer) msg.obj;
                    if (m_curCamera == null)
                        break;
                    if (sessHandle == m_curCamera.m_sessHandle) {
                        if (m_curCamera.isConnected())
                            m_curCamera.stopAV();
                        m_curCamera.startAV(ActivityMain.m_LiveViewType, m_curCamera.getVideoFrameCount() > 0 ? 1 : 0, (byte) camIndex, 0, 0, false, bSupportFishEyeLens || bUseHWDecoder);
                    }
                    break;
                }
                // Always lays the view out with false, which is the full-screen branch of
                // setupViewInDifferentLayout.
                case P2PEvent.RFRESH_VIDEO_AREA: {
                    setupViewInDifferentLayout(false);
                    break;
                }
                case P2PEvent.MSG_AV_RECORDFAIL: {
                    int sessHandle = (Integer) msg.obj;
                    if (sessHandle == m_curCamera.m_sessHandle) {
                        Alert.showToast(context, getText(R.string.AV_RECORDFAIL).toString());
                    }
                    break;
                }
                case P2PEvent.MSG_AV_MAXCONNECTION: {
                    int sessHandle = (Integer) msg.obj;
                    if (sessHandle == m_curCamera.m_sessHandle) {
                        Alert.showToast(context, getText(R.string.AV_MAXCONNECTION).toString());
                    }
                    break;
                }

                // Custom message sent by updateVFrame for every decoded frame. It counts the frame
                // for the FPS sample and refreshes the resolution label from the frame's size in
                // arg1 and arg2.
                case 5212: {
                    nVWidth = msg.arg1;
                    nVHeigh = msg.arg2;
                    addFPSCount();

                    txvReso.setText(nVWidth + "x" + nVHeigh);
                    break;
                }
                // Any what value without a case above goes to liveViewHandler, which was built
                // with this activity.
                default:
                    liveViewHandler.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Receives every message the switch in handler does not handle itself.
     */
    final LiveViewHandler liveViewHandler = new LiveViewHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 锁屏时显示并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // 保持常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // context is set before reInit because the dialogs and toasts that reInit triggers use it.
        // The reconnect timer starts only after that first setup.
        context = this;
        reInit();
        startReconnTimer();
    }

    /**
     * Shows the shared loading dialog if none exists. It closes at the first of three events: a
     * decoded frame (width known and a frame counted), the camera reporting itself disconnected,
     * or the timeout, which is 5 s if the camera was connected at call time and 80 s otherwise.
     * The checks run every 250 ms, and dismissWaitingDialog also cancels this timer.
     */
    protected void createWaitingDialog() {
        if (wait_dialog == null) {
            wait_dialog = ProgressDialog.show(context, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true);
        }
        if (m_curCamera == null)
            return;

        int countDownMiliSeconds = (m_curCamera.isConnected() ? 5000 : 80000);
        CountDownTimer timer = new CountDownTimer(countDownMiliSeconds, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                if ((nVWidth > 0 && nFrmCount > 0) || (m_curCamera != null && !m_curCamera.isConnected())) {
                    dismissWaitingDialog();
                }
            }

            @Override
            public void onFinish() {
                dismissWaitingDialog();
            }
        };
        mCountDownTimer = timer.start();
    }

    /**
     * Acts only when no waiting dialog exists and channel names are known. The title uses
     * arrayCamName.get(index), the ticks check nothing, and the dialog is closed after 5 s.
     */
    protected void showSwitchCameraWaitingDialog(int index) {
        if (wait_dialog == null) {
            if (arrayCamName.size() <= 0) {
                return;
            }
            String title = arrayCamName.get(index) + " " + getString(R.string.info_connecting);
            wait_dialog = ProgressDialog.show(context, title, getString(R.string.tips_waiting), true);
            wait_dialog.setCancelable(false);
            int overTime = 5000;
            CountDownTimer timer = new CountDownTimer(overTime, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismissWaitingDialog();
                }
            };
            mCountDownTimer = timer.start();
        }
    }

    /**
     * wait_dialog is cleared only if it is showing. A dialog that exists but is not showing stays
     * in the field and stops both create methods from making a new one. The stored timer is
     * cancelled in both cases.
     */
    protected void dismissWaitingDialog() {
        if (wait_dialog != null && wait_dialog.isShowing()) {
            wait_dialog.dismiss();
            wait_dialog = null;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Applies channel names to the title. With no named channel, a dialog closes the activity on
     * OK; with one, the switch button is hidden; with two, it is shown; more than two leave it
     * unchanged. If the intent asked for channel 0 but only channel 1 has a name, channel 1 is
     * selected; for any other intent channel, camIndex is sent as it stands.
     */
    public void setCamIndexInfo() {
        int camIndexIntent = getIntent().getIntExtra("CamIndex", 0);

        ArrayList<String> tmpList = new ArrayList<String>();
        for (int i = 0; i < arrayCamName.size(); i++) {
            if (!TextUtils.isEmpty(arrayCamName.get(i))) {
                tmpList.add(arrayCamName.get(i));
            }
        }

        if (tmpList.size() <= 0) {
            /**提示：未指定多画面
             *
             */
            new QMUIDialog.MessageDialogBuilder(context).setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.liveview_portrait_text_2))
                    .addAction(getText(R.string.btn_ok), (dialog, index12) -> {
                        dialog.dismiss();
                        ActivityLiveView.this.finish();
                    }).create(mCurrentDialogStyle).show();
        } else if (tmpList.size() == 1) {
            linoutCamSwitch.setVisibility(View.GONE);
            txvCameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), tmpList.get(0)));
        } else if (tmpList.size() == 2) {
            linoutCamSwitch.setVisibility(View.VISIBLE);
            txvCameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), tmpList.get(0)));
        }

        if (camIndexIntent == 0) {

            /**
             *通道1未命名而通道2已命名时，自动切换到通道2
             */
            if (arrayCamName.size() == 2 && TextUtils.isEmpty(arrayCamName.get(0)) && !TextUtils.isEmpty(arrayCamName.get(1))) {
                if (m_curCamera == null)
                    return;
                camIndex = 1;
                m_curCamera.sendIOCtrl_chgCamIndex(camIndex, bSoundOn);
                m_curCamera.sendIOCtrl_fetchRemoteCameraBatteryInfo(camIndex);
                txvCameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), arrayCamName.get(1)));
                MyLog.e("", "自己選擇了另外一個攝像頭========" + camIndex);
            }
        } else {
            m_curCamera.sendIOCtrl_chgCamIndex(camIndex, bSoundOn);
            m_curCamera.sendIOCtrl_fetchRemoteCameraBatteryInfo(camIndex);
            if (arrayCamName.size() >= 0 && arrayCamName.size() > camIndex) {
                txvCameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), arrayCamName.get(camIndex)));
            }
        }
    }

    /**
     * isFirstIn skips the rebuild on the first onResume, which follows the setup already done in
     * onCreate. isPauseStop records that onPause or onStop ran, so the next onResume rebuilds
     * everything.
     */
    private boolean isFirstIn = true;
    private boolean isPauseStop = false;
    /**
     * While true, checkCurDevice returns at once. It is set in onPause and stopReconnTimer, and
     * cleared in onResume and startReconnTimer.
     */
    private boolean stopReconCheck = false;
    /**
     * True from the start of a reconnect attempt until updateHandleSession reports a valid session
     * handle for this device or checkCurDevice finds it connected. While it is true, no new
     * attempt is made.
     */
    private boolean isInterruptCur = false;

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        stopReconCheck = false;

        // After a pause or stop, reInit rebuilds the views, listeners and stream that quit
        // released.
        if (isFirstIn) {
            isFirstIn = false;
            isPauseStop = false;
        } else if (isPauseStop) {
            isPauseStop = false;
            reInit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        stopReconCheck = true;
        isPauseStop = true;
        // The 1 s timer stops here and is started again by initCamParams during the reInit of the
        // next onResume.
        stopTimerRefresh();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop()");
        isPauseStop = true;
        if (handset != null) {
            handset.onViaProximitySensor();
        }
        // quit unregisters this activity from the device and stops the stream when the camera is
        // connected. The static engineering flag is reset as well.
        quit();
        ActivityMain.b_Engineering_type = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();

        // releaseLiveView runs quit again, clears m_bEnterLiveView, drops the camera reference and
        // closes the waiting dialog. After that the reconnect timer, the admin dialog and the
        // disarm timer are stopped.
        releaseLiveView();

        stopReconnTimer();

        if (mDlg_auth_admin_pwd != null && mDlg_auth_admin_pwd.isShowing()) {
            mDlg_auth_admin_pwd.dismiss();
            mDlg_auth_admin_pwd = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void releaseLiveView() {
        try {
            stopTimerRefresh();
            if (handset != null) {
                handset.onViaProximitySensor();
            }

            // quit runs before m_curCamera is cleared, because it needs that reference to
            // unregister the listeners and stop the stream.
            quit();
            if (handset != null) {
                handset.setScreenOn();
            }
            if ((m_curCamera != null)) {
                m_curCamera.m_bEnterLiveView = false;
                m_curCamera = null;
            }
            if (wait_dialog != null && wait_dialog.isShowing()) {
                wait_dialog.dismiss();
            }
            wait_dialog = null;
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        } catch (Exception e) {
            // Any exception is printed, and the cleanup steps after it are skipped.
            e.printStackTrace();
        }
    }

    final void initialSetup() {
        Intent data;

        data = getIntent();
        m_curIndex = data.getIntExtra("index", -1);

        nLiveViewType = data.getIntExtra("LiveViewType", 1);

        camIndex = data.getIntExtra("CamIndex", 0);
        MyLog.e("", "得到的下标位置===" + camIndex);

        mRVDP_CancelOthersAudioNotication = data.getIntExtra("EventType", 0);

        if (DEBUG) {
            Log.d(TAG, "initialSetup(), Get event type:" + mRVDP_CancelOthersAudioNotication + " camIndex = " + camIndex);
        }

        // An index outside ms_devs finishes the activity. reInit still runs its later steps, and
        // initCamParams calls finish again because the camera stays null.
        if (m_curIndex < 0 || m_curIndex >= ActivityMain.ms_devs.size()) {
            finish();
            return;
        }

        m_curCamera = ActivityMain.ms_devs.get(m_curIndex);
        mParam = m_curCamera.mParam;
        // Registered before findView()/fillView() send their requests, so a quick answer is not lost.
        m_curCamera.regRecvIOCtrlListener(this);

        // Sound starts on for RVDP devices and off for all others.
        bSoundOn = mParam.isRVDP();

        // Fish-eye rendering is used only when the device reports such a lens and the API level is
        // above 21.
        bSupportFishEyeLens = (mParam.isSupportFishEyeLens() && Build.VERSION.SDK_INT > 21);

        // getVolumeControl reads m_curCamera, so this call must come after the device lookup.
        volumeValue = getVolumeControl();

        if (DEBUG) {
            Log.d(TAG, "initialSetup(), Get amplification=" + volumeValue);
        }

        findView();
    }

    Spinner spnCameraIndex;
    private ArrayAdapter<String> adapterArray;

    //切换仅音频模式
    private LinearLayout linoutVideo;
    private LinearLayout linoutCamSwitch, linoutCameraInfoSet, linoutFunctionsSet;
    LinearLayout linoutRecordingNow;
    LinearLayout linoutArmStatus;                    //撤防状态
    RelativeLayout rlDisarmPrompt;                    //撤防提示
    LinearLayout llRecord;

    /**
     * 用到的控件
     */
    private void findView() {
        // Inflates the portrait layout, binds views and listeners, and ends by calling fillView.
        // Every view that fillView uses must therefore be looked up before that call.
        setContentView(R.layout.liveview_portrait);

        llConversation = findViewById(R.id.llConversation);
        linoutViewArea = findViewById(R.id.linoutViewArea);
        linoutOffline = findViewById(R.id.linoutOffline);
        linoutFunctionsSet = findViewById(R.id.linoutFunctionsSet);
        linoutCameraIndex = findViewById(R.id.linoutCameraIndex);
        linoutArmStatus = findViewById(R.id.liveViewLlArmDisarm);
        rlDisarmPrompt = findViewById(R.id.rlDisarmPrompt);
        linoutAdjustVideo = findViewById(R.id.liveAdjustVideo);
        llRecord = findViewById(R.id.ll_record);
        txvCameraName = findViewById(R.id.txvCameraName);

        //连接状态信息
        txvConnectStatus = findViewById(R.id.txvConnectStatus);
        txvTFStatus = findViewById(R.id.txvTFStatus);
        //分辨率
        txvReso = findViewById(R.id.txvReso);
        txvSound = findViewById(R.id.txvSound);
        txvUnlock1 = findViewById(R.id.txvUnlock1);
        txvUnlock2 = findViewById(R.id.txvUnlock2);
        txvLight = findViewById(R.id.txvLight);
        txvSessionInfo = findViewById(R.id.txvSessionInfo);
        //布撤防
        ivArm = findViewById(R.id.imageViewArmLiveView);

        btnSound = findViewById(R.id.btnSound);
        btnRec = findViewById(R.id.btnRec);
        linoutPTZ = findViewById(R.id.linoutPTZ);
        linouAlarm = findViewById(R.id.linoutAlarm);
        linoutIntercomm = findViewById(R.id.linoutIntercomm);
        linoutDoorLock1 = findViewById(R.id.linoutDoorLock1);
        linoutDoorLock2 = findViewById(R.id.linoutDoorLock2);
        linoutLight = findViewById(R.id.linoutLight);
        //切换视频图像，默认隐藏
        linoutVideo = findViewById(R.id.linoutVideo);
        linoutCamSwitch = findViewById(R.id.linoutCamSwitch);
        btnPtzZero = findViewById(R.id.btnPtzZero);
        //警笛
        btnAlarm = findViewById(R.id.btnAlarm);
        //开锁，喊话
        btnIntercomm = findViewById(R.id.btnIntercomm);
        btnDoorLock1 = findViewById(R.id.btnDoorLock1);
        btnDoorLock2 = findViewById(R.id.btnDoorLock2);
        btnBack = findViewById(R.id.btnBack_Liveview);
        //抓拍
        btnSnapshot = findViewById(R.id.btnSnapshot);
        btnLight = findViewById(R.id.btnLight);
        btnVideo = findViewById(R.id.btnVideo);
        btnRvdpIntercomm = findViewById(R.id.btnIntercommBig);
        btnRvdpHandUp = findViewById(R.id.btnRvdpHandUp);
        btnRvdpDoorLock1 = findViewById(R.id.btnRvdpDoorLock1);
        btnRvdpDoorLock2 = findViewById(R.id.btnRvdpDoorLock2);
        //自动视频画质调节
        btnAdjustVideo = findViewById(R.id.btnLiveAdjustVideo);
        //视频画面切换
        btnCamSwitch = findViewById(R.id.btnCamSwitch);
        //指示视频画面移动方向
        pt_arrow_up = findViewById(R.id.pt_arrow_up);
        pt_arrow_down = findViewById(R.id.pt_arrow_down);
        pt_arrow_left = findViewById(R.id.pt_arrow_left);
        pt_arrow_right = findViewById(R.id.pt_arrow_right);
        autoregulation = findViewById(R.id.autoregulation);
        spnCameraIndex = findViewById(R.id.spnCameraIndex);
        liveViewTitle = findViewById(R.id.toolbar_live);
        txvTitle = findViewById(R.id.txvTitle);

        m_viewLive = (TouchedView) findViewById(R.id.tochvLiveView);
        m_viewLiveHw = (TouchedTextureView) findViewById(R.id.tochvHwDecodeLiveView);

        videoPlayer = (SphericalVideoPlayer) findViewById(R.id.spherical_video_player);

        /**
         * 通知开关
         */
        liveViewNotifcationSwitch = findViewById(R.id.liveViewNotifcationSwitch);
        ivNotifcationSwitch = findViewById(R.id.imageViewNotifcationSwitch);
        ///session显示隐藏
        linoutCameraInfoSet = findViewById(R.id.linoutCameraInfoSet);
        linoutCameraInfoSet.setOnClickListener(onSessionInfoClickListener);
        // The long press on the info area is wired only when setting 102 is enabled.
        if (CommonSettingsActivity.isEnabled(102)) {
            linoutCameraInfoSet.setOnLongClickListener(onSessionInfoLongClickListener);
        }

        linoutFunctionsSet = findViewById(R.id.linoutFunctionsSet);
        linoutRecordingNow = findViewById(R.id.linoutRecordingNow);
        btnSnapshot.setOnClickListener(btnSnapshotOnClickListener);
        btnSound.setOnClickListener(btnSoundOnClickListener);
        btnRec.setOnClickListener(btnRecOnClickListener);
        btnAlarm.setOnClickListener(btnInstantAlarmOnClickListener);
        btnIntercomm.setOnTouchListener(btnIntercommOnTouchListener);
        btnDoorLock1.setOnClickListener(btnDoorLockClickListener);
        btnDoorLock2.setOnClickListener(btnDoorLockClickListener);


        btnVideo.setOnClickListener(btnVideoOnClickListener);
        btnBack.setOnClickListener(btnBackOnClickListener);
        btnCamSwitch.setOnClickListener(btnCamSwitchOnClickListener);

        // RVDP devices with bi-directional intercom get tap-to-toggle, long-press amplification
        // and a speaker swap button. Other RVDP devices get push-to-talk on the same big button.
        if (mParam.isRVDP()) {
            if (mParam.isSupportBiDirectionalIntercom()) {//加喊话
                btnRvdpIntercomm.setOnClickListener(btnIntercommOnClickListener);
                btnRvdpIntercomm.setOnLongClickListener(btnIntercommOnLongClickListener);
                btnRvdpHandUp.setOnClickListener(btnHandUpOnClickListener);
            } else {
                //按住说话
                btnRvdpIntercomm.setOnTouchListener(btnIntercommOnTouchListener);
            }
        }

        btnRvdpDoorLock1.setOnClickListener(btnDoorLockClickListener);
        btnRvdpDoorLock2.setOnClickListener(btnDoorLockClickListener);
        ivArm.setOnClickListener(btnArmOnClickListener);
        ivNotifcationSwitch.setOnClickListener(ivNotifcationSwitchOnClickListener);
        btnAdjustVideo.setOnClickListener(autoregulationOnClickListener);

        pt_arrow_up.setVisibility(View.INVISIBLE);
        pt_arrow_down.setVisibility(View.INVISIBLE);
        pt_arrow_left.setVisibility(View.INVISIBLE);
        pt_arrow_right.setVisibility(View.INVISIBLE);

        rlSeekArc = findViewById(R.id.rlSeekArc);
        waveProgressbar = findViewById(R.id.wpvLightingLevel);
        waveProgressbar.setOnClickListener(onLightingLevelClickListener);
        mSeekArc = findViewById(R.id.seekArc);
        imgArmed = findViewById(R.id.dev_list_ArmStatus);
        imgArmed.setVisibility(View.GONE);


        tvRemoteConnectStatus = findViewById(R.id.tvConnectStatus);
        ivWiFiStrength = findViewById(R.id.ivWiFiStrength);
        ivPowerMode = findViewById(R.id.ivPowerMode);

        /**
         *驱动填充数据
         */
        fillView();
    }

    private TextView tvRemoteConnectStatus;
    ImageView ivPowerMode;
    private ImageView ivWiFiStrength;

    /**
     * Shows or hides each control from the device's capability flags and sends the fetch requests
     * whose replies fill those controls in later. It does nothing unless a camera exists and
     * nLiveViewType is 1.
     */
    private void fillView() {
        if (m_curCamera == null || nLiveViewType != 1)
            return;
        txvTitle.setText(getText(com.qmuiteam.qmui.R.string.app_name).toString());
        txvCameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), getText(R.string.liveview_type_realav).toString()));
        setConnectionInfo(m_curCamera.m_nConnInfo);

        if (bShowUnlockText) {
            txvUnlock1.setText(getString(R.string.unlock) + "1");
            txvUnlock2.setText(getString(R.string.unlock) + "2");
        }

        findViewById(R.id.linoutRemoteCameraInfoSet).setVisibility(mParam.isCameraHub() ? View.VISIBLE : View.GONE);
        findViewById(R.id.liveviewSnapshot).setVisibility(mParam.isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
        findViewById(R.id.linoutManualRecord).setVisibility(mParam.isSupportRecordNow() ? View.VISIBLE : View.GONE);
        findViewById(R.id.liveviewSound).setVisibility(mParam.isSupportAudio() ? View.VISIBLE : View.GONE);
        linoutLight.setVisibility(mParam.isSupportLightAuto() ? View.VISIBLE : View.GONE);
        linouAlarm.setVisibility(mParam.isSupportInstantAlarm() ? View.VISIBLE : View.GONE);
        linoutIntercomm.setVisibility((mParam.isSupportIntercom() && !mParam.isRVDP()) ? View.VISIBLE : View.GONE);

        // The channel row needs more than one channel and the camera_sw_spinner resource flag; the
        // spinner itself only needs more than one channel.
        linoutCameraIndex.setVisibility((mParam.getCameraChannelList().length > 1) && getResources().getBoolean(R.bool.camera_sw_spinner) ? View.VISIBLE : View.GONE);
        spnCameraIndex.setVisibility(mParam.getCameraChannelList().length > 1 ? View.VISIBLE : View.GONE);

        llConversation.setVisibility(mParam.isRVDP() ? View.VISIBLE : View.GONE);
        linoutVideo.setVisibility(getResources().getBoolean(R.bool.define_enabled) && mParam.isRVDP() ? View.VISIBLE : View.GONE);
        linoutCamSwitch.setVisibility((mParam.isCameraHub() && getResources().getBoolean(R.bool.camera_sw_button)) ? View.VISIBLE : View.GONE);
        btnRvdpHandUp.setVisibility((getResources().getBoolean(R.bool.handUpEnabled) && mParam.isSupportBiDirectionalIntercom()) ? View.VISIBLE : View.GONE);
        linoutDoorLock1.setVisibility(mParam.isSupportDoorLock1() ? View.VISIBLE : View.GONE);
        linoutDoorLock2.setVisibility(mParam.isSupportDoorLock2() ? View.VISIBLE : View.GONE);

        linoutAdjustVideo.setVisibility(View.GONE);

        if (bSupportFishEyeLens) {
            initAVS360();
        }

        if (mParam.isSupportAudio()) {
            updateSoundStatus(bSoundOn);
        }

        if (mParam.isSupportBiDirectionalIntercom()) {
            changeVolumeControlSelector(volumeValue);
        }

        if ((mParam.isSupportPTZ()) || (mParam.isSupportPTZ_Advanced())) {
            linoutPTZ.setVisibility(View.VISIBLE);
            findViewById(R.id.pt_linear_layout).setVisibility(View.VISIBLE);
        } else {
            linoutPTZ.setVisibility(View.GONE);
            findViewById(R.id.pt_linear_layout).setVisibility(View.GONE);
        }

        if (!mParam.isSupportRealMultiChannel()) {
            autoregulation.setVisibility(View.GONE);
        }
        // The brightness arc stays hidden until lighting state is available.
        if (lightingResp == null) {
            MyLog.e("", "调整灯光========lightingResp == null=====View.GONE");
            rlSeekArc.setVisibility(View.GONE);
            isShowSeekArc = false;
        }

        if (mParam.isSupportPTZ()) {
            m_curCamera.sendIOCtrl_fetchSensorList();
        }

        // Advanced PTZ uses the preset dialog. Plain PTZ uses the popup menus built by PtAction,
        // whose form depends on ActivityMain.i_PT_type.
        if (mParam.isSupportPTZ_Advanced()) {
            btnPtzZero.setOnClickListener(btnPtzAdvancedOnClickListener);
        } else if (mParam.isSupportPTZ()) {
            btnPtzZero.setOnClickListener(btnPtzOnClickListener);
            PtAction();                                            //云台预置位菜单
        }

        if (mParam.isSupportLightAuto()) {
            btnLight.setOnClickListener(btnLightClickListener);
            updateLightDrawable();
        }

        if (mParam.isSupportLightControl()) {
            bGetLightStatus = true;
            m_curCamera.sendIOCtrl_fetchLightSetting();
        }

        if (mParam.isSupportInstantAlarm()) {
            m_curCamera.sendIOCtrl_fetchSirenStatus();
        }

        // When the device supports security disable, or this app's package name and the model pass
        // CommonUtilities.isArmException, the arm row is shown and fetched. If getAmarmStatus is
        // -1, the row is hidden and only the static icon is set. Every other device hides the row.
        if (m_curCamera.mParam.isSupportSecurityDisable() ||
                (getPackageName().equals("com.torriza.sighthd") && CommonUtilities.isArmException(mParam.getModel()))) {
            if (m_curCamera.getAmarmStatus() == -1) {
                linoutArmStatus.setVisibility(View.GONE);
                setArmedStatus(m_curCamera.isArmed(), false);
            } else {
                linoutArmStatus.setVisibility(View.VISIBLE);
                m_curCamera.sendIOCtrl_fetchArmSetting();
            }
        } else {
            linoutArmStatus.setVisibility(View.GONE);
        }


        MyLog.e("", "调整灯光========isSupportLightControlAdvanced()==" + m_curCamera.mParam.isSupportLightControlAdvanced());
        if (m_curCamera.mParam.isSupportLightControlAdvanced()) {
            m_curCamera.sendIOCtrl_fetchLightingSetting();
            if (Build.VERSION.SDK_INT >= 21) {
                mSeekArc.setClipToOutline(false);
            }

            mSeekArc.setOnSeekArcChangeListener(onSeekArcChangeListener);
        }

        // For camera hubs, battery info is fetched for the current channel and parameters are
        // fetched for every channel.
        if (mParam.isCameraHub()) {
            m_curCamera.sendIOCtrl_fetchRemoteCameraBatteryInfo(camIndex);
            for (int i = 0; i < m_curCamera.getParams().getCameraChannelList().length; i++) {
                m_curCamera.sendIOCtrl_fetchRemoteCameraParameters(i);
            }
        }

        // A spinner choice changes the channel on the device only in live view type 1. camIndex
        // and the title are not updated here.
        spnCameraIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, m_curCamera.getTAG() + " on camera index select, m_nConnInfo=" + m_curCamera.m_nConnInfo);

                if (ActivityMain.m_LiveViewType != 1)
                    return;

                m_curCamera.sendIOCtrl_chgCamIndex(position, bSoundOn);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The adapter is built only once from the parsed channel list. A later fillView reuses it
        // even if the list has changed since.
        String[] cameraChannelList = DeviceParameterManager.getInstance(context).ParseCameraChannelList(mParam.getCameraChannelList());
        if (adapterArray == null) {
            adapterArray = new ArrayAdapter<>(this, R.layout.simple_spinner_item, cameraChannelList);
        }
        adapterArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCameraIndex.setAdapter(adapterArray);
        liveViewNotifcationSwitch.setVisibility(View.VISIBLE);

        /**
         * 获取通知状态
         */
        m_curCamera.sendIOCtrl_fetchEventNotifyAPNS();
    }

    /**
     * Loads the lens parameters from a raw resource, then starts the player's render thread once
     * its texture is available; that thread reports back through avs360Handler. When the texture
     * is destroyed the player releases its resources, and returning false leaves releasing the
     * SurfaceTexture to the code rather than to the TextureView.
     */
    private void initAVS360() {
        InputStream inputStream = this.getApplicationContext().getResources().openRawResource(com.GARTANEX.Avisonic.R.raw.setting_single);
        try {
            videoPlayer.setParameter(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        videoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                videoPlayer.initRenderThread(surface, width, height, avs360Handler);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                videoPlayer.releaseResources();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        videoPlayer.setVisibility(View.VISIBLE);
    }

    /*
     * 听筒/免提切换
     */
    private void initHandset() {
        // An existing helper only re-registers its audio and headset hooks. A new one switches to
        // the earpiece on a proximity event and updates the hand-up button on the UI thread, where
        // selected means the speaker is off.
        if (handset != null) {
            handset.registerAudioManagerAndHeadsetConnection();
        } else {
            handset = new HandsetHelper(context) {
                @Override
                public void onProximityDetect() {
                    handset.changeToHeadset();
                }

                @Override
                public void onSpeakerphoneOn(final boolean isOn) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnRvdpHandUp.setSelected(!isOn);
                        }
                    });
                }
            };
        }
    }

    /**
     * 注册监听并开始播放
     */
    final void initCamParams() {
        Log.v(TAG, "initCamParams, m_curIndex=" + m_curIndex + " m_curCamera=" + m_curCamera + " fishEys=" + bSupportFishEyeLens + " hwDecodec=" + bUseHWDecoder);

        // Registers the three listeners, shows exactly one of the three renderers and attaches the
        // camera to it. Video starts only if the device is already connected; otherwise
        // startPlayVideo is reached through a later reInit that finds the camera connected.
        if (m_curCamera != null) {
            nFrmCount = 0;
            ActivityMain.m_LiveViewType = nLiveViewType;

            spnCameraIndex.setEnabled(true);
            spnCameraIndex.setSelection(camIndex);

            m_curCamera.regAVListener(this);
            m_curCamera.regRecvIOCtrlListener(this);
            m_curCamera.regHandleSessionListener(this);

            if (mParam.isSupportBiDirectionalIntercom()) {
                initHandset();
            }

            if (bSupportFishEyeLens) {
                videoPlayer.setVisibility(View.VISIBLE);
                m_viewLive.setVisibility(View.GONE);
                m_viewLiveHw.setVisibility(View.GONE);
            } else {
                videoPlayer.setVisibility(View.GONE);

                if (bUseHWDecoder) {
                    m_viewLive.setVisibility(View.GONE);
                    m_viewLiveHw.setVisibility(View.VISIBLE);
                    m_viewLiveHw.attachCamera(m_curCamera, 0);
                    m_viewLiveHw.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(m_viewLiveHw));
                } else {
                    //软解码
                    m_viewLive.setVisibility(View.VISIBLE);
                    m_viewLive.attachCamera(m_curCamera, 0);
                    m_viewLiveHw.setVisibility(View.GONE);
                    m_viewLiveHw.setSurfaceTextureListener(null);
                }
            }
            // The refresh timer starts either way, so the labels update while the device is still
            // connecting.
            if (m_curCamera.isConnected()) {
                startPlayVideo();
            }
            startTimerRefresh();
            m_nTimerCount1s = 0;
        } else {
            finish();
        }
    }

    private void startPlayVideo() {
        if (m_curCamera == null) {
            Log.w(TAG, "startPlayVideo, camera == null");
        } else {
            m_curCamera.m_bEnterLiveView = true;

            //实时查看
            int state, quality;

            state = 0;
            // Quality 0 is requested in engineering mode or when m_nConnMode is 0, otherwise 3,
            // and a non-zero event type forces 3. state is always 0.
            if ((ActivityMain.b_Engineering_type) || (m_curCamera.m_nConnMode == 0)) {
                quality = 0;
            } else {
                quality = 3;
            }
            if (mRVDP_CancelOthersAudioNotication != 0) {
                quality = 3;
            }
            m_curCamera.startAV(nLiveViewType, quality, (byte) camIndex, state, mRVDP_CancelOthersAudioNotication, true, (bSupportFishEyeLens || bUseHWDecoder));
            Log.d(TAG, "Start play, quality=" + quality + " bOnGetSnapshot=" + m_curCamera.isGetRealPic());

            // When sound is off, audio is stopped 500 ms later through handler, after startAV has
            // begun.
            if (!bSoundOn) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (m_curCamera != null) {
                            m_curCamera.audioStop();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Undoes initCamParams: detaches the renderer in use and unregisters the listeners. If the
     * camera is connected, it stops any running intercom before stopping AV and audio. Before
     * initialSetup has set mParam, it returns at once.
     */
    final void quit() {
        if (DEBUG) {
            Log.d(TAG, "quit(): ");
        }
        if (mParam == null) {
            return;
        }

        if (mParam.isSupportBiDirectionalIntercom()) {
            handset.unregisterAudioManagerAndHeadsetConnection();
            handset.unregisterProximitySensor();
        }

        if (!bSupportFishEyeLens) {
            if (bUseHWDecoder) {
                if (m_viewLiveHw != null) {
                    m_viewLiveHw.deattachCamera();
                    m_viewLiveHw.setSurfaceTextureListener(null);
                }
            } else {
                if (m_viewLive != null) {
                    m_viewLive.deattachCamera();
                }
            }
        }

        if (m_curCamera != null) {
            m_curCamera.unregRecvIOCtrlListener(ActivityLiveView.this);
            m_curCamera.unregAVListener(ActivityLiveView.this);
            m_curCamera.unregHandleSessionListener(this);
            if (m_curCamera.isConnected()) {
                try {
                    // The flag is cleared before the stop request so the state does not say
                    // talking once the stream is gone.
                    if (isIntercom) {
                        isIntercom = !isIntercom;
                        m_curCamera.sendIOCtrl_intercomStop();
                    }

                    m_curCamera.stopAV();
                    m_curCamera.audioStop();

                } catch (Exception e) {
                    Log.e(TAG, "Fail to stop AV while Back To Device List");
                }
            }
        }

    }

    /**
     * Portrait shows the title, info and function bars and sizes the video to mViewAreaWidth by
     * mViewAreaHeight. Otherwise the window goes full screen and the video area takes
     * ActivityMain.ms_nHeight by ms_nWidth. The fish-eye player is told the new size.
     */
    final void setupViewInDifferentLayout(boolean isPortrait) {
        if (isPortrait) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        int nVisible = isPortrait ? View.VISIBLE : View.GONE;

        if (liveViewTitle != null)
            liveViewTitle.setVisibility(nVisible);

        if (linoutCameraInfoSet != null)
            linoutCameraInfoSet.setVisibility(nVisible);

        if (linoutFunctionsSet != null)
            linoutFunctionsSet.setVisibility(nVisible);

        // A model of 3 or below that is streaming 640x480 gets the ms_nHeightVideoe height instead
        // of the wide one.
        if ((m_curCamera != null) && (m_curCamera.mParam.getModel() <= 3) && (nVWidth == 640) && (nVHeigh == 480))
            mViewAreaHeight = ActivityMain.ms_nHeightVideoe;
        else
            mViewAreaHeight = ActivityMain.ms_nHeightVideoWide;

        if (linoutViewArea != null) {
            ViewGroup.LayoutParams lpv = linoutViewArea.getLayoutParams();
            lpv.width = isPortrait ? mViewAreaWidth : ActivityMain.ms_nHeight;
            lpv.height = isPortrait ? mViewAreaHeight : ActivityMain.ms_nWidth;
            linoutViewArea.setLayoutParams(lpv);
            linoutViewArea.invalidate();
            if (m_curCamera != null) {
                if (bSupportFishEyeLens && videoPlayer != null) {
                    videoPlayer.setPreviewScreenResolution(lpv.width, lpv.height);
                }
            }
        }

        RelativeLayout viewLayout = (RelativeLayout) findViewById(R.id.view_re_layout_parent);
        if (viewLayout != null) {
            ViewGroup.LayoutParams lpv = viewLayout.getLayoutParams();
            lpv.width = isPortrait ? mViewAreaWidth : ActivityMain.ms_nHeight;
            lpv.height = isPortrait ? mViewAreaHeight : ActivityMain.ms_nWidth;
            viewLayout.setLayoutParams(lpv);
            viewLayout.invalidate();
        }
    }

    //设置通知开关图标
    final void setNotificationStatus(boolean armed, boolean isOpenNotification) {
        // With security disable supported, a disarmed device shows the off icon and blocks the
        // switch, while an armed device shows the arm or disarm animation for the notification
        // state. Devices without that support always show the animation. The drawables must be
        // Animatable for the start() call.
        if (mParam.isSupportSecurityDisable()) {
            if (armed) {
                if (isOpenNotification) {
                    ivNotifcationSwitch.setImageResource(R.drawable.animation_arm);
                } else {
                    ivNotifcationSwitch.setImageResource(R.drawable.animation_disarm);
                }
                ((Animatable) ivNotifcationSwitch.getDrawable()).start();
                bDisableNotification = false;

            } else {
                ivNotifcationSwitch.setImageDrawable(getResources().getDrawable(R.drawable.ic_swoff));
                bDisableNotification = true;

            }
        } else {
            if (isOpenNotification) {
                ivNotifcationSwitch.setImageResource(R.drawable.animation_arm);
            } else {
                ivNotifcationSwitch.setImageResource(R.drawable.animation_disarm);
            }
            ((Animatable) ivNotifcationSwitch.getDrawable()).start();
        }
    }

    /**
     * Sets the arm icon, animated or static. For one specific app package it also shows an armed
     * or disarmed label. The disarm prompt then appears for 7 s only on a change from armed to
     * disarmed: armStatus holds the previous state, and isShowDisarmPrompt blocks a second prompt
     * until the timer ends.
     */
    final void setArmedStatus(boolean armed, boolean isAnimated) {
        if (armed) {
            if (isAnimated) {
                ivArm.setImageResource(R.drawable.animation_arm);
            } else {
                ivArm.setImageDrawable(getResources().getDrawable(R.drawable.ic_swon));
            }
            if (context.getPackageName().equals("com.jswpac.chaochien.gcm")) {
                imgArmed.setVisibility(View.VISIBLE);
                imgArmed.setBackgroundResource(R.drawable.btn_normal_armed);
                imgArmed.setText(getString(R.string.btn_armed));
                liveViewNotifcationSwitch.setVisibility(View.VISIBLE);
                rlDisarmPrompt.setVisibility(View.GONE);
                armStatus = true;
                isShowDisarmPrompt = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        } else {
            if (isAnimated) {
                ivArm.setImageResource(R.drawable.animation_disarm);
            } else {
                ivArm.setImageDrawable(getResources().getDrawable(R.drawable.ic_swoff));
            }
            if (context.getPackageName().equals("com.jswpac.chaochien.gcm")) {
                imgArmed.setVisibility(View.VISIBLE);
                imgArmed.setBackgroundResource(R.drawable.btn_normal_disarmed);
                imgArmed.setText(getString(R.string.btn_disarmed));
                if (isShowDisarmPrompt && armStatus) {
                    rlDisarmPrompt.setVisibility(View.VISIBLE);
                    isShowDisarmPrompt = false;
                    if (countDownTimer == null) {
                        countDownTimer = (CountDownTimer) new CountDownTimer(7000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                isShowDisarmPrompt = true;
                                rlDisarmPrompt.setVisibility(View.GONE);
                            }
                        }.start();
                    }
                }
                armStatus = false;
                liveViewNotifcationSwitch.setVisibility(View.GONE);
            }
        }

        if (isAnimated)
            ((Animatable) ivArm.getDrawable()).start();

        // GCM status 1 counts as notifications on when the notification icon is refreshed.
        int nFlag = (m_curCamera.getGCMStatus() == 1) ? 1 : 0;
        setNotificationStatus(armed, (nFlag == 1));
    }

    /**
     * The device gets the bSoundOn field, while the button and label follow the isSoundOn
     * argument; every call in this class passes bSoundOn.
     */
    final void updateSoundStatus(boolean isSoundOn) {
        if (m_curCamera != null) {
            m_curCamera.setSound(bSoundOn);
        }

        if (isSoundOn) {
            btnSound.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_on));
            txvSound.setText(R.string.mute);
        } else {
            btnSound.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_off));
            txvSound.setText(R.string.unmute);
        }
    }

    /**
     * Builds the preset popups for ActivityMain.i_PT_type. Type 0 records and restores one preset
     * with argument 1; type 1 lists record and restore for three presets in one menu; type 2
     * builds quickAction0 as a chooser that opens quickAction1 to record or quickAction2 to
     * restore. Record items send 13 and restore items send 12, the same values that recordPosition
     * and gotoPosition send as 0x0D and 0x0C.
     */
    private void PtAction() {
        if (ActivityMain.i_PT_type == 0) {
            ActionItem item1 = new ActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item2 = new ActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            quickAction1 = new QuickAction(context, QuickAction.VERTICAL);
            quickAction1.addActionItem(item1);
            quickAction1.addActionItem(item2);

            quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (pos == 0) {
                        if (m_curCamera != null) {
                            m_curCamera.sendIOCtrl_PTAction(13, 1);
                        }
                    } else if (pos == 1) {
                        if (m_curCamera != null) {
                            m_curCamera.sendIOCtrl_PTAction(12, 1);
                        }
                    }
                }
            });
        } else if (ActivityMain.i_PT_type == 1) {
            ActionItem item1 = new ActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item2 = new ActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            ActionItem item3 = new ActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item4 = new ActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            ActionItem item5 = new ActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item6 = new ActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            quickAction1 = new QuickAction(context, QuickAction.VERTICAL);
            quickAction1.addActionItem(item1);
            quickAction1.addActionItem(item2);

            quickAction1.addActionItem(item3);
            quickAction1.addActionItem(item4);

            quickAction1.addActionItem(item5);
            quickAction1.addActionItem(item6);

            quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (m_curCamera != null) {
                        // 设置
                        if (pos == 0) {
                            m_curCamera.sendIOCtrl_PTAction(13, POSITION0);
                            // 恢复
                        } else if (pos == 1) {
                            m_curCamera.sendIOCtrl_PTAction(12, POSITION0);
                            // 设置
                        } else if (pos == 2) {
                            m_curCamera.sendIOCtrl_PTAction(13, POSITION1);
                            // 恢复
                        } else if (pos == 3) {
                            m_curCamera.sendIOCtrl_PTAction(12, POSITION1);
                            // 设置
                        } else if (pos == 4) {
                            m_curCamera.sendIOCtrl_PTAction(13, POSITION2);
                            // 恢复
                        } else if (pos == 5) {
                            m_curCamera.sendIOCtrl_PTAction(12, POSITION2);
                        }
                    }
                }
            });
        }

        if (ActivityMain.i_PT_type == 2) {
            ActionItem item1 = new ActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item2 = new ActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            quickAction0 = new QuickAction(context, QuickAction.VERTICAL);
            quickAction0.addActionItem(item1);
            quickAction0.addActionItem(item2);

            quickAction0.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // The chooser branches on actionId (1 or 2), not on the item's position.
                    if (actionId == 1) {
                        quickAction0.dismiss();
                        quickAction1.show(save_view);
                        quickAction1.setAnimStyle(QuickAction.ANIM_REFLECT);
                    } else if (actionId == 2) {
                        quickAction0.dismiss();
                        quickAction2.show(save_view);
                        quickAction2.setAnimStyle(QuickAction.ANIM_REFLECT);
                    }
                }
            });

            ActionItem item6 = new ActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item7 = new ActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            ActionItem item3 = new ActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item4 = new ActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            ActionItem item5 = new ActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionItem item8 = new ActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));

            // The record menu holds items 6, 3 and 5 in that order, so positions 0 to 2 map to
            // POSITION0 to POSITION2. The restore menu is built the same way from items 7, 4 and
            // 8.
            quickAction1 = new QuickAction(context, QuickAction.VERTICAL);
            quickAction1.addActionItem(item6);
            quickAction1.addActionItem(item3);
            quickAction1.addActionItem(item5);

            // 设置预置位
            quickAction1.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (m_curCamera != null) {
                        if (pos == 0) {
                            m_curCamera.sendIOCtrl_PTAction(13, POSITION0);
                        } else if (pos == 1) {
                            m_curCamera.sendIOCtrl_PTAction(13, POSITION1);
                        } else if (pos == 2) {
                            m_curCamera.sendIOCtrl_PTAction(13, POSITION2);
                        }
                    }
                }
            });

            quickAction2 = new QuickAction(context, QuickAction.VERTICAL);
            quickAction2.addActionItem(item7);
            quickAction2.addActionItem(item4);
            quickAction2.addActionItem(item8);

            // 恢复预置位
            quickAction2.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    if (m_curCamera != null) {
                        if (pos == 0) {
                            m_curCamera.sendIOCtrl_PTAction(12, POSITION0);
                        } else if (pos == 1) {
                            m_curCamera.sendIOCtrl_PTAction(12, POSITION1);
                        } else if (pos == 2) {
                            m_curCamera.sendIOCtrl_PTAction(12, POSITION2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true while the keyguard restricts input.
     */
    public static final boolean isScreenLocked(Context c) {
        KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Only finishes the activity. The back button and the back key both end up here.
     */
    private void checkHomePositionSetted() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than portrait counts as landscape, and the layout switches to
        // match. For PTZ devices, any open preset popups are closed.
        b_transverse = (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT);

        setupViewInDifferentLayout(!b_transverse);

        if (m_curCamera.mParam.isSupportPTZ()) {
            if (quickAction0 != null) {
                quickAction0.dismiss();
            }
            if (quickAction1 != null) {
                quickAction1.dismiss();
            }
            if (quickAction2 != null) {
                quickAction2.dismiss();
            }
        }
    }

    /**
     * Finds volumeValue in intercomAmp by exact float match and returns 1 if it is absent. For
     * example, 3.5 gives 2, so the next long press wraps to index 0, which is 1.0.
     */
    private int getCurrentIndexIntercomAmp() {
        int index = 1;

        for (int i = 0; i < intercomAmp.length; i++) {
            if (intercomAmp[i] == volumeValue) {
                index = i;
                break;
            }
        }

        return index;
    }

    //管理员密码验证对话框
    public void loadAdminPasswdDialog() {
        // Replaces any open password dialog. Tapping OK with an empty field shows a toast and
        // keeps the dialog open. Otherwise the password is stored in oldPwd and used for the
        // arming toggle, with a 1 s waiting dialog, and the password dialog stays open.
        if (mDlg_auth_admin_pwd != null && mDlg_auth_admin_pwd.isShowing()) {
            mDlg_auth_admin_pwd.dismiss();
            mDlg_auth_admin_pwd = null;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.auth_admin_passwd, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.dialog_AuthAdminPasswd);
        final EditText textview = view.findViewById(R.id.edtAdminPassword);

        view.findViewById(R.id.btnOK).setOnClickListener((View okClickView) -> {
            String pwd = textview.getText().toString();
            if (pwd.length() == 0) {
                Toast.makeText(context, R.string.tips_input_password, Toast.LENGTH_SHORT).show();
                return;
            }

            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(getString(R.string.tips_waiting));
            dialog.setCancelable(false);
            if (m_curCamera != null) {
                dialog.show();
                oldPwd = pwd;
                int status = m_curCamera.isArmed() ? 0 : 1;
                int ret = m_curCamera.sendIOCtrl_ArmSetting(status == 1, pwd);
                if (ret < 0) {
                    Log.e(TAG, "Set alarm status failured.");
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 1000);
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener((View cancelClickView) -> {
            mDlg_auth_admin_pwd.dismiss();
        });

        // Built as non-cancelable, so only the Cancel button closes it.
        mDlg_auth_admin_pwd = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setView(view).create();
        mDlg_auth_admin_pwd.show();
    }

    /**
     * Reads the stored amplification for the current device from the database, which is why
     * m_curCamera must already be set.
     */
    private float getVolumeControl() {
        DatabaseHelper helper = new DatabaseHelper(this);
        float amp = helper.GetIntercomAmplification(m_curCamera.getDev_id1());
        helper.close();
        return amp;
    }

    /**
     * Stores the amplification for the current camera and is skipped when there is none.
     */
    private void setVolumeControl(float amp) {
        if (m_curCamera != null) {
            DatabaseHelper.updateIntercomAmplification(context, amp, m_curCamera.get_id());
        }
    }

    //背景图片
    private void changeVolumeControlSelector(float volumeValue) {
        // 1.0 and 3.5 are exact in float, so these equality tests match the values taken from
        // intercomAmp.
        if (volumeValue == 3.5) {
            btnRvdpIntercomm.setBackgroundResource(R.drawable.btn_selor_2_way_intercom_high);
        } else if (volumeValue == 1.0) {
            btnRvdpIntercomm.setBackgroundResource(R.drawable.btn_selor_2_way_intercom_low);
        } else {
            btnRvdpIntercomm.setBackgroundResource(R.drawable.btn_selor_2_way_intercom_default);
        }
    }

    //调整灯光
    private void updateLightingControl() {
        // Copies the arc's progress into lightingResp as brightness, sends the whole object, and
        // then redraws the wave.
        if (m_curCamera != null && lightingResp != null) {
            int value = mSeekArc.getProgress();
            lightingResp.setBrightness(value);
            m_curCamera.sendIOCtrl_LightingControl(lightingResp.getBytes());
            updateLightingDrawable();
        }
    }

    //灯泡图片切换
    final void updateLightDrawable() {
        if (bLightTurnOn) {
            btnLight.setBackground(getResources().getDrawable(R.drawable.btn_selor_light_on));
            txvLight.setText(getText(R.string.light_on).toString());
        } else {
            btnLight.setBackground(getResources().getDrawable(R.drawable.btn_selor_light_off));
            txvLight.setText(getText(R.string.light_off).toString());
        }
    }

    /**
     * Redraws only while progress is within 0 to 100. Status 2 shows the auto style at 100, status
     * 0 shows an empty wave, and any other status shows the brightness with a floor of 5: progress
     * 3 shows 5 and "5%", while 42 shows 42 and "42%".
     */
    final void updateLightingDrawable() {
        if (lightingResp == null)
            return;

        int value = mSeekArc.getProgress();
        if (waveProgressbar != null && (value >= 0 && value <= 100)) {
            int status = lightingResp.getStatus();
            if (status == 2) {
                //自动
                waveProgressbar.setWaveBackground(ContextCompat.getDrawable(context, R.drawable.bg_light_level));
                waveProgressbar.setWaveColor("#FFFF4019");
                waveProgressbar.setWave(0, 30);
                waveProgressbar.setText("#FFFF4019", 40);
                waveProgressbar.setCurrent(100, getString(R.string.light_status_auto));

            } else if (status == 0) {
                //关闭
                waveProgressbar.setWaveBackground(ContextCompat.getDrawable(context, R.drawable.btn_light_line_off));
                waveProgressbar.setWaveColor("#FFFFDF3F");
                waveProgressbar.setWave(0, 30);
                waveProgressbar.setText("#FFFFFFFF", 40);
                waveProgressbar.setCurrent(0, "");

            } else {
                waveProgressbar.setWaveBackground(ContextCompat.getDrawable(context, R.drawable.bg_light_level));
                waveProgressbar.setWave(0, 30);
                waveProgressbar.setWaveColor("#FFFFDF3F");
                waveProgressbar.setCurrent(value > 5 ? value : 5, value > 5 ? value + "%" : "5%");

            }
        }
    }

    //保存图片==>Android Q逻辑
    public static boolean saveImageForQ(Bitmap bmpImage) {
        // Inserts a MediaStore image row named by getFileNameWithTime under Pictures/, then writes
        // the bitmap as JPEG at quality 100 through the returned URI. A null URI or an I/O error
        // returns false. The RELATIVE_PATH column exists from API 29 on, and the snapshot caller
        // reaches this only when SDK_INT is above 29.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, getFileNameWithTime());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, "CameraImage.jpg");
        //Images.Media.DATA在android Q后无法写入
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        values.put(MediaStore.Images.Media.IS_PENDING, false);
        Uri extrenalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = MainApplication.getInstance().getContentResolver();
        Uri uri = cr.insert(extrenalUri, values);
        if (uri == null) {
            return false;
        }
        OutputStream os;
        try {
            os = MainApplication.getInstance().getContentResolver().openOutputStream(uri);
            bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //保存图片==>Android Q以下的逻辑
    public static boolean saveImage(String fileName, Bitmap bmp) {
        // Writes the bitmap as JPEG at quality 80 to the given path. Any exception, including a
        // missing directory, gives false, and the stream is closed whenever it was opened.
        if (fileName == null || fileName.length() == 0) {
            return false;
        }

        FileOutputStream fos = null;
        boolean saveOK = false;
        try {
            fos = new FileOutputStream(fileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            saveOK = true;
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return saveOK;
    }

    //以当前时间作为图片名称
    public static String getFileNameWithTime() {
        // Builds the year, zero-padded month and day, then '_', zero-padded hour, minute and
        // second, then '_' and the unpadded milliseconds. For example, 9:05:03 with 7 ms gives a
        // name ending in _090503_7.jpg.
        Calendar c = Calendar.getInstance();
        int month, day, hour, minute, second, millisecond;
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        millisecond = c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(c.get(Calendar.YEAR));
        if (month < 10)
            sb.append('0');
        sb.append(month);
        if (day < 10)
            sb.append('0');
        sb.append(day);
        sb.append('_');

        if (hour < 10)
            sb.append('0');
        sb.append(hour);

        if (minute < 10)
            sb.append('0');
        sb.append(minute);

        if (second < 10)
            sb.append('0');
        sb.append(second);
        sb.append("_");
        sb.append(millisecond);

        sb.append(".jpg");
        return sb.toString();
    }

    //sd卡准备就绪
    public static boolean isSDCardValid() {
        // True only when the primary external storage state is MEDIA_MOUNTED, so a read-only mount
        // counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and still passes the event on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DEBUG)
                Log.d(TAG, "onKeyDown(): KeyEvent.KEYCODE_BACK");
            checkHomePositionSetted();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called for each decoded frame. Only the frame size is sent to handler as message 5212, and
     * the bitmap is not kept.
     */
    @Override
    public void updateVFrame(final Bitmap bmp, Object user) {
        Message msg = handler.obtainMessage();
        msg.what = 5212;
        msg.arg1 = bmp.getWidth();
        msg.arg2 = bmp.getHeight();
        handler.sendMessage(msg);
    }

    /**
     * Forwards AV state changes to handler unchanged: the type becomes what and the camera
     * argument goes in obj. The handler's cases read obj as a device ID string for UPDATE_CONNINFO
     * and as an Integer handle for the session events.
     */
    @Override
    public void updateAVInfo(int UpdateType, Object camera, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = UpdateType;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = camera;
        handler.sendMessage(msg);
    }

    /**
     * Uses the same packing as updateAVInfo, with p2pType in arg1 and size in arg2.
     */
    @Override
    public void updateAVInfo2(int state, Object user, int p2pType, int size) {

        Message msg = handler.obtainMessage();
        msg.what = state;
        msg.arg1 = p2pType;
        msg.arg2 = size;
        msg.obj = user;
        handler.sendMessage(msg);
    }

    /**
     * Forwards an IO-control reply: the first argument becomes what, and the payload goes in the
     * message data under "data". The Bundle is left out when buf is null.
     */
    @Override
    public void onRecvIOCtrlData(int sessHandle, Object camera, byte[] buf) {
        Message msg = handler.obtainMessage();
        msg.what = sessHandle;
        msg.obj = camera;
        if (buf != null) {
            Bundle data = new Bundle();
            data.putByteArray("data", buf);
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }

    @Override
    public void updateHandleSession(P2PDev dev, int sessHandle) {
        // A non-negative handle for the same device ID ends the wait for a pending reconnect, so
        // checkCurDevice may try again if the link drops later.
        if ((dev != null) && (!TextUtils.isEmpty(dev.m_devID))) {
            if ((m_curCamera != null) && (!TextUtils.isEmpty(m_curCamera.m_devID)) && (dev.m_devID.equals(m_curCamera.m_devID)) && (sessHandle >= 0)) {
                isInterruptCur = false;
            }
        }
    }

    @Override
    public void onTimerUpdate() {
        // Runs once per TimerRefresh tick, which startTimerRefresh sets to 1000 ms. Every
        // FPS_TIME_SPAN ticks it samples FPS and bitrate, and every 10 ticks it checks whether to
        // offer lower quality.
        m_nTimerCount1s++;
        m_adjustVideoCount1s++;
        updateSessionInfo();

        int refreshRateSecond = FPS_TIME_SPAN;
        if ((m_nTimerCount1s % refreshRateSecond) == 0) {
            m_nTimerCount1s = 0;

            calculateFPS(refreshRateSecond);

            if (m_curCamera != null) {
                mCurReadByte = m_curCamera.getTotalReceiveAvData();
                // For example, 400000 new bytes over the 2-tick span gives nBps of 200000 bytes
                // per second.
                nBps = (mCurReadByte - mLastReadByte) / refreshRateSecond;
                mLastReadByte = mCurReadByte;
            }
        }

        // If every sample is below 5 FPS, nLowSpeedCount is 5 at tick 10, which is not above 5, so
        // the earliest hint comes at tick 20, when the count is 10. The hint also needs a stream
        // larger than 640x480 in both dimensions, a connected camera, and bWaitVideoDegrade still
        // false. In every other case the hint row is hidden.
        if ((m_adjustVideoCount1s % (AUTO_ADJUST_QUALITY_COUNT * FPS_TIME_SPAN)) == 0) {
            m_adjustVideoCount1s = 0;

            //画面自动切换
            if ((!bWaitVideoDegrade) && (m_curCamera != null) && m_curCamera.isConnected() && (nLowSpeedCount > 5)) {
                if ((nVWidth > 640) && (nVHeigh > 480)) {
                    nLowSpeedCount = 0;
                    bWaitVideoDegrade = true;
                    if (m_curCamera.mParam.isSupportRealMultiChannel()) {//提示调节画质
                        showAdjustVideoQualityDialog();
                    }
                }
            } else {
                //引导: 观看视频, 关闭自动视频画质调节功能
                linoutAdjustVideo.setVisibility(View.GONE);
            }
        }
    }

    public void hidePTArrow() {
        pt_arrow_up.setVisibility(View.GONE);
        pt_arrow_down.setVisibility(View.GONE);
        pt_arrow_left.setVisibility(View.GONE);
        pt_arrow_right.setVisibility(View.GONE);
    }

    /**
     * Shows the arrow for m_PTCMD 1 to 4 (up, down, left, right) and hides all arrows again after
     * 300 ms.
     */
    public void showPTArrow() {
        pt_arrow_up.setVisibility(View.GONE);
        pt_arrow_down.setVisibility(View.GONE);
        pt_arrow_left.setVisibility(View.GONE);
        pt_arrow_right.setVisibility(View.GONE);
        if (m_PTCMD == 1) {
            pt_arrow_up.setVisibility(View.VISIBLE);
        } else if (m_PTCMD == 2) {
            pt_arrow_down.setVisibility(View.VISIBLE);
        } else if (m_PTCMD == 3) {
            pt_arrow_left.setVisibility(View.VISIBLE);
        } else if (m_PTCMD == 4) {
            pt_arrow_right.setVisibility(View.VISIBLE);
        }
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
     * The label text and color come from the nConnInfo argument, but the buttons follow
     * m_curCamera.m_nConnInfo: only 5099, which getInfoString labels info_connected, enables them.
     * When they are disabled, the resolution and session labels are cleared and the offline
     * overlay is shown.
     */
    final void setConnectionInfo(int nConnInfo) {
        if (m_curCamera != null) {
            txvConnectStatus.setText(getInfoString(context, nConnInfo));
            txvConnectStatus.setTextColor(ActivityMain.getInfoColor(context, nConnInfo));

            if (m_curCamera.m_nConnInfo == 5099)
                nConnInfo = 1;
            else
                nConnInfo = 0;

            btnSnapshot.setEnabled((nConnInfo == 1));
            btnSound.setEnabled((nConnInfo == 1));
            btnRec.setEnabled((nConnInfo == 1));
            btnPtzZero.setEnabled((nConnInfo == 1));
            btnAlarm.setEnabled((nConnInfo == 1));
            btnIntercomm.setEnabled((nConnInfo == 1));
            btnDoorLock1.setEnabled((nConnInfo == 1));
            btnDoorLock2.setEnabled((nConnInfo == 1));
            btnLight.setEnabled((nConnInfo == 1));
            btnVideo.setEnabled((nConnInfo == 1));
            btnCamSwitch.setEnabled((nConnInfo == 1));

            btnRvdpIntercomm.setEnabled((nConnInfo == 1));
            btnRvdpDoorLock1.setEnabled((nConnInfo == 1));
            btnRvdpDoorLock2.setEnabled((nConnInfo == 1));

            if (nConnInfo == 1) {
                spnCameraIndex.setEnabled(true);
                linoutOffline.setVisibility(View.GONE);
            } else {
                txvReso.setText("");
                txvSessionInfo.setText("");
                linoutOffline.setVisibility(View.VISIBLE);
                linoutRecordingNow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a connection code to a string resource, with unknown codes falling back to
     * info_session_closed; 5005 reads as info_connect_fail only in engineering mode. For 5099 it
     * also shows the insert-SD-card label and hides the recording indicator when manual recording
     * is unavailable.
     */
    public String getInfoString(Context context, int nConnInfo) {
        int nText;

        switch (nConnInfo) {
            case 5099:
                nText = R.string.info_connected;
                if ((m_curCamera != null) && (!m_curCamera.isManuRecable())) {
                    txvTFStatus.setText(getString(R.string.InsertSDCard));
                    txvTFStatus.setVisibility(View.VISIBLE);
                    linoutRecordingNow.setVisibility(View.GONE);
                } else {
                    txvTFStatus.setVisibility(View.GONE);
                }
                break;
            case 5001:
                nText = R.string.info_connecting;
                break;
            case 5003:
                nText = R.string.info_connect_wrong_did;
                break;
            case 5004:
                nText = R.string.info_connect_wrong_pwd;
                break;
            case 5005:
                if (ActivityMain.b_Engineering_type)
                    nText = R.string.info_connect_fail;
                else
                    nText = R.string.info_session_closed;
                break;
            case 5002:
                nText = R.string.tips_no_network;
                break;
            default:
                nText = R.string.info_session_closed;
                break;
        }
        return context.getString(nText);
    }

    /**
     * Engineering mode or setting 102 gives a detailed label: FPS to one decimal, bitrate, average
     * speed, FIFO depths, remote network info and firmware. Otherwise the label shows only the
     * mode, N and a Poor, Normal or Good rating.
     */
    final void updateSessionInfo() {
        String mode_str;
        if (mode == 0) {
            mode_str = getText(R.string.Direct_Connection).toString();
        } else if (mode == 1) {
            mode_str = getText(R.string.Relay_Connection).toString();
        } else {
            return;
        }

        String sessionInfo;
        if (ActivityMain.b_Engineering_type || CommonSettingsActivity.isEnabled(102)) {
            findViewById(R.id.linoutSessionInfoSet).setVisibility(View.VISIBLE);

            String sHumanReadableByteCount = Packet.humanReadableByteCount(nBps, true);
            String dataAvrg = Packet.humanReadableByteCount(m_curCamera.getAvgReceiveAvDataBps(), true);
            sessionInfo = String.format(Locale.US, "%s, N=%d, %sFPS, %s/s", mode_str, onlineNum, FormatFPS(nFrmFPS), sHumanReadableByteCount);
            sessionInfo += "\nNet speed:" + dataAvrg;
            sessionInfo += "\nFIFO video:" + m_curCamera.getFifoVideo() + " audio:" + m_curCamera.getFifoAudio();
            sessionInfo += m_curCamera.getRemoteNetInfo();
            sessionInfo += "\nFW:" + m_curCamera.getCameraFw();
        } else {
            findViewById(R.id.linoutSessionInfoSet).setVisibility(View.INVISIBLE);
            sessionInfo = String.format(Locale.US, "%s, N=%d, %s", mode_str, onlineNum, evaluateFPS(nFrmFPS));
        }

        txvSessionInfo.setText(sessionInfo);

        // For camera hubs the Wi-Fi icon uses FPS bands: above 0 up to 5, above 5 and below 15, 15
        // or more, and 0 or less. The status text reads live whenever FPS is above 0.
        if (m_curCamera.getParams().isCameraHub()) {
            if (nFrmFPS > 0 && nFrmFPS <= 5) {
                ivWiFiStrength.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.img_wifi_01));
            } else if (nFrmFPS > 5 && nFrmFPS < 15) {
                ivWiFiStrength.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.img_wifi_02));
            } else if (nFrmFPS >= 15) {
                ivWiFiStrength.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.img_wifi_03));
            } else {
                ivWiFiStrength.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.img_wifi_04));
            }
            tvRemoteConnectStatus.setText(getText(nFrmFPS > 0 ? R.string.info_live : R.string.tips_wifi_disconnect));
        }
    }

    /**
     * Synchronized on the activity, the same lock calculateFPS takes, so a frame counted during a
     * sample is not lost between reading the count and resetting it.
     */
    final synchronized void addFPSCount() {
        nFrmCount++;
    }

    /**
     * Does nothing in audio-only mode. Otherwise it plays the default notification sound, shows
     * the hint row, and blinks the autoregulation view every 400 ms for about 2.1 s before hiding
     * it.
     */
    private void showAdjustVideoQualityDialog() {
        if (bAudioOnlyMode)
            return;

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        linoutAdjustVideo.setVisibility(View.VISIBLE);
        autoregulation.setVisibility(View.INVISIBLE);
        new CountDownTimer(2100, 400) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (autoregulation.getVisibility() == View.VISIBLE) {
                    autoregulation.setVisibility(View.INVISIBLE);
                } else if (autoregulation.getVisibility() == View.INVISIBLE) {
                    autoregulation.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                autoregulation.setVisibility(View.GONE);
                this.cancel();
            }
        }.start();
    }

    /**
     * For example, 18 frames over a span of 2 gives 9.0 FPS and resets nLowSpeedCount, while 6
     * frames gives 3.0 and adds one to it. A span of 0 or less is ignored.
     */
    private void calculateFPS(int timeSpan) {
        if (timeSpan <= 0)
            return;

        synchronized (this) {
            nFrmFPS = ((nFrmCount * 1.0) / timeSpan);
            nFrmCount = 0;
            if (nFrmFPS < 5) {
                nLowSpeedCount++;
            } else {
                nLowSpeedCount = 0;
            }
        }
    }

    private String FormatFPS(double fFPS) {
        return String.format(Locale.US, "%.1f", fFPS);
    }

    /**
     * Exactly 5 FPS rates as Poor, because the Normal band starts above 5.
     */
    private String evaluateFPS(double fFPS) {
        String s = getText(R.string.Poor).toString();

        if ((fFPS > 5) && (fFPS < 15))
            s = getText(R.string.Normal).toString();
        else if (fFPS >= 15)
            s = getText(R.string.Good).toString();

        return s;
    }

    /**
     * Stops any running timer first, so repeated reInit calls leave just one 1 s timer calling
     * onTimerUpdate.
     */
    private void startTimerRefresh() {
        stopTimerRefresh();
        timerRefresh = new TimerRefresh(this);
        timerRefresh.startTimer(1000);
    }

    private void stopTimerRefresh() {
        if (timerRefresh != null) {
            timerRefresh.stopTimer();
            timerRefresh = null;
        }
    }

    /**
     * The order matters: initialSetup must find the device and bind the views before the layout,
     * the listeners and the waiting dialog use them. arrayCamName is emptied before anything else.
     */
    private void reInit() {
        arrayCamName.clear();
        initialSetup();
        setupViewInDifferentLayout(ActivityMain.isPortrait(this));
        initCamParams();
        createWaitingDialog();
    }

    /**
     * Runs checkCurDevice on a Timer thread 1 s after start and every 3 s after that. Exceptions
     * inside the task are caught and printed, because an uncaught one would end the Timer's thread
     * and with it the schedule.
     */
    private void startReconnTimer() {
        try {
            stopReconnTimer();
            stopReconCheck = false;
            reconnTimerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        checkCurDevice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            reconnTimer = new Timer();
            reconnTimer.schedule(reconnTimerTask, 1000, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopReconCheck is set first, so a run already in progress returns early; then the task and
     * the timer are cancelled.
     */
    private void stopReconnTimer() {
        try {
            stopReconCheck = true;
            if (reconnTimerTask != null) {
                reconnTimerTask.cancel();
                reconnTimerTask = null;
            }
            if (reconnTimer != null) {
                reconnTimer.cancel();
                reconnTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Timer reconnTimer = null;
    private TimerTask reconnTimerTask = null;

    /**
     * Runs on the timer thread. When the camera is down and no attempt is pending, the old
     * connection is stopped and a new one is started; a connected camera clears the pending flag.
     */
    private synchronized void checkCurDevice() {
        if (m_curCamera == null || stopReconCheck)
            return;

        if (!m_curCamera.isConnected()) {
            if (!isInterruptCur) {
                m_curCamera.stopConn(true);
                reconnCurDevice();
            }
        } else {
            isInterruptCur = false;
        }
    }

    /**
     * Stores network availability in the static P2PDev flag. Only when the network is up does it
     * mark an attempt as pending, start the connection with 500, and post reInit to handler, so
     * the views are rebuilt on the handler's thread.
     */
    private synchronized void reconnCurDevice() {                         //连接当前设备
        P2PDev.ms_bNetworkAvailable = isNetworkAvailable(null);
        if (isNetworkAvailable(null)) {
            isInterruptCur = true;
            m_curCamera.startConn(500);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    reInit();
                }
            });
        }
    }

    /**
     * Passes ssid straight to NetUtil; both calls in this class pass null.
     */
    private boolean isNetworkAvailable(int ssid[]) {
        return NetUtil.isNetworkAvailable(ssid);
    }
}
