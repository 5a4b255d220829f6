package com.velvalia.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

/**
 * 添加门铃: the doorbell is set up over Bluetooth. This page takes the home Wi-Fi the doorbell is
 * to join and hands it to {@link BleDeviceAddActivity}; its result goes back to the wizard as it
 * came (RESULT_OK with "P2PDev_id" once the doorbell is saved). "Add by DID" answers 1, which the
 * wizard takes as a request to open the add-by-DID screen.
 */
public class BleDeviceWizardActivity extends BaseActivity {
    private static final int REQ_CODE_ADD = 1;
    private EditText edtWifiName, edtWifiPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_wizard);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        edtWifiName = findViewById(R.id.et_wifi_name);
        edtWifiPassword = findViewById(R.id.et_wifi_password);
        edtWifiName.setText(new NetworkHelper(getApplicationContext()).getNowSSIDWithIpVisible());
        findViewById(R.id.btn_set_wifi).setOnClickListener(v -> {
            // Only the name must be non-empty; an empty password is passed through.
            if (TextUtils.isEmpty(edtWifiName.getText().toString())) {
                Toast.makeText(this, R.string.setting_wizard_page_network_config_text_4, Toast.LENGTH_SHORT).show();
                return;
            }
            // No "devName" is passed, so the next page accepts any camera with the right
            // advertisement.
            Intent intent = new Intent(this, BleDeviceAddActivity.class);
            intent.putExtra("wifiSSID", edtWifiName.getText().toString());
            intent.putExtra("wifiPassword", edtWifiPassword.getText().toString());
            startActivityForResult(intent, REQ_CODE_ADD);
        });
        findViewById(R.id.btnAddDeviceByDid).setOnClickListener(v -> {
            // 1 is Activity.RESULT_FIRST_USER.
            setResult(1);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result (back pressed, or nothing found and then back) keeps this page open
        // for another try. Any other result is passed on.
        if (requestCode == REQ_CODE_ADD && resultCode != RESULT_CANCELED) {
            setResult(resultCode, data);
            finish();
        }
    }
}
