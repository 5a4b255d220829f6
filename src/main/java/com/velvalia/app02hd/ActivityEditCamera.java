/*
 * Lets the user add a camera entry or edit one already held in the shared ActivityMain.ms_devs
 * list, and shows the device ID as a QR code. onCreate fills the form from the launching intent:
 * any extras mean edit mode, with the list position taken from them. Saving checks the inputs and
 * asks for confirmation. It then writes through DatabaseHelper and returns the result to the
 * caller, or, for a new sensor cam, opens a setup or skip dialog. Device responses arrive on
 * onRecvIOCtrlData, are posted to the UI handler, and move a STATUS value whose changes setState
 * turns into a progress dialog, a 10-second timer and reconnects.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lorsatec.view.BaseActivity;
import com.p2p.extend.Ex_IOCTRLArmSetting;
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
import com.util.DeviceIdentification;

public class ActivityEditCamera extends BaseActivity implements IRecvIOCtrlListener {
    private String TAG = ActivityEditCamera.class.getSimpleName();
    private boolean DEBUG = false;
    private boolean DEBUG_VERBOSE = false;

    /**
     * When true, the DID is shown in the ID field and encoded into the QR code as Base64 instead
     * of as plain text. Decoding on save does not depend on this flag.
     */
    private boolean   bEncryptDID= false;

    /**
     * Only the three QUERY_ADMIN_PSW sending, cancel and timeout values get their own handling in
     * setState and onStop; every other value just closes the verification dialog.
     */
    private enum STATUS {START, QUERY_ADMIN_PSW, QUERY_ADMIN_PSW_SENDING,
    QUERY_ADMIN_PSW_WAS_CANCEL, QUERY_ADMIN_PSW_WAS_TIMEOUT, QUERY_ADMIN_PSW_WAS_READY,
    QUERY_ADMIN_PSW_WAS_LOCK, QUERY_ADMIN_PSW_WAS_WRONG,
    MODIFY_ADMIN_PSW, MODIFY_ADMIN_PSW_SENDING
    };// 当前努力的状态

    public static final int WAIT_WIFI_ENABLE_OK = 1001;
    /**
     * Result code sent to the caller when the user confirms a delete; the extras carry the list
     * index, the database id and the reconnect flag.
     */
    public static final int CODE_REMOVE_DEV = 1111;
    public static final int REQ_CODE_ADV_SETTING = 10;

    /**
     * Set to START in onCreate, so onStop and the handler can switch on it without a null check
     * once the activity is created.
     */
    private STATUS state = null;// 当前努力的状态
    /**
     * Becomes true whenever the launching intent has any extras, even when the index in them is
     * out of range.
     */
    private boolean isModify = false;// 是否是修改操作，true是修改
    /**
     * Set by a save that changes the DID or the view password, and passed back so the caller knows
     * the stored link details have changed.
     */
    private boolean bNeedReconnect = false;
    private int posSirenVolume = 0;
    private int mSirenDuring = 0; //报警持续时间
    private P2PDev refCam = null;

    private Context context;// 上下文
    private EditText edtCamName;// 摄像机name
    private Button navBack;
    private EditText edtViewPwd;// 摄像机用户访问密码
    /**
     * Position of the edited entry in ActivityMain.ms_devs; it stays -1 for a new entry, and the
     * delete action only returns a result while it is a valid index.
     */
    private int curIndex = -1;

    private Bitmap mDidQrcode = null;
    private ImageView ivBarcode;

    private String DEFAULT_PWD;
    private String 	strInputAdminPsw = null;
    private EditText	camCode;
    /**
     * Holds the DID loaded in edit mode, or the text decoded from a Base64 entry during save.
     */
    private String strDev_id1 = null;
    private ProgressDialog dialogWait = null;
    private ProgressDialog dialogLink = null;//管理员密码验证  
    /**
     * Runs for 10 seconds with 1-second ticks; setState starts it when the query is sent and
     * cancels it when the dialog closes.
     */
    private CDTLinker mCDTLinker = new CDTLinker(10*1000, 1000);// 验证超时计时器
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    private Button btnSave, btnDelete;
    /**
     * Needs a live network before it asks for confirmation; without one it shows a message and
     * stops. The confirmed branch sends no result when curIndex is not a valid list index.
     */
    private View.OnClickListener btnDeleteListener = v -> {
        if (!netWorkCheck(ActivityEditCamera.this)) {
            new QMUIDialog.MessageDialogBuilder(ActivityEditCamera.this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.activity_edit_camera_text_6))
                    .addAction(getString(R.string.modify_admin_passwd_text_1), (dialog, index) -> dialog.dismiss())
                    .create(mCurrentDialogStyle).show();
            return;
        }
        // Builds the confirmation title around the camera name, so refCam must already be set; it
        // is set in edit mode, which is the only mode where curIndex can be valid.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(getString(R.string.activity_edit_camera_text_7)).append(" '")
                .append(refCam.getCam_name()).append("' ?");
        if(!ActivityEditCamera.this.isFinishing()) {
            new QMUIDialog.CheckBoxMessageDialogBuilder(ActivityEditCamera.this)
                    .setTitle(strBuf.toString())
                    .setMessage(R.string.tips_del4)
                    .setChecked(false)
                    .addAction(getString(R.string.modify_admin_passwd_text_0),
                            (dialog, index) -> dialog.dismiss()).addAction(getString(R.string.modify_admin_passwd_text_1),
                    (dialog, index) -> {
                        dialog.dismiss();
                        if ((curIndex >= 0) && (curIndex < ActivityMain.ms_devs.size())) {
                            dialog.dismiss();
                            final Intent intent = new Intent();
                            intent.putExtra("P2PDev_index", curIndex);
                            intent.putExtra("P2PDev_id", refCam.get_id());
                            intent.putExtra("needReconnect", bNeedReconnect);
                            setResult(CODE_REMOVE_DEV, intent);
                            finish();
                        }
                    }).create(mCurrentDialogStyle).show();
        }
    };

    private View.OnClickListener btnSaveListener = new View.OnClickListener() {
        // Small helper that shows a one-button message dialog with the given title and message
        // resources.
        private void showAlarmDialog(int title, int msg) {
            new QMUIDialog.MessageDialogBuilder(context).setTitle(title).setMessage(getText(msg))
                    .addAction(getText(R.string.btn_ok), (dialog, index) -> dialog.dismiss())
                    .create(mCurrentDialogStyle).show();
        }

        @Override
        public void onClick(View v) {
            // Checks run in a fixed order and each failure shows a message and returns, so a
            // camera is only created or changed once every check has passed.
            closeSoftKeyboard(v);
            String strName = edtCamName.getText().toString().trim();
            String strDID = camCode.getText().toString().trim();

            if (strName.length() <= 0) {// 输入
                showAlarmDialog(R.string.tips, R.string.tips_input_camname);
                return;
            }

            if ((strDID == null) || strDID.length() == 0) {
                showAlarmDialog(R.string.tips, R.string.tips_input_devid);
                return;
            }

            // A 15 to 17 character value is taken as a plain DID. An 18 to 24 character value is
            // first decoded as Base64, and only the decoded text has to pass the length check
            // below.
            if ((strDID.length() > 17) && (strDID.length() <= 24)) {
                  //decode base64.
                byte[]      inputDID = strDID.getBytes();
                try {
                    byte[]      outputDID = Base64.base64Decode(inputDID,0,inputDID.length);

                    strDev_id1 = new String(outputDID);
                } catch (IllegalArgumentException e) {
                    showAlarmDialog(R.string.tips, R.string.tips_invalid_did);
                    return;
                }
                strDID = strDev_id1;

            }


            // Runs after any decoding, so a decoded value must also be 15 to 17 characters long.
            if ((strDID.length() < 15) || (strDID.length() > 17)) {
                showAlarmDialog(R.string.tips, R.string.tips_did_15_char);
                return;
            }
            byte[]  inputDID = strDID.getBytes();
            // Uppercases letters and puts a dash wherever letters change to digits or back. For
            // example "abcd123456efghi" becomes "ABCD-123456-EFGHI", and only that formatted form
            // goes to the pattern check.
            String strFormatedDID = getFormatedDevId(inputDID);

            if(P2PDev.checkDidPattern(strFormatedDID) == false){
                showAlarmDialog(R.string.tips, R.string.tips_invalid_did);
                return;
            } else {
                strDID = strFormatedDID;
            }

            // Outside engineering mode, the uppercased DID must also be accepted by
            // DeviceIdentification against the camera_did_filter resource array.
            if (!ActivityMain.b_Engineering_type) {
                if (!DeviceIdentification.DID.isSupported(strDID.toUpperCase(), getResources().getStringArray(R.array.camera_did_filter))) {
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

            // DIDs are compared without regard to case. On edit, the entry being edited is skipped
            // by reference, so keeping its own DID does not count as a duplicate.
            if (isModify) {
                for (P2PDev obj : ActivityMain.ms_devs) {
                    if ((obj != refCam) && obj.getDev_id1().equalsIgnoreCase(strDID)) {
                        showAlarmDialog(R.string.tips, R.string.tips_same_did);
                        return;
                    }
                }
            } else {
                for (P2PDev obj : ActivityMain.ms_devs) {
                    if (obj.getDev_id1().equalsIgnoreCase(strDID)) {
                        showAlarmDialog(R.string.tips, R.string.tips_same_did);
                        return;
                    }
                }

                // A new entry becomes a P2PDevSDK when the DID is recognized as a sensor cam;
                // later code casts refCam to P2PDevSDK based on isZenreLin(), so the two must
                // agree.
                if(P2PDevSDK.checkZenreLin(strDID)){
                    refCam = new P2PDevSDK(context);
                }
                else{
                    refCam = new P2PDev(context);
                }
            }

            StringBuffer strBuf = new StringBuffer();

            if (isModify) {
                strBuf.append(getText(R.string.tips_save4));
            } else {
                strBuf.append(getText(R.string.tips_save5));
            }

            String sTitleText = isModify?getText(R.string.tips_save2).toString():
                    getText(R.string.tips_save6).toString();
            // These setters run before the confirmation dialog. On the edit path, refCam is the
            // shared list entry, so it already holds the new name, DID and password even if the
            // user then cancels.
            refCam.setCam_name(strName);
            if (!refCam.getDev_id1().equals(strDID)) {//有修改DID
                refCam.setDev_id1(strDID);
                bNeedReconnect = true;
            }

            // Compares the stored password with the trimmed field text, but stores the field text
            // as typed.
            if (!refCam.getView_pwd().equals(edtViewPwd.getText().toString().trim())) {//有修改密码
                refCam.setView_pwd(edtViewPwd.getText().toString());
                bNeedReconnect = true;
            }

            new QMUIDialog.MessageDialogBuilder(context).setTitle(sTitleText).setMessage(strBuf.toString())
                    .addAction(getString(R.string.modify_admin_passwd_text_0), new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();
                        }
                    }).addAction(0, getString(R.string.modify_admin_passwd_text_1), 0,
                    new QMUIDialogAction.ActionListener() {
                        @Override
                        public void onClick(QMUIDialog dialog, int index) {
                            dialog.dismiss();

                            try {
                                int iIndexTemp = -1;
                                boolean isDefaultDevFlag = false;
                                // Edit mode keeps the list index, rebuilds the UID from the new
                                // fields, updates the database row by id and sends the new
                                // nickname to the device.
                                if (isModify) {//修改已添加设备
                                    iIndexTemp = curIndex;

                                    refCam.assembleUID();
                                    DatabaseHelper.updateCamera(context, refCam.getCam_name(), refCam.getDev_id1(), refCam.getView_pwd(),
                                            refCam.get_id());
                                    refCam.sendIOCtrl_NickName(refCam.getCam_name());
                                } else {//添加设备
                                    // A new sensor cam that supports the setup wizard does not get
                                    // a database row here; the skip/setup dialog takes over and no
                                    // activity result is set.
                                    if(refCam.isZenreLin() && ((P2PDevSDK) refCam).isSetupWizardSupported()){
                                        //Add new JSW sensor cam
                                        if(DEBUG){
                                            Log.d(TAG, "Start ZenreLin wizard! " + refCam.getDev_id1());
                                        }

                                        showAlertDialog(refCam.getCam_name());
                                        return;
                                    }

                                    // addCamera returns the new row id. The UID is only rebuilt
                                    // and the default-password flag only set when that id is zero
                                    // or more.
                                    refCam.set_id(DatabaseHelper.addCamera(context, refCam.getCam_name(), refCam.getDev_id1(),
                                            refCam.getView_pwd()));// 添加设备并将id返回

                                    if (refCam.get_id() >= 0) {//存储成功
                                        refCam.assembleUID();
                                        if (refCam.getView_pwd().equals(DEFAULT_PWD)) {
                                            isDefaultDevFlag = true;
                                        } else {
                                            isDefaultDevFlag = false;
                                        }
                                    }
                                }
                                // For a new entry the index is -1, which tells the caller that no
                                // list position is involved; EqualsDefaultPWD is true only when
                                // the saved password equals the default password resource.
                                Intent intent = new Intent();
                                intent.putExtra("P2PDev_index", iIndexTemp);
                                intent.putExtra("P2PDev_id", refCam.get_id());
                                intent.putExtra("EqualsDefaultPWD", isDefaultDevFlag);
                                intent.putExtra("needReconnect", bNeedReconnect);
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {
                                Alert.showToast(context, "Exception: " + e.getMessage());
                            }
                        }
                    }).create(mCurrentDialogStyle).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findView must run before fillView and setListener, since both use the views it looks up.
        this.setContentView(R.layout.activity_edit_camera);// 设置当前窗口
        context = ActivityEditCamera.this;
        DEFAULT_PWD = getString(R.string.device_default_security_psw);
        findView();
        fillView();
        setListener();
        camCode.requestFocus();

        // This dialog cannot be cancelled by the user; setState shows and hides it together with
        // the timer.
        dialogLink = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        dialogLink.setCancelable(false);
        dialogLink.setTitle(R.string.info_verify_admin_pwd);
        dialogLink.setMessage(getString(R.string.tips_waiting));

        setState(STATUS.START);
    }// onCreate

    @Override
    protected void onResume() {
        super.onResume();
        // refCam can be null when edit-mode extras hold an invalid index, so listener registration
        // is skipped then.
        if (refCam != null) {
            refCam.regRecvIOCtrlListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen while the query is in flight counts as a cancel, which closes the
        // dialog and restarts the device connection through setState.
        switch (state) {
            case QUERY_ADMIN_PSW_SENDING: {
                Toast.makeText(context, R.string.btn_cancel, Toast.LENGTH_SHORT).show();
                setState(STATUS.QUERY_ADMIN_PSW_WAS_CANCEL);
            }
            break;
            default:
                break;
        }

        if (refCam != null) {
            refCam.unregRecvIOCtrlListener(this);
        }
    }

    private void findView() {
        btnSave = (Button)findViewById(R.id.setting_tv_save);
        btnDelete = (Button)findViewById(R.id.setting_tv_delete);

        edtCamName = (EditText) findViewById(R.id.cam_name);
        edtViewPwd = (EditText) findViewById(R.id.view_pwd);
        ivBarcode = (ImageView) findViewById(R.id.settingBarcode);

        camCode = (EditText) findViewById(R.id.cam_code);

        navBack = (Button) findViewById(R.id.ll_nav_back);
    }// findView

    private void setListener() {
        btnSave.setOnClickListener(btnSaveListener);
        btnDelete.setOnClickListener(btnDeleteListener);


        navBack.setOnClickListener(v -> ActivityEditCamera.this.finish());
    }


    /**
     * An intent with any extras means edit mode; with none, a blank P2PDev is created so that save
     * can fill it.
     */
    private void fillView() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            try {
                isModify = true;
                curIndex = intent.getIntExtra("P2PDev_index", -1);
                if ((curIndex >= 0) && (curIndex < ActivityMain.ms_devs.size())) {
                    refCam = ActivityMain.ms_devs.get(curIndex);
                    edtCamName.setText(refCam.getCam_name());
                    strDev_id1 = refCam.getDev_id1();
                    camCode.setText(bEncryptDID ? Base64.base64Encode(strDev_id1) : strDev_id1);
                    edtViewPwd.setText(refCam.getView_pwd());
                }
            } catch (Exception e) {

            }
            // For a connected device this asks for data in advance. Devices other than sensor cams
            // are asked for their function status. The arm settings are requested only when the
            // model supports disabling security, is not an arm exception, and its arm status is
            // still -1; the answer comes back as message 189.
            if((refCam != null) && refCam.isConnected()){
                if(!refCam.isZenreLin()){
                    refCam.sendIOCtrl_fetchFunctionStatus();
                }

                if(refCam.mParam.isSupportSecurityDisable()){
                    if(!CommonUtilities.isArmException(refCam.mParam.getModel())){
                        if(refCam.getAmarmStatus() == -1){
                            refCam.sendIOCtrl_fetchArmSetting();
                        }
                    }
                }
            }
        } else {
            refCam = new P2PDev(context);
        }

        // Posted to the UI queue so the QR code is drawn after this setup has finished. It encodes
        // the same plain or Base64 text that the ID field shows, at 120 by 120 pixels.
        camCode.post(() -> {
            if ((refCam != null) && (ivBarcode != null)) {
                mDidQrcode = encodeAsBitmap(bEncryptDID ? Base64.base64Encode(refCam.getDev_id1()) : refCam.getDev_id1(), 120);//生成二维码图像
                if (mDidQrcode != null) {
                    ivBarcode.setImageBitmap(mDidQrcode);
                }
            }
        });
    }

    /**
     * Stops at the first zero byte or at any byte that is not a letter, a digit or a dash.
     * Existing dashes are dropped and new ones are placed only where letters change to digits or
     * back. Because the flag starts as if after a letter, a leading digit gets a dash: "123" gives
     * "-123". A null input gives an empty string.
     */
    public static String getFormatedDevId(byte[] strDevId) {
        if (strDevId == null)
            return "";
        StringBuffer sBuf = new StringBuffer("");
        boolean bJianGe = true;
        for (int i = 0; i < strDevId.length; i++) {
            if (strDevId[i] == 0)
                break;
            if ((strDevId[i] >= '0') && (strDevId[i] <= '9')) {
                if (bJianGe) {
                    bJianGe = false;
                    sBuf.append('-');
                }
                sBuf.append((char) strDevId[i]);
            } else if ((strDevId[i] >= 'a') && (strDevId[i] <= 'z')) {
                if (!bJianGe) {
                    bJianGe = true;
                    sBuf.append('-');
                }
                sBuf.append((char) ((strDevId[i] - 'a') + 'A'));
            } else if ((strDevId[i] >= 'A') && (strDevId[i] <= 'Z')) {
                if (!bJianGe) {
                    bJianGe = true;
                    sBuf.append('-');
                }
                sBuf.append((char) strDevId[i]);
            } else if (strDevId[i] == '-') {
                ;
            } else {
                break;
            }
        }
        return sBuf.toString();
    }// getFormatedDevId end...

    /**
     * Both buttons pass the name, DID and password to the web controller. Setup opens
     * FirstGuideOnActivity. Skip adds the device through CommonTools and returns to ActivityMain
     * with index 0 and a reconnect request. Both then close this screen.
     */
    private void showAlertDialog(final String sCamName)
    {
        View    myView = LayoutInflater.from(this).inflate(R.layout.skip_wizard, null);
        AlertDialog     dlg = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setView(myView)
                .setPositiveButton(R.string.btn_setup, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("JswAddDev", "It is sensor cam = "+refCam.getDev_id1());
                        JswOmgWebController jswOmgWebController = CommonTools.getWebController(context);
                        jswOmgWebController.setName(sCamName);
                        jswOmgWebController.setDid(refCam.getDev_id1());
                        jswOmgWebController.setPassword(refCam.getView_pwd());
                        Intent intent = new Intent();
                        intent.setClass(ActivityEditCamera.this, FirstGuideOnActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.btn_skip,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JswOmgWebController jswOmgWebController = CommonTools.getWebController(context);
                        jswOmgWebController.setName(sCamName);
                        jswOmgWebController.setDid(refCam.getDev_id1());
                        jswOmgWebController.setPassword(refCam.getView_pwd());
                        CommonTools.addCamDevice(context);
                        Intent intent = new Intent();
                        intent.setClass(ActivityEditCamera.this, ActivityMain.class);
                        intent.putExtra("P2PDev_index", 0);
                        intent.putExtra("EqualsDefaultPWD", false);
                        intent.putExtra("needReconnect", true);
                        // Together these flags return to ActivityMain and clear the activities
                        // above it in the back stack, not only this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }).create();

        dlg.setCanceledOnTouchOutside(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog must be shown before its buttons are changed, because AlertDialog.getButton
        // returns null until the dialog is shown; the null checks guard against that.
        dlg.show();

        int textColor = getResources().getColor(R.color.light_blue);
        Button btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(textColor);
            btn.invalidate();
        }

        btn = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(textColor);
            btn.invalidate();
        }
    }
    /**
     * Returns false when no network is active or the active one is not connected.
     */
    public boolean netWorkCheck(Context activity) {

        boolean state = false;
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo != null) {
            state = networkInfo.isConnected();
        }

        return state;

    }
    /**
     * Returns null for null or empty input, and also when ZXing cannot encode the text; the caller
     * then leaves the image view unchanged.
     */
    private Bitmap encodeAsBitmap(String str, int size) {
        Bitmap bitmap = null;
        if ((str == null) || (str.length() == 0)) {
            return null;
        }
        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.encodeBitmap(str, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }// encodeAsBitmap

    /**
     * Hides the keyboard using the window token of the tapped view, so it works without knowing
     * which field has focus.
     */
    private void closeSoftKeyboard(View view)
    {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Created during field setup with the default Handler constructor, so it runs on the thread
     * that builds the activity. The byte payload is read from the "data" key that onRecvIOCtrlData
     * writes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (DEBUG && DEBUG_VERBOSE) {
                Log.d(TAG, "handleMessage(): state=" + state);
            }
            byte[] data = null;
            Bundle bd = msg.getData();
            if (bd != null) {
                data = bd.getByteArray("data");
            }
            switch (msg.what) {
                case 5006: {// CONN_INFO_SESSION_CLOSED，会话已关闭
                    DebugLog.w(TAG, "CONN_INFO_SESSION_CLOSED");
                    Toast.makeText(context, refCam.getCam_name() + getString(R.string.str_sync_connection_lost), Toast.LENGTH_SHORT).show();
                    // Reuses the timeout state, so a closed session also drops the dialog and
                    // restarts the connection.
                    setState(STATUS.QUERY_ADMIN_PSW_WAS_TIMEOUT);
                }
                break;

                case WAIT_WIFI_ENABLE_OK: {
                    // dialogWait is dereferenced here directly, so this case assumes it was
                    // created before this message arrives.
                    dialogWait.dismiss();
                }
                break;

                case 48: // AUTH_ADMIN_PASSWORD_RESP, for query
                {
                    Log.d(TAG, "setting AUTH_ADMIN_PASSWORD_RESP, " + state.toString()
                            + " b_adv_finish:" + ActivitySplash.b_adv_finish);
                    // When the splash flag is set, this response is consumed by clearing the flag
                    // instead of changing state. Otherwise only the MODIFY_ADMIN_PSW state reacts,
                    // by going back to START.
                    if(ActivitySplash.b_adv_finish == false){
                        switch (state) {
                            case MODIFY_ADMIN_PSW://修改管理员密码
                                if (DEBUG){
                                    String temp = "";
                                    // Debug output only: the bytes are joined as decimal numbers
                                    // without any separator.
                                    for (int i = 0; i < data.length; i++) {
                                        temp += (int) data[i];
                                    }
                                    Log.d(TAG, "handleMessage(): IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP=" + temp);
                                }

                                setState(STATUS.START);
                                break;
                            default:
                                if (DEBUG) Log.d(TAG, "handleMessage(): Undefine!");
                                break;
                        }
                    }
                    else{
                        ActivitySplash.b_adv_finish = false;
                    }
                }
                break;

                case 189: { // GET_ARM_RESP
                    if ((refCam != null)) {
                        if (data != null) {
                            Ex_IOCTRLArmSetting setting = new Ex_IOCTRLArmSetting();
                            setting.setData(data);

                            // Saves the siren volume position and duration from the arm settings
                            // reply so that they are kept on this screen.
                            posSirenVolume = setting.getSirenVolumePosition();
                            mSirenDuring = setting.getSirenDuring(); //报警持续时间

                            Log.v(TAG, "GET_ARM_RESP, status:"+setting.getEnable()+" vol index:"+
                                    posSirenVolume + " during:"+mSirenDuring);
                        }
                    }
                }
                break;
                case 187: { // SET_ARM_RESP
                    if ((refCam != null)) {
                        if (data != null) {
                            Ex_IOCTRLArmSetting setting = new Ex_IOCTRLArmSetting();
                            setting.setData(data);

                            // The set-arm reply is only checked for authorization; a refused
                            // request shows the wrong-admin-password toast.
                            if(setting.isAuthorized() == false){
                                Alert.showToast(context,
                                        getText(R.string.toast_wrong_admin_passwd).toString());
                            }
                        }
                    }
                }
                break;

                default:
                    break;
            }// end switch
        }// handleMessage
    };

    private class CDTLinker extends CountDownTimer {
        /**
         * Copies the outer debug flags when the timer is built; the outer fields are declared
         * earlier, so their values are already set at that point.
         */
        private boolean DEBUG = ActivityEditCamera.this.DEBUG;
        private boolean DEBUG_VERBOSE = ActivityEditCamera.this.DEBUG_VERBOSE;
        private String TAG = ActivityEditCamera.this.TAG + "." + this.getClass().getSimpleName();

        public CDTLinker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            if (DEBUG) Log.d(TAG, "CDTLinker(" + millisInFuture + ", " + countDownInterval + ")");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (DEBUG && DEBUG_VERBOSE) Log.v(TAG, "onTick(): " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            if (DEBUG) Log.d(TAG, "onFinish(): state=" + state);
            // If a reply or a cancel has already moved the state away from sending, the timer
            // ending does nothing.
            switch (state) {
                case QUERY_ADMIN_PSW_SENDING: {//查询密码
                    Toast.makeText(context, R.string.advance_setting_timeout, Toast.LENGTH_SHORT).show();
                    setState(STATUS.QUERY_ADMIN_PSW_WAS_TIMEOUT);
                }
                break;
            }// end switch state
        }// onFinish

    }// class CDTLinker

    @Override
    public void onRecvIOCtrlData(int msg, Object request, byte[] data) {
        Message message = handler.obtainMessage();
        message.what = msg;
        message.obj = request;
        if (data != null) {
            Bundle bd = new Bundle();
            bd.putByteArray("data", data);

            message.setData(bd);
        }
        handler.sendMessage(message);
    }// onRecvIOCtrlData

    private void logoutAdmin() {
        if (DEBUG) Log.d(TAG, "logoutAdmin(): ");
        if (refCam != null) {
            refCam.sendIOCtrl_logoutAdmin();
        }
    }// logoutAdmin

    /**
     * The state is saved before the switch, so handlers that run later see the new value even
     * while the dialog is still being changed.
     */
    private void setState(STATUS state) {
        if (DEBUG) {
            Log.d(TAG, "setState(): " + state);
        }
        this.state = state;

        switch (this.state) {
            case QUERY_ADMIN_PSW_SENDING: {
                // Skips the restart when the dialog is already showing, so a repeated send does
                // not reset the running timer.
                if (dialogLink.isShowing() == false) {
                    mCDTLinker.start();
                    dialogLink.show();
                }
            }
            break;
            case QUERY_ADMIN_PSW_WAS_CANCEL:
            case QUERY_ADMIN_PSW_WAS_TIMEOUT: {
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
                if (refCam != null) {
                    // Stops and starts the connection again so that the device session after a
                    // cancel or timeout is a new one.
                    refCam.stopConn(true);
                    refCam.startConn(100);
                } else {
                    Log.w(TAG, "Can't get P2PDev instance!");
                }
            }
            break;
            default:
            {
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
            }
            break;
        }
    }// setState
}
