package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.utility.AlertDialogCreater;

/**
 * Runs on the thread of the Looper it is bound to. msg.what picks the case. arg1 and arg2 carry a
 * status code or values for that case, and obj carries the log text for 1406.
 */
class ActivitySettingAdvanced$20 extends Handler {
    final ActivitySettingAdvanced activity;

    ActivitySettingAdvanced$20(ActivitySettingAdvanced outer) {
        this.activity = outer;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // 0 means success and 1 means a wrong old password; any other value is shown as a
                // general failure.
                if (msg.arg1 == 0) {
                    Toast.makeText(this.activity.context, R.string.toast_change_admin_passwd_success, 0).show();
                    return;
                } else if (msg.arg1 == 1) {
                    Toast.makeText(this.activity.context, R.string.toast_wrong_admin_passwd, 0).show();
                    return;
                } else {
                    Toast.makeText(this.activity.context, R.string.tips_fail_set_admin_password, 0).show();
                    return;
                }
            case 1002:
                if (msg.arg1 == 0) {
                    Toast.makeText(this.activity.context, R.string.toast_change_security_passwd_success, 0).show();
                    return;
                } else if (msg.arg1 == 1) {
                    Toast.makeText(this.activity.context, R.string.toast_wrong_security_passwd, 0).show();
                    return;
                } else {
                    Toast.makeText(this.activity.context, R.string.tips_fail_set_password, 0).show();
                    return;
                }
            case 1008:
                // Here arg1 is used as a string resource id for the message and arg2 as the
                // countdown passed back to the caller.
                AlertDialog dlgWifi = new AlertDialog.Builder(this.activity).setMessage(msg.arg1).show();
                Intent intent = new Intent();
                intent.putExtra("countdown", msg.arg2);
                this.activity.setResult(10, intent);
                // Waits 2000 ms, then closes the dialog and finishes the activity.
                new ActivitySettingAdvanced$20$1(this, 2000, 2000, dlgWifi).start();
                return;
            case 1202:
                // The mode text comes from getDetectModePosition; only the final fallback branch
                // uses getDetectModeIndex.
                String strDetectMode = this.activity.mDetectModeData[this.activity.mAdvHelper.getDetectModePosition()];
                String model = this.activity.mAdvHelper.getDevInfo().getModel();
                // The model checks run first, so these models never get the day and night
                // sensitivity suffix, even in software motion mode. The "DC-X1L" and "DC-X2L"
                // checks can never be the first to match, because "DC-X1" and "DC-X2" already
                // match those names.
                if ((model.startsWith("DC-X1") || model.startsWith("DC-X2") || model.startsWith("DC-X1L") || model.startsWith("DC-X2L")) && this.activity.getString(R.string.detect_mode_software).equals(strDetectMode)) {
                    strDetectMode = this.activity.getString(R.string.txtObjectDetectionSetting);
                } else if (model.startsWith("WAPP-RAS") && this.activity.getString(R.string.detect_mode_pir).equals(strDetectMode)) {
                    strDetectMode = this.activity.getString(R.string.detect_mode_smartPir);
                } else if (model.startsWith("DP-D1") && this.activity.getString(R.string.detect_mode_software).equals(strDetectMode)) {
                    strDetectMode = this.activity.getString(R.string.detect_mode_ipd);
                } else if (this.activity.mAdvHelper.isSoftwareMotionSelected()) {
                    // arg1 and arg2 are the day and night values. With 40 and 60 the text is the
                    // mode, a newline, then "<day>:40%, <night>:60% ".
                    strDetectMode = (strDetectMode + '\n') + this.activity.getString(R.string.motion_detection_day) + ":" + msg.arg1 + "%, " + this.activity.getString(R.string.motion_detection_night) + ":" + msg.arg2 + "% ";
                } else if (this.activity.mParam.isSmartPir() && this.activity.mAdvHelper.isPIRSelected()) {
                    strDetectMode = (strDetectMode + '\n') + this.activity.getString(R.string.motion_detection_day) + ":" + msg.arg1 + "%, " + this.activity.getString(R.string.motion_detection_night) + ":" + msg.arg2 + "% ";
                } else {
                    strDetectMode = (this.activity.mDetectModeData[this.activity.mAdvHelper.getDetectModeIndex()] + '\n') + this.activity.getString(R.string.motion_detection_day) + ":" + msg.arg1 + "%, " + this.activity.getString(R.string.motion_detection_night) + ":" + msg.arg2 + "% ";
                }
                ActivitySettingAdvanced.access$800(this.activity, 1203, strDetectMode);
                return;
            case 1203:
                this.activity.SetMotionMaskVisible(this.activity.mAdvHelper.isSupportMotionMask());
                return;
            case 1301:
                // Any format dialog still on screen is closed before the result is shown.
                if (this.activity.formatdlg != null && this.activity.formatdlg.isShowing()) {
                    this.activity.formatdlg.dismiss();
                }
                if (msg.arg1 == 0) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_format_succ).toString());
                    return;
                } else if (msg.arg1 == -1) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_format_no_support).toString());
                    return;
                } else if (msg.arg1 == 1) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_format_no_sdcard).toString());
                    return;
                } else if (msg.arg1 == 2) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_format_read_only).toString());
                    return;
                } else if (msg.arg1 == 3) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_format_hardware_err).toString());
                    return;
                } else if (msg.arg1 == 4) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_format_fail).toString());
                    return;
                } else if (msg.arg1 == 5) {
                    // Result 5 means the device reconnects; a countdown of 90 is returned so the
                    // caller can wait before reconnecting.
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_Wifi_reconnect).toString());
                    intent = new Intent();
                    intent.putExtra("countdown", 90);
                    this.activity.setResult(10, intent);
                    this.activity.finish();
                    return;
                } else {
                    return;
                }
            case 1402:
                // A status of 240 shows the SD fault text in place of the size figures.
                if (this.activity.mAdvHelper.getDevInfo().getSdCardStatus() == 240) {
                    ActivitySettingAdvanced.access$800(this.activity, 1301, this.activity.getString(R.string.evttype_sd_fault).toString());
                    Log.e(ActivitySettingAdvanced.TAG, "IOCTRL_TYPE_DEVINFO_RESP, -== SDCARD_STATUS_ERROR ==-");
                } else {
                    ActivitySettingAdvanced.access$800(this.activity, 1301, this.activity.getString(R.string.txtStorageTotalSize) + this.activity.mAdvHelper.getDevInfo().getTotalInMB() + '\n' + this.activity.getString(R.string.txtStorageFreeSize) + this.activity.mAdvHelper.getDevInfo().getFreeInMB());
                }
                ActivitySettingAdvanced.access$800(this.activity, 1402, this.activity.getString(R.string.txtDeviceVersion) + this.activity.mAdvHelper.getDevInfo().getFWVersion());
                Log.v(ActivitySettingAdvanced.TAG, "DEVINFO_RESP, need upgrade:" + this.activity.mAdvHelper.getDevInfo().firmwareNeedUpgrade() + " fw ver:" + this.activity.mAdvHelper.getDevInfo().getFWVersion() + " server ver:" + this.activity.mAdvHelper.getDevInfo().getServerFwVersion());
                // The new firmware entry is added to the menu only when an upgrade is needed.
                if (this.activity.mAdvHelper.getDevInfo().firmwareNeedUpgrade()) {
                    this.activity.addNewFwItemToMenuList(this.activity.mAdvHelper.getDevInfo().getServerFwVersion());
                    return;
                }
                return;
            case 1404:
                // Only the low 8 bits of arg1 are the error code, so 0x0102 gives 2.
                int nErr = msg.arg1 & 255;
                if (nErr == 0) {
                    DlgWait dlg = new ActivitySettingAdvanced$20$2(this, this.activity.context, 30, R.string.tips_update_fw_succ);
                    dlg.show();
                    return;
                } else if (nErr == 1) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_update_fw_err1).toString());
                    return;
                } else if (nErr == 2) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_update_fw_err2).toString());
                    return;
                } else if (nErr == 3) {
                    Alert.showToast(this.activity.context, this.activity.getText(R.string.tips_update_fw_err3).toString());
                    return;
                } else {
                    return;
                }
            case 1405:
                if (msg.arg1 == 1) {
                    this.activity.showDownloadDialog();
                    // After 100 ms the upload starts: Send_Firmware_Image runs, then
                    // Send_Firmware_Finish one second later.
                    new ActivitySettingAdvanced$20$3(this, 100, 100).start();
                    return;
                } else if (msg.arg1 == 3) {
                    String scstrFalied = ((((new StringBuilder(String.valueOf((Object) this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.FWErrorIOFile)) + "\n") + this.activity.getText(R.string.rebootDevice)) + "\n\n") + this.activity.getText(R.string.PressOKToContinue);
                    String scstrSDError = ((new StringBuilder(String.valueOf((Object) this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.InsertSDCard)) + "\n") + this.activity.getText(R.string.PressOKToContinue);
                    // Whether mProgressDialog exists selects the I/O failure text or the
                    // insert-SD-card text.
                    if (this.activity.mProgressDialog != null) {
                        this.activity.mProgressDialog.dismiss();
                        showFwUpgraidAlertDialog(scstrFalied);
                    } else {
                        showFwUpgraidAlertDialog(scstrSDError);
                    }
                    if (this.activity.loadingView2 != null) {
                        this.activity.loadingView2.dismiss();
                        return;
                    }
                    return;
                } else if (msg.arg1 == 4) {
                    String scstrFalied = ((((new StringBuilder(String.valueOf((Object) this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.advance_setting_timeout)) + "\n") + this.activity.getText(R.string.rebootDevice)) + "\n\n") + this.activity.getText(R.string.PressOKToContinue);
                    if (this.activity.mProgressDialog != null) {
                        this.activity.mProgressDialog.dismiss();
                    }
                    if (this.activity.loadingView2 != null) {
                        this.activity.loadingView2.dismiss();
                    }
                    showFwUpgraidAlertDialog(scstrFalied);
                    return;
                } else if (msg.arg1 == 5) {
                    String scstrFalied = ((((new StringBuilder(String.valueOf((Object) this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.MD5NotMatch)) + "\n") + this.activity.getText(R.string.rebootDevice)) + "\n\n") + this.activity.getText(R.string.PressOKToContinue);
                    if (this.activity.mProgressDialog != null) {
                        this.activity.mProgressDialog.dismiss();
                    }
                    if (this.activity.loadingView2 != null) {
                        this.activity.loadingView2.dismiss();
                    }
                    showFwUpgraidAlertDialog(scstrFalied);
                    return;
                } else if (msg.arg1 != 2) {
                    return;
                } else {
                    if (this.activity.mProgressDialog != null) {
                        this.activity.mProgressDialog.dismiss();
                    }
                    if (this.activity.loadingView2 != null) {
                        this.activity.loadingView2.dismiss();
                    }
                    // Code 2 locks the screen with a 300-second wait dialog that cannot be
                    // cancelled; dismissing it returns result 1404 and finishes the activity.
                    DlgWaitFirmware2 waitdlg = new DlgWaitFirmware2(this.activity.context, 300, R.string.btnModifyPasswd);
                    waitdlg.setOnDismissListener(new ActivitySettingAdvanced$20$4(this));
                    waitdlg.setCancelable(false);
                    waitdlg.show();
                    return;
                }
            case 1406:
                // Clears the row with an empty string before the log is shown.
                ActivitySettingAdvanced.access$800(this.activity, 1406, "");
                // Stops the not-found timer so that its onFinish cannot overwrite the row after
                // the log has arrived.
                if (this.activity.getLogCountdown != null) {
                    this.activity.getLogCountdown.cancel();
                    this.activity.getLogCountdown = null;
                }
                final String logContext = (String) msg.obj;
                final ClipboardManager clipboardManager = (ClipboardManager) this.activity.getSystemService("clipboard");
                final ClipData clipData = ClipData.newPlainText(this.activity.getText(R.string.txtDeviceLog), logContext);
                // The dialog is built only when none is showing. While one exists, a new log is
                // ignored, because the text and copy action are set only when it is created.
                if (this.activity.mLogDialog == null) {
                    this.activity.mLogDialog = AlertDialogCreater.getLargeAlertDialog(this.activity.context, R.layout.advancedsetting_log);
                    this.activity.mLogDialog.setCancelable(false);
                    // Setting mLogDialog to null on close lets the next log build a fresh dialog.
                    this.activity.mLogDialog.findViewById(R.id.actionBarBtnBack).setOnClickListener(v -> {
                        this.activity.mLogDialog.dismiss();
                        this.activity.mLogDialog = null;
                    });
                    ((TextView) this.activity.mLogDialog.findViewById(R.id.actionBarTitle)).setText(R.string.txtDeviceLog);
                    ImageView btn = (ImageView) this.activity.mLogDialog.findViewById(R.id.actionBarBtn1);
                    btn.setImageResource(R.drawable.btn_selor_event);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(v -> {
                        // With no clipboard service, the copy button does nothing.
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clipData);
                            Toast.makeText(this.activity.context, R.string.txtDeviceLogCopyedTips, Toast.LENGTH_SHORT).show();
                        }
                    });
                    ((TextView) this.activity.mLogDialog.findViewById(R.id.txtLog)).setText(logContext);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void showFwUpgraidAlertDialog(CharSequence scstrFalied) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity.context);
        // Number passed as the dialog icon resource id.
        dialog.setIcon(17301543);
        dialog.setMessage(scstrFalied);
        dialog.setPositiveButton(this.activity.getText(R.string.btn_ok), new ActivitySettingAdvanced$20$5(this)).show();
    }
}
