/*
 * Loads the chosen camera's e-mail alert settings when the screen opens, fills the form when the
 * reply arrives, and sends the edited values back when OK is pressed. The reply listener is
 * registered before the request goes out and removed in onDestroy. It drops replies of any other
 * type or from any other device. It posts its view updates through runOnUiThread, so the callback
 * need not run on the UI thread.
 */
package com.velvalia.app02hd;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_IOCTRLGetEmailResp;
import com.p2p.extend.Ex_IOCTRLSetEmailReq;
import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;

/**
 * Screen for entering SMTP server, port, account and receiver for e-mail alerts of the camera at
 * "P2PDev_index": it opens with the camera's setting (45, answered by 46) and OK sets it (43).
 */
public class ActivityEmailSetting extends BaseActivity {
	public Button btnOK,btnCancel , btnBack;
	public EditText smtp_server, smtp_port, smtp_user, smtp_passwd;
	public EditText smtp_receiver;
	public CheckBox chkSmtpSSL;
	/**
	 * Stays 0 unless set elsewhere; onCreate compares it against 10313 to decide whether the SMTP
	 * block is hidden (at or above) or shown (below).
	 */
	public int i_fireware_version = 0;
	public InputMethodManager mInputMethodManager;
	P2PDev mCamera;
	/**
	 * Filters by both reply type and device identity, so another camera's reply cannot overwrite
	 * this form.
	 */
	private final IRecvIOCtrlListener mEmailListener = (type, code, data) -> {
		if (type != 46 || code != mCamera)
			return;
		Ex_IOCTRLGetEmailResp resp = new Ex_IOCTRLGetEmailResp();
		resp.setData(data, 0);
		runOnUiThread(() -> {
			smtp_server.setText(resp.getEmailSvr());
			// The checkbox is set before the port because checking it fires the listener that
			// rewrites the port to 465 or 25; the next line then replaces that default with the
			// port the camera reported.
			chkSmtpSSL.setChecked(resp.isSSL());
			smtp_port.setText(String.valueOf(resp.getEmailSvrPort()));
			smtp_user.setText(resp.getUsername());
			smtp_passwd.setText(resp.getPassword());
			smtp_receiver.setText(resp.getRecverMail());
		});
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.setting_adv_email);
		
		smtp_server = (EditText) findViewById(R.id.smtp_server);
		smtp_port = (EditText) findViewById(R.id.smtp_port);
		smtp_user = (EditText) findViewById(R.id.smtp_user);
		smtp_passwd = (EditText) findViewById(R.id.smtp_passwd);
		smtp_receiver = (EditText) findViewById(R.id.smtp_receiver);

		
		this.btnOK = (Button) this.findViewById(R.id.btnOK);
		btnBack = (Button) this.findViewById(R.id.btn_back);

		this.btnOK.setOnClickListener(btnOKOnClickListener);
		this.btnCancel = (Button) this.findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(btnCancelOnClickListener);		
		this.chkSmtpSSL = (CheckBox) this.findViewById(R.id.smtp_ssl_enable);
		this.mInputMethodManager = (InputMethodManager)this.getSystemService(ActivityEmailSetting.INPUT_METHOD_SERVICE);	
		
		// Set before the change listener is attached, so this initial uncheck does not overwrite
		// the port field.
		this.chkSmtpSSL.setChecked(false);
		this.chkSmtpSSL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any change of the box discards the typed port: checked gives 465, unchecked
				// gives 25.
				if(isChecked){
					smtp_port.setText("465");
				}else{
					smtp_port.setText("25");
				}
			}
		});
		
        btnBack.setOnClickListener((v) -> {
            finish();
        });

		if(i_fireware_version >= 10313){
			findViewById(R.id.email_smtp_setting).setVisibility(View.GONE);
		}else{
			findViewById(R.id.email_smtp_setting).setVisibility(View.VISIBLE);
		}
		// A missing "P2PDev_index" extra falls back to index 0, the first device in ms_devs.
		mCamera = ActivityMain.ms_devs.get(getIntent().getIntExtra("P2PDev_index", 0));
		// Registering before the request is sent means a fast reply cannot arrive while nobody is
		// listening.
		mCamera.regRecvIOCtrlListener(mEmailListener);
		// The get request carries an 8-byte zeroed payload.
		mCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_GET_EMAIL_REQ, new byte[8], 8);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops late replies from writing into the views of a destroyed screen.
		mCamera.unregRecvIOCtrlListener(mEmailListener);
	}
		
	
	private View.OnClickListener btnOKOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			mInputMethodManager = (InputMethodManager)getSystemService(ActivityEmailSetting.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String server,sport,user,passwd, receiver;

			server = smtp_server.getText().toString();
			sport = smtp_port.getText().toString();
			user = smtp_user.getText().toString();
			passwd = smtp_passwd.getText().toString();			
			receiver = smtp_receiver.getText().toString();
			Ex_IOCTRLSetEmailReq req = new Ex_IOCTRLSetEmailReq();
			// An empty port field is sent as 0; for example "" gives 0 and "587" gives 587.
			req.setSmtpSvr(server, sport.isEmpty() ? 0 : Integer.parseInt(sport));
			req.setSSL(chkSmtpSSL.isChecked());
			req.setUserPwd(user, passwd);
			req.setReceiver(receiver);
			mCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_SET_EMAIL_REQ, req.getBytes(), Ex_IOCTRLSetEmailReq.LEN_HEAD);
			
			btnOK.setBackgroundResource(R.mipmap.icon_okp);
			// The screen closes right after sending and does not wait for any confirmation from
			// the camera.
			finish();
		}
	};
	private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			mInputMethodManager = (InputMethodManager)getSystemService(ActivityEmailSetting.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			btnCancel.setBackgroundResource(R.mipmap.icon_cancelp);
			// Cancel only hides the keyboard and closes; nothing is sent to the camera.
			finish();
		}
	};
	
}
