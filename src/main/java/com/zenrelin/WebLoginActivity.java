/*
 * Runs the web-account sign-in screen and reacts to the controller's login and enroll results
 * through OnOmgWebListener, registered in onCreate. Signing in shows a wait dialog and calls
 * login. A successful login saves the credentials, starts enrollment and refreshes the screen. The
 * wait dialog stays up until the enroll result dismisses it and either opens WebDevListActivity or
 * shows a failure dialog. Once logged in, resetUi locks the fields and replaces the sign-in
 * controls with a manage button that enrolls again after a confirmation.
 */
package com.zenrelin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.BaseOmgActivity;

public class WebLoginActivity  extends BaseOmgActivity implements OnOmgWebListener{
	
	private static final String TAG = "JswZenreLinTst";

	/**
	 * Set by showWaitDialog and cleared by dismissWaitDialog. Each path that shows it relies on a
	 * later callback to dismiss it: a login failure, or an enroll success or failure.
	 */
	ProgressDialog m_waitDialog = null;
	
    private JswOmgWebController webController;
    
    private EditText editPassword;
    private EditText editMail;
    private ImageButton btnSignin;
    private ImageButton btnSignout;
    private Button btnCreate;
    private Button btnForget;
    private ImageButton btnManage;
    
    private EditText editWifi;
    private RelativeLayout layoutCover;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_weblogin);
        
        webController= CommonTools.getWebController(this);
        // Registered before any button can call login or EnrollDevice, so the callbacks below
        // reach this activity.
        webController.setListener(this);

        createActionBar();
        findView();
    }

    private void createActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        
        View cview = (LayoutInflater.from(this)).inflate(R.layout.actionbar_sc_title, null);
        
        ImageButton btnBack=(ImageButton)cview.findViewById(R.id.imgBtnBack);
        btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        TextView textTitle=(TextView)cview.findViewById(R.id.textTitle);
        textTitle.setText(R.string.sc_title_storage);

        actionBar.setCustomView(cview,
        		new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }
    
    private void findView()
    {
        editPassword=(EditText)findViewById(R.id.editPassword);
        editMail=(EditText)findViewById(R.id.editMail);
        
        btnSignin=(ImageButton)findViewById(R.id.btnSignin);
        btnSignin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account=editMail.getText().toString();
				String pwd=editPassword.getText().toString();
				
				// An empty account or password does nothing and shows no message; both must be
				// non-empty to start a login.
				if(account.length()>0 && pwd.length()>0)
				{
					showWaitDialog();
					// The wait dialog is not dismissed here; onLoginFail, or after a successful
					// login the enroll callbacks, dismiss it.
					webController.login(account, pwd);
				}
			}
		});

        btnCreate=(Button)findViewById(R.id.btnCreate);
        btnCreate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent();
				lIntent.setClass(WebLoginActivity.this, WebCreateActivity.class);
				startActivity(lIntent);
			}
		});

        btnForget=(Button)findViewById(R.id.btnForget);
        btnForget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent lIntent = new Intent();
				lIntent.setClass(WebLoginActivity.this, WebForgetActivity.class);
				startActivity(lIntent);
			}
		});

        btnManage=(ImageButton)findViewById(R.id.btnManage);
        btnManage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only visible when logged in; it asks for confirmation and then enrolls again
				// without a new login.
				showConfirmEnrollDialog();
			}
		});
        
    	layoutCover=(RelativeLayout)findViewById(R.id.layoutCover);
    	// Tapping the cover hides it; resetUi also hides it once the account is logged in.
    	layoutCover.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
		});
    }

    /**
     * Confirms re-enrolling. Choosing yes shows the wait dialog and calls EnrollDevice, whose
     * callback dismisses the dialog and moves on.
     */
    private void showConfirmEnrollDialog()
    {
        SpannableStringBuilder s=new SpannableStringBuilder();
        String l_str = this.getResources().getString(R.string.sc_skip_setup);
        SpannableString ss=new SpannableString (l_str);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, l_str.length(), 0);
        s.append(ss);

        AlertDialog.Builder l_set_dlg = new AlertDialog.Builder(new ContextThemeWrapper(WebLoginActivity.this,R.style.AlertDialogCustom));
        l_set_dlg.setMessage(R.string.sc_signin_success)
    	.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showWaitDialog();
				webController.EnrollDevice();
			}
		});
        
    	AlertDialog alertdialog = l_set_dlg.create();
    	alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.show();
        
        // Dialog buttons exist only once the dialog is shown, so the color is applied after show()
        // and only if getButton returns a button.
        int color = this.getResources().getColor(R.color.light_blue);        
        Button button = alertdialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button != null)
        {
	        button.setTextColor(color);
	        button.invalidate();
        }
    }

    /**
     * Shown after a failed login, once the wait dialog is gone. OK only closes it and leaves the
     * fields editable for another attempt.
     */
    private void showLoginFailDialog()
    {
        SpannableStringBuilder s=new SpannableStringBuilder();
        String l_str = this.getResources().getString(R.string.sc_skip_setup);
        SpannableString ss=new SpannableString (l_str);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, l_str.length(), 0);
        s.append(ss);

        AlertDialog.Builder l_set_dlg = new AlertDialog.Builder(new ContextThemeWrapper(WebLoginActivity.this,R.style.AlertDialogCustom));
        l_set_dlg.setMessage(R.string.sc_signin_fail)
    	.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        
    	AlertDialog alertdialog = l_set_dlg.create();
    	alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.show();
        
        int color = this.getResources().getColor(R.color.light_blue);        
        Button button = alertdialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button != null)
        {
	        button.setTextColor(color);
	        button.invalidate();
        }
    }
    
    /**
     * Shown when enrollment fails after either a login or the manage button. OK only closes it,
     * and the screen stays as resetUi left it.
     */
    private void showEnrollFailDialog()
    {
        SpannableStringBuilder s=new SpannableStringBuilder();
        String l_str = this.getResources().getString(R.string.sc_skip_setup);
        SpannableString ss=new SpannableString (l_str);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, l_str.length(), 0);
        s.append(ss);

        AlertDialog.Builder l_set_dlg = new AlertDialog.Builder(new ContextThemeWrapper(WebLoginActivity.this,R.style.AlertDialogCustom));
        l_set_dlg.setMessage(R.string.sc_enroll_fail)
    	.setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        
    	AlertDialog alertdialog = l_set_dlg.create();
    	alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.show();
        
        int color = this.getResources().getColor(R.color.light_blue);        
        Button button = alertdialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if(button != null)
        {
	        button.setTextColor(color);
	        button.invalidate();
        }
    }

    
    /**
     * Rebuilds the screen from isLogined(). When logged in, it shows the saved account locked in
     * gray with only the manage button. Otherwise it shows blank editable fields with the sign-in,
     * create and forget buttons. setBackground(Drawable) needs API level 16, which the lint
     * suppression covers.
     */
    @SuppressLint("NewApi")
	private void resetUi()
    {
    	if(webController.isLogined())
    	{
            // Only the logged-in branch hides the cover; the other branch leaves the cover's
            // visibility as it was.
            layoutCover.setVisibility(View.GONE);
            editPassword.setText(webController.getWebPassword());
            editPassword.setBackgroundColor(getResources().getColor(R.color.sc_light_gray));
            editPassword.setTextColor(getResources().getColor(R.color.sc_dark_gray));

            editMail.setText(webController.getWebAccount());
            editMail.setBackgroundColor(getResources().getColor(R.color.sc_light_gray));
            editMail.setTextColor(getResources().getColor(R.color.sc_dark_gray));
            
            editPassword.setEnabled(false);
            editMail.setEnabled(false);
    		
            btnSignin.setVisibility(View.GONE);
            btnManage.setVisibility(View.VISIBLE);
            btnCreate.setVisibility(View.GONE);
            btnForget.setVisibility(View.GONE);
    	}
    	else
    	{
            editPassword.setText("");
            editMail.setText("");
            editPassword.setBackground(getResources().getDrawable(R.drawable.edittext_layer_gray));
            editPassword.setTextColor(getResources().getColor(R.color.black));
            editMail.setBackground(getResources().getDrawable(R.drawable.edittext_layer_gray));
            editMail.setTextColor(getResources().getColor(R.color.black));
            
            editPassword.setEnabled(true);
            editMail.setEnabled(true);
    		
            btnSignin.setVisibility(View.VISIBLE);
            btnManage.setVisibility(View.GONE);
            btnCreate.setVisibility(View.VISIBLE);
            btnForget.setVisibility(View.VISIBLE);
    	}

    }
    
    private void showWaitDialog()
    {
    	// Shows an indeterminate dialog with an empty title. Each call replaces the reference, so
    	// dismissWaitDialog closes only the latest dialog.
    	m_waitDialog=ProgressDialog.show(this, "", "Waiting", true);
		m_waitDialog.setProgressStyle(R.style.AlertDialogCustom);
    }

    private void dismissWaitDialog()
    {
    	// Must follow showWaitDialog, since m_waitDialog is null otherwise; the field is cleared
    	// so the next wait starts with a new dialog.
    	m_waitDialog.dismiss();
    	m_waitDialog=null;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the screen appears, so the fields and buttons match the controller's
		// current login state.
		resetUi();
	}

	@Override
	public void onLoginSuccess() {
        Log.d(TAG, "Login Success");

        // The credentials saved are read back from the controller, not from the edit fields.
        CommonTools.saveWebInfo(this, webController.getWebAccount(), webController.getWebPassword());
        
        // Enrollment starts at once while the wait dialog from sign-in is still showing; the
        // enroll result, not this method, dismisses it.
        webController.EnrollDevice();
        
        // Posted to the UI thread because resetUi changes views and the thread this callback runs
        // on is not fixed here.
        runOnUiThread(new Runnable(){

			@Override
			public void run() {	
		        resetUi();
			}});
	}

	@Override
	public void onLoginFail(JswOmgWebFailEnum jowfe) {
        Log.d(TAG, "Login Fail  " + jowfe.toString());
		
        runOnUiThread(new Runnable(){    	
	
			@Override
			public void run() {
		        // The wait dialog is dismissed before the failure dialog is shown, so the two do
		        // not stack.
		        dismissWaitDialog();
		        showLoginFailDialog();

			}});
	}

	@Override
	public void onEnrollSuccess() {
        Log.d(TAG, "Enroll Success ");
        runOnUiThread(new Runnable(){    	
        	
			@Override
			public void run() {
		        dismissWaitDialog();
				Intent lIntent = new Intent();
				// A successful enroll opens the device page, which chooses manage or list mode
				// from the controller's device id.
				lIntent.setClass(WebLoginActivity.this, WebDevListActivity.class);
				startActivity(lIntent);
			}});
	}

	@Override
	public void onEnrollFail(JswOmgWebFailEnum jowfe) {
        Log.d(TAG, "Enroll Fail  " + jowfe.toString());
        
        Log.d(TAG, "Enroll Success ");
        runOnUiThread(new Runnable(){    	

			@Override
			public void run() {
		        dismissWaitDialog();
				showEnrollFailDialog();
			}});
	}	
	
	@Override
	public void onBackPressed() {
		Intent lIntent = new Intent();
		lIntent.setClass(this, ActivityMain.class);
		lIntent.putExtra("P2PDev_index", 0);
		lIntent.putExtra("EqualsDefaultPWD", false);
		lIntent.putExtra("needReconnect", true);
		lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(lIntent);	
		
		return;
	}
}
