/*
 * Second Wi-Fi setup step: shows the home network name that HomeWifiSelActivity saved in
 * CommonTools and collects that network's password. Next stores the password in CommonTools and
 * opens SensorSetupActivity. Both values stay in CommonTools' static fields after this screen is
 * gone.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;

public class ResetPasswordActivity extends Activity {
    private static final String TAG = "JswZenreLinTst";

    private JswOmgWebController webController;
    private TextView textWifi;
    private EditText editWifi;
    private EditText editPassword;
    private ImageButton btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_wifisend);
        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // The back button on the custom bar routes through onBackPressed, which this class leaves
        // at the default behavior of finishing the activity.
        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title, null);
        ((ImageButton)mCustomView.findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void findView() {
        editPassword = (EditText) findViewById(R.id.editPassword);
        editWifi = (EditText) findViewById(R.id.editWifi);
        // Prefills from the value stored by HomeWifiSelActivity's Next button; if that step never
        // ran, the field shows the initial empty value.
        editWifi.setText(CommonTools.getStrHomeWifi());

        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only the password is saved here; edits the user makes to editWifi on this screen
                // are not written back to CommonTools.
                CommonTools.setStrWifiPassword(editPassword.getText().toString());

                Intent intent = new Intent();
                intent.setClass(ResetPasswordActivity.this, SensorSetupActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
