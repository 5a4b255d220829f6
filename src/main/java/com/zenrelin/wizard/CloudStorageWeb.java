/*
 * Hosts a WebView that opens the URL passed in the "loadUrl" extra and watches each navigation for
 * four server addresses. When one of them is reached, the account and one-time password in its
 * query are stored, and the activity either moves to another screen or keeps browsing. The
 * loadingFinished and redirect flags are shared between the navigation and page callbacks. With
 * them, the loading spinner shown in onCreate is dismissed only when a page finishes that was not
 * cut short by another load. The back key opens a confirmation dialog worded by the "exitString"
 * extra.
 */
package com.zenrelin.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.utility.MagicCrypt;
import com.velvalia.app02hd.ActivityMain;
import com.zenrelin.CommonTools;

public class CloudStorageWeb extends Activity {

    private WebView myBrowser;
    private Boolean clearHistory = false;
    private String loadURL;
    private Boolean loadingFinished = false;

    private String exitString;

    private ProgressDialog progressBar = null;

    private Boolean redirect = false;

    /**
     * The server base comes from the "cloudportal.server" system property, with a built-in
     * default, and each of the four URLs is matched below as a case-insensitive prefix.
     */
    private static final String CLOUD_SETUP_DONE_URL = System.getProperty("cloudportal.server", "https://web.cloudportal.example") + "/Cloud/CloudSetUpDone.aspx";
    private static final String CLOUD_SETUP_LATER_URL = System.getProperty("cloudportal.server", "https://web.cloudportal.example") + "/SetUpLater.aspx";
    private static final String CLOSE_WEBVIEW_URL = System.getProperty("cloudportal.server", "https://web.cloudportal.example") + "/CloseWebView.aspx";
    private static final String DEVLIST_URL = System.getProperty("cloudportal.server", "https://web.cloudportal.example") + "/Cloud/CloudUserDIDList.aspx";

    /**
     * saveWebInfo uses these markers to cut values out of a callback URL: for
     * "...?uid=ABC&otp=123&did=X" the account is "ABC" and the OTP is "123"; without "&did=" the
     * OTP runs to the end of the URL.
     */
    private static final String ACCOUNT_PREFIX = "uid=";
    private static final String OTP_PREFIX = "&otp=";
    private static final String DID_PREFIX = "&did=";

    @Override
    @JavascriptInterface
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_web);

        // "loadUrl" has no fallback, while exitString falls back to "exit" when the extra is
        // absent.
        Bundle bundle         = getIntent().getExtras();
        loadURL        = bundle.getString("loadUrl");
        exitString    = bundle.getString("exitString", "exit");

        myBrowser=(WebView) findViewById(R.id.webview);
        myBrowser.setVerticalScrollBarEnabled(false);
        myBrowser.getSettings().setJavaScriptEnabled(true);
        myBrowser.getSettings().setSupportZoom(true);
        myBrowser.getSettings().setUseWideViewPort(true);
        myBrowser.setInitialScale(100);
        myBrowser.setDrawingCacheEnabled(true);
        // Passing true also removes disk-cached files, so earlier session content is not reused.
        myBrowser.clearCache(true);

        myBrowser.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("hsc", "url = " + withoutQuery(url));

                // Setup done: credentials are saved, the completion screen is opened, and this
                // activity finishes.
                if (url.toLowerCase().startsWith(CLOUD_SETUP_DONE_URL.toLowerCase())) {
                    saveWebInfo(url);

                    // Start CloudSetupCompleteActivity
                    Intent intent = new Intent();
                    intent.setClass(CloudStorageWeb.this, CloudSetupCompleteActivity.class);
                    startActivity(intent);

                    finish();

                    return false;
                }
                else if (url.toLowerCase().startsWith(DEVLIST_URL.toLowerCase())) {
                    saveWebInfo(url);
                }
                else if (url.toLowerCase().startsWith(CLOUD_SETUP_LATER_URL.toLowerCase())) {
                    saveWebInfo(url);

                    Intent intent = new Intent();
                    intent.setClass(CloudStorageWeb.this, ActivityMain.class);
                    intent.putExtra("P2PDev_index", 0);
                    intent.putExtra("EqualsDefaultPWD", false);
                    intent.putExtra("needReconnect", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

                    finish();

                    return false;
                }
                else if (url.toLowerCase().startsWith(CLOSE_WEBVIEW_URL.toLowerCase())) {
                    // Start ActivityMain
                    Intent intent = new Intent();
                    intent.setClass(CloudStorageWeb.this, ActivityMain.class);
                    intent.putExtra("P2PDev_index", 0);
                    intent.putExtra("EqualsDefaultPWD", false);
                    intent.putExtra("needReconnect", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);

                    finish();

                    return false;
                }

                // A load requested before the previous page finished counts as a redirect
                if(!loadingFinished){
                    redirect = true;
                }
                loadingFinished = false;
                // Every other URL is loaded in this same WebView, and returning true marks the
                // navigation as handled here.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish that follows a redirect only clears the flag; for example, if page A is
                // interrupted by B, A's finish resets redirect and B's finish then dismisses the
                // spinner.
                if(!redirect){
                    loadingFinished = true;

                    //Hide loader once the page is loaded
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                }
                // History is cleared at most once per request, and only after a clean finish.
                if(loadingFinished && !redirect){
                    if(clearHistory){
                        clearHistory = false;
                        myBrowser.clearHistory();
                    }
                } else{
                    redirect = false;
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            }
        });

        myBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        Log.v("hsc", "loadURL = " + withoutQuery(loadURL));
        myBrowser.loadUrl(loadURL);

        // Create ProgressDialog with theme
        progressBar = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be cancelled by the user, so the only dismissal in this class is in
        // onPageFinished.
        progressBar.setCancelable(false);
        progressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressBar.setMessage(getString(R.string.loading));
        progressBar.show();
    }

    // Drops the query part so account data and one-time passwords stay out of the log
    private static String withoutQuery(String url) {
        if (url == null)
            return null;
        int queryStart = url.indexOf('?');
        return queryStart != -1 ? url.substring(0, queryStart) : url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is routed to onBackPressed, so it shows the exit dialog instead of closing
        // the activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        showAlertDialog(exitString);
    }

    /**
     * Expects "uid=" to appear before "&otp=". Only the account is decrypted; the OTP is passed to
     * CommonTools.saveWebInfo as it appears in the URL.
     */
    private void saveWebInfo(String str)
    {
        String account = str.substring((str.indexOf(ACCOUNT_PREFIX) + ACCOUNT_PREFIX.length()));
        account = account.substring(0, account.indexOf(OTP_PREFIX));

        String otp = str.substring((str.indexOf(OTP_PREFIX) + OTP_PREFIX.length()));
        if (otp.indexOf(DID_PREFIX) != -1)
            otp = otp.substring(0, otp.indexOf(DID_PREFIX));

        // Account decryption uses a MagicCrypt built from fixed key and IV strings and a size of
        // 256.
        MagicCrypt magicCrypt = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");

        account = magicCrypt.urlDecrypt(account);

        CommonTools.saveWebInfo(CloudStorageWeb.this, account, otp);
    }

    /**
     * Yes starts ActivityMain with the same extras and flags as the close URL, without calling
     * finish here. No only closes the dialog, and touches outside it are ignored.
     */
    private void showAlertDialog(String message) {
        SpannableStringBuilder messageList = new SpannableStringBuilder();

        SpannableString msgBar = new SpannableString(message);
        msgBar.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
        messageList.append(msgBar);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        builder.setMessage(msgBar);
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){

                Intent intent = new Intent();
                intent.setClass(CloudStorageWeb.this, ActivityMain.class);
                intent.putExtra("P2PDev_index", 0);
                intent.putExtra("EqualsDefaultPWD", false);
                intent.putExtra("needReconnect", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }

        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        alertDialog.show();


        // The buttons and the message view are recolored and centred after show(), because
        // AlertDialog creates them when it is shown.
        final int lightBlue = getResources().getColor(R.color.light_blue);

        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(positive != null) {
            positive.setTextColor(lightBlue);
            positive.invalidate();
        }

        Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(negative != null) {
            negative.setTextColor(lightBlue);
            negative.invalidate();
        }

        TextView myMsg = (TextView) alertDialog.findViewById(android.R.id.message);
        myMsg.setGravity(Gravity.CENTER);

    }
}
