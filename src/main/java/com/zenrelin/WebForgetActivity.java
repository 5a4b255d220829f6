/*
 * Shows the password-recovery page from the controller's forget URL in a WebView with JavaScript
 * enabled. Its WebView client stops every navigation the page attempts and opens WebLoginActivity
 * instead, so the first link or redirect after the page loads leads to the login screen.
 */
package com.zenrelin;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.BaseOmgActivity;

public class WebForgetActivity extends BaseOmgActivity{
	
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
        
        webController= CommonTools.getWebController(this);

        createActionBar();
        findView();
    }

    private void createActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        
        View cview = (LayoutInflater.from(this)).inflate(R.layout.actionbar_sc_title, null);
        
        ImageButton btnBack=(ImageButton)cview.findViewById(R.id.imgBtnBack);
        btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});

        actionBar.setCustomView(cview,
        		new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
        actionBar.setDisplayShowCustomEnabled(true);
        // The bar is built with its back button and then hidden, so this screen shows no action
        // bar unless the bar is shown again.
        actionBar.hide();
    }
    
    private void findView()
    {
        WebView thisWebView = (WebView) findViewById( R.id.webview );
        // Set before the loadUrl below, so that navigations from the loaded page go through
        // MyWebViewClient.
        thisWebView.setWebViewClient( new MyWebViewClient() );
        
        WebSettings webSettings = thisWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        thisWebView.setWebChromeClient(new WebChromeClient());

        final String url=webController.getForgetUrl();
        Log.d(TAG, "URL:" + url);
        thisWebView.loadUrl(url);
    }

	@Override
	public void onResume() {
		super.onResume();
	}
    
    
    
    private class MyWebViewClient extends WebViewClient 
    {
        /**
         * Uses redirectUrl only for the log; whatever the URL, any navigation the page attempts
         * opens WebLoginActivity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView thisWebView, final String redirectUrl) {
            Log.d( TAG, "Handle URL="+redirectUrl);

            runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	Intent lIntent = new Intent();
	            	lIntent.setClass(WebForgetActivity.this, WebLoginActivity.class);
	            	startActivity(lIntent);
	            }
	        });

            // True keeps the WebView from loading the URL, so this activity stays as it was
            // beneath the newly started login screen.
            return true;
        }
    }

}
