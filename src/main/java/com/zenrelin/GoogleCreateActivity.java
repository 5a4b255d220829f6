/*
 * Shows a web view opened at the Google accounts sign-in page, with JavaScript enabled and allowed
 * to open windows, under a custom action bar whose back button leads to GuideGoogleActivity.
 * onCreate sets the layout, fetches the shared controller from CommonTools, then builds the action
 * bar and finally the web view.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;

public class GoogleCreateActivity extends BaseOmgActivity {
    private static final String TAG = "JswZenreLinTst";

    private JswOmgWebController webController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        // Calling getWebController here creates the shared controller if no earlier screen has,
        // which the CommonTools getters and addCamDevice depend on.
        webController = CommonTools.getWebController(this);

        createActionBar();
        findView();
    }

    private void createActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        // Inflating with a null parent drops the layout root's own size params; setCustomView
        // below supplies MATCH_PARENT params instead.
        View mCustomView = mInflater.inflate(R.layout.actionbar_sc_title, null);
        ((ImageButton)mCustomView.findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(GoogleCreateActivity.this, GuideGoogleActivity.class);
        startActivity(intent);
    }

    private void findView() {
        WebView mWebView = (WebView) findViewById(R.id.webview);
        // Setting a WebViewClient makes link navigation load inside this view instead of handing
        // URLs to an external browser.
        mWebView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The WebChromeClient is what lets JavaScript dialogs and window requests from the page be
        // handled at all.
        mWebView.setWebChromeClient(new WebChromeClient());

        String url = "https://accounts.google.com";

        Log.d(TAG, "URL:"+url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private class MyWebViewClient extends WebViewClient {
    }
}
