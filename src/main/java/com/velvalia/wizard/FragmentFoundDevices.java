/*
 * Shows the "device found" wizard page, adds the camera DID from the arguments to the name label,
 * and requires a new device password before the user can go on. The password dialog cannot be
 * cancelled. When it accepts a password and no Wi-Fi password is held yet, the page searches the
 * camera Wi-Fi list from FragmentActivityWizard for the SSID given in the "WifiName" argument. The
 * live-view button then copies newPassword, wifiPassword and mWifi into static fields of
 * FragmentActivityWizard and reports FOUND_DEVICES through the host callback.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.utility.XmlTagReplace;
import com.lorsatec.view.BaseCenterDialog;
import com.p2p.extend.Ex_SWifiAp;
import com.util.MyLog;

import java.util.ArrayList;

/**
 * 发现 搜索到设备
 */
public class FragmentFoundDevices extends Fragment {

    /**
     * Camera access points taken from FragmentActivityWizard in onActivityCreated; setWiFiPassword
     * searches them by SSID.
     */
    private ArrayList<Ex_SWifiAp> m_wifiList;

    Button tvLiveView;
    TextView tvCameraName;

    /**
     * Access point whose SSID matched in setWiFiPassword; it stays null when nothing matches.
     */
    private Ex_SWifiAp mWifi;
    private String wifiPassword;

    /**
     * Starts empty, which makes onActivityCreated open the password dialog; only an accepted
     * dialog entry sets it.
     */
    private String newPassword = "";
    FragmentCallBack fragmentCallBack = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_wizard_page_found_device, container, false);
        tvLiveView = rootView.findViewById(R.id.tvSettingWizardPageFoundDeviceTipsToLive);
        tvCameraName = rootView.findViewById(R.id.tvSettingWizardPageFoundDeviceName);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String did = args.getString("DID");
            if (did != null) {
                // The DID is added to the label's current text, so the layout text works as a
                // prefix.
                if (tvCameraName != null)
                    tvCameraName.setText(tvCameraName.getText().toString() + did);
            }
        }

        m_wifiList = FragmentActivityWizard.getCameraWifiList();

        // The dialog opens only while no password has been accepted by this fragment instance.
        if (TextUtils.isEmpty(newPassword)) {
            setNewPassword();
        }
        tvLiveView.setOnClickListener(v -> {
            // The button will not move on until a password was accepted, and it shows the dialog
            // again.
            if (TextUtils.isEmpty(newPassword)) {
                Toast.makeText(getActivity(), R.string.tips_equal_default_pwd, Toast.LENGTH_SHORT).show();
                setNewPassword();
            } else {
                // These statics are filled before the callback, so they hold this page's values
                // when the host handles FOUND_DEVICES.
                FragmentActivityWizard.newPassword = newPassword;
                FragmentActivityWizard.wifiPassword = wifiPassword;
                FragmentActivityWizard.mWifi = mWifi;
                Bundle data = new Bundle();
                data.putInt("action", FragmentActivityWizard.FOUND_DEVICES);
                fragmentCallBack.fragmentCallBack(data);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FragmentActivityWizard.
        fragmentCallBack = (FragmentActivityWizard) activity;
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setNewPassword() {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.modify_dev_passwd, null);
        BaseCenterDialog changeDialog = new BaseCenterDialog(getActivity(), dialogView);
        // The cancel button and the old-password row are hidden too, so the dialog closes only
        // through OK with valid input.
        changeDialog.setCancelable(false);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.dialog_ModifyDevPasswd);
        LinearLayout layoutOldpwd = dialogView.findViewById(R.id.layoutOldPassword);
        EditText edtNewPassword = dialogView.findViewById(R.id.edtNewPassword);
        EditText edtNewConfirmPassword = dialogView.findViewById(R.id.edtConfirmPassword);
        Button btn_ok = dialogView.findViewById(R.id.btnOK);
        Button btn_cancel = dialogView.findViewById(R.id.btnCancel);
        btn_cancel.setVisibility(View.GONE);
        layoutOldpwd.setVisibility(View.GONE);

        btn_ok.setOnClickListener(v -> {
            // The current password comes from FragmentActivityWizard.getViewPassword; the new one
            // must differ from it.
            String pwd = FragmentActivityWizard.getViewPassword();
            String newPwd = edtNewPassword.getText().toString();
            String newPwdConfirm = edtNewConfirmPassword.getText().toString();

            // Both fields must be filled; the dialog stays open after each rejected entry.
            if (newPwd.length() == 0 || newPwdConfirm.length() == 0) {
                /** Password length can not be 0, please re-input passwords! **/
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // The checks run in this order: same as the old password, then new and confirm fields
            // differ; only input that passes both is accepted.
            if (newPwd.equals(pwd)) {
                /** The new password is the same to the old one, please re-input passwords! **/
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
                }
            } else if (!newPwd.equals(newPwdConfirm)) {
                /** New password doesn't match, please re-input passwords! **/
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
                }
            } else {
                newPassword = newPwd;
                // The Wi-Fi lookup runs only while wifiPassword is null or empty, so once a
                // matching SSID has set it, later acceptances skip the search.
                if ((wifiPassword == null) || (wifiPassword != null && wifiPassword.length() == 0)) {
                    if (m_wifiList.size() > 0) {
                        setWiFiPassword();
                    }
                }
                changeDialog.dismiss();
            }
        });
    }

    /**
     * Takes the first access point whose SSID equals the "WifiName" argument and stores the
     * "WifiPassword" argument, passed through XmlTagReplace.replaceAll; with no match, mWifi and
     * wifiPassword keep their old values.
     */
    private void setWiFiPassword() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Bundle args = getArguments();
        if (args != null) {
            String wifiSSID = args.getString("WifiName");
            String wifiPwd = args.getString("WifiPassword");
            if (m_wifiList.size() <= 0) {
                return;
            }
            for (Ex_SWifiAp m_wifiAp : m_wifiList) {
                MyLog.e("", "搜索到wifi的数据" + "============" + byteToStr(m_wifiAp.ssid));
                // A null wifiSSID makes equals return false, so nothing matches.
                if (byteToStr(m_wifiAp.ssid).equals(wifiSSID)) {
                    mWifi = m_wifiAp;
                    wifiPassword = XmlTagReplace.replaceAll(wifiPwd);
                    MyLog.e("", "已经找到当前wifi的数据" + "============" + wifiSSID);
                    break;
                }
            }
        }

    }

    /**
     * Decodes the bytes before the first zero byte as UTF-8; for example {'a','b',0,'x'} stops at
     * index 2 and gives "ab". A null array throws inside the try and gives "".
     */
    public String byteToStr(byte[] b) {
        int len;
        try {
            for (len = 0; len < b.length; len++) {
                if (b[len] == 0) {
                    break;
                }
            }
            // without a zero terminator the result is an empty string
            if (len == b.length) {
                len = 0;
            }
            return new String(b, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

}
