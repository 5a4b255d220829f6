/*
 * Runs a camera setup wizard. The user enters a home Wi-Fi SSID and password, optionally picking
 * one from a scan of 2.4 GHz networks. A chain of messages on `handler` then sends those
 * credentials to the camera over HTTP, joins the phone to that network and opens a P2P session to
 * the camera, while a CircleView arc shows progress. Each step posts the next one, and a failing
 * step hands off to SetupCameraFailActivity with a numeric code. SDK callbacks are forwarded to
 * `p2pHandler`, which reports success, authentication failure or the reply to a password change.
 * `mCamera` is shared by the UI thread, a worker thread and a countdown timer, and is written only
 * inside blocks synchronized on the activity.
 */
package com.zenrelin.wizard;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.utility.DisplayInformation;
import com.lorsatec.utility.WifiHelper;
import com.lorsatec.utility.WifiHelper.Listener;
import com.lorsatec.view.CircleView;
import com.lorsatec.view.CircleViewAnimation;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDevSDK;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.Alert;
import com.velvalia.app02hd.DlgWaitSetAdv;
import com.zenrelin.CommonTools;
import com.zenrelin.GuideStorageActivity;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.sdk.JswP2PZenreLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsw.android.os.CountDownTimer;

public class NewSetupCameraActivity extends Activity implements IAVListener, IRecvIOCtrlListener {

	/**
	 * The camera's starting password. Next forces a password change while the web controller still
	 * holds this value, and the change dialog refuses it as the new password.
	 */
	private static final String DEFAULT_PWD = "123456";
	/**
	 * Set by setupComplete. Together with isAuthFail it makes the retry timer stop instead of
	 * reconnecting or reporting a timeout.
	 */
	private boolean isConnectSuccess = false;
	/**
	 * Set when p2pHandler receives 5004, so the retry timer stops once setupFail(4) has already
	 * run.
	 */
	private boolean isAuthFail = false;
	
	/**
	 * Step codes for `handler`. Steps 3 through 6 each queue the next one, and SETUP_SUCCESS is
	 * queued from p2pHandler's 5099 case.
	 */
	private final static int SETUP_ENTER_WIFI_SSID_PASSWORD = 3;
	private final static int SETUP_SEND_HTTP_COMMAND = 4;
	private final static int SETUP_CONNECT_SPECIFIED_WIFI = 5;
	private final static int SETUP_P2P_CONNECT = 6;
	private final static int SETUP_SUCCESS = 7;
	
	private EditText editNetwork;
	private EditText editPassword;
	private TextView textDesc;
	private TextView textWait;
	private JswOmgWebController webController;
	private WifiScanReceiver wifiReciever;
	private DlgWaitSetAdv dialogScanning;
	/**
	 * SSIDs from the latest scan. The list is cleared when each scan starts and is also the
	 * backing list of the adapter in showSearchResult, so a list position indexes straight into
	 * it.
	 */
	private ArrayList<String> wifiSsidArray = new ArrayList<String>();
	private Button btnOk = null;
	private ImageButton imgBtnBack = null;
	private ImageButton btnShowPassword = null;
	private AlertDialog alertDialog = null;
	private AlertDialog wifiAlertDialog = null;
    private CircleView circleView;
    private CircleViewAnimation circleViewAnimation;
    /**
     * The live P2P session. It is created in SETUP_P2P_CONNECT and released by goToNextActivity,
     * goToMain, setupFail and the 5004 case, each of which stops it and sets the field to null
     * under the activity lock.
     */
    private P2PDevSDK mCamera = null;
    /**
     * Set only after the change command was sent with a positive result. p2pHandler copies it into
     * the web controller when the camera's reply reports success.
     */
    private String newPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().hide();
		setContentView(R.layout.activity_sc_setup_camera_new_alc_style);
		
		// Supplies the device ID and password for the P2P session and the password compared with
		// DEFAULT_PWD when Next is tapped.
		webController = CommonTools.getWebController(this);
		
		findView();
		
		// Must follow findView, because startRunSetup sets circleView's angle and then queues the
		// first step, which opens the Wi-Fi entry dialog.
		startRunSetup();
	}
	
	/**
	 * Puts a custom title view in the action bar with its back button hidden, in place of the home
	 * icon and the default title.
	 */
	private void createActionBar() {
		ActionBar actionbar = getActionBar();
		
		actionbar.setDisplayShowHomeEnabled(false); 
		actionbar.setDisplayShowTitleEnabled(false); 

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_sc_title, null); 
	
		imgBtnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
		imgBtnBack.setVisibility(View.INVISIBLE);

		TextView textview = (TextView) v .findViewById(R.id.textTitle);
		textview.setText(R.string.sc_title_sensor);
		
		// MATCH_PARENT in both directions lets the custom view fill the whole bar.
		actionbar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionbar.setDisplayShowCustomEnabled(true);
	}
	
	private void findView() {
		
		btnOk = (Button) findViewById(R.id.btnNext);
		// Next stays hidden until setupComplete shows it, so the user cannot leave before the P2P
		// session reports success.
		btnOk.setVisibility(View.GONE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the default password is still in use, the user must set a new one. That
				// path leaves through goToMain after the camera confirms, instead of going to the
				// storage guide.
				if( webController.getPassword().equals(DEFAULT_PWD) )
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showChangeSecurityCodeAlertDialog();							
						}
					});
				}
				else
				{
					goToNextActivity();
				}
			}
		});
		
		circleView = (CircleView) this.findViewById(R.id.circleView);
		circleView.setBackgroundColor(Color.WHITE);
		circleView.setColor(0xFF8FD3F5);
		circleView.setStrokeWidth(60);

		textDesc = (TextView) this.findViewById(R.id.textDest);
		
		textWait = (TextView) this.findViewById(R.id.textWait);
	}
	
	/**
	 * Releases the P2P session before opening the storage guide, so no further SDK callbacks reach
	 * this activity. The activity is not finished here.
	 */
	private void goToNextActivity() {
		// Locks the same monitor as every other write to mCamera, so the retry timer cannot call
		// startConn on a session that is being torn down.
		synchronized(NewSetupCameraActivity.this)
		{
			if( mCamera != null)
			{
				mCamera.unregRecvIOCtrlListener(this);
				mCamera.unregAVListener(NewSetupCameraActivity.this);
				mCamera.stopConn(false);
				mCamera = null;
			}
		}

		Intent intent = new Intent();
		intent.setClass(this, GuideStorageActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Releases the session, then opens the main screen for device index 0 with extras for the
	 * default-password state and a reconnect request. CLEAR_TOP with NEW_TASK clears any
	 * activities above an existing ActivityMain instance.
	 */
	private void goToMain() {
		
		synchronized(NewSetupCameraActivity.this)
		{
			if( mCamera != null)
			{
				mCamera.unregRecvIOCtrlListener(this);
				mCamera.unregAVListener(NewSetupCameraActivity.this);
				mCamera.stopConn(false);
				mCamera = null;
			}
		}
		
		Intent intent = new Intent();
		intent.setClass(this, ActivityMain.class);
		intent.putExtra("P2PDev_index", 0);
		intent.putExtra("EqualsDefaultPWD", false);
		intent.putExtra("needReconnect", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}
	
	/**
	 * The empty override ignores the back key, so the wizard cannot be left part way through.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void startRunSetup() {
		
		circleView.setAngle(5);
		
		// Even with no delay, the message is handled only after onCreate returns and the main
		// looper reaches it, so the dialog opens once the layout is set up.
		Message msg = handler.obtainMessage();
		msg.what = SETUP_ENTER_WIFI_SSID_PASSWORD;
		handler.sendMessage(msg);
	}
	
	/**
	 * Created during field initialisation on the UI thread, so it handles messages on the main
	 * looper. Across the steps the arc goes to 5 at start, 30 after Wi-Fi entry, 60 after HTTP,
	 * 180 after joining Wi-Fi, toward 355 during P2P and 360 on success.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
			case SETUP_ENTER_WIFI_SSID_PASSWORD:
				
				showEnterWifiAlertDialog();
				break;
			case SETUP_SEND_HTTP_COMMAND:
				
				// The arc creeps toward 60 over 5 s while the HTTP call runs. An earlier reply
				// restarts the animation to 60 with a 500 ms duration.
				setCircle(60, 5000);
				
				// The HTTP call blocks, so it runs on a new thread. setCircle and setupFail both
				// move their UI work through runOnUiThread, and posting to `handler` works from
				// any thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// A false result from httpSetWifi ends the wizard with error code 1.
						if( sendHttpCmd() == false )
							setupFail(1);
						else
						{
							setCircle(60, 500);
							Message msg = handler.obtainMessage();
							msg.what = SETUP_CONNECT_SPECIFIED_WIFI;
							handler.sendMessageDelayed(msg, 500);
						}
					}
				}).start();
				
				break;
			case SETUP_CONNECT_SPECIFIED_WIFI:
				
				// The three-argument form sweeps from 60 to 180 over 45 s, so the arc keeps moving
				// while WifiHelper joins the home network.
				setCircle(60, 180, 45000);
				
				// A new WifiHelper is made for each attempt. Success queues SETUP_P2P_CONNECT
				// after 500 ms, and failure ends the wizard with error code 2, whatever the reason
				// value. It joins with the SSID and password stored by the dialog's OK button.
				WifiHelper wifiHelper = new WifiHelper(NewSetupCameraActivity.this);
				wifiHelper.setListener(new Listener() {
					
					@Override
					public void onConnectedSuccess() {
						setCircle(180, 500);
						
						Message msg = handler.obtainMessage();
						msg.what = SETUP_P2P_CONNECT;
						handler.sendMessageDelayed(msg, 500);
					}
					
					@Override
					public void onConnectedFail(int reason) {
						setCircle(180, 500);
						setupFail(2);
					}
				});
				wifiHelper.connect(CommonTools.getStrHomeWifi(), CommonTools.getStrWifiPassword());
				
				break;
			case SETUP_P2P_CONNECT:
				
				// The 120 s sweep from 180 to 355 matches the retry timer below and leaves the
				// last 5 degrees for the 5099 success callback.
				setCircle(180, 355,120000);

				synchronized(NewSetupCameraActivity.this)
				{
					// The static flag and the SDK initialisation are set just before the session
					// is created. The push_type string resource chooses which of the two init
					// calls runs.
					P2PDevSDK.ms_bNetworkAvailable = true;
					String strPushSettings = NewSetupCameraActivity.this.getResources().getString(R.string.push_type);
					if(strPushSettings.equals("JPUSH") ){
						P2PDevSDK.initAllForAliYun();
					}else{
						P2PDevSDK.initAll();
					}
					mCamera = new P2PDevSDK(NewSetupCameraActivity.this);
					mCamera.setCam_name("ZenreLin");
					mCamera.setDev_id1(webController.getDid());
					mCamera.setView_pwd(webController.getPassword());
					// assembleUID runs after the device ID and password are set. Listeners are
					// registered before startConn, so callbacks from the first attempt reach this
					// activity.
					mCamera.assembleUID();
					mCamera.regAVListener(NewSetupCameraActivity.this);
					mCamera.regRecvIOCtrlListener(NewSetupCameraActivity.this);
					mCamera.startConn(0);
				}
				
				// Retry the connection every 5 seconds for up to 2 minutes.
				CountDownTimer countDownTimer = new CountDownTimer( 120000, 5000){
					// The timer's own flag makes later ticks or a finish do nothing once it has
					// stopped itself.
					boolean cancelled = false;
					@Override
					public void onFinish() {
						// When time runs out with neither success nor authentication failure seen,
						// the wizard fails with code 3. Otherwise the timer only stops.
						if (!isAuthFail && !isConnectSuccess) {
							if (!cancelled) {
								setupFail(3);
								return;
							}
						}
						cancelled = true;
						cancel();
					}

					@Override
					public void onTick(long millisUntilFinished) {
						// While the outcome is still open, each tick, 5000 ms apart within the
						// 120000 ms window, calls startConn again on the same session.
						if (!isAuthFail && !isConnectSuccess) {
							if (!cancelled) {
								// The lock and null check are needed because setupFail, goToMain
								// or the 5004 case may release the session between ticks.
								synchronized (NewSetupCameraActivity.this) {
									if (mCamera != null) {
										mCamera.startConn(0);	
									}
								}
								return;								
							}
						}
						
						// Once success or authentication failure is recorded, the next tick
						// cancels the timer instead of reconnecting.
						cancelled = true;
						cancel();
					}
				};
				countDownTimer.start();			
				
				break;
			case SETUP_SUCCESS:
				setupComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The two-argument CircleViewAnimation takes only the target angle. clearAnimation first drops
	 * any running animation, so two never drive the arc at once, and runOnUiThread lets worker
	 * threads and SDK callbacks call this.
	 */
	private void setCircle(final int newAngle, final long duration) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				circleView.clearAnimation();
				circleViewAnimation = new CircleViewAnimation(circleView, newAngle);
				circleViewAnimation.setDuration(duration);
				circleView.startAnimation(circleViewAnimation);					
			}
		});
	}

	/**
	 * Like the two-argument form, but the sweep starts from oldAngle. Long steps use it so the arc
	 * covers the whole range over the step's duration.
	 */
	private void setCircle(final int oldAngle, final int newAngle, final long duration) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				circleView.clearAnimation();
				circleViewAnimation = new CircleViewAnimation(circleView, oldAngle, newAngle);
				circleViewAnimation.setDuration(duration);
				circleView.startAnimation(circleViewAnimation);					
			}
		});
	}
	
	/**
	 * Any earlier Wi-Fi dialog is dismissed first, so only one is ever open. Canceling is disabled
	 * both by touch outside and by the back key, so the OK button is the only way forward.
	 */
	private void showEnterWifiAlertDialog() {
		View view = LayoutInflater.from(this).inflate( R.layout.activity_sc_select_wifi_network, null);
		
		if (wifiAlertDialog != null ) {
			wifiAlertDialog.dismiss();
			wifiAlertDialog = null;
		}

	    wifiAlertDialog = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.AlertDialogCustom)).setView(view).create();
	    
		findEnterWifiAlertDialogView(view);	
		
		wifiAlertDialog.setCanceledOnTouchOutside(false);
	    wifiAlertDialog.setCancelable(false);
	    // requestWindowFeature has to come before show(), because the window's features are fixed
	    // once its content is installed.
	    wifiAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wifiAlertDialog.show();
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(wifiAlertDialog.getWindow().getAttributes());
		
		// Only the height changes, to 19/24 of the screen height. For example, 1920 px tall gives
		// 1920 * 19 / 24 = 1520 px, and the width keeps the copied value.
		lp.height = DisplayInformation.getHeightPixels(this) * 19 / 24;
		
		wifiAlertDialog.getWindow().setAttributes(lp);
	}
	
	
	/**
	 * Binds the views inside the inflated dialog layout. It is called after wifiAlertDialog is
	 * created, because the OK handler dismisses that field and clears it.
	 */
	private void findEnterWifiAlertDialogView( View view) {
		
		editNetwork = (EditText) view.findViewById( R.id.editNetwork);
		editNetwork.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			   // The hint shows only while the field lacks focus, so it is cleared as soon as the
			   // user starts typing.
			   if(!hasFocus)
			   {
				   editNetwork.setHint(R.string.sc_network_hint);
			   }
			   else
			   {
				   editNetwork.setHint("");
			   }	
			}
		});
		
				
		editPassword = (EditText) view.findViewById( R.id.editPassword);
		editPassword.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			   if(!hasFocus)
			   {
				   editPassword.setHint(R.string.sc_password_hint);
			   }
			   else
			   {
				   editPassword.setHint("");
			   }	
			}
		});

		ImageButton imgbtnOk = (ImageButton) view.findViewById( R.id.btnNext);
		imgbtnOk.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty SSID is refused with a message and the dialog stays open. An empty
				// password is accepted and stored as it is.
				if(editNetwork.getText().toString().length() == 0)
		    	{  		
					showNullWifiAlertDialog();
					return;
		    	}
				
				// Stored through CommonTools, where sendHttpCmd and the Wi-Fi join step read them
				// back.
				CommonTools.setStrHomeWifi(editNetwork.getText().toString());
				CommonTools.setStrWifiPassword(editPassword.getText().toString());
				
				wifiAlertDialog.dismiss();
				wifiAlertDialog = null;
				
				setCircle(30, 500);
				
				Message msg = handler.obtainMessage();
				msg.what = SETUP_SEND_HTTP_COMMAND;
				// The 500 ms delay lets the arc reach 30 before the HTTP step starts its own
				// animation.
				handler.sendMessageDelayed(msg, 500);
				
			}
		});
		
		ImageButton imgbtnSearchWifi = (ImageButton) view.findViewById( R.id.btnSearchWifi);
		imgbtnSearchWifi.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scanWifiAp();
			}
		});
		
		btnShowPassword = (ImageButton)view.findViewById(R.id.btnShowPassword);
		btnShowPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The full input type is compared. The exact hidden-password combination switches
                // to visible, and any other value switches back to hidden.
                if(editPassword.getInputType()==(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) )
                {    
                	editPassword.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                	btnShowPassword.setImageResource(R.mipmap.icon_eye_show_field);
                }    
                else
                {
                	editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                	btnShowPassword.setImageResource(R.mipmap.icon_eye_hide_field);
                }

                // The filter is installed only when the eye button is tapped. From then on, text
                // containing a character not listed in rule_wifi_password is rejected. setFilters
                // replaces any filters already on the field.
                editPassword.setFilters(new InputFilter[]{wifiPasswordFilter});
                // Puts the cursor after the last character once the input type has changed.
                editPassword.setSelection(editPassword.getText().length());
			}
		});
	}
	
	/**
	 * Builds a centred message with black text. The button colour and the message gravity are set
	 * after show(), because AlertDialog creates those views only when it is shown.
	 */
	private void showNullWifiAlertDialog() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String strText = this.getResources().getString(R.string.sc_null_wifi);
		SpannableString ss1=new SpannableString(strText);
		ss1.setSpan(new ForegroundColorSpan( Color.BLACK ), 0, strText.length(), 0);
		ssb.append(ss1);
		
		alertDialog = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(ss1)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();

		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.show();
		
		int iColor = this.getResources().getColor(R.color.light_blue); 
		Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if(btn!=null)
		{
			btn.setTextColor(iColor);
			btn.invalidate();
		}
		
		TextView txtView = (TextView)alertDialog.findViewById(android.R.id.message);
		txtView.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Shows a wait dialog that cannot be canceled, registers for scan results, clears the old
	 * SSIDs, starts a scan and arms runnableSHiwWifi as a 7 s fallback. Whichever comes first, the
	 * broadcast or the timeout, collects the results.
	 */
	private void scanWifiAp() {
		
		dialogScanning = new DlgWaitSetAdv( NewSetupCameraActivity.this, 100, R.string.tips_scanning, null);
		dialogScanning.setCancelable(false);
		
		dialogScanning.show();
		
		WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiReciever = new WifiScanReceiver();
        this.registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        
        wifiSsidArray.clear();
        
        wifiManager.startScan();
        
        handler.postDelayed(runnableSHiwWifi, 7000);
	}

	/**
	 * Runs on handler's looper. It unregisters the scan receiver, gathers the matching SSIDs, then
	 * closes the wait dialog and shows the list.
	 */
	private Runnable runnableSHiwWifi = new Runnable() {

		@Override
		public void run() {
				NewSetupCameraActivity.this.unregisterReceiver(wifiReciever);
				
				WifiManager wifiManager = (WifiManager) NewSetupCameraActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> wifiList = wifiManager.getScanResults();
						
				for( int i  = 0; i < wifiList.size(); i++){
					int iFrequence = wifiList.get(i).frequency;
					
					// Keeps frequencies from 2400 through 2500 MHz, so 2437 is kept and 5180 is
					// dropped. SSIDs that isCameraAp matches are left out. An SSID reported by
					// several results is added once for each result.
					if((iFrequence >= 2400) && (iFrequence <= 2500) && !P2PDevSDK.isCameraAp(wifiList.get(i).SSID))
					{
						wifiSsidArray.add( wifiList.get(i).SSID );
					}
				}

				NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if( dialogScanning != null ){
							dialogScanning.dismiss();
							dialogScanning = null;
						}

						showSearchResult();
					}
				});
		}

	};
	
	/**
	 * When results arrive, it removes the pending 7 s fallback and posts the collector at once, so
	 * the results are read right away instead of after the full wait.
	 */
	private class WifiScanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.removeCallbacks(runnableSHiwWifi);
			handler.post(runnableSHiwWifi);
		}
	}
	
	/**
	 * Limits each new-password field to 15 characters.
	 */
	private InputFilter maxLengthFilter = new LengthFilter(15); 
	/**
	 * If any inserted character is missing from rule_security_code, the whole insertion is
	 * dropped: returning "" discards the new text, and returning null keeps it unchanged. For
	 * example, a pasted three-character chunk with one disallowed character inserts nothing.
	 */
	private InputFilter digitsAndNumbersFilter = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String securityCodeRules = NewSetupCameraActivity.this.getText(R.string.rule_security_code).toString();
			char[] pattern = securityCodeRules.toCharArray();
			for (int i = start; i < end; i++)  
            {  
                if (!new String(pattern).contains(String.valueOf(source.charAt(i))))  
                {  
                    return "";  
                }   
            }  
            return null;  
		}
	};
	
	/**
	 * Same check as above, using the characters listed in rule_wifi_password.
	 */
	private InputFilter wifiPasswordFilter = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String securityCodeRules = NewSetupCameraActivity.this.getText(R.string.rule_wifi_password).toString();
			char[] pattern = securityCodeRules.toCharArray();
			for (int i = start; i < end; i++)  
            {  
                if (!new String(pattern).contains(String.valueOf(source.charAt(i))))  
                {  
                    return "";  
                }   
            }  
            return null;  
		}
	};

	/**
	 * Builds the SSID list in code inside a themed layout. The adapter wraps wifiSsidArray itself
	 * and forces black item text on the white background.
	 */
	private void showSearchResult() {
		
		ActionBar.LayoutParams  param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = new LinearLayout(new ContextThemeWrapper(this, R.style.CustomListView)); 
		linearLayout.setLayoutParams(param);
				
		ListView listview = new ListView(this);
		listview.setLayoutParams(param);
		listview.setBackgroundColor(Color.WHITE);
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
		listview.setDividerHeight(2);
		listview.setFadingEdgeLength(1);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, wifiSsidArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text1 = (TextView) view .findViewById(android.R.id.text1);
				text1.setTextColor(Color.BLACK);
				return view;
			}
		};
		listview.setAdapter(adapter);
		
		linearLayout.addView(listview);		

		alertDialog = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.ListDialogCustom))
				.setView(linearLayout)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		// The dialog is stored in the shared alertDialog field. showChangeSecurityCodeAlertDialog
		// later dismisses whatever that field holds.
		alertDialog.setCanceledOnTouchOutside(false);
		
		alertDialog.show();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
  	  
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {   
               				
				// The position indexes wifiSsidArray directly, since the adapter is backed by that
				// same list.
				String wifi = wifiSsidArray.get( position);
				
				// Choosing a different SSID fills the field and clears the password. Choosing the
				// one already entered keeps the typed password.
				if(!wifi.equals(editNetwork.getText().toString()))
				{
					editNetwork.setText( wifi );
					editPassword.setText("");
				}
				
				alertDialog.dismiss();
			}   
        });   
	}
	
	/**
	 * Blocks until httpSetWifi returns, so it is called only from the worker thread in
	 * SETUP_SEND_HTTP_COMMAND.
	 */
	private boolean sendHttpCmd() {
		return JswP2PZenreLin.httpSetWifi(CommonTools.getStrHomeWifi(), CommonTools.getStrWifiPassword());
	}
	
	/**
	 * Releases the session under the lock, then opens the failure screen with the code: 1 for
	 * HTTP, 2 for joining Wi-Fi, 3 for the P2P timeout and 4 for the 5004 callback. It can be
	 * called from any thread, and this activity is not finished.
	 */
	public void setupFail(final int errorCode) {
		
		synchronized(NewSetupCameraActivity.this)
		{
			if( mCamera != null)
			{
				mCamera.unregRecvIOCtrlListener(this);
				mCamera.unregAVListener(NewSetupCameraActivity.this);
				mCamera.stopConn(false);
				mCamera = null;
			}
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(NewSetupCameraActivity.this, SetupCameraFailActivity.class);
				intent.putExtra("errorCode", errorCode);
				NewSetupCameraActivity.this.startActivity(intent);			
			}
		});
		
	}
	
	/**
	 * The flag stops the retry timer on its next tick. The UI changes then show Next and the
	 * success text and hide the waiting text.
	 */
	public void setupComplete() {
		
		isConnectSuccess = true;

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				btnOk.setVisibility(View.VISIBLE);
				textDesc.setText(R.string.sc_setup_success);
				textWait.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Replaces whatever alertDialog holds with the password-change dialog, which cannot be
	 * canceled. It is sized to 2/3 of the screen height with a width of 0.715 times that height.
	 * On a 1920 px screen that gives 1280 px high and (int) 915.2 = 915 px wide.
	 */
	public void showChangeSecurityCodeAlertDialog() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sc_resetpwd, null);
		
		if (alertDialog != null ) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		AlertDialog.Builder alertDlgChangeSecurityCode = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_DialogWhenLarge);
		alertDlgChangeSecurityCode.setView(view);
		
		alertDialog = alertDlgChangeSecurityCode.create();
		
		findChangeSecurityCodeAlertDialogView(view);
		
		alertDialog.setCanceledOnTouchOutside(false);
	    alertDialog.setCancelable(false);
	    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		
		lp.copyFrom(alertDialog.getWindow().getAttributes());		
        lp.height = DisplayInformation.getHeightPixels(this) * 2 / 3;
        lp.width = (int)(lp.height * 0.715);
         
		alertDialog.getWindow().setAttributes(lp);
	}
	
	private void findChangeSecurityCodeAlertDialogView(View view) {
		final EditText edtNewPassword = (EditText) view.findViewById( R.id.edtNewPassword);
		edtNewPassword.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			   if(!hasFocus)
			   {
				   edtNewPassword.setHint(R.string.sc_hint_enter_new_code);
			   }
			   else
			   {
				   edtNewPassword.setHint("");
			   }	
			}
		});
		
		final EditText edtConfirmPassword = (EditText) view.findViewById( R.id.edtConfirmPassword);
		edtConfirmPassword.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			   if(!hasFocus)
			   {
				   edtConfirmPassword.setHint(R.string.sc_hint_confirm_again);
			   }
			   else
			   {
				   edtConfirmPassword.setHint("");
			   }	
			}
		});

		ImageButton btnSave = (ImageButton) view.findViewById( R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strNewPassword = edtNewPassword.getText().toString();
				String strConfirmPassword = edtConfirmPassword.getText().toString();
				
				// The checks run in order: both fields filled, new password not the default, both
				// entries equal. Each failure shows a toast and leaves the dialog open.
				if(strNewPassword.length() == 0 || strConfirmPassword.length() == 0)
				{
					Alert.showToast(NewSetupCameraActivity.this, NewSetupCameraActivity.this.getText(R.string.tips_all_field_can_not_empty).toString());
					return;
				}	
				
				if(strNewPassword.equals(DEFAULT_PWD))
				{
					Alert.showToast(NewSetupCameraActivity.this, NewSetupCameraActivity.this.getText(R.string.tips_fail_set_password).toString());
					return;
				}
				
				if(!strNewPassword.equals(strConfirmPassword))
				{
					Alert.showToast(NewSetupCameraActivity.this, NewSetupCameraActivity.this.getText(R.string.tips_new_passwords_do_not_match).toString());
					return;
				}
				
				synchronized(NewSetupCameraActivity.this)
				{
					if( mCamera != null)
					{
						// old password in bytes 0-31, new password in bytes 32-63
						byte[] data = new byte[64];
						Arrays.fill(data, (byte) 0x00);
						// getBytes uses the platform default charset, so the bytes written depend
						// on that encoding.
						final byte[] old_password = DEFAULT_PWD.getBytes();
						System.arraycopy(old_password, 0, data, 0, old_password.length);
						final byte[] new_password = strNewPassword.getBytes();
						System.arraycopy(new_password, 0, data, 32, new_password.length);
						// Command 21 sends the 64-byte buffer. A positive return records
						// newPassword, and the camera's answer is handled when message 22 reaches
						// p2pHandler.
						if( mCamera.sendIOCtrl_outer( 21, data, data.length) > 0 )
							newPassword = strNewPassword;
						else
							Alert.showToast(NewSetupCameraActivity.this, NewSetupCameraActivity.this.getText(R.string.tips_fail_set_password).toString());
					}
					else
					{
						Alert.showToast(NewSetupCameraActivity.this, NewSetupCameraActivity.this.getText(R.string.tips_fail_set_password).toString());
					}
				}
			}
		});
		
		final ImageButton btnShowNewPassword = (ImageButton)view.findViewById(R.id.btnShowNewPassword);
		btnShowNewPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(edtNewPassword.getInputType()==(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) )
                {    
                	edtNewPassword.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                	btnShowNewPassword.setImageResource(R.mipmap.icon_eye_show_field);
                }    
                else
                {
                	edtNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                	btnShowNewPassword.setImageResource(R.mipmap.icon_eye_hide_field);
                }

				// Both filters are installed on the first eye tap and replace any earlier ones:
				// characters from rule_security_code only, at most 15.
				edtNewPassword.setFilters(new InputFilter[]{digitsAndNumbersFilter,maxLengthFilter});
            	edtNewPassword.setSelection(edtNewPassword.getText().length());		                
			}
		});
		
		final ImageButton btnShowConfirmPassword = (ImageButton)view.findViewById(R.id.btnShowConfirmPassword);
		btnShowConfirmPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(edtConfirmPassword.getInputType()==(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) )
                {    
                	edtConfirmPassword.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                	btnShowConfirmPassword.setImageResource(R.mipmap.icon_eye_show_field);
                }    
                else
                {
                	edtConfirmPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                	btnShowConfirmPassword.setImageResource(R.mipmap.icon_eye_hide_field);
                }

            	edtConfirmPassword.setFilters(new InputFilter[]{digitsAndNumbersFilter,maxLengthFilter});
            	edtConfirmPassword.setSelection(edtConfirmPassword.getText().length());		                
			
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Repacks the SDK status callback into a p2pHandler message, so each status code is handled on
	 * the main looper.
	 */
	@Override
	public void updateAVInfo(int arg0, Object arg1, int arg2, final int arg3) {
		Message msg = p2pHandler.obtainMessage();
		msg.what = arg0;
		msg.arg1 = arg2;
		msg.arg2 = arg3;
		msg.obj = arg1;
		p2pHandler.sendMessage(msg);
	}
	
	@Override
	public void updateAVInfo2(final int arg0, final Object arg1, final int arg2,
			final int arg3) {
		
	}

	@Override
	public void updateVFrame(Bitmap bitmap, Object obj) {
		
	}

	/**
	 * The payload goes into a Bundle under "data". With a null payload no bundle entry is added,
	 * and p2pHandler sees a null result.
	 */
	@Override
	public void onRecvIOCtrlData(final int arg0, final Object arg1, final byte[] data) {
		Message msg = p2pHandler.obtainMessage();
		msg.what = arg0;
		msg.obj = arg1;
		if( data != null )
		{
			Bundle data_b = new Bundle();
			data_b.putByteArray("data", data);
			msg.setData(data_b);
		}
		p2pHandler.sendMessage(msg);
	}
	
	private Handler p2pHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message.getData creates an empty Bundle when none was set, so result stays null for
			// messages without a payload.
			byte[] result = null;
			Bundle data = msg.getData();
			if (data != null)
				result = data.getByteArray("data");
			switch (msg.what) {
			case 22:		// set password response
				if(result != null)
				{
					// A zero first byte counts as success: the password is saved, the device is
					// added and the main screen opens. A nonzero byte shows a failure toast and
					// leaves the dialog open. Nothing happens if the session is already gone.
					if(result[0] == 0)
					{
						if( mCamera != null)
						{
							// password changed, save it and go to the main screen
							webController.setPassword(newPassword);
							CommonTools.addCamDevice(NewSetupCameraActivity.this);
							goToMain();
						}
					}
					else if( result[0] != 0 )
						Alert.showToast(NewSetupCameraActivity.this, NewSetupCameraActivity.this.getText(R.string.tips_fail_set_password).toString());
				}							
				break;
			case 5004:
				// The flag is set before the session is stopped, so the retry timer stops instead
				// of reconnecting. mCamera is already null when setupFail runs, so setupFail only
				// opens the failure screen.
				isAuthFail = true;
				synchronized(NewSetupCameraActivity.this)
				{
					if( mCamera != null)
					{
						mCamera.stopConn(false);
						mCamera = null;
					}
				}
				setupFail(4);
				break;
			// Completes the arc to 360 and calls changeDateTime on the session if there is one.
			// SETUP_SUCCESS is queued after 500 ms, so the arc finishes before the success text
			// appears.
			case 5099:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setCircle(360, 500);
					}
				});
				
				if( mCamera != null )
					mCamera.changeDateTime();
				
				Message msg_comm = handler.obtainMessage();
				msg_comm.what = SETUP_SUCCESS;
				handler.sendMessageDelayed(msg_comm, 500);
				
				break;
			default:
				break;
			}
		}
	};
}
