/*
 * Drives the camera setup wait screen. onResume starts a worker thread that runs runSetup, which
 * sends the home Wi-Fi to the camera, moves the phone onto that network and connects to the camera
 * over P2P, advancing a progress ring of 16 frames as it goes. The isSetup flag is shared between
 * the UI thread and the worker: onPause clears it, and the waiting loops poll it to stop early.
 * isConnectSuccess is set by the P2P callbacks and polled by checkConnect. On success the next
 * button is revealed; on failure SetupCameraFailActivity opens with an error code.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.zenrelin.CommonTools;
import com.zenrelin.GuideStorageActivity;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.JswOmgWebFailEnum;
import com.zenrelin.OnOmgWebListener;
import com.zenrelin.sdk.GeneralResultEnum;
import com.zenrelin.sdk.JswP2PDevice;
import com.zenrelin.sdk.JswP2PZenreLin;
import com.zenrelin.sdk.OnDeviceConnectListener;

import java.util.List;

/**
 * SetupCamera 進行設定前的等待動畫畫面
 */
public class SetupCameraActivity extends Activity implements OnOmgWebListener,OnDeviceConnectListener
{
	private ImageView imgProgress;
	private TextView textDesc;
	private TextView textWait;
	/**
	 * Set true on each resume without a successful connection and cleared in onPause; the setup
	 * steps poll it to abandon the run once the screen leaves the foreground.
	 */
	private boolean isSetup = false;
	/**
	 * Set by the connect or auth callback; once true, onResume starts no new setup run.
	 */
	private boolean isConnectSuccess = false;

	/**
	 * Hidden in findView until setupComplete shows it.
	 */
	private ImageButton btnOk = null;

	private ImageButton imgBtnBack = null;
	
	// Omg Web API
	private JswOmgWebController webController;

	// 設定攝影機預設密碼
	private static final String DEFAULT_PWD = "123456";

	// 攝影機
	private JswP2PZenreLin mCamera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_setup_camera);

		// Omg Web     初期化
		webController = CommonTools.getWebController(this);
		webController.setListener(this);

		// 初始化 p2p 攝影機
		mCamera = new JswP2PZenreLin(
				webController.getDid(), "ZenreLin", webController.getPassword());

		createActionBar();
		// findView looks up views in the layout set above, so it must follow setContentView.
		findView();
	}

	/**
	 * 建立 ActionBar
	 */
	private void createActionBar()
	{
		ActionBar bar = getActionBar();

		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowTitleEnabled(false);

		// custom view
		LayoutInflater inflator = LayoutInflater.from(this);
		View barView = inflator.inflate(R.layout.actionbar_sc_title, null);

		imgBtnBack = (ImageButton)barView.findViewById(R.id.imgBtnBack);
		imgBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The custom back button acts like the system back key.
				onBackPressed();
			}
		});

		TextView textViewTitle = (TextView)barView.findViewById(R.id.textTitle);
		textViewTitle.setText(R.string.sc_title_sensor); // 預設 sensor

		// The view was inflated without a parent, so these params make it fill the action bar.
		bar.setCustomView(barView,
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));

		// 顯示
		bar.setDisplayShowCustomEnabled(true);
	}

	private void findView()
	{
		this.btnOk = (ImageButton) this.findViewById(R.id.btnNext);
		this.btnOk.setVisibility(View.GONE);

		this.btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// 進行儲存空間引導畫面
				Intent toNextIntent = new Intent();
				toNextIntent.setClass(SetupCameraActivity.this, GuideStorageActivity.class);
				startActivity(toNextIntent);
			}
		});

		this.imgProgress = (ImageView)this.findViewById(R.id.imgSetupProg);
		this.textDesc = (TextView)this.findViewById(R.id.textDest);
		this.textWait = (TextView)this.findViewById(R.id.textWait);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Each resume starts a fresh setup run, unless the previous run is still going, until a
		// camera connection has succeeded, for example after returning from the fail screen.
		if( !isConnectSuccess)
		{
			this.isSetup = true;
			// isSetup is set back to true before this check, so a worker surviving from an earlier
			// resume keeps polling instead of reporting failure.
			if (setupThread != null && setupThread.isAlive()) return;
			// 連線設定攝影機至家用 wifi
			setupThread = new Thread()
			{
				@Override
				public void run()
				{
					SetupCameraActivity.this.runSetup();
				}
			};
			setupThread.start();
		}
	}

	/**
	 * Holds the latest worker so onResume can tell whether a run is still alive.
	 */
	private Thread setupThread = null;

	/**
	 * Runs on a background thread. Steps are: send home Wi-Fi to the camera over HTTP, switch the
	 * phone to the home Wi-Fi, wait for the phone to join it, then connect to the camera over P2P.
	 * The errorCode passed to setupFail tells which step stopped: 1 HTTP, 2 Wi-Fi selection, 3
	 * interrupted while joining Wi-Fi, 4 interrupted or failed while connecting.
	 */
	private void runSetup() {
		int tickProgress;

		this.setImageProgress(1);

		// call http api
		if (sendHttpCmd() && this.isSetup) {
			this.setImageProgress(2);

			// select wifi
			if (selectWifi() && this.isSetup) {
				this.setImageProgress(3);

				// waiting for selecting wifi
				boolean isConnect = false;
				// Frames 4 and 5 belong to the Wi-Fi wait: one frame per three failed checkWifi
				// calls, each polling about 10 s. After six calls the loop ends whatever isConnect
				// is, and the steps below still run.
				tickProgress = 4;
				for (int t = 1; t <= 6; ++t) {
					isConnect = checkWifi();
					if (!this.isSetup) {
						//跳出設定頁面
						this.setupFail(3);
						return;
					} else if (isConnect) break;
					else if (t % 3 == 0) this.setImageProgress(tickProgress++);
				}

				// waiting 0.5 sec
				while (tickProgress <= 5) {
					this.setImageProgress(tickProgress++);
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// connect to camera
				for (int c=0; c<5; ++c) {
					isConnect = checkConnect();
					if( !isConnect && this.isSetup )
					{
						for (int t=0; t<100; ++t) {
							if( !this.isSetup ) break;
							try {
								Thread.sleep(4);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						this.setImageProgress(tickProgress++);
					}
					else break;
				}

				// if setup was interrupted, return
				if (!this.isSetup) {
					//跳出設定頁面
					this.setupFail(4);
					return;
				}
				if (!isConnect) {
					this.setupFail(4);
					return;
				}


				// finish the progress animation
				while (tickProgress <= 16) {
					this.setImageProgress(tickProgress++);
					try {
						Thread.sleep(120);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				this.setupComplete();
			} else {
				//跳出設定頁面
				this.setupFail(2);
			}
		} else {
			//跳出設定頁面
			this.setupFail(1);
		}
	}

	/**
	 * Maps 1 to 15 to their own images; any other value, including 16, gives the circle16 image.
	 * The image is set on the UI thread because the setup worker calls this.
	 */
	private void setImageProgress(int progress)
	{
		int resId = R.mipmap.img_circle16_p7_setup;
		switch( progress )
		{
			case 1:
				resId = R.mipmap.img_circle01_p7_setup;
				break;
			case 2:
				resId = R.mipmap.img_circle02_p7_setup;
				break;
			case 3:
				resId = R.mipmap.img_circle03_p7_setup;
				break;
			case 4:
				resId = R.mipmap.img_circle04_p7_setup;
				break;
			case 5:
				resId = R.mipmap.img_circle05_p7_setup;
				break;
			case 6:
				resId = R.mipmap.img_circle06_p7_setup;
				break;
			case 7:
				resId = R.mipmap.img_circle07_p7_setup;
				break;
			case 8:
				resId = R.mipmap.img_circle08_p7_setup;
				break;
			case 9:
				resId = R.mipmap.img_circle09_p7_setup;
				break;
			case 10:
				resId = R.mipmap.img_circle10_p7_setup;
				break;
			case 11:
				resId = R.mipmap.img_circle11_p7_setup;
				break;
			case 12:
				resId = R.mipmap.img_circle12_p7_setup;
				break;
			case 13:
				resId = R.mipmap.img_circle13_p7_setup;
				break;
			case 14:
				resId = R.mipmap.img_circle14_p7_setup;
				break;
			case 15:
				resId = R.mipmap.img_circle15_p7_setup;
				break;
		}
		// resId is reassigned above, so it is copied into a final local for the Runnable to
		// capture.
		final int imageId = resId;

		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SetupCameraActivity.this.imgProgress.setImageResource(imageId);
			}
		});
	}

	/** send HTTP API */
	private boolean sendHttpCmd() {
		// Sends the home SSID and password taken from CommonTools; false makes runSetup report
		// error code 1.
		return JswP2PZenreLin.httpSetWifi(CommonTools.getStrHomeWifi(), CommonTools.getStrWifiPassword());
	}

	/** jump to SetupCameraFailActivity */
	public void setupFail(int errorCode) {
		// Posted to the UI thread because runSetup calls this from its worker; each call opens a
		// new fail screen, which reads the code under the key errorCode.
		SetupCameraActivity.this.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				// 到設定失敗頁面
				Intent toResetFailIntent = new Intent();
				toResetFailIntent.setClass(SetupCameraActivity.this, SetupCameraFailActivity.class);
				toResetFailIntent.putExtra("errorCode", errorCode);
				startActivity(toResetFailIntent);
			}
		});
	}

	/** set wifi */
	private boolean selectWifi(){
		//Append: Android連線WiFi
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// A null list is treated like one without the home network, so selectWifi returns false.
		List<WifiConfiguration> wifiConfiguredList = wifiManager.getConfiguredNetworks();
		if( wifiConfiguredList != null) {
			int size = wifiConfiguredList.size();
			for (int i = 0; i < size; ++i) {
				WifiConfiguration conf = wifiConfiguredList.get(i);
				// Stored SSIDs are wrapped in double quotes, so the quotes are stripped before
				// comparing; the first match wins.
				if (conf.SSID.replaceAll("\"", "").equals(CommonTools.getStrHomeWifi())) {
					wifiManager.disconnect();
					// Disconnect, enable with others disabled, then reconnect, so the phone leaves
					// its current network for this one; the 1 s sleep gives the switch time before
					// checkWifi polls.
					wifiManager.enableNetwork(conf.networkId, true);
					wifiManager.reconnect();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
		}
		return false;
	}

	/** check wifi is connected */
	private boolean checkWifi() {
		WifiManager wifiManager;
		wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Polls up to 100 times at 100 ms, about 10 s, and returns false early once isSetup is
		// cleared.
		for (int i=0; i<100; ++i) {
			if( !this.isSetup ) return false;

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if( wifiInfo != null ) {
				if (wifiInfo.getSSID().replaceAll("\"", "").equals(CommonTools.getStrHomeWifi()))
					return true;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** check connect to camera */
	private boolean checkConnect() {
		// connect to camera
		mCamera.connect(this);

		// connect is called once per attempt, then this waits up to 10 × 100 ms for
		// OnConnectSuccess or OnAuthSuccess to set isConnectSuccess.
		for(int i=0;i<10;i++)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if( !this.isSetup ) return false;

			if( this.isConnectSuccess == true ) return true;
		}
		return false;
	}

	public void setupComplete()
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The next button appears, back and the wait text are hidden, and the description
				// changes to the success text.
				SetupCameraActivity.this.btnOk.setVisibility(View.VISIBLE);
				SetupCameraActivity.this.imgBtnBack.setVisibility(View.INVISIBLE);
				SetupCameraActivity.this.textDesc.setText(R.string.sc_setup_success);
				SetupCameraActivity.this.textWait.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止設定流程
		this.isSetup = false;
	}

	private Dialog dialog = null;

	public void showResetDialog()
	{
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_sc_resetpwd);

		dialog.setCanceledOnTouchOutside(false);


		// Width and height are applied after show(), with the other window attributes copied from
		// the dialog.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;

		ImageButton btnSave = (ImageButton)dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Disabling the button keeps further taps from starting more checkPassword
				// threads.
				view.setEnabled(false);

				new Thread(){
					@Override
					public void run(){
						SetupCameraActivity.this.checkPassword();
					}
				}.start();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(params);
	}

	private void checkPassword()
	{

	}

	@Override
	public void onEnrollFail(JswOmgWebFailEnum jswOmgWebFailEnum)
	{

	}

	@Override
	public void onEnrollSuccess()
	{

	}

	@Override
	public void onLoginFail(JswOmgWebFailEnum jswOmgWebFailEnum)
	{

	}

	@Override
	public void onLoginSuccess()
	{

	}

	@Override
	public void OnConnectSuccess(JswP2PDevice jswP2PDevice)
	{
		// Read by checkConnect on the worker and by onResume to skip further runs.
		this.isConnectSuccess = true;
	}


	@Override
	public void OnConnectFail(JswP2PDevice jswP2PDevice,GeneralResultEnum resultEnum)
	{

	}
	
	@Override
	public void OnAuthSuccess(JswP2PDevice jswP2PDevice)
	{
		// Auth success counts as a connection just like OnConnectSuccess.
		this.isConnectSuccess = true;
	}
}
