/*
 * Shows a device web page in a WebView and picks between a management page and a device list page
 * by whether the controller holds a device id. In list mode, a background thread runs the bind
 * check in checkBack. The result is handled on the UI thread: it either returns to ActivityMain or
 * loads the list URL. MyWebViewClient runs the same check whenever the page navigates to a URL
 * containing the controller's device-list function. isManageMode is set in onCreate and read by
 * findView and the client, so it must be decided before findView runs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.BaseOmgActivity;

public class WebDevListActivity extends BaseOmgActivity{
	
	private static final String TAG = "JswZenreLinTst";
    private JswOmgWebController webController;
    /**
     * Makes the tap-to-dismiss cover appear only on the first check that finds the device unbound;
     * later checks just reload the page.
     */
    private boolean isFirst=true;
    private boolean isManageMode=false;

    
    private TextView textWifi;
    private EditText editWifi;
    private EditText editPassword;
    private ImageButton btnNext;
    
    private RelativeLayout layoutCover;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdevlist);
        
        webController= CommonTools.getWebController(this);
        
        // A zero-length device id selects manage mode; any id with at least one character selects
        // list mode.
        if(webController.getDid().length()<=0)
        {
        	isManageMode=true;
        }
        else
        {
        	isManageMode=false;
        }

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
    
    /**
     * Calls checkDidBind on the calling thread, which in both callers is a newly started thread.
     * The outcome is posted to the UI thread because it starts an activity or touches views. A
     * result of 0 returns to ActivityMain; any other value, such as 1 or -1, keeps this screen and
     * loads redirectUrl.
     */
    private void checkBack(final WebView thisWebView,final String redirectUrl)
    {
    	Log.d(TAG, "Run check is finish");
    	final boolean isBack= webController.checkDidBind()==0;

    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(isBack)
    			{
            		Intent lIntent = new Intent();
            		lIntent.setClass(WebDevListActivity.this, ActivityMain.class);
            		lIntent.putExtra("P2PDev_index", 0);
                	lIntent.putExtra("EqualsDefaultPWD", false);
                	// These extras match the ones WebLoginActivity.onBackPressed sends, so
                	// ActivityMain gets the same reconnect request by either route.
                	lIntent.putExtra("needReconnect", true);
                	
                	// Clear the activities above the main activity; it receives the new intent and reconnects.
                	lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	startActivity(lIntent);	
    			}
    			else
    			{
    				if(isFirst)
    				{
	    				isFirst=false;
	    				layoutCover.setVisibility(View.VISIBLE);
    				}

    				thisWebView.loadUrl(redirectUrl);
    			}
            }
    	});

    }
    
    private void findView()
    {

    	layoutCover=(RelativeLayout)findViewById(R.id.layoutCover);
    	layoutCover.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
    	layoutCover.setVisibility(View.GONE);
    	
        final WebView thisWebView = (WebView) findViewById( R.id.webview );
        thisWebView.setWebViewClient( new MyWebViewClient() );
        
        WebSettings webSettings = thisWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        thisWebView.setWebChromeClient(new WebChromeClient());
        
        if(isManageMode)
        {
	        String url=webController.getDevManageUrl();
	        Log.d(TAG, "URL:" + url);
	        thisWebView.loadUrl(url);
        }
        else
        {
	        // List mode does not load the URL here; the page only appears once checkBack finds the
	        // device unbound.
	        final String redirectUrl=webController.getDevListUrl();
	        Log.d(TAG, "URL:" + redirectUrl);
	        
	        // Check in the background whether the device is already bound.
	        Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					checkBack(thisWebView,redirectUrl);
				}
			});
	        thread.start();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}
    
    
    
    private class MyWebViewClient extends WebViewClient 
    {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView thisWebView, final String redirectUrl) {
            Log.d( TAG, "Handle URL="+redirectUrl);

            // In manage mode the WebView's default handling decides whether the link is followed.
            if(isManageMode)
            	return super.shouldOverrideUrlLoading(thisWebView, redirectUrl);
            
            Log.d(TAG, "Find= " + webController.getDevListFunction());
            
            // A URL containing the device-list function is not loaded. It starts a fresh bind
            // check, which either leaves for ActivityMain or loads the list URL itself.
            if( redirectUrl.contains(webController.getDevListFunction()))
            {
                Log.d(TAG, "Go to check ");
                Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						checkBack(thisWebView,redirectUrl);
					}
				});
                thread.start();
                
                // True tells the WebView that this navigation was handled, so it does not load the
                // URL itself.
                return true;
            }
            
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                // Any other URL is loaded explicitly into the same WebView.
	                thisWebView.loadUrl( redirectUrl );
	            }
	        });
	        
            return true;
        }
    }

}
