/*
 * Handles uncaught exceptions by building a crash report from previously collected key=value pairs
 * and the full stack trace. It optionally appends the report to a local file and posts it to a
 * server. It then schedules a restart of a chosen activity, finishes the current activity and
 * exits the process. collectDeviceInfo must run before a crash for version and Build values to
 * appear in the report. A null localPath or url skips the matching output.
 */
package com.velvalia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * <code>UncaughtExceptionHandler</code>
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private String TAG = this.getClass().getSimpleName();
	private Activity activity;
	private Application mApp;
	private String localPath;
	private String url;
	private Class<?> restartActivity;
	/**
	 * Filled by collectDeviceInfo and written at the top of each report, one key=value per line.
	 */
	private Map<String, String> paramsMap = new HashMap<String, String>();
	
	public CustomExceptionHandler(Activity activity, Class<?> restartActivity, Application app, String localPath, String url) {
		this.activity = activity;
		this.restartActivity = restartActivity;
		this.mApp = app;
		this.localPath = localPath;
		this.url = url;
	}


/**
 * uncaughtException     //程序崩溃前的动作
 * @param  thread             线程
 * @param throwable           Throwable
 */
    @Override
	public void uncaughtException(Thread thread, Throwable throwable) {

		StringBuffer sb = new StringBuffer();
		if (paramsMap.size()>0) {
			for(Map.Entry<String, String> entry : paramsMap.entrySet()){
				 sb.append(entry.getKey()+"="+entry.getValue()+"\n");
			}
		}

		// 获得printWriter对象的信息
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		// Each cause in the chain is also printed on its own after the main trace.
		for(Throwable cause = throwable.getCause(); cause!=null; cause = cause.getCause()){
			cause.printStackTrace(printWriter);
		}
		printWriter.close();
		sb.append(writer.toString());

		if(localPath != null){
			writeToFile(sb.toString(), "stack.trace");
		}

		if(url!=null){
			// The post runs synchronously on the crashing thread, so the restart steps below wait
			// for the request to finish or fail.
			sendToServer(sb.toString(), "stack.trace");
		}



		// The restart activity gets the extra crash=true, and the clear-task flags make it the
		// root of a fresh task. The one-shot PendingIntent fires through AlarmManager 100 ms from
		// now on the wall clock. AlarmManager holds it beyond the process exit below.
		Intent intent = new Intent(mApp, restartActivity);       //启动新的 intent
		intent.putExtra("crash", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent restartIntent = PendingIntent.getActivity(
				mApp.getBaseContext(), 0, intent,
				android.app.PendingIntent.FLAG_ONE_SHOT);
		AlarmManager mgr = (AlarmManager) mApp.getBaseContext()
				.getSystemService(Context.ALARM_SERVICE);
		//将新的 intent 延时100毫秒后，替换当前异常 activity的 intent
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				restartIntent);
		activity.finish();

		System.exit(2);                  //退出当前程序
	}

	/**
	 * Records versionName (the text "null" when absent) and versionCode, then reads each declared
	 * field of android.os.Build as a static value. A field that can't be read or holds null is
	 * logged and skipped, and a later entry with the same key replaces an earlier one.
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				paramsMap.put("versionName", versionName);
				paramsMap.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				paramsMap.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}
	
	/**
	 * Appends to localPath/filename, creating the file if needed, with each report preceded by a
	 * "=== time ===" line; any error is printed and dropped.
	 */
	private void writeToFile(String msg, String filename){
		String time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(System.currentTimeMillis()));
		StringBuffer sb = new StringBuffer();
		sb.append("\n=== " + time + " ===\n");
		
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(localPath+File.separator+filename, true));
			bw.write(sb.toString());
			bw.write(msg);
			bw.flush();
			bw.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a UTF-8 form-encoded POST with the fields filename and stacktrace; the response is not
	 * read, and any failure is printed and ignored.
	 */
	private void sendToServer(String message,String filename){
		DefaultHttpClient httpClient = new DefaultHttpClient();  
	    HttpPost httpPost = new HttpPost(url); 
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();  
		
		nvps.add(new BasicNameValuePair("filename", filename));  
		nvps.add(new BasicNameValuePair("stacktrace", message));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			httpClient.execute(httpPost);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
