/*
 * Adds a new camera or edits one already in ActivityMain.ms_devs. The mode depends on whether the
 * launching intent carries extras. The user fills in name, device ID and view password by typing,
 * by picking a LAN search result, or by scanning a QR code. The save listener validates and
 * normalises the ID, writes the camera through DatabaseHelper and reports back through setResult.
 * For a connected device it also shows arm and notification state and guards the advanced settings
 * screen behind an admin password exchange. Device replies reach onRecvIOCtrlData and are handled
 * on the main thread by handler, which reads the state field; state changes only through setState,
 * which also drives the wait dialog and its 10 second CDTLinker timeout.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.lorsatec.utility.AlertDialogCreater;
import com.lorsatec.view.BaseActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.p2p.pppp_api.SearchDID;
import com.p2p.pppp_api.SearchLAN_Result;
import com.velvalia.Base64;
import com.velvalia.DatabaseHelper;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevSDK;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.util.AESEncryptUtil;
import com.util.DeviceIdentification;
import com.util.GsonUtil;
import com.util.MyLog;
import com.util.StringUtil;
import com.util.Styles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives device replies as an IRecvIOCtrlListener. It is registered on refCam in onResume and
 * removed in onStop, so replies only reach handler between those two calls.
 */
public class ActivitySetting<setKeyListener> extends BaseActivity implements IRecvIOCtrlListener {
    /**
     * Message code posted to handler 5 seconds after the Wi-Fi enable thread ends, whether or not
     * Wi-Fi came up; handler only dismisses dialogWait.
     */
    public static final int WAIT_WIFI_ENABLE_OK = 1001;
    /**
     * Static list shared by scanSoftAP and SearchWifiAPListAdapter. Each scan replaces it with
     * getScanResults and then prunes it in place, so the adapter always reads the latest filtered
     * list.
     */
    static List<ScanResult> mWifiScanResultList = new ArrayList<ScanResult>();
    /**
     * Stays null until the search button is long-pressed, so scanSoftAP must only run after that
     * listener has set it.
     */
    static WifiManager mWifiManager = null;
    String TAG = ActivitySetting.class.getSimpleName();
    boolean DEBUG = false;

    private boolean DEBUG_VERBOSE = false;
    Context context;
    EditText edtCamName;
    EditText edtBase64Dev_id1;
    EditText edtViewPwd;
    private EditText edtmodel;
    /**
     * Request code for ActivitySettingAdvanced; onActivityResult only looks at that screen's
     * result codes when this code comes back.
     */
    public static final int REQ_CODE_ADV_SETTING = 10;
    /**
     * Loaded in onCreate from device_default_security_psw. When a camera is inserted with this
     * exact view password, EqualsDefaultPWD is returned as true.
     */
    String DEFAULT_PWD;

    // enum for state
    enum STATUS {
        /**
         * setState acts on START, QUERY_ADMIN_PSW_SENDING, QUERY_ADMIN_PSW_WAS_CANCEL and
         * QUERY_ADMIN_PSW_WAS_TIMEOUT. Every other value takes its default branch, which only
         * closes the wait dialog and stops the timer.
         */
        START,
        QUERY_ADMIN_PSW,
        QUERY_ADMIN_PSW_SENDING,
        QUERY_ADMIN_PSW_WAS_CANCEL,
        QUERY_ADMIN_PSW_WAS_TIMEOUT,
        QUERY_ADMIN_PSW_WAS_READY,
        QUERY_ADMIN_PSW_WAS_LOCK,
        QUERY_ADMIN_PSW_WAS_WRONG,
        MODIFY_ADMIN_PSW,
        MODIFY_ADMIN_PSW_SENDING,
    }

    /**
     * Not reassigned in this class. When true, the ID field, the search list and the QR code use
     * the Base64 form of the ID instead of the plain one.
     */
    boolean bEncryptDID = false;
    /**
     * Null until onCreate calls setState(START); after that it is changed only through setState,
     * and handler, onStop and CDTLinker switch on it.
     */
    STATUS state = null;
    /**
     * True whenever the activity was started with extras. The save path then updates the database
     * row and skips the device's own entry in the duplicate check instead of inserting.
     */
    boolean isModify = false;
    /**
     * Set in the save confirmation when the ID or the view password differs from the device's
     * current value, and returned to the caller as needReconnect.
     */
    boolean bNeedReconnect = false;
    /**
     * Siren volume position and duration taken from the get-arming reply (case 189). They are
     * passed to ActivitySettingAdvanced only when the device does not use the block-style advanced
     * screen.
     */
    private int posSirenVolume = 0;
    private int mSirenDuring = 0;
    /**
     * In edit mode this is the device from ActivityMain.ms_devs at curIndex. In add mode fillView
     * creates a placeholder, and the save listener replaces it with a P2PDevSDK or a P2PDev chosen
     * by checkZenreLin on the ID.
     */
    P2PDev refCam = null;
    /**
     * Index into ActivityMain.ms_devs, or -1 when adding. It goes back to the caller as
     * P2PDev_index and is passed to the advanced screen.
     */
    int curIndex = -1;
    private Bitmap mDidQrcode = null;
    /**
     * Admin password typed in the advance dialog. It is kept until the auth reply so it can be
     * compared with the device default, then cleared so that check runs once per login.
     */
    String strInputAdminPsw = null;
    /**
     * Plain device ID picked from search, scan or the edited device. When it is set, the save
     * listener uses it instead of reading the ID text field.
     */
    String strDev_id1 = null;
    AlertDialog mDlg_auth_admin_pwd = null; // the dialog for input admin password
    /**
     * One-shot guard: the advance OK button sets it false after sending the login, and the first
     * successful reply sets it back to true as it opens ActivitySettingAdvanced. This way a
     * repeated reply cannot open the screen twice.
     */
    boolean m_bEnterAdvanced = true;

    AlertDialog lanSearchDialog;
    /**
     * Filled by the LAN search callback and cleared at the start of each search. Positions clicked
     * in the result list index straight into it through SearchResultListAdapter.
     */
    List<SearchLAN_Result> m_listSearch = new ArrayList<SearchLAN_Result>();
    public static final int WAIT_WIFI_ENABLE_FAILURE = 1002;
    /**
     * dWait covers a LAN search, and dialogWait covers turning Wi-Fi on; they are separate dialogs
     * with separate dismissal paths.
     */
    ProgressDialog dWait = null;
    ProgressDialog dialogWait = null;
    /**
     * Wait dialog for the admin login round trip. It is shown and dismissed only from setState,
     * always together with starting or cancelling mCDTLinker.
     */
    private ProgressDialog dialogLink = null;
    /**
     * 10 second timeout with 1 second ticks for the admin login. If the state is still
     * QUERY_ADMIN_PSW_SENDING when it ends, it moves the state to QUERY_ADMIN_PSW_WAS_TIMEOUT.
     */
    private CDTLinker mCDTLinker = new CDTLinker(10000, 1000);
    private int editTextModelVisibleCount = 0;
    /**
     * ID passed in the devDid extra. fillView uses it to prefill the name and ID fields before any
     * device at curIndex overrides them.
     */
    private String mDevDid = "";
    // listener for Save button
    private OnClickListener btnSaveListener = new OnClickListener() {
        // Each validation failure shows a single-button dialog and returns, leaving the fields as
        // typed. Only after every check passes is the confirmation dialog built; the device is
        // changed only when OK is pressed there.
        public void onClick(View v) {
            String tmpStr = edtCamName.getText().toString().trim();
            String ActivityMainDev_id1 = null;
            // The text field is read only when no ID has been held from search, scan or the edited
            // device.
            if (strDev_id1 == null) {
                ActivityMainDev_id1 = edtBase64Dev_id1.getText().toString();
            } else {
                ActivityMainDev_id1 = strDev_id1;
            }
            if (tmpStr.length() <= 0) {
                showAlarmDialog(R.string.tips, R.string.tips_input_camname);
                return;
            }
            if (ActivityMainDev_id1 == null || ActivityMainDev_id1.length() == 0) {
                showAlarmDialog(R.string.tips, R.string.tips_input_devid);
                return;
            } else if (ActivityMainDev_id1.length() > 17 && ActivityMainDev_id1.length() <= 24) {
                byte[] buf = ActivityMainDev_id1.getBytes();
                byte[] base64ID;
                try {
                    base64ID = Base64.base64Decode(buf, 0, buf.length);
                    ActivityMainDev_id1 = strDev_id1 = new String(base64ID);
                } catch (IllegalArgumentException e) {
                    showAlarmDialog(R.string.tips, R.string.tips_invalid_did);
                    return;
                }
            }
            // After optional decoding the ID must be 15 to 17 characters. For example, a
            // 20-character Base64 string decoding to 16 characters passes, while one decoding to
            // 14 is rejected here.
            if (ActivityMainDev_id1.length() < 15 || ActivityMainDev_id1.length() > 17) {
                showAlarmDialog(R.string.tips, R.string.tips_did_15_char);
                return;
            }
            // format the did to uppercase letters and '-' positions
            String formatedDevId = getFormatedDevId(ActivityMainDev_id1.getBytes());
            // The pattern check runs on the formatted form, and that form replaces the typed
            // value, so the stored ID always has upper-case letters and dashes between letter and
            // digit groups.
            if (P2PDev.checkDidPattern(formatedDevId)) {
                ActivityMainDev_id1 = formatedDevId;
            } else {
                showAlarmDialog(R.string.tips, R.string.tips_invalid_did);
                return;
            }

            // Outside the engineering build, the ID must be accepted by
            // DeviceIdentification.DID.isSupported against the camera_did_filter resource array.
            if (!ActivityMain.b_Engineering_type) {
                if (!DeviceIdentification.DID.isSupported(ActivityMainDev_id1.toUpperCase(), getResources()
                        .getStringArray(R.array.camera_did_filter))) {
                    showAlarmDialog(R.string.tips, R.string.tips_invalid_did);
                    return;
                }
            }

            if (edtViewPwd.getText().toString().length() == 0) {
                showAlarmDialog(R.string.tips, R.string.tips_input_password);
                return;
            }

            if (edtViewPwd.getText().toString().length() == 0) {
                showAlarmDialog(R.string.tips, R.string.tips_input_password);
                return;
            }

            // When editing, every other device is compared case-insensitively, and refCam itself
            // is skipped so keeping the current ID does not count as a duplicate.
            if (isModify) {
                for (P2PDev dev : ActivityMain.ms_devs) {
                    if (dev == refCam)
                        continue;
                    if (dev.getDev_id1().equalsIgnoreCase(ActivityMainDev_id1)) {
                        showAlarmDialog(R.string.tips, R.string.tips_same_did);
                        return;
                    }
                }
            } else {
                //新增设备的时候，相同的DID的设备不允许重复添加了
                for (P2PDev dev : ActivityMain.ms_devs) {
                    if (dev.getDev_id1().equalsIgnoreCase(ActivityMainDev_id1)) {
                        showAlarmDialog(R.string.tips, R.string.tips_same_did);
                        return;
                    }
                }

                // When adding, the device object type is picked from the ID. This replaces the
                // placeholder P2PDev created in fillView, so nothing typed before this point is
                // stored on the old object.
                if (P2PDevSDK.checkZenreLin(ActivityMainDev_id1)) {
                    refCam = new P2PDevSDK(context);
                } else {
                    refCam = new P2PDev(context);
                }
            }

            // Title and message differ between edit and add, using tips_save2/tips_save4 for edit
            // and tips_save6/tips_save5 for add.
            final StringBuffer message = new StringBuffer();
            if (isModify) {
                message.append(getText(R.string.tips_save4));
            } else {
                message.append(getText(R.string.tips_save5));
            }

            final String title;
            if (isModify) {
                title = getText(R.string.tips_save2).toString();
            } else {
                title = getText(R.string.tips_save6).toString();
            }

            // Final copy so the anonymous OK listener can read the validated ID.
            final String newDevId = ActivityMainDev_id1;

            new QMUIDialog.MessageDialogBuilder(context).setTitle(title).setMessage(message)
                    .addAction(getText(R.string.btn_cancel), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).addAction(0, getText(R.string.btn_ok), 0, new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                    // Changes are applied only on OK; Cancel leaves refCam and the database
                    // untouched.
                    refCam.setCam_name(tmpStr);
                    // A reconnect is requested only when the ID or the password actually differs
                    // from what the device object already holds.
                    if (!refCam.getDev_id1().equals(newDevId)) {
                        refCam.setDev_id1(newDevId);
                        bNeedReconnect = true;
                    }
                    if (!refCam.getView_pwd().equals(edtViewPwd.getText().toString().trim())) {
                        refCam.setView_pwd(edtViewPwd.getText().toString());
                        bNeedReconnect = true;
                    }
                    int updateIndex = -1;
                    boolean isDefaultPWD = false;
                    try {
                        // Both switches become enabled only after the function-status reply (case
                        // 18) has loaded the device's values. Both settings are sent together, and
                        // only when at least one differs from the device.
                        if (check_email.isEnabled() && check_event_notify.isEnabled()) {
                            if (refCam.isEmailAlert() != check_email.isChecked() || refCam.isEventNotify() != check_event_notify.isChecked()) {
                                refCam.sendIOCtrl_setEmailAlert(check_email.isChecked());
                                refCam.sendIOCtrl_setEventNotify(check_event_notify.isChecked());
                            }
                        }

                        String camName = edtCamName.getText().toString().trim();
                        // Edit path: rebuilds the UID from the new ID, updates the row by the
                        // device's database id and sends the new name to the device.
                        if (isModify) {
                            updateIndex = curIndex;
                            // update
                            refCam.assembleUID();
                            DatabaseHelper.updateCamera(context, camName, refCam.getDev_id1(), refCam.getView_pwd(), refCam.get_id());
                            refCam.sendIOCtrl_NickName(camName);
                        } else {
                            // insert
                            if (refCam.isZenreLin() && ((P2PDevSDK) refCam).isSetupWizardSupported()) {
                                if (DEBUG) {
                                    Log.d(TAG, "Start ZenreLin wizard! " + refCam.getDev_id1());
                                }
                                // Devices that report setup-wizard support are not inserted here.
                                // showAlertDialog takes over, and this listener returns without
                                // calling setResult or finish.
                                showAlertDialog(camName);
                                return;
                            } else {
                                // 手工添加的摄像机，自动判断是否默认admin密码
                                long id = DatabaseHelper.addCamera(context, camName, refCam.getDev_id1(), refCam.getView_pwd());
                                // addCamera's returned id is stored. If it is negative,
                                // assembleUID and the default-password check are skipped, but the
                                // result is still returned with that id.
                                refCam.set_id(id);
                                if (refCam.get_id() >= 0) {
                                    refCam.assembleUID();
                                    if (refCam.getView_pwd().equals(DEFAULT_PWD)) {
                                        isDefaultPWD = true;
                                    }
                                }
                            }
                        }
                        // Result for the caller. P2PDev_index is -1 when adding, and
                        // EqualsDefaultPWD is true only for an inserted camera whose view password
                        // equals DEFAULT_PWD.
                        Intent intent = new Intent();
                        intent.putExtra("P2PDev_index", updateIndex);
                        intent.putExtra("P2PDev_id", refCam.get_id());
                        intent.putExtra("EqualsDefaultPWD", isDefaultPWD);
                        intent.putExtra("needReconnect", bNeedReconnect);
                        // RESULT_FIRST_USER marks a saved camera; the Cancel and back buttons
                        // finish without setting any result.
                        setResult(RESULT_FIRST_USER, intent);

                        MyLog.e("", "P2PDev_index====="+updateIndex+"P2PDev_id====="+refCam.get_id()+"EqualsDefaultPWD====="+isDefaultPWD+"======needReconnect==="+bNeedReconnect);
                        ActivitySetting.this.finish();
                    } catch (Exception e) {
                        // Any exception during saving is shown as a toast and the activity stays
                        // open, so the user can try again.
                        Alert.showToast(context, "Exception: " + e.getMessage());
                    }
                }
            }).create(mCurrentDialogStyle).show();
        }

        // Shared single-button message dialog for validation errors, using mCurrentDialogStyle.
        private void showAlarmDialog(int title, int msg) {
            new QMUIDialog.MessageDialogBuilder(context).setTitle(title).setMessage(msg)
                    .addAction(getText(R.string.btn_ok), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).create(mCurrentDialogStyle).show();
        }
    };

    int mCurrentDialogStyle = R.style.QMUI_Dialog;

    private TextView btnCancel, btnSave, btnSearch;
    private Button btn_advance;
    private LinearLayout linoutAdvance;

    // listener for Search button
    private OnClickListener btnSearchListener = new OnClickListener() {
        // Opens a wait dialog, builds the results dialog without showing it, and starts a LAN
        // search. The results dialog appears only when the callback delivers, and Again reuses the
        // same callback.
        @Override
        public void onClick(View v) {
            // Any results dialog still open from an earlier search is dismissed before a new one
            // replaces the field.
            if (lanSearchDialog != null && lanSearchDialog.isShowing()) {
                lanSearchDialog.dismiss();
            }
            dWait = ProgressDialog.show(context, getString(R.string.setting_wizard_searching_for_camera), getString(R.string.tips_waiting));
            //searching dialog can be canceled at befor the end of searching.
            dWait.setCanceledOnTouchOutside(false);
            // Back can cancel the wait dialog, but a touch outside cannot; the search thread keeps
            // running either way.
            dWait.setCancelable(true);

            final AlertDialog.Builder builderLANSearch = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            lanSearchDialog = builderLANSearch.create();
            final LayoutInflater inflaterDls = lanSearchDialog.getLayoutInflater();
            View dialogView = inflaterDls.inflate(R.layout.search_dev, null);
            lanSearchDialog.setView(dialogView);
            TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.title_dlg_search));
            final ListView lstSearchResult = (ListView) dialogView.findViewById(R.id.lstSearchResult);
            final Button btn_again = (Button) dialogView.findViewById(R.id.btn_again);
            Button btn_back = (Button) dialogView.findViewById(R.id.btn_back);

            final SearchResultListAdapter adapter = new SearchResultListAdapter(lanSearchDialog.getLayoutInflater());
            lstSearchResult.setAdapter(adapter);
            // Filters each result before it reaches the list. The callback can arrive off the main
            // thread, so dialog and adapter work is posted with runOnUiThread.
            SearchDID.searchLANCallback callback = new SearchDID.searchLANCallback() {
                @Override
                public void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> list) {
                    Log.d(TAG, "On search Lan callback, list length:" + list.size());
                    // A result is dropped if its ID exactly equals an existing device's ID; this
                    // match is case-sensitive, unlike the save check. With DEBUG on, nothing is
                    // dropped.
                    for (SearchLAN_Result lanResult : list) {
                        boolean isInContains = false;
                        for (P2PDev dev : ActivityMain.ms_devs) {
                            isInContains = lanResult.getDevId().equals(dev.getDev_id1());
                            if (isInContains) {
                                Log.w("did match", lanResult.getDevId() + " is in contains " + dev.getDev_id1());
                                break;
                            }
                        }
                        // Engineering builds keep every remaining result. Other builds keep only
                        // IDs accepted by the camera_did_filter array.
                        if (!isInContains || DEBUG) {
                            if (ActivityMain.b_Engineering_type) {
                                m_listSearch.add(lanResult);
                            } else {
                                if (DeviceIdentification.DID.isSupported(lanResult.getDevId(), getResources().getStringArray(R.array.camera_did_filter))) {
                                    m_listSearch.add(lanResult);
                                }
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dWait != null)
                                dWait.dismiss();
                            // The dialog is shown only on the first callback and only when the
                            // activity is not finishing. A repeat search just refreshes the
                            // adapter in the already visible dialog.
                            if (lanSearchDialog != null && !lanSearchDialog.isShowing()) {
                                if (!ActivitySetting.this.isFinishing()) {
                                    lanSearchDialog.show();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            lstSearchResult.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes m_listSearch directly, so the adapter and the
                    // list must stay in step.
                    SearchLAN_Result result = m_listSearch.get(position);
                    if (result != null) {
                        strDev_id1 = result.getDevId();
                        edtBase64Dev_id1.setText(bEncryptDID ? Base64.base64Encode(strDev_id1) : strDev_id1);
                        // if add device by did, then get name default
                        if (P2PDev.checkDidPattern(strDev_id1)) {
                            // The default name is "HD-" plus the second dash-separated group, for
                            // example an ID "ABCD-123456-XYZ" gives "HD-123456".
                            edtCamName.setText("HD-" + strDev_id1.split("-")[1]);
                        }
                    }
                    lanSearchDialog.dismiss();
                }
            });

            lstSearchResult.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    SearchLAN_Result result = m_listSearch.get(position);
                    // A long click only shows the result's IP address as a toast.
                    String tips = result.getIPAddr();
                    Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();

                    return false;
                }
            });

            // Again opens a fresh wait dialog and reruns the search. searchDidOnLan clears
            // m_listSearch first, so old results are not kept.
            btn_again.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dWait = ProgressDialog.show(context, getString(R.string.setting_wizard_searching_for_camera), getString(R.string.tips_waiting));
                    //searching dialog can be canceled at befor the end of searching.
                    dWait.setCanceledOnTouchOutside(false);
                    dWait.setCancelable(true);

                    searchDidOnLan(callback);
                }
            });

            btn_back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lanSearchDialog.dismiss();
                }
            });

            lanSearchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    Log.i(TAG, "btnSearchListener, on calcel listener.....!!!!");
                }
            });
            // The first search starts only after every listener on the dialog is in place.
            searchDidOnLan(callback);
        }

        // Clears the shared list on the caller's thread, then runs SearchDID.searchLAN on a new
        // thread with a 2000 timeout. The lan_search_unencrypted and lan_search_encrypt resource
        // flags are passed along.
        private void searchDidOnLan(final SearchDID.searchLANCallback callback) {
            //asynch search device on Lan
            m_listSearch.clear();
            Log.d(TAG, "searchDidOnLan, Run...");

            new Thread(new Runnable() {

                public void run() {
                    SearchDID.geInstance(context).setTimeout(2000).searchLAN(2, callback,
                            getResources().getBoolean(R.bool.lan_search_unencrypted),
                            getResources().getBoolean(R.bool.lan_search_encrypt));
                }
            }).start();
        }
    };

    /**
     * getScanResults is read right after startScan, so the list holds whatever results the system
     * already has rather than waiting for this scan. Only SSIDs starting with "HD-" or the other
     * prefix tested below are kept.
     */
    final void scanSoftAP() {
        mWifiManager.startScan();
        mWifiScanResultList = mWifiManager.getScanResults();
        if (mWifiScanResultList.size() > 0) {
            // Walks from the end so removing an entry never shifts an index not yet visited.
            for (int i = mWifiScanResultList.size() - 1; i >= 0; i--) {
                String ssid = mWifiScanResultList.get(i).SSID;
                boolean removed = false;
                if (!mWifiScanResultList.get(i).SSID.startsWith("HD-") && !mWifiScanResultList.get(i).SSID.startsWith("ZenreLin-")) {
                    mWifiScanResultList.remove(i);
                    removed = true;
                }
                Log.v(TAG, "scanSoftAP, SSID:" + ssid + " removed?" + removed);
            }
        }
    }

    private OnLongClickListener btnSoftAPListener = new OnLongClickListener() {
        public boolean onLongClick(View v) {
            // Fetches WifiManager from the application context and keeps it in the static field
            // used by scanSoftAP and the item click handler.
            ActivitySetting.mWifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi on, shows the access point picker. Otherwise it turns Wi-Fi on in the
            // background, and the user has to long-press again once the wait dialog closes.
            if (ActivitySetting.mWifiManager.isWifiEnabled()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                final AlertDialog dialog = builder.create();
                final LayoutInflater inflater = dialog.getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.search_dev, null);
                dialog.setView(dialogView);

                TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
                tv_title.setText("搜寻Wi-Fi AP");
                final ListView lstSearchResult = (ListView) dialogView.findViewById(R.id.lstSearchResult);
                final Button btn_again = (Button) dialogView.findViewById(R.id.btn_again);
                Button btn_back = (Button) dialogView.findViewById(R.id.btn_back);

                // Scanning before the adapter is attached means the first render already shows the
                // filtered list.
                scanSoftAP();

                final SearchWifiAPListAdapter adapter = new SearchWifiAPListAdapter(dialog.getLayoutInflater());
                lstSearchResult.setAdapter(adapter);

                lstSearchResult.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Builds a WPA-PSK profile. The SSID is wrapped in double quotes, as
                        // WifiConfiguration needs for a plain network name.
                        WifiConfiguration wifiConfig = new WifiConfiguration();
                        wifiConfig.SSID = "\"" + mWifiScanResultList.get(position).SSID + "\"";

                        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                        String pswd = "12345678";
                        // A key of 64 or more hex characters is used raw; anything else is quoted
                        // and treated as a passphrase.
                        wifiConfig.preSharedKey = pswd.matches("[0-9A-Fa-f]{64,}") ? pswd : "\"" + "12345678" + "\"";
                        // Tries to update an existing profile first and falls back to addNetwork.
                        // Only an id above zero counts as success, so an id of 0 is treated as a
                        // failure.
                        int wcgID = ActivitySetting.mWifiManager.updateNetwork(wifiConfig);
                        boolean b = false;
                        if (wcgID > 0) {
                            // Disconnects before enableNetwork with true, which disables other
                            // networks, and then reconnect is called only if enabling worked.
                            ActivitySetting.mWifiManager.disconnect();
                            b = ActivitySetting.mWifiManager.enableNetwork(wcgID, true);
                            if (b) {
                                b = ActivitySetting.mWifiManager.reconnect();
                            }
                        } else {
                            wcgID = ActivitySetting.mWifiManager.addNetwork(wifiConfig);
                            ActivitySetting.mWifiManager.disconnect();
                            if (wcgID > 0) {
                                b = ActivitySetting.mWifiManager.enableNetwork(wcgID, true);
                                if (b)
                                    b = ActivitySetting.mWifiManager.reconnect();
                            }
                        }

                        Log.d(TAG,
                                "connect wifi-ap SSID=" + wifiConfig.SSID + " netId:" + wcgID + " succes=" + b);

                        // The dialog closes whether or not the join succeeded; the outcome is only
                        // logged.
                        dialog.dismiss();
                    }
                });

                btn_again.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scanSoftAP();
                        adapter.notifyDataSetChanged();
                    }
                });

                btn_back.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                // Wi-Fi off path: shows a wait dialog while a background thread enables Wi-Fi and
                // polls its state.
                dialogWait = ProgressDialog.show(context, "打开设备WIFI", "WIFI打开中，请重试");
                new Thread(new Runnable() {

                    public void run() {
                        ActivitySetting.mWifiManager.setWifiEnabled(true);
                        int i = 100;
                        // Polls at most 100 times, 100 ms apart, which is about 10 seconds. An
                        // interrupt sets the counter to 0 and ends the loop.
                        while (ActivitySetting.mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && i > 0) {
                            try {
                                Thread.currentThread();
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                i = 0;
                            }

                            if (i-- < 0) {
                                handler.sendEmptyMessage(WAIT_WIFI_ENABLE_FAILURE);
                            }
                        }

                        // Always posts WAIT_WIFI_ENABLE_OK 5 seconds after the loop, whether or
                        // not Wi-Fi reached the enabled state.
                        handler.sendEmptyMessageDelayed(WAIT_WIFI_ENABLE_OK, 5000);
                    }
                }).start();
            }
            // Returning true consumes the long press, so the search button's click listener does
            // not also run.
            return true;
        }
    };
    // listener for Cancel button
    private OnClickListener btnCancleListener = new OnClickListener() {
        public void onClick(View v) {
            ActivitySetting.this.finish();
        }
    };

    // listener for Advance button
    private OnClickListener btn_advanceListener = new OnClickListener() {
        // Shows the admin password dialog and moves the state to QUERY_ADMIN_PSW. OK sends the
        // login and moves to QUERY_ADMIN_PSW_SENDING, and handler case 48 decides what happens
        // next.
        public void onClick(View v) {
            if (DEBUG) {
                Log.d(TAG, "onClick(): " + v + ", state=" + String.valueOf(state));
            }

            // Drops the reference to any earlier dialog without dismissing it; a new one is
            // assigned below.
            if (mDlg_auth_admin_pwd != null) {
                mDlg_auth_admin_pwd = null;
            }
            // Reset so an earlier aborted attempt cannot leave the one-shot guard armed.
            m_bEnterAdvanced = true;

            final View dlgView = LayoutInflater.from(context).inflate(R.layout.auth_admin_passwd, null);
            TextView tvTitle = (TextView) dlgView.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.dialog_AuthAdminPasswd);
            final EditText edtAdminPasswd = (EditText) dlgView.findViewById(R.id.edtAdminPassword);
            Button btnOK = (Button) dlgView.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(
                    v12 -> {
                        closeSoftKeyboard(dlgView);
                        String passwd = edtAdminPasswd.getText().toString();
                        // An empty password only shows a toast; the dialog stays open.
                        if (passwd.length() == 0) {
                            Toast.makeText(context, R.string.tips_input_password, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // Clearing b_adv_finish makes the next auth reply go through the state
                        // switch in case 48 instead of only toggling the flag.
                        if (refCam != null) {
                            ActivitySplash.b_adv_finish = false;
                            int ret = refCam.sendIOCtrl_loginAdmin(passwd.getBytes());
                            // A negative return means the login could not be sent. The dialog
                            // stays open, state stays QUERY_ADMIN_PSW, and the user may retry.
                            if (ret < 0) {
                                new QMUIDialog.MessageDialogBuilder(context).setTitle("提示").setMessage(getText(R.string.toast_fail_send_admin_passwd))
                                        .addAction(getText(R.string.btn_ok), new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                            }
                                        }).create(mCurrentDialogStyle).show();
                                return;
                            } else {
                                // Arms the one-shot launch, keeps the password for the
                                // default-password check, and starts the wait dialog plus the 10
                                // second timer through setState.
                                m_bEnterAdvanced = false;
                                strInputAdminPsw = passwd;
                                setState(STATUS.QUERY_ADMIN_PSW_SENDING);
                            }
                        }
                    }
            );
            // Cancel button
            Button btnCancel = (Button) dlgView.findViewById(R.id.btnCancel);
            // Cancel closes the dialog without sending anything; the state is left at
            // QUERY_ADMIN_PSW.
            btnCancel.setOnClickListener(
                    v1 -> {
                        closeSoftKeyboard(dlgView);
                        mDlg_auth_admin_pwd.dismiss();
                    }
            );
            // Not cancelable, so the dialog closes only through Cancel or a successful auth reply.
            mDlg_auth_admin_pwd = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setView(dlgView).create();
            mDlg_auth_admin_pwd.show();

            // Set after show. QUERY_ADMIN_PSW falls to setState's default branch, which closes any
            // wait dialog left from an earlier attempt.
            setState(STATUS.QUERY_ADMIN_PSW);
        }
    };

    View.OnClickListener armDisarmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reuses the admin password layout but hides its own buttons and uses the AlertDialog
            // buttons instead. Builder buttons close the dialog after the click, so an empty
            // password only shows a toast and the user must reopen it.
            final View mView = LayoutInflater.from(context).inflate(R.layout.auth_admin_passwd, null);
            final EditText edtAdminPassword = (EditText) mView.findViewById(R.id.edtAdminPassword);
            Button btnOK = ((Button) mView.findViewById(R.id.btnOK));
            btnOK.setVisibility(View.GONE);
            Button btnCancel = ((Button) mView.findViewById(R.id.btnCancel));
            btnCancel.setVisibility(View.GONE);
            mDlg_auth_admin_pwd = (new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)).setCancelable(false).setView(mView).setTitle(R.string.dialog_AuthAdminPasswd)
                    .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeSoftKeyboard(mView);
                            String passwd = edtAdminPassword.getText().toString();
                            if (passwd.length() == 0) {
                                Toast.makeText(context, R.string.tips_input_password, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The progress dialog is shown only when refCam exists. It closes
                            // after a fixed 1 second and is not tied to the device reply.
                            final ProgressDialog pgDialog = new ProgressDialog(context);
                            pgDialog.setCancelable(false);
                            if (refCam != null) {
                                pgDialog.show();
                                // Requests the opposite of the device's current armed state. The
                                // set-arming reply (case 187) refreshes the icon.
                                if (refCam.sendIOCtrl_ArmSetting(!refCam.isArmed(), passwd) < 0) {
                                    Log.e(TAG, "Set alarm status failured.");
                                }
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (pgDialog != null && pgDialog.isShowing()) {
                                            pgDialog.dismiss();
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }).setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_cancel)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            closeSoftKeyboard(mView);
                            mDlg_auth_admin_pwd.dismiss();
                        }
                    }).create();
            mDlg_auth_admin_pwd.show();
        }
    };


    // barcode on click
    private View.OnClickListener barCodeOnClickListener = new View.OnClickListener() {

        // Opens the in-app QR/barcode scanner dialog.
        @Override
        public void onClick(View v) {
            showBarCodeScannerDialog();
        }
    };

    // handler
    Handler handler = new Handler() {
        // Runs on the main thread. msg.what is either an IO control type from onRecvIOCtrlData or
        // one of the Wi-Fi codes; the payload sits under "data" and is null when the reply had
        // none.
        @Override
        public void handleMessage(Message msg) {
            if (DEBUG && DEBUG_VERBOSE) {
                Log.d(TAG, "handleMessage(): state=" + String.valueOf(state));
            }
            Bundle data = msg.getData();
            byte[] buffer = null;
            if (data != null)
                buffer = data.getByteArray("data");
            switch (msg.what) {
                // Wi-Fi enable wait finished; the user must long-press search again to see access
                // points.
                case WAIT_WIFI_ENABLE_OK:
                    dialogWait.dismiss();
                    break;
                // Closes the auth dialog and marks the state as timed out. Through setState this
                // stops and restarts refCam's connection.
                case 5006: { // session closed
                    DebugLog.w(TAG, "CONN_INFO_SESSION_CLOSED");
                    if (mDlg_auth_admin_pwd != null)
                        mDlg_auth_admin_pwd.dismiss();
                    Toast.makeText(context, refCam.getCam_name() + "2131820668",
                            Toast.LENGTH_SHORT).show();
                    setState(STATUS.QUERY_ADMIN_PSW_WAS_TIMEOUT);
                }
                break;
                // Shows the arm row only when the device supports disabling security and its model
                // is not listed by CommonUtilities.isArmException. The icon follows
                // refCam.isArmed(); result.getEnable() is only logged.
                case 189: { // get arming response
                    if (refCam != null && buffer != null) {
                        Ex_IOCTRLArmSetting result = new Ex_IOCTRLArmSetting();
                        result.setData(buffer);
                        if (refCam.mParam.isSupportSecurityDisable() && !CommonUtilities.isArmException(refCam.mParam.getModel())) {
                            TableRowArmStatus.setVisibility(View.VISIBLE);
                        }
                        posSirenVolume = result.getSirenVolumePosition();
                        mSirenDuring = result.getSirenDuring();
                        setArmedStatus(refCam.isArmed(), false);
                        Log.v(TAG, "GET_ARM_RESP, status:" + result.getEnable() + " vol index:" + posSirenVolume + " during:" + mSirenDuring);
                    }
                }
                break;
                // A set-arming reply that is authorized refreshes the icon from refCam and forgets
                // the password dialog. An unauthorized reply only shows the wrong-password toast.
                case 187: { // set arming response
                    if (refCam != null && buffer != null) {
                        Ex_IOCTRLArmSetting result = new Ex_IOCTRLArmSetting();
                        result.setData(buffer);
                        if (result.isAuthorized() == true) {
                            setArmedStatus(refCam.isArmed(), false);
                            if (mDlg_auth_admin_pwd != null) {
                                mDlg_auth_admin_pwd.dismiss();
                                mDlg_auth_admin_pwd = null;
                            }
                        } else {
                            Alert.showToast(context, getText(R.string.toast_wrong_admin_passwd).toString());
                        }
                    }
                }
                break;
                // Reply to the password change sent from askToSetAdminPsw; buffer[0] == 0 means
                // success.
                case 50: { // set admin password response
                    if (buffer != null) {
                        if (DEBUG) {
                            String bs = "";
                            for (int i = 0; i < buffer.length; i++) {
                                bs += (int) buffer[i];
                            }
                            Log.d(TAG, "handleMessage(): IOCTRL_TYPE_SET_ADMIN_PASSWORD_RESP=" + bs);
                        }
                        switch (state) {
                            case MODIFY_ADMIN_PSW_SENDING: {
                                // On failure the admin session is logged out. On success, after 1
                                // second the advanced screen opens, but only if the one-shot guard
                                // is still armed.
                                if (buffer[0] != 0) {
                                    logoutAdmin();
                                    Toast.makeText(context, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.toast_change_admin_passwd_success, Toast.LENGTH_SHORT).show();
                                    new CountDownTimer(1000, 100) {
                                        public void onFinish() {
                                            if (m_bEnterAdvanced == false) {
                                                m_bEnterAdvanced = true;
                                                Intent intent = new Intent();
                                                intent.putExtra("P2PDev_index", curIndex);
                                                intent.setClass(ActivitySetting.this,
                                                        ActivitySettingAdvanced.class);
                                                startActivityForResult(intent, REQ_CODE_ADV_SETTING);
                                            }
                                        }

                                        public void onTick(long arg0) {
                                        }
                                    }.start();
                                    // START closes the wait dialog and cancels the timer; the
                                    // advanced screen opens later from the timer above.
                                    setState(STATUS.START);
                                }
                            }
                            break;
                            // A change reply in any other state only shows the outcome as a toast
                            // and returns.
                            default: {
                                if (DEBUG) {
                                    Log.w(TAG, "handleMessage(): Invalid state! (" + String.valueOf(state) + ")");
                                }
                                if (buffer[0] != 0) {
                                    Toast.makeText(context, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.toast_change_admin_passwd_success, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                        }
                    }
                }
                break;
                case 48: { // auth admin password response
                    Log.d(TAG, "setting AUTH_ADMIN_PASSWORD_RESP, " + state.toString() + " b_adv_finish:" + ActivitySplash.b_adv_finish);
                    // When b_adv_finish is set, the reply is not processed and the flag is flipped
                    // instead. The advance OK button clears it before sending, so its own reply is
                    // processed.
                    if (!ActivitySplash.b_adv_finish) {
                        switch (state) {
                            case QUERY_ADMIN_PSW_SENDING: {
                                if (DEBUG) {
                                    String bs = "";
                                    for (int i = 0; i < buffer.length; i++) {
                                        bs += (int) buffer[i];
                                    }
                                    Log.d(TAG, "handleMessage(): IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP=" + bs);
                                }
                                // buffer[0] non-zero is a failure: with buffer[1] == 0 the
                                // password was wrong, otherwise advanced settings are locked by
                                // another user. For example {1,0} is wrong, {1,1} is locked and
                                // {0,…} is success.
                                if (buffer[0] != 0) {
                                    if (buffer[1] == 0) {
                                        Toast.makeText(context, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();
                                        setState(STATUS.QUERY_ADMIN_PSW_WAS_WRONG);
                                    } else {
                                        Toast.makeText(context, R.string.toast_adv_set_locked_by_other_user, Toast.LENGTH_SHORT).show();
                                        setState(STATUS.QUERY_ADMIN_PSW_WAS_LOCK);
                                    }
                                } else {
                                    // Devices for which isZenreLin() is false, with
                                    // setting_enable_flow_of_modify_default_admin_psw on, are sent
                                    // to the password change dialog instead of the advanced screen
                                    // when the typed password equals device_default_admin_psw.
                                    if (!refCam.isZenreLin()) {
                                        if (getResources().getBoolean(R.bool.setting_enable_flow_of_modify_default_admin_psw)) {
                                            // 检查是否应该更改默认admin密码
                                            if (strInputAdminPsw != null) {
                                                // strInputAdminPsw is cleared before comparing, so a
                                                // later reply in this session skips this check.
                                                final String inputPsw = strInputAdminPsw;
                                                final String defAdminPsw = getString(R.string.device_default_admin_psw);
                                                // 使用用户输入的密码判断设备是否用着默认admin密码。
                                                strInputAdminPsw = null;
                                                if (inputPsw.equals(defAdminPsw)) {
                                                    if (DEBUG) {
                                                        Log.i(TAG, "handleMessage(): please modify admin password!");
                                                    }
                                                    if (mDlg_auth_admin_pwd != null)
                                                        mDlg_auth_admin_pwd.dismiss();
                                                    askToSetAdminPsw();
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    // The auth dialog is closed and forgotten before the advanced
                                    // screen starts.
                                    if (mDlg_auth_admin_pwd != null) {
                                        mDlg_auth_admin_pwd.dismiss();
                                        mDlg_auth_admin_pwd = null;
                                    }
                                    // Both branches open ActivitySettingAdvanced. Siren extras are
                                    // added only when the device does not use the block-style
                                    // advanced screen.
                                    if (m_bEnterAdvanced == false) {
                                        m_bEnterAdvanced = true;
                                        Intent intent = new Intent();
                                        intent.putExtra("P2PDev_index", curIndex);
                                        if (refCam != null && refCam.useBlockStyleAdvanceSetting()) {
                                            intent.setClass(ActivitySetting.this,
                                                    ActivitySettingAdvanced.class);
                                        } else {
                                            intent.putExtra("SirenVolume", posSirenVolume);
                                            intent.putExtra("SirenDuring", mSirenDuring);
                                            intent.setClass(ActivitySetting.this,
                                                    ActivitySettingAdvanced.class);
                                        }
                                        startActivityForResult(intent, REQ_CODE_ADV_SETTING);
                                    }
                                    // QUERY_ADMIN_PSW_WAS_READY takes setState's default branch,
                                    // which closes the wait dialog and cancels the timer.
                                    setState(STATUS.QUERY_ADMIN_PSW_WAS_READY);
                                }
                            }
                            break;
                            // A reply arriving while the change dialog is open resets the state to
                            // START.
                            case MODIFY_ADMIN_PSW: {
                                if (DEBUG) {
                                    String bs = "";
                                    for (int i = 0; i < buffer.length; i++) {
                                        bs += (int) buffer[i];
                                    }
                                    Log.d(TAG, "handleMessage(): IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP=" + bs);
                                }
                                setState(STATUS.START);
                            }
                            break;
                            default: {
                                if (DEBUG) {
                                    Log.d(TAG, "handleMessage(): Undefine!");
                                }
                            }
                            break;
                        }
                    } else {
                        ActivitySplash.b_adv_finish = !ActivitySplash.b_adv_finish;
                    }
                }
                break;
                case 18: // function status response
                    // Mirrors the device's email and event settings into the controls and enables
                    // them. The save listener treats enabled controls as proof these values were
                    // loaded.
                    check_email.setChecked(refCam.isEmailAlert());
                    check_event_notify.setChecked(refCam.isEventNotify());

                    check_email.setEnabled(true);
                    check_event_notify.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Ends the admin session on the device when there is one; called when a password change fails
     * or its dialog closes without sending.
     */
    private void logoutAdmin() {
        if (DEBUG) {
            Log.d(TAG, "logoutAdmin(): ");
        }
        if (refCam != null) {
            refCam.sendIOCtrl_logoutAdmin();
        }
    }

    /**
     * Asks for old, new and confirm passwords. Every field must be non-empty, new must differ from
     * old and match confirm. A valid entry sends the change; any other way of closing the dialog
     * logs the admin out.
     */
    private void askToSetAdminPsw() {
        if (DEBUG) {
            Log.v(TAG, "askToSetAdminPsw(): ");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        AlertDialog dialog;
        dialog = builder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.modify_admin_passwd_with_default_psw, null);
        final EditText edtOldPassword = (EditText) dialogView.findViewById(R.id.edtOldPassword);
        final EditText edtNewPassword = (EditText) dialogView.findViewById(R.id.edtNewPassword);
        final EditText edtConfirmPassword = (EditText) dialogView.findViewById(R.id.edtConfirmPassword);
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = edtOldPassword.getText().toString();
                String newPassword = edtNewPassword.getText().toString();
                String confirmPassword = edtConfirmPassword.getText().toString();
                if ((oldPassword.length() > 0) && (newPassword.length() > 0)
                        && (confirmPassword.length() > 0)) {
                    // Checks run in this order: same as old first, then mismatch with confirm. The
                    // empty-field case is handled in the outer else.
                    if (newPassword.equals(oldPassword)) {
                        Toast.makeText(context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT)
                                .show();
                    } else if (!newPassword.equals(confirmPassword)) {
                        Toast.makeText(context, R.string.toast_new_and_confirm_psw_not_match,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (refCam != null) {
                            refCam.sendIOCtrl_changeAdminPassword(oldPassword.getBytes(),
                                    newPassword.getBytes());
                        }
                        // The state must become MODIFY_ADMIN_PSW_SENDING before dismiss, because
                        // the dismiss listener logs out in every other state.
                        setState(STATUS.MODIFY_ADMIN_PSW_SENDING);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, R.string.toast_all_field_can_not_empty, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(R.string.dialog_ModifyAdminPasswd);
        dialog.setIcon(android.R.drawable.ic_menu_more);
        dialog.setView(dialogView);
        // Every dismissal lands here, including Cancel, so logout is skipped only while a change
        // request is pending.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                switch (state) {
                    default:
                        logoutAdmin();
                        break;
                    case MODIFY_ADMIN_PSW_SENDING:
                        break;
                }
            }
        });
        dialog.show();

        // Set after show, before the user can act, so a stray auth reply (case 48) resets to
        // START.
        setState(STATUS.MODIFY_ADMIN_PSW);
    }

    /**
     * A null view is ignored; otherwise the keyboard attached to that view's window is hidden.
     */
    final void closeSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(BaseActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The order matters: fillView reads the views that findView looked up, and setListener
     * attaches to them. dialogLink must exist before setState(START), because setState calls
     * dialogLink.isShowing().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting);
        context = this;
        DEFAULT_PWD = getString(R.string.device_default_security_psw);
        this.findView();
        this.fillView();
        this.setListener();
        edtCamName.requestFocus();
        dialogLink = new ProgressDialog(context, 3);
        dialogLink.setCancelable(false);
        dialogLink.setTitle(R.string.info_verify_admin_pwd);
        dialogLink.setMessage(getString(R.string.tips_waiting));
        setState(STATUS.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refCam != null) {
            // Registers for device replies every time the screen comes to the front; onStop
            // removes the registration.
            refCam.regRecvIOCtrlListener(this);
        }
    }

    /**
     * Leaving the screen while a login is pending counts as a cancel, which restarts the device
     * connection through setState. Any non-empty model text is then stored on refCam.
     */
    @Override
    protected void onStop() {
        super.onStop();
        switch (state) {
            case QUERY_ADMIN_PSW_SENDING:
                Toast.makeText(ActivitySetting.this.context, R.string.btn_cancel, Toast.LENGTH_SHORT).show();
                setState(STATUS.QUERY_ADMIN_PSW_WAS_CANCEL);
                break;
        }
        if (refCam != null) {
            refCam.unregRecvIOCtrlListener(this);
            //保存mode
            String model = edtmodel.getText().toString();
            // An empty model field leaves the stored model unchanged.
            if (model.length() > 0)
                refCam.setModelOfDevInfo(model);
        }
    }

    /**
     * set the view in Setting page
     */
    private void findView() {
        
        ((ImageView) this.findViewById(R.id.btnBack_Liveview))
                .setOnClickListener(v -> finish());

        // Looks up every view field; must run before fillView and setListener touch them.
        this.btnCancel = (TextView) this.findViewById(R.id.setting_tv_cancel);
        this.btnSave = (TextView) this.findViewById(R.id.setting_tv_save);

        this.btnSearch = (TextView) this.findViewById(R.id.setting_tv_search);

        this.btn_advance = (Button) this.findViewById(R.id.btn_advance);
        this.linoutAdvance = (LinearLayout) this.findViewById(R.id.linoutAdvance);
        this.edtCamName = (EditText) this.findViewById(R.id.cam_name);
        this.edtBase64Dev_id1 = (EditText) this.findViewById(R.id.dev_id1);
        this.edtViewPwd = (EditText) this.findViewById(R.id.view_pwd);
        this.edtmodel = (EditText) this.findViewById(R.id.cam_model);
        this.ivArm = (ImageView) this.findViewById(R.id.imageViewArm);
        this.ivBarcode = (ImageView) this.findViewById(R.id.settingBarcode);

        this.check_email = (SwitchButton) findViewById(R.id.check_email);
        this.check_event_notify = (CheckBox) findViewById(R.id.check_event_notify);
        TableRow_email = (TableRow) findViewById(R.id.TableRow_email);
        TableRow_eventnotify = (TableRow) findViewById(R.id.TableRow_eventnotify);
        // The arm row starts in whatever state the layout gives it; fillView and the get-arming
        // reply decide whether it is shown.
        TableRowArmStatus = (TableRow) findViewById(R.id.settingTableRowDisarm);
    }

    private TableRow TableRow_email;
    private TableRow TableRow_eventnotify;
    private TableRow TableRowArmStatus;
    private ImageView ivArm;
    private ImageView ivBarcode;
    /**
     * Both controls start disabled except when editing a connected device. They are enabled only
     * by the function-status reply, and the save listener sends their values only when both are
     * enabled.
     */
    SwitchButton check_email;
    CheckBox check_event_notify;

    /**
     * set listener function at create time
     */
    private void setListener() {
        // add listener
        this.btnSave.setOnClickListener(btnSaveListener);
        // Cancel finishes without setResult, so the caller receives the default result.
        this.btnCancel.setOnClickListener(btnCancleListener);
        this.btn_advance.setOnClickListener(btn_advanceListener);
        this.btnSearch.setOnClickListener(btnSearchListener);
        this.btnSearch.setOnLongClickListener(btnSoftAPListener);
        this.ivBarcode.setOnClickListener(barCodeOnClickListener);
        this.ivArm.setOnClickListener(armDisarmOnClickListener);

        // The listener does nothing; the switch value is read only when saving.
        check_email.setOnCheckedChangeListener(check_emailtOnCheckedChangeListener);
    }

    CompoundButton.OnCheckedChangeListener check_emailtOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    

    /**
     * Any extras put the screen in edit mode, even if they hold only devDid. Without extras the
     * screen prepares an empty add form with a placeholder device.
     */
    private void fillView() {
        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        //====================隐藏邮件===============//
        TableRow_email.setVisibility(View.GONE);
        // The email and event notification rows are hidden in both modes, though their controls
        // are still read when saving.
        TableRow_eventnotify.setVisibility(View.GONE);
        if (data != null) {
            try {
                isModify = true;
                curIndex = intent.getIntExtra("P2PDev_index", -1);

                // A devDid extra prefills the name as "HD-" plus its second dash-separated group.
                // An ID without a dash makes split throw, which the catch below turns into a
                // toast.
                mDevDid = getIntent().getStringExtra("devDid");
                if (!TextUtils.isEmpty(mDevDid)) {
                    edtCamName.setText("HD-" + mDevDid.split("-")[1]);
                    edtBase64Dev_id1.setText(mDevDid);
                }

                // A valid index loads that device and overrides any devDid prefill. An index of -1
                // or out of range keeps edit mode with refCam left null.
                if (curIndex >= 0 && curIndex < ActivityMain.ms_devs.size()) {
                    refCam = ActivityMain.ms_devs.get(curIndex);
                    edtCamName.setText(refCam.getCam_name());
                    strDev_id1 = refCam.getDev_id1();
                    edtBase64Dev_id1.setText(bEncryptDID ? Base64.base64Encode(strDev_id1) : strDev_id1);
                    edtViewPwd.setText(refCam.getView_pwd());

                    if (refCam.isConnected()) {
                        linoutAdvance.setVisibility(View.VISIBLE);
                        linoutAdvance.setEnabled(true);
                    } else {
                        linoutAdvance.setEnabled(false);
                    }
                } else {
                    linoutAdvance.setEnabled(false);
                }
            } catch (Exception e) {
                Alert.showToast(context, "Exception:" + e.getMessage());
            }
            // For a connected device, isSupportAdvancedSetting decides whether the advanced area
            // shows. Function status is fetched only when isZenreLin() is false, and its reply
            // enables the switches.
            if (refCam != null && refCam.isConnected()) {
                if (refCam.mParam.isSupportAdvancedSetting()) {
                    linoutAdvance.setVisibility(View.VISIBLE);
                    linoutAdvance.setEnabled(true);
                } else {
                    linoutAdvance.setVisibility(View.INVISIBLE);
                }

                check_event_notify.setChecked(refCam.isEventNotify());
                if (!refCam.isZenreLin()) //get status
                    refCam.sendIOCtrl_fetchFunctionStatus();
                if (refCam.mParam.isSupportSecurityDisable() && !CommonUtilities.isArmException(refCam.mParam.getModel())) {
                    // An arm status of -1 hides the row and fetches the setting; the reply in case
                    // 189 may show the row. Otherwise a status of 1 is drawn as armed.
                    if (refCam.getAmarmStatus() == -1) {
                        TableRowArmStatus.setVisibility(View.GONE);
                        refCam.sendIOCtrl_fetchArmSetting();
                    } else {
                        setArmedStatus(refCam.getAmarmStatus() == 1, false);
                        // For one specific application package the arm row stays hidden even when
                        // the status is known.
                        if (getPackageName().equals("com.jswpac.chaochien.gcm")) {
                            TableRowArmStatus.setVisibility(View.GONE);
                        } else {
                            TableRowArmStatus.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    TableRowArmStatus.setVisibility(View.GONE);
                }
            } else {
                // A missing or offline device hides the arm row and the advanced area and keeps
                // the switches disabled.
                TableRowArmStatus.setVisibility(View.GONE);
                linoutAdvance.setVisibility(View.INVISIBLE);
                check_email.setEnabled(false);
                check_event_notify.setEnabled(false);
            }
        } else {
            //新增设备界面初始化
            check_email.setEnabled(false);
            check_event_notify.setEnabled(false);
            TableRowArmStatus.setVisibility(View.GONE);
            linoutAdvance.setVisibility(View.GONE);
            // The placeholder only lets the QR runnable and early code use refCam. The save
            // listener replaces it with a device built from the validated ID.
            refCam = new P2PDev(context);
        }

        // Posted so it runs after layout, when the ID field's height is known. The icon is square
        // at 80% of that height and the QR bitmap is 110%; for example a 100 px field gives an 80
        // px icon and a 110 px bitmap.
        edtBase64Dev_id1.post(new Runnable() {
            @Override
            public void run() {
                if (refCam == null || ivBarcode == null)
                    return;
                int barcodeHeight = edtBase64Dev_id1.getHeight();
                barcodeHeight = (int) (barcodeHeight * 0.8);
                ivBarcode.getLayoutParams().height = barcodeHeight;
                ivBarcode.getLayoutParams().width = barcodeHeight;
                ivBarcode.requestLayout();
                // encodeAsBitmap returns null for a null or empty ID, and then no image is set.
                mDidQrcode = encodeAsBitmap(context, bEncryptDID ? Base64.base64Encode(refCam.getDev_id1()) : refCam.getDev_id1(),
                        (int) (edtBase64Dev_id1.getHeight() * 1.1));

                if (mDidQrcode != null)
                    ivBarcode.setImageBitmap(mDidQrcode);
            }
        });
    }

    /**
     * Formats the did: lower letters become upper letters and '-' is put
     * between the letter and digit groups.
     */
    public static String getFormatedDevId(byte[] acDid) {
        // A null array gives an empty string. Reading stops at the first zero byte or any
        // character that is not a letter, digit or dash.
        if (acDid == null)
            return "";
        // True while the last group written was letters, or before anything was written. For
        // example "abcd123456efghi" becomes "ABCD-123456-EFGHI", and a leading digit gets a dash
        // in front, so "12ab" becomes "-12-AB".
        boolean fix_position = true;
        StringBuffer strbuf = new StringBuffer("");
        for (int i = 0; i < acDid.length; i++) {
            if (acDid[i] == 0)
                break;
            if (acDid[i] >= '0' && acDid[i] <= '9') {
                if (fix_position) {
                    strbuf.append('-');
                    fix_position = false;
                }
                strbuf.append((char) acDid[i]);
            } else if (acDid[i] >= 'a' && acDid[i] <= 'z') {
                if (!fix_position) {
                    strbuf.append('-');
                    fix_position = true;
                }
                strbuf.append((char) (acDid[i] - 'a' + 'A'));
                //This a code format. Small to big				
            } else if (acDid[i] >= 'A' && acDid[i] <= 'Z') {
                if (!fix_position) {
                    strbuf.append('-');
                    fix_position = true;
                }
                strbuf.append((char) (acDid[i]));
            } else if (acDid[i] == '-') {
                // Dashes already in the input are dropped and regenerated, so formatting
                // "ABCD-123456-EFGHI" again returns it unchanged.
                continue;
            } else
                break;
        }
        return strbuf.toString();
    }

    /**
     * Both buttons load the name, ID and view password into the web controller. Setup starts
     * FirstGuideOnActivity; Skip calls CommonTools.addCamDevice and returns to ActivityMain.
     * Either way this screen finishes without setResult and without inserting into DatabaseHelper
     * here.
     */
    final void showAlertDialog(final String sCamName) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.skip_wizard, null);
        AlertDialog ad = new AlertDialog.Builder(new ContextThemeWrapper(ActivitySetting.this,
                R.style.AlertDialogCustom))
                .setView(textEntryView)
                .setPositiveButton(R.string.btn_setup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("JswAddDev", "It is sensor cam = " + refCam.getDev_id1());
                        JswOmgWebController controller = CommonTools.getWebController(context);
                        controller.setName(sCamName);
                        controller.setDid(refCam.getDev_id1());
                        controller.setPassword(refCam.getView_pwd());
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this, FirstGuideOnActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.btn_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JswOmgWebController controller = CommonTools.getWebController(context);
                        controller.setName(sCamName);
                        controller.setDid(refCam.getDev_id1());
                        controller.setPassword(refCam.getView_pwd());
                        //add to omg system
                        CommonTools.addCamDevice(context);

                        // Skip restarts ActivityMain with CLEAR_TOP and NEW_TASK, passing index 0
                        // and asking for a reconnect.
                        Intent intent = new Intent();
                        intent.setClass(ActivitySetting.this, ActivityMain.class);
                        intent.putExtra("P2PDev_index", 0);
                        intent.putExtra("EqualsDefaultPWD", false);
                        intent.putExtra("needReconnect", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivitySetting.this.startActivity(intent);
                        ActivitySetting.this.finish();
                    }
                }).create();
        // Only the two buttons can close this dialog.
        ad.setCanceledOnTouchOutside(false);
        // The title feature has to be requested before show, once the window content is set it can
        // no longer change.
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.show();
        // Dialog buttons exist only after show, so colouring has to come after it; the null checks
        // cover a button that was not created.
        int color = getResources().getColor(R.color.light_blue);
        Button btn = ad.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(color);
            btn.invalidate();
        }
        Button btn1 = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn1 != null) {
            btn1.setTextColor(color);
            btn1.invalidate();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a still-visible LAN result dialog so its window does not outlive the activity.
        if (lanSearchDialog != null && lanSearchDialog.isShowing()) {
            lanSearchDialog.dismiss();
            lanSearchDialog = null;
        }

    }

    //显示扫描二维码的对话框
    private void showBarCodeScannerDialog() {
        // Scans QR and Code 128 continuously. The first non-null result that differs from the
        // current strDev_id1 is applied and closes the dialog; rereading the same ID keeps
        // scanning.
        final AlertDialog ad = AlertDialogCreater.getLargeAlertDialog(context, R.layout.settings_wizard_scan_qr_code);
        DecoratedBarcodeView barcodeScannerView = (DecoratedBarcodeView) ad.findViewById(R.id.barcode_scanner);
        barcodeScannerView.setStatusText("");
        List<BarcodeFormat> formats = Arrays.asList(
                BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128);
        barcodeScannerView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeScannerView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if (result.getText() != null && !result.getText().equals(strDev_id1)) {
                    setCameraDidAndName(result.getText());
                    ad.dismiss();
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });
        // The camera preview starts here, and the dismiss listener pauses it, so every close path
        // through dismiss releases it.
        barcodeScannerView.resume();
        ad.findViewById(R.id.btn_cancel_barcode_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                barcodeScannerView.pause();
            }
        });
    }

    /**
     * Returns a square QR code bitmap of barcodeSize pixels, or null for a null or empty string or
     * when encoding throws WriterException.
     */
    private Bitmap encodeAsBitmap(Context context, String str, int barcodeSize) {
        if (str == null || str.length() == 0)
            return null;
        // generate QR Code
        BarcodeEncoder encoder = new BarcodeEncoder();
        try {
            return encoder.encodeBitmap(str, BarcodeFormat.QR_CODE, barcodeSize, barcodeSize);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Armed and disarmed each have a still image and an animated one. The animated drawable is
     * started through Animatable; every call here passes animate as false.
     */
    private void setArmedStatus(boolean armed, boolean animate) {
        if (armed) {
            if (animate) {
                ivArm.setImageResource(R.drawable.animation_arm);
            } else {
                ivArm.setImageResource(R.mipmap.img_animate_disarm05_setting);
            }
        } else if (animate) {
            ivArm.setImageResource(R.drawable.animation_disarm);
        } else {
            ivArm.setImageResource(R.mipmap.img_animate_disarm01_setting);
        }
        if (animate) {
            ((Animatable) ivArm.getDrawable()).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from ActivitySettingAdvanced. 1002 puts a new view password into the field
        // without saving it. 10 passes countdown (default 200) and the index back to this screen's
        // caller and closes. 1404 closes after 1 second.
        if (requestCode == REQ_CODE_ADV_SETTING) {
            if (resultCode != RESULT_CANCELED) {
                if (resultCode == 1002) {
                    if (data != null) {
                        String newPassword = data.getStringExtra("newPassword");
                        if (edtViewPwd != null && newPassword != null) {
                            edtViewPwd.setText(newPassword);
                        }
                    }
                } else if (resultCode == 10) {
                    Intent dataBack = new Intent();
                    // When no data comes back, countdown falls back to 200.
                    int countdown = data != null ? data.getIntExtra("countdown", 200) : 200;
                    dataBack.putExtra("P2PDev_index", curIndex);
                    dataBack.putExtra("countdown", countdown);
                    setResult(10, dataBack);
                    finish();
                } else if (resultCode == 1404) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        }
        // Result from an external scanner started through IntentIntegrator; its text goes through
        // the same parser as the in-app scanner.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            try {
                // 扫描后回调方法
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode,
                        resultCode, data);
                // Any exception while parsing shows the wrong-ID toast instead of crashing.
                if (intentResult != null) {
                    String result = intentResult.getContents();
                    setCameraDidAndName(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.info_connect_wrong_did, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Accepts three forms: JSON containing camName, camDid and camPassword; text with a comma and
     * a dash, whose part before the first comma is the ID; or any text containing a dash.
     * Everything else is reported as an invalid code.
     */
    private void setCameraDidAndName(String result) {
        if (result != null) {
            if (result.contains("camName") && result.contains("camDid") && result.contains("camPassword")) {
                QrCodeEntity entity = GsonUtil.jsonToBean(result, QrCodeEntity.class);
                byte[] pwd;
                try {
                    // Password and timestamp arrive as hex-encoded AES ciphertext and are
                    // decrypted with ActivityMain.DEFAULT_AES_KEY. If decryption fails, the
                    // exception is printed and the field keeps its raw value.
                    pwd = AESEncryptUtil.decrypt(ActivityMain.DEFAULT_AES_KEY, StringUtil.hexStringToBytes(entity.getCamPassword()));
                    entity.setCamPassword(new String(pwd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] time;
                long timestamp = 0;
                try {
                    time = AESEncryptUtil.decrypt(ActivityMain.DEFAULT_AES_KEY, StringUtil.hexStringToBytes(entity.getTimestamp()));
                    timestamp = StringUtil.bytesToLong(time);
                    entity.setTimestamp(timestamp + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The code is valid for 15 minutes, that is 900 seconds: a timestamp 1000 seconds
                // old is rejected. If the timestamp cannot be decrypted it stays 0, so the age
                // equals the current epoch seconds and the code is always rejected.
                long currentMmsTime = System.currentTimeMillis() / 1000;
                long differTime = currentMmsTime - timestamp;
                if (differTime > 60 * 15) {
                    Alert.showToast(this, "二维码已过期,请重新生成");
                    return;
                }
                // The ID is parsed first and then the password is filled in. An invalid ID shows a
                // toast but the password is still set.
                parseDeviceCode(entity.getCamDid());
                edtViewPwd.setText(entity.getCamPassword());
            } else if (result.contains(",") && result.contains("-")) {
                parseDeviceCode(result.split(",")[0]);
            } else if (result.contains("-")) {
                parseDeviceCode(result);
            } else {
                Toast.makeText(context, "无效二维码", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An ID matching P2PDev.checkDidPattern is used as is; otherwise the string is Base64-decoded
     * and the result checked. Bad Base64, or an ID without a second dash-separated group, ends in
     * the invalid-code toast.
     */
    public void parseDeviceCode(String strCams) {
        try {
            if (P2PDev.checkDidPattern(strCams)) {
                strDev_id1 = strCams;
                edtCamName.setText("HD-" + strDev_id1.split("-")[1]);
                edtBase64Dev_id1.setText(bEncryptDID ? Base64.base64Encode(strDev_id1) : strDev_id1);
            } else {
                byte[] buf = strCams.getBytes();
                byte[] base64ID = Base64.base64Decode(buf, 0, buf.length);
                String ID = new String(base64ID);
                if (P2PDev.checkDidPattern(ID)) {
                    strDev_id1 = ID;
                    edtCamName.setText("HD-" + strDev_id1.split("-")[1]);
                    // Shows the scanned Base64 text as typed when bEncryptDID is set, otherwise
                    // the decoded ID.
                    edtBase64Dev_id1.setText(bEncryptDID ? strCams : strDev_id1);
                } else {
                    Toast.makeText(context, R.string.info_connect_wrong_did,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "无效二维码", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * May be called off the main thread, so the reply is copied into a Message and handled by
     * handler. The reply type becomes msg.what, and the byte payload is bundled only when present.
     */
    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = obj;
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putByteArray("data", data);
            msg.setData(bd);
        }
        handler.sendMessage(msg);
    }

    /**
     * Timeout for the admin login wait, started and cancelled only by setState alongside
     * dialogLink.
     */
    private class CDTLinker
            extends CountDownTimer {
        private boolean DEBUG = ActivitySetting.this.DEBUG;
        private boolean DEBUG_VERBOSE = ActivitySetting.this.DEBUG_VERBOSE;
        private String TAG;

        public CDTLinker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Tags logs with the outer tag plus this class's simple name.
            TAG = ActivitySetting.this.TAG + "." + getClass().getSimpleName();
            if (DEBUG)
                Log.d(TAG, "CDTLinker(" + millisInFuture + ", " + countDownInterval + ")");
        }

        public void onTick(long millisUntilFinished) {
            if (DEBUG && DEBUG_VERBOSE) {
                Log.v(TAG, "onTick(): " + millisUntilFinished);
            }
        }

        /**
         * Acts only if the state is still QUERY_ADMIN_PSW_SENDING, so a reply that already moved
         * the state makes a late finish harmless.
         */
        public void onFinish() {
            if (DEBUG) {
                Log.d(TAG, "onFinish(): state=" + String.valueOf(state));
            }
            switch (state) {
                case QUERY_ADMIN_PSW_SENDING: {
                    Toast.makeText(ActivitySetting.this.context, R.string.advance_setting_timeout, Toast.LENGTH_SHORT).show();
                    setState(STATUS.QUERY_ADMIN_PSW_WAS_TIMEOUT);
                }
                break;
            }
        }
    }

    /**
     * The only place state changes, and the only place dialogLink and mCDTLinker are shown,
     * started, cancelled or dismissed.
     */
    final void setState(STATUS newState) {
        if (DEBUG) {
            Log.d(TAG, "setState(): " + newState);
        }
        state = newState;
        switch (state) {
            case START: {
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
            }
            break;
            case QUERY_ADMIN_PSW_SENDING: {
                // The guard keeps a second QUERY_ADMIN_PSW_SENDING from restarting a timer already
                // running.
                if (!dialogLink.isShowing()) {
                    mCDTLinker.start();
                    dialogLink.show();
                }
            }
            break;
            case QUERY_ADMIN_PSW_WAS_CANCEL:
            // After closing the wait, the connection is stopped with stopConn(true) and restarted
            // with startConn(100). Without a device only a warning is logged.
            case QUERY_ADMIN_PSW_WAS_TIMEOUT: {
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
                if (refCam != null) {
                    refCam.stopConn(true);
                    refCam.startConn(100);
                } else {
                    Log.w(TAG, "Can't get P2PDev instance!");
                }
            }
            break;
            // Every other state only closes the wait dialog and cancels the timer if they are
            // active.
            default: {
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
            }
            break;
        }
    }

    /**
     * Reads the static scan list directly. The Again button rescans and then calls
     * notifyDataSetChanged so the list redraws.
     */
    class SearchWifiAPListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchWifiAPListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mWifiScanResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiScanResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder tag; only the SSID text changes per position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_dev_result, null);
                holder = new ViewHolder();
                holder.did = ((TextView) convertView.findViewById(R.id.did));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.did.setText(mWifiScanResultList.get(position).SSID);
            return convertView;
        }

        public final class ViewHolder {
            public TextView did;
        }
    }

    /**
     * Backed by m_listSearch; the LAN callback and Again reuse this adapter and call
     * notifyDataSetChanged after the list changes.
     */
    class SearchResultListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchResultListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        public int getCount() {
            return m_listSearch.size();
        }

        public Object getItem(int position) {
            return m_listSearch.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SearchLAN_Result result = (SearchLAN_Result) getItem(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_dev_result, null);
                holder = new ViewHolder();
                holder.did = ((TextView) convertView.findViewById(R.id.did));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row shows the Base64 form when bEncryptDID is set, matching what a click copies
            // into the ID field.
            holder.did.setText(bEncryptDID ? Base64.base64Encode(result.getDevId()) : result
                    .getDevId());
            return convertView;
        }

        public final class ViewHolder {
            public TextView did;
        }
    }


}
