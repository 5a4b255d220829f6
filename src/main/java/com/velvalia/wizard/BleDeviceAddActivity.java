/*
 * Provisions the camera through a chain of callbacks. The scan callback takes the first matching
 * advertisement and posts connect. The GATT callback then discovers services, writes the
 * credentials, and on a successful write posts searchCamera. searchCamera runs a LAN search on a
 * worker thread and handles the results back on the main thread. A ten-second timer stops the scan
 * and shows the not-found text if nothing matched, and every GATT failure shows the same text.
 * onDestroy removes pending posts, stops the scan and closes the connection.
 */
package com.velvalia.wizard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.p2p.pppp_api.SearchDID;
import com.p2p.pppp_api.SearchLAN_Result;
import com.velvalia.DatabaseHelper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 蓝牙配网: finds the camera by Bluetooth (its advertisement carries service 0x110C with the data
 * "86710851", and its name "HD-nnnnnn" when "devName" is given), writes the home Wi-Fi to it
 * ("wifiSSID", NUL, "wifiPassword") on the 0xFFFF service, then searches the LAN for the camera
 * whose DID carries that number and saves it with the default view password. Result: RESULT_OK
 * with "P2PDev_id"; nothing found within the time: the page says so and stays.
 */
public class BleDeviceAddActivity extends BaseActivity {
    private static final String TAG = "BleDeviceAdd";
    /**
     * The 16-bit 0xFFFF UUID written out on the Bluetooth base UUID.
     */
    private static final UUID SERVICE_WIFI = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    /**
     * Compared with the service data after its first two bytes; the trailing zero byte is part of
     * the match.
     */
    private static final byte[] VERSION = {0x38, 0x36, 0x37, 0x31, 0x30, 0x38, 0x35, 0x31, 0x00};
    private static final long SCAN_MS = 10000;
    private static final String DEFAULT_VIEW_PASSWORD = "123456";

    private final Handler mHandler = new Handler();
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mGatt;
    private TextView tvState;
    private String mDevName, mWifiSSID, mWifiPassword;
    /**
     * Set by the first match so later advertisements are ignored; the scan timer also reads it to
     * decide whether to show not-found.
     */
    private boolean mFound = false;
    /**
     * Volatile because it is written and read on Bluetooth callback threads. Once the write
     * succeeds, a later disconnect is not reported.
     */
    private volatile boolean mWifiSent = false;

    private final BluetoothAdapter.LeScanCallback mScanCallback = (device, rssi, scanRecord) -> {
        byte[] data = ScanRecordUtil.getServiceUUID(ScanRecordUtil.ParseRecord(scanRecord));
        String hex = ScanRecordUtil.getHexString(data);
        // mFound is checked first because the callback can fire again before the scan stops.
        if (mFound || hex == null || !hex.startsWith("0C11") || device.getName() == null) {
            return;
        }
        if (!java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, 2, data.length), VERSION)) {
            return;
        }
        // With no devName extra, any matching camera is taken and its name is kept for the LAN
        // search.
        if (!TextUtils.isEmpty(mDevName) && !device.getName().equals(mDevName)) {
            return;
        }
        mFound = true;
        mDevName = device.getName();
        // connect is posted to the handler because it updates the view.
        mHandler.post(() -> connect(device));
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_add);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        tvState = findViewById(R.id.tvBleState);
        mDevName = getIntent().getStringExtra("devName");
        mWifiSSID = getIntent().getStringExtra("wifiSSID");
        mWifiPassword = getIntent().getStringExtra("wifiPassword");
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        // Bluetooth being switched off is handled like missing Bluetooth: a toast, and the page
        // closes.
        if (mAdapter == null || !mAdapter.isEnabled()) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tvState.setText(R.string.ble_searching_camera);
        mAdapter.startLeScan(mScanCallback);
        mHandler.postDelayed(() -> {
            mAdapter.stopLeScan(mScanCallback);
            if (!mFound) {
                tvState.setText(R.string.setting_wizard_page_found_device_title_2);
            }
        }, SCAN_MS);
    }

    private void connect(BluetoothDevice device) {
        // Stopping the scan before connecting keeps the callback from matching again.
        mAdapter.stopLeScan(mScanCallback);
        tvState.setText(getString(R.string.tips_setting_wizard_connecting_to_device) + " " + mDevName);
        mGatt = device.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // A connection whose service discovery cannot start is reported as a failure.
                    if (!gatt.discoverServices()) {
                        reportFailure();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !mWifiSent) {
                    reportFailure();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                BluetoothGattService service = gatt.getService(SERVICE_WIFI);
                if (service == null || service.getCharacteristics().isEmpty()) {
                    Log.w(TAG, "no Wi-Fi service on " + mDevName);
                    reportFailure();
                    return;
                }
                // The credentials go to the service's first characteristic: with SSID "Home" and
                // password "pw", that is 7 bytes.
                BluetoothGattCharacteristic ch = service.getCharacteristics().get(0);
                ch.setValue((mWifiSSID + "\0" + mWifiPassword).getBytes(StandardCharsets.UTF_8));
                if (!gatt.writeCharacteristic(ch)) {
                    reportFailure();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mWifiSent = true;
                    mHandler.post(() -> searchCamera());
                } else {
                    reportFailure();
                }
            }
        });
    }

    private void reportFailure() {
        // Posted because GATT callbacks do not arrive on the main thread.
        mHandler.post(() -> tvState.setText(R.string.setting_wizard_page_found_device_title_2));
    }

    /** The camera joins the home Wi-Fi; it is then looked for on the LAN by its number. */
    private void searchCamera() {
        tvState.setText(R.string.setting_wizard_searching_for_camera);
        // The number is the text after the first hyphen: "HD-123456" gives "123456", and a name
        // with no hyphen gives the whole name.
        String number = mDevName.substring(mDevName.indexOf('-') + 1);
        // The blocking search runs on its own thread, and its result list is handled on the main
        // thread through the handler.
        new Thread(() -> SearchDID.geInstance(this).setTimeout(2000).searchLAN(5,
                getResources().getBoolean(R.bool.lan_search_unencrypted), getResources().getBoolean(R.bool.lan_search_encrypt),
                list -> mHandler.post(() -> {
                    for (SearchLAN_Result result : list) {
                        String did = result.getDevId();
                        // A DID matches when its second hyphen-separated part equals the number;
                        // DIDs without a hyphen are skipped.
                        if (did.contains("-") && did.split("-")[1].equals(number)) {
                            long id = DatabaseHelper.addCamera(this, mDevName, did, DEFAULT_VIEW_PASSWORD);
                            Intent intent = new Intent();
                            intent.putExtra("P2PDev_id", id);
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        }
                    }
                    // An empty or unmatched result shows the not-found text and leaves the page
                    // open.
                    tvState.setText(R.string.setting_wizard_page_found_device_title_2);
                }), false)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, including the scan timeout and any queued
        // connect or search step.
        mHandler.removeCallbacksAndMessages(null);
        if (mAdapter != null) {
            mAdapter.stopLeScan(mScanCallback);
        }
        if (mGatt != null) {
            mGatt.close();
        }
    }
}
