/*
 * Talks to the Dropbox HTTP API for a drive listener: it lists folders whose names fit a
 * dash-separated pattern, lists the files in one folder, deletes a file and downloads a file to
 * local storage. One shared instance is created on the first request. initDrive must run first,
 * because folder and file listing do nothing until the token thread sets isAccessToken. Each
 * operation runs on its own worker thread or AsyncTask, which sits in a field while busy, so a
 * repeat call is ignored until the worker clears that field. Results reach the caller only through
 * listener callbacks, and the blocking HTTP helpers return null on any failure.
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JswDropboxModule extends JswDriveManager {
    private static final String TAG = "JswDropbox";

    /**
     * The first call's context, key and secret are kept, and the arguments of every later
     * getInstatnce call are ignored.
     */
    private static JswDropboxModule instance = null;

    final private String appKey;

    final private String appSecret;

    /**
     * Sent as the Bearer token on every request; refreshToken() copies it from refreshToken.
     */
    private String accessToken = null;

    private String refreshToken = null;

    /**
     * Gate for the listing calls: only refreshToken() sets it true, and initDrive and unInitDrive
     * clear it.
     */
    private boolean isAccessToken = false;

    private final Context context;

    private OnJswDriveListener listener = null;

    /**
     * Each worker field is non-null while its job runs, and the job sets it back to null itself,
     * which is what lets the next request of that kind start.
     */
    ThreadRefreshToken refreshTokenThread = null;

    ThreadGetFolder getFolderThread = null;

    ThreadGetFile getFileThread = null;

    DownloadTask downloadTask = null;

    private JswDropboxModule(Context context, String key, String code) {
        appKey = key;
        appSecret = code;
        this.context = context;
    }

    public static JswDropboxModule getInstatnce(Context context, String key,
            String code) {
        if (instance == null) {
            instance = new JswDropboxModule(context, key, code);
        }
        return instance;
    }

    @Override
    public void initDrive(String token) {
        // A second initDrive while the token thread is still running is ignored, token included.
        if (refreshTokenThread == null) {
            isAccessToken = false;
            refreshToken = token;
            refreshTokenThread = new ThreadRefreshToken();
            refreshTokenThread.start();
        }
    }

    @Override
    public void unInitDrive() {
        // Only closes the gate; accessToken and any running worker are left untouched.
        isAccessToken = false;
    }

    // The stored token is used directly as the access token
    private boolean refreshToken() {
        accessToken = refreshToken;
        isAccessToken = true;
        // Never fails, so ThreadRefreshToken always reports OnInitSuccess when a listener is set.
        return true;
    }

    @Override
    public void getDriveFolders() {
        // Does nothing, with no failure callback, before initialization or while an earlier folder
        // listing runs.
        if (getFolderThread == null && isAccessToken){
            getFolderThread = new ThreadGetFolder();
            getFolderThread.start();
        }
    }

    /**
     * Runs on ThreadGetFolder. It fetches the root metadata and keeps the directory entries whose
     * path, minus its leading slash, passes isCamFolder, using the placeholder id "NULL". A null
     * reply or any JSON error, even a missing field in a single entry, ends in OnGetFolderFail.
     */
    private void getFolders() {
        URI uri = null;
        try {
            // The dropbox.api.server system property can override the server base.
            uri = new URI(System.getProperty("dropbox.api.server", "https://api.dropboxapi.com") + "/1/metadata/auto");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "URL=" + uri);
        HttpGet jsonGetRequest = new HttpGet(uri);
        jsonGetRequest.setHeader("Authorization", "Bearer " + accessToken);
        jsonGetRequest.setHeader("Content-Type", "application/json");
        JSONObject jsonObject = getRequest(jsonGetRequest);
        Log.d(TAG, "jsonObject=" + jsonObject);
        if (jsonObject != null) {
            try {
                List<JswDriveFolderInfo> folderInfo = new ArrayList<JswDriveFolderInfo>();
                JSONArray array = jsonObject.getJSONArray("contents");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject infoObj = array.getJSONObject(i);
                    String path = infoObj.getString("path");
                    // Example: "/ABC-12-XY" becomes "ABC-12-XY" before matching.
                    if (path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    Boolean isDir = infoObj.getBoolean("is_dir");
                    if (isDir && isCamFolder(path)) {
                        Log.d(TAG, "Get path=" + path);
                        // The title is the bare path, which getFiles later appends to its metadata
                        // URL.
                        folderInfo.add(new JswDriveFolderInfo(path, "NULL"));
                    }
                }
                // The listener is called without a null check here, so setListener must come
                // before listing.
                listener.OnGetFolderSuccess(folderInfo);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.OnGetFolderFail();
    }

    /**
     * Matches the whole string, ignoring case: 1 to 5 letters, a dash, 1 to 6 digits, a dash, then
     * 1 to 5 letters. "ABC-123456-XYZ" and "abc-1-d" pass, while "ABC-1234567-XYZ" (seven digits)
     * and "ABC-1-XYZ/x" fail. The pattern is compiled again on every call.
     */
    boolean isCamFolder(String path) {
        boolean checkResult = false;
        Pattern pattern = Pattern.compile("[A-Z]{1,5}-[0-9]{1,6}-[A-Z]{1,5}",
                Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(path);
        checkResult = m.matches();
        if (checkResult) {
            Log.d(TAG, "Cam check success " + path);
        }
        return checkResult;
    }

    @Override
    public void getDriveFiless(JswDriveFolderInfo folderInfo) {
        // Same gate as getDriveFolders; a request for another folder while one listing runs is
        // dropped.
        if (getFileThread == null && isAccessToken){
            getFileThread = new ThreadGetFile(folderInfo);
            getFileThread.start();
        }
    }

    /**
     * Runs on ThreadGetFile and builds one JswDriveFileInfo per metadata entry. An entry with a
     * missing field is logged and skipped instead of failing the whole list. Only a null reply or
     * a missing contents array gives OnGetFileFail.
     */
    private void getFiles(JswDriveFolderInfo folderInfo) {
        URI uri = null;
        try {
            uri = new URI(System.getProperty("dropbox.api.server", "https://api.dropboxapi.com") + "/1/metadata/auto/"
                    + folderInfo.getTitle());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "URL=" + uri);
        HttpGet jsonGetRequest = new HttpGet(uri);
        jsonGetRequest.setHeader("Authorization", "Bearer " + accessToken);
        jsonGetRequest.setHeader("Content-Type", "application/json");
        JSONObject jsonObject = getRequest(jsonGetRequest);
        Log.d(TAG, "jsonObject=" + jsonObject);
        if (jsonObject != null) {
            try {
                List<JswDriveFileInfo> fileInfo = new ArrayList<JswDriveFileInfo>();
                JSONArray array = jsonObject.getJSONArray("contents");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject infoObj = array.getJSONObject(i);
                        // Strips the folder name and the slash on each side of it. Example: for
                        // folder "ABC-1-X" (length 7), the path "/ABC-1-X/IMG01.jpg" is cut from
                        // index 9, giving "IMG01.jpg".
                        String realTitle = (infoObj.getString("path")).substring(
                                folderInfo.getTitle().length() + 2,
                                (infoObj.getString("path")).length());

                        // Keeps the text before the first dot; a name without a dot is kept
                        // whole.
                        int dotIndex = realTitle.indexOf(".");
                        if (dotIndex >= 0) {
                            // Example: "IMG01.tar.gz" becomes "IMG01".
                            realTitle = realTitle.substring(0, dotIndex);
                        }
                        // The full Dropbox path serves as the file id, and deleteFile sends it
                        // back as the path parameter.
                        String fileId = infoObj.getString("path");
                        String mimeType = infoObj.getString("mime_type");
                        // The content server, which dropbox.content.server can override, plus
                        // /1/files/auto and the full path, e.g.
                        // .../1/files/auto/ABC-1-X/IMG01.jpg.
                        String downloadUrl = System.getProperty("dropbox.content.server", "https://content.dropboxapi.com") + "/1/files/auto"
                                + infoObj.getString("path");
                        Log.d(TAG, "downloadUrl = " + downloadUrl);
                        // Only the exact MIME type video/mp4 counts as video; every other type is
                        // tagged IMAGE and never UNKNOWN.
                        JswDriveFileEnum fileType = JswDriveFileEnum.IMAGE;
                        if (mimeType.equals("video/mp4")) {
                            fileType = JswDriveFileEnum.VIDEO;
                        }
                        fileInfo.add(new JswDriveFileInfo(realTitle, fileId,
                                downloadUrl, "",fileType));
                    } catch (JSONException js) {
                        Log.d(TAG, "Json Exception");
                        js.printStackTrace();
                    }
                }
                // Sent even when every entry was skipped, with an empty list.
                listener.OnGetFileSuccess(fileInfo);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.OnGetFileFail();
    }

    // HTTP Post Request
    private JSONObject postRequest(HttpPost jsonpostRequest) {
        HttpClient client = new DefaultHttpClient();
        JSONObject jsonObject = null;
        try {
            HttpResponse response = client.execute(jsonpostRequest);
            HttpEntity entity = response.getEntity();
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = "UTF-8";
            }
            // AndroidHttpClient unwraps gzip only when the entity's Content-Encoding says gzip.
            InputStream res = AndroidHttpClient.getUngzippedContent(entity);

            // Rewrapped so that EntityUtils reads the possibly decompressed stream; -1 marks an
            // unknown length.
            HttpEntity temp = new InputStreamEntity(res, -1);
            String resContent = EntityUtils.toString(temp, charset);
            Log.d(TAG, "Responese=" + resContent);
            try {
                jsonObject = new JSONObject(resContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    // HTTP Get Request
    private JSONObject getRequest(HttpGet jsonGetRequest) {
        // Same steps as postRequest but for a GET; getFolders and getFiles treat null as failure.
        HttpClient client = new DefaultHttpClient();
        JSONObject jsonObject = null;
        try {
            HttpResponse response = client.execute(jsonGetRequest);
            HttpEntity entity = response.getEntity();
            String charset = EntityUtils.getContentCharSet(entity);
            if (charset == null) {
                charset = "UTF-8";
            }
            InputStream res = AndroidHttpClient.getUngzippedContent(entity);

            HttpEntity temp = new InputStreamEntity(res, -1);
            String resContent = EntityUtils.toString(temp, charset);
            Log.d(TAG, "Responese=" + resContent);
            try {
                jsonObject = new JSONObject(resContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void setListener(OnJswDriveListener listener) {
        this.listener = listener;
    }

    @Override
    public void startDownload(String folderName, JswDriveFileInfo fileInfo) {
        // A second download while one is pending is ignored. folderName goes to the task as its
        // filename and is opened directly as the output file path, so it must be a full file path.
        if (downloadTask == null) {
            downloadTask = new DownloadTask(context,folderName);
            // Only the URL is passed; the task adds the Bearer header itself.
            downloadTask.execute(fileInfo.getDownloadUrl());
        }
    }

    @Override
    public void stopDownload() {
        // Cancels the task, deletes its partial file and clears the field at once so a new
        // download can start. A cancelled AsyncTask skips onPostExecute, so the listener hears
        // nothing.
        if (downloadTask != null){
            downloadTask.stop();
            downloadTask = null;
        }
    }

    @Override
    public boolean deleteFile(String fileID) {
        String root = "dropbox";

        HttpPost request = new HttpPost(
                System.getProperty("dropbox.api.server", "https://api.dropboxapi.com") + "/1/fileops/delete");

        List<NameValuePair> vps = new ArrayList<NameValuePair>();
        vps.add(new BasicNameValuePair("root", root));
        vps.add(new BasicNameValuePair("path", fileID));

        request.setHeader("Authorization", "Bearer " + accessToken);
        try {
            request.setEntity(new UrlEncodedFormEntity(vps, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // A failed request or an error reply means the file was not deleted.
        JSONObject result = postRequest(request);
        return result != null && !result.has("error");
    }

    /**
     * Reports the init result only if a listener is set, then clears refreshTokenThread so
     * initDrive can start again.
     */
    class ThreadRefreshToken extends Thread {
        @Override
        public void run() {
            super.run();
            Log.d(TAG, "Enter refresh token thread");
            if (refreshToken())
            {
                if (listener != null)
                    listener.OnInitSuccess();
            }
            else
            {
                if (listener != null)
                    listener.OnInitFail();
            }
            refreshTokenThread = null;
            Log.d(TAG, "Leave  refresh token  thread");
        }
        /**
         * Blocks the caller until run() returns, without interrupting it; if the wait itself is
         * interrupted, that is logged and the wait ends.
         */
        public void stopThread() {
            Log.d(TAG, "stoprefreshTokenThread Entry");
            try {
                if (this.isAlive()){
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException npe) {
            }
            Log.d(TAG, "stopThread Exit");
        }
    }

    /**
     * Clears getFolderThread only after the callbacks return, so a getDriveFolders call made from
     * inside a callback is ignored.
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
        /**
         * Same join-only wait as ThreadRefreshToken.stopThread.
         */
        public void stopThread() {
            Log.d(TAG, "stop getFolder Entry");
            try {
                if (this.isAlive()){
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException npe) {
            }
            Log.d(TAG, "stop getFolderExit");
        }
    }

    /**
     * Carries the folder chosen at request time into getFiles, and clears getFileThread only after
     * the callback returns.
     */
    class ThreadGetFile extends Thread {
        JswDriveFolderInfo folderInfo;

        ThreadGetFile(JswDriveFolderInfo fInfo) {
            folderInfo = fInfo;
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
                if (this.isAlive()){
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException npe) {
            }
            Log.d(TAG, "stop getFileExit");
        }
    }

    /**
     * Streams one URL into a local file in the background and reports percent progress and the
     * outcome through the listener on the UI thread. doInBackground returns null on success or
     * cancellation and an error message otherwise, and onPostExecute picks the callback from that.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;

        private String filename;

        public DownloadTask(Context context, String filename) {
            this.context = context;
            this.filename = filename;
        }

        @Override
        protected String doInBackground(String... url) {
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;
            try {
                java.net.URL cUrl = new java.net.URL(url[0]);
                Log.d(TAG, "Start download " + cUrl);
                connection = (HttpURLConnection) cUrl.openConnection();
                // The token is read when the task runs, not when the download was requested.
                connection.setRequestProperty("Authorization", "Bearer "
                        + accessToken);
                connection.connect();
                // Any status other than 200 returns an error string, which onPostExecute turns
                // into OnDownloadFail.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "Start download fail : connect" + connection.getResponseCode());
                    return "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }
                // -1 when the server sends no length, in which case no progress is published.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();
                output = new FileOutputStream(filename);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked once per 4 KB chunk; the null returned here produces
                    // no callback, because cancelled tasks skip onPostExecute.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0) {
                        // Example: 8192 of 20480 bytes gives 8192*100/20480 = 40. total is a long,
                        // so the product stays exact for large files.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a bad URL or an unwritable output path, returns its text as
                // the error result.
                Log.d(TAG, "Start download fail : Exception" + e.toString());
                return e.toString();
            } finally {
                // Close errors are swallowed so they cannot replace the result chosen above.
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
         * Runs on the caller's thread: it cancels with interruption, then deletes the output file
         * if it exists. A repeat call does nothing because the task is already cancelled.
         */
        protected void stop(){
            if (!isCancelled()){
                cancel(true);
                File file = new File(filename);
                if (file.exists())
                    file.delete();
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (listener != null)
                listener.OnDownloadProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result is an error message; null without cancellation means the file at
            // filename is complete.
            if (result != null) {
                if (listener != null)
                    listener.OnDownloadFail();
            } else if (!isCancelled()) {
                if (listener != null)
                    listener.OnDownloadFinish(filename);
            }
            // Clearing the field lets the next startDownload proceed.
            downloadTask = null;
        }
    }

    public List<String> getDidList() {
        // Always returns null.
        return null;
    }
}
