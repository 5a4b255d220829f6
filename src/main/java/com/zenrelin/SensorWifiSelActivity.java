/*
 * Shows which Wi-Fi network the phone is currently on before the sensor setup continues. onResume
 * reads the current SSID into the text field. Tapping the field opens the system Wi-Fi settings,
 * so when the user changes network and comes back, onResume refreshes the name. The next button
 * moves on to the password reset screen, and back opens the home Wi-Fi selection screen.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;

/**
 * 동작 설명 :
 * 1회설정 - Wifi설정
 */
public class SensorWifiSelActivity extends Activity {
    private static final String TAG = "JswZenreLinTst";
    private JswOmgWebController webController;
    private TextView textWifi;
    private EditText editWifi;
    private ImageButton btnNext;
    private ImageButton btnSkip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_swificheck);
        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title,null);
        ImageButton imgBtnBack = (ImageButton) mCustomView.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textTitle=(TextView)mCustomView.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_sensor);

        actionBar.setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(SensorWifiSelActivity.this,HomeWifiSelActivity.class);
        startActivity(intent);
    }
    private void findView(){
        textWifi = (TextView) findViewById(R.id.textWifiCheck);
        editWifi = (EditText) findViewById(R.id.editWifi);
        // Placeholder text until onResume replaces it; it stays if no connection info is returned.
        editWifi.setText("XXX");
        btnNext =(ImageButton)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Wifi전송화면 호출
                Intent intent = new Intent();
                intent.setClass(SensorWifiSelActivity.this,ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
        // The field acts as a button rather than for typing; returning from the settings screen
        // triggers onResume again.
        editWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Wifi설정화면호출
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

    }
    @Override
    public void onResume(){
        super.onResume();
        //이때에 현재 가정방 wifi를 얻어온다.
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if(wifiInfo != null) {
            Log.d(TAG," Current SSID ="+wifiInfo.getSSID());
            // getSSID wraps names in double quotes, which are removed for display.
            editWifi.setText(wifiInfo.getSSID().replaceAll("\"",""));
        }
    }
}
