/*
 * Shows the device management page, full screen without the action bar. The address comes from the
 * shared web controller, and the page loads in a WebView that runs its JavaScript and keeps
 * followed links inside the view.
 */
package com.zenrelin;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;

/**
 * The device management page of the signed-in web account; its links stay in this page.
 */
public class WebManageActivity extends BaseOmgActivity {
    private static final String TAG = "JswZenreLinTst";
    private JswOmgWebController webController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        // Fetched before findView, which reads the page address from it.
        webController = CommonTools.getWebController(this);
        getActionBar().hide();
        findView();
    }

    private void findView(){
        WebView webview = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient makes the view load followed links itself instead of handing them
        // to another app.
        webview.setWebViewClient(new WebViewClient());
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebChromeClient(new WebChromeClient());
        String strUrl = webController.getDevManageUrl();
        Log.d(TAG,"URL:"+strUrl);
        webview.loadUrl(strUrl);
    }
}
