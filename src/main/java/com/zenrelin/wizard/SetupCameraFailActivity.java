/*
 * Shows the setup failure screen with two exits. Retry leads to FirstGuideOnActivity through
 * onBackPressed, and quit opens ActivityMain with reconnect extras. The constructor sets alcStyle
 * to true, so onCreate hides the action bar and loads the alc-style layout.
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
import com.velvalia.app02hd.ActivityMain;

public class SetupCameraFailActivity extends Activity {
	private Button btnRetry = null;
	private Button btnQuit = null;
	private boolean alcStyle;

	public SetupCameraFailActivity() {
		this.alcStyle = true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.alcStyle) {
			this.getActionBar().hide();
			this.setContentView(R.layout.activity_sc_setup_camera_fail_alc_style);
		} else {
			this.setContentView(R.layout.activity_sc_setup_camera_fail);
			this.createActionBar();
		}

		this.findView();
		// The title below shows the first fail message.
		int errorCode = this.getIntent().getIntExtra("errorCode", -1);
		TextView textDesc = (TextView)this.findViewById(R.id.textTitle);
		textDesc.setText(this.getResources().getString(R.string.sc_setup_fail_title_1));
	}

	private void createActionBar() {
		ActionBar bar = this.getActionBar();
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View barView = inflator.inflate(R.layout.actionbar_sc_title, null);
		ImageButton imgBtn = (ImageButton)barView.findViewById(R.id.imgBtnBack);
		imgBtn.setVisibility(View.INVISIBLE);
		TextView textViewTitle = (TextView)barView.findViewById(R.id.textTitle);
		textViewTitle.setText(R.string.sc_title_sensor);
		bar.setCustomView(barView, new ActionBar.LayoutParams(-1, -1));
		bar.setDisplayShowCustomEnabled(true);
	}

	private void findView() {
		this.btnRetry = (Button)this.findViewById(R.id.btnRetry);
		this.btnRetry.setVisibility(View.VISIBLE);
		this.btnRetry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Retry goes through onBackPressed, overridden below to restart the guide at
				// FirstGuideOnActivity.
				SetupCameraFailActivity.this.onBackPressed();
			}
		});
		this.btnQuit = (Button)this.findViewById(R.id.btnQuit);
		this.btnQuit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent toMainIntent = new Intent();
				toMainIntent.setClass(SetupCameraFailActivity.this, ActivityMain.class);
				// Passes device index 0 and the EqualsDefaultPWD and needReconnect flags to
				// ActivityMain.
				toMainIntent.putExtra("P2PDev_index", 0);
				toMainIntent.putExtra("EqualsDefaultPWD", false);
				toMainIntent.putExtra("needReconnect", true);
				// Same flag value as onBackPressed below uses.
				toMainIntent.setFlags(335544320);
				SetupCameraFailActivity.this.startActivity(toMainIntent);
			}
		});
	}

	/**
	 * Overridden without calling super, so this screen is not finished by back; back always opens
	 * FirstGuideOnActivity instead.
	 */
	public void onBackPressed() {
		Intent toFirstIntent = new Intent();
		toFirstIntent.setClass(this, FirstGuideOnActivity.class);
		toFirstIntent.setFlags(335544320);
		this.startActivity(toFirstIntent);
	}
}
