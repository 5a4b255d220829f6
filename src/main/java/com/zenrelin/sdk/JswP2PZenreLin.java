/*
 * Zenrelin camera device built on the stream device base. It adds a static Wi-Fi setup call over
 * HTTP that needs no P2P session. It also sends an authentication request right after the base P2P
 * connect, and can push the current local time to the device over the open session.
 */
package com.zenrelin.sdk;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.p2p.extend.Ex_DayTime_t;
import com.p2p.pppp_api.P2PZenreLinCmdList;
import com.p2p.pppp_api.VelvaLiaCmdList;
import com.p2p.pppp_api.VelvaLiaSteamIOTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class JswP2PZenreLin extends JswP2PStreamDevice implements IJswZenreLinApi {

	private final static String  TAG = "JswP2PSensorCam";

	public JswP2PZenreLin(String did, String name, String password) {
		super(did, name, password);
	}

	/**
	 * Posts the SSID and password as a plain-text body to the setup host's /setsta path, then
	 * judges the reply by substring. It returns true when the body contains SUCCESS or PASSWORD
	 * ERROR, and false for any other text or on a ClientProtocolException or IOException.
	 */
	public static boolean httpSetWifi(String ssid, String password){
		BasicHttpParams httpParam = new BasicHttpParams();
		// Connect and read timeouts of 2000 ms each bound how long the blocking execute call can
		// hang.
		int connTimeout = 2000;
		int soTimeout = 2000;
		HttpConnectionParams.setConnectionTimeout(httpParam, connTimeout);
		HttpConnectionParams.setSoTimeout(httpParam, soTimeout);
		
		HttpClient client = new DefaultHttpClient(httpParam);
		
		// Each field is written as its name tag, two CRLFs, the value and one CRLF; the password
		// tag starts with a space.
		StringBuilder sb = new StringBuilder("");
		sb.append("name=\"ssid_name\"");
		sb.append("\r\n\r\n");
		sb.append(ssid);
		sb.append("\r\n");
		sb.append(" name=\"password\"");
		sb.append("\r\n\r\n");
		sb.append(password);
		sb.append("\r\n");
		
		// The host comes from the zenrelin.setup.host system property, with a built-in default
		// when the property is unset.
		HttpPost post =new HttpPost("http://" + System.getProperty("zenrelin.setup.host", "192.168.2.101") + "/setsta");
		
		try {  
			post.setEntity(new StringEntity(sb.toString()));
			HttpResponse response = client.execute(post);
			String charset = EntityUtils.getContentCharSet(response.getEntity());  
			// Falls back to UTF-8 when the response names no charset.
			charset = charset==null? "UTF-8" : charset; 

			// Gzip-encoded replies are unwrapped before decoding, and the length of -1 lets the
			// stream be read to its end.
			InputStream is = AndroidHttpClient.getUngzippedContent(response.getEntity()); 
			
			String jsonString = EntityUtils.toString(new InputStreamEntity(is, -1),charset);
			Log.d(TAG, "Responese=" + jsonString);
			if(jsonString.contains("SUCCESS"))
				return true;
			else{
				if(jsonString.contains("PASSWORD ERROR"))
					return true;
				else
					return false;
			}
		} catch (ClientProtocolException e) {   
            Log.d(TAG, "SendHtt= " + e.toString());
			e.printStackTrace();
			return false;
		} catch (IOException e) {   
            Log.d(TAG, "SendHtt= " + e.toString());
			e.printStackTrace();
			return false;
		}   
	}
	
	@Override
	protected void doConnect(int timeOut) {
		super.doConnect(timeOut);
		try {
			// 6: auth request
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, P2PZenreLinCmdList.SIO_TYPE_AUTH_REQ, 0, null, 0, false);
			Log.d(TAG, "Send AUTH REQ");
		} catch (JswGeneralException e) {
			Log.d(TAG, "Send AUTH REQ FAIL " + e.getMessage());
		}
	}
	
	@Override
	public void setZenreLinListener(){
	}
	
	@Override
	public void setResolution(ResolutionEnum resolution) {
	}

	@Override
	public void setBitrate(BitRateEnum bitRate) {
	}

	@Override
	public void setBrightness(int brighness) {
	}

	@Override
	public void setContrast(int contrast) {
	}

	@Override
	public void setSaturation(int saturation) {
	}

	@Override
	public void setFramerate(FrameRateEnum frameRate) {
	}
	/**
	 * getAudioSampleRate returns this constant, so changing it changes the rate reported by every
	 * instance.
	 */
	private final int DEFAULT_ZENRELIN_AUDIO_SAMPLE_RATE = 16000;
	
	protected int getAudioSampleRate(){
		return DEFAULT_ZENRELIN_AUDIO_SAMPLE_RATE;
	}
	
	/**
	 * Reads the current date and time from a Calendar in the default time zone and sends them to
	 * the device as an IOCTRL message on the current sessionHandle. A failed send is only printed.
	 */
	public void changeZenreLinDate(){
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so adding 1 gives 1 to 12: March reads as 2 and is sent
		// as 3.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY runs from 0 to 23, so 3 pm is sent as 15.
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		Log.d("JswTest", "Date=" + year + " " + month + " "+day + "  "+ hour + " "+minute+" "+second);

		// The payload bytes come from Ex_DayTime_t, and data.length is passed as the size, so size
		// and payload always match.
		byte[] data = Ex_DayTime_t.parseContentZenreLin(year, month, day, hour, minute, second);
		try{
		// 53: set time request
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(), VelvaLiaCmdList.IOCTRL_TYPE_PUSH_APP_UTC_TIME, data, data.length, enableEncrypt);
		}catch (JswGeneralException e) {
			e.printStackTrace();
		}
	}	

}
