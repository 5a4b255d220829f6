package com.velvalia.app02hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseCenterDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.extend.Ex_IOCTRLLIGHTING;
import com.p2p.extend.Ex_IOCTRLObjectDetection;
import com.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.p2p.extend.Ex_IOCTRLRemoteCameraParameters;
import com.velvalia.ModelFilterEnum;
import com.velvalia.model.ModelHelper;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.util.MyLog;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

// 组件点击事件
class ActivitySettingAdvanced$1 implements View.OnClickListener {
    final ActivitySettingAdvanced activity;

    ActivitySettingAdvanced$1(ActivitySettingAdvanced activitySettingAdvanced) {
        this.activity = activitySettingAdvanced;
    }

    @Override
    public void onClick(View view) {
        // The tag is an int array: element 0 indexes mCategoryList and element 1 indexes that
        // group's item list. Both are read by position, so any view given this listener must carry
        // a tag with at least two ints.
        final int childPosition = ((int[]) view.getTag())[0];
        int groupPosition = ((int[]) view.getTag())[1];
        // The channel is taken before the switch so that every per-channel case below gets the
        // same value.
        final int channel = ((GroupEntity) this.activity.mCategoryList.get(childPosition)).item.get(groupPosition).getChannel();

        GroupEntity.GroupItemEntity groupItemEntity = ((GroupEntity) this.activity.mCategoryList.get(childPosition)).item.get(groupPosition);
        try {
            // Pairs of item codes such as 1101/2020, 1102/2021 and 1404/2061 share one handler.
            // The later code of each pair is the per-channel entry and passes its channel on.
            // Unknown codes fall to default and do nothing.
            switch (((GroupEntity) this.activity.mCategoryList.get(childPosition)).item.get(groupPosition).itemIndex) {
                case 1001:
                    modifAdminPassword();
                    return;
                case 1002:
                    modifDevicePassword();
                    return;
                case 1003:
                    modifSensor();
                    return;
                case 1004:
                    modifCloudBinding();
                    return;
                case 1007:
                    modifTimeZone();
                    return;
                case 1008:
                    // The Wi-Fi management dialog opens only when the shared m_wifiList already
                    // holds entries. With an empty list the click does nothing.
                    if (ActivitySettingAdvanced.m_wifiList.size() > 0) {
                        this.activity.setupManageWifiDialog();
                        return;
                    }
                    return;
                case 1009:
                    modifTimeStamp();
                    return;
                case 1010:
                    this.activity.modifEmailSetting();
                    return;
                case 1012:
                    modifCamName();
                    return;
                case 1101:
                case 2020:
                    modifVideoQuality(channel);
                    return;
                case 1102:
                case 2021:
                    Log.d(ActivitySettingAdvanced.TAG, "onChildClick: VIDEO_ENVIRONMENT");
                    modifEnvironment(channel);
                    return;
                case 1103:
                    modifBrightness();
                    return;
                case 1104:
                    modifFlip();
                    return;
                case 1105:
                    modifyPrivateMask();
                    return;
                case 1203:
                    modifyDetectMode();
                    return;
                case 1204:
                    modifyMotionDection();
                    return;
                case 1205:
                    modifyMotionMask();
                    return;
                case 1301:
                    showSdFormatDialog(this.activity.getText(R.string.tips), this.activity.getText(R.string.tips_format_sdcard_confirm));
                    return;
                case 1401:
                    showProfileDialog();
                    return;
                case 1402:
                    showDeviceInfo();
                    return;
                case 1404:
                case 2061:
                    this.activity.findNewFirmwareDialog(channel);
                    return;
                case 1406:
                    // A running countdown means a log request is still in progress, so repeat
                    // clicks are ignored until getLogCountdown is cleared again.
                    if (this.activity.getLogCountdown != null) {
                        return;
                    }
                    this.activity.mAdvHelper.getCameraDeviceLog();
                    ActivitySettingAdvanced activitySettingAdvanced = this.activity;
                    // Item 1406 is marked as fetching before the countdown starts, so the row
                    // reflects the pending request at once.
                    ActivitySettingAdvanced.access$800(activitySettingAdvanced, 1406, activitySettingAdvanced.MSG_FETCHING);
                    // The countdown runs 6000 ms in 100 ms ticks, which is 60 ticks. It is stored
                    // on the activity so the guard above can see it.
                    this.activity.getLogCountdown = new ActivitySettingAdvanced$1$1(this, 6000L, 100L);
                    this.activity.getLogCountdown.start();
                    return;
                case 1501:
                    this.activity.m_curCamera.sendIOCtrl_toggleMelodyTrack();
                    return;
                case 1502:
                    this.activity.m_curCamera.sendIOCtrl_toggleMelodyVolume();
                    return;
                case 1503:
                    modifySirenVolume();
                    return;
                case 1504:
                    modifySirenDruing();
                    return;
                case 1507:
                    modifyDoorChimeType();
                    return;
                case 1508:
                    modifyExternalParams(1508);
                    return;
                case 1509:
                    modifyExternalParams(1509);
                    return;
                case 1510:
                    modifyExternalParams(1510);
                    return;
                case 1511:
                    modifyExternalParams(1511);
                    return;
                case 1512:
                    modifyDoorChimeMelody();
                    return;
                case 1601:
                    modifyLightAutoMode();
                    return;
                case 2000:
                    modifCamName(groupItemEntity.getChannel());
                    return;
                case 2001:
                    showDeviceInfo(this.activity.mAdvHelper.getCameraParameter(groupItemEntity.getChannel()), groupItemEntity.getChannel());
                    MyLog.e("", "点击哪个设备信息=====" + groupItemEntity.getChannel());
                    return;
                case 2030:
                    modifyDetectMode(channel);
                    return;
                case 2031:
                    modifyLedAdjustment(channel);
                    return;
                case 2060:
                    showDeleteTips(channel);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Any exception from a handler above, such as a missing setting object or a bad index,
            // ends here with one generic toast. The dialog or screen for that item is not opened.
            Toast.makeText(this.activity.context, this.activity.getString(R.string.setting_adv_txt_1), 0).show();
        }
    }

    /**
     * Renames a single channel. The stored name wins over the device-reported name, unless it is
     * empty.
     */
    private void modifCamName(int channel) {
        MyLog.e("", "======channel==" + channel + "====" + this.activity.mAdvHelper.getCameraDeviceInfo(channel).getDeviceName());
        View inflate = LayoutInflater.from(this.activity.context).inflate(R.layout.advancedsetting_cam_name, null);
        EditText editText = (EditText) inflate.findViewById(R.id.edtCamName);
        // Channel 0 reads and writes camName1. Every other channel shares camName2.
        if (channel == 0) {
            if (TextUtils.isEmpty(this.activity.camName1)) {
                editText.setText(this.activity.mAdvHelper.getCameraDeviceInfo(channel).getDeviceName());
            } else {
                editText.setText(this.activity.camName1);
            }
        } else if (TextUtils.isEmpty(this.activity.camName2)) {
            editText.setText(this.activity.mAdvHelper.getCameraDeviceInfo(channel).getDeviceName());
        } else {
            editText.setText(this.activity.camName2);
        }
        ((TextView) inflate.findViewById(R.id.tv_title)).setText(this.activity.getText(R.string.cam_name));
        BaseCenterDialog baseCenterDialog = new BaseCenterDialog((Activity) this.activity.context, inflate);
        ((Button) inflate.findViewById(R.id.dialogButtonOK)).setOnClickListener(view -> {
            this.activity.closeSoftKeyboard(view);
            // The limit is 24 UTF-8 bytes, not 24 characters. For example, 24 ASCII letters pass,
            // and 8 three-byte CJK characters make 24 bytes and pass, but 9 such characters make
            // 27 bytes and are rejected. On rejection the dialog stays open.
            if (editText.getText().toString().getBytes(Charset.forName("UTF-8")).length > 24) {
                Toast.makeText(this.activity.context, this.activity.getString(R.string.setting_sensor_select_devices_text_10), Toast.LENGTH_SHORT).show();
                return;
            }
            // The local cache is updated before the device update is sent, so reopening the dialog
            // shows the new name straight away.
            if (channel == 0) {
                this.activity.camName1 = editText.getText().toString();
            } else {
                this.activity.camName2 = editText.getText().toString();
            }
            this.activity.mAdvHelper.updateCameraName(channel, editText.getText().toString());
            baseCenterDialog.dismiss();
        });
        ((Button) inflate.findViewById(R.id.dialogButtonCancel)).setOnClickListener(view -> {
            this.activity.closeSoftKeyboard(view);
            baseCenterDialog.dismiss();
        });
    }

    // 修改摄像头名称
    private void modifCamName() {
        View inflate = LayoutInflater.from(this.activity.context).inflate(R.layout.advancedsetting_cam_name, null);
        BaseCenterDialog baseCenterDialog = new BaseCenterDialog((Activity) this.activity.context, inflate);
        ((TextView) inflate.findViewById(R.id.tv_title)).setText(this.activity.getText(R.string.cam_name));
        EditText editText = (EditText) inflate.findViewById(R.id.edtCamName);
        editText.setText(this.activity.mAdvHelper.getCameraNickName());
        ((Button) inflate.findViewById(R.id.dialogButtonOK)).setOnClickListener(view -> { // 保存信息
            this.activity.closeSoftKeyboard(view);
            if (editText.getText().toString().getBytes(Charset.forName("UTF-8")).length > 24) {
                Toast.makeText(this.activity.context, this.activity.getString(R.string.setting_sensor_select_devices_text_10), Toast.LENGTH_SHORT).show();
                return;
            }
            baseCenterDialog.dismiss();
            this.activity.mAdvHelper.updateCustomName(null, editText.getText().toString());
        });
        ((Button) inflate.findViewById(R.id.dialogButtonCancel)).setOnClickListener(view -> {
            this.activity.closeSoftKeyboard(view);
            baseCenterDialog.dismiss();
        });
    }

    /**
     * The dialog opens on posLightAutoMode as the checked entry.
     */
    private void modifyLightAutoMode() {
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setCheckedIndex(this.activity.posLightAutoMode).addItems(this.activity.mLightAutoMode, (dialogInterface, i) -> {
            Ex_IOCTRLLIGHTING lightingSetting = this.activity.mAdvHelper.getLightingSetting();
            // Entry 0 only opens the schedule screen with request code 13, passing the current
            // on/off times and week masks. No mode update is sent from here for that entry.
            if (i == 0) {
                Intent intent = new Intent(this.activity, ActivityLightingSchedule.class);
                intent.putExtra("onenabled", lightingSetting.scheduleOnEnabled());
                intent.putExtra("onHour", lightingSetting.getScheduleOnHour());
                intent.putExtra("onMin", lightingSetting.getScheduleOnMin());
                intent.putExtra("onWeek", lightingSetting.getScheduleOnWeek());
                intent.putExtra("offenabled", lightingSetting.scheduleOffEnabled());
                intent.putExtra("offHour", lightingSetting.getScheduleOffHour());
                intent.putExtra("offMin", lightingSetting.getScheduleOffMin());
                intent.putExtra("offWeek", lightingSetting.getScheduleOffWeek());
                this.activity.startActivityForResult(intent, 13);
            } else if (this.activity.bHideSunriseSunset) {
                this.activity.mAdvHelper.updateLightAutoMode(2);
            } else {
                if (i == 1) {
                    // A sunrise or sunset value of 0 is taken to mean the times were not
                    // retrieved. Only the message changes; the mode update below is still sent.
                    if (lightingSetting.getSunriseTimeInSecond() == 0 || lightingSetting.getSunsetTimeInSecond() == 0) {
                        Toast.makeText(this.activity.context, this.activity.getString(R.string.tips_get_sunrise_sunset_failed), Toast.LENGTH_LONG).show();
                    } else {
                        // The seconds are formatted in GMT, so they print as a plain time of day.
                        // For example, 23400 s becomes 23400000 ms and prints as 06:30.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Toast.makeText(this.activity.context, lightingSetting.getCountryName() + ", " + lightingSetting.getRegionName() + "\n" + simpleDateFormat.format(Long.valueOf(lightingSetting.getSunriseTimeInSecond() * 1000L)) + "-" + simpleDateFormat.format(Long.valueOf(lightingSetting.getSunsetTimeInSecond() * 1000L)), Toast.LENGTH_LONG).show();
                    }
                }
                this.activity.mAdvHelper.updateLightAutoMode(i);
            }
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    private void showDeleteTips(int i) {
        // 删除IPC设备
        String string = this.activity.getString(R.string.txtRemoveDevice);
        // When only one remote camera remains, an extra warning is added to the removal message.
        if (this.activity.mAdvHelper.getRemoteCameraCount() == 1) {
            string = string + "\n\n" + this.activity.getString(R.string.txtRemoveLastDevice);
        }
        new QMUIDialog.MessageDialogBuilder(this.activity.context).setTitle(R.string.tips_del1).setMessage(string).addAction(this.activity.getText(R.string.btn_cancel), new ActivitySettingAdvanced$1$3(this)).addAction(0, this.activity.getText(R.string.btn_ok), 0, new ActivitySettingAdvanced$1$2(this, i)).create(this.activity.mCurrentDialogStyle).show();
    }

    private void modifyExternalParams(final int i) {
        // Codes 1508 and 1509 share relay 3 and the doorbell duration list. Code 1510 uses relay
        // 1. Any other code uses relay 2 and the unlock-2 list.
        int titleId = i == 1509 ? R.string.txtExternalDoorChimeDuring
                : i == 1508 ? R.string.txtExternalDoorbellDuring
                : i == 1510 ? R.string.txtUnlock1During : R.string.txtUnlock2During;
        final int relay2Index = (i == 1509 || i == 1508) ? this.activity.mAdvHelper.getExtenDoorParam().getRelay3Index() : i == 1510 ? this.activity.mAdvHelper.getExtenDoorParam().getRelay1Index() : this.activity.mAdvHelper.getExtenDoorParam().getRelay2Index();
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setTitle(titleId).setCheckedIndex(relay2Index).addItems((i == 1509 || i == 1508) ? this.activity.mExtensionDoorbellDuring : i == 1510 ? this.activity.mUnlock1During : this.activity.mUnlock2During, (dialogInterface, i4) -> {
            // Only 1511 is matched explicitly on the relay 2 path, so any other code reaching here
            // shows the list but sends no update.
            if (i == 1509 || i == 1508) {
                this.activity.mAdvHelper.updateExtensionDoorbellDuring(i4);
            } else if (i == 1510) {
                this.activity.mAdvHelper.updateExtensionUnlock1During(i4);
            } else if (i == 1511) {
                this.activity.mAdvHelper.updateExtensionUnlock2During(i4);
            }
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    /**
     * Door chime type reuses the detect-mode screen. IpdIndex 2 and ExternalChimeSetting put that
     * screen into its chime mode, and the relay 3 duration is passed as the sensitivity value. The
     * result comes back with request code 15.
     */
    private void modifyDoorChimeType() {
        String string = this.activity.getString(R.string.txtExternalDoorChimeType);
        String model = this.activity.mAdvHelper.getDevInfo().getModel();
        Intent intent = new Intent(this.activity, ActivityDetectMode.class);
        Bundle bundle = new Bundle();
        bundle.putString("devModelName", model);
        bundle.putString("title", string);
        bundle.putStringArray("FunctionItems", this.activity.mDoorChimeType);
        bundle.putInt("SelectedItem", this.activity.mAdvHelper.getDoorChimeTypeIndex());
        bundle.putInt("IpdIndex", 2);
        bundle.putInt("para_ipd_sensitivity", this.activity.mAdvHelper.getExtenDoorParam().getRelay3During());
        bundle.putBoolean("ExternalChimeSetting", true);
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 15);
    }

    private void modifyDoorChimeMelody() {
        // posDoorChimeMelody is 1-based while the list is 0-based. For example, stored melody 3
        // shows as index 2, and picking index 2 sends melody 3.
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setTitle(R.string.txtDoorChimeMelody).setCheckedIndex(this.activity.posDoorChimeMelody - 1).addItems(this.activity.mDoorChimeMelody, (dialogInterface, i) -> {
            this.activity.mAdvHelper.updateDoorChimeMelody(i + 1);
            {
                // The wait dialog cannot be cancelled, so the user cannot interact until its count
                // of 5 ends.
                DlgWait dlgWait = new ActivitySettingAdvanced$1$4(this, this.activity.context, 5, R.string.btnMelodyNextTrack);
                dlgWait.setCancelable(false);
                dlgWait.show();
            }
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    private void modifySirenVolume() {
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setTitle(R.string.txtSirenVolome).setCheckedIndex(this.activity.posSirenVolume).addItems(this.activity.mSirenVolume, (dialogInterface, i) -> {
            this.activity.posSirenVolume = i;
            // Volume and duration are always sent together. Changing one resends the current value
            // of the other.
            this.activity.updateSirenSetting(this.activity.posSirenVolume, this.activity.iSirenDuring);
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    private void modifySirenDruing() {
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setTitle(R.string.txtSirenDuring).setCheckedIndex(this.activity.getDuringPosition(this.activity.iSirenDuring)).addItems(this.activity.mSirenDuring, (dialogInterface, i) -> {
            // The duration is read from the first two characters of the chosen label. For example,
            // "30 ..." gives 30. Every entry in mSirenDuring must therefore start with exactly two
            // digits, or the parse throws.
            this.activity.iSirenDuring = Integer.valueOf(this.activity.mSirenDuring[i].substring(0, 2)).intValue();
            this.activity.updateSirenSetting(this.activity.posSirenVolume, this.activity.iSirenDuring);
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    // 保存/读取配置文件
    private void showProfileDialog() {
        // Index 0 saves the profile and index 1 loads it. The order of this array fixes those
        // meanings.
        String[] strArr = {this.activity.getText(R.string.btn_save).toString(), this.activity.getText(R.string.btn_load).toString()};
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setTitle(R.string.txtProfile).setCheckedIndex(0).addItems(strArr, (dialogInterface, i) -> {
            if (i == 0) {
                this.activity.saveProfile();
            } else if (i == 1) {
                this.activity.loadProfile();
            }
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    private void showSdFormatDialog(CharSequence charSequence, CharSequence charSequence2) {
        new QMUIDialog.MessageDialogBuilder(this.activity.context).setTitle(charSequence.toString()).setMessage(charSequence2).addAction(this.activity.getText(R.string.btn_cancel), (dialogInterface, i) -> dialogInterface.dismiss()).addAction(0, this.activity.getText(R.string.btn_ok), 0, (dialogInterface, i) -> {
            // Erase is sent only when a camera is attached. Without one, OK just closes the
            // dialog.
            if (this.activity.m_curCamera != null) {
                this.activity.m_curCamera.sendIOCtrl_setSDCardToErase();
                // The wait dialog is kept on the activity as formatdlg and cannot be cancelled.
                // Its count is 120.
                this.activity.formatdlg = new ActivitySettingAdvanced$1$5(this, this.activity.context, 120, R.string.tips_format_wait);
                this.activity.formatdlg.setCancelable(false);
                this.activity.formatdlg.show();
            }
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    // 设备信息
    private void showDeviceInfo(Ex_IOCTRLRemoteCameraParameters ex_IOCTRLRemoteCameraParameters, int i) {
        // Model and version details come from the device-info list for the parameter's channel.
        // The battery value comes from index i in arrayBattery.
        Ex_IOCTRLRemoteCameraList.MultiDeviceInfo cameraDeviceInfo = this.activity.mAdvHelper.getCameraDeviceInfo(ex_IOCTRLRemoteCameraParameters.getChannel());
        AlertDialog create = new AlertDialog.Builder(this.activity.context, 3).create();
        View inflate = create.getLayoutInflater().inflate(R.layout.advancedsetting_camera_information, null);
        create.setView(inflate);
        TextView textView = (TextView) inflate.findViewById(R.id.txtDeviceModel);
        TextView textView2 = (TextView) inflate.findViewById(R.id.txtChannelFwVersion);
        TextView textView3 = (TextView) inflate.findViewById(R.id.txtChannelWiFiVersion);
        TextView textView4 = (TextView) inflate.findViewById(R.id.txtChannelLastLogin);
        TextView textView5 = (TextView) inflate.findViewById(R.id.txtChannelRemainingBattery);
        inflate.findViewById(R.id.txtOK).setOnClickListener(view -> create.dismiss());
        textView.setText(cameraDeviceInfo.getDeviceModel());
        textView2.setText(cameraDeviceInfo.getFwVersion());
        textView3.setText(cameraDeviceInfo.getMcuVersion());
        // Last login always shows the "retrieving" text in this dialog.
        textView4.setText(this.activity.getString(R.string.tips_wifi_retrieving));
        // The battery value is shown only when i is a valid index, from 0 to size minus 1.
        // Otherwise the field keeps its layout default.
        if (this.activity.arrayBattery.size() > 0 && i >= 0 && i + 1 <= this.activity.arrayBattery.size()) {
            textView5.setText(String.valueOf((Object) this.activity.arrayBattery.get(i)) + "%");
        }
        create.show();
    }

    private void showDeviceInfo() {
        AlertDialog create = new AlertDialog.Builder(this.activity.context, 3).create();
        View inflate = create.getLayoutInflater().inflate(R.layout.advancedsetting_device_information, null);
        create.setView(inflate);
        TextView textView = (TextView) inflate.findViewById(R.id.txtDeviceVersion);
        TextView textView2 = (TextView) inflate.findViewById(R.id.txtStorageTotalSize);
        TextView textView3 = (TextView) inflate.findViewById(R.id.txtStorageFreeSize);
        TextView textView4 = (TextView) inflate.findViewById(R.id.txtDeviceModel);
        TextView textView5 = (TextView) inflate.findViewById(R.id.txtDeviceCustom);
        TextView textView6 = (TextView) inflate.findViewById(R.id.txtMcuVersion);
        textView.setText(this.activity.mAdvHelper.getDevInfo().getFWVersion());
        textView2.setText(this.activity.mAdvHelper.getDevInfo().getTotalInMB());
        textView3.setText(this.activity.mAdvHelper.getDevInfo().getFreeInMB());
        String customerName = this.activity.mAdvHelper.getCustomerName();
        String model = this.activity.mAdvHelper.getDevInfo().getModel();
        String mcuVersion = this.activity.mAdvHelper.getDevInfo().getMcuVersion();
        // With no model, only the customer name is shown. With a model, a non-empty customer name
        // is wrapped in parentheses after it, and an empty one stays empty.
        if (model == null || model.length() <= 0) {
            textView5.setText(customerName);
        } else {
            textView4.setText(model);
            // customerName is dereferenced here, so getCustomerName must not return null when a
            // model is present.
            if (customerName.length() > 0) {
                customerName = "(" + customerName + ")";
            }
            textView5.setText(customerName);
        }
        if (mcuVersion == null || mcuVersion.length() <= 0) {
            // 8 is View.GONE and 0 is View.VISIBLE. The MCU row is shown only when a version
            // string exists.
            inflate.findViewById(R.id.advancedInfoMcuVersion).setVisibility(8);
        } else {
            textView6.setText(mcuVersion);
            inflate.findViewById(R.id.advancedInfoMcuVersion).setVisibility(0);
        }
        inflate.findViewById(R.id.txtOK).setOnClickListener(view -> create.dismiss());
        create.show();
    }

    /**
     * The selected item is the list position matching the channel's current LED level. The result
     * returns with request code 17.
     */
    private void modifyLedAdjustment(int i) {
        String model = this.activity.mAdvHelper.getDevInfo().getModel();
        Intent intent = new Intent(this.activity, ActivityRemoteCameraDetectMode.class);
        Bundle bundle = new Bundle();
        bundle.putString("devModelName", model);
        bundle.putString("devModelName", "");
        bundle.putString("title", this.activity.getString(R.string.txtChannelLEDAdjustment));
        bundle.putStringArray("FunctionItems", this.activity.mLEDAdjustmentData);
        bundle.putInt("channel", i);
        bundle.putInt("SelectedItem", this.activity.mParamManager.getLedAdjustmentPosition(this.activity.mAdvHelper.getCameraParameter(i).getLedLevel()));
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 17);
    }

    private void modifyDetectMode(int i) {
        String string = this.activity.getString(R.string.txtDetectModeSetting);
        String model = this.activity.mAdvHelper.getDevInfo().getModel();
        Intent intent = new Intent(this.activity, ActivityRemoteCameraDetectMode.class);
        Bundle bundle = new Bundle();
        bundle.putString("devModelName", model);
        bundle.putString("title", string);
        // SappTas channels get their own mode list, which always opens on item 0 with pirIndex 0.
        // Other channels start from their PIR mode.
        bundle.putStringArray("FunctionItems", this.activity.mAdvHelper.isSappTas(i) ? this.activity.mParamManager.getSappTasDetectModeList() : this.activity.mDetectModeData);
        bundle.putInt("channel", i);
        bundle.putInt("SelectedItem", this.activity.mAdvHelper.isSappTas(i) ? 0 : this.activity.mAdvHelper.getCameraParameter(i).getPirMode());
        bundle.putInt("pirIndex", !this.activity.mAdvHelper.isSappTas(i) ? this.activity.mParam.getPIRIndex() : 0);
        bundle.putInt("para_sBarMotionDetectDay", this.activity.mAdvHelper.getCameraParameter(i).getPirSensitivityDay());
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 16);
    }

    private void modifyDetectMode() {
        String string;
        String model = this.activity.mAdvHelper.getDevInfo().getModel();
        // Both branches fill the same extras and use request code 6. Only the second branch can
        // add ROI object-detection extras.
        if (ModelHelper.checkMatchModel(this.activity.mParam.getModel(), ModelFilterEnum.MODELFILTER_ALL_3904N)) {
            if (this.activity.mParam.isSupportSoftwareEnhancement()) {
                string = this.activity.getString(R.string.txtDetectModeSetting);
            } else {
                string = this.activity.getString(R.string.txtMotionDetectionSetting);
            }
            Intent intent = new Intent(this.activity, ActivityDetectMode.class);
            Bundle bundle = new Bundle();
            bundle.putString("devModelName", model);
            bundle.putString("title", string);
            bundle.putStringArray("FunctionItems", this.activity.mDetectModeData);
            bundle.putInt("SelectedItem", this.activity.mAdvHelper.getDetectModePosition());
            bundle.putInt("SoftwareMotionIndex", this.activity.mParam.getSoftwareMotionIndex());
            bundle.putInt("PirIndex", this.activity.mParam.getPIRIndex());
            bundle.putInt("IpdIndex", this.activity.mParam.getIPDIndex());
            bundle.putInt("para_sBarMotionDetectDay", this.activity.mAdvHelper.getMotionDetectDay());
            bundle.putInt("para_sBarMotionDetectNight", this.activity.mAdvHelper.getMotionDetectNight());
            bundle.putBoolean("smart_pir", this.activity.mParam.isSmartPir());
            // The IPD sensitivity extra is omitted when no IPD parameter has been received. The
            // receiving screen then gets no value for it.
            if (this.activity.mAdvHelper.getIpdSensivityParam() != null) {
                bundle.putInt("para_ipd_sensitivity", this.activity.mAdvHelper.getIpdSensivityParam().getSensitivity());
            }
            intent.putExtras(bundle);
            this.activity.startActivityForResult(intent, 6);
            return;
        }
        if (this.activity.mParam.isSupportSoftwareEnhancement()) {
            string = this.activity.getString(R.string.txtDetectModeSetting);
        } else {
            string = this.activity.getString(R.string.txtMotionDetectionSetting);
        }
        Intent intent2 = new Intent(this.activity, ActivityDetectMode.class);
        Bundle bundle2 = new Bundle();
        bundle2.putString("devModelName", model);
        bundle2.putString("title", string);
        bundle2.putStringArray("FunctionItems", this.activity.mDetectModeData);
        bundle2.putInt("SelectedItem", this.activity.mAdvHelper.getDetectModePosition());
        bundle2.putInt("SoftwareMotionIndex", this.activity.mParam.getSoftwareMotionIndex());
        bundle2.putInt("PirIndex", this.activity.mParam.getPIRIndex());
        bundle2.putInt("IpdIndex", this.activity.mParam.getIPDIndex());
        bundle2.putInt("para_sBarMotionDetectDay", this.activity.mAdvHelper.getMotionDetectDay());
        bundle2.putInt("para_sBarMotionDetectNight", this.activity.mAdvHelper.getMotionDetectNight());
        bundle2.putBoolean("smart_pir", this.activity.mParam.isSmartPir());
        if (this.activity.mAdvHelper.getIpdSensitivityParam() != null) {
            bundle2.putInt("para_ipd_sensitivity", this.activity.mAdvHelper.getIpdSensitivityParam().getSensitivity());
        }
        // With ROI support, the screen needs the object-detection reply first. If that reply has
        // not arrived (dataUpdated is false), a busy toast is shown and nothing opens.
        if (this.activity.mParam.isSupportROI()) {
            Ex_IOCTRLObjectDetection objectDetectionResp = this.activity.mAdvHelper.getObjectDetectionResp();
            if (!objectDetectionResp.dataUpdated) {
                Toast.makeText(this.activity.context, this.activity.getString(R.string.toast_systembusy), Toast.LENGTH_SHORT).show();
                return;
            }
            bundle2.putBoolean("show_roi_detection_area", objectDetectionResp.personVisible());
            bundle2.putBoolean("personStatus", objectDetectionResp.personEnabled());
            bundle2.putBoolean("petStatus", objectDetectionResp.petEnabled());
            bundle2.putBoolean("vehicleStatus", objectDetectionResp.vehicleEnabled());
            bundle2.putInt("personScore", objectDetectionResp.getPersonScore());
            bundle2.putInt("petScore", objectDetectionResp.getPetScore());
            bundle2.putInt("vehicleScore", objectDetectionResp.getVehicleScore());
            bundle2.putInt("RoiIndex", this.activity.mParam.getROIIndex());
            intent2.putExtra("P2PDev_index", this.activity.m_curIndex);
            // mask_type 2 selects ROI editing, alongside 0 for motion mask and 1 for private mask
            // used below.
            intent2.putExtra("mask_type", 2);
            intent2.putExtra("update", true);
            intent2.putExtra("roi_coordinate", this.activity.mAdvHelper.getRoiRectangleCoordinate().getBytes());
        }
        intent2.putExtras(bundle2);
        this.activity.startActivityForResult(intent2, 6);
    }

    private void modifyMotionDection() {
        new QMUIDialog.CheckableDialogBuilder(this.activity.context).setTitle(R.string.txtMotionDetectionSetting).setCheckedIndex(this.activity.mAdvHelper.getMotionDetectionIndex()).addItems(this.activity.mSensitivityData, (dialogInterface, i) -> {
            this.activity.mAdvHelper.updateMotionDetection(i);
            dialogInterface.dismiss();
        }).create(this.activity.mCurrentDialogStyle).show();
    }

    private void modifyMotionMask() {
        Intent intent = new Intent(this.activity, ActivityMotionMask.class);
        intent.putExtra("P2PDev_index", this.activity.m_curIndex);
        intent.putExtra("mask_type", 0);
        // Without a stored mask, "update" is left unset and no mask bytes are passed. The same
        // rule applies to the private mask and the time stamp.
        if (this.activity.mAdvHelper.getMotionMaskSetting() != null) {
            intent.putExtra("update", true);
            intent.putExtra("motion_mask", this.activity.mAdvHelper.getMotionMaskSetting().getDayMask());
        }
        this.activity.startActivityForResult(intent, 8);
    }

    private void modifyPrivateMask() {
        Intent intent = new Intent(this.activity, ActivityMotionMask.class);
        intent.putExtra("P2PDev_index", this.activity.m_curIndex);
        intent.putExtra("mask_type", 1);
        if (this.activity.mAdvHelper.getPrivateMaskSettingParam() != null) {
            intent.putExtra("update", true);
            intent.putExtra("private_mask", this.activity.mAdvHelper.getPrivateMaskSettingParam().getmPrivateMask());
        }
        this.activity.startActivityForResult(intent, 14);
    }

    private void modifFlip() {
        Intent intent = new Intent(this.activity, ActivityFunctionItems.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", this.activity.getString(R.string.txtVideoFlip));
        bundle.putStringArray("FunctionItems", this.activity.mVideoFlipData);
        bundle.putInt("SelectedItem", this.activity.mAdvHelper.getVideoFlip());
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 3);
    }

    private void modifBrightness() {
        Intent intent = new Intent(this.activity, ActivityFunctionItems.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", this.activity.getString(R.string.txtVideoBrightness));
        bundle.putStringArray("FunctionItems", this.activity.mVideoBrightnessData);
        bundle.putInt("SelectedItem", this.activity.mAdvHelper.getVideoBrightness());
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 5);
    }

    private void modifEnvironment(int i) {
        Log.d(ActivitySettingAdvanced.TAG, "modifEnvironment: channel = " + i);
        Intent intent = new Intent(this.activity, ActivityFunctionItems.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", this.activity.getString(R.string.txtEnvironment));
        bundle.putStringArray("FunctionItems", this.activity.mEnvironmentData);
        // A negative channel means the device-wide setting, whose raw value goes through
        // transferEnvironmentMode. A channel of 0 or more reads that channel's value directly.
        bundle.putInt("SelectedItem", i < 0 ? this.activity.transferEnvironmentMode(this.activity.mAdvHelper.getEnvironment()) : this.activity.mAdvHelper.getEnvironment(i));
        bundle.putInt("channel", i);
        intent.putExtras(bundle);
        // 这里是启动新的 activity
        this.activity.startActivityForResult(intent, 4);
    }

    // 视频分辨率
    private void modifVideoQuality(int i) {
        Intent intent = new Intent(this.activity, ActivityFunctionItems.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", this.activity.getString(R.string.txtVideoQuality));
        bundle.putString("tips", this.activity.getString(R.string.tips_record_always_1080p));
        bundle.putStringArray("FunctionItems", this.activity.mVideoQualityData);
        // The same rule applies here: a negative channel means the device-wide quality, otherwise
        // the channel's own quality.
        bundle.putInt("SelectedItem", i < 0 ? this.activity.mAdvHelper.getVideoQuality() : this.activity.mAdvHelper.getVideoQuality(i));
        bundle.putInt("channel", i);
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 2);
    }

    private void modifTimeStamp() {
        Intent intent = new Intent(this.activity, ActivityTimeStamp.class);
        intent.putExtra("P2PDev_index", this.activity.m_curIndex);
        if (this.activity.mAdvHelper.getTimeStampSetting() != null) {
            intent.putExtra("update", true);
            intent.putExtra("enable", this.activity.mAdvHelper.getTimeStampSetting().getOsdEnable());
            intent.putExtra("position", this.activity.mAdvHelper.getTimeStampSetting().getPosition());
            intent.putExtra("boardColor", this.activity.mAdvHelper.getTimeStampSetting().getBoardColor());
            intent.putExtra("fontColor", this.activity.mAdvHelper.getTimeStampSetting().getFontColor());
            intent.putExtra("osdFormat", this.activity.mAdvHelper.getTimeStampSetting().getOsdFormatString());
        }
        this.activity.startActivityForResult(intent, 9);
    }

    private void modifTimeZone() {
        Intent intent = new Intent(this.activity, ActivityTimeZone.class);
        intent.putExtra("P2PDev_index", this.activity.m_curIndex);
        intent.putExtra("index_TimeZone", this.activity.mAdvHelper.getTimeZoneIndex());
        intent.putExtra("daylight_saving", this.activity.mAdvHelper.getDayLightSaving());
        // Each screen returns with a different request code: 1 time zone, 2 quality, 3 flip, 4
        // environment, 5 brightness, 6 detect mode, 8 motion mask, 9 time stamp, 11 sensor, 13
        // lighting, 14 private mask. Results are told apart only by these codes.
        this.activity.startActivityForResult(intent, 1);
    }

    private void modifSensor() {
        Intent intent = new Intent(this.activity, FragmentActivitySensorSetup.class);
        intent.putExtra("P2PDev_index", this.activity.m_curIndex);
        this.activity.startActivityForResult(intent, 11);
    }

    // 云存储平台绑定
    private void modifCloudBinding() {
        AlertDialog create = new AlertDialog.Builder(this.activity.context, 3).create();
        View inflate = create.getLayoutInflater().inflate(R.layout.advancedsetting_cloud, null);
        create.setView(inflate);
        TextView textView = (TextView) inflate.findViewById(R.id.settingAdvancedCloudName);
        TextView textView2 = (TextView) inflate.findViewById(R.id.settingAdvancedCloudLimit);
        Button button = (Button) inflate.findViewById(R.id.settingAdvancedCloudLinkBtn);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.linoutCloudDetail);
        Spinner spinner = (Spinner) inflate.findViewById(R.id.settingAdvancedCloudSpinner);
        SwitchButton switchButton = (SwitchButton) inflate.findViewById(R.id.CheckCloudStorageOverwrite);
        // 云存储平台名称
        if (textView != null && this.activity.cloudName.length() > 0) {
            textView.setText(this.activity.cloudName);
        }
        // 云存储平台限制
        if (textView2 != null && this.activity.cloudOverdue.length() > 0) {
            textView2.setText(this.activity.cloudOverdue);
        }
        // 判断是否绑定了云存储
        if (this.activity.mAdvHelper.getCloudStorageSetting().getCloudCategory() > 0) {
            linearLayout.setVisibility(0);
            button.setText(this.activity.getResources().getString(R.string.btnCloudUnbind));
        } else {
            linearLayout.setVisibility(8);
            button.setText(this.activity.getResources().getString(R.string.btnCloudBinding));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this.activity.context, android.R.layout.simple_spinner_item, this.activity.mAdvHelper.getCloudStorageSetting().getReserverEventList());
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // The saved reserve-event index is applied only when it is below
        // mCloudReserveEvent.length. Otherwise the spinner keeps its default first entry.
        if (this.activity.mCloudReserveEvent.length > this.activity.mAdvHelper.getCloudReserveEvent()) {
            spinner.setSelection(this.activity.mAdvHelper.getCloudReserveEvent());
        }
        spinner.setOnItemSelectedListener(new ActivitySettingAdvanced$1$6(this));
        button.setOnClickListener(new ActivitySettingAdvanced$1$7(this, create));
        switchButton.setChecked(this.activity.mAdvHelper.getCloudEventIsOverwrite());
        switchButton.setOnCheckedChangeListener(new ActivitySettingAdvanced$1$8(this));
        create.show();
    }

    private void modifAdminPassword() {
        View inflate = LayoutInflater.from(this.activity.context).inflate(R.layout.modify_admin_passwd, null);
        BaseCenterDialog baseCenterDialog = new BaseCenterDialog((Activity) this.activity.context, inflate);
        ((TextView) inflate.findViewById(R.id.tv_title)).setText(R.string.dialog_ModifyAdminPasswd);
        EditText editText = (EditText) inflate.findViewById(R.id.edtOldPassword);
        EditText editText2 = (EditText) inflate.findViewById(R.id.edtNewPassword);
        EditText editText3 = (EditText) inflate.findViewById(R.id.edtConfirmPassword);
        QMUIRoundButton qMUIRoundButton = (QMUIRoundButton) inflate.findViewById(R.id.btnOK);
        ((QMUIRoundButton) inflate.findViewById(R.id.btnCancel)).setOnClickListener(view -> {
            this.activity.closeSoftKeyboard(inflate);
            baseCenterDialog.dismiss();
        });
        qMUIRoundButton.setOnClickListener(view -> {
            String trim = editText.getText().toString();
            String trim2 = editText2.getText().toString();
            String trim3 = editText3.getText().toString();
            // Checks run in this order: all fields filled, new differs from old, new matches
            // confirm, and new is not "123456". Only the first failure is reported, and the dialog
            // stays open until every check passes.
            if (trim.length() == 0 || trim2.length() == 0 || trim3.length() == 0) {
                Toast.makeText(this.activity.context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
            } else if (trim2.equals(trim)) {
                Toast.makeText(this.activity.context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
            } else if (!trim2.equals(trim3)) {
                Toast.makeText(this.activity.context, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
            } else if ("123456".equals(trim2)) {
                Toast.makeText(this.activity.context, R.string.tips_input_password_default, Toast.LENGTH_SHORT).show();
            } else {
                this.activity.mAdvHelper.updateAdminPassword(trim, trim2);
                this.activity.closeSoftKeyboard(inflate);
                baseCenterDialog.dismiss();
            }
        });
        baseCenterDialog.show();
    }

    private void modifDevicePassword() {
        View inflate = LayoutInflater.from(this.activity.context).inflate(R.layout.modify_dev_passwd, null);
        BaseCenterDialog baseCenterDialog = new BaseCenterDialog((Activity) this.activity.context, inflate);
        ((TextView) inflate.findViewById(R.id.tv_title)).setText(R.string.dialog_ModifyDevPasswd);
        EditText editText = (EditText) inflate.findViewById(R.id.edtOldPassword);
        EditText editText2 = (EditText) inflate.findViewById(R.id.edtNewPassword);
        EditText editText3 = (EditText) inflate.findViewById(R.id.edtConfirmPassword);
        QMUIRoundButton qMUIRoundButton = (QMUIRoundButton) inflate.findViewById(R.id.btnOK);
        ((QMUIRoundButton) inflate.findViewById(R.id.btnCancel)).setOnClickListener(view -> {
            this.activity.closeSoftKeyboard(inflate);
            baseCenterDialog.dismiss();
        });
        qMUIRoundButton.setOnClickListener(view -> {
            String trim = editText.getText().toString();
            String trim2 = editText2.getText().toString();
            String trim3 = editText3.getText().toString();
            // The same checks apply here, in the same order, before the viewer password update is
            // sent.
            if (trim.length() == 0 || trim2.length() == 0 || trim3.length() == 0) {
                Toast.makeText(this.activity.context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
            } else if (trim2.equals(trim)) {
                Toast.makeText(this.activity.context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
            } else if (!trim2.equals(trim3)) {
                Toast.makeText(this.activity.context, R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
            } else if ("123456".equals(trim2)) {
                Toast.makeText(this.activity.context, R.string.tips_input_password_default, Toast.LENGTH_SHORT).show();
            } else {
                this.activity.mAdvHelper.updateViewPassword(trim, trim2);
                this.activity.closeSoftKeyboard(inflate);
                baseCenterDialog.dismiss();
            }
        });
    }
}
