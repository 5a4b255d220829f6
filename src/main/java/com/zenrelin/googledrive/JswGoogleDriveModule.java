/*
 * Wraps the Google Drive v2 REST API for an app. A refresh token is traded for an access token on
 * a background thread, and that token then unlocks four actions: listing camera-named folders
 * under root, listing a folder's image and video files across every result page, downloading one
 * file at a time to a local path, and sending DELETE for a files/ path. Results go back through
 * the one OnJswDriveListener given to setListener. Token, folder and file work runs on plain
 * threads, while downloads run on an AsyncTask. The base URL comes from the google.api.server
 * system property and defaults to the public API host.
 */
package com.zenrelin.googledrive;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JswGoogleDriveModule extends JswDriveManager {
	private final static String TAG = "JswGoogleDrive";
	/**
	 * Single shared instance, created by the first getInstatnce call and kept from then on.
	 */
	private static JswGoogleDriveModule instance = null;
	private final String appKey;
	private final String appSecret;
	private final Context context;
	private String accessToken = null;
	private String refreshToken = null;
	
	/**
	 * Set true only after refreshToken stores an access token. getDriveFolders and getDriveFiless
	 * do nothing while it is false, and unInitDrive clears it without dropping either token.
	 */
	private boolean isAccessToken = false;

	private OnJswDriveListener listener = null;

	/**
	 * Each field holds its running worker, or null when idle. A start method does nothing while
	 * its field is non-null, and the worker resets the field when it ends, so only one of each
	 * kind is started through these methods at a time.
	 */
	ThreadRefreshToken refreshTokenThread = null;
	ThreadGetFolder getFolderThread = null;
	ThreadGetFile getFileThread = null;
	DownloadTask downloadTask = null;

	private JswGoogleDriveModule(Context context, String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret; 
		this.context = context;
	}

	/**
	 * Returns the first instance ever built; the context, key and secret passed on later calls are
	 * ignored.
	 */
	public static JswGoogleDriveModule getInstatnce(Context context, String appKey, String appSecret) {
		if (instance == null) {
			instance = new JswGoogleDriveModule(context, appKey, appSecret);
		}
		return instance;
	}

	/**
	 * Ignored while a refresh thread is running, so a second call with a different token during
	 * that time is dropped. The result arrives as OnInitSuccess or OnInitFail on the worker
	 * thread.
	 */
	public void initDrive(String refreshToken) {
		if (refreshTokenThread == null) {
			isAccessToken=false;
			this.refreshToken = refreshToken;


			refreshTokenThread = new ThreadRefreshToken();
			refreshTokenThread.start();
		}
	}

	public void unInitDrive() {
		isAccessToken=false;
	}

	/**
	 * Posts a form-encoded refresh_token grant with the client id and secret, and keeps the
	 * returned access_token. Returns false if encoding fails, if no JSON comes back, or if the
	 * JSON lacks access_token (getString throws); in those cases the stored token and flag stay as
	 * they were.
	 */
	private boolean refreshToken() {
		HttpPost httpPost = new HttpPost(System.getProperty("google.api.server", "https://www.googleapis.com") + "/oauth2/v3/token");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("client_id", appKey));
		nameValuePairs.add(new BasicNameValuePair("client_secret",appSecret));
		nameValuePairs.add(new BasicNameValuePair("refresh_token",refreshToken));
		nameValuePairs.add(new BasicNameValuePair("grant_type","refresh_token"));
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}

		JSONObject response = postRequest(httpPost);
		if (response != null) {
			try {
				accessToken = response.getString("access_token");
				isAccessToken = true;
				Log.d(TAG, "AccessToken received");
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}
	
	/**
	 * Does nothing until an access token is held, or while a folder listing is already running.
	 * The result comes through the listener on the worker thread.
	 */
	public void getDriveFolders() {
		if (getFolderThread == null && isAccessToken) {
			getFolderThread = new ThreadGetFolder();
			getFolderThread.start();
		}
	}
	
	/**
	 * Queries root's non-trashed folders and keeps only names that isCamFolder accepts. Only the
	 * first result page is read here. A missing items array, a network error or a parse failure
	 * ends in OnGetFolderFail.
	 */
	private void getFolders() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", "mimeType='application/vnd.google-apps.folder' and trashed=false  and 'root' in parents"));
		URI uriReq = null;
		try {
			String add = "?" + URLEncodedUtils.format(params, "utf-8");
			uriReq = new URI(System.getProperty("google.api.server", "https://www.googleapis.com") + "/drive/v2/files" +add);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uriReq);
		HttpGet request = new HttpGet(uriReq);
		request.setHeader("Authorization", "Bearer " + accessToken);
		request.setHeader("Content-Type", "application/json");
		JSONObject response = getRequest(request);
		if (response != null) {
			try {
				List<JswDriveFolderInfo> folderList = new ArrayList<JswDriveFolderInfo>();
				JSONArray items = response.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					String title = item.getString("title");
					String id = item.getString("id");
					
					if (isCamFolder(title)) {
						Log.d(TAG, "Get Title=" + title);
						folderList.add(new JswDriveFolderInfo(title, id));
					}
				}
				
				listener.OnGetFolderSuccess(folderList);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.OnGetFolderFail();
	}
	
        boolean isCamFolder(String folderName) {
            // Matches the whole name in any case: letters, dash, digits, dash, letters. For
            // example "ABC-123-xy" passes, while "ABC-1234567-XY" (seven digits) and
            // "ABC-123-XY-1" (extra suffix) fail.
            Pattern p = Pattern.compile("[A-Z]{1,5}-[0-9]{1,6}-[A-Z]{1,5}", Pattern.CASE_INSENSITIVE);
            
            Matcher m = p.matcher(folderName);
            if (m.matches()) {
                Log.d(TAG, "Cam check success " + folderName);
                return true;
            } else {
                return false;
            }
        }
	
	/**
	 * Uses the same gating as getDriveFolders: ignored without an access token or while a file
	 * listing runs.
	 */
	public void getDriveFiless(JswDriveFolderInfo folderInfo) {
		if (getFileThread == null && isAccessToken) {
			getFileThread = new ThreadGetFile(folderInfo);
			getFileThread.start();
		}
	}
	
	/**
	 * The folder id is placed between single quotes in the query, so the listing covers
	 * non-trashed image or video items whose parent is that folder.
	 */
	private void getFiles(JswDriveFolderInfo folderInfo) {
		String query = "(mimeType contains 'image/' or mimeType contains 'video/') and trashed=false  and '" + folderInfo.getId() + "' in parents";
		JSONObject response = getFilesPage(query, null);
		if (response != null) {
			JswDriveFileInfo fileInfo = null;
			try {
				List<JswDriveFileInfo> fileList = new ArrayList<JswDriveFileInfo>();
				// Walks every page: each pass adds the page's items, then follows nextPageToken
				// until it is absent. If a later page fails, OnGetFileFail is reported and the
				// items already collected are dropped.
				for (;;) {
				JSONArray items = response.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					// Catches per item, so an item lacking title, id, mimeType or downloadUrl is
					// logged and skipped while the rest of the page still loads.
					try {
						
						JSONObject item = items.getJSONObject(i);
						String title = item.getString("title");
						String id = item.getString("id");
						String mimeType = item.getString("mimeType");
						String downloadUrl = item.getString("downloadUrl");
						String thumbUrl = null;
						// The thumbnail falls back from thumbnailLink to iconLink, then to an
						// empty string.
						try {
							thumbUrl = item.getString("thumbnailLink");
	
						} catch (JSONException e) {
							try {
								thumbUrl = item.getString("iconLink");
							} catch (JSONException e1) {
								thumbUrl = "";
							}
						}
	
						JswDriveFileEnum fileType = JswDriveFileEnum.IMAGE;
	
						// Only the exact type video/mp4 is marked VIDEO; any other video type,
						// such as video/quicktime, is listed as IMAGE.
						if (mimeType.equals("video/mp4")) {
							fileType = JswDriveFileEnum.VIDEO;
						}
	
						fileInfo = new JswDriveFileInfo(title, id, downloadUrl, thumbUrl, fileType);
						fileList.add(fileInfo);
					} catch(JSONException e) {
						Log.d(TAG, "Json Exception");
						e.printStackTrace();
					}
				}
				// optString with a null fallback gives null when the key is absent, and that ends
				// the loop.
				String pageToken = response.optString("nextPageToken", null);
				if (pageToken == null) {
					break;
				}
				response = getFilesPage(query, pageToken);
				if (response == null) {
					listener.OnGetFileFail();
					return;
				}
				}
				listener.OnGetFileSuccess(fileList);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		listener.OnGetFileFail();
	}

	/** One page of the files the query finds: the first when pageToken is null. */
	private JSONObject getFilesPage(String query, String pageToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("q", query));
		// The first page sends only q; later pages add the token taken from the previous response.
		if (pageToken != null) {
			params.add(new BasicNameValuePair("pageToken", pageToken));
		}
		URI uriReq = null;
		try {
			String add = "?" + URLEncodedUtils.format(params, "utf-8");
			uriReq = new URI(System.getProperty("google.api.server", "https://www.googleapis.com") + "/drive/v2/files" +add);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uriReq);
		HttpGet request = new HttpGet(uriReq);
		request.setHeader("Authorization", "Bearer " + accessToken);
		request.setHeader("Content-Type", "application/json");
		return getRequest(request);
	}

	/**
	 * Executes the request, ungzips the body if the response is gzip-encoded, decodes it with the
	 * declared charset or UTF-8, and parses it as a JSON object. Any HTTP status whose body is a
	 * JSON object comes back as non-null, so callers detect errors through missing keys. Null
	 * means a transport failure or a body that is not a JSON object.
	 */
	private JSONObject postRequest(HttpPost request) {
		JSONObject json = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// try to get an entity that has been compressed accordingly to HTTP
			// headers and wrap it into a decompressing entity wrapper
			HttpResponse response = client.execute(request);
			String charset = EntityUtils.getContentCharSet(response.getEntity());
			if (charset == null) {
				charset = HTTP.UTF_8;
			}
			InputStream instream = AndroidHttpClient
					.getUngzippedContent(response.getEntity());

			// Length -1 marks the unzipped stream as of unknown length, so toString reads it to
			// the end.
			HttpEntity entity = new InputStreamEntity(instream, -1);
			String res = EntityUtils.toString(entity, charset);

			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return json;
	}


	/**
	 * Same read-and-parse steps as postRequest, for a GET: null on a transport failure or a
	 * non-object body.
	 */
	private JSONObject getRequest(HttpGet request) {
		JSONObject json = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			String charset = EntityUtils.getContentCharSet(response.getEntity());
			if (charset == null) {
				charset = HTTP.UTF_8;
			}
			InputStream instream = AndroidHttpClient
					.getUngzippedContent(response.getEntity());

			HttpEntity entity = new InputStreamEntity(instream, -1);
			String res = EntityUtils.toString(entity, charset);
			try {
				json = new JSONObject(res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void setListener(OnJswDriveListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Ignored while a download is in progress. The file is written to fileName as given, and
	 * progress, finish and failure are reported to the listener on the main thread.
	 */
	public void startDownload(String fileName, JswDriveFileInfo driveInfo) {
		if (downloadTask == null) {
			downloadTask = new DownloadTask(context, fileName);
			downloadTask.execute(driveInfo.getDownloadUrl());
		}
	}

	/**
	 * Cancels the running task, deletes its partial file, and clears the field at once so a new
	 * download can start.
	 */
	public void stopDownload() {
		if (downloadTask != null) {
			downloadTask.stop();
			downloadTask = null;
		}
	}

	
	/**
	 * Fetches one URL with the bearer token and streams it to a file. doInBackground returns null
	 * on success or cancel, or an error text that onPostExecute turns into OnDownloadFail.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private String filename;

		public DownloadTask(Context context, String filename) {
			this.context = context;
			this.filename = filename;
		}

		@Override
		protected String doInBackground(String... sURL) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sURL[0]);
				Log.d(TAG, "Start download " + url);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Authorization", "Bearer " + accessToken);
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "Start download fail : connect" + connection.getResponseCode());
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(filename);
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// Reads in 4 KB chunks. A cancel seen between chunks returns null and leaves the
				// partial file for stop to delete.
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure, including a bad URL or a write error, becomes a non-null result, so
				// the task reports failure.
				Log.d(TAG, "Start download fail : Exception" + e.toString());
				return e.toString();
			} finally {
				// The streams are closed before the connection disconnects; close errors are
				// ignored because the result is already decided.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			Log.d(TAG, "Finish download");
			return null;
		}

		/**
		 * cancel(true) also interrupts the background thread. The target file is then deleted
		 * whether or not any bytes were written.
		 */
		protected void stop () {
			if (!isCancelled()) {
				cancel(true);
			}
			File file = new File(filename);
			if (file.exists()) {
				file.delete();
			}
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (listener != null) {
				listener.OnDownloadProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Clears downloadTask afterwards so startDownload accepts the next request. AsyncTask
			// skips this method for a cancelled task, which is why stopDownload clears the field
			// itself.
			if (result != null) {
				if (listener != null) {
					listener.OnDownloadFail();
				}
			}else{
				if (!isCancelled() && listener != null) {
					listener.OnDownloadFinish(filename);
				}
			}
			downloadTask = null;
		}
	}


	// Delete
	public boolean deleteFile(String URL) {
		// Runs on the caller's thread and blocks until the server answers. The argument is
		// appended after /drive/v2/files/ as it stands, and the empty parameter list adds only a
		// bare "?".
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String urlString = System.getProperty("google.api.server", "https://www.googleapis.com") + "/drive/v2/files/" +URL;
		URI uriReq = null;
		try {
			String add = "?" + URLEncodedUtils.format(params, "utf-8");
			uriReq = new URI(urlString + add);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uriReq);
		HttpDelete request = new HttpDelete(uriReq);
		request.setHeader("Authorization", "Bearer " + accessToken);
		return deleteRequest(request);
	}

	/**
	 * True only for a 2xx status; any other status or an I/O failure gives false.
	 */
	private boolean deleteRequest(HttpDelete request) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			int status = client.execute(request).getStatusLine().getStatusCode();
			return status >= 200 && status < 300;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// Data list
	public List<String> getDidList(){
		return null;
	}

	/**
	 * Exchanges the refresh token, reports the outcome if a listener is set, then clears
	 * refreshTokenThread so initDrive may run again.
	 */
	class ThreadRefreshToken extends Thread {
		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter refresh token thread");
			boolean ret = refreshToken();
			if (ret) {
				if (listener != null) {
					listener.OnInitSuccess();
				}
			}else{
				if (listener != null) {
					listener.OnInitFail();
				}
			}
			
			refreshTokenThread = null;
			Log.d(TAG, "Leave  refresh token  thread");
		}
		
		/**
		 * Waits for the thread to finish without interrupting it, so it blocks for as long as the
		 * pending request takes. The other two workers use the same pattern.
		 */
		public void stopThread() {
			Log.d(TAG, "stoprefreshTokenThread Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch(NullPointerException e) {
				
			}
			Log.d(TAG, "stopThread Exit");
		}
	}
	
	
	/**
	 * Runs getFolders and then frees getFolderThread; the listener callbacks fire on this thread,
	 * not the main thread.
	 */
	class ThreadGetFolder extends Thread {
		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter getFolder thread");
			getFolders();
			getFolderThread = null;
			Log.d(TAG, "Leave  getFolder  thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stop getFolder Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch(NullPointerException e) {
				
			}
			Log.d(TAG, "stop getFolderExit");
		}
	}
	
	/**
	 * Carries the folder to list into getFiles, and frees getFileThread once the listing and its
	 * callbacks are done.
	 */
	class ThreadGetFile extends Thread {
		JswDriveFolderInfo folderInfo;
		ThreadGetFile(JswDriveFolderInfo folderInfo) {
			this.folderInfo = folderInfo;
		}
		
		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter getFile thread");
			getFiles(folderInfo);
			getFileThread = null;
			Log.d(TAG, "Leave  getFile  thread");
		}
		public void stopThread() {
			Log.d(TAG, "stop getFile Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch(NullPointerException e) {
				
			}
			Log.d(TAG, "stop getFileExit");
		}
	}

}
