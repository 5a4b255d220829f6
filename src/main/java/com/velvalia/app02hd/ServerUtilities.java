/*
 * Registers the app's push-notification token with a push server over HTTP, and maps that token to
 * the devices in a P2PDev list. It chooses GCM or JPush from the push_type string resource. A
 * caller first runs checkGCMandRegClient on the shared instance, which stores the context, handler
 * and encoded client id that registerClient, registerMapping and unRegisterMapping read later.
 * Each of those builds a cmd query string and hands it to getServerRequest, which starts an
 * AsyncTask GET plus a watcher thread that waits up to five seconds. Responses reach the caller's
 * handler as messages tagged with the HANDLER_ codes, and device-removal outcomes are posted on
 * RxBus.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torriza.sighthd.R;
import com.google.android.gcm.GCMRegistrar;
import com.velvalia.P2PDev;
import com.util.rxbus.BusMessage;
import com.util.rxbus.RxBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 *
 * This class is used to access getting GCM registration service of Clients, re-sending clients mapping to server, and receiving server returns.
 */

public final class ServerUtilities {
	public static final String	PUSH_TYPE_GCM		= "GCM";
	public static final String	PUSH_TYPE_JPUSH		= "JPUSH";

	/**
	 * Values placed in Message.what when a server response is delivered to the handler, one per
	 * task name.
	 */
	public static final int		HANDLER_GCM_REG_CLIENT	= 6001;
	public static final int		HANDLER_GCM_REG_MAPPING = 6002;
	public static final int		HANDLER_GCM_UNREG_MAPPING = 6003;
	public static final int		HANDLER_GCM_UN_REG_TOKEN = 6004;

	private String	TAG		= ServerUtilities.class.getSimpleName();
	private boolean	DEBUG	= false;

	private Context	mContext;
	private String	regId	= "";
	/**
	 * Task names passed through RequestTask. setExceptionBusMessage and doInBackground compare
	 * them by reference, so callers must pass these same constants.
	 */
	private static String TASK_REG_CLIENT  = "regClient";
	private static String TASK_REG_MAPPING = "regMapping";
	private static String TASK_UN_REG_MAPPING = "unRegMapping";
	private static String TASK_UN_REG_TOKEN = "unRegToken";

	/**
	 * Process-wide text slots that other code reads and writes through the static accessors below;
	 * they outlive any single registration call.
	 */
	private static String RECEIVE_PUSH_MESSAGE = "Haven't received anything !";
	private static String SERVER_REGISTRATION_RESULT = "Open dialog again";

	private static ServerUtilities uniqInstance = null;
	/**
	 * Lazily creates one shared instance, synchronized so two first calls cannot create two. The
	 * context and handler stored on it are replaced by each checkGCMandRegClient call.
	 */
	public static synchronized ServerUtilities getInstance()
	{
		if (uniqInstance == null)
		{
			uniqInstance = new ServerUtilities();
		}
		return uniqInstance;
	}

	private Handler	handler;
	private String	CHARSET_NAME	= "utf-8";

	private String encodeWifiMAC = "";

	/**
	 * Returns null for null or empty input and on encoding failure. When that null is stored in
	 * encodeWifiMAC, it is appended to later queries as the text null.
	 */
	private String getUrlEncoderString(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			str = URLEncoder.encode(str, CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "registerMapping, URL encoder exception");
			return null;
		}
		return str;
	}

	/**
	 * Returns null if the GCM device or manifest check throws IllegalStateException. When a token
	 * already exists, it registers the client at once. Otherwise it only starts GCM registration
	 * or JPush init and returns the current regId, which can still be empty, so the caller must
	 * call again once a token exists. A push_type matching neither constant just returns regId.
	 */
	public String checkGCMandRegClient(Context mContext, String wifiMac, Handler handler)
	{
		this.handler = handler;
		this.mContext = mContext;
		// Resets the shared result text so a result from an earlier attempt is not reported again.
		SERVER_REGISTRATION_RESULT = "Open dialog again";
		if (wifiMac != null) {
			encodeWifiMAC = getUrlEncoderString(wifiMac);
		}
		if(mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_GCM)){
			try {
				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(mContext);
				// Make sure the manifest was properly set.
				GCMRegistrar.checkManifest(mContext);
			} catch (IllegalStateException ex) {
				return null;
			}
			final String registrationId = GCMRegistrar.getRegistrationId(mContext);
			if (registrationId != null && registrationId.length() > 0) {

				registerClient(registrationId, mContext.getPackageName(), wifiMac);
			} else {
				GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
				Log.d(TAG, "registerGCM, GCMRegistrar regId:" + registrationId);
			}
		}else if(mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_JPUSH)){
			regId = JPushInterface.getRegistrationID(mContext);
			Log.e(TAG, "serverUtilities registerGCM regId=" + regId+" "+"context="+mContext);
			if (this.regId != null && this.regId.length() > 0) {
				registerClient(regId, mContext.getPackageName(), wifiMac);
			} else {
				JPushInterface.init(mContext);
				Log.e(TAG, "serverUtilities registerGCM regId_2=" + regId+" "+"context="+mContext);
				Log.d(TAG, "registerGCM, GCMRegistrar regId:" + GCMRegistrar.getRegistrationId(mContext));
			}
		}
		// In the GCM branch regId changes only inside registerClient, so this returns the previous
		// value when a new GCM registration has just been started.
		return this.regId;
	}

	/**
	 * Needs mContext set by checkGCMandRegClient first. It stores the token for later mapping
	 * calls and replaces encodeWifiMAC with the encoded cuid. The pst value tells the server which
	 * push service issued the token.
	 */
	public void registerClient(String regId, String appId, String cuid) {
		this.regId = regId;
		encodeWifiMAC = getUrlEncoderString(cuid);
		String pst = null;

		if (mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_GCM)) {
			pst = "gcm";
		} else if (mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_JPUSH)) {
			pst = "aliyun";
		}

		String taskClient = "cmd=reg_client" + "&token=" + this.regId + "&appid=" + appId + "&alias=0" + "&pst=" + pst + "&cuid=" + encodeWifiMAC;
		try {
			getServerRequest(taskClient, TASK_REG_CLIENT);
		} catch (IOException e) {
			Log.e(TAG, "registerClient, " + e.toString());
		}
	}

	/**
	 * Builds comma-separated alias and device-id lists from devices whose authorization is
	 * non-zero. With devices A (id X, auth 1), B (auth 0) and C (id Z, auth 2), it sends alias A,C
	 * and did X,Z. The alias list is URL-encoded, commas included, while ids go as they are. An
	 * empty list sends unreg_token instead. A non-empty list with no authorized device returns
	 * false without a request. True means the request was started, not that the server accepted
	 * it.
	 */
	public boolean registerMapping(List<P2PDev> inputsDevices) {
		StringBuilder AliasName = new StringBuilder();
		StringBuilder DeviceID = new StringBuilder();
		String pst = null;
		String taskString = null;

		if (inputsDevices.size() > 0) {
			for (int i = 0; i < inputsDevices.size(); i++) {
				if (inputsDevices.get(i).getAuthorization() != 0) {
					// The separator goes before every entry except the first.
					if (AliasName.length() > 0) {
						AliasName = AliasName.append(",");
						DeviceID = DeviceID.append(",");
					}
					AliasName = AliasName.append(inputsDevices.get(i).getCam_name());
					DeviceID = DeviceID.append(inputsDevices.get(i).getDev_id1());
				}
			}
			if (AliasName.length() == 0) {
				return false;
			}
			try {
				AliasName = new StringBuilder(URLEncoder.encode(AliasName.toString(), CHARSET_NAME));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "registerMapping, URL encoder exception");
				return false;
			}

			if (mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_GCM)) {
				pst = "gcm";
			} else if (mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_JPUSH)) {
				pst = "aliyun";
			}

			taskString = "cmd=reg_mapping" + "&token=" + regId + "&did=" + DeviceID.toString() + "&appid=" + mContext.getPackageName() + "&alias=" + AliasName.toString() + "&pst=" + pst
					+ "&cuid=" + encodeWifiMAC;
		} else {
			taskString = "cmd=unreg_token" + "&token=" + regId + "&appid=" + mContext.getPackageName();
		}
		try {
			// The task name follows the same size test as the branch above, so the handler code
			// matches the command sent.
			getServerRequest(taskString, inputsDevices.size() > 0 ? TASK_REG_MAPPING : TASK_UN_REG_TOKEN);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "registerMapping, getServerRequest exception " + e.toString());
		}
		return false;
	}

	/**
	 * Returns false without a request if either argument is null, and sends the raw name if
	 * encoding fails. The outcome reaches listeners through RxBus: TYPE_DELETE_DEVICE_SUCCEED when
	 * the body contains "unmapping is OK", and TYPE_DELETE_DEVICE_FAIL on an error or the
	 * five-second timeout.
	 */
	public boolean unRegisterMapping(String DeviceID, String AliasName) {
		String pst = null;
		if (DeviceID != null && AliasName != null) {
			try {
				AliasName = URLEncoder.encode(AliasName, CHARSET_NAME);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "unRegisterMapping, " + e.toString());
			}

			// The pst value is fixed here regardless of push_type, unlike the other commands.
			pst = "aliyun";

			String taskStringUnMapping = "cmd=unreg_mapping" + "&token=" + regId + "&did=" + DeviceID + "&appid=" + mContext.getPackageName() + "&alias=" + AliasName + "&pst=" + pst
					+ "&cuid=" + encodeWifiMAC;
			try {
				getServerRequest(taskStringUnMapping, TASK_UN_REG_MAPPING);
				return true;
			} catch (IOException e) {
				Log.e(TAG, "unRegisterMapping, getServerRequest exception " + e.toString());
			}
		}
		return false;
	}

	/**
	 * The base URL comes from a system property, falling back to a default for each push type,
	 * followed by /apns.php? and the query. Returns as soon as the task and watcher start; results
	 * arrive later.
	 */
	private void getServerRequest(String task, String taskName) throws IOException {
		String serverUrl = null;

		if (mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_JPUSH)) {
			serverUrl = System.getProperty("push.jpush.server", "https://apns02.push-service.example") + "/apns.php?" + task;
		} else if (mContext.getResources().getString(R.string.push_type).equals(PUSH_TYPE_GCM)) {
			serverUrl = System.getProperty("push.gcm.server", "https://apns01.push-service.example") + "/apns.php?" + task;
		}

		Log.e(TAG, "serverUrl = " + serverUrl + "&taskName=" + taskName);

		RequestTask request = new RequestTask();
		request.execute(serverUrl, taskName);

		// Watch the request and report a failure if it doesn't finish within 5 seconds
		final Thread checkTimeout = new Thread() {
			@Override
			public void run() {
				try {
					request.get(5000, TimeUnit.MILLISECONDS);

				} catch (InterruptedException e) {

				} catch (ExecutionException e) {

				} catch (TimeoutException e) {
					Log.e(TAG, taskName + ", TimeoutException:" + e.toString());
					setExceptionBusMessage(taskName);
				}

			}
		};

		checkTimeout.start();
	}

	/**
	 * Only the unRegMapping task has a failure event; other task names are ignored.
	 */
	public void setExceptionBusMessage(String taskName){
        if (TASK_UN_REG_MAPPING == taskName){
            RxBus.getInstance().post(new BusMessage(ActivityMain.TYPE_DELETE_DEVICE_FAIL));
        }
	}


	/**
	 * Parameters are the URL and then the task name. The body runs on a background thread, and
	 * onPostExecute runs on the main thread, where the handler message is sent.
	 */
	public class RequestTask extends AsyncTask<String, String, String> {
		String taskName;
		int    HANDLER_UNKNOW = -1;
		int handlerMsg = HANDLER_UNKNOW;

		@Override
		protected String doInBackground(String... uri) {
			String response = null;
			final HttpClient httpclient;
			taskName = uri[1];
			
			// A task name outside the four constants leaves handlerMsg at -1, which onPostExecute
			// treats as nothing to deliver.
			if(taskName.equals(TASK_REG_CLIENT)){
				handlerMsg = HANDLER_GCM_REG_CLIENT;
			}else if(taskName.equals(TASK_REG_MAPPING)){
				handlerMsg = HANDLER_GCM_REG_MAPPING;
			}else if(taskName.equals(TASK_UN_REG_MAPPING)){
				handlerMsg = HANDLER_GCM_UNREG_MAPPING;
			}else if(taskName.equals(TASK_UN_REG_TOKEN)){
				handlerMsg = HANDLER_GCM_UN_REG_TOKEN;
			}
			try {
				if (DEBUG)Log.i(TAG, taskName + ", uri=" + uri[0]);
				final HttpGet getRequest = new HttpGet(uri[0]);
				httpclient = new DefaultHttpClient();
				final HttpResponse tempResponse = httpclient.execute(getRequest);
				final HttpEntity responseEntity = tempResponse.getEntity();
				if (responseEntity != null)
					response = EntityUtils.toString(responseEntity, CHARSET_NAME);

				Log.e(TAG,"taskResponse="+response);

				if (TASK_UN_REG_MAPPING == taskName && response.contains("unmapping is OK")){
					RxBus.getInstance().post(new BusMessage(ActivityMain.TYPE_DELETE_DEVICE_SUCCEED));
				}
			} catch (Exception e) {
				// Any failure logs, posts the failure event for unRegMapping and returns null, so
				// the handler gets no message.
				Log.e(TAG, taskName + ", Exception:" + e.toString());
				setExceptionBusMessage(taskName);
				return null;
			}
			return response;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			if (DEBUG)Log.i(TAG, taskName + ", " + result);
            // No message is sent without a handler, a body and a known task code.
            if (handler == null || result == null || handlerMsg == HANDLER_UNKNOW) return;
			final Message msg = handler.obtainMessage();
			msg.what = handlerMsg;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Static, so the value is shared by every caller in the process and kept until set again.
	 */
	public static void setPushMessage(String str){

		RECEIVE_PUSH_MESSAGE = str;
	}

	public static String getPushMessage(){

		return RECEIVE_PUSH_MESSAGE;
	}

	public static String getServerRegistrationResult(){

		return SERVER_REGISTRATION_RESULT;
	}
	/**
	 * Returns the stored value so a caller can set and read it in one call.
	 */
	public static String setServerRegistrationResult(String result){
		SERVER_REGISTRATION_RESULT = result;
		return SERVER_REGISTRATION_RESULT;
	}
}
