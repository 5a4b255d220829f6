/*
 * Collects a title, contact and message, checks that none is empty, and posts them as a JSON body
 * to a feedback endpoint. The request runs on a new worker thread. The result is reported through
 * toasts on the UI thread. Only a reply whose "result" field is true closes the screen.
 */
package com.velvalia.app02hd;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class ActivityFeedBack extends BaseActivity {

    private EditText etTitle;
    private EditText etPhone;
    private EditText etContent;
    /**
     * The base address comes from the "feedback.server" system property when set, otherwise from
     * the built-in default; "/jsw/feedback" is always appended.
     */
    private String serverPath = System.getProperty("feedback.server", "http://203.0.113.10:8097") + "/jsw/feedback";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        findViewById(R.id.img_back).setOnClickListener((view) -> {
            finish();
        });
        etTitle = findViewById(R.id.et_title);
        etPhone = findViewById(R.id.et_phone);
        etContent = findViewById(R.id.et_content);
        findViewById(R.id.btn_feed_back).setOnClickListener( (view) -> {
            // Checks run in order: title, then contact, then content. The first empty one shows
            // its own hint and stops, so no request is made.
            if (TextUtils.isEmpty(etTitle.getText().toString())) {
                Toast.makeText(this, R.string.activity_feed_back_hint_text_2, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(etPhone.getText().toString())) {
                Toast.makeText(this, R.string.activity_feed_back_hint_text_4, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(etContent.getText().toString())) {
                Toast.makeText(this, R.string.activity_feed_back_hint_text_6, Toast.LENGTH_SHORT).show();
                return;
            }
            // Android forbids network calls on the main thread, so the whole request runs on a
            // separate thread.
            new Thread( ()-> {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost(serverPath);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", etTitle.getText().toString());
                    jsonObject.put("content", etContent.getText().toString());
                    jsonObject.put("contacts", etPhone.getText().toString());
                    jsonObject.put("phoneinfo", "android");
                    // Time is sent in whole seconds; for example 12,345 ms becomes 12.
                    jsonObject.put("time", System.currentTimeMillis() / 1000);
                    // UTF-8 encoding keeps non-ASCII input intact in the posted body.
                    StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                    post.setEntity(entity);
                    HttpResponse response = client.execute(post);
                    // The reply body is read here on the worker thread; only the parsing and
                    // the toasts happen in the UI-thread callback.
                    String body = EntityUtils.toString(response.getEntity());
                    runOnUiThread(()->{
                        try {
                            // A non-200 status only shows a toast and does not return, so the body
                            // is still parsed; a body that is not JSON throws into the catch
                            // below, which just logs.
                            if(response.getStatusLine().getStatusCode() != 200) {
                                Toast.makeText(this, "服务没回应，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                            JSONObject backJson = new JSONObject(body);
                            // A true result closes the screen and a false result keeps it open for
                            // a retry. A reply without the key gets a separate message.
                            if(backJson.has("result")) {
                                if(backJson.getBoolean("result")) {
                                    Toast.makeText(this, "提交反馈成功!", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(this, "提交反馈失败!请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "服务器回应失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        });
    }
}
