/*
 * Receives Message objects whose what field selects a device response or a connection or video
 * status, reads an optional byte payload from the Bundle key "data", and applies it to the
 * ActivityLiveView it holds. Cases update views, change activity fields such as armed, lighting,
 * alarm and recording state, and send follow-up commands through the activity's current camera.
 * The handler and the activity share all of this state. The stored video size (nVWidth, nVHeigh),
 * set by the resolution case, also decides what the frame case and the session-info case do. After
 * the switch, each message goes on to Handler's own handleMessage, unless case 187 returns early.
 */
package com.velvalia.app02hd;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.p2p.extend.Ex_IOCTRLEventNotif;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLLIGHTING;
import com.p2p.extend.Ex_IOCTRLLightResp;
import com.p2p.extend.Ex_IOCTRLRemoteCameraBatteryResp;
import com.p2p.extend.Ex_IOCTRLRemoteCameraParameters;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.util.MyLog;

import java.util.Locale;

// Extracted from ActivityLiveView.
class LiveViewHandler extends Handler {

    /**
     * Activity whose fields, views and methods every case reads or changes; the handler holds it
     * as a strong reference for its whole lifetime.
     */
    final ActivityLiveView activity;

    /**
     * Uses Handler's no-argument constructor, so messages are handled on the Looper of the thread
     * that creates this handler.
     */
    LiveViewHandler(final ActivityLiveView activity) {
        this.activity = activity;
    }

    /**
     * The payload stays null when the Bundle has no "data" entry; the status cases from 5111 to
     * 5114 read arg1 and arg2 instead of bytes.
     */
    public void handleMessage(Message msg) {
        byte[] data = null;
        Bundle bd = msg.getData();
        if (bd != null) data = bd.getByteArray("data");
        final ActivityLiveView objLive = this.activity;

        switch (msg.what) {

            case 9:
                // Stores the first payload byte in m_PTCMD, then calls showPTArrow.
                objLive.m_PTCMD = data[0];
                objLive.showPTArrow();
                break;

            case 6:
                // Acts only when setting 107 is enabled: it closes the shared static wait dialog,
                // then reruns initial setup, lays out the views for the current orientation and
                // initializes camera parameters, in that order.
                if (CommonSettingsActivity.isEnabled(107)) {
                    if (ActivityLiveView.wait_dialog != null) {
                        ActivityLiveView.wait_dialog.dismiss();
                    }
                    objLive.initialSetup();
                    objLive.setupViewInDifferentLayout(ActivityMain.isPortrait(objLive));
                    objLive.initCamParams();
                }
                break;

            case 12:
                MyLog.e("============事件刷新的回调=======");
                // Event type 65 sets bInstantAlarmed and shows the instant-alarm toast, 66 clears
                // it and shows the release toast, and any other type changes nothing.
                if (objLive.m_curCamera != null && objLive.m_curCamera.mParam.isSupportInstantAlarm()) {
                    if (data != null) {
                        Ex_IOCTRLEventNotif mNotif = new Ex_IOCTRLEventNotif(data);
                        if (mNotif.getEventType() == 65) {
                            objLive.bInstantAlarmed = true;
                            Alert.showToast(objLive.context, objLive.getText(R.string.txtInstantAlarm).toString());
                        } else if (mNotif.getEventType() == 66) {
                            objLive.bInstantAlarmed = false;
                            Alert.showToast(objLive.context, objLive.getText(R.string.txtReleaseAlarm).toString());
                        }
                    }
                }
                break;

            case 72:
                if (data != null) {
                    // The payload is not parsed; its presence only triggers a refresh of the
                    // notification view from the camera's armed flag and from whether getGCMStatus
                    // returns 1.
                    objLive.setNotificationStatus(objLive.m_curCamera.isArmed(), objLive.m_curCamera.getGCMStatus() == 1);
                }
                break;

            case 101:
                // Too many users are connected to the device.
                if (data != null && data.length >= 32 && new Ex_IOCTRLGetOnetDevInfoResp(data, 0).getUser_active() >= 3) {
                    // Shown when a response of at least 32 bytes reports 3 or more active users;
                    // its only action dismisses the dialog and then calls quit on the activity.
                    new QMUIDialog.MessageDialogBuilder(objLive.context)
                            .setTitle(objLive.getString(R.string.tips))
                            .setMessage(R.string.tips_connection_full)
                            .addAction(objLive.getText(R.string.btn_ok), (dialog, index) -> {
                                dialog.dismiss();
                                objLive.quit();
                            }).create(objLive.mCurrentDialogStyle).show();
                }
                break;

            case 143:
                // Door lock action result
                if (data == null || data.length < 3) break;
                // Byte index 2 holds the result: 0 shows the rejected toast, 1 the granted toast,
                // and any other value shows nothing.
                if (data[2] == 0) {
                    Toast.makeText(objLive.context, R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (data[2] == 1) {
                    Toast.makeText(objLive.context, R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
                }
                break;

            case 181: // GET_RF_DEVICE_LIST_RESP
                if (data != null) {
                    Ex_IOCTRLSensorSetup mLegacySensorSetup = new Ex_IOCTRLSensorSetup();
                    // mSensorList is replaced by the list parsed from this payload each time, not
                    // merged with the earlier list.
                    objLive.mSensorList = mLegacySensorSetup.getStoredPositionList(data);
                    Log.d(objLive.TAG, "GET_RF_DEVICE_LIST_RESP:" + ", data length:" + data.length + " list size:" + objLive.mSensorList.size());
                }
                break;
            case 187:
                if (data != null) {
                    Ex_IOCTRLArmSetting mArmSetting = new Ex_IOCTRLArmSetting();
                    mArmSetting.setData(data);
                    // Authorized: the armed status is shown with true as its second argument, and
                    // a stored old admin password is then changed to the default one.
                    boolean isAuth = mArmSetting.isAuthorized();
                    if (isAuth) {
                        objLive.setArmedStatus(objLive.m_curCamera.isArmed(), true);

                        // Reset the admin password to the default one.
                        if (TextUtils.isEmpty(objLive.oldPwd)) return;
                        // Reached only when oldPwd is not empty, because the empty case returns
                        // from handleMessage. That return also skips the dialog dismissal below
                        // and the trailing super call.
                        if (objLive.m_curCamera != null) {
                            String user = objLive.getString(R.string.device_default_security_psw);
                            // Sends a change from oldPwd to the default security password string,
                            // then clears oldPwd, so a later authorized response sends no second
                            // change.
                            objLive.m_curCamera.sendIOCtrl_changeAdminPassword(objLive.oldPwd.getBytes(), user.getBytes());
                            objLive.oldPwd = "";
                        }
                        if (objLive.mDlg_auth_admin_pwd != null && objLive.mDlg_auth_admin_pwd.isShowing()) {
                            objLive.mDlg_auth_admin_pwd.dismiss();
                            objLive.mDlg_auth_admin_pwd = null;
                        }
                    } else {
                        // Not authorized: the wrong-password toast appears only if the password
                        // dialog is already showing, and loadAdminPasswdDialog is called in either
                        // case.
                        if (objLive.mDlg_auth_admin_pwd != null && objLive.mDlg_auth_admin_pwd.isShowing()) {
                            Alert.showToast(objLive.context, objLive.getText(R.string.toast_wrong_admin_passwd).toString());
                        }
                        objLive.loadAdminPasswdDialog();
                    }
                }
                break;
            case 189:
                if (objLive.m_curCamera != null && data != null && objLive.m_curCamera.mParam.isSupportSecurityDisable()) {
                    // Needs a camera, a payload and isSupportSecurityDisable. It shows the
                    // arm-status row and passes false as the second argument of setArmedStatus,
                    // while the authorized branch of case 187 passes true.
                    objLive.linoutArmStatus.setVisibility(View.VISIBLE);
                    objLive.setArmedStatus(objLive.m_curCamera.isArmed(), false);
                }
                break;
            case 214:
                if (objLive.m_curCamera != null && objLive.m_curCamera.mParam.isSupportInstantAlarm()) {
                    if (data != null) {
                        // Only the first byte counts: 0x01 means alarmed, and any other value
                        // means not alarmed.
                        boolean isChecked = data[0] == (byte) 0x01;
                        objLive.bInstantAlarmed = isChecked;
                    }
                }
                break;
            case 211: // IOCTRL_TYPE_GET_LIGHTING_SETTING_RESP
                if (objLive.m_curCamera != null && objLive.m_curCamera.mParam.isSupportLightControlAdvanced() && data != null) {
                    // The lighting object is created once and then reused, so each later response
                    // overwrites it through setData.
                    if (objLive.lightingResp == null) {
                        objLive.lightingResp = new Ex_IOCTRLLIGHTING();
                    }
                    objLive.lightingResp.setData(data);
                    // Without mSeekArc the parsed data is kept but nothing is shown. With it, the
                    // brightness sets the arc progress, the lighting drawable is refreshed, and
                    // the arc panel is made visible, with isShowSeekArc recording that.
                    if(objLive.mSeekArc != null){
                        int brightness = objLive.lightingResp.getBrightness();
                        objLive.mSeekArc.setProgress(brightness);
                        objLive.updateLightingDrawable();
                        MyLog.e("", "调整灯光========IOCTRL_TYPE_GET_LIGHTING_SETTING_RESP=====View.VISIBLE");
                        objLive.rlSeekArc.setVisibility(View.VISIBLE);
                        objLive.isShowSeekArc = true;
                    }
                }
                break;

            case 40964:
                Ex_IOCTRLRemoteCameraParameters parameter = new Ex_IOCTRLRemoteCameraParameters(data);
                // Each response appends one name to arrayCamName, and setCamIndexInfo runs only
                // when the list reaches exactly two entries, so a third name does not call it
                // again.
                objLive.arrayCamName.add(parameter.getName());
                MyLog.e("", "获取设备名称========="+parameter.getName());
                if (objLive.arrayCamName.size() == 2) {
                    objLive.setCamIndexInfo();
                }
                break;
            case 40448: // GET_REMOTE_CAMERA_BATTERY_INFO
                // Payloads shorter than 16 bytes are ignored. A response for a channel other than
                // camIndex is logged but changes no view.
                if (data != null && data.length >= 16) {
                    Ex_IOCTRLRemoteCameraBatteryResp bean = new Ex_IOCTRLRemoteCameraBatteryResp(data);
                    Log.d(objLive.TAG,"电池数据=========="+bean.getCapacity());
                    Log.d(objLive.TAG, "GET_REMOTE_CAMERA_BATTERY_INFO, Channel=" + bean.getChannel() + " mode=" + bean.getChargeState() + " Capacity=" + bean.getCapacity());

                    if (bean.getChannel() == objLive.camIndex) {
                        // Charging shows the charge drawable and starts it; the cast requires that
                        // drawable resource to be an AnimationDrawable.
                        if (bean.isCharging()) {
                            objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.drawable.animation_battery_charge));
                            AnimationDrawable animationDrawable = (AnimationDrawable) objLive.ivPowerMode.getDrawable();
                            animationDrawable.start();
                        } else {
                            // The capacity bands pick the icon: above 90 uses 01, above 65 up to
                            // 90 uses 02, above 40 up to 65 uses 03, above 15 up to 40 uses 04,
                            // and the rest use 05 with separate toasts for above 5, for non-zero
                            // values up to 5, and for 0. For example, 40 fails the above-40 test
                            // and lands on 04. A negative value takes the non-zero, at-most-5
                            // branch.
                            if (bean.getCapacity() > 90){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_01));
                            }else if(bean.getCapacity() <=90&&bean.getCapacity() >65){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_02));
                            }else if(bean.getCapacity() <=65&&bean.getCapacity() >40){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_03));
                            }else if(bean.getCapacity() <=40&&bean.getCapacity() >15){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_04));
                            }else if(bean.getCapacity() <=15&&bean.getCapacity() >5){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_05));
                                Toast.makeText(objLive.context, R.string.liveview_portrait_text_7, Toast.LENGTH_SHORT).show();
                            }else if(bean.getCapacity() !=0 && bean.getCapacity() <=5){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_05));
                                Toast.makeText(objLive.context, R.string.liveview_portrait_text_8, Toast.LENGTH_SHORT).show();
                            }else if(bean.getCapacity() ==0){
                                objLive.ivPowerMode.setImageDrawable(ContextCompat.getDrawable(objLive.context, R.mipmap.img_power_05));
                                Toast.makeText(objLive.context, R.string.liveview_portrait_text_9, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case 193:
                if (data != null) {
                    Ex_IOCTRLLightResp lightResp = new Ex_IOCTRLLightResp();
                    lightResp.setData(data);

                    // bGetLightStatus works as a one-shot flag: only the first light response
                    // while it is true shows the light row and wires the button's click listener.
                    // Later responses are parsed but ignored while the flag stays false.
                    if (objLive.bGetLightStatus) {
                        objLive.bGetLightStatus = false;

                        // A light status of 1 means on, and any other value is treated as off.
                        objLive.bLightTurnOn = lightResp.getLightStatus() == 1;
                        objLive.linoutLight.setVisibility(View.VISIBLE);
                        objLive.btnLight.setOnClickListener(objLive.btnLightClickListener);
                        objLive.updateLightDrawable();
                    }
                }
                break;

            case 5112: // AV_RESOLUTION
                // Both dimensions must be positive and both must differ from the stored ones. For
                // example, a change from 640x480 to 640x360 keeps the old size, because the width
                // is unchanged.
                if (msg.arg1 > 0 && msg.arg1 != objLive.nVWidth && msg.arg2 > 0 && msg.arg2 != objLive.nVHeigh) {
                    objLive.dismissWaitingDialog();
                    Log.d(objLive.TAG, "AV_RESOLUTION changed, current:" + objLive.nVWidth + "x" + objLive.nVHeigh + " new:" + msg.arg1 + "x" + msg.arg2);
                    objLive.bWaitVideoDegrade = false;
                    objLive.nVWidth = msg.arg1;
                    objLive.nVHeigh = msg.arg2;
                    objLive.mViewAreaWidth = ActivityMain.ms_nWidth;
                    // For model 3 or below at no more than 640x480, the view height follows the
                    // stream's aspect ratio: with ms_nWidth 1080 and 640x480, the height is
                    // 1080*480/640 = 810. Otherwise the fixed wide-video height is used.
                    if (objLive.m_curCamera != null && objLive.m_curCamera.mParam.getModel() <= 3 && objLive.nVWidth <= 640 && objLive.nVHeigh <= 480)
                        objLive.mViewAreaHeight = (ActivityMain.ms_nWidth * msg.arg2) / msg.arg1;
                    else objLive.mViewAreaHeight = ActivityMain.ms_nHeightVideoWide;
                    objLive.setupViewInDifferentLayout(ActivityMain.isPortrait(objLive));
                }

                // Runs for every such message, even when the size did not change, so the label
                // always shows the stored size once both values are non-zero.
                if (objLive.nVWidth != 0 && objLive.nVHeigh != 0) {
                    String strReso = String.format(Locale.US, "%dX%d", objLive.nVWidth, objLive.nVHeigh);
                    if (objLive.txvReso != null && strReso != null) objLive.txvReso.setText(strReso);
                }
                break;

            case 5113:
                // The camera channel changed.
                if (objLive.m_curCamera != null && objLive.m_curCamera.m_nCurCamIndex != msg.arg2) {
                    objLive.m_curCamera.m_nCurCamIndex = msg.arg2;
                    objLive.spnCameraIndex.setSelection(msg.arg2);
                }
                break;

            case 5114: // STATUS_INFO_REMOTE_RECORDING
                // Handled only when m_LiveViewType is 1. arg2 becomes sdcardStatus: 0 hides the
                // recording indicator, 1 shows it when the camera supports record-now or manual
                // recording, and any other value hides it.
                if (ActivityMain.m_LiveViewType == 1) {
                    objLive.sdcardStatus = msg.arg2;
                    MyLog.e("", "录制视频状态=============" + objLive.sdcardStatus);
                    if (objLive.linoutRecordingNow != null) {
                        if (msg.arg2 == 0) {
                            objLive.linoutRecordingNow.setVisibility(View.INVISIBLE);
                        } else if (msg.arg2 == 1) {
                            objLive.isClickRecord = false; // the camera records: a later end is no failure
                            if (objLive.m_curCamera != null) {
                                if (objLive.m_curCamera.mParam.isSupportRecordNow()) {
                                    objLive.linoutRecordingNow.setVisibility(View.VISIBLE);
                                } else {
                                    if (objLive.m_curCamera.isManuRecable()) {
                                        objLive.linoutRecordingNow.setVisibility(View.VISIBLE);
                                    } else {
                                        Log.v(objLive.TAG, "STATUS_INFO_REMOTE_RECORDING, linoutRecordingNow  INVISIBLE");
                                        objLive.linoutRecordingNow.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        } else {
                            objLive.linoutRecordingNow.setVisibility(View.INVISIBLE);
                        }
                        // When the status is not 1 and isClickRecord is still true, the
                        // record-failure toast is shown once and the flag is cleared. Status 1
                        // clears the flag above, so it never produces this toast.
                        if (objLive.m_curCamera != null && objLive.sdcardStatus != 1) {
                            if (objLive.m_curCamera.isManuRecable() || objLive.m_curCamera.mParam.isSupportRecordNow()) {
                                if (objLive.isClickRecord) {
                                    objLive.isClickRecord = false;
                                    Alert.showToast(objLive.context, objLive.getText(R.string.tips_sdcard_record_fail).toString());
                                }
                            }
                        }
                    }
                }
                break;

            case 5006: // CONN_INFO_SESSION_CLOSED
                // An active intercom is ended by running stopSpeaking on a separate thread, off
                // this handler's thread. The intercom button is deselected at once, without
                // waiting for that call.
                if (objLive.isIntercom) {
                    if (objLive.m_curCamera != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                objLive.m_curCamera.stopSpeaking(0);
                            }
                        }).start();
                        objLive.isIntercom = false;
                        objLive.btnRvdpIntercomm.setSelected(false);
                    }
                }

                // With setting 107 enabled, the connection is stopped and a connecting toast is
                // shown. After 7000 ms, startConn(0) is called if a camera is still set; the 250
                // ms ticks do nothing.
                if (CommonSettingsActivity.isEnabled(107)) {
                    if (objLive.m_curCamera != null) {
                        objLive.m_curCamera.stopConn(true);
                        String strProc = objLive.m_curCamera.getCam_name() + " " + objLive.getString(R.string.tips_setting_wizard_connecting_to_device);
                        Toast.makeText(objLive.context, strProc, Toast.LENGTH_SHORT).show();
                        new CountDownTimer(7000, 250) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                if (objLive.m_curCamera != null) {
                                    objLive.m_curCamera.startConn(0);
                                }
                            }
                        }.start();
                    }
                }
                Log.e(objLive.TAG, "handler, CONN_INFO_SESSION_CLOSED");
                // Connection info is updated for the closed session whether or not a reconnect was
                // scheduled.
                objLive.setConnectionInfo(msg.what);
                break;

            case 5116: // INFO_TRY_AGAIN_LATER
                // Only logged; no state changes.
                Log.w(objLive.TAG, "handler, INFO_TRY_AGAIN_LATER");
                break;

            case 5115:
                // A video frame arrived.
                if (objLive.nVWidth == 0 || objLive.nVHeigh == 0)
                    break;
                // Frames that arrive before a resolution is known are not counted. A counted frame
                // hides the offline panel if it is visible.
                if (objLive.linoutOffline.getVisibility() == View.VISIBLE)
                    objLive.linoutOffline.setVisibility(View.GONE);
                objLive.addFPSCount();
                break;

            case 5212:
                if (objLive.m_curCamera != null && objLive.m_curCamera.mParam.isSupportRecordNow()) {
                    // Re-enables the record button only for cameras that support record-now.
                    objLive.btnRec.setEnabled(true);
                }
                break;
            case 5011:
                objLive.linoutOffline.setVisibility(View.VISIBLE);
                break;
            case 5213:
                // In audio-only mode the offline panel keeps its current visibility.
                if (!objLive.bAudioOnlyMode) {
                    objLive.linoutOffline.setVisibility(View.VISIBLE);
                }
                break;
            case 5111:
                // Once a resolution is known, only the label is refreshed and the early break
                // skips updateSessionInfo, so that method runs only while the width or the height
                // is still 0.
                objLive.onlineNum = msg.arg1;
                objLive.mode = msg.arg2;
                if (objLive.nVWidth != 0 && objLive.nVHeigh != 0) {
                    String strReso = String.format(Locale.US, "%dX%d", objLive.nVWidth, objLive.nVHeigh);
                    if (objLive.txvReso != null) objLive.txvReso.setText(strReso);
                    break;
                }
                objLive.updateSessionInfo();
                break;

            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5005:
            case 5099:
                // Connection state changes are shown by the activity.
                objLive.setConnectionInfo(msg.what);
                break;
        }
        // Reached after every case that breaks and for any unmatched what value; only the early
        // return in case 187 bypasses it.
        super.handleMessage(msg);
    }
}
