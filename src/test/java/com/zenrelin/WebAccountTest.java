package com.zenrelin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.standin.server.ServerStandIn;
import com.torriza.sighthd.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Web account against the server stand-in: create an account, sign in (enrolling the camera), list its cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAccountTest {
    private static final String DID = "ABCD-123456-ABCDE";
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(0);
        System.setProperty("web.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        CommonTools.getWebController(null).logout();
        server.stop();
    }

    /** What the page's browser does: a form post (or a GET when form is null), answering status and body or Location. */
    private static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { return s.next(); }
    }

    private static Intent waitForStart(Activity a) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void createSignInAndListCameras() throws Exception {
        // create: the register page the screen opens takes the form, then leads back to sign-in
        WebCreateActivity create = Robolectric.buildActivity(WebCreateActivity.class).setup().get();
        WebView page = create.findViewById(R.id.webview);
        String next = browse(shadowOf(page).getLastLoadedUrl(), "Email=ann%40example.com&Password=secret");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        assertEquals(WebLoginActivity.class.getName(), waitForStart(create).getComponent().getClassName());
        assertEquals("secret", server.accounts.get("ann@example.com").password);

        // sign in with the camera the setup chose: the camera is enrolled, the device list follows
        JswOmgWebController web = CommonTools.getWebController(create);
        web.setDid(DID);
        web.setName("Porch");
        web.setPassword("pw1");
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editMail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret");
        login.findViewById(R.id.btnSignin).performClick();
        assertEquals(WebDevListActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertEquals("Porch", server.accounts.get("ann@example.com").devs.get(DID).name);

        // list: no cloud bound yet, so the account's camera list page is shown
        WebDevListActivity list = Robolectric.buildActivity(WebDevListActivity.class).setup().get();
        WebView listPage = list.findViewById(R.id.webview);
        for (int i = 0; i < 100 && shadowOf(listPage).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(browse(shadowOf(listPage).getLastLoadedUrl(), null).contains("Porch (" + DID + ")"));
    }

    @Test
    public void unknownAccountIsRefused() throws Exception {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editMail)).setText("nobody@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).setText("x");
        login.findViewById(R.id.btnSignin).performClick();
        AlertDialog shown = null;
        for (int i = 0; i < 100 && (shown == null || shown instanceof ProgressDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(login.getString(R.string.sc_signin_fail), shadowOf(shown).getMessage().toString());
        assertFalse(CommonTools.getWebController(login).isLogined());
    }
}
