/*
 * Runs a two-step Wi-Fi chooser: a centered list of scanned access points, then a password dialog
 * for the one picked. initDialog must run before createDialog, because the list adapter reads
 * m_wifiList and the item handler shows dlg, and both are set in initDialog. Picking an item
 * closes the list, stores that access point with its security label, and opens the password
 * dialog. OK checks the typed password against that label, then reports through
 * ModifyWiFiCallback. showWifiSelectDialog reopens the list once createDialog has built it.
 */
package com.lorsatec.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.adapter.WifiListAdapter;
import com.p2p.extend.Ex_SWifiAp;

import java.util.ArrayList;

public class WiFiListDialog {
    private Context context;
    private EditText edtWiFiPassword;
    /**
     * Label produced by getSecurityType for the access point last picked in the list; OK decides
     * from it whether an empty password is allowed.
     */
    private String txtWiFiSecurity;
    private Ex_SWifiAp wifi;
    private AlertDialog dlg;
    private ArrayList<Ex_SWifiAp> m_wifiList;
    /**
     * Trimmed SSID strings, one per entry of m_wifiList, filled in initDialog.
     */
    private String[] arySSID;
    private ModifyWiFiCallback mModifyWiFiCallback;
    private BaseCenterDialog wifiSelectDialog;

    public WiFiListDialog(final Context context) {
        this.context = context;
    }

    public void createDialog(final CharSequence title) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_select, null);
        ((TextView) contentView.findViewById(R.id.tv_wifi_title)).setText(title);
        final MaxHeightRecyclerView recyclerView = contentView.findViewById(R.id.rv_wifi_list);
        final WifiListAdapter adapter = new WifiListAdapter(m_wifiList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        wifiSelectDialog = new BaseCenterDialog((Activity) context, contentView);
        // The index i points into m_wifiList. The password dialog is made non-cancelable, so it
        // closes only through OK or Cancel, and both report to the callback.
        adapter.setOnActionListener(i -> {
            wifiSelectDialog.dismiss();
            WiFiListDialog.this.wifi = m_wifiList.get(i);
            txtWiFiSecurity = getSecurityType(WiFiListDialog.this.wifi.enctype);
            WiFiListDialog.this.dlg.setCancelable(false);
            dlg.show();
        });
        // Cancel on the list dismisses it and notifies onCancelClick, which is separate from
        // onBackClick on the password dialog.
        contentView.findViewById(R.id.bt_wifi_list_cancel).setOnClickListener(view -> {
            wifiSelectDialog.dismiss();
            if (WiFiListDialog.this.mModifyWiFiCallback != null) {
                WiFiListDialog.this.mModifyWiFiCallback.onCancelClick(view);
            }
        });
    }

    public void initDialog(final ArrayList<Ex_SWifiAp> m_wifiList, final ModifyWiFiCallback mModifyWiFiCallback) {
        this.m_wifiList = m_wifiList;
        // Array size matches the list so the loop below fills every slot.
        arySSID = new String[this.m_wifiList.size()];
        this.mModifyWiFiCallback = mModifyWiFiCallback;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dlg = builder.create();
        final View contentView = this.dlg.getLayoutInflater().inflate(R.layout.manage_device_wifi, null);
        this.dlg.setView(contentView);
        this.edtWiFiPassword = contentView.findViewById(R.id.edtWiFiPassword);
        final CheckBox checkBox = contentView.findViewById(R.id.chbShowHiddenPassword);
        final Button okButton = contentView.findViewById(R.id.btn_ok);
        final Button cancelButton = contentView.findViewById(R.id.btn_cancel);
        for (int i = 0; i < this.m_wifiList.size(); ++i) {
            // The raw ssid bytes are decoded with the platform default charset. trim drops leading
            // and trailing characters at or below a space, so bytes for "Home" followed by NUL
            // padding become "Home".
            this.arySSID[i] = new String(this.m_wifiList.get(i).ssid).trim();
        }
        // With no access points, the password inputs and OK are disabled and only Cancel works.
        if (this.m_wifiList.size() == 0) {
            okButton.setEnabled(false);
            checkBox.setEnabled(false);
            this.edtWiFiPassword.setEnabled(false);
        }
        final ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, (Object[]) arySSID);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final float density = this.context.getResources().getDisplayMetrics().density;
        // Adds 5 dp of left padding, converted to pixels; at density 2.0 that is 10 px.
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (5.0f * density), checkBox.getPaddingTop(), checkBox.getPaddingRight(), checkBox.getPaddingBottom());
        // Checked shows the password as plain text; unchecked masks it again.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (!isChecked) {
                edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        okButton.setOnClickListener(view -> {
            // An empty password is refused with a toast unless the label is "None" or "Invalid".
            // For example, "WPA2 AES" with an empty field keeps the dialog open.
            final String password = WiFiListDialog.this.edtWiFiPassword.getText().toString();
            final String security = WiFiListDialog.this.txtWiFiSecurity;
            // Open and invalid networks may be joined without a password
            if (password.length() != 0 || security.equalsIgnoreCase("None") || security.equalsIgnoreCase("Invalid")) {
                dlg.dismiss();
                if (WiFiListDialog.this.mModifyWiFiCallback != null) {
                    WiFiListDialog.this.mModifyWiFiCallback.onWiFiSelected(view, password, wifi);
                }
            } else {
                Toast.makeText(context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
            }
        });
        cancelButton.setOnClickListener(view -> {
            dlg.dismiss();
            if (WiFiListDialog.this.mModifyWiFiCallback != null) {
                // The field is cleared only when a callback is registered, so a later pick may
                // still show old text otherwise.
                edtWiFiPassword.setText("");
                WiFiListDialog.this.mModifyWiFiCallback.onBackClick(view);
            }
        });
    }

    /**
     * Maps the enctype codes 0 to 6 to fixed labels, so 5 gives "WPA2 TKIP". Any other code gets
     * the localized Unknown text, which normally means OK then demands a password.
     */
    private String getSecurityType(final byte enctype) {
        String s;
        if (enctype == 0) {
            s = "Invalid";
        } else if (enctype == 1) {
            s = "None";
        } else if (enctype == 2) {
            s = "WEP";
        } else if (enctype == 6) {
            s = "WPA2 AES";
        } else if (enctype == 5) {
            s = "WPA2 TKIP";
        } else if (enctype == 4) {
            s = "WPA AES";
        } else if (enctype == 3) {
            s = "WPA TKIP";
        } else {
            s = context.getText(R.string.Unknown).toString();
        }
        return s;
    }

    /**
     * Returns null until initDialog has run.
     */
    public Dialog getWiFiPasswordDlg() {
        return dlg;
    }

    /**
     * Does nothing before createDialog has built the list, or while the list is already showing.
     */
    public void showWifiSelectDialog() {
        if (wifiSelectDialog != null) {
            if (!wifiSelectDialog.isShowing()) {
                wifiSelectDialog.show();
            }
        }
    }

    /**
     * onBackClick comes from the password dialog's Cancel, onCancelClick from the list's Cancel,
     * and onWiFiSelected carries the typed password and the chosen access point.
     */
    public interface ModifyWiFiCallback {
        void onBackClick(final View view);

        void onCancelClick(final View view);

        void onWiFiSelected(final View view, final String password, final Ex_SWifiAp wifi);
    }
}
