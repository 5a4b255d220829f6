package com.velvalia.app02hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.lorsatec.utility.AlertDialogCreater;
import com.lorsatec.view.BaseActivity;
import com.lorsatec.view.BaseCenterDialog;
import com.lorsatec.view.WiFiListDialog;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.p2p.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.p2p.extend.Ex_IOCTRLLIGHTING;
import com.p2p.extend.Ex_IOCTRLObjectDetection;
import com.p2p.extend.Ex_IOCTRLRemoteCameraBatteryResp;
import com.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.p2p.extend.Ex_IOCTRLRemoteCameraParameters;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Ex_schedule;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.torriza.sighthd.R;
import com.util.MyLog;
import com.velvalia.ModelFilterEnum;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevSDK;
import com.p2p.extend.Packet;
import com.velvalia.SettingAdvancedHelper;
import com.velvalia.model.ModelHelper;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.CloudSettingWeb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The camera's advanced settings, opened by ActivityPasswordDialog once the admin password is
 * accepted, for the camera at "P2PDev_index" of ActivityMain.ms_devs. The settings stand in
 * groups of an expandable list; each row carries an item code (1001 admin password ... 1601
 * light mode) that ItemClickListener acts on. The values come from the camera through
 * SettingAdvancedHelper, which reports to SettingHandler; the screens started here return their
 * changes with the request codes listed at ItemClickListener.modifTimeZone. A camera that must
 * reconnect is reported to the caller with result code 10 and extra "countdown".
 */
public class ActivitySettingAdvanced extends BaseActivity {
    static final String TAG = "ActivitySettingAdvanced";
    /** The Wi-Fi networks the camera last reported. */
    static ArrayList<Ex_SWifiAp> m_wifiList = new ArrayList<Ex_SWifiAp>();

    Context context;
    int m_curIndex = -1;
    P2PDev m_curCamera = null;
    ModelHelper mParam;
    SettingAdvancedHelper mAdvHelper;
    DeviceParameterManager mParamManager;
    JswOmgWebController webController;
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    String MSG_FETCHING;

    List<GroupEntity> mCategoryList = new ArrayList<GroupEntity>();
    private ExpandableListAdapter mAdapter;
    private ExpandableListView mListView;
    final ItemClickListener mItemClickListener = new ItemClickListener(this);

    String[] mVideoQualityData, mEnvironmentData, mVideoBrightnessData, mVideoFlipData, mSensitivityData, mDetectModeData;
    String[] mLEDAdjustmentData, mSirenVolume, mSirenDuring, mDoorChimeMelody, mDoorChimeType, mLightAutoMode;
    String[] mExtensionDoorbellDuring, mUnlock1During, mUnlock2During, mCloudReserveEvent;
    int posSirenVolume = 0, iSirenDuring = 0, posDoorChimeMelody = 1, posLightAutoMode = 0;
    boolean bHideSunriseSunset = false;
    ArrayList<Integer> arrayBattery = new ArrayList<Integer>();
    String camName1 = "", camName2 = "", cloudName = "", cloudOverdue = "";

    DlgWait formatdlg;
    ProgressDialog mProgressDialog;
    QMUITipDialog loadingView2;
    AlertDialog mLogDialog;
    CountDownTimer getLogCountdown;
    /** The firmware image Send_Firmware_Image uploads to the camera, and its MD5 (hex) that Send_Firmware_Finish sends. */
    File mFirmwareFile;
    String mFirmwareMd5 = "";

    /** SettingHandler, and after each message the rows show the values held now. */
    final Handler handler = new SettingHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshItems();
        }
    };

    /**
     * Registered after the helper, so every answer of the camera refreshes the rows once the
     * helper has kept it; 163 also shows the motion mask row, 28 (the networks the camera sees)
     * keeps them for the Wi-Fi row, and 30 (the camera joins the network chosen) ends the screen
     * as the camera reconnects.
     */
    private final IRecvIOCtrlListener mAnswerListener = (type, code, data) -> {
        if (type == 28 && data != null) {
            ArrayList<Ex_SWifiAp> list = SettingAdvancedHelper.parseWiFiApList(data).getWiFiList();
            handler.post(() -> {
                m_wifiList = list;
                if (m_wifiList.size() > 0 && findItem(1008) == null)
                    mCategoryList.get(1).createItem(1008, 0, R.string.txtManageWiFi);
            });
        }
        if (type == 40962)
            handler.post(this::initRemoteCameraItems);
        if (type == 40448 && data != null && data.length >= 16) { // a remote camera's battery, kept by its channel
            Ex_IOCTRLRemoteCameraBatteryResp battery = new Ex_IOCTRLRemoteCameraBatteryResp(data);
            handler.post(() -> {
                while (arrayBattery.size() <= battery.getChannel())
                    arrayBattery.add(0);
                arrayBattery.set(battery.getChannel(), battery.getCapacity());
            });
        }
        if (type == 30)
            handler.obtainMessage(1008, R.string.tips_Wifi_reconnect, 90).sendToTarget();
        else
            handler.sendEmptyMessage(type == 163 ? 1203 : 0);
    };

    private final CompoundButton.OnCheckedChangeListener mSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Object code = buttonView.getTag(R.id.tag_item);
            if (code == null)
                return;
            GroupEntity.GroupItemEntity item = findItem((int) code);
            if (item != null)
                item.SwChecked = isChecked;
            if ((int) code == 1005) {
                m_curCamera.sendIOCtrl_setEmailAlert(isChecked);
            } else if ((int) code == 1006) {
                m_curCamera.sendIOCtrl_setEventNotify(isChecked);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_advanced);
        context = this;
        MSG_FETCHING = getString(R.string.tips_wifi_retrieving);
        Intent intent = getIntent();
        m_curIndex = intent.getIntExtra("P2PDev_index", -1);
        posSirenVolume = intent.getIntExtra("SirenVolume", 0);
        iSirenDuring = intent.getIntExtra("SirenDuring", 0);
        ((TextView) findViewById(R.id.txvTitle)).setText(R.string.txtAdvancedSetting);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        if (m_curIndex < 0 || m_curIndex >= ActivityMain.ms_devs.size()) {
            finish();
            return;
        }
        m_curCamera = ActivityMain.ms_devs.get(m_curIndex);
        mParam = m_curCamera.getParams();
        mParamManager = DeviceParameterManager.getInstance(this);
        webController = new JswOmgWebController(this);
        initData();
        mAdvHelper = new SettingAdvancedHelper(this, m_curCamera, handler);
        m_curCamera.regRecvIOCtrlListener(mAnswerListener);
        m_curCamera.sendIOCtrl_fetchFunctionStatus();
        m_curCamera.sendIOCtrl_fetchWifiStatus(false);
        initItems();
        mListView = (ExpandableListView) findViewById(R.id.elvAdvancedSetting);
        mAdapter = new ExpandableListAdapter(this, mListView, mCategoryList, mSwitchListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            View clicked = new View(this);
            clicked.setTag(new int[]{groupPosition, childPosition});
            mItemClickListener.onClick(clicked);
            return true;
        });
        for (int i = 0; i < mCategoryList.size(); i++)
            mListView.expandGroup(i);
    }

    /** Asks the camera for every setting again. */
    private void fetchAll() {
        mAdvHelper.release();
        m_curCamera.unregRecvIOCtrlListener(mAnswerListener);
        mAdvHelper = new SettingAdvancedHelper(this, m_curCamera, handler);
        m_curCamera.regRecvIOCtrlListener(mAnswerListener);
        m_curCamera.sendIOCtrl_fetchFunctionStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdvHelper != null) {
            mAdvHelper.release();
            m_curCamera.unregRecvIOCtrlListener(mAnswerListener);
        }
    }

    /** The value lists of the item dialogs, from what the camera's model supports. */
    private void initData() {
        mVideoQualityData = mParamManager.ParseVideoQualityList(mParam.getVideoQualityList());
        mEnvironmentData = mParamManager.ParseVideoEnvironmentList(mParam.getVideoEnvironmentList());
        mVideoBrightnessData = mParamManager.ParseVideoBrightnessList(mParam.getVideoBrightnessList());
        mVideoFlipData = mParamManager.ParseVideoFlipList(mParam.getVideoFlipList());
        mSensitivityData = mParamManager.parseSensitivityList(mParam.getMotionDetectList());
        mDetectModeData = mParamManager.parseDetectModeList(mParam.getDetectModesList());
        mLEDAdjustmentData = mParamManager.getLedAdjustmentList();
        mSirenVolume = getResources().getStringArray(R.array.siren_volume);
        mSirenDuring = mParamManager.parseSirenDuring(mParam.getSirenDuringList());
        mDoorChimeMelody = mParamManager.parseDoorChimeMelody(new int[]{1, 2, 3, 4, 5});
        mDoorChimeType = mParamManager.ParseDoorChimeType(new byte[]{0, 1, 2});
        mLightAutoMode = mParamManager.parseLightAutoModeList(new int[]{0, 1, 2});
        mExtensionDoorbellDuring = mParamManager.parseExtDoorbellDuring(new String[0]);
        mUnlock1During = mUnlock2During = mExtensionDoorbellDuring;
        mCloudReserveEvent = new String[0];
    }

    /** The groups and rows shown for this camera. */
    private void initItems() {
        GroupEntity security = new GroupEntity(this, R.string.txtGroupSecurity);
        security.createItem(1001, 0, R.string.txtAdminPassword);
        security.createItem(1002, 0, R.string.txtCameraPassword);
        mCategoryList.add(security);
        GroupEntity system = new GroupEntity(this, R.string.txtGroupSystem);
        system.createItem(1012, 0, R.string.cam_name, m_curCamera.getCam_name());
        system.createItem(1007, 0, R.string.txtTimeZone, MSG_FETCHING);
        if (mParam.isSupportTimeStamp())
            system.createItem(1009, 0, R.string.txtTimeStamp, MSG_FETCHING);
        if (mParam.isSupportEmailNotify()) {
            system.createItem(1010, 0, R.string.txtEmailSetting);
            system.createSwitchItem(1005, 0, R.string.txtEmailAlert);
        }
        system.createSwitchItem(1006, 0, R.string.txtEventNotify);
        mCategoryList.add(system);
        GroupEntity video = new GroupEntity(this, R.string.txtGroupVideo);
        video.createItem(1101, 0, R.string.txtVideoQuality);
        video.createItem(1102, 0, R.string.txtEnvironment);
        video.createItem(1103, 0, R.string.txtVideoBrightness);
        video.createItem(1104, 0, R.string.txtVideoFlip);
        if (mParam.isSupportPrivateMask())
            video.createItem(1105, 0, R.string.txtPrivateMask);
        mCategoryList.add(video);
        GroupEntity detection = new GroupEntity(this, R.string.txtGroupDetection);
        if (mDetectModeData != null && mDetectModeData.length > 0)
            detection.createItem(1203, 0, R.string.txtDetectModeSetting);
        if (mSensitivityData != null && mSensitivityData.length > 0)
            detection.createItem(1204, 0, R.string.txtMotionDetectionSetting);
        if (mParam.isSupportLightAuto())
            detection.createItem(1601, 0, R.string.txtLightAutoMode);
        mCategoryList.add(detection);
        GroupEntity sound = new GroupEntity(this, R.string.txtGroupSound);
        if (mParam.isSupportSirenAlarm()) {
            sound.createItem(1503, 0, R.string.txtSirenVolome);
            sound.createItem(1504, 0, R.string.txtSirenDuring);
        }
        if (mParam.isSupportNextMelodyTrack())
            sound.createItem(1501, 0, R.string.txtMelodyTrack);
        if (mParam.isSupportMelody()) {
            sound.createItem(1502, 0, R.string.txtMelodyVolume);
            sound.createItem(1512, 0, R.string.txtDoorChimeMelody);
        }
        if (mParam.isSupportExtensionDoorbell()) {
            sound.createItem(1507, 0, R.string.txtExternalDoorChimeType);
            sound.createItem(1508, 0, R.string.txtExternalDoorbellDuring);
            sound.createItem(1510, 0, R.string.txtUnlock1During);
            sound.createItem(1511, 0, R.string.txtUnlock2During);
        }
        if (sound.item.size() > 0)
            mCategoryList.add(sound);
        GroupEntity storage = new GroupEntity(this, R.string.txtGroupStorage);
        storage.createItem(1301, 0, R.string.txtFormatSDCard);
        mCategoryList.add(storage);
        GroupEntity device = new GroupEntity(this, R.string.txtGroupDevice);
        if (mParam.isSupportSensorBinding())
            device.createItem(1003, 0, R.string.SS_Title_SensorSetup);
        if (mParam.isSupportCloud())
            device.createItem(1004, 0, R.string.txtCloudStorage);
        device.createItem(1401, 0, R.string.txtProfile);
        device.createItem(1402, 0, R.string.txtDeviceInfo);
        device.createItem(1406, 0, R.string.txtDeviceLog);
        mCategoryList.add(device);
    }

    /** A group of rows for each remote camera a hub lists (each row's tag is its channel), made again from each list. */
    void initRemoteCameraItems() {
        for (int i = mCategoryList.size() - 1; i >= 0; i--)
            if (!mCategoryList.get(i).item.isEmpty() && mCategoryList.get(i).item.get(0).getChannel() >= 0)
                mCategoryList.remove(i);
        int first = mCategoryList.size();
        byte[] channels = mParam.getCameraChannelList();
        for (int i = 0; mParam.isCameraHub() && channels != null && i < channels.length; i++) {
            Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = mAdvHelper.getCameraDeviceInfo(channels[i]);
            if (info == null)
                continue;
            GroupEntity group = new GroupEntity(this, info.getDeviceName());
            group.createItem(2000, 0, R.string.cam_name, info.getDeviceName()).setTag(channels[i]);
            group.createItem(2001, 0, R.string.txtDeviceInfo, info.getFwVersion()).setTag(channels[i]);
            group.createItem(2020, 0, R.string.txtVideoQuality).setTag(channels[i]);
            group.createItem(2021, 0, R.string.txtEnvironment).setTag(channels[i]);
            group.createItem(2030, 0, R.string.txtDetectModeSetting).setTag(channels[i]);
            group.createItem(2031, 0, R.string.txtChannelLEDAdjustment).setTag(channels[i]);
            if (info.isUpdateAble())
                group.createItem(2061, 0, R.string.UploadFW).setTag(channels[i]);
            group.createItem(2060, 0, R.string.tips_del1).setTag(channels[i]);
            mCategoryList.add(group);
        }
        NotifyDataSetChanged();
        for (int i = first; mListView != null && i < mCategoryList.size(); i++)
            mListView.expandGroup(i);
    }

    GroupEntity.GroupItemEntity findItem(int itemIndex) {
        for (GroupEntity group : mCategoryList)
            for (GroupEntity.GroupItemEntity item : group.item)
                if (item.itemIndex == itemIndex)
                    return item;
        return null;
    }

    /** Sets the text under the row of the item code. */
    static void setItemDesc(ActivitySettingAdvanced activity, int itemIndex, String desc) {
        GroupEntity.GroupItemEntity item = activity.findItem(itemIndex);
        if (item != null) {
            item.desc = desc;
            activity.NotifyDataSetChanged();
        }
    }

    void NotifyDataSetChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private static String itemOf(String[] items, int index) {
        return items != null && index >= 0 && index < items.length ? items[index] : "";
    }

    /** Shows the values the helper holds now in their rows. */
    void refreshItems() {
        String zone = SettingAdvancedHelper.parseDayLightSavingUTC(itemOf(SettingAdvancedHelper.mTimeZoneAdapterItems, mAdvHelper.getTimeZoneIndex()), true);
        setItemDesc(this, 1007, zone + (mAdvHelper.getDayLightSaving() ? getString(R.string.txtDaylightSaving) : ""));
        if (mAdvHelper.getTimeStampSetting() != null)
            setItemDesc(this, 1009, getString(mAdvHelper.getTimeStampSetting().getOsdEnable() ? R.string.txtTimeStampEnable : R.string.txtTimeStampDisable));
        setItemDesc(this, 1101, itemOf(mVideoQualityData, mAdvHelper.getVideoQuality()));
        setItemDesc(this, 1102, itemOf(mEnvironmentData, transferEnvironmentMode(mAdvHelper.getEnvironment())));
        setItemDesc(this, 1103, itemOf(mVideoBrightnessData, mAdvHelper.getVideoBrightness()));
        setItemDesc(this, 1104, itemOf(mVideoFlipData, mAdvHelper.getVideoFlip()));
        setItemDesc(this, 1204, itemOf(mSensitivityData, mAdvHelper.getMotionDetectionIndex()));
        setItemDesc(this, 1012, mAdvHelper.getCameraNickName());
        setItemDesc(this, 1503, itemOf(mSirenVolume, posSirenVolume));
        setItemDesc(this, 1504, itemOf(mSirenDuring, getDuringPosition(iSirenDuring)));
        posDoorChimeMelody = Math.max(1, mAdvHelper.getDoorChimeMelody());
        setItemDesc(this, 1512, itemOf(mDoorChimeMelody, posDoorChimeMelody - 1));
        posLightAutoMode = mAdvHelper.getLightingSetting().getAutoMode();
        setItemDesc(this, 1601, itemOf(mLightAutoMode, posLightAutoMode));
        mCloudReserveEvent = mAdvHelper.getCloudStorageSetting().getReserverEventList();
        cloudName = String.valueOf(mParamManager.parseCloudName(mAdvHelper.getCloudStorageSetting().getCloudCategory()));
        setItemDesc(this, 1004, cloudName);
        GroupEntity.GroupItemEntity email = findItem(1005), notify = findItem(1006);
        if (email != null)
            email.SwChecked = m_curCamera.isEmailAlert();
        if (notify != null)
            notify.SwChecked = m_curCamera.isEventNotify();
        NotifyDataSetChanged();
    }

    /** Adds or removes the motion mask row. */
    void SetMotionMaskVisible(boolean visible) {
        GroupEntity.GroupItemEntity item = findItem(1205);
        for (GroupEntity group : mCategoryList) {
            if (!group.getgTitle().equals(getString(R.string.txtGroupDetection)))
                continue;
            if (visible && item == null)
                group.createItem(1205, 0, R.string.txtMotionMask);
            else if (!visible && item != null)
                group.item.remove(item);
        }
        NotifyDataSetChanged();
    }

    /** Removes the group of a camera of the station (its rows' tag is its channel). */
    void removeGroupEntity(int channel) {
        for (int i = mCategoryList.size() - 1; i >= 0; i--)
            if (!mCategoryList.get(i).item.isEmpty() && mCategoryList.get(i).item.get(0).getChannel() == channel)
                mCategoryList.remove(i);
    }

    /** A row offering the firmware version the server has. */
    void addNewFwItemToMenuList(String serverVersion) {
        if (findItem(1404) != null)
            return;
        for (GroupEntity group : mCategoryList)
            if (group.getgTitle().equals(getString(R.string.txtGroupDevice)))
                group.createItem(1404, 0, R.string.UploadFW, serverVersion);
        NotifyDataSetChanged();
    }

    /** Asks whether the camera (or the station's camera at channel) should update its firmware; 110 on OK. */
    void findNewFirmwareDialog(int channel) {
        new QMUIDialog.MessageDialogBuilder(context).setTitle(R.string.UploadFW).setMessage(getString(R.string.startUpgradeFW))
                .addAction(getText(R.string.btn_cancel), (dialog, index) -> dialog.dismiss())
                .addAction(0, getText(R.string.btn_ok), 0, (dialog, index) -> {
                    byte[] data = new byte[8];
                    data[0] = (byte) Math.max(channel, 0);
                    new Thread(() -> {
                        downloadFirmware();
                        m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_UPGRADE_FIRMWARE_REQ, data, data.length);
                    }).start();
                    dialog.dismiss();
                }).create(mCurrentDialogStyle).show();
    }

    /**
     * Downloads the image and the MD5 that the firmware server's version.xml names, from the
     * folder P2PDevSDK.getFirmwareVersionFileUrl describes (the camera's model as its type), into
     * mFirmwareFile and mFirmwareMd5; on a failure mFirmwareFile stays null.
     */
    void downloadFirmware() {
        String folder = P2PDevSDK.firmwareServer() + "/download/OV788/" + m_curCamera.getDev_id1().substring(0, 4) + "/" + mAdvHelper.getDevInfo().getModel() + "/";
        File xml = new File(getFilesDir(), "version.xml"), md5 = new File(getFilesDir(), "fw.md5"), file = new File(getFilesDir(), "fw.bin");
        try {
            if (!download(folder + "version.xml", xml))
                return;
            String tags = new String(java.nio.file.Files.readAllBytes(xml.toPath()), "UTF-8");
            if (download(folder + tags.replaceAll("(?s).*<image_md5>(.*?)</image_md5>.*", "$1"), md5)
                    && download(folder + tags.replaceAll("(?s).*<image_file>(.*?)</image_file>.*", "$1"), file)) {
                mFirmwareMd5 = new String(java.nio.file.Files.readAllBytes(md5.toPath()), "UTF-8").trim();
                mFirmwareFile = file;
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadFirmware: " + e);
        }
    }

    /** DownloadFileAsyncTask run on this thread: true when the file came whole. */
    private boolean download(String url, File to) throws Exception {
        return new DownloadFileAsyncTask(this, to.getPath()).executeOnExecutor(Runnable::run, url).get() == 0;
    }

    void showDownloadDialog() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(getString(R.string.UploadFW));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /** 87: the firmware image, in pieces of at most 1024 bytes. */
    void Send_Firmware_Image() {
        if (mFirmwareFile == null)
            return;
        try (FileInputStream in = new FileInputStream(mFirmwareFile)) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0)
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_REQ, buf, n);
        } catch (IOException e) {
            Log.e(TAG, "Send_Firmware_Image: " + e);
        }
    }

    /** 85: the image is complete: [FIRMWARE_IMAGE_SEND_FINISH (4 bytes), image size (4), MD5 hex (32)]; answered by 86 with the upload status. */
    void Send_Firmware_Finish() {
        byte[] data = new byte[40];
        data[0] = 2;
        System.arraycopy(Packet.intToByteArray_Little(mFirmwareFile == null ? 0 : (int) mFirmwareFile.length()), 0, data, 4, 4);
        System.arraycopy(mFirmwareMd5.getBytes(), 0, data, 8, Math.min(mFirmwareMd5.length(), 32));
        m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_REQ, data, data.length);
    }

    void closeSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    void modifEmailSetting() {
        startActivity(new Intent(this, ActivityEmailSetting.class).putExtra("P2PDev_index", m_curIndex));
    }

    /** Lets the user pick one of the networks the camera found and joins the camera to it (29). */
    void setupManageWifiDialog() {
        WiFiListDialog dialog = new WiFiListDialog(context);
        dialog.initDialog(m_wifiList, new WiFiListDialog.ModifyWiFiCallback() {
            @Override
            public void onBackClick(View view) {
            }

            @Override
            public void onCancelClick(View view) {
            }

            @Override
            public void onWiFiSelected(View view, String password, Ex_SWifiAp ap) {
                m_curCamera.sendIOCtrl_connectWifiAp(ap, password.getBytes());
            }
        });
        dialog.createDialog(getText(R.string.txtManageWiFi));
        dialog.showWifiSelectDialog();
    }

    /** Position of the camera's environment code in the model's list. */
    int transferEnvironmentMode(int environment) {
        byte[] modes = mParam.getVideoEnvironmentList();
        for (int i = 0; modes != null && i < modes.length; i++)
            if (modes[i] == environment)
                return i;
        return 0;
    }

    /** Position of the entry of mSirenDuring that starts with the duration. */
    int getDuringPosition(int during) {
        for (int i = 0; mSirenDuring != null && i < mSirenDuring.length; i++)
            if (mSirenDuring[i].startsWith(String.valueOf(during)))
                return i;
        return 0;
    }

    /** 186: the arm setting with the siren volume and duration. */
    void updateSirenSetting(int volume, int during) {
        byte[] data = new Ex_IOCTRLArmSetting().getBytes(m_curCamera.isArmed(), volume, during);
        m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SET_ARM_REQ, data, data.length);
    }

    private File profileFile() {
        return new File(getFilesDir(), m_curCamera.getDev_id1() + ".profile");
    }

    /** Keeps the time stamp and motion mask settings of the camera in a file. */
    void saveProfile() {
        try (FileOutputStream out = new FileOutputStream(profileFile())) {
            byte[] ts = mAdvHelper.getTimeStampSetting() == null ? new byte[0] : mAdvHelper.getTimeStampSetting().getBytes();
            out.write(ts.length);
            out.write(ts);
            if (mAdvHelper.getMotionMaskSetting() != null)
                out.write(mAdvHelper.getMotionMaskSetting().getByte());
            Toast.makeText(context, R.string.btn_save, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.setting_adv_txt_1, Toast.LENGTH_SHORT).show();
        }
    }

    /** Sends the settings saveProfile kept back to the camera, then asks for them again. */
    void loadProfile() {
        try (FileInputStream in = new FileInputStream(profileFile())) {
            byte[] ts = new byte[in.read()];
            if (in.read(ts) == ts.length && ts.length > 0)
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_REQ, ts, ts.length);
            byte[] mask = new byte[256];
            int n = in.read(mask);
            if (n > 0)
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SET_MOTION_MASK_REQ, mask, n);
            fetchAll();
        } catch (IOException e) {
            Toast.makeText(context, R.string.setting_adv_txt_1, Toast.LENGTH_SHORT).show();
        }
    }

    void startCloudSetting(String url) {
        Intent intent = new Intent(this, CloudSettingWeb.class);
        intent.putExtra("loadUrl", url);
        startActivity(intent);
    }

    /** Whether the camera is bound to the logged-in web account; the cloud setting page opens if so. */
    class CheckOTPStatus extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return webController.checkDidBind();
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (status == JswOmgWebController.DID_BIND)
                startCloudSetting(webController.getAdvSettingLoginUrl());
            else
                Toast.makeText(context, R.string.setting_adv_txt_1, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The private mask screen sets the camera and returns no result: ask for the mask it keeps.
        if (requestCode == 14)
            m_curCamera.sendIOCtrl_fetchPrivateMaskStatus();
        if (resultCode != RESULT_OK || data == null)
            return;
        int index = data.getIntExtra("IndexOfFunctionItems", 0);
        // Quality (2) and environment (4) of a remote camera (its channel) go with its parameters, as 16 and 17.
        if ((requestCode == 2 || requestCode == 4) && data.getIntExtra("channel", -1) >= 0)
            requestCode += 16;
        switch (requestCode) {
            case 1:
                mAdvHelper.updateTimeZone(data.getIntExtra("index_TimeZone", 0), data.getBooleanExtra("daylight_saving", false));
                break;
            case 2:
                m_curCamera.sendIOCtrl_PlayVideo(0, index, mAdvHelper.getVideoFlip());
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ, new byte[8], 8);
                break;
            case 3:
                m_curCamera.sendIOCtrl_PlayVideo(0, mAdvHelper.getVideoQuality(), index);
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ, new byte[8], 8);
                break;
            case 4: {
                byte[] param = new byte[8];
                param[1] = 4;
                param[4] = mParam.getVideoEnvironmentList()[index];
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SET_VIDEO_PARAMETER_REQ, param, param.length);
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ, new byte[8], 8);
                break;
            }
            case 5:
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_REQ, new byte[]{0, (byte) new Ex_IOCTRLGetVideoBrightnessResp().getBrightnessArrayValue(index), 0, 0, 0, 0, 0, 0}, 8);
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_REQ, new byte[8], 8);
                break;
            case 6: {
                byte[] mode = new byte[8];
                mode[0] = mParam.getDetectModesList()[index];
                mode[1] = (byte) data.getIntExtra("para_sBarMotionDetectDay", 0);
                mode[2] = (byte) data.getIntExtra("para_sBarMotionDetectNight", 0);
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SETDETECTMODE_REQ, mode, mode.length);
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_GETDETECTMODE_REQ, new byte[8], 8);
                break;
            }
            case 15:
                mAdvHelper.getExtenDoorParam().setExtensionDoorbell(index, data.getIntExtra("para_ipd_sensitivity", 0));
                mAdvHelper.updateExtensionDoorbellDuring(mAdvHelper.getExtenDoorParam().getRelay3Index());
                break;
            case 16:
            case 17:
            case 18:
            case 20: {
                Ex_IOCTRLRemoteCameraParameters param = mAdvHelper.getCameraParameter(data.getIntExtra("channel", 0));
                if (requestCode == 16) {
                    param.setPirMode(mAdvHelper.isSappTas(param.getChannel()) ? 1 : mParam.getDetectModesList()[index]); // the mode's code; a SAPP-TAS lists PIR alone
                    param.setPirSensitivityDay(data.getIntExtra("para_sBarMotionDetectDay", 15));
                } else if (requestCode == 18) {
                    param.setResolutionIndex(index);
                } else if (requestCode == 20) {
                    param.setEnvironmentMode(index);
                } else {
                    param.setLedLevel(mParamManager.getLedAdjustmentLevel(index));
                }
                m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_MULTI_DEVICE_SET_PARAMETER, param.getData(), param.getData().length);
                break;
            }
            case 8:
                mAdvHelper.setMotionMaskSetting(data.getIntExtra("motion_mask", 0));
                break;
            case 9:
                mAdvHelper.setTimeStampSetting(data.getBooleanExtra("enable", false), data.getIntArrayExtra("timestamp"));
                break;
            case 13: {
                Ex_IOCTRLLIGHTING lighting = mAdvHelper.getLightingSetting();
                lighting.setScheduleOn(new Ex_schedule(data.getBooleanExtra("onenabled", false), data.getIntExtra("onHour", 0), data.getIntExtra("onMin", 0), data.getIntExtra("onWeek", 0)));
                lighting.setScheduleOff(new Ex_schedule(data.getBooleanExtra("offenabled", false), data.getIntExtra("offHour", 0), data.getIntExtra("offMin", 0), data.getIntExtra("offWeek", 0)));
                mAdvHelper.updateLightAutoMode(0);
                break;
            }
            default:
                fetchAll();
                break;
        }
        refreshItems();
    }


    // 组件点击事件
    static class ItemClickListener implements View.OnClickListener {
        final ActivitySettingAdvanced activity;

        ItemClickListener(ActivitySettingAdvanced activitySettingAdvanced) {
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
                        ActivitySettingAdvanced.setItemDesc(activitySettingAdvanced, 1406, activitySettingAdvanced.MSG_FETCHING);
                        // The countdown runs 6000 ms in 100 ms ticks, which is 60 ticks. It is stored
                        // on the activity so the guard above can see it.
                        this.activity.getLogCountdown = new LogCountDown(this, 6000L, 100L);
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
            new QMUIDialog.MessageDialogBuilder(this.activity.context).setTitle(R.string.tips_del1).setMessage(string).addAction(this.activity.getText(R.string.btn_cancel), new CancelRemoveAction(this)).addAction(0, this.activity.getText(R.string.btn_ok), 0, new RemoveCameraAction(this, i)).create(this.activity.mCurrentDialogStyle).show();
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
                    DlgWait dlgWait = new MelodyWait(this, this.activity.context, 5, R.string.btnMelodyNextTrack);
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

        private void showSdFormatDialog(CharSequence title, CharSequence message) {
            new QMUIDialog.MessageDialogBuilder(this.activity.context).setTitle(title.toString()).setMessage(message).addAction(this.activity.getText(R.string.btn_cancel), (dialogInterface, i) -> dialogInterface.dismiss()).addAction(0, this.activity.getText(R.string.btn_ok), 0, (dialogInterface, i) -> {
                // Erase is sent only when a camera is attached. Without one, OK just closes the
                // dialog.
                if (this.activity.m_curCamera != null) {
                    this.activity.m_curCamera.sendIOCtrl_setSDCardToErase();
                    // The wait dialog is kept on the activity as formatdlg and cannot be cancelled.
                    // Its count is 120.
                    this.activity.formatdlg = new FormatWait(this, this.activity.context, 120, R.string.tips_format_wait);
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
            AlertDialog dialog = new AlertDialog.Builder(this.activity.context, AlertDialog.THEME_HOLO_LIGHT).create();
            View dialogView = dialog.getLayoutInflater().inflate(R.layout.advancedsetting_camera_information, null);
            dialog.setView(dialogView);
            TextView tvModel = (TextView) dialogView.findViewById(R.id.txtDeviceModel);
            TextView tvFwVersion = (TextView) dialogView.findViewById(R.id.txtChannelFwVersion);
            TextView tvWifiVersion = (TextView) dialogView.findViewById(R.id.txtChannelWiFiVersion);
            TextView tvLastLogin = (TextView) dialogView.findViewById(R.id.txtChannelLastLogin);
            TextView tvBattery = (TextView) dialogView.findViewById(R.id.txtChannelRemainingBattery);
            dialogView.findViewById(R.id.txtOK).setOnClickListener(view -> dialog.dismiss());
            tvModel.setText(cameraDeviceInfo.getDeviceModel());
            tvFwVersion.setText(cameraDeviceInfo.getFwVersion());
            tvWifiVersion.setText(cameraDeviceInfo.getMcuVersion());
            // Last login always shows the "retrieving" text in this dialog.
            tvLastLogin.setText(this.activity.getString(R.string.tips_wifi_retrieving));
            // The battery value is shown only when i is a valid index, from 0 to size minus 1.
            // Otherwise the field keeps its layout default.
            if (this.activity.arrayBattery.size() > 0 && i >= 0 && i + 1 <= this.activity.arrayBattery.size()) {
                tvBattery.setText(String.valueOf(this.activity.arrayBattery.get(i)) + "%");
            }
            dialog.show();
        }

        private void showDeviceInfo() {
            AlertDialog dialog = new AlertDialog.Builder(this.activity.context, AlertDialog.THEME_HOLO_LIGHT).create();
            View dialogView = dialog.getLayoutInflater().inflate(R.layout.advancedsetting_device_information, null);
            dialog.setView(dialogView);
            TextView tvFwVersion = (TextView) dialogView.findViewById(R.id.txtDeviceVersion);
            TextView tvTotalSize = (TextView) dialogView.findViewById(R.id.txtStorageTotalSize);
            TextView tvFreeSize = (TextView) dialogView.findViewById(R.id.txtStorageFreeSize);
            TextView tvModel = (TextView) dialogView.findViewById(R.id.txtDeviceModel);
            TextView tvCustomer = (TextView) dialogView.findViewById(R.id.txtDeviceCustom);
            TextView tvMcuVersion = (TextView) dialogView.findViewById(R.id.txtMcuVersion);
            tvFwVersion.setText(this.activity.mAdvHelper.getDevInfo().getFWVersion());
            tvTotalSize.setText(this.activity.mAdvHelper.getDevInfo().getTotalInMB());
            tvFreeSize.setText(this.activity.mAdvHelper.getDevInfo().getFreeInMB());
            String customerName = this.activity.mAdvHelper.getCustomerName();
            String model = this.activity.mAdvHelper.getDevInfo().getModel();
            String mcuVersion = this.activity.mAdvHelper.getDevInfo().getMcuVersion();
            // With no model, only the customer name is shown. With a model, a non-empty customer name
            // is wrapped in parentheses after it, and an empty one stays empty.
            if (model == null || model.length() <= 0) {
                tvCustomer.setText(customerName);
            } else {
                tvModel.setText(model);
                // customerName is dereferenced here, so getCustomerName must not return null when a
                // model is present.
                if (customerName.length() > 0) {
                    customerName = "(" + customerName + ")";
                }
                tvCustomer.setText(customerName);
            }
            if (mcuVersion == null || mcuVersion.length() <= 0) {
                // The MCU row is shown only when a version string exists.
                dialogView.findViewById(R.id.advancedInfoMcuVersion).setVisibility(View.GONE);
            } else {
                tvMcuVersion.setText(mcuVersion);
                dialogView.findViewById(R.id.advancedInfoMcuVersion).setVisibility(View.VISIBLE);
            }
            dialogView.findViewById(R.id.txtOK).setOnClickListener(view -> dialog.dismiss());
            dialog.show();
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
            AlertDialog dialog = new AlertDialog.Builder(this.activity.context, AlertDialog.THEME_HOLO_LIGHT).create();
            View dialogView = dialog.getLayoutInflater().inflate(R.layout.advancedsetting_cloud, null);
            dialog.setView(dialogView);
            TextView tvCloudName = (TextView) dialogView.findViewById(R.id.settingAdvancedCloudName);
            TextView tvCloudLimit = (TextView) dialogView.findViewById(R.id.settingAdvancedCloudLimit);
            Button button = (Button) dialogView.findViewById(R.id.settingAdvancedCloudLinkBtn);
            LinearLayout linearLayout = (LinearLayout) dialogView.findViewById(R.id.linoutCloudDetail);
            Spinner spinner = (Spinner) dialogView.findViewById(R.id.settingAdvancedCloudSpinner);
            SwitchButton switchButton = (SwitchButton) dialogView.findViewById(R.id.CheckCloudStorageOverwrite);
            // 云存储平台名称
            if (tvCloudName != null && this.activity.cloudName.length() > 0) {
                tvCloudName.setText(this.activity.cloudName);
            }
            // 云存储平台限制
            if (tvCloudLimit != null && this.activity.cloudOverdue.length() > 0) {
                tvCloudLimit.setText(this.activity.cloudOverdue);
            }
            // 判断是否绑定了云存储
            if (this.activity.mAdvHelper.getCloudStorageSetting().getCloudCategory() > 0) {
                linearLayout.setVisibility(View.VISIBLE);
                button.setText(this.activity.getResources().getString(R.string.btnCloudUnbind));
            } else {
                linearLayout.setVisibility(View.GONE);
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
            spinner.setOnItemSelectedListener(new CloudReserveEventSelected(this));
            button.setOnClickListener(new CloudLinkClick(this, dialog));
            switchButton.setChecked(this.activity.mAdvHelper.getCloudEventIsOverwrite());
            switchButton.setOnCheckedChangeListener(new CloudOverwriteChanged(this));
            dialog.show();
        }

        private void modifAdminPassword() {
            View dialogView = LayoutInflater.from(this.activity.context).inflate(R.layout.modify_admin_passwd, null);
            BaseCenterDialog baseCenterDialog = new BaseCenterDialog((Activity) this.activity.context, dialogView);
            ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.dialog_ModifyAdminPasswd);
            EditText edtOldPassword = (EditText) dialogView.findViewById(R.id.edtOldPassword);
            EditText edtNewPassword = (EditText) dialogView.findViewById(R.id.edtNewPassword);
            EditText edtConfirmPassword = (EditText) dialogView.findViewById(R.id.edtConfirmPassword);
            QMUIRoundButton btnOK = (QMUIRoundButton) dialogView.findViewById(R.id.btnOK);
            ((QMUIRoundButton) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(view -> {
                this.activity.closeSoftKeyboard(dialogView);
                baseCenterDialog.dismiss();
            });
            btnOK.setOnClickListener(view -> {
                String oldPassword = edtOldPassword.getText().toString();
                String newPassword = edtNewPassword.getText().toString();
                String confirmPassword = edtConfirmPassword.getText().toString();
                // Checks run in this order: all fields filled, new differs from old, new matches
                // confirm, and new is not "123456". Only the first failure is reported, and the dialog
                // stays open until every check passes.
                if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
                    Toast.makeText(this.activity.context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals(oldPassword)) {
                    Toast.makeText(this.activity.context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(this.activity.context, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
                } else if ("123456".equals(newPassword)) {
                    Toast.makeText(this.activity.context, R.string.tips_input_password_default, Toast.LENGTH_SHORT).show();
                } else {
                    this.activity.mAdvHelper.updateAdminPassword(oldPassword, newPassword);
                    this.activity.closeSoftKeyboard(dialogView);
                    baseCenterDialog.dismiss();
                }
            });
            baseCenterDialog.show();
        }

        private void modifDevicePassword() {
            View dialogView = LayoutInflater.from(this.activity.context).inflate(R.layout.modify_dev_passwd, null);
            BaseCenterDialog baseCenterDialog = new BaseCenterDialog((Activity) this.activity.context, dialogView);
            ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.dialog_ModifyDevPasswd);
            EditText edtOldPassword = (EditText) dialogView.findViewById(R.id.edtOldPassword);
            EditText edtNewPassword = (EditText) dialogView.findViewById(R.id.edtNewPassword);
            EditText edtConfirmPassword = (EditText) dialogView.findViewById(R.id.edtConfirmPassword);
            QMUIRoundButton btnOK = (QMUIRoundButton) dialogView.findViewById(R.id.btnOK);
            ((QMUIRoundButton) dialogView.findViewById(R.id.btnCancel)).setOnClickListener(view -> {
                this.activity.closeSoftKeyboard(dialogView);
                baseCenterDialog.dismiss();
            });
            btnOK.setOnClickListener(view -> {
                String oldPassword = edtOldPassword.getText().toString();
                String newPassword = edtNewPassword.getText().toString();
                String confirmPassword = edtConfirmPassword.getText().toString();
                // The same checks apply here, in the same order, before the viewer password update is
                // sent.
                if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
                    Toast.makeText(this.activity.context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals(oldPassword)) {
                    Toast.makeText(this.activity.context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
                } else if (!newPassword.equals(confirmPassword)) {
                    Toast.makeText(this.activity.context, R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
                } else if ("123456".equals(newPassword)) {
                    Toast.makeText(this.activity.context, R.string.tips_input_password_default, Toast.LENGTH_SHORT).show();
                } else {
                    this.activity.mAdvHelper.updateViewPassword(oldPassword, newPassword);
                    this.activity.closeSoftKeyboard(dialogView);
                    baseCenterDialog.dismiss();
                }
            });
        }
    }

    static class LogCountDown extends CountDownTimer {
        final ItemClickListener parent;

        LogCountDown(ItemClickListener outer, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.parent = outer;
        }

        public void onTick(long millisUntilFinished) {
        }

        /**
         * Fires only if the countdown was not cancelled first; the 1406 handler cancels it when the
         * log arrives, so reaching here means no log came back.
         */
        public void onFinish() {
            ActivitySettingAdvanced.setItemDesc(this.parent.activity, 1406, this.parent.activity.getResources().getString(R.string.txtDeviceLogNotFound));
            // Cleared so the 1406 handler sees no pending countdown to cancel.
            this.parent.activity.getLogCountdown = null;
        }
    }

    static class RemoveCameraAction implements QMUIDialogAction.ActionListener {
        final ItemClickListener parent;
        final int channel;

        RemoveCameraAction(ItemClickListener outer, int channel) {
            this.parent = outer;
            this.channel = channel;
        }

        /**
         * The group entry is removed only when removeCamera returns a positive count; the list is
         * refreshed and the dialog closed either way.
         */
        public void onClick(QMUIDialog dialog, int index) {
            if (this.parent.activity.mAdvHelper.removeCamera(this.channel) > 0) {
                this.parent.activity.removeGroupEntity(this.channel);
            }
            this.parent.activity.NotifyDataSetChanged();
            dialog.dismiss();
        }
    }

    static class CancelRemoveAction implements QMUIDialogAction.ActionListener {
        final ItemClickListener parent;

        CancelRemoveAction(ItemClickListener outer) {
            this.parent = outer;
        }

        /**
         * Dismisses the dialog and leaves the camera untouched.
         */
        public void onClick(QMUIDialog dialog, int index) {
            dialog.dismiss();
        }
    }

    static class MelodyWait extends DlgWait {
        final ItemClickListener parent;

        MelodyWait(ItemClickListener outer, Context context, int timeout, int messageResId) {
            super(context, timeout, messageResId);
            this.parent = outer;
        }

        /**
         * Nothing runs when the wait dialog's timeout ends.
         */
        public void onFinish() {
        }
    }

    static class FormatWait extends DlgWait {
        final ItemClickListener parent;

        FormatWait(ItemClickListener outer, Context context, int timeout, int messageResId) {
            super(context, timeout, messageResId);
            this.parent = outer;
        }

        /**
         * Nothing runs when the wait dialog's timeout ends.
         */
        public void onFinish() {
        }
    }

    static class CloudReserveEventSelected implements AdapterView.OnItemSelectedListener {
        final ItemClickListener parent;

        CloudReserveEventSelected(ItemClickListener outer) {
            this.parent = outer;
        }

        /**
         * The position is checked against mCloudReserveEvent so that a position outside that array is
         * never passed to UpdateCloudStorage.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            if (this.parent.activity.mCloudReserveEvent.length > position) {
                this.parent.activity.mAdvHelper.UpdateCloudStorage(position);
            }
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    static class CloudLinkClick implements View.OnClickListener {
        final ItemClickListener parent;
        final AlertDialog cloudDialog;

        CloudLinkClick(ItemClickListener outer, AlertDialog alertDialog) {
            this.parent = outer;
            this.cloudDialog = alertDialog;
        }

        /**
         * The login state is read before the camera's id, name and password are set, so the branch
         * uses the state from before this click.
         */
        public void onClick(View v) {
            boolean isLogined = this.parent.activity.webController.isLogined();
            this.parent.activity.webController.setDid(this.parent.activity.m_curCamera.getDev_id1());
            this.parent.activity.webController.setName(this.parent.activity.m_curCamera.getCam_name());
            this.parent.activity.webController.setPassword(this.parent.activity.m_curCamera.getView_pwd());
            // A logged-in session goes straight to the OTP status check; otherwise the
            // advanced-setting login page is opened.
            if (isLogined) {
                this.parent.activity.new CheckOTPStatus().execute(new String[0]);
            } else {
                this.parent.activity.startCloudSetting(this.parent.activity.webController.getWappAdvSettingLoginUrl());
            }
            this.cloudDialog.dismiss();
        }
    }

    static class CloudOverwriteChanged implements CompoundButton.OnCheckedChangeListener {
        final ItemClickListener parent;

        CloudOverwriteChanged(ItemClickListener outer) {
            this.parent = outer;
        }

        /**
         * The switch state is passed straight through on every change, including changes made from
         * code.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            this.parent.activity.mAdvHelper.UpdateCloudStorage(isChecked);
        }
    }

    /**
     * Runs on the thread of the Looper it is bound to. msg.what picks the case. arg1 and arg2 carry a
     * status code or values for that case, and obj carries the log text for 1406.
     */
    static class SettingHandler extends Handler {
        final ActivitySettingAdvanced activity;

        SettingHandler(ActivitySettingAdvanced outer) {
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
                    new WifiResultTimer(this, 2000, 2000, dlgWifi).start();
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
                    ActivitySettingAdvanced.setItemDesc(this.activity, 1203, strDetectMode);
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
                        ActivitySettingAdvanced.setItemDesc(this.activity, 1301, this.activity.getString(R.string.evttype_sd_fault).toString());
                        Log.e(ActivitySettingAdvanced.TAG, "IOCTRL_TYPE_DEVINFO_RESP, -== SDCARD_STATUS_ERROR ==-");
                    } else {
                        ActivitySettingAdvanced.setItemDesc(this.activity, 1301, this.activity.getString(R.string.txtStorageTotalSize) + this.activity.mAdvHelper.getDevInfo().getTotalInMB() + '\n' + this.activity.getString(R.string.txtStorageFreeSize) + this.activity.mAdvHelper.getDevInfo().getFreeInMB());
                    }
                    ActivitySettingAdvanced.setItemDesc(this.activity, 1402, this.activity.getString(R.string.txtDeviceVersion) + this.activity.mAdvHelper.getDevInfo().getFWVersion());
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
                        DlgWait dlg = new FirmwareUpdateWait(this, this.activity.context, 30, R.string.tips_update_fw_succ);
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
                        new FirmwareImageTimer(this, 100, 100).start();
                        return;
                    } else if (msg.arg1 == 3) {
                        String scstrFalied = ((((new StringBuilder(String.valueOf(this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.FWErrorIOFile)) + "\n") + this.activity.getText(R.string.rebootDevice)) + "\n\n") + this.activity.getText(R.string.PressOKToContinue);
                        String scstrSDError = ((new StringBuilder(String.valueOf(this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.InsertSDCard)) + "\n") + this.activity.getText(R.string.PressOKToContinue);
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
                        String scstrFalied = ((((new StringBuilder(String.valueOf(this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.advance_setting_timeout)) + "\n") + this.activity.getText(R.string.rebootDevice)) + "\n\n") + this.activity.getText(R.string.PressOKToContinue);
                        if (this.activity.mProgressDialog != null) {
                            this.activity.mProgressDialog.dismiss();
                        }
                        if (this.activity.loadingView2 != null) {
                            this.activity.loadingView2.dismiss();
                        }
                        showFwUpgraidAlertDialog(scstrFalied);
                        return;
                    } else if (msg.arg1 == 5) {
                        String scstrFalied = ((((new StringBuilder(String.valueOf(this.activity.getText(R.string.FWUploadingFailed))).append("\n").toString() + this.activity.getText(R.string.MD5NotMatch)) + "\n") + this.activity.getText(R.string.rebootDevice)) + "\n\n") + this.activity.getText(R.string.PressOKToContinue);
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
                        waitdlg.setOnDismissListener(new FirmwareWaitDismiss(this));
                        waitdlg.setCancelable(false);
                        waitdlg.show();
                        return;
                    }
                case 1406:
                    // Clears the row with an empty string before the log is shown.
                    ActivitySettingAdvanced.setItemDesc(this.activity, 1406, "");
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
            dialog.setPositiveButton(this.activity.getText(R.string.btn_ok), new FirmwareAlertOk(this)).show();
        }
    }

    static class WifiResultTimer extends CountDownTimer {
        final SettingHandler parent;
        final AlertDialog dlgWifi;

        WifiResultTimer(SettingHandler outer, long millisInFuture, long countDownInterval, AlertDialog alertDialog) {
            super(millisInFuture, countDownInterval);
            this.parent = outer;
            this.dlgWifi = alertDialog;
        }

        public void onTick(long millisUntilFinished) {
        }

        /**
         * Runs once after the delay set by the 1008 handler; the result was already set before the
         * timer started.
         */
        public void onFinish() {
            this.dlgWifi.dismiss();
            this.parent.activity.finish();
        }
    }

    static class FirmwareUpdateWait extends DlgWait {
        final SettingHandler parent;

        FirmwareUpdateWait(SettingHandler outer, Context context, int timeout, int messageResId) {
            super(context, timeout, messageResId);
            this.parent = outer;
        }

        /**
         * Nothing runs when the firmware-success wait dialog's timeout ends.
         */
        public void onFinish() {
        }
    }

    static class FirmwareImageTimer extends CountDownTimer {
        final SettingHandler parent;

        FirmwareImageTimer(SettingHandler outer, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.parent = outer;
        }

        public void onTick(long millisUntilFinished) {
        }

        /**
         * Sends the image, then starts a one-second timer that sends the finish step.
         */
        public void onFinish() {
            this.parent.activity.Send_Firmware_Image();
            new FirmwareFinishTimer(this, 1000, 1000).start();
        }
    }

    static class FirmwareFinishTimer extends CountDownTimer {
        final FirmwareImageTimer parent;

        FirmwareFinishTimer(FirmwareImageTimer outer, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.parent = outer;
        }

        public void onTick(long millisUntilFinished) {
        }

        /**
         * Runs one second after Send_Firmware_Image, so the finish step always follows the image step.
         */
        public void onFinish() {
            this.parent.parent.activity.Send_Firmware_Finish();
        }
    }

    static class FirmwareWaitDismiss implements DialogInterface.OnDismissListener {
        final SettingHandler parent;

        FirmwareWaitDismiss(SettingHandler outer) {
            this.parent = outer;
        }

        /**
         * Any dismissal returns result 1404 to the caller and closes the activity.
         */
        public void onDismiss(DialogInterface dialog) {
            this.parent.activity.setResult(1404);
            this.parent.activity.finish();
        }
    }

    static class FirmwareAlertOk implements DialogInterface.OnClickListener {
        final SettingHandler parent;

        FirmwareAlertOk(SettingHandler outer) {
            this.parent = outer;
        }

        /**
         * Only closes the alert; the OK button triggers nothing else.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }
}
