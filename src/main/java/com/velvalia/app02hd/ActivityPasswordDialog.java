/*
 * Presents an admin-password prompt for one device, chosen by the index it is given into
 * ActivityMain.ms_devs, and opens ActivitySettingAdvanced once the device accepts an admin login.
 * On the first resume it sends a login with the default admin password, and the OK button sends
 * whatever was typed. Device replies arrive through onRecvIOCtrlData and are re-posted to a
 * Handler, which drives the STATUS state machine. setState shows or hides the wait dialog and
 * starts or cancels a 10-second watchdog timer. When the advanced screen returns, its result is
 * passed on and this activity finishes.
 */
package com.velvalia.app02hd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;

/**
 * Registers itself as the device's IO-control listener only between onResume and onStop, so
 * replies that arrive while the activity is stopped are not handled here.
 */
public class ActivityPasswordDialog extends Activity implements IRecvIOCtrlListener {
    private String TAG = ActivityPasswordDialog.class.getSimpleName();
    private boolean DEBUG = false;
    private boolean DEBUG_VERBOSE = false;
    
    /**
     * In setState only three groups act differently: SENDING starts the watchdog, CANCEL and
     * TIMEOUT also restart the device connection, and every other value just hides the wait
     * dialog.
     */
    private enum STATUS {
        START,
        QUERY_ADMIN_PSW,
        QUERY_ADMIN_PSW_SENDING,       //admin login request sent
        QUERY_ADMIN_PSW_WAS_CANCEL,    //canceled
        QUERY_ADMIN_PSW_WAS_TIMEOUT,   //time out
        QUERY_ADMIN_PSW_WAS_READY,     //admin login accepted
        QUERY_ADMIN_PSW_WAS_LOCK,      //advance setting was locked by other user.
        QUERY_ADMIN_PSW_WAS_WRONG,     //wrong password, next input resets it
        MODIFY_ADMIN_PSW,
        MODIFY_ADMIN_PSW_SENDING       //admin password change request sent
    }
    
    public final static int WAIT_WIFI_ENABLE_OK = 1001;
    /**
     * Used both as the request code for ActivitySettingAdvanced and as the result code that
     * onActivityResult expects back from it and returns to its own caller.
     */
    public static final int REQ_CODE_ADV_SETTING = 10;

    private EditText edtAdminPassword;
    private Button cancel;
    private Button ok;
    private Context context = null;
    private STATUS state = null;
    /**
     * Stays 0 when no arm-setting reply (189) came before the login succeeded, and 0 is then what
     * gets forwarded.
     */
    private int posSirenVolume = 0; // for receiving SirenVolume and transfering to ActivitySettingAdvanced.
    private int mSirenDuring = 0; // for receiving SirenDuring and transfering to ActivitySettingAdvanced.
    /**
     * Null when the index is out of range, and a fresh, unconnected P2PDev when the intent carries
     * no extras at all.
     */
    private P2PDev refCam = null;
    private int curIndex = -1;
    /**
     * Gates the opening of the advanced screen so it happens at most once for each login or
     * password change that was sent, even if the device replies more than once.
     */
    private boolean m_bEnterAdvanced = true;
    private ProgressDialog dialogLink = null;
    /**
     * A 10 s watchdog with 1 s ticks. Only onFinish does any work.
     */
    private CDTLinker mCDTLinker = new CDTLinker(10 * 1000, 1000);
    
    /**
     * Set by a wrong-password reply. The next accepted login then changes the password to the
     * typed text instead of opening the settings.
     */
    private boolean mResetPassword = false;
    /**
     * Makes sure the automatic default-password login runs on the first resume only, not again
     * when the user comes back from the advanced screen.
     */
    private boolean mAdminLogin = false;
    private LinearLayout llDevLogin;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.dialog_admin_password);
        context = this;

        findView();
        fillView();
        setListener();

        dialogLink = new ProgressDialog(context);
        dialogLink.setCancelable(false);
        dialogLink.setMessage(getString(R.string.tips_waiting));
        // dialogLink must exist before this call, because even the START branch of setState calls
        // dialogLink.isShowing().
        setState(STATUS.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no device, no listener is registered and no login is sent. The OK button then does
        // nothing beyond showing the wait dialog, since adminLogin skips a null device.
        if (refCam != null) {
            refCam.regRecvIOCtrlListener(this);
            if (!mAdminLogin) {
                mAdminLogin = true;
                adminLogin(getString(R.string.device_default_admin_psw));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // state is set in onCreate, so it is not null here. A login still pending when the screen
        // stops counts as cancelled, and setState then hides the dialog, stops the watchdog and
        // restarts the connection.
        switch (this.state) {
            case QUERY_ADMIN_PSW_SENDING:
                Toast.makeText(context, R.string.btn_cancel, Toast.LENGTH_SHORT).show();
                setState(STATUS.QUERY_ADMIN_PSW_WAS_CANCEL);
                break;
            default:
                break;
        }
        if (refCam != null) {
            refCam.unregRecvIOCtrlListener(this);
        }
    }

    private void findView() {
        edtAdminPassword = (EditText) findViewById(R.id.edtAdminPassword);
        cancel = (Button) findViewById(R.id.dialogButtonCancel);
        ok = (Button) findViewById(R.id.dialogButtonOK);
        llDevLogin = (LinearLayout) findViewById(R.id.ll_dev_login);
    }

    private void setListener() {
        ok.setOnClickListener(btn_advanceListener);
        cancel.setOnClickListener((v)->ActivityPasswordDialog.this.finish());
    }

    private void fillView() {
        Intent i = getIntent();
        if (i.getExtras() != null) {
            try {
                // An index of -1 or one at or beyond the list size leaves refCam null.
                curIndex = i.getIntExtra("P2PDev_index", -1);
                if (curIndex >= 0 && curIndex < ActivityMain.ms_devs.size()) {
                    refCam = ActivityMain.ms_devs.get(curIndex);
                }
            }catch (Exception e) {
                Alert.showToast(context, "Exception:" + e.getMessage());
            }
            // Status is prefetched only for a device that is already connected, and the
            // function-status fetch is skipped when isZenreLin is true.
            if (refCam != null && refCam.isConnected()) {
                if(!refCam.isZenreLin()){
                    refCam.sendIOCtrl_fetchFunctionStatus();
                }
                // The arm setting is fetched only for models that support disabling security, are
                // not in the arm-exception list, and still report status -1. The reply (189) then
                // fills the siren values that are forwarded.
                if (refCam.mParam.isSupportSecurityDisable() &&
                        !CommonUtilities.isArmException(refCam.mParam.getModel())) {
                    if (refCam.getAmarmStatus() == -1) {
                        refCam.sendIOCtrl_fetchArmSetting();
                    }
                }
            }
        } else {
            refCam = new P2PDev(context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!dialogLink.isShowing()) {
            dialogLink.dismiss();
            dialogLink = null;
        }
    }

    /**
     * Sends the admin login. On success it clears m_bEnterAdvanced so the next accepted reply may
     * open the advanced settings once. If sending fails, the state stays unchanged, the wait
     * dialog goes and a toast is shown.
     */
    public void adminLogin(String adminPassword) {
        if (refCam != null) {
            // Clearing the flag lets the handler process the login reply; if it were still true,
            // the handler would drop one reply and reset the flag.
            ActivitySplash.b_adv_finish = false;
            // A negative return means the request could not be sent.
            if (refCam.sendIOCtrl_loginAdmin(adminPassword.getBytes()) < 0) {
                if (context != null) {
                    Toast.makeText(context, getText(R.string.toast_fail_send_admin_passwd), Toast.LENGTH_SHORT).show();
                }
                dialogLink.dismiss();
            } else {
                m_bEnterAdvanced = false;
                setState(STATUS.QUERY_ADMIN_PSW_SENDING);
            }
        }
    }

    /**
     * Shows the wait dialog before sending, so it is visible while the reply is awaited. An empty
     * field is sent as an empty byte array.
     */
    private View.OnClickListener btn_advanceListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (DEBUG) Log.d(TAG, "onClick(): " + v + ", state=" + String.valueOf(state));

            closeSoftKeyboard(v);

            if (!dialogLink.isShowing()) {
                dialogLink.show();
            }

            String inputAdminPsw = edtAdminPassword.getText().toString();
            adminLogin(inputAdminPsw);
        }
    };

    private void closeSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Created on the thread that builds the activity, so the toasts, view changes and activity
     * starts below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] data = null;
            if(b!=null){
                // data stays null when the reply carried no payload, because onRecvIOCtrlData then
                // attaches no Bundle.
                data = b.getByteArray("data");
            }

            switch (msg.what) {
                case 48: // admin login response
                    Log.d(TAG, "setting AUTH_ADMIN_PASSWORD_RESP, " + state.toString() + " b_adv_finish:" + ActivitySplash.b_adv_finish);
                    if (!ActivitySplash.b_adv_finish) {
                        switch (state) {
                            case QUERY_ADMIN_PSW_SENDING:
                                // The first byte of the reply is 0 for accepted. Otherwise, the
                                // second byte separates a wrong password (0) from a lock held by
                                // another user.
                                if (data[0] == 0) {//permit admin login ok
                                    // Example: the automatic login with the default password is
                                    // rejected with data[1] == 0, so the login layout appears. The
                                    // user types a new password and presses OK, that login is
                                    // accepted, and the typed text is then sent as the new admin
                                    // password together with the default security password.
                                    if (mResetPassword) {
                                        if (refCam != null) {
                                            m_bEnterAdvanced = false;
                                            mResetPassword = false;
                                            refCam.sendIOCtrl_changeAdminPassword(edtAdminPassword.getText().toString().getBytes(), getString(R.string.device_default_security_psw).getBytes());
                                            // MODIFY_ADMIN_PSW_SENDING falls into the default
                                            // branch of setState, which hides the dialog and
                                            // cancels the watchdog while the change reply is
                                            // awaited.
                                            setState(STATUS.MODIFY_ADMIN_PSW_SENDING);
                                        }
                                    } else {
                                        if (m_bEnterAdvanced == false) {
                                            m_bEnterAdvanced = true;
                                            Intent intent = new Intent();
                                            intent.putExtra("P2PDev_index", curIndex);
                                            intent.putExtra("SirenVolume", posSirenVolume);
                                            intent.putExtra("SirenDuring", mSirenDuring);
                                            intent.setClass(ActivityPasswordDialog.this, ActivitySettingAdvanced.class);
                                            startActivityForResult(intent, REQ_CODE_ADV_SETTING);
                                        }
                                        // READY also goes through the default branch, which stops
                                        // the watchdog so it cannot fire a timeout after success.
                                        setState(STATUS.QUERY_ADMIN_PSW_WAS_READY);
                                    }
                                }
                                else {//permit admin login failed
                                    if (data[1] == 0) {
                                        mResetPassword = true;
                                        llDevLogin.setVisibility(View.VISIBLE);
                                        setState(STATUS.QUERY_ADMIN_PSW_WAS_WRONG);
                                    } else {
                                        Toast.makeText(context, R.string.toast_adv_set_locked_by_other_user, Toast.LENGTH_SHORT).show();
                                        // finish only schedules the close, so setState still runs
                                        // and hides the dialog.
                                        ActivityPasswordDialog.this.finish();
                                        setState(STATUS.QUERY_ADMIN_PSW_WAS_LOCK);
                                    }
                                }
                                break;
                            case MODIFY_ADMIN_PSW:
                                setState(STATUS.START);
                                break;
                            default:
                                break;
                        }
                    } else {
                        ActivitySplash.b_adv_finish = false;
                    }
                    break;
                case 50: // admin password change response
                    if (data != null) {
                        switch (state) {
                            case MODIFY_ADMIN_PSW_SENDING:
                                // A nonzero result logs the admin out and leaves the state at
                                // MODIFY_ADMIN_PSW_SENDING.
                                if (data[0] != 0) {
                                    logoutAdmin();
                                    break;
                                }
                                // give the device a moment before opening the advanced settings
                                new CountDownTimer(1000, 100) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (m_bEnterAdvanced == false) {
                                            m_bEnterAdvanced = true;
                                            Intent intent = new Intent();
                                            intent.putExtra("P2PDev_index", curIndex);
                                            intent.setClass(ActivityPasswordDialog.this, ActivitySettingAdvanced.class);
                                            startActivityForResult(intent, REQ_CODE_ADV_SETTING);
                                        }
                                    }
                                }.start();
                                // START is set at once, before the timer finishes, so the state no
                                // longer reflects the pending launch.
                                setState(STATUS.START);
                                break;
                            default:
                                if (DEBUG) Log.w(TAG, "handleMessage(): Invalid state! (" + String.valueOf(state) + ")");
                                break;
                        }
                    }
                    break;
                case 189: // arm setting response
                    if (refCam != null && data != null) {
                        Ex_IOCTRLArmSetting set = new Ex_IOCTRLArmSetting();
                        set.setData(data);
                        // These values are kept only to be passed as extras when the advanced
                        // screen is opened after a successful login.
                        posSirenVolume = set.getSirenVolumePosition();
                        mSirenDuring = set.getSirenDuring();

                        Log.v(TAG, "GET_ARM_RESP, status:" + set.getEnable() + " vol index:" + posSirenVolume
                                + " during:" + mSirenDuring);
                    }
                    break;
                case 187: // authorization response
                    if (refCam != null && data != null) {
                        Ex_IOCTRLArmSetting set = new Ex_IOCTRLArmSetting();
                        set.setData(data);
                        // An unauthorized reply ends the dialog with a wrong-password toast,
                        // whatever the current state.
                        if (!set.isAuthorized()) {
                            Alert.showToast(context, getText(R.string.toast_wrong_admin_passwd).toString());
                            finish();
                        }
                    }
                    break;
                case 5006: // session closed
                    DebugLog.w(TAG, "CONN_INFO_SESSION_CLOSED");
                    Toast.makeText(context, refCam.getCam_name() + getString(R.string.toast_disconnect), Toast.LENGTH_SHORT).show();
                    // TIMEOUT makes setState restart the connection before the activity finishes.
                    setState(STATUS.QUERY_ADMIN_PSW_WAS_TIMEOUT);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRecvIOCtrlData(int msgId, Object obj, byte[] data) {
        Message m = handler.obtainMessage();
        m.what = msgId;
        m.obj = obj;
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            m.setData(b);
        }
        handler.sendMessage(m);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the advanced screen closes this dialog. Only a result code equal to
        // REQ_CODE_ADV_SETTING passes on the index and the countdown, which defaults to 20 when
        // there is no result intent or no extra.
        if (requestCode == REQ_CODE_ADV_SETTING) {
            if (resultCode == REQ_CODE_ADV_SETTING) {
                Intent intent = new Intent();
                intent.putExtra("P2PDev_index", curIndex);
                intent.putExtra("countdown", (data != null ? data.getIntExtra("countdown", 20) : 20));
                this.setResult(REQ_CODE_ADV_SETTING, intent);
            }
            finish();
        }
    }

    private void logoutAdmin() {
        if (DEBUG) Log.d(TAG, "logoutAdmin(): ");
        if (refCam != null) {
            refCam.sendIOCtrl_logoutAdmin();
        }
    }

    /**
     * Times out a pending login. setState starts it on each send and cancels it when the dialog is
     * hidden.
     */
    private class CDTLinker extends CountDownTimer {
        private boolean DEBUG = ActivityPasswordDialog.this.DEBUG;
        private boolean DEBUG_VERBOSE = ActivityPasswordDialog.this.DEBUG_VERBOSE;
        /**
         * For example, this gives "ActivityPasswordDialog.CDTLinker".
         */
        private String TAG = ActivityPasswordDialog.this.TAG
                + "." + getClass().getSimpleName();

        public CDTLinker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            if (DEBUG) Log.d(TAG, "CDTLinker(" + millisInFuture + ", " + countDownInterval + ")");
        }

        @Override
        public void onTick(long millisUntilFinished){
            if (DEBUG && DEBUG_VERBOSE) Log.v(TAG, "onTick(): " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            if (DEBUG) Log.d(TAG, "onFinish(): state=" + String.valueOf(state));
            // Acts only if the login is still pending. A login sent at 0 s with no reply by 10 s
            // shows a toast, restarts the connection through TIMEOUT and closes the activity.
            switch (state) {
                case QUERY_ADMIN_PSW_SENDING:
                    Toast.makeText(context, R.string.advance_setting_timeout, Toast.LENGTH_SHORT).show();
                    setState(STATUS.QUERY_ADMIN_PSW_WAS_TIMEOUT);
                    ActivityPasswordDialog.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The state is assigned before the switch, so the cases act on the new state. Each sent login
     * starts the timer, whether or not the wait dialog is already up, and it stops with the dialog.
     */
    private void setState(STATUS newStatus) {
        if (DEBUG) Log.d(TAG, "setState(): " + newStatus);
        state = newStatus;
        switch (this.state) {
            // Covers START, READY, WRONG, LOCK and both MODIFY values. The timer is cancelled only
            // when the dialog is showing.
            default:
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
                break;
            case QUERY_ADMIN_PSW_SENDING:
                mCDTLinker.start();
                if (!dialogLink.isShowing()) {
                    dialogLink.show();
                }
                break;
            case QUERY_ADMIN_PSW_WAS_CANCEL:
            case QUERY_ADMIN_PSW_WAS_TIMEOUT:
                if (dialogLink.isShowing()) {
                    mCDTLinker.cancel();
                    dialogLink.dismiss();
                }
                if (refCam != null) {
                    // Drops the session and reconnects, with 100 passed to startConn, so the
                    // device can be used again after a cancelled or timed-out login.
                    refCam.stopConn(true);
                    refCam.startConn(100);
                } else {
                    Log.w(TAG, "Can't get P2PDev instance!");
                }
                break;
        }
    }
}
