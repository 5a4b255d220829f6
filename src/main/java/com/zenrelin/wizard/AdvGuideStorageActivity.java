/*
 * Shows a storage-guide screen with a custom action bar and three buttons, each wired up by
 * findView. Yes and No both open CloudSettingWeb, passing a "loadUrl" taken from the web
 * controller (the account page or the device list) and an "exitString" resource. Sign-out logs the
 * controller out, overwrites the saved web info with empty values and closes the screen. onCreate
 * sets the layout, then the action bar, then the button listeners, and only then reads the extras
 * and fetches the controller; the listeners work because they use the controller only when
 * clicked.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;

public class AdvGuideStorageActivity extends BaseOmgActivity {
	/**
	 * Stays empty when the intent has no extras; when extras exist but lack the "exitString" key,
	 * it becomes "exit".
	 */
	private String exitString = "";
	private JswOmgWebController webController;
	private Button btnYes, btnNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_adv_guidestorage);
		createActionBar();
		findView();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			exitString = bundle.getString("exitString", "exit");
		}
		webController = CommonTools.getWebController(this);
	}

	private void createActionBar() {
		ActionBar actionBar = getActionBar();
		// Hiding the home icon and title leaves only the inflated custom view visible, which is
		// turned on at the end of this method.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		// Inflated without a parent, so the layout params passed to setCustomView below decide its
		// size.
		View v = inflator.inflate(R.layout.actionbar_sc_title, null);

		ImageButton button = (ImageButton) v.findViewById(R.id.imgBtnBack);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView titleTextView = (TextView) v.findViewById(R.id.textTitle);
		titleTextView.setText(R.string.sc_title_storage);

		actionBar.setCustomView(
				v,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));

		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly; the back button, sign-out and dialog OK all end here.
		finish();
	}

	private void findView() {
		btnYes = (Button) findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AdvGuideStorageActivity.this,
						CloudSettingWeb.class);
				Bundle bundle = new Bundle();
				// CloudSettingWeb is started with two extras: the page to load and the exitString
				// for its own exit handling.
				bundle.putString("loadUrl", webController.getAccountUrl());
				bundle.putString("exitString",
						getString(R.string.exit_cloud_setting_edit_account)); // 設定webview退出時的動作
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		btnNo = (Button) findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AdvGuideStorageActivity.this,
						CloudSettingWeb.class);
				Bundle bundle = new Bundle();
				bundle.putString("loadUrl", webController.getDevListUrl());
				bundle.putString(
						"exitString",
						getString(R.string.exit_cloud_setting_device_management)); // 設定webview退出時的動作
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		Button btnSignout = (Button) findViewById(R.id.btnSignout);
		btnSignout.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webController.logout();
				// Runs after logout so the stored web info no longer matches the ended session.
				CommonTools.saveWebInfo(AdvGuideStorageActivity.this, "", "");
				onBackPressed();
			}
		});
	}

	private void showLeaveGuideStorageAlertDialog() {
		SpannableStringBuilder SS = new SpannableStringBuilder();
		String string = getResources().getString(R.string.sc_leave_guide_storage);
		SpannableString message = new SpannableString(string);
		// Colors the whole message, from index 0 to its length, opaque black.
		message.setSpan(new ForegroundColorSpan(0xff000000), 0,
				string.length(), 0);
		SS.append(message);
		AlertDialog AD = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(message)
				.setPositiveButton(R.string.btn_ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								CommonTools.addCamDevice(AdvGuideStorageActivity.this);
								onBackPressed();
								arg0.cancel();
							}
						}).create();
		// Both flags are set, so the OK button is the only way to close the dialog.
		AD.setCanceledOnTouchOutside(false);
		AD.setCancelable(false);
		AD.show();
		int color = getResources().getColor(R.color.light_blue);

		// Dialog buttons and the message view exist only after show(), so these lookups and
		// styling must come after AD.show().
		Button btnPositive = AD.getButton(DialogInterface.BUTTON_POSITIVE);
		if (btnPositive != null) {
			btnPositive.setTextColor(color);
			btnPositive.invalidate();
		}
		TextView messageText = (TextView) AD.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
