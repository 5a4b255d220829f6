/*
 * Runs the add-camera wizard: the devType extra picks the first screen, and fragments report user
 * choices through fragmentCallBack with an action code under CALL_BACK_ACTION. Each action either
 * swaps the fragment in main_container or starts a sub-activity. For hotspot setup, the phone
 * joins the camera's soft AP and SSID_ConncetReceiver waits for that connection; a LAN DID search
 * then finds the camera, a P2PDev session fetches its Wi-Fi list, and the password and Wi-Fi
 * responses in ioCtrlHandler lead to a database insert and a finishing result. For devType 5, a
 * BLE scan and a LAN DID search fill static lists that fragments read through the static getters.
 * Static fields such as netHelper, SOFTAP_FILTER, mDeviceSSID, newPassword and wifiPassword are
 * shared with the fragments, and CountDownTimers turn stalled steps into the devices-not-found
 * screen.
 */
package com.velvalia.wizard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.lorsatec.view.BaseCenterDialog;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.pppp_api.SearchDID;
import com.p2p.pppp_api.SearchLAN_Result;
import com.velvalia.DatabaseHelper;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.SettingAdvancedHelper;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivitySetting;
import com.velvalia.app02hd.Alert;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.NewSetupCameraActivity;
import com.util.DeviceIdentification;
import com.util.MyLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jsw.android.os.CountDownTimer;

/**
 * IAVListener.updateAVInfo and IRecvIOCtrlListener.onRecvIOCtrlData both forward into
 * ioCtrlHandler, so connection states and camera responses are handled in one switch on the UI
 * thread; FragmentCallBack is the single entry point for fragment events.
 */
public class FragmentActivityWizard extends BaseActivity implements
        FragmentCallBack,
        IAVListener,
        IRecvIOCtrlListener {
    /**
     * Request codes for startActivityForResult, which onActivityResult branches on;
     * ActivitySetting is started with request 0 in both places that launch it.
     */
    public static final int RESULT_REQ_CODE_ADD = 0;// 添加设备
    public static final int RESULT_REQ_CODE_BLE = 1;// 通过蓝牙或者AP配网添加
    public static final int RESULT_REQ_CODE_WIFI_SETTINGS = 1001;
    /**
     * AddDevices
     */
    public static final String RESULT_INDEX = "index";
    /**
     * Bundle key for the action code that fragmentCallBack switches on; the codes below share that
     * one switch, so a new code must differ from all of them, and DEVICES_NOT_FOUND is also
     * accepted by wizardHandler as a message.
     */
    public static final String CALL_BACK_ACTION = "action";
    /**
     * ADD_BATTERY_CAM_KIT and ADD_BATTERY_CAM_NETWORK are also compared with mAddDevType, the
     * devType extra, next to the literal 5 used for the BLE plus LAN discovery flow.
     */
    public static final int ADD_DEVICES = 1;
    public static final int ADD_EXIST_DEVICES = 2;
    public static final int ADD_BATTERY_CAM_KIT = 3;
    public static final int ADD_BATTERY_CAM_NETWORK = 4;
    public static final int SAVE_CAMERA_TO_DB = 50;
    public static final int BATTERY_CAM_KIT_TIPS = 11;
    public static final int SEARCH_DEVICES = 12;
    public static final int CONNECT_SOFT_AP = 13;
    public static final int FOUND_DEVICES = 14;
    public static final int DEVICES_NOT_FOUND = 15;
    public static final int RE_SCAN_SOFT_AP = 16;
    public static final int SELECT_BAT_CAM_KIT = 34;
    public static final int SELECT_ADD_BT_CAM = 35;
    public static final int SELECT_NETWORK_CONFIG = 36;
    public static final int SELECT_CONNECT_DEVICES = 37;
    public static final int SELECT_CONNECT_NETWORK_DEVICES = 38;
    /**
     * AddIPCamera
     */
    public static final int SELECT_IP_CAM = 31;
    /**
     * isSelectIpCamera compares SOFTAP_FILTER with this prefix; because SOFTAP_FILTER starts with
     * the same text, IP camera mode holds until showAddSensorCameraMenu changes it.
     */
    private static final String IP_CAM_FILTER = "HD-";

    public static final int SELECT_SENSOR_CAM = 32;
    /**
     * showAddSensorCameraMenu copies this literal into SOFTAP_FILTER, which is what makes
     * isSelectSensorCamera true; isCameraConnected also accepts hotspots with this prefix.
     */
    private static final String SENSOR_CAM_FILTER = "ZenreLin-";
    public static final int SELECT_DOORBELL_CAM = 33;

    /**
     * WifiSSID
     */
    private static final int WAIT_WIFI_ENABLE_OK = 1001;
    /**
     * Message codes for wizardHandler, kept apart from DEVICES_NOT_FOUND (15), the one fragment
     * action code that handler also accepts.
     */
    private static final int WAIT_WIFI_ENABLE_FAILURE = 1002;
    private static final int SEARCH_DID = 1003;
    private static final int WRONG_SSID = 1004;
    private static final int ERROR_AUTHENTICATING = 1005;
    private static final int SCAN_SOFT_AP = 1006;

    /**
     * Only gates the SEARCH_DID log line in wizardHandler.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "Wizard";
    /**
     * View password given to a found camera in connectToCamera, sent as the old password by
     * setCameraPassword, and stored by SAVE_CAMERA_TO_DB; getViewPassword returns its own literal,
     * so changing one does not change the other.
     */
    private static final String DEFAULT_VIEW_PASSWORD = "123456";
    /**
     * Delay in milliseconds before onCreate's posted task stops the BLE scan; it counts from
     * onCreate, while the scan itself starts later, in onResume.
     */
    private static final long SCAN_PERIOD = 5000;
    /**
     * Set to the activity in onCreate and used by the scan and search callbacks, toasts, receiver
     * registration and P2PDev construction; as a static it keeps pointing at the most recently
     * created wizard.
     */
    static Context context;
    /**
     * Rebuilt in every onCreate and read by the static getters the fragments call, so those
     * getters see the helper of the latest wizard.
     */
    public static NetworkHelper netHelper;
    /**
     * Access point sent to the camera after its view password changes (SETPASSWORD_RESP); this
     * class reads it but never assigns it.
     */
    public static Ex_SWifiAp mWifi;
    /**
     * Camera Wi-Fi list from response 28; that branch replaces the reference, so a caller still
     * holding the list from getCameraWifiList keeps the old contents.
     */
    private static ArrayList<Ex_SWifiAp> m_wifiList = new ArrayList<>();
    /**
     * Name prefix used for soft AP scans and BLE name matching, and the value that
     * isSelectIpCamera and isSelectSensorCamera test; nothing in this class sets it back to the IP
     * prefix, and as a static it outlives the activity.
     */
    static String SOFTAP_FILTER = "HD-";
    private boolean bShowDevicesSelectMenu = true;
    ProgressDialog dialogWait = null;
    /**
     * SSID of the hotspot chosen in CONNECT_SOFT_AP, or the current SSID in searchWiredDevices;
     * the receiver waits for this SSID, and it becomes the camera name in connectToCamera and the
     * controller name in sensor mode.
     */
    static String mDeviceSSID;
    /**
     * Used only when netHelper.savedSSID_Enable finds no saved network to enable for the chosen
     * hotspot.
     */
    private final String DEFAULT_SOFTAP_PASSWORD = "12345678";//连接摄像机的热点，密码是：12345678

    /**
     * Network id passed to restoreNetworkStatus in onDestroy, and set back to -1 once that call
     * reports success.
     */
    private int orgSsidId = -1;
    /**
     * New view password set from outside this class; setCameraPassword sends it. An empty or null
     * value gives a toast and no request, so the save chain does not start.
     */
    public static String newPassword;
    /**
     * When null, the Wi-Fi step is skipped: SETPASSWORD_RESP saves at once, and
     * updateCameraDatabase does not wait for SETWIFI_RESP.
     */
    public static String wifiPassword;       //发送给摄像机的WiFi密码

    /**
     * The debug layout doubles as the dimmed overlay of showWaitingDialog; tvDebug shows status
     * text, and tvCountdown shows the seconds left on a timer.
     */
    private RelativeLayout debug_layout;
    private TextView tvDebug, tvCountdown;
    private ImageView waitingDialog;//网络接入动画
    /**
     * Set by responses 22 and 30. Both updateCameraDatabase and the FOUND_DEVICES watch timer need
     * bSetViewPassword plus either bSetWifiPassword or a null wifiPassword.
     */
    private boolean bSetViewPassword = false;
    private boolean bSetWifiPassword = false;
    /**
     * Cleared before handing off to the sensor setup activity, so onDestroy leaves the phone on
     * the camera hotspot instead of restoring orgSsidId.
     */
    boolean bRestoreOrgUserAp = true;
    private AnimationDrawable waitingViewAnim = null;
    /**
     * Set by SELECT_BAT_CAM_KIT; while true, a canceled result from an unlisted request clears
     * isLoadResume, so the next onResume runs the devType routing again.
     */
    private boolean isLoadCameraKit = false;

    private ImageView back;
    /**
     * The timer currently driving a timeout; stopCountDown cancels it, nulls it and blanks
     * tvCountdown.
     */
    private CountDownTimer connectCountDown;
    /**
     * Session opened by connectToCamera; this activity is registered as its listener, and
     * onDestroy unregisters and stops it.
     */
    private P2PDev camera;
    private IntentFilter mIntentFilter;
    private BluetoothAdapter mBluetoothAdapter;
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    /**
     * Flow selector from the devType extra (default 1): 3 and 4 open the network config screen and
     * 5 runs BLE and LAN discovery; SELECT_BAT_CAM_KIT and SELECT_NETWORK_CONFIG change it later.
     */
    private int mAddDevType = 1;
    /**
     * DID passed by the caller; it may be null, and TextUtils.isEmpty is checked before each use.
     */
    private String mDevDid = "";
    /**
     * Home network name and password from the SELECT_ADD_BT_CAM bundle, forwarded to
     * BleDeviceAddActivity and FragmentFoundDevices.
     */
    public String wifiSSID = "";
    public String wifiPsd = "";
    /**
     * Name derived from mDevDid or set by SELECT_NETWORK_CONFIG; for the DID 'ABC-123456-XYZ',
     * onCreate makes 'HD-123456'.
     */
    private String mDevName = "";
    private FragmentNetworkConfig mFragmentNetworkConfig;
    private FragmentNotFoundDevices mFragmentNotFoundDevices;
    private FragmentAddSensorCamera mFragmentAddSensorCamera;
    private FragmentSearchDevices mFragmentSearchDevices;
    private FragmentFoundDevices mFragmentFoundDevice;
    private FragmentManager mFragmentManager;
    private FragmentTransaction fragmentTrans;
    private FragmentAutoDiscover mFragmentAutoDiscover;
    private FragmentAddDevice mFragmentAddDevice;
    /**
     * Created only for devType 5, where it posts the delayed scan stop.
     */
    private Handler mHandler;
    /**
     * Makes the onResume routing run once per activity; only onActivityResult clears it again.
     */
    public boolean isLoadResume = false;
    /**
     * Both lists are static, are cleared at the start of each devType-5 discovery, and are handed
     * out as the same objects by the static getters.
     */
    public static ArrayList<BluetoothDevice> mLeDevices = new ArrayList<>();    //存储未添加在APP的设备, 从BTLE搜索而来
    public static ArrayList<SearchLAN_Result> mListSearch = new ArrayList<>();  //存储未添加在APP的设备, 从DID搜索而来
    /**
     * Dialog built by loadAddCameraDialog, which returns early while it is showing; onDestroy
     * dismisses it.
     */
    public BaseCenterDialog addCameraDialog;
    /**
     * Scan callback used on API 23 and above. A result counts only when one of its service-data
     * entries passes isJswBleCamera, and the first such entry ends the callback whether or not the
     * device is added.
     */
    @TargetApi(21)
    private ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result without a parsed scan record has no service data to test.
            if (result.getScanRecord() == null) {
                return;
            }
            Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
            if (serviceData != null) {
                for (Map.Entry<ParcelUuid, byte[]> entry : serviceData.entrySet()) {
                    if (isJswBleCamera(entry)) {
                        if (result.getDevice() == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(result.getDevice().getName())) {
                            return;
                        }
                        // A named device is stored only if its name contains SOFTAP_FILTER and
                        // isIncludeDevices finds no stored name containing it, which keeps
                        // repeated advertisements of one camera out of the list.
                        if (result.getDevice().getName().contains(SOFTAP_FILTER)) {
                            if (isIncludeDevices(result.getDevice().getName())) {
                                mLeDevices.add(result.getDevice());
                            }
                        }
                        return;
                    }
                }
            }
            // Reached only when no service-data entry matched.
            super.onScanResult(callbackType, result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            String errorInfo = "2131820835 " + errorCode;
            Toast.makeText(context, errorInfo, Toast.LENGTH_LONG).show();
            super.onScanFailed(errorCode);
        }
    };
    /**
     * Callback for the startLeScan path below API 23; it tests the raw advertisement bytes with
     * the byte-array isJswBleCamera and applies the same name and duplicate rules as
     * mLeScanCallback.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback = (device, rssi, scanRecord) -> {
        if (isJswBleCamera(scanRecord)) {//筛选设备是不是智能摄像机
            if (device.getName() == null) {
                return;
            }
            if (device.getName().length() > 0) {
                MyLog.e("","设备名称=========="+device.getName());
                String devName = device.getName();
                boolean isInclude = false;
                if (devName.contains(SOFTAP_FILTER)) {
                    isInclude = isIncludeDevices(devName);
                    if (isInclude) {
                        mLeDevices.add(device);
                    }
                }
            }
        }
    };
    // Device search callback.
    SearchDID.searchLANCallback mSearchDidCallback = (LinkedList<SearchLAN_Result> list) -> {
        // Callback for the devType-5 LAN search started in onResume. Each result whose DID matches
        // no saved camera exactly (case-sensitive) and passes the camera_did_filter list is
        // appended to mListSearch; entries already in mListSearch are not compared.
        Log.d(TAG, "On search Lan callback, list length:" + list.size());
        /*
         * Remove the cameras match with our added list.
         */
        for (SearchLAN_Result result : list) {
            boolean isContain = false;
            for (P2PDev dev : ActivityMain.ms_devs) {
                isContain = result.getDevId().equals(dev.getDev_id1());
                if (isContain) {
                    Log.w("did match", result.getDevId() + " is in contains "
                            + dev.getDev_id1());
                    break;
                }
            }
            if (!isContain) {
                String[] did_filter = getResources().getStringArray(R.array.camera_did_filter);
                if (DeviceIdentification.DID.isSupported(result.getDevId(), did_filter)) {
                    mListSearch.add(result);
                    MyLog.e("添加一台设备=========" + mListSearch.size());
                }
            }
        }
    };

    private boolean mReceiverTag = false;
    private SSID_ConncetReceiver mSSIDConnectReceiver;

    /**
     * Sets up the views and the network helper, then reads devType and devDid; for devType 5 it
     * also gets the Bluetooth adapter and schedules the scan stop. Discovery itself waits for
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.wizard_main);
        context = this;

        // Starts a new helper with its scan list emptied, so searchDevices does not treat hotspots
        // from an earlier wizard as a fresh find.
        netHelper = new NetworkHelper(getApplicationContext());
        netHelper.geWifiScanResultList().clear();

        // Only builds the IntentFilter; the receiver is registered later, by registerSsidReceiver
        // during CONNECT_SOFT_AP.
        initSsidBoardReceiver();

        debug_layout = findViewById(R.id.wizard_debug_layout);
        tvDebug = findViewById(R.id.wizard_debug);
        tvCountdown = findViewById(R.id.wizard_countdown);
        waitingDialog = findViewById(R.id.wizard_progress_dialog);
        waitingViewAnim = (AnimationDrawable) waitingDialog.getDrawable();
        back = findViewById(R.id.btnBack);
        tvCountdown.setText("");
        waitingDialog.setVisibility(View.INVISIBLE);
        //初始化Fragment管理器
        mFragmentManager = getSupportFragmentManager();
        back.setOnClickListener(v -> back());

        mAddDevType = getIntent().getIntExtra("devType", 1);
        mDevDid = getIntent().getStringExtra("devDid");

        // Only a DID that contains '-' yields a name: its second dash-separated part follows
        // 'HD-'.
        if (!TextUtils.isEmpty(mDevDid)) {
            if (mDevDid.contains("-")) {
                mDevName = "HD-" + mDevDid.split("-")[1];
            }
        }
        // devType 5 needs BLE; finish() only schedules closing, so the rest of this block still
        // runs when support is missing.
        if (5 == mAddDevType) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            }
            // Initializes Bluetooth adapter.
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
            // Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                finish();
            }
            mHandler = new RecvBleDataHandler(this);
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanBleCamera();
                }
            }, SCAN_PERIOD);
        }
    }

    /**
     * Because onResume runs its routing only once (isLoadResume), a scan stopped here is not
     * restarted when the activity comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopScanBleCamera();
    }

    /**
     * Returns the live static list, not a copy, so callers see later additions and clears.
     */
    public static ArrayList<BluetoothDevice> getBluetoothDeviceList() {
        return mLeDevices;
    }

    public static ArrayList<SearchLAN_Result> getNetworkDeviceList() {
        return mListSearch;
    }

    /**
     * 扫描智能摄像机，过滤出所支持的设备。
     */
    private void scanBleCamera() {
        // API 23 and above use BluetoothLeScanner with low-latency, aggressive matching and
        // mLeScanCallback; older versions use the adapter's startLeScan with mScanCallback. Both
        // fill mLeDevices, and stopScanBleCamera takes the same branch to stop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ScanFilter> mScanFilters = new ArrayList<>();
            ParcelUuid pUuid = ParcelUuid.fromString("0000110c-0000-0000-0000-000000000000");
            ParcelUuid pUuid2 = ParcelUuid.fromString("0000ffff-0000-0000-0000-000000000000");
            new ScanFilter.Builder().setServiceUuid(pUuid, pUuid2).build();
            ScanSettings mScanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .build();

            mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanFilters, mScanSettings, mLeScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mScanCallback);
        }

    }

    /**
     * Returns false when any stored device name contains devName, and true otherwise, including
     * for an empty list. Matching is by substring: with 'HD-1234AB' stored, 'HD-1234' counts as
     * already present.
     */
    public boolean isIncludeDevices(String devName) {
        if (mLeDevices.size() <= 0) {
            return true;
        }
        for (BluetoothDevice deviceMem : mLeDevices) {
            if (deviceMem.getName().contains(devName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 扫描到的数据是否有UUID和Version，如果有就是支持的的设备。
     *
     * @param entry 要检测的实体
     * @return 是否支持
     */
    private boolean isJswBleCamera(Map.Entry<ParcelUuid, byte[]> entry) {
        // Matches when the entry's UUID starts with the eight hex digits 0000110c
        // (case-insensitive) and its service data equals this fixed nine-byte array exactly,
        // length included.
        final byte[] version = {0x38, 0x36, 0x37, 0x31, 0x30, 0x38, 0x35, 0x31, 0x00};
        boolean haveFlag = entry.getKey().getUuid().toString().substring(0, 8).toLowerCase().equals("0000110c");
        return haveFlag && Arrays.equals(version, entry.getValue());
    }

    /**
     * Parses the raw record with ScanRecordUtil and requires the hex form of the service UUID
     * bytes to start with 0C11. It then reads those bytes as a string, strips every character
     * outside printable ASCII (space to tilde), and compares the rest with a fixed digit string,
     * ignoring case.
     */
    private boolean isJswBleCamera(byte[] scanRecord) {
        Map<byte[], byte[]> mTargetedManufacturers = ScanRecordUtil.ParseRecord(scanRecord);
        if (mTargetedManufacturers != null) {
            byte[] device = ScanRecordUtil.getServiceUUID(mTargetedManufacturers);
            String devid = ScanRecordUtil.getHexString(device);
            if (devid != null) {
                if (devid.startsWith("0C11")) {//带有这个UUID才是支持的设备
                    String p = new String(device);
                    p = p.replaceAll("[^ -~]", "");
                    if (p.equalsIgnoreCase("86710851")) {//Our device
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns at once when no adapter was obtained (every devType but 5), so onPause and onDestroy
     * can call it in any flow; otherwise it stops whichever callback scanBleCamera started for
     * this API level.
     */
    private void stopScanBleCamera() {
        if (mBluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            // getBluetoothLeScanner returns null while Bluetooth is off.
            if(scanner == null){
                return;
            }
            scanner.stopScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mScanCallback);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Both the back button and system back just finish without setting a result here, so the
     * caller gets RESULT_CANCELED unless an earlier step set one.
     */
    private void back() {
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isLoadResume) return;
        isLoadResume = true;
        if (ADD_BATTERY_CAM_KIT == mAddDevType) {
            switchToNetworkConfig();
        }else if(ADD_BATTERY_CAM_NETWORK == mAddDevType){
            // Fills the soft AP scan list before the config screen, so a later searchDevices can
            // go straight to the search fragment.
            netHelper.scanSoftAP(SOFTAP_FILTER);
            switchToNetworkConfig();
        } else if (5 == mAddDevType) {
            // With Bluetooth off, only enable() is requested; isLoadResume is already true, so a
            // later onResume does not start the scan and search.
            if(!mBluetoothAdapter.isEnabled()) {//先检查手机蓝牙是否开启
                mBluetoothAdapter.enable();
            }else{
                //蓝牙已开启，开始BLE扫描和DID网络搜索
                mListSearch.clear();
                // Both lists are static and may still hold devices from a previous wizard, so they
                // are emptied before the new scan.
                mLeDevices.clear();
                scanBleCamera();
                searchDidOnLan(mSearchDidCallback);
                showAutoDiscover();
            }
        }
    }

    /**
     * Runs the search on a new thread with a 2000 timeout and the encryption flags from bool
     * resources; results arrive through the given callback, here the activity-level
     * mSearchDidCallback.
     */
    private void searchDidOnLan(SearchDID.searchLANCallback callback){
        Log.d(TAG, "searchDidOnLan, Run...");
        new Thread(() -> SearchDID.geInstance(context).setTimeout(2000).searchLAN(2, callback, getResources().getBoolean(R.bool.lan_search_unencrypted), getResources().getBoolean(R.bool.lan_search_encrypt)))
                .start();
    }

    /**
     * Routes results back from sub-activities: request 0 is ActivitySetting and request 1 is the
     * BLE and doorbell activities; any other request matters only when it returns result 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.e("","从选择wifi界面返回Activity=============="+requestCode+"=="+resultCode+data);
        Log.d(TAG, "onActivityResult(): requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == RESULT_REQ_CODE_ADD) { //添加设备界面返回当前Activity
            if (resultCode == RESULT_FIRST_USER) { // ActivitySetting answers RESULT_FIRST_USER once it saved the camera
                // Passes the saved camera on to this wizard's caller with result 1 and the same
                // extras.
                setResult(1, data);
                finish();
            }
        } else if (requestCode == RESULT_REQ_CODE_BLE) {
            // A successful BLE add is passed on with its database id and the aitApConnected flag.
            if (resultCode == RESULT_OK) {
                long id = data.getLongExtra("P2PDev_id", -1);
                Intent intent = new Intent();
                intent.putExtra("P2PDev_id", id);
                intent.putExtra("aitApConnected", true);
                setResult(RESULT_OK, intent);
                finish();
            } else if (resultCode == 1) {
                // Result 1 from the BLE flow opens ActivitySetting with request 0, whose answer
                // comes back through the first branch.
                toToAddExistCameraActivity();
            }
        } else if (resultCode == 0) {
            // In the camera kit flow, clearing isLoadResume makes the next onResume reopen the
            // network config screen, since mAddDevType is 3.
            MyLog.e("","从选择wifi界面返回isLoadResume=false==============");
            if (isLoadCameraKit) {
                isLoadResume = false;
            }
        }
    }

    /**
     * Same launch as the ADD_EXIST_DEVICES action: ActivitySetting with the caller's DID if there
     * is one, under request 0.
     */
    private void toToAddExistCameraActivity() {
        Intent intent = new Intent(this, ActivitySetting.class);
        if (!TextUtils.isEmpty(mDevDid)) {
            intent.putExtra("devDid", mDevDid);
        }
        startActivityForResult(intent, 0);
        Log.d(TAG, "fragmentCallBack ADD_EXIST_DEVICES");
    }

    /**
     * Stops the receiver, timer and scan and closes the P2P session. In IP mode it then drops the
     * camera hotspot from saved networks if a scan still sees it, and it restores the user's
     * network unless bRestoreOrgUserAp was cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterSsidReceiver();
        stopCountDown();
        stopScanBleCamera();

        if (camera != null) {
            camera.unregRecvIOCtrlListener(this);
            camera.unregRecvIOCtrlListener(this);
            camera.stopConn(true);
        }

        if (isSelectIpCamera() && (mDeviceSSID != null)) {
            if (netHelper.scanSoftAP(mDeviceSSID) > 0)
                netHelper.removeSsidFromSavedList(mDeviceSSID);
        }

        if (bRestoreOrgUserAp && netHelper.restoreNetworkStatus(orgSsidId))
            orgSsidId = -1;

        if (addCameraDialog != null) {
            if (addCameraDialog.isShowing()) {
                addCameraDialog.dismiss();
                addCameraDialog = null;
            }
        }
    }

    /**************************************
     * NetworkHelper function
     *************************************/
    public static List<android.net.wifi.ScanResult> getWifiScanResult() {
        return netHelper.geWifiScanResultList();
    }

    public static ArrayList<Ex_SWifiAp> getCameraWifiList() {
        return m_wifiList;
    }

    public static String getCameraSSID() {
        return mDeviceSSID;
    }

    public static boolean isSelectIpCamera() {
        return SOFTAP_FILTER.equals(IP_CAM_FILTER);
    }

    public static boolean isSelectSensorCamera() {
        return SOFTAP_FILTER.equals(SENSOR_CAM_FILTER);
    }

    /**
     * Test SSID if for Camera
     *
     * @return isCamera
     */
    public static boolean isCameraConnected() {
        // True when the phone's current SSID begins with either camera prefix, whatever mode is
        // selected; fragmentCallBack uses it to skip joining the hotspot.
        return netHelper.getNowSSIDWithIpVisible().startsWith(IP_CAM_FILTER) ||
                netHelper.getNowSSIDWithIpVisible().startsWith(SENSOR_CAM_FILTER);
    }

    /**************************************
     * Add devices Function
     *************************************/

    /**
     * Switch to search camera tips fragment
     */
    private void showAddIpCameraMenu() {
        // Leaves SOFTAP_FILTER as it is, so IP mode applies only while the filter still holds the
        // IP prefix.
        switchToAddIpCamera();
    }

    private void showAddSensorCameraMenu() {
        // Switches the whole wizard into sensor mode before scanning, so this scan and all later
        // ones use the new prefix.
        SOFTAP_FILTER = "ZenreLin-";
        netHelper.scanSoftAP(SOFTAP_FILTER);
        switchToAddSensorCamera();
    }

    /**************************************
     * DoorBell Function
     *************************************/
    private void showAutoDiscover() {
        // Refreshes the soft AP scan list with the current prefix before the discovery screen is
        // shown.
        netHelper.scanSoftAP(SOFTAP_FILTER);
        switchToAutoDiscover();
    }
    /**************************************
     * Switch Fragment
     *************************************/

    private void switchToNetworkConfig() {
        // Also hides the waiting overlay, and passes devType and devName in the fragment's
        // arguments.
        hideWaitingDialog();
        // Fragments added by these transactions are not inflated from a fragment tag, so
        // isInLayout() is false for them and each call builds and commits a fresh instance.
        if (mFragmentNetworkConfig == null || !mFragmentNetworkConfig.isInLayout()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("devType", mAddDevType);
                bundle.putString("devName", mDevName);
                mFragmentNetworkConfig = new FragmentNetworkConfig();
                mFragmentNetworkConfig.setArguments(bundle);
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentNetworkConfig, "networkConfig");
                // commitAllowingStateLoss lets the switch happen after the state is saved, as when
                // timers or callbacks fire late, at the cost of the change not being kept in the
                // saved state.
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the IP camera add screen; like the other switch methods, it replaces main_container's
     * content on each call and drops the switch if the commit throws.
     */
    private void switchToAddIpCamera() {
        if (mFragmentAddDevice == null || !mFragmentAddDevice.isInLayout()) {
            try {
                mFragmentAddDevice = new FragmentAddDevice();
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentAddDevice, "addDevices");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    private void switchToAddSensorCamera() {
        if (mFragmentAddSensorCamera == null || !mFragmentAddSensorCamera.isInLayout()) {
            try {
                mFragmentAddSensorCamera = new FragmentAddSensorCamera();
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentAddSensorCamera, "addSensorDevices");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    private void switchToAutoDiscover() {
        if (mFragmentAutoDiscover == null || !mFragmentAutoDiscover.isInLayout()) {
            try {
                mFragmentAutoDiscover = new FragmentAutoDiscover();
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentAutoDiscover, "autoDiscoverDevices");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * 跳转到添加双向门铃界面
     */
    private void goToAddDoorBellWizard() {
        // Doorbell setup runs in BleDeviceWizardActivity with the current devType, and its result
        // comes back under RESULT_REQ_CODE_BLE.
        Intent intent = new Intent(this, BleDeviceWizardActivity.class);
        intent.putExtra("devType", mAddDevType);
        startActivityForResult(intent, RESULT_REQ_CODE_BLE);
    }

    private void goToAddBleDev() {
        // Only devTypes 3 and 5 go to BleDeviceAddActivity; devName is passed only when it
        // contains 'HD-', and the home network credentials from SELECT_ADD_BT_CAM go with it.
        if (ADD_BATTERY_CAM_KIT == mAddDevType || 5 == mAddDevType) {
            Intent intent = new Intent(this, BleDeviceAddActivity.class);
            if (!TextUtils.isEmpty(mDevName)) {
                if (mDevName.contains("HD-")) {
                    intent.putExtra("devName", mDevName);
                }
            }
            intent.putExtra("wifiSSID", wifiSSID);
            intent.putExtra("wifiPassword", wifiPsd);
            startActivityForResult(intent, RESULT_REQ_CODE_BLE);
        }
    }

    /**
     * Picks the device name for the search screen in this order: from mDevDid ('X-0001-Y' gives
     * 'HD-0001'), else mDevName if it contains 'HD-', else the SSID of the first soft AP scan
     * result, else empty.
     */
    private void switchToSearchDevices() {
        if (mFragmentSearchDevices == null || !mFragmentSearchDevices.isInLayout()) {
            try {
                mFragmentSearchDevices = new FragmentSearchDevices();
                Bundle bundle = new Bundle();

                String devName = "";
                if (!TextUtils.isEmpty(mDevDid) && mDevDid.contains("-")) {
                    devName = "HD-" + mDevDid.split("-")[1];
                } else {
                    if (!TextUtils.isEmpty(mDevName)) {
                        if (mDevName.contains("HD-")) {
                            devName = mDevName;
                        }
                    }
                }
                if (devName.isEmpty() && netHelper.geWifiScanResultList().size() > 0) {
                    devName = netHelper.geWifiScanResultList().get(0).SSID; // the camera hotspot the search found
                }
                bundle.putString("devName", devName);
                mFragmentSearchDevices.setArguments(bundle);
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentSearchDevices, "searchDevices");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Reuses the search screen, but takes devName straight from the caller's bundle.
     */
    private void switchToConnectDevices(Bundle bundle) {
        if (mFragmentSearchDevices == null || !mFragmentSearchDevices.isInLayout()) {
            try {
                Bundle bundle1 = new Bundle();
                bundle1.putString("devName", bundle.getString("devName"));
                mFragmentSearchDevices = new FragmentSearchDevices();
                mFragmentSearchDevices.setArguments(bundle1);
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentSearchDevices, "searchDevices");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Passes the given identifier and the home network credentials to FragmentFoundDevices.
     */
    private void switchToFoundDevices(String did) {
        if (mFragmentFoundDevice == null || !mFragmentFoundDevice.isInLayout()) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("DID", did);
                bundle.putString("WifiName", wifiSSID);
                bundle.putString("WifiPassword", wifiPsd);

                mFragmentFoundDevice = new FragmentFoundDevices();
                mFragmentFoundDevice.setArguments(bundle);
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentFoundDevice, "foundDevices");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Shows the not-found screen; it is reached from timer expiry, from a rejected DID, or from
     * the DEVICES_NOT_FOUND message.
     */
    final void switchToDevicesNotFound() {
        if (mFragmentNotFoundDevices == null || !mFragmentNotFoundDevices.isInLayout()) {
            try {
                mFragmentNotFoundDevices = new FragmentNotFoundDevices();
                fragmentTrans = mFragmentManager.beginTransaction();
                fragmentTrans.replace(R.id.main_container, mFragmentNotFoundDevices, "DevicesNotFound");
                fragmentTrans.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**************************************
     * Team build connect to Camera
     *************************************/

    private void initSsidBoardReceiver() {
        // Registers four actions, but SSID_ConncetReceiver acts only on network-state and
        // supplicant-state changes.
        mIntentFilter = new IntentFilter();
        //监听手机网络改变时发出的广播
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    }

    /**
     * Opens a P2P session to the found DID with the default view password and the hotspot SSID as
     * its name, and returns what startConn reports. Progress then arrives through updateAVInfo and
     * onRecvIOCtrlData into ioCtrlHandler.
     */
    final boolean connectToCamera(String did) {
        tvDebug.setText("Start connect to " + mDeviceSSID + " DID:" + did);

        camera = new P2PDev(context);
        camera.setDev_id1(did);
        camera.setView_pwd(DEFAULT_VIEW_PASSWORD);
        camera.setCam_name(mDeviceSSID);
        camera.assembleUID();
        camera.regAVListener(this);
        camera.regRecvIOCtrlListener(this);

        P2PDev.setNetworkAvailable(true);
        return camera.startConn(0);
    }

    /**
     * Asks the camera to change the default view password to newPassword, and response 22
     * continues the chain; with no camera, nothing happens.
     */
    private void setCameraPassword() {
        if (camera != null) {
            if (!TextUtils.isEmpty(newPassword)) {
                camera.sendIOCtrl_changePassword(DEFAULT_VIEW_PASSWORD.getBytes(), newPassword.getBytes());
            }
            else{
                Toast.makeText(this, R.string.tips_equal_default_pwd, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Saves only when the view password is set and the Wi-Fi step either succeeded or was not
     * needed. With wifiPassword null it saves right after response 22; otherwise it waits for
     * response 30. The result carries the new row id and waitApConnected.
     */
    private void updateCameraDatabase() {
        Log.i(TAG, "Update database, bPwd:" + bSetViewPassword + " bWifi:" + bSetWifiPassword + " wifi pwd set:" + (wifiPassword != null));
        if (camera != null && bSetViewPassword && (bSetWifiPassword || wifiPassword == null)) {
            long id = DatabaseHelper.addCamera(context, camera.getCam_name(), camera.getDev_id1(),
                    camera.getView_pwd());
            Intent intent = new Intent();
            intent.putExtra("P2PDev_id", id);
            intent.putExtra("waitApConnected", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 打开WiFi并等待其启用完成
     */
    private void enableWiFi() {
        // Enables Wi-Fi on a new thread and polls every 100 ms while the state is ENABLING. The
        // counter starting at 100 breaks after 102 sleeps, about 10 seconds, and then OK or
        // FAILURE is posted to wizardHandler.
        new Thread(() -> {
            WifiManager wifiManager = netHelper.getWifiManager();
            wifiManager.setWifiEnabled(true);

            int cnt = 100;
            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (cnt-- < 0)
                    break;
            }

            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                wizardHandler.sendEmptyMessage(WAIT_WIFI_ENABLE_OK);
            else
                wizardHandler.sendEmptyMessage(WAIT_WIFI_ENABLE_FAILURE);
        }).start();
    }

    /**
     * Each call makes a new receiver object, which resets its isConnected flag; mReceiverTag
     * prevents a second registerReceiver while one is registered.
     */
    private void registerSsidReceiver() {
        Log.i(TAG, "registerReceiver, mSSIDConnectReceiver is null?" + (mSSIDConnectReceiver == null));
        mSSIDConnectReceiver = new SSID_ConncetReceiver();
        Log.v(TAG, "registerSsidReceiver isOrdered?" + mSSIDConnectReceiver.isOrderedBroadcast() +
                ", isInitialSticky?" + mSSIDConnectReceiver.isInitialStickyBroadcast());
        if (!mReceiverTag) {
            mReceiverTag = true;
            context.registerReceiver(mSSIDConnectReceiver, mIntentFilter);//注册广播接收者
        }

    }

    /**
     * Clears tvDebug and unregisters only once; mReceiverTag and the null check let onDestroy,
     * DEVICES_NOT_FOUND and the receiver itself all call it.
     */
    final void unRegisterSsidReceiver() {
        tvDebug.setText("");
        if (mSSIDConnectReceiver != null) {
            Log.v(TAG, "unregisterReceiver isOrdered?" + mSSIDConnectReceiver.isOrderedBroadcast() +
                    ", isInitialSticky?" + mSSIDConnectReceiver.isInitialStickyBroadcast());

            try {
                if (mReceiverTag) {
                    mReceiverTag = false;
                    context.unregisterReceiver(mSSIDConnectReceiver);//注销广播接收者
                    mSSIDConnectReceiver = null;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "unRegisterSsidReceiver IllegalStateException:" + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "unRegisterSsidReceiver Exception:" + e.toString());
            }
        }
    }

    /**
     * 连接路由器成功后就直接进行搜索
     */
    private void searchWiredDevices() {
        // Path for a phone already on a camera hotspot: it records that SSID, shows the overlay,
        // starts the DID search at once and allows 30 seconds before the not-found screen.
        // Response 28 or an alert stops the timer.
        mDeviceSSID = netHelper.getNowSSIDWithIpVisible();
        showWaitingDialog(getString(R.string.setting_wizard_searching_for_camera));
        wizardHandler.sendEmptyMessage(SEARCH_DID);

        connectCountDown = new CountDownTimer(30000, 1000) {
            // Display value only; it starts at 29 and drops by one each tick.
            int connectCountdown = 29;

            @Override
            public void onTick(long l) {
                tvCountdown.setText(String.valueOf(connectCountdown));
                Log.v(TAG, "Connect countdown " + connectCountdown);
                connectCountdown--;
            }

            @Override
            public void onFinish() {
                tvCountdown.setText("");
                wizardHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
            }
        }.start();
    }

    /**
     * Goes to the search screen when hotspots are already listed or a fresh scan finds some.
     * Otherwise it shows the overlay and rescans on each tick of an 11-second timer, switching and
     * cancelling on the first find, and posts DEVICES_NOT_FOUND if none appears.
     */
    private void searchDevices() {
        if (netHelper.geWifiScanResultList().size() > 0) {
            switchToSearchDevices();
        } else {
            int result = netHelper.scanSoftAP(SOFTAP_FILTER);
            Log.w(TAG, "searchDevices, scan result list not found. rescan soft ap:" + result);
            if (result > 0) {
                switchToSearchDevices();
            } else {
                stopCountDown();//停止倒计时
                showWaitingDialog(getString(R.string.setting_wizard_searching_for_camera));//显示等待框
                connectCountDown = new CountDownTimer(11 * 1000, 1000) {
                    int connectCountdown = 10;

                    @Override
                    public void onTick(long l) {
                        tvCountdown.setText(String.valueOf(connectCountdown));
                        connectCountdown--;

                        int result = netHelper.scanSoftAP(SOFTAP_FILTER);//重新扫描名称含有SOFTAP_FILTER的热点
                        Log.w(TAG, "searchDevices, rescan soft ap:" + result + " countdown=" + connectCountdown);
                        if (result > 0) {
                            hideWaitingDialog();//关闭显示等待框
                            switchToSearchDevices();//进入到搜索到摄像机的页面
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideWaitingDialog();
                        tvCountdown.setText("");
                        wizardHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
                    }
                }.start();
            }
        }
    }

    /**
     * Does nothing when the layout's drawable is not an animation; otherwise it shows the text
     * over black at alpha 0xC0.
     */
    private void showWaitingDialog(CharSequence setCameraWizard) {
        if (waitingViewAnim != null) {
            tvDebug.setText(setCameraWizard);
            debug_layout.setVisibility(View.VISIBLE);
            debug_layout.setBackgroundColor(0xC0000000);
            waitingViewAnim.start();
            waitingDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes showWaitingDialog and also hides tvDebug.
     */
    private void hideWaitingDialog() {
        if (waitingViewAnim != null) {
            debug_layout.setBackgroundColor(0x00000000);
            debug_layout.setVisibility(View.INVISIBLE);
            waitingViewAnim.stop();
            tvDebug.setVisibility(View.INVISIBLE);
            waitingDialog.setVisibility(View.INVISIBLE);
        }
    }

    private void stopCountDown() {
        if (connectCountDown != null) {
            connectCountDown.cancel();
            connectCountDown = null;
            if (tvCountdown != null)
                tvCountdown.setText("");
        }
    }

    /**
     * Handler for wizard steps; it is created with the activity on the UI thread, so its branches
     * may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler wizardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WAIT_WIFI_ENABLE_OK:
                    if (dialogWait != null && dialogWait.isShowing()) {
                        dialogWait.dismiss();
                    }
                    // Once Wi-Fi is up, rescans for camera hotspots.
                    netHelper.scanSoftAP(SOFTAP_FILTER);
                    break;
                case WAIT_WIFI_ENABLE_FAILURE:
                    if (dialogWait != null && dialogWait.isShowing()) {
                        dialogWait.dismiss();
                    }
                    break;
                case DEVICES_NOT_FOUND:
                    // Removes the receiver first so a late connection cannot start a DID search
                    // behind the not-found screen.
                    unRegisterSsidReceiver();
                    switchToDevicesNotFound();//Switch to Devices Not Found Fragment
                    break;
                case SCAN_SOFT_AP:
                    netHelper.scanSoftAP(SOFTAP_FILTER);
                    break;
                // Searches on a new thread; inside this handler the name mSearchDidCallback
                // resolves to the handler's own field below, not to the activity's devType-5
                // callback.
                case SEARCH_DID:
                    if (DEBUG)
                        Log.d(TAG, "wizardHandler, device connected start search DID");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SearchDID
                                    .geInstance(context)
                                    .searchLAN(
                                            3,
                                            getResources().getBoolean(R.bool.lan_search_unencrypted),
                                            getResources().getBoolean(R.bool.lan_search_encrypt),
                                            mSearchDidCallback, true);
                        }
                    }).start();

                    break;
            }
        }

        // Runs on the search thread, so all its work is posted back to wizardHandler. Only the
        // first result is used, and an empty list or an already saved DID (case-insensitive) shows
        // an alert that ends the wizard.
        final SearchDID.searchLANCallback mSearchDidCallback = (LinkedList<SearchLAN_Result> list) -> {
            Log.d(TAG, "On search Lan callback, list length:" + list.size());
            wizardHandler.post(() -> {
                boolean isStart = false;
                if (list.size() < 1) {
                    showSearchAlertDialog(R.string.tips_setting_wizard_cancel_by_no_match_device);
                    Log.w(TAG, "Handler, " + "SEARCH_DID not found result size:" + list.size());

                } else {
                    String did = list.get(0).getDevId();
                    boolean is_exist = false;
                    // The DID filter and the P2PDev init run only when no camera is saved yet;
                    // when cameras exist, a new DID goes straight to connection.
                    if (ActivityMain.ms_devs.size() > 0) {
                        for (P2PDev cam : ActivityMain.ms_devs) {
                            if (cam.getDev_id1().equalsIgnoreCase(did)) {
                                is_exist = true;
                                break;
                            }
                        }

                        if (is_exist) {
                            //设备重复
                            showSearchAlertDialog(R.string.tips_same_did);
                        }
                    } else {
                        // Engineering builds skip the DID filter.
                        if (!ActivityMain.b_Engineering_type)
                            if (!DeviceIdentification.DID.isSupported(did, getResources().getStringArray(R.array.camera_did_filter))) {
                                wizardHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
                                return;
                            }
                        //初始化设备数据
                        if (getResources().getString(R.string.push_type).equals("JPUSH")) {
                            P2PDev.initAllForAliYun();
                        } else {
                            P2PDev.initAll();
                        }
                        is_exist = false;
                    }
                    if (!is_exist) {
                        // IP mode connects here; sensor mode hands the DID, the hotspot name and
                        // the default password to the web controller and opens
                        // NewSetupCameraActivity.
                        if (isSelectIpCamera()) {
                            isStart = connectToCamera(did);
                        } else if (isSelectSensorCamera()) {
                            // Keeps the phone on the camera hotspot when finish() leads to
                            // onDestroy.
                            bRestoreOrgUserAp = false;
                            JswOmgWebController jController = CommonTools.getWebController(FragmentActivityWizard.this);
                            jController.setName(mDeviceSSID);
                            jController.setDid(did);
                            jController.setPassword(getString(R.string.device_default_security_psw));
                            Intent intent=new Intent();
                            intent.setClass(FragmentActivityWizard.this,NewSetupCameraActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    Log.d(TAG, "Handler, " + "DID =" + did + " size:" + list.size() + " started?" + isStart);
                }
            });
        };

        // The OK button ends the wizard with RESULT_CANCELED; the dialog is not shown while the
        // activity is finishing.
        private void showSearchAlertDialog(int msg) {
            QMUIDialog addCameraDialog = new QMUIDialog.MessageDialogBuilder(FragmentActivityWizard.this)
                    .setTitle(R.string.tips)
                    .setMessage(getText(msg))
                    .addAction(getText(R.string.btn_ok), (dialog, index) -> {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    })
                    .create(mCurrentDialogStyle);
            if (!isFinishing()) {
                addCameraDialog.show();
            }
        }
    };

    /**
     * 接收设备返回的IOCtrl数据
     */
    @Override
    public void onRecvIOCtrlData(int sessionCountNum, Object devId, byte[] data) {
        // Forwards to ioCtrlHandler: the first argument becomes msg.what and the object msg.obj,
        // and the payload goes under 'data' only when it is not null.
        Log.d(TAG, "onRecvIOCtrlData====");
        Message msg = ioCtrlHandler.obtainMessage();
        msg.what = sessionCountNum;
        msg.obj = devId;
        if (null != data) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);

        }
        ioCtrlHandler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo(int type, Object cookie, int arg1, int arg2) {
        // Feeds the same handler, so connection codes (5001 to 5099) and response types (6, 22,
        // 28, 30) share one switch and must not overlap.
        Log.d(TAG,"updateAVInfo====");
        Message msg = ioCtrlHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = cookie;
        ioCtrlHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler ioCtrlHandler = new Handler() {
        P2PDev devTmp = null;
        String ioCtrlMsg = "";

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a P2PDev or null, since it is cast without a check.
            devTmp = (P2PDev) msg.obj;
            Bundle data = msg.getData();
            byte[] result = null;
            if (data != null) {
                result = data.getByteArray("data");
            }
            switch (msg.what) {
                case 5003://CONN_INFO_CONNECT_WRONG_DID
                    showAlertDialog(getText(R.string.tips), getText(R.string.info_connect_wrong_did));
                    break;
                case 5005://CONN_INFO_CONNECT_TIME_OUT
                    // A timed-out session is stopped before the alert leads back to the add
                    // screen.
                    if (devTmp != null) {
                        devTmp.stopConn(true);
                    }
                    showAlertDialog(getText(R.string.tips), getText(R.string.info_connect_fail));
                    break;
                case 5006://CONN_INFO_SESSION_CLOSED
                    ioCtrlMsg = "ioCtrlHandler, CONN_INFO_SESSION_CLOSED";
                    if (devTmp != null) {
                        ioCtrlMsg = "ioCtrlHandler, " + devTmp.getDev_id1() + " CONN_INFO_SESSION_CLOSED";
                    }
                    Log.w(TAG, ioCtrlMsg);
                    showAlertDialog(getText(R.string.tips), getText(R.string.info_disconnected));
                    break;
                case 5001://CONN_INFO_CONNECTING
                    ioCtrlMsg = "ioCtrlHandler, CONN_INFO_CONNECTING";
                    break;
                case 5099://CONN_INFO_CONNECTED
                    ioCtrlMsg = "Connected, fetching WiFi list";
                    if (devTmp != null) {
                        // Once connected, asks the camera for its Wi-Fi status and sets its
                        // nickname to camera's name, which is the hotspot SSID.
                        devTmp.sendIOCtrl_fetchWifiStatus(true);
                        devTmp.sendIOCtrl_NickName(camera.getCam_name());
                    }
                    break;
                case 5004://CONN_INFO_CONNECT_WRONG_PWD
                    Log.d(TAG, "ioCtrlHandler, CONN_INFO_CONNECT_WRONG_PWD");
                    showAlertDialog(getText(R.string.tips), getText(R.string.info_connect_wrong_pwd));
                    break;
                case 22://SETPASSWORD_RESP
                    ioCtrlMsg = "SETPASSWORD_RESP";
                    // A first byte of 0 marks success. The stored view password is then updated,
                    // and either the Wi-Fi credentials are sent or, with no Wi-Fi step, the camera
                    // is saved.
                    if ((result != null) && (result[0] == 0)) {
                        bSetViewPassword = true;
                        if (camera != null) {
                            camera.setView_pwd(newPassword);
                        }
                        if ((mWifi != null) && (wifiPassword != null)) {
                            camera.sendIOCtrl_connectWifiAp(mWifi, wifiPassword.getBytes());
                        } else {
                            updateCameraDatabase();
                        }
                    }
                    break;
                case 30://SETWIFI_RESP
                    ioCtrlMsg = "SETWIFI_RESP";
                    if (result != null) {
                        // Any payload counts as done; the first byte is only logged, as an
                        // unsigned value.
                        Log.v(TAG, "ioCtrlHandler, IOCTRL_TYPE_SETWIFI_RESP result:" + (result[0] & 0xFF));
                        bSetWifiPassword = true;
                        updateCameraDatabase();
                    }
                    break;
                case 28://WiFi list response
                    // Replaces the shared list with the parsed one, stops the overlay and timer,
                    // and shows the found screen when a session exists.
                    m_wifiList.clear();
                    m_wifiList = SettingAdvancedHelper.parseWiFiApList(result).getWiFiList();
                    hideWaitingDialog();
                    stopCountDown();
                    if (camera != null) {
                        switchToFoundDevices(mDeviceSSID);
                    }
                    break;
                case 6://DEVINFO_RESP
                    ioCtrlMsg = "ioCtrlHandler, IOCTRL_TYPE_DEVINFO_RESP";
                    break;
                default:
                    tvDebug.setText(ioCtrlMsg);
                    break;
            }

        }

        // Reads bytes from start up to a zero byte or the array end, one char per byte; a negative
        // start gives an empty string. Example: {0x41, 0x42, 0x00, 0x43} from index 0 gives 'AB'.
        private String getString(byte[] array, int start) {
            if (start < 0)
                return "";
            StringBuilder sb = new StringBuilder("");
            for (int i = start; i < array.length && array[i] != 0x00; i++) {
                sb.append((char) array[i]);
            }
            return sb.toString();
        }
    };

    /**
     * Watches Wi-Fi changes while the phone joins the hotspot chosen in CONNECT_SOFT_AP.
     */
    private class SSID_ConncetReceiver extends BroadcastReceiver {
        boolean isConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {//监听网络改变时发出的广播
                Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelable != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelable;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        String nowSSID = netHelper.getNowSSIDWithIpVisible();
                        // Connected to some other network: re-enable the saved camera hotspot and
                        // keep waiting.
                        if (!nowSSID.equals(mDeviceSSID)) {
                            Log.w(TAG, nowSSID + " " + "Connect failure ip:" + netHelper.getIpAddressByString());
                            netHelper.savedSSID_Enable(mDeviceSSID);
                            return;
                        }
                        Log.i(TAG,"Is poor network avoidance enabled = "+NetworkHelper.isPoorNetworkAvoidanceEnabled(getApplicationContext()));
                        // isConnected makes the search start once per receiver, which then
                        // unregisters itself so later broadcasts do nothing.
                        if (!isConnected) {
                            isConnected = true;
                            wizardHandler.sendEmptyMessageDelayed(SEARCH_DID, 1000);//1s后再开始搜索摄像机did
                            unRegisterSsidReceiver();//connect success! unregister receiver
                        }
                        Log.i(TAG, nowSSID + " " + "CONNECTED ip:" + netHelper.getIpAddressByString());
                    }
                }
            }

            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                // Puts a readable supplicant state into tvDebug, and posts ERROR_AUTHENTICATING
                // when the broadcast carries an authentication error.
                WifiInfo info = netHelper.getWifiConnectionInfo();
                SupplicantState states = info.getSupplicantState();
                String stateStr = "unkown";
                if (states == SupplicantState.ASSOCIATED) {
                    stateStr = "正在連結(ASSOCIATED)...";
                } else if (states.toString().equals("AUTHENTICATING")) {
                    stateStr = "正在驗證(AUTHENTICATING)";
                    //AUTHENTICATING意味着手机正在验证连接点的接入权限。
                } else if (states == SupplicantState.ASSOCIATING) {
                    stateStr = "正在連接(ASSOCIATING)...";
                } else if (states == SupplicantState.COMPLETED) {
                    stateStr = "正在獲取IP位址...";
                } else if (states == SupplicantState.DISCONNECTED) {
                    stateStr = "已斷開(DISCONNECTED)";
                } else if (states == SupplicantState.DORMANT) {
                    stateStr = "暫停活動";
                } else if (states == SupplicantState.FOUR_WAY_HANDSHAKE) {
                    stateStr = "正在連接(FOUR_WAY_HANDSHAKE)...";
                } else if (states == SupplicantState.GROUP_HANDSHAKE) {
                    stateStr = "正在連接(GROUP_HANDSHAKE)...";
                } else if (states == SupplicantState.INACTIVE) {
                    stateStr = "已斷開(INACTIVE)";
                } else if (states == SupplicantState.INVALID) {
                    stateStr = "無效(INVALID)";
                } else if (states == SupplicantState.SCANNING) {
                    stateStr = "正在掃描(SCANNING)...";
                } else if (states == SupplicantState.UNINITIALIZED) {
                    stateStr = "未初始化(UNINITIALIZED)";
                }

                tvDebug.setText(stateStr);
                Log.v(TAG, "SUPPLICANT_STATE_CHANGED_ACTION:" + info.getSSID() + ", state:" + stateStr);
                // Getting the supplicant state.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                    Log.e(TAG, "***** SSID_ConncetReceiver, ERROR_AUTHENTICATING *****");
                    wizardHandler.sendEmptyMessage(ERROR_AUTHENTICATING);
                }
            }
        }
    }

    /**
     * 接收蓝牙配网的数据
     */
    private class RecvBleDataHandler extends Handler {
        /**
         * Holds the activity weakly so a queued message does not keep a finished wizard alive;
         * mHandler uses it to post the delayed scan stop.
         */
        private WeakReference<FragmentActivityWizard> mActivity;

        RecvBleDataHandler(FragmentActivityWizard activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentActivityWizard activity = mActivity.get();
            if (activity == null) {
                return;
            }
        }
    }


    @Override
    public void updateAVInfo2(int type, Object cookie, int arg1, int arg2) {

    }

    @Override
    public void updateVFrame(Bitmap frame, Object cookie) {

    }

    @Override
    public void fragmentCallBack(Bundle bundle) {
        // Dispatches fragment events by the action code under CALL_BACK_ACTION; a code with no
        // case does nothing.
        int action = bundle.getInt(CALL_BACK_ACTION);
        switch (action) {
            case SEARCH_DEVICES: //搜索设备
                // A phone already on a camera hotspot skips the join and searches directly.
                if (isCameraConnected()) {
                    searchWiredDevices();
                } else
                    searchDevices();
                break;

            case FOUND_DEVICES://选择已经发现的设备
                // Watch timer started before the password request. It polls every 500 ms and
                // cancels once the save condition holds; after 5 seconds it shows a busy toast
                // only if neither step finished and a Wi-Fi password was pending.
                new CountDownTimer(5000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (bSetViewPassword && (bSetWifiPassword || wifiPassword == null))
                            cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (!bSetViewPassword && !bSetWifiPassword && wifiPassword != null) {
                            Toast.makeText(context, getText(R.string.toast_systembusy), Toast.LENGTH_LONG).show();
                        }
                    }
                }.start();

                setCameraPassword();

                break;
            case CONNECT_SOFT_AP: //连接SoftAP
                Log.d(TAG, "fragmentCallBack CONNECT_SOFT_AP");
                // RESULT_INDEX must index the current scan list. The chosen hotspot is enabled
                // from saved networks or added with the default soft AP password, and the receiver
                // then waits up to 60 seconds.
                mDeviceSSID = netHelper.geWifiScanResultList().get(bundle.getInt(RESULT_INDEX)).SSID;
                if (!netHelper.savedSSID_Enable(mDeviceSSID)) {
                    netHelper.SSID_Enable(mDeviceSSID, DEFAULT_SOFTAP_PASSWORD);
                }
                registerSsidReceiver();
                connectCountDown = new CountDownTimer(1000 * 60, 1000) {
                    int connectCountdown = 59;

                    @Override
                    public void onTick(long l) {
                        tvCountdown.setText(String.valueOf(connectCountdown));
                        Log.v(TAG, "Connect countdown " + connectCountdown);
                        connectCountdown--;
                    }

                    @Override
                    public void onFinish() {
                        tvCountdown.setText("");
                        wizardHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
                    }
                }.start();
                break;

            case DEVICES_NOT_FOUND:
                // Rescans, then returns to the add screen of the current mode.
                netHelper.scanSoftAP(SOFTAP_FILTER);
                if (isSelectIpCamera()) {
                    switchToAddIpCamera();
                } else if (isSelectSensorCamera()) {
                    switchToAddSensorCamera();
                }
                break;
            case RE_SCAN_SOFT_AP:
                // Scans through wizardHandler instead of here.
                wizardHandler.sendEmptyMessage(SCAN_SOFT_AP);
                break;
            case ADD_DEVICES:
                switchToAddIpCamera();
                break;

            case ADD_EXIST_DEVICES:
                Intent intent = new Intent(this, ActivitySetting.class);
                if (!TextUtils.isEmpty(mDevDid)) {
                    intent.putExtra("devDid", mDevDid);
                }
                startActivityForResult(intent, RESULT_REQ_CODE_ADD);
                Log.d(TAG, "fragmentCallBack ADD_EXIST_DEVICES");
                break;
            case SELECT_IP_CAM://选择IP Camera
                showAddIpCameraMenu();
                break;
            case SELECT_SENSOR_CAM://选择Sensor Camera
                showAddSensorCameraMenu();
                break;

            case SELECT_DOORBELL_CAM: //DoorBell
                goToAddDoorBellWizard();
                break;
            case SELECT_BAT_CAM_KIT: //Battery camera kit: the home Wi-Fi first, then the kit over Bluetooth
                mAddDevType = ADD_BATTERY_CAM_KIT;
                isLoadCameraKit = true;
                switchToNetworkConfig();
                break;
            case ADD_BATTERY_CAM_KIT:
            case ADD_BATTERY_CAM_NETWORK:
                break;
            case SELECT_ADD_BT_CAM:
                // Stores the home network first; devType 3 continues over Bluetooth, devType 4
                // goes to the IP camera screen, and other types stop here.
                wifiSSID = bundle.getString("WifiName");
                wifiPsd = bundle.getString("WifiPassword");
                if (ADD_BATTERY_CAM_KIT == mAddDevType) {
                    goToAddBleDev();
                } else if (ADD_BATTERY_CAM_NETWORK == mAddDevType ) {
                    showAddIpCameraMenu();
                }
                break;
            case BATTERY_CAM_KIT_TIPS:
                break;
            case SELECT_CONNECT_DEVICES:
                switchToConnectDevices(bundle);
                break;
            case SELECT_NETWORK_CONFIG:
                // Takes the name and devType from the fragment, keeping the old devType when none
                // is given, and reopens the config screen.
                mDevName = bundle.getString("devName");
                mAddDevType = bundle.getInt("devType", mAddDevType);
                switchToNetworkConfig();
                break;
            case SELECT_CONNECT_NETWORK_DEVICES:
                loadAddCameraDialog(bundle.getString("devName"), bundle.getString("devDid"));
                break;
            // Saves a scanned code as the DID; a code with fewer than two dash-separated parts
            // returns. For 'ABC-123456-XY' the name is 'HD-123456', it is stored with the default
            // view password, and the wizard finishes.
            case SAVE_CAMERA_TO_DB:
                Log.d(TAG, "fragmentCallBack: SAVE_CAMERA_TO_DB");
                String qrCode = bundle.getString("qrCode");
                if (qrCode.split("-").length < 2) {
                    return;
                }
                String camName = qrCode == null ? "IPCAMERA" : "HD-" + qrCode.split("-")[1];
                Toast.makeText(this, getText(R.string.set_router_info_to_camera), Toast.LENGTH_SHORT).show();
                updateCameraInfoToDatabase(camName, qrCode, DEFAULT_VIEW_PASSWORD, true, "yes");
                break;
        }
    }

    /**
     * Builds the add dialog for a network camera. Confirm checks the name and password, inserts
     * the camera, and finishes with result 1 carrying the id, index -1, a default-password flag
     * and needReconnect.
     */
    public void loadAddCameraDialog(String name, String did) {
        if (addCameraDialog != null && addCameraDialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_network_camera, null);
        addCameraDialog = new BaseCenterDialog(this, dialogView);
        EditText et_cam_name = (EditText) dialogView.findViewById(R.id.et_cam_name);
        et_cam_name.setText(name);
        final EditText et_cam_view_pwd = (EditText) dialogView.findViewById(R.id.et_cam_view_pwd);
        View btn_confirm = dialogView.findViewById(R.id.btn_confirm);
        View btn_cancel = dialogView.findViewById(R.id.btn_cancel);

        btn_confirm.setOnClickListener(v -> {
            if (et_cam_name.length() <= 0) {
                Alert.showToast(context, getString(R.string.tips_input_camname));
                return;
            }
            if (et_cam_view_pwd.getText().toString().length() == 0) {
                Alert.showToast(context, getString(R.string.tips_input_password));
                return;
            } else {
                try {
                    P2PDev p2pDev = new P2PDev(context);
                    String camName = et_cam_name.getText().toString().trim();
                    p2pDev.setCam_name(camName);

                    // A new P2PDev starts with its own defaults, so the DID and password are set
                    // only where they differ.
                    if (!p2pDev.getDev_id1().equals(did)) {
                        p2pDev.setDev_id1(did);
                    }
                    if (!p2pDev.getView_pwd().equals(et_cam_view_pwd.getText().toString().trim())) {
                        p2pDev.setView_pwd(et_cam_view_pwd.getText().toString());
                    }
                    long _id = DatabaseHelper.addCamera(context, camName, p2pDev.getDev_id1(), p2pDev.getView_pwd());
                    String equalsDefaultPWDStr = getString(R.string.device_default_security_psw);
                    boolean equalsDefaultPWD = false;
                    p2pDev.set_id(_id);
                    // assembleUID and the default-password check run only for a non-negative
                    // database id.
                    if (p2pDev.get_id() >= 0) {
                        p2pDev.assembleUID();

                        equalsDefaultPWD = p2pDev.getView_pwd().equals(equalsDefaultPWDStr);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("P2PDev_index", -1);
                    intent.putExtra("P2PDev_id", p2pDev.get_id());
                    intent.putExtra("EqualsDefaultPWD", equalsDefaultPWD);
                    intent.putExtra("needReconnect", true);
                    setResult(1, intent);
                    finish();

                } catch (Exception e) {
                    Alert.showToast(context, "Exception: " + e.getMessage());
                }
            }
            addCameraDialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> addCameraDialog.dismiss());

    }


    /**
     * Inserts the camera and ends the wizard with RESULT_OK, the row id and the flags the caller
     * reads.
     */
    private void updateCameraInfoToDatabase(String camName, String qrCode, String cameraPsw, boolean isWaitApConnected, String hintType) {
        Log.d(TAG, "updateCameraInfoToDatabase: name = " + camName + "  did = " + qrCode +
                "  waitCamera = " + isWaitApConnected);
        long id = DatabaseHelper.addCamera(context, camName, qrCode, cameraPsw);
        Intent intent = new Intent();
        intent.putExtra("P2PDev_id", id);
        intent.putExtra("waitApConnected", isWaitApConnected);
        intent.putExtra("hintType", hintType);
        setResult(RESULT_OK, intent);
        finish();
    }



    /**
     * @param title   displayed title
     * @param message displayed message
     */
    protected void showAlertDialog(CharSequence title, CharSequence message) {

        // The OK button returns to the current mode's add screen; the countdown is stopped even
        // when the dialog is not shown, and exceptions from show are only logged.
        QMUIDialog addCameraDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(title.toString())
                .setMessage(message)
                .addAction(getText(R.string.btn_ok), (dialog, index) -> {
                    dialog.dismiss();
                    if (isSelectIpCamera()) {
                        switchToAddIpCamera();        // Switch to AddIpCamera Fragment
                    } else if (isSelectSensorCamera()) {
                        switchToAddSensorCamera();
                    }
                })
                .create(mCurrentDialogStyle);
        try {
            if (!isFinishing()) {
                addCameraDialog.show();
            }
            stopCountDown();
        } catch (Exception e) {
            Log.e(TAG, "showAlertDialog exception, " + e.toString());
        }
    }

    /**
     * Returns the same digits as DEFAULT_VIEW_PASSWORD, but from its own literal.
     */
    public static String getViewPassword() {
        return "123456";
    }


}
