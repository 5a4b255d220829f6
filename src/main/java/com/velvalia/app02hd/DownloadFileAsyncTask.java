/*
 * Downloads the URL given as the first execute argument into the file path passed to the
 * constructor, on the AsyncTask background thread. doInBackground reports percentage progress only
 * when the server sends a content length. It returns 0 for success, -1 for a short or failed
 * transfer (after deleting the partial file), or the HTTP status for a non-200 response. stop
 * cancels the task with interruption and deletes whatever file exists at that path.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//定义的这个类是从指定URL下载文件到本地的类。
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Integer> {

    protected String fileName;

    public DownloadFileAsyncTask(Context context, String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // -1 marks that no body was read; with fileLength starting at Integer.MAX_VALUE, a failure
        // before the transfer still fails the final length check.
        long total = -1;
        int fileLength = Integer.MAX_VALUE;
        URL url = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            url = new URL(params[0]);
            Log.d("hsc", "Start download " + url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            Log.d("hsc", "Start download 1");
            // A non-200 status is returned as is, for example 404, so callers can tell it from 0
            // and -1; no output file has been opened at this point.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("hsc", "Start download fail : connect" + connection.getResponseCode());
                return connection.getResponseCode();
            }
            Log.d("hsc", "Start download 2");

            fileLength = connection.getContentLength();
            Log.d("hsc", "Start download 2-1, contentLengthStr = " + connection.getHeaderField("content-length"));
            input = connection.getInputStream();
            output = new FileOutputStream(fileName);
            Log.d("hsc", "Start download 3, fileLength = " + fileLength);
            byte data[] = new byte[4096];
            total = 0;
            int count;
            Log.d("hsc", "Start download 4");
            while ((count = input.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    // Closing input and breaking leaves total short of a known length, so the
                    // check below deletes the partial file.
                    input.close();
                    break;
                }
                // total is a long, so total * 100 cannot overflow int; with fileLength 10000 and
                // 8192 bytes read, it publishes 81.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            Log.d("hsc", "Start download fail : Exception" + e.toString());
            // a failed read never counts as complete, even with an unknown length
            fileLength = Integer.MAX_VALUE;
        } finally {
            // The streams are closed before the connection is disconnected; a close failure is
            // ignored so that disconnect still runs.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        Log.d("hsc", "Start download 5, total = " + total);
        // A known length that does not match the bytes written, including after an exception,
        // removes the file and returns -1; with an unknown length any download that ends without
        // an exception counts as success.
        if(fileLength > 0 && total != fileLength) {
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

    }

    /**
     * Only logs; the result code from doInBackground is not acted on here.
     */
    @Override
    protected void  onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        Log.d("hsc", "DownloadFileAsyncTask onPostExecute");
    }

    /**
     * 取消下载并删除已下载的文件
     */
    protected void stop() {
        // cancel(true) may interrupt the background thread; the file is deleted whether or not the
        // task had already finished.
        if (!isCancelled()) {
            cancel(true);
        }
        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }
    }

}
