package com.zenrelin.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.utility.WifiInformation;
import com.velvalia.P2PDevSDK;
import com.zenrelin.CommonTools;

/**
 * Asks the user to join the camera's own Wi-Fi (named from its DID) in the phone's Wi-Fi settings;
 * once the phone is on it, the setup goes on in {@link NewSetupCameraActivity}.
 */
public class SelectCameraSsidActivity extends Activity {
    private String cameraSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.activity_sc_select_camera_ssid);
        // The SSID is derived from the current DID and is fixed for the life of this page.
        cameraSsid = P2PDevSDK.getCameraSsid(CommonTools.getDid());
        ((TextView) findViewById(R.id.textCameraSsid)).setText(cameraSsid);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens the system Wi-Fi settings; the user joins the network there.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first and the return from settings. finish()
        // keeps Back from returning to this page.
        if (WifiInformation.isConnectedToSpecificSsid(this, cameraSsid)) {
            Intent intent = new Intent();
            intent.setClass(this, NewSetupCameraActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
