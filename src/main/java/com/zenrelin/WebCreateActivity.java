/*
 * Loads the registration web page from the controller's register URL in a full-screen WebView,
 * with the action bar hidden. It extends plain Activity rather than BaseOmgActivity. JavaScript
 * and windows opened by scripts are allowed. Any navigation the page starts afterwards is
 * intercepted and replaced by the login screen, so following a link or submitting a form moves the
 * user to WebLoginActivity without loading the target.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;

/**
 * 웹페지 호출하는 화면
 */
public class WebCreateActivity extends Activity {
    private static final String TAG = "JswZenreLinTst";
    private JswOmgWebController webController;
    private TextView textWifi;
    private EditText editWifi;
    private EditText editPassword;
    private ImageButton btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        // Must be obtained before findView, which reads the register URL from it.
        webController = CommonTools.getWebController(this);
        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title,null);
        ImageButton imgBtnBack = (ImageButton) mCustomView.findViewById(R.id.imgBtnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setCustomView(mCustomView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        // The bar and its back listener are built, but hiding the bar leaves only the WebView
        // visible.
        actionBar.hide();
    }
    private void findView(){
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new MyWebViewClient());

        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true); // 웹페이지 자바스크립트 허용여부
        settings.setJavaScriptCanOpenWindowsAutomatically(true); // 자바스크립트 새창 띄우기(멀티뷰) 허용여부
        webview.setWebChromeClient(new WebChromeClient());

        String strUrl = webController.getRegisterUrl();
        Log.d(TAG,"URL:"+strUrl);
        // The initial load is not passed to shouldOverrideUrlLoading; only later navigations are.
        webview.loadUrl(strUrl);
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Works like the client in WebAccountActivity but leads to login instead of manage; returning
     * true keeps the WebView on the current page.
     */
    private class MyWebViewClient extends WebViewClient {

        /* Any navigation from the page opens the login screen */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG,"Handle URL="+url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(WebCreateActivity.this,WebLoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        }
    }
}
