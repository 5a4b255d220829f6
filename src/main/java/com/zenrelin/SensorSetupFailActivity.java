/*
 * Shows the failure screen that the sensor setup opens when a step fails. Its visible retry button
 * and the back button in the action bar both call onBackPressed, which opens the home Wi-Fi
 * selection screen so the user can start the setup again.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;

/**
 * 동작 설명 :
 *   실패하면 호출되여 Wifi설정화면으로 돌아간다.
 */
public class SensorSetupFailActivity extends BaseOmgActivity{
    private static final String TAG = "JswZenreLinTst";
    private JswOmgWebController webController;
    private ImageButton btnRetry = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_sensorsetupfail);
        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Same custom title bar as the other setup screens, with the sensor title set.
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

    private void findView(){
        btnRetry=(ImageButton)findViewById(R.id.btnNext);
        // Unlike on the setup screen, the next button is shown at once here and acts as retry.
        btnRetry.setVisibility(View.VISIBLE);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Does not finish this screen; it starts the Wi-Fi selection screen instead of returning
        // to the previous one.
        Intent intent = new Intent();
        intent.setClass(SensorSetupFailActivity.this,HomeWifiSelActivity.class);
        startActivity(intent);
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
