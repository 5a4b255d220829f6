/*
 * Shows the first camera-setup guide screen, with a Next button that chooses the following setup
 * step. The alcStyle flag selects either a layout with the action bar hidden or a plain layout
 * with a custom action bar. Next compares the phone's current Wi-Fi with the camera SSID derived
 * from CommonTools.getDid(). When they match it opens NewSetupCameraActivity, otherwise
 * SelectCameraSsidActivity.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.utility.WifiInformation;
import com.velvalia.P2PDevSDK;
import com.zenrelin.CommonTools;

public class FirstGuideOnActivity extends Activity {

    /**
     * Never reassigned in this class, so the hidden-action-bar layout is used and createActionBar
     * is not reached.
     */
    private boolean alcStyle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (alcStyle) {
            getActionBar().hide();
            setContentView(R.layout.activity_sc_first_guide_on_alc_style);
        }
        else {
            setContentView(R.layout.activity_sc_first_guide_on);

            createActionBar();
        }

        findView();
    }

    /**
     * Replaces the action bar's home icon and title with an inflated view, whose back button
     * triggers onBackPressed and whose text is the sensor title.
     */
    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_sc_title, null);

        ImageButton imgBtnBack = (ImageButton) v.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView title = (TextView) v.findViewById(R.id.textTitle);
        title.setText(R.string.sc_title_sensor);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(  ActionBar.LayoutParams.MATCH_PARENT,  ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, params);

        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void findView() {
        Button btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // When the phone is already joined to this camera's SSID, the SSID selection step
                // is skipped.
                if (WifiInformation.isConnectedToSpecificSsid(FirstGuideOnActivity.this, P2PDevSDK.getCameraSsid(CommonTools.getDid()))) {
                    intent.setClass(FirstGuideOnActivity.this, NewSetupCameraActivity.class);
                }
                else {
                    intent.setClass(FirstGuideOnActivity.this, SelectCameraSsidActivity.class);
                }

                // This activity does not finish, so going back returns to the guide screen.
                startActivity(intent);
            }
        });
    }
}
