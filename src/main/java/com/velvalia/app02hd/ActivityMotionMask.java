/*
 * Lets the user edit a camera's motion mask, privacy mask, or region-of-interest and non-interest
 * rectangles over a snapshot taken from the stream, then writes the result back to the device.
 * onCreate reads the device index and mask type from the intent, registers this activity as the
 * device's AV and IO-control listener, and requests a snapshot. It then either applies a mask
 * passed in the intent or asks the device for its current setting. Device callbacks become
 * Messages handled by one Handler, whose replies fill the DrawView and the snapshot image. Motion
 * and privacy masks are sent by SubmitClickListener, while ROI coordinates are sent when leaving
 * through quit().
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.utility.AlertDialogCreater;
import com.lorsatec.view.BaseActivity;
import com.lorsatec.view.DrawView;
import com.p2p.extend.Ex_IOCTRLMotionMask;
import com.p2p.extend.Ex_IOCTRLPrivateMask;
import com.p2p.extend.Ex_IOCTRLROI;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;

import jsw.android.os.CountDownTimer;

public class ActivityMotionMask extends BaseActivity implements IAVListener, IRecvIOCtrlListener {
    private static final String TAG = ActivityMotionMask.class.getSimpleName();

    private static final int HANDLER_FINISH = 2001;
    private static final int HANDLER_CANCEL = 2002;

    /**
     * Starting budget for automatic snapshot re-requests after a timeout, consumed in the handler.
     */
    private static final int RETRY_COUNT = 3;

    private RelativeLayout maskViewLayoutRoot;
    private Button motionMaskBtnBack;
    private Button btnSave;
    private TextView motionMaskTvTitle;

    private LinearLayout msWaitingSnapsoht;
    private ImageView motionMaskIvSnapshot;
    DrawView motionMaskDrawView;
    private Button motionMaskButtonClean;
    private Button motionMaskButtonTwoFifthsOfTheRight;
    private Button motionMaskThreeFifthsOfTheLeft;
    private TextView motionMaskBtnRefresh;
    private TextView motionMaskBtnSubmit;

    private ProgressDialog mWaitingDialog;

    private CountDownTimer loadingCountDown;

    //RoiSetting Control
    private TextView roiTipTitle;
    private TextView roiTips;

    private ImageView ivRoiZoneFull;
    private ImageView ivRoiZone1Del;
    private ImageView ivRoiZone2Del;
    private ImageView ivRoiZone3Del;

    private TextView tvRoiZone1;
    private TextView tvRoiZone2;
    private TextView tvRoiZone3;

    private LinearLayout maskControlLayoutRoot;
    private LinearLayout roiControlLayoutRoot;

    final Context context = this;

    private P2PDev m_curCamera = null;

    /**
     * Remaining automatic retries. It is decremented in the handler and never reset, so manual
     * refreshes draw on the same budget.
     */
    private int loadPicRetry = RETRY_COUNT;

    /**
     * Keeps the ROI record as loaded from the intent or the device, so updateRoiRectangle can
     * replace the rectangle for the current maskType and send the record back with getBytes().
     */
    private final Ex_IOCTRLROI roiResp = new Ex_IOCTRLROI();

    /**
     * 0 is the motion mask, 1 the privacy mask, 2 ROI and 3 RONI, as the branches in onCreate and
     * updateRoiRectangle treat it.
     */
    private int maskType;

    /**
     * True when the caller passed the current mask in the intent extras, in which case the device
     * is not queried for it.
     */
    private boolean bPrevLoadMask;

    /**
     * Shared by Back and Save, so both leave through quit() and its ROI send.
     */
    View.OnClickListener onBackClickListener = view -> quit();

    View.OnClickListener onMaskClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.motionMaskButtonClean) {
                motionMaskDrawView.cleanMask();
            } else if (id == R.id.motionMaskButtonTwoFifthsOfTheRight) {
                motionMaskDrawView.setTwoFifthsOfTheRight();
            } else if (id == R.id.motionMaskThreeFifthsOfTheLeft) {
                motionMaskDrawView.setThreeFifthsOfTheLeft();
            }
        }
    };

    View.OnClickListener onRoiZoneSettingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ivRoiZoneFull) {
                motionMaskDrawView.setRoiZoneFull();
            } else if (id == R.id.ivRoiZone1Del) {
                motionMaskDrawView.clearRoiZone(0);
            } else if (id == R.id.ivRoiZone2Del) {
                motionMaskDrawView.clearRoiZone(1);
            } else if (id == R.id.ivRoiZone3Del) {
                motionMaskDrawView.clearRoiZone(2);
            }
        }
    };

    View.OnClickListener onRefreshClickListener = view -> startGetSnapShot();

    View.OnClickListener onSubmitClickListener = new SubmitClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advancedsetting_motion_mask);

        initFindView();

        Intent intent = getIntent();
        // The default of -1 fails the range check below. m_curCamera then stays null, no snapshot
        // is requested, and every getDevice*Setting method returns early.
        int nDev = intent.getIntExtra("P2PDev_index", -1);
        maskType = intent.getIntExtra("mask_type", 0);
        bPrevLoadMask = intent.getBooleanExtra("update", false);
        Log.i(TAG, "Get intent, devIdx=" + nDev
                + " bPrevLoadMask=" + bPrevLoadMask
                + " mask type=" + maskType);
        if (nDev >= 0 && nDev < ActivityMain.ms_devs.size()) {
            m_curCamera = ActivityMain.ms_devs.get(nDev);
            m_curCamera.regAVListener(this);
            m_curCamera.regRecvIOCtrlListener(this);
            startGetSnapShot();
        }
        // This runs setMaskType on the DrawView before isAreaSelection() is asked below. It needs
        // the views found by initFindView.
        initClickListener();

        if (maskType == 0) {
            btnSave.setVisibility(View.GONE);
            motionMaskTvTitle.setText(getString(R.string.txtMotionMask));
            if (bPrevLoadMask) {
                int motionMask = intent.getIntExtra("motion_mask", 0);
                // A mask of 0 from the caller is not applied, so the DrawView keeps its initial
                // state.
                if (motionMask > 0) {
                    motionMaskDrawView.setMaskOfInverse(motionMask);
                }
            } else {
                getDeviceMotionMaskSetting();
            }
        } else if (maskType == 1) {
            btnSave.setVisibility(View.GONE);
            motionMaskTvTitle.setText(getString(R.string.txtPrivateMask));
            if (bPrevLoadMask) {
                byte[] privateMask = intent.getByteArrayExtra("private_mask");
                motionMaskDrawView.setPrivacyMask(privateMask);
            } else {
                getDevicePrivateMaskSetting();
            }
        } else if (motionMaskDrawView.isAreaSelection()) {
            btnSave.setVisibility(View.VISIBLE);
            if (maskType == 2) {
                motionMaskTvTitle.setText(getString(R.string.txtROISettingTitle));
                roiTipTitle.setText(R.string.txtRegionOfInterest);
                roiTips.setText(R.string.txtRegionOfInterestTip);
                // The animated help dialog is shown only in ROI mode, and only until the user has
                // confirmed it once.
                if (!MainApplication.getInstance().isRoiSettingAnimateSeenItAlready()) {
                    showRoiSupportDialog();
                }
            } else if(maskType == 3){
                motionMaskTvTitle.setText(getString(R.string.txtRONISettingTitle));
                roiTipTitle.setText(R.string.txtRegionOfNonInterest);
                roiTips.setText(R.string.txtRegionOfNonInterestTip);
            }

            if (bPrevLoadMask) {
                byte[] roiCoordinate = intent.getByteArrayExtra("roi_coordinate");
                roiResp.setData(roiCoordinate);
                setRoiCoordinateToDrawView();
            } else {
                getDeviceCoordinateSetting();
            }

            motionMaskDrawView.setRoiZoneChangeCallback((zone, coordinates) -> {
                // A zone counts as set when its last coordinate is non-zero. For example, a
                // cleared zone ending in 0.0F disables its label and its delete button. Zone 0
                // also drives the full-frame button.
                boolean enable = coordinates[coordinates.length - 1] != 0.0F;
                switch (zone) {
                    case 0:
                        tvRoiZone1.setEnabled(enable);
                        ivRoiZoneFull.setEnabled(enable);
                        ivRoiZone1Del.setEnabled(enable);
                        break;
                    case 1:
                        tvRoiZone2.setEnabled(enable);
                        ivRoiZone2Del.setEnabled(enable);
                        break;
                    case 2:
                        tvRoiZone3.setEnabled(enable);
                        ivRoiZone3Del.setEnabled(enable);
                        break;
                }
            });
        }
    }

    /**
     * Must run before any other method, because every view field is null until it is assigned
     * here.
     */
    public void initFindView(){
        maskViewLayoutRoot = findViewById(R.id.maskViewLayoutRoot);
        motionMaskBtnBack = findViewById(R.id.motionMaskBtnBack);
        motionMaskTvTitle = findViewById(R.id.motionMaskTvTitle);
        btnSave = findViewById(R.id.btnSave);
        msWaitingSnapsoht = findViewById(R.id.msWaitingSnapsoht);
        motionMaskIvSnapshot = findViewById(R.id.motionMaskIvSnapshot);
        motionMaskDrawView = findViewById(R.id.motionMaskDrawView);
        motionMaskButtonClean = findViewById(R.id.motionMaskButtonClean);
        motionMaskButtonTwoFifthsOfTheRight = findViewById(R.id.motionMaskButtonTwoFifthsOfTheRight);
        motionMaskThreeFifthsOfTheLeft = findViewById(R.id.motionMaskThreeFifthsOfTheLeft);
        motionMaskBtnRefresh = findViewById(R.id.motionMaskBtnRefresh);
        motionMaskBtnSubmit = findViewById(R.id.motionMaskBtnSubmit);
        roiTipTitle = findViewById(R.id.roiTipTitle);
        roiTips = findViewById(R.id.roi_tips);
        ivRoiZoneFull = findViewById(R.id.ivRoiZoneFull);
        ivRoiZone1Del = findViewById(R.id.ivRoiZone1Del);
        ivRoiZone2Del = findViewById(R.id.ivRoiZone2Del);
        ivRoiZone3Del = findViewById(R.id.ivRoiZone3Del);
        maskControlLayoutRoot = findViewById(R.id.maskControlLayoutRoot);
        roiControlLayoutRoot = findViewById(R.id.roiControlLayoutRoot);
        tvRoiZone1 = findViewById(R.id.tvRoiZone1);
        tvRoiZone2 = findViewById(R.id.tvRoiZone2);
        tvRoiZone3 = findViewById(R.id.tvRoiZone3);
    }

    public void initClickListener(){
        motionMaskBtnBack.setOnClickListener(onBackClickListener);
        btnSave.setOnClickListener(onBackClickListener);
        motionMaskButtonClean.setOnClickListener(onMaskClickListener);
        motionMaskButtonTwoFifthsOfTheRight.setOnClickListener(onMaskClickListener);
        motionMaskButtonTwoFifthsOfTheRight.setOnClickListener(onMaskClickListener);
        motionMaskThreeFifthsOfTheLeft.setOnClickListener(onMaskClickListener);
        motionMaskBtnRefresh.setOnClickListener(onRefreshClickListener);
        motionMaskBtnSubmit.setOnClickListener(onSubmitClickListener);
        ivRoiZoneFull.setOnClickListener(onRoiZoneSettingClickListener);
        ivRoiZone1Del.setOnClickListener(onRoiZoneSettingClickListener);
        ivRoiZone2Del.setOnClickListener(onRoiZoneSettingClickListener);
        ivRoiZone3Del.setOnClickListener(onRoiZoneSettingClickListener);

        motionMaskDrawView.setMaskType(maskType);

        // Area-selection mode shows only the ROI zone controls, and the other modes show only the
        // mask shortcut buttons.
        maskControlLayoutRoot.setVisibility(motionMaskDrawView.isAreaSelection() ? View.GONE : View.VISIBLE);
        roiControlLayoutRoot.setVisibility(motionMaskDrawView.isAreaSelection() ? View.VISIBLE : View.GONE);
    }

    private void showRoiSupportDialog() {
        final AlertDialog dialog = AlertDialogCreater.getLargeAlertDialog(context, R.layout.dialog_roi_support);

        final ImageView imageRoiSupport = (ImageView) dialog.findViewById(R.id.imageRoiSupport);
        // post() delays start() until the view is attached. The cast expects the layout's drawable
        // to be Animatable.
        imageRoiSupport.post(() -> ((Animatable) imageRoiSupport.getDrawable()).start());

        View dialogButtonOK = dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setOnClickListener(view -> {
            MainApplication application = MainApplication.getInstance();
            application.roiSettingAnimateSeenItAlready();
            dialog.dismiss();
        });
    }

    /**
     * In area-selection mode the coordinates are sent first. The activity then finishes through
     * HANDLER_CANCEL after 500 ms whether or not the send succeeded. The mask modes leave without
     * sending anything.
     */
    private void quit() {
        if( motionMaskDrawView.isAreaSelection() ) updateRoiRectangle();
        handler.sendEmptyMessageDelayed(HANDLER_CANCEL, 500L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_curCamera != null) {
            m_curCamera.unregRecvIOCtrlListener(this);
            m_curCamera.unregAVListener(this);
        }
    }

    /**
     * On success a toast is shown and HANDLER_FINISH is posted after 500 ms. On failure it only
     * logs, so the screen stays open and the user can submit again.
     */
    private void checkSendToDeviceSuccessAndFinish(final boolean success){
        if (success) {
            Toast.makeText(context, getString(R.string.tips_save8), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(HANDLER_FINISH, 500L);
        } else {
            Log.w(TAG, "onSubmitClickListener, Motion mask write failure.");
        }
    }

    /**
     * The mask read here is read again by HANDLER_FINISH and returned to the caller once the send
     * has succeeded.
     */
    final void updateMotionMask() {
        int motionMask = getMotionMask();
        boolean success = setMotionMaskToDevice(motionMask);
        checkSendToDeviceSuccessAndFinish(success);
    }

    final void updatePrivateMask() {
        byte[] prevMask = motionMaskDrawView.getPrivacyMask();
        boolean success = setPrivateMaskToDevice(prevMask);
        checkSendToDeviceSuccessAndFinish(success);
    }

    /**
     * For any maskType other than 2 or 3, roiResp is sent unchanged.
     */
    private void updateRoiRectangle() {
        if( maskType == 2 ) {
            roiResp.updateRoiRectangleCoordinate(motionMaskDrawView.getRectangle());
        }else if( maskType == 3 ) {
            roiResp.updateRoniRectangleCoordinate(motionMaskDrawView.getRectangle());
        }
        boolean success = setRoiRectangleCoordinateToDevice(roiResp);
        checkSendToDeviceSuccessAndFinish(success);
    }

    private void setRoiCoordinateToDrawView(){
        Log.d(TAG, "setRoiCoordinateToDrawView, type=" + maskType);
        if( maskType == 2 ) {
            motionMaskDrawView.saveCoordinates(roiResp.getRoiRectangleCoordinate());
        }else if( maskType == 3 ) {
            motionMaskDrawView.saveCoordinates(roiResp.getRoniRectangleCoordinate());
        }
    }

    final int getMotionMask() {
        return motionMaskDrawView.getMaskOfInverse();
    }

    /**
     * drawMaskFromArrays redraws after the mask is set. The intent path in onCreate calls only
     * setMaskOfInverse.
     */
    private void setMotionMask(int motionMask) {
        motionMaskDrawView.setMaskOfInverse(motionMask);
        motionMaskDrawView.drawMaskFromArrays();
    }

    /**
     * The request is skipped when there is no camera, the camera is disconnected, or live view is
     * active. Otherwise it shows the waiting indicator, requests one picture, and starts an 11 s
     * timer that hides the indicator even if no picture arrives. Any earlier timer is cancelled,
     * so only one is ever pending.
     */
    private void startGetSnapShot() {
        if (m_curCamera == null || !m_curCamera.isConnected() || m_curCamera.m_bEnterLiveView) {
            Log.w(TAG, "startGetSnapShot, camera not connected or enter Live View");
            return;
        }

        msWaitingSnapsoht.setVisibility(View.VISIBLE);
        if (m_curCamera != null) {
            m_curCamera.startGetOnePicFromRealStream();
        }

        if (loadingCountDown != null) loadingCountDown.cancel();
        loadingCountDown = new CountDownTimer(11000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                msWaitingSnapsoht.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    /**
     * The progress dialog stays up until a reply handled by the handler dismisses it.
     */
    private void getDeviceMotionMaskSetting() {
        if (m_curCamera == null) return;
        showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
        m_curCamera.sendIOCtrl_fetchMotionMaskStatus();
    }

    private boolean setMotionMaskToDevice(int motionMask) {
        Log.v(TAG, "setMotionMaskToDevice, value:" + motionMask);
        // The same value is passed for both mask arguments. Any non-negative result counts as
        // success.
        int res = m_curCamera.sendIOCtrl_setMotionMaskBits(motionMask, motionMask);
        return res >= 0;
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that builds the activity, so device
     * callbacks posted here are handled on that thread. Only onRecvIOCtrlData attaches the "data"
     * bundle, so messages from updateAVInfo arrive with data null.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            Log.d(TAG, "handleMessage====");
            P2PDev dev = (P2PDev) msg.obj;
            Bundle bd = msg.getData();
            byte[] data = null;
            Bitmap bmp = null;
            if (bd != null) {
                data = bd.getByteArray("data");
            }
            switch (msg.what) {

                // Falls through into HANDLER_CANCEL, so both cases finish. Only motion-mask mode
                // sets its result here. ROI modes have already set theirs in
                // setRoiRectangleCoordinateToDevice.
                case HANDLER_FINISH:
                    if (maskType == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("motion_mask", getMotionMask());
                        setResult(RESULT_OK, intent);
                    }
                case HANDLER_CANCEL:
                    finish();
                    break;

                case 5214: // snapshot timed out
                    // Post-decrement starting at 3: the first three timeouts retry (3→2, 2→1,
                    // 1→0). The fourth sees 0, hides the indicator and shows the timeout toast.
                    if (loadPicRetry-- > 0) {
                        startGetSnapShot();
                        Log.d(TAG, "OM_GET_ONE_PIC_TIMEOUT, STARTGetSnapShot() loadPicRetry:" + loadPicRetry);
                    } else {
                        msWaitingSnapsoht.setVisibility(View.INVISIBLE);
                        Toast.makeText(ActivityMotionMask.this, getString(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 5215: // snapshot received
                    if (dev != null) dev.decodeSnapshot();
                    // The bitmap is read from the device once decoding has run.
                    if (dev != null) bmp = dev.getSnapshot();
                    msWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    if (bmp != null) {
                        motionMaskIvSnapshot.setImageBitmap(bmp);

                        // The root container is resized to the video width and wide height held in
                        // ActivityMain.
                        ViewGroup.LayoutParams p = maskViewLayoutRoot.getLayoutParams();
                        p.width = ActivityMain.ms_nWidthVideo;
                        p.height = ActivityMain.ms_nHeightVideoWide;

                        maskViewLayoutRoot.setLayoutParams(p);
                        maskViewLayoutRoot.invalidate();
                    }
                    break;

                case 161: // motion mask data
                    dismissProgressDialog();
                    if (data != null && data.length >= 16) {
                        Ex_IOCTRLMotionMask motionMask = new Ex_IOCTRLMotionMask();
                        motionMask.setData(data, 0);
                    }
                    break;
                case 163: // motion mask data
                    dismissProgressDialog();
                    if (data != null && data.length >= 16) {
                        Ex_IOCTRLMotionMask motionMask = new Ex_IOCTRLMotionMask();
                        motionMask.setData(data, 0);
                        // Only the day mask from the reply is applied to the drawing.
                        setMotionMask(motionMask.getDayMask());
                    }
                    break;

                case 230: // privacy mask data
                    dismissProgressDialog();
                    // Payloads shorter than 964 bytes are ignored, but the progress dialog is
                    // still dismissed.
                    if (data != null && data.length >= 964) {
                        Ex_IOCTRLPrivateMask privateMaskStatus = new Ex_IOCTRLPrivateMask(data);
                        motionMaskDrawView.setPrivacyMask(privateMaskStatus.getmPrivateMask());
                    }
                    break;

                case 32781: // ROI coordinates
                    // Payloads under 128 bytes are ignored, with the fetch progress dialog still
                    // dismissed.
                    dismissProgressDialog();
                    if( data != null ) {
                        if (data.length >= 128) {
                            roiResp.setData(data);
                            setRoiCoordinateToDrawView();
                        }
                    }
                    break;

                case 5006: // session closed
                    // This acts only when the message carries a device. It finishes through
                    // HANDLER_FINISH, so motion-mask mode still returns its current mask.
                    if (dev != null) {
                        Toast.makeText(context, getString(R.string.info_session_closed), Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessageDelayed(HANDLER_FINISH, 500L);
                    }
                    break;
            }
            return true;
        }
    });

    private void getDevicePrivateMaskSetting() {
        if (m_curCamera == null) return;
        showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
        m_curCamera.sendIOCtrl_fetchPrivateMaskStatus();
    }

    private void getDeviceCoordinateSetting() {
        if (m_curCamera == null) return;
        showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
        m_curCamera.sendIOCtrl_fetchRoiCoordinateStatus();
    }

    private boolean setPrivateMaskToDevice(byte[] privateMask) {
        Log.v(TAG, "setPrivateMaskToDevice");
        // All three flag bytes are sent as zero; only the mask array comes from the DrawView.
        byte enS1 = 0, enS2 = 0, enS3 = 0;
        int res = m_curCamera.sendIOCtrl_setPrivateMaskBits(enS1, enS2, enS3, privateMask);
        return res >= 0;
    }

    /**
     * The result intent is set even when the send fails, carrying the bytes with "updated" set to
     * false.
     */
    private boolean setRoiRectangleCoordinateToDevice(final Ex_IOCTRLROI ioctrlroi){

        int res = m_curCamera.sendIOCtrl_setRoiRectangleCoordinates(ioctrlroi.getBytes());
        Intent intent = new Intent();
        intent.putExtra("mask_type", maskType);
        intent.putExtra("roi_coordinate", ioctrlroi.getBytes());
        intent.putExtra("updated", res >= 0);
        setResult(RESULT_OK, intent);

        return res >= 0;
    }

    private void showProgressDialog(String title, String msg) {
        // A new dialog is made on each call and replaces the reference, so dismissProgressDialog
        // closes only the latest one.
        mWaitingDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        if (title != null) {
            mWaitingDialog.setTitle(title);
        }
        if (msg != null) {
            mWaitingDialog.setMessage(msg);
        }

        mWaitingDialog.show();
    }

    private void dismissProgressDialog() {
        if (mWaitingDialog != null)
            mWaitingDialog.dismiss();
    }

    @Override
    public void onRecvIOCtrlData(int event, Object obj, byte[] data) {
        Message msg = handler.obtainMessage();
        msg.what = event;
        msg.obj = obj;
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putByteArray("data", data);
            msg.setData(bd);
        }
        handler.sendMessage(msg);
    }

    @Override
    public void updateVFrame(final Bitmap frame, Object dev) {
        Log.d(TAG, "updateVFrame====");
        msWaitingSnapsoht.setVisibility(View.INVISIBLE);
        motionMaskIvSnapshot.setImageBitmap(frame);

        ViewGroup.LayoutParams p = maskViewLayoutRoot.getLayoutParams();
        p.width = ActivityMain.ms_nWidthVideo;
        p.height = ActivityMain.ms_nHeightVideoWide;

        maskViewLayoutRoot.setLayoutParams(p);
        maskViewLayoutRoot.invalidate();
    }

    @Override
    public void updateAVInfo(int what, Object dev, int arg1, int arg2) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = dev;
        handler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int what, Object dev, int arg1, int arg2) {
    }

}
