/*
 * Application subclass that sets up process-wide state at startup and keeps a small set of string
 * flags in one private SharedPreferences file. onCreate stores the instance for getInstance,
 * replaces the default HTTPS socket factory, initialises SPUtils and seeds the notification and
 * hardware-decode switches only when they are absent. Flags are stored as VALUE_FUNC_ON or
 * VALUE_FUNC_OFF and read back through checkPreference, which treats anything else, including a
 * missing key, as off. The device identifier is written only by saveUniqueID, called from
 * checkUniqueId or later from a Wi-Fi receiver, because setPreference refuses both identifier
 * keys.
 */
package com.velvalia.app02hd;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lorsatec.utility.NotificationsUtils;
import com.util.DebuggerUtils;
import com.util.MyLog;
import com.util.SPUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MainApplication extends Application
{
	/**
	 * Name of the SharedPreferences file that every getter and setter here opens in MODE_PRIVATE,
	 * so all flags and the identifier share one store.
	 */
	public static final String NAME_APP_PREFERENCE = "omg_preference";

	public static final String KEY_UNIQUE_ID = "key_unique_id";
	public static final String KEY_UNIQUE_ID_TYPE = "key_unique_id_type";
	private static final String KEY_FUNC_GCM_NOTIFICATION_SWITCH = "key_gcm_notification_switch";
	private static final String KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH = "key_liveview_hw_decode_switch";

	private static final String KEY_ROI_GUIDE = "key_roi_guide_animate";

	public static final boolean SETTING_ADVANCED_HW_DECODE_INVIEW = false;

	public static final String VALUE_FUNC_ON = "value_on";
	public static final String VALUE_FUNC_OFF = "value_off";
	public static final String VALUE_UNIQUE_TYPE_IMEI = "value_imei";
	public static final String VALUE_UNIQUE_TYPE_MAC = "value_mac";
	private static final boolean DEFAULT_LIVEVIEW_HW_DECODE = true;

	/**
	 * Assigned in onCreate and returned by getInstance; it stays null until onCreate has run.
	 */
	public static MainApplication instance;

	/**
	 * Gates the diagnostic logging and the ActivityMonitor registration; while it is false, none
	 * of those blocks run.
	 */
	private boolean DEBUG = false;
	private String TAG    = MainApplication.class.getSimpleName();

	private ActivityMonitor mActivityMonitor = null;
	private BroadcastReceiver wifiBroadcastReceiver;

	@Override
	public void onCreate()
	{
		super.onCreate();

		instance = this;

		DebuggerUtils.checkDebuggableInNotDebugModel(this);

		// Runs early in onCreate so that HttpsURLConnection instances created afterwards use the
		// socket factory of a TLS context built with the platform's default key and trust
		// managers.
		handleSSLHandshake();

		//init sp
		SPUtils.getInstance().init(this);

		if (Build.VERSION.SDK_INT > 19) {
			Log.i(TAG, "Notification status:" + NotificationsUtils.isNotificationEnabled(this));
		}

		if ( DEBUG )
		{
			Log.d(TAG, "onCreate(): " );
		}
		// DEBUG MODE for activity lifecycle
		if ( DEBUG )
		{
			mActivityMonitor = new ActivityMonitor();
			registerActivityLifecycleCallbacks(mActivityMonitor);
		}

		// Seeds the switch to on only when no value exists, so a stored off chosen through
		// setGcmNorification survives every restart.
		if ( getPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH) == null )
		{
			SharedPreferences mSharePreferences = getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE);
			mSharePreferences.edit().putString(KEY_FUNC_GCM_NOTIFICATION_SWITCH, VALUE_FUNC_ON).commit();
			if ( DEBUG )
			{
				Log.d(TAG, "onCreate(): KEY_FUNC_GCM_NOTIFICATION_SWITCH=" + getPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH) );
			}
		}

		// Seeds hardware decoding on above API 16 (JELLY_BEAN) and off at 16 or below; as with the
		// notification switch, an existing value is never overwritten.
		if ( getPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH) == null )
		{
			if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN )
			{
				setHwDecoderAccelerate(true);
			}
			else
			{
				setHwDecoderAccelerate(false);
			}
			if ( DEBUG )
			{
				Log.d(TAG, "onCreate(): KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH=" + getPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH) );
			}
		}
	}


	/**
	 * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
	 * by anything onCreate touches.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		//MultiDex分包方法
		MultiDex.install(this);
	}

	/**
	 * Waits 100 ms on a Handler bound to the calling thread's Looper, then initialises
	 * JPushInterface and calls reportCrash only when the current process name equals the package
	 * name. Other processes of the app, and a null process name, skip both.
	 */
	public void initParams(){
		final Handler mHandler = new Handler();
		mHandler.postDelayed(() -> {
			String processName = getProcessName(android.os.Process.myPid());
			if (processName != null) {
				if (processName.equals(getPackageName())) {
					JPushInterface.init(instance);
					reportCrash();
				}
			}
		},100);

	}


	/**
	 * Only writes a marker line through MyLog.
	 */
	public void reportCrash(){
		MyLog.e("","註冊了bugly信息========");
	}

	/**
	 * Reads the first line of /proc/<pid>/cmdline, whose arguments are NUL-separated, and trims
	 * it; trim also strips trailing NUL characters because they sort below the space, so
	 * "com.velvalia.app02hd\0" becomes "com.velvalia.app02hd". Any failure returns null, and the
	 * reader is closed in finally on both paths.
	 */
	public static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Calls saveUniqueID only while no identifier type is stored, so a saved identifier is never
	 * replaced. When neither an id nor a MAC address is available, it registers
	 * WiFiBroadcastReceiver for Wi-Fi state changes so the save can be retried.
	 */
	public void checkUniqueId()
	{
		if ( getPreference(KEY_UNIQUE_ID_TYPE) == null )
		{
			boolean isSuccess = saveUniqueID();
			if ( DEBUG )
			{
				Log.d(TAG, "onCreate(): KEY_UNIQUE_ID=" + getPreference(KEY_UNIQUE_ID) );
				Log.d(TAG, "onCreate(): KEY_UNIQUE_ID_TYPE=" + getPreference(KEY_UNIQUE_ID_TYPE) );
			}

			if ( !isSuccess )
			{
				wifiBroadcastReceiver = new WiFiBroadcastReceiver();
				IntentFilter wifiIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
				registerReceiver(wifiBroadcastReceiver, wifiIntentFilter);
			}
		}
	}

	/**
	 * Passing null key and trust managers to init makes the context use the platform defaults; if
	 * anything throws, the previously installed default factory stays in place.
	 */
	public void handleSSLHandshake() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception ignore) {
		}
	}

	public String getUniqueId()
	{
		return getPreference(KEY_UNIQUE_ID);
	}

	public boolean getGcmNotificationSetting()
	{
		return checkPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH);
	}

	/**
	 * Returns the commit result, which is also false when setPreference rejects the write.
	 */
	public boolean setGcmNorification(boolean isOn)
	{
		String prefVal = isOn ? VALUE_FUNC_ON : VALUE_FUNC_OFF;
		boolean isSucess = setPreference(KEY_FUNC_GCM_NOTIFICATION_SWITCH, prefVal);
		return isSucess;
	}

	/*
	 * Get preferences value for hardware decoder accelerate mode.
	 */

	public boolean getHwDecoderAccelerateSetting()
	{
		return checkPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH);
	}

	public boolean setHwDecoderAccelerate(boolean isOn)
	{
		String prefVal = isOn ? VALUE_FUNC_ON : VALUE_FUNC_OFF;
		return setPreference(KEY_FUNC_LIVEVIEW_HW_DECODE_SWITCH, prefVal);
	}

	// ================
	// = Private Methods =
	// ================

	private boolean checkPreference(String key)
	{
		// True only for an exact VALUE_FUNC_ON match; a missing key, VALUE_FUNC_OFF or any other
		// string reads as false.
		boolean isPrefOn;

		String strPreson = getPreference(key);
		if ( strPreson != null )
		{
			isPrefOn = strPreson.equals(VALUE_FUNC_ON) ? true : false;
		}
		else
		{
			isPrefOn = false;
		}

		return isPrefOn;
	}

	/**
	 * Prefers the device id, which is ANDROID_ID on API 30+ and the telephony device id below, or
	 * ANDROID_ID when the telephony device id cannot be read;
	 * falls back to the Wi-Fi MAC. Writes the id and its type in one commit, so they stay in step.
	 * Writes directly, not through setPreference, because setPreference refuses these two keys.
	 * Returns false when neither value is available.
	 */
	private boolean saveUniqueID()
	{
		boolean result = false;

		String imei = "";
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			// From API 30 the ANDROID_ID key is looked up through Settings.System, and the
			// telephony path is not tried.
			if ( Build.VERSION.SDK_INT >= 30 ) {
				imei = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
				imei = mTelephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both an exception above and a null or empty result, and retries ANDROID_ID from
		// Settings.Secure.
		if ( TextUtils.isEmpty(imei) )
		{
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The MAC address is read even when an id was found, so both values can be logged under
		// DEBUG before the choice is made.
		String macAddress = null;
		WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if ( mWifiManager != null && mWifiManager.getConnectionInfo() != null )
		{
			macAddress = mWifiManager.getConnectionInfo().getMacAddress();
		}

		if ( DEBUG )
		{
			Log.d(TAG, "saveUniqueID(): IMEI=" + imei );
			Log.d(TAG, "saveUniqueID(): MAC=" + macAddress );
		}

		// An empty id means the device id could not be read; fall back to the MAC address
		if ( !TextUtils.isEmpty(imei) )
		{
			SharedPreferences mSharePreferences = getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE);
			mSharePreferences.edit().putString(KEY_UNIQUE_ID, imei).putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_IMEI).commit();
			result = true;
		}
		else
		if ( macAddress != null )
		{
			SharedPreferences mSharePreferences = getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE);
			mSharePreferences.edit().putString(KEY_UNIQUE_ID, macAddress).putString(KEY_UNIQUE_ID_TYPE, VALUE_UNIQUE_TYPE_MAC).commit();
			result = true;
		}
		else
		{
			Log.w(TAG, "saveUniqueID(): Not availible!");
		}

		return result;
	}


	// =====================
	// =     Public API    =
	// =====================
	public String getPreference(String key)
	{
		// Returns null when the key was never written; callers use that null to tell a first run
		// from a stored value.
		SharedPreferences mSharePreferences = getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE);

		return mSharePreferences.getString(key, null);
	}

	public boolean setPreference(String key, String value)
	{
		boolean result = false;

		// Null or empty inputs return false without touching storage; for example,
		// setPreference("k", "") leaves any old value for "k" unchanged.
		if ( key == null || value == null || key.length() == 0 || value.length() == 0 )
		{
			Log.w(TAG, "setPreference(): Empty field of key or value!");
			return result;
		}

		// The identifier keys are written only by saveUniqueID, which keeps the id and its type
		// paired in a single commit.
		if ( key.equals(KEY_UNIQUE_ID) || key.equals(KEY_UNIQUE_ID_TYPE) )
		{
			Log.w(TAG, "setPreference(" + key + ") is not support!");
			return result;
		}

		SharedPreferences mSharePreferences = getSharedPreferences(NAME_APP_PREFERENCE, MODE_PRIVATE);
		// commit writes synchronously and reports whether the write reached storage; that result
		// is returned to the caller.
		result = mSharePreferences.edit().putString(key, value).commit();

		if ( DEBUG )
		{
			String sucess = "";
			if ( result )
			{
				sucess = "successfully!";
			}
			else
			{
				sucess = "abortively!";
			}
			Log.d(TAG, "setPreference(" + key + ")=" + value + " " + sucess);
		}

		return result;
	}

	public static MainApplication getInstance()
	{
		return instance;
	}

	public boolean isRoiSettingAnimateSeenItAlready()
	{
		// False until roiSettingAnimateSeenItAlready has stored on under the ROI guide key.
		return checkPreference(KEY_ROI_GUIDE);
	}

	public void roiSettingAnimateSeenItAlready()
	{
		String prefVal = VALUE_FUNC_ON;
		setPreference(KEY_ROI_GUIDE, prefVal);
	}

	// ===============================
	// = Inner Class & Interface =
	// ===============================
	private class ActivityMonitor implements Application.ActivityLifecycleCallbacks
	{
		/**
		 * Each callback only logs the activity's simple class name under DEBUG, and onCreate
		 * registers the monitor only when DEBUG is true.
		 */
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivityCreated(): " + activity.getClass().getSimpleName() + ", bundle=" + savedInstanceState );
			}
		}

		@Override
		public void onActivityStarted(Activity activity)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivityStarted(): " + activity.getClass().getSimpleName() );
			}
		}

		@Override
		public void onActivityResumed(Activity activity)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivityResumed(): " + activity.getClass().getSimpleName() );
			}
		}

		@Override
		public void onActivityPaused(Activity activity)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivityPaused(): " + activity.getClass().getSimpleName() );
			}
		}

		@Override
		public void onActivityStopped(Activity activity)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivityStopped(): " + activity.getClass().getSimpleName() );
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivitySaveInstanceState(): " + activity.getClass().getSimpleName() );
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity)
		{
			if ( DEBUG )
			{
				Log.d(TAG, "onActivityDestroyed(): " + activity.getClass().getSimpleName() );
			}
		}
	}

	/**
	 * When the state extra reports WIFI_STATE_ENABLED, the MAC fallback in saveUniqueID gets
	 * another try. The type check skips the save if an identifier was stored in the meantime.
	 * Other states, including WIFI_STATE_UNKNOWN used when the extra is missing, are ignored.
	 */
	private class WiFiBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			if ( DEBUG )
			{
				Log.i(TAG, "onReceive(): wifiState=" + wifiState);
			}

			switch (wifiState)
			{
				case WifiManager.WIFI_STATE_ENABLED:
				{
					if ( getPreference(KEY_UNIQUE_ID_TYPE) == null )
					{
						saveUniqueID();
					}
				}
				break;
				default:
				break;
			}
		}
	}
}
