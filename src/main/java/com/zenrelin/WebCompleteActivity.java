/*
 * Shows a static completion screen using the Wi-Fi send layout under the standard title bar.
 * findView and onResume add no behavior, so the only interaction is the back button in the bar,
 * which calls the onBackPressed inherited from BaseOmgActivity.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;

/**
 * 웹페지 호출하는 화면
 */
public class WebCompleteActivity extends BaseOmgActivity {
    private static final String TAG = "JswZenreLinTst";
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

        // Unlike the sensor screens, no title text is set on this custom bar.
        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title,null);
        ImageButton imgBtnBack = (ImageButton) mCustomView.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }
    private void findView(){


    }
    @Override
    public void onResume(){
        super.onResume();
    }
}
