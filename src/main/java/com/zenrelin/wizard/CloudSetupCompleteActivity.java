/*
 * Shows the screen reached after cloud setup completes: a custom action-bar title with its back
 * arrow hidden, a full CircleView, and a Next button that opens ActivityMain; the back key does
 * nothing here.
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
import com.lorsatec.view.CircleView;
import com.velvalia.app02hd.ActivityMain;

public class CloudSetupCompleteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_cloud_setup_complete);
		createActionBar();
		findView();
	}
	
	private void createActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View customNav = inflater.inflate(R.layout.actionbar_sc_title, null);
		
		ImageButton imgBtnBack = (ImageButton) customNav.findViewById(R.id.imgBtnBack);
		// INVISIBLE hides the arrow but keeps its space, so the title stays in place.
		imgBtnBack.setVisibility(View.INVISIBLE);
		
		TextView textTitle = (TextView) customNav.findViewById(R.id.textTitle);
		textTitle.setText(R.string.sc_title_sensor);
			
		actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void findView() {
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CloudSetupCompleteActivity.this, ActivityMain.class);
    	    	// Opens the first device entry with needReconnect set. CLEAR_TOP finishes any
    	    	// activities above an existing ActivityMain instance in its task.
    	    	intent.putExtra("P2PDev_index", 0);
    	    	intent.putExtra("EqualsDefaultPWD", false);
    	    	intent.putExtra("needReconnect", true);
    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    	startActivity(intent);
			}
		});
		
		CircleView cv = (CircleView) findViewById(R.id.circleView);
		cv.setBackgroundColor(0xFFFFFFFF);
		cv.setColor(0xFF8FD3F5);
        cv.setStrokeWidth(60);
        cv.setAngle(360);
	}
	
	@Override
	public void onBackPressed() {
	}
}
