/*
 * Wizard page where the user picks the Wi-Fi network for the camera. It shows the current SSID
 * from NetworkHelper, lets the user switch networks in system settings, checks the entered
 * password, and sends SELECT_ADD_BT_CAM with WifiName and WifiPassword to the host. devType from
 * the arguments adds steps. A battery camera kit needs a Bluetooth adapter that is on. A battery
 * camera network on Android 10+ needs the phone joined to the network named devName; otherwise
 * mSetWifi is set, and onResume sends the data once that network is joined. gpsSwitchState
 * refreshes the SSID label when location comes on.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseCenterDialog;
import com.util.MyLog;
import com.util.gps.GPSInterface;
import com.util.gps.GPSPresenter;

/**
 * 网络配置
 */
public class FragmentNetworkConfig extends Fragment implements GPSInterface {
    public TextView tvWifiName;
    public RelativeLayout rlSwitchWifi;
    public EditText etWifiPassword;
    public Button btnSetWifi;
    public CheckBox checkBox;
    private FragmentCallBack fragmentCallBack = null;
    BaseCenterDialog enableDialog, connectDialog;
    GPSPresenter gpsPresenter;
    NetworkHelper netHelper;
    /**
     * Comes from the "devType" argument, 1 when absent, and is compared with
     * FragmentActivityWizard constants.
     */
    public int devType = 1;
    /**
     * True while waiting for the user to join devName; onResume then checks the SSID instead of
     * only refreshing the label.
     */
    public boolean mSetWifi = false;
    /**
     * Request code for the connectivity panel; the panel is started from the activity, so the
     * activity receives the result.
     */
    public static final int RESULT_REQ_CODE_MOBILE_SETTINGS = 1003;
    private String devName;
    private String wifiName;
    private String wifiPassword;
    private BluetoothAdapter mBluetoothAdapter;
    private final int REQUEST_CODE_OPEN_GPS = 1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_wizard_page_network_config, container, false);
        gpsPresenter = new GPSPresenter(getActivity(), this);
        Bundle args = getArguments();
        if (args != null) {
            devType = args.getInt("devType", 1);
            devName = args.getString("devName");
            MyLog.e("", "devType======" + devType + "==devName=========" + devName);
        }
        initView(rootView);
        return rootView;
    }

    public void initView(View rootView) {
        tvWifiName = rootView.findViewById(R.id.tv_wifi_name);
        rlSwitchWifi = rootView.findViewById(R.id.rl_switch_wifi);
        rlSwitchWifi.setOnClickListener(v -> {
            // Android 10 and newer get the connectivity panel; older versions open the full Wi-Fi
            // settings with the activity's request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                getActivity().startActivityForResult(panelIntent, RESULT_REQ_CODE_MOBILE_SETTINGS);
            } else {
                // 打开WIFI设置页面
                getActivity().startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), FragmentActivityWizard.RESULT_REQ_CODE_WIFI_SETTINGS);
            }
        });
        etWifiPassword = rootView.findViewById(R.id.et_wifi_password);
        btnSetWifi = rootView.findViewById(R.id.btn_set_wifi);
        btnSetWifi.setOnClickListener(v -> {
            if (devType == FragmentActivityWizard.ADD_BATTERY_CAM_KIT) {
                BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                if (mBluetoothManager != null) {
                    mBluetoothAdapter = mBluetoothManager.getAdapter();
                }
                // 检查设备上是否支持蓝牙
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getActivity(), R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                    return;
                }

                // If Bluetooth is off, enabling is only requested and the click ends; the user
                // taps again once it is on.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    return;
                }
            }
            // Checks run in order: no SSID, empty password, password under 8 characters. A
            // 6-character password such as "abc123" gets the text_7 toast.
            if (TextUtils.isEmpty(tvWifiName.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.setting_wizard_page_network_config_text_4), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(etWifiPassword.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.setting_wizard_page_network_config_text_6), Toast.LENGTH_SHORT).show();
            } else if (etWifiPassword.getText().toString().length() < 8) {
                Toast.makeText(getActivity(), getString(R.string.setting_wizard_page_network_config_text_7), Toast.LENGTH_SHORT).show();
            } else {
                wifiName = tvWifiName.getText().toString();
                wifiPassword = etWifiPassword.getText().toString();
                if (FragmentActivityWizard.ADD_BATTERY_CAM_NETWORK == devType) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // netHelper is already set here, because initView creates it before any
                        // click can happen.
                        if (!netHelper.getNowSSIDWithIpVisible().equals(devName)) {
                            mSetWifi = true;
                            loadConnectWifiDialog();
                            return;
                        }
                    }
                }
                // Same Bundle that onResume sends after the user joins devName.
                Bundle data = new Bundle();
                data.putInt("action", FragmentActivityWizard.SELECT_ADD_BT_CAM);
                data.putString("WifiName", wifiName);
                data.putString("WifiPassword", wifiPassword);
                fragmentCallBack.fragmentCallBack(data);
            }
        });
        checkBox = rootView.findViewById(R.id.chbShowHiddenPassword);
        // The password starts masked; the checkbox switches between masked and plain text.
        checkBox.setChecked(false);
        etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                etWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        // The helper is created only once per fragment instance; onResume refreshes the label
        // anyway.
        if (netHelper == null) {
            netHelper = new NetworkHelper(getActivity().getApplicationContext());
            // When the helper reports the literal "<unknown ssid>" and location is off, the
            // location dialog is shown.
            if ("<unknown ssid>".equals(netHelper.getNowSSIDWithIpVisible()) && !gpsPresenter.gpsIsOpen(getActivity())) {
                loadEnableLocationDialog();
            }
            tvWifiName.setText(netHelper.getNowSSIDWithIpVisible());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is set only when the context is an Activity; the cast fails for any other
        // host activity.
        if (context instanceof Activity) {
            fragmentCallBack = (FragmentActivityWizard) context;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // This overload sets the callback only below Android M; from M on, the Context overload
        // sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fragmentCallBack = (FragmentActivityWizard) activity;
        }
    }

    public void onResume() {
        super.onResume();
        if (netHelper == null) {
            netHelper = new NetworkHelper(getActivity().getApplicationContext());
        }
        if (!mSetWifi) {
            tvWifiName.setText(netHelper.getNowSSIDWithIpVisible());
        } else {
            // Once the phone is on devName, the connect dialog is closed, the flag is cleared and
            // the stored name and password are sent.
            if (netHelper.getNowSSIDWithIpVisible().equals(devName)) {
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                    connectDialog = null;
                }
                mSetWifi = false;
                Bundle data = new Bundle();
                data.putInt("action", FragmentActivityWizard.SELECT_ADD_BT_CAM);
                data.putString("WifiName", wifiName);
                data.putString("WifiPassword", wifiPassword);
                fragmentCallBack.fragmentCallBack(data);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gpsPresenter != null) {
            gpsPresenter.onDestroy();
        }
        // Dialogs are dismissed only when showing, and cleared so they are not reused.
        if (enableDialog != null && enableDialog.isShowing()) {
            enableDialog.dismiss();
            enableDialog = null;
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled. Cancel closes it and finishes the whole activity. Set opens
     * the location settings but leaves the dialog open until gpsSwitchState closes it.
     */
    public void loadEnableLocationDialog() {
        if (enableDialog != null && enableDialog.isShowing()) {
            enableDialog.dismiss();
            enableDialog = null;
        }
        View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enable_location, null);
        enableDialog = new BaseCenterDialog(getActivity(), dialogview);
        enableDialog.setCancelable(false);
        dialogview.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            enableDialog.dismiss();
            getActivity().finish();
        });
        dialogview.findViewById(R.id.tv_set).setOnClickListener((v) -> {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
        });
    }

    public void loadConnectWifiDialog() {
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
            connectDialog = null;
        }
        View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_connect_wifi, null);
        connectDialog = new BaseCenterDialog(getActivity(), dialogview);
        connectDialog.setCancelable(false);
        TextView tips_txt = dialogview.findViewById(R.id.tv_tips_txt);
        // The tip reads text_8, then devName, a line break, then text_9.
        tips_txt.setText(getString(R.string.setting_wizard_page_network_config_text_8) + devName + "\n" + getString(R.string.setting_wizard_page_network_config_text_9));
        dialogview.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            // Cancel only closes the dialog; mSetWifi stays true, so onResume still continues once
            // devName is joined.
            connectDialog.dismiss();
        });
        dialogview.findViewById(R.id.tv_set).setOnClickListener((v) -> {
            Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
            getActivity().startActivityForResult(panelIntent, RESULT_REQ_CODE_MOBILE_SETTINGS);
        });
    }

    @Override
    public void gpsSwitchState(boolean gpsstate) {
        // When location comes on, the dialog is closed and the SSID label is read again.
        if (gpsstate) {
            if (enableDialog != null && enableDialog.isShowing()) {
                enableDialog.dismiss();
                enableDialog = null;
            }
            if (netHelper == null) {
                netHelper = new NetworkHelper(getActivity().getApplicationContext());
            }
            tvWifiName.setText(netHelper.getNowSSIDWithIpVisible());
        }
    }
}
