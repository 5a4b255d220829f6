/*
 * Runs a cloud-setup web flow in a full-screen WebView that is started with a "loadUrl" extra, and
 * inspects every navigation the page asks for. When the page moves to a known page on the setup
 * server, the code saves the account and one-time password carried in the URL, then either keeps
 * loading or closes this screen, sometimes opening another activity. When the page moves to a
 * Google or Dropbox OAuth endpoint, the request is taken out of the WebView and run through
 * AppAuth in a browser tab. On a two-thread executor, that path sets up the service configuration,
 * then the client ID, the request, the custom-tab intent and finally the launch, with a latch
 * holding the launch until the intent exists. When the tab returns, the resulting redirect URL is
 * loaded back into the WebView.
 */
package com.zenrelin.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torriza.sighthd.R;
import com.lorsatec.utility.MagicCrypt;
import com.zenrelin.CommonTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.browser.AnyBrowserMatcher;
import net.openid.appauth.browser.BrowserMatcher;

public class CloudSettingWeb extends Activity {
    /**
     * The server base comes from the "cloudsetup.server" system property, with a fallback. Every
     * setup page URL below is built on it, and isInDomain compares against it.
     */
    private static final String ALC_DOMAIN_NAME = System.getProperty("cloudsetup.server", "https://web.cloudsetup.example");
    private static final String CLOUD_SETUP_LATER_URL =
            ALC_DOMAIN_NAME + "/SetUpLater.aspx";
    private static final String CLOSE_WEBVIEW_URL =
            ALC_DOMAIN_NAME + "/CloseWebView.aspx";
    private static final String CLOUD_SETUP_DONE_URL =
            ALC_DOMAIN_NAME + "/Omguard/OmguardCloudSetUpDone.aspx";
    private static final String DEVLIST_OMG_URL =
            ALC_DOMAIN_NAME + "/Omguard/OmguardUserDIDList.aspx";
    private static final String DEVLIST_WAPP_URL =
            ALC_DOMAIN_NAME + "/WAPP/WAPPUserDIDList.aspx";
    /**
     * These markers slice the query in saveWebInfo. For example, "...?uid=ABC&otp=123&did=9"
     * yields the encrypted account "ABC" and the password "123".
     */
    private static final String ACCOUNT_PREFIX = "uid=";
    private static final String OTP_PREFIX = "&otp=";
    private static final String DID_PREFIX = "&did=";
    private static final String DROPBOX_AUTH_URL = "https://www.dropbox.com/oauth2";
    private static final String GOOGLE_AUTH_URL = "https://accounts.google.com/o/oauth2";

    private WebView myBrowser;
    private ProgressDialog progressBar = null;
    private String defaultUserAgentString;
    /**
     * This user agent is sent only to URLs containing "google.com"; every other page gets the
     * WebView's default agent back.
     */
    private static final String DESKTOP_CHROME_USER_AGENT_STRING = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36";
    /**
     * Starts true, so the back key cannot close this screen. Only onReceivedError clears it, after
     * which back finishes the screen when there is no in-domain history to return to.
     */
    private Boolean disableBackButton = true;

    @Override
    @JavascriptInterface
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);

        initViewIDs();
        initViews();
    }

    private void initViewIDs() {
        // these views are initialized for member variables
        myBrowser = (WebView) findViewById(R.id.webview);
    }

    private void initViews() {
        initWebView();
        initProgressBar();
    }

    private void initWebView() {
        // The launching intent must carry extras holding "loadUrl"; getExtras returns null when
        // there are none, and the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        final String loadUrl = bundle.getString("loadUrl");

        myBrowser.setVerticalScrollBarEnabled(false);

        // enable JS
        myBrowser.getSettings().setJavaScriptEnabled(true);
        myBrowser.getSettings().setSupportZoom(true);
        myBrowser.getSettings().setUseWideViewPort(true);
        // Shows the page at 100% scale, and zoom stays available through setSupportZoom.
        myBrowser.setInitialScale(100);

        // 快取
        myBrowser.setDrawingCacheEnabled(true);
        // Passing true also clears the disk cache, so each setup run fetches the pages from the
        // server again.
        myBrowser.clearCache(true);

        // Saved before any override so that shouldOverrideUrlLoading can restore it after a
        // google.com page has switched to the desktop agent.
        defaultUserAgentString = myBrowser.getSettings().getUserAgentString();

        myBrowser.setWebViewClient(webViewClient);
        myBrowser.setWebChromeClient(webChromeClient);

        // load url after WebViewClinet set !
        Log.v("hsc", "loadURL = " + loadUrl);
        myBrowser.loadUrl(loadUrl);
    }

    private void initProgressBar() {
        // This spinner cannot be cancelled by the user. It is dismissed only in onPageFinished,
        // once a load finishes that was not marked as a redirect.
        progressBar = new ProgressDialog(this,
                android.R.style.Theme_Holo_Light_Dialog);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressBar.setMessage(getString(R.string.loading));
        progressBar.show();
    }

    private boolean isInDomain(String url) {
        // A URL counts as in-domain when it starts with the server base, ignoring case.
        return isIdentical(url, ALC_DOMAIN_NAME);
    }

    private boolean isIdentical(String url, String prefix) {
        if (url == null || prefix == null) {
            return false;
        }

        // Lowercasing with Locale.US keeps the comparison the same whatever the device language
        // is.
        return url.toLowerCase(Locale.US).startsWith(prefix.toLowerCase(Locale.US));
    }

    /**
     * Expects "uid=" followed later by "&otp=". If "&otp=" is absent after the account, indexOf
     * returns -1 and the substring call throws StringIndexOutOfBoundsException.
     */
    private void saveWebInfo(String url) {
        // Take everything after "uid="
        String accountWithOTP = url.substring(url.indexOf(ACCOUNT_PREFIX) + ACCOUNT_PREFIX.length());

        // Find account information between the prefix "uid=" and the next string "&otp="
        int acctKeyLen = accountWithOTP.indexOf(OTP_PREFIX);
        // For "uid=ABC&otp=123", accountWithOTP is "ABC&otp=123", acctKeyLen is 3, and account is
        // "ABC".
        String account = accountWithOTP.substring(0, acctKeyLen);

        // Take everything after "&otp="
        String password = url.substring(
                url.indexOf(OTP_PREFIX) + OTP_PREFIX.length());

        // Check whether the URL includes DID information
        int pwdKeyLen = password.indexOf(DID_PREFIX);
        // The DID part is optional. Without it, the OTP runs to the end of the URL.
        if (pwdKeyLen != -1) {
            // If it exists, extract only the OTP information
            password = password.substring(0, pwdKeyLen);
        }

        // Decrypt the URL encoded account
        MagicCrypt crypt = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");
        // Only the account is decrypted; the OTP is stored exactly as it appears in the URL.
        account = crypt.urlDecrypt(account);

        Log.i(TAG, "saveWebInfo, account:" + account);
        CommonTools.saveWebInfo(this, account, password);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // route the back key to onBackPressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the platform from running its own back handling as well.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        final WebBackForwardList webBackForwardList = myBrowser.copyBackForwardList();
        WebHistoryItem item = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex());
        // Back moves through WebView history only while the current page is on the setup server
        // and history exists. Otherwise it closes the screen, and only after a load error has
        // cleared disableBackButton.
        if (isInDomain(item.getOriginalUrl()) && myBrowser.canGoBack()) {
            myBrowser.goBack();
        } else {
            if (!disableBackButton) finish();
        }
    }

    @Override
    public void finish() {
        // Every close goes through here, so the caller sees RESULT_OK whether the flow ended by
        // back, the close page, set-up-later or completion.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * The flags track redirects. When a new URL is requested before the current page has finished
     * loading, redirect is set, so the matching onPageFinished neither dismisses the spinner nor
     * clears history.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        private Boolean clearHistory = false;
        private Boolean loadingFinished = false;
        private Boolean redirect = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("hsc", "url = " + url);
            // True means the URL was handled here (another screen opened, this one closed, or
            // OAuth started) and must not load in the WebView.
            boolean redirectFlag = false;
            if (isIdentical(url, CLOUD_SETUP_DONE_URL)) {
                saveWebInfo(url);
                Intent intent = new Intent();
                intent.setClass(CloudSettingWeb.this, CloudSetupCompleteActivity.class);
                startActivity(intent);
                finish();

                redirectFlag = true;
            } else if (isIdentical(url, DEVLIST_OMG_URL)
                    || isIdentical(url, DEVLIST_WAPP_URL)) {
                // Device-list pages save the credentials but still load in the WebView, through
                // the code below.
                saveWebInfo(url);

                redirectFlag = false;
            } else if (isIdentical(url, CLOUD_SETUP_LATER_URL)) { // Set up later
                saveWebInfo(url);

                Intent intent = new Intent();
                intent.setClass(CloudSettingWeb.this, AdvGuideStorageActivity.class);
                intent.putExtra("add_camera", true);
                // CLEAR_TOP finishes any activities above an existing AdvGuideStorageActivity in
                // its task, so the guide resumes instead of stacking a duplicate.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                redirectFlag = true;
            } else if (isIdentical(url, CLOSE_WEBVIEW_URL)) {
                finish();
                redirectFlag = true;
            } else if (isAuthUrl(url)) {
                // The OAuth page never loads in the WebView; AppAuth opens it in a browser tab
                // instead.
                initAuth(url);

                redirectFlag = true;
            }

            if (!redirectFlag) {
                // A new navigation before the previous page has finished means the previous load
                // was an intermediate redirect.
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;

                // This is a plain substring test, so "google.com" anywhere in the URL, including
                // its query, selects the desktop agent. Google OAuth URLs are caught earlier and
                // never reach this line.
                if (url.contains("google.com")) {
                    myBrowser.getSettings().setUserAgentString(DESKTOP_CHROME_USER_AGENT_STRING);
                } else {
                    myBrowser.getSettings().setUserAgentString(defaultUserAgentString);
                }

                // The method returns true even for ordinary URLs, so each load the page asks for
                // happens through this explicit call, with the chosen agent applied.
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks a load as in progress, so a navigation that arrives before it finishes is
            // treated as a redirect.
            loadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page that finishes without being a redirect ends the loading state and removes the
            // spinner.
            if (!redirect) {
                loadingFinished = true;
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            if (loadingFinished && !redirect) {
                if (clearHistory) {
                    clearHistory = false;
                    myBrowser.clearHistory();
                }
            } else {
                // The redirect mark applies to a single finished page and is cleared here, so the
                // next completed load is treated normally.
                redirect = false;
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // After any load error, back can close the screen, so the user is not stuck on an
            // error page.
            disableBackButton = false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        }
    };

    /**
     * Replaces JavaScript confirm and alert with native dialogs. Returning true tells the WebView
     * the app will resolve the JsResult, and the page's script waits until one of the buttons
     * does.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(CloudSettingWeb.this)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(getText(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // confirm() makes the page's JavaScript confirm call return
                                    // true; cancel below makes it return false.
                                    result.confirm();
                                }
                            })
                    .setNeutralButton(getText(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .show();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
            new AlertDialog.Builder(CloudSettingWeb.this)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(getText(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // An alert returns no value, so cancelling only releases the
                                    // waiting script.
                                    result.cancel();
                                }
                            })
                    .show();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    // Log tag string constant
    private static final String TAG = "CloudSettingWeb";

    /**
     * Matched in onActivityResult to recognise the browser-tab result.
     */
    private static final int RC_AUTH = 100;
    /**
     * Both are parsed from the intercepted OAuth URL. They are reused for the AppAuth request and
     * for the URL loaded back into the WebView.
     */
    private Uri redirectUri;
    private String authState;
    private ExecutorService mExecutor;
    /**
     * A {@link BrowserMatcher} which does not prefer any specific browser, but
     * rather allows the user to choose a browser when they want to perform web
     * authorization.
     */
    @NonNull
    private BrowserMatcher mBrowserMatcher =
            AnyBrowserMatcher.INSTANCE;

    private Configuration mConfiguration;

    private AuthorizationService mAuthService;
    private AuthStateManager mAuthStateManager;

    /**
     * These are written and read on both the executor threads and the main thread.
     */
    private final AtomicReference<AuthorizationRequest> mAuthRequest = new AtomicReference<>();
    private final AtomicReference<CustomTabsIntent> mAuthIntent = new AtomicReference<>();
    private final AtomicReference<String> mClientId = new AtomicReference<>();

    /**
     * Released once the custom tabs intent for the auth request is ready.
     */
    private CountDownLatch mAuthIntentLatch = new CountDownLatch(1);

    private boolean isAuthUrl(String url) {
        boolean isIdenticalDropboxAuthUrl = url.toLowerCase().startsWith(DROPBOX_AUTH_URL.toLowerCase());
        boolean isIdenticalGoogleAuthUrl = url.toLowerCase().startsWith(GOOGLE_AUTH_URL.toLowerCase());
        return isIdenticalDropboxAuthUrl || isIdenticalGoogleAuthUrl;
    }

    private void initAuth(String url) {
        authState = getStateFrom(url);
        redirectUri = getRedirectUriFrom(url);
        int configId;
        // A Google prefix selects the Google config. Any other URL that reaches here has already
        // passed isAuthUrl, so it is a Dropbox URL and gets the Dropbox config.
        if (url.toLowerCase().startsWith(GOOGLE_AUTH_URL.toLowerCase())) {
            configId = R.raw.auth_config_google;
        } else {
            configId = R.raw.auth_config_dropbox;
        }

        // A new two-thread pool is made for each intercepted auth URL. Later steps submit to
        // whichever pool this field holds.
        mExecutor = Executors.newFixedThreadPool(2);

        mAuthStateManager = AuthStateManager.getInstance(this);

        mConfiguration = new Configuration(this, configId);

        // Starts from an AuthState with no service configuration or registration, so the checks in
        // initializeAppAuth and initializeClient do not pick up values from an earlier run.
        mAuthStateManager.replace(new AuthState());

        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                initializeAppAuth();
            }
        });
    }

    /**
     * Initializes the authorization service configuration if necessary, either
     * from the local static values or by retrieving an OpenID discovery document.
     */
    @WorkerThread
    private void initializeAppAuth() {
        Log.i("hsc", "Initializing AppAuth");
        // Replacing the service also clears any earlier request and intent before new ones are
        // built.
        recreateAuthorizationService();

        if (mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration() != null) {
            // configuration is already created, skip to client initialization
            Log.i("hsc", "auth config already established");
            initializeClient();
            return;
        }

        // if we are not using discovery, build the authorization service configuration directly
        // from the static configuration values.
        if (mConfiguration.getDiscoveryUri() == null) {
            Log.i("hsc", "Creating auth config from res/raw/auth_config.json");
            AuthorizationServiceConfiguration config = new AuthorizationServiceConfiguration(
                    mConfiguration.getAuthEndpointUri(),
                    mConfiguration.getTokenEndpointUri(),
                    mConfiguration.getRegistrationEndpointUri());

            mAuthStateManager.replace(new AuthState(config));
            initializeClient();

            return;
        }

        Log.i("hsc", "Retrieving OpenID discovery doc");
        // The fetch completes through a callback. initializeClient is marked for a worker thread,
        // so the callback submits it to the executor rather than running it directly.
        AuthorizationServiceConfiguration.fetchFromUrl(
                mConfiguration.getDiscoveryUri(),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration configuration, @Nullable AuthorizationException ex) {
                        // When discovery fails, the failure is only logged; no authorization
                        // starts and the WebView stays on its current page.
                        if (configuration == null) {
                            Log.i("hsc", "Failed to retrieve discovery document", ex);
                            return;
                        }

                        Log.i("hsc", "Discovery document retrieved");
                        mAuthStateManager.replace(new AuthState(configuration));
                        mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                initializeClient();
                            }
                        });
                    }
                },
                mConfiguration.getConnectionBuilder());
    }

    /**
     * Disposes any existing {@link AuthorizationService}, creates a new one
     * and invalidates the {@link #mAuthRequest} and {@link #mAuthIntent}.
     */
    private void recreateAuthorizationService() {
        if (mAuthService != null) {
            Log.i("hsc", "Discarding existing AuthService instance");
            // The old service is disposed before it is replaced.
            mAuthService.dispose();
        }
        mAuthService = createAuthorizationService();
        mAuthRequest.set(null);
        mAuthIntent.set(null);
    }

    /**
     * Creates an {@link AuthorizationService} for the current configuration
     * and browser matcher.
     */
    private AuthorizationService createAuthorizationService() {
        Log.i("hsc", "Creating authorization service");

        AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
        // AnyBrowserMatcher lets any installed browser carry the authorization tab.
        builder.setBrowserMatcher(mBrowserMatcher);
        builder.setConnectionBuilder(mConfiguration.getConnectionBuilder());

        return new AuthorizationService(this, builder.build());
    }

    /**
     * Initializes the client ID or registers for dynamic client ID, once auth
     * configuration has been established.
     */
    @WorkerThread
    private void initializeClient() {
        // The client ID is taken from the first source that has one: the static config, then the
        // last dynamic registration, then a new registration. The first two hop to the UI thread
        // because initializeAuthRequest is marked for the main thread.
        if (mConfiguration.getClientId() != null) {
            Log.i("hsc", "Using static client ID: " + mConfiguration.getClientId());
            // use a statically configured client ID
            mClientId.set(mConfiguration.getClientId());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeAuthRequest();
                }
            });
            return;
        }

        RegistrationResponse lastResponse =
                mAuthStateManager.getCurrent().getLastRegistrationResponse();
        if (lastResponse != null) {
            Log.i("hsc", "Using dynamic client ID: " + lastResponse.clientId);
            // already dynamically registered a client ID
            mClientId.set(lastResponse.clientId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeAuthRequest();
                }
            });
            return;
        }

        Log.i("hsc", "Dynamically registering client");
        RegistrationRequest registrationRequest = new RegistrationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                Collections.singletonList(redirectUri))
                .setTokenEndpointAuthenticationMethod(ClientSecretBasic.NAME)
                .build();

        mAuthService.performRegistrationRequest(
                registrationRequest,
                new AuthorizationService.RegistrationResponseCallback() {
                    @Override
                    public void onRegistrationRequestCompleted(@Nullable RegistrationResponse registrationResponse, @Nullable AuthorizationException ex) {
                        // The registration outcome is recorded before the null check, so a failed
                        // registration is stored as well.
                        mAuthStateManager.updateAfterRegistration(registrationResponse, ex);
                        if (registrationResponse == null) {
                            Log.i("hsc", "Failed to dynamically register client", ex);
                            return;
                        }

                        Log.i("hsc", "Dynamically registered client: " + registrationResponse.clientId);

                        mClientId.set(registrationResponse.clientId);
                        initializeAuthRequest();
                    }
                });
    }

    /**
     * Builds the auth request, warms up the browser and starts authorization.
     */
    @MainThread
    private void initializeAuthRequest() {
        // The login hint is only logged; the builder in createAuthRequest never sets it. The three
        // steps run in this order because warmUpBrowser reads the request built here, and
        // startAuth waits for the intent that warmUpBrowser produces.
        createAuthRequest("");
        warmUpBrowser();
        startAuth();
    }

    private void createAuthRequest(@Nullable String loginHint) {
        Log.i("hsc", "Creating auth request for login hint: " + loginHint);
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                mAuthStateManager.getCurrent().getAuthorizationServiceConfiguration(),
                mClientId.get(),
                ResponseTypeValues.CODE,
                redirectUri)
                .setCodeVerifier(null)
                .setState(authState)
                .setScope(mConfiguration.getScope())
                .setAdditionalParameters(mConfiguration.getAdditionalParameters());

        mAuthRequest.set(authRequestBuilder.build());
    }

    private void warmUpBrowser() {
        // A CountDownLatch cannot be reset, so each auth run gets a fresh one before the warm-up
        // task is queued.
        mAuthIntentLatch = new CountDownLatch(1);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("hsc", "Warming up browser instance for auth request");
                CustomTabsIntent.Builder intentBuilder =
                        mAuthService.createCustomTabsIntentBuilder(mAuthRequest.get().toUri());
                mAuthIntent.set(intentBuilder.setShowTitle(false).build());
                mAuthIntentLatch.countDown();
            }
        });
    }

    @MainThread
    void startAuth() {
        // The launch runs on the executor so that waiting on the latch does not block the main
        // thread.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                doAuth();
            }
        });
    }

    /**
     * Waits for the custom tabs intent and launches the authorization request.
     */
    @WorkerThread
    private void doAuth() {
        try {
            // An interrupt is only logged, and the launch goes ahead.
            mAuthIntentLatch.await();
        } catch (InterruptedException ex) {
            Log.w("hsc", "Interrupted while waiting for auth intent");
        }

        Log.i("hsc", "doAuth, ");
        startActivityForResult(mAuthService.getAuthorizationRequestIntent(
                mAuthRequest.get(),
                mAuthIntent.get()),
                RC_AUTH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("hsc", "onActivityResult, resultCode = " + resultCode);
        if (resultCode == RESULT_CANCELED) {
            // authorization canceled.
            Log.i("hsc", "onActivityResult - RESULT_CANCELED");
            Log.i("hsc", "CANCELE URL = " + redirectUri.toString() + "?error=access_denied&state=" + authState);
            myBrowser.loadUrl(redirectUri.toString() + "?error_description=The+user+chose+not+to+give+your+app+access+to+their+Dropbox+account.&error=access_denied&state=" + authState);
        } else {
            // Authorization finished.
            if (requestCode == RC_AUTH) {
                Log.v("hsc", "data = " + data.getData().toString());
                // On success, the provider's redirect, with its query, is loaded into the WebView
                // so the page receives the response.
                myBrowser.loadUrl(data.getData().toString());
            }
        }
    }

    /**
     * Returns "" when the URL has no "&state=", which includes a state that comes directly after
     * "?".
     */
    private String getStateFrom(String url) {
        String state = "";
        int begin = url.indexOf("&state=");

        if (begin >= 0) {
            // 7 is the length of "&state=". For "...&state=xyz&scope=a", begin lands on "x" and
            // the result is "xyz".
            begin += 7;
            state = url.substring(begin);
            int end = state.indexOf("&");
            if (end != -1) {
                state = state.substring(0, end);
            }
        }
        return state;
    }

    private Uri getRedirectUriFrom(String url) {
        Uri rediretUri = null;
        String redstr = "";

        int begin = url.indexOf("&redirect_uri=");

        if (begin >= 0) {
            begin += 14;
            redstr = url.substring(begin);
            int end = redstr.indexOf("&");
            if (end != -1) {
                redstr = redstr.substring(0, end);
            }
        }

        try {
            redstr = URLDecoder.decode(redstr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.v("hsc", "getRedirectUriFrom = " + redstr);
        try {
            rediretUri = Uri.parse(redstr);
        } catch (Exception e) {
            Log.v("hsc", redstr + " could not be parsed");
        }
        return rediretUri;
    }
}
