/*
 * Wizard page shown when no device was found. It changes the title to the timeout text when
 * FragmentActivityWizard.isCameraConnected is true. The reconnect text sends DEVICES_NOT_FOUND,
 * and the button sends ADD_EXIST_DEVICES to the host. Each resume with an empty Wi-Fi scan result
 * sends RE_SCAN_SOFT_AP.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.sighthd.R;

/**
 * 发现 未找到设备
 */
public class FragmentNotFoundDevices extends Fragment {

    Button btnAddExist;

    TextView tvTitle;
    TextView tvReConnect;
    FragmentCallBack fragmentCallBack = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_wizard_page_found_no_device, container, false);
        tvTitle = rootView.findViewById(R.id.tvSettingWizardPageFoundNoDeviceTitle);
        tvReConnect = rootView.findViewById(R.id.tvSettingWizardPageFoundNoDeviceToReconnect);
        btnAddExist = rootView.findViewById(R.id.btnSettingWizardPageFoundNoDeviceTipsSearchLan);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A connected camera means the search timed out, so the title says so.
        if (FragmentActivityWizard.isCameraConnected()) {
            tvTitle.setText(getString(R.string.setting_wizard_page_found_no_device_timeout));
        }

        tvReConnect.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putInt("action", FragmentActivityWizard.DEVICES_NOT_FOUND);
            fragmentCallBack.fragmentCallBack(data);
        });

        btnAddExist.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putInt("action", FragmentActivityWizard.ADD_EXIST_DEVICES);
            fragmentCallBack.fragmentCallBack(data);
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
        // This check runs on every resume, so returning to the page with no scan results asks for
        // a rescan again.
        if (FragmentActivityWizard.getWifiScanResult().size() == 0) {//搜索不到任何wifi
            Bundle data = new Bundle();
            data.putInt("action", FragmentActivityWizard.RE_SCAN_SOFT_AP);
            fragmentCallBack.fragmentCallBack(data);
        }
    }
}
