/*
 * Exercises the app's web-account flow against a ServerStandIn HTTP server that each test starts
 * and whose address it publishes through the web.server system property. Real activities run under
 * Robolectric, and browse() plays the part of the embedded browser. The app's network replies
 * arrive asynchronously, so the tests repeatedly idle the main looper, sleep and poll until they
 * see a started activity, a dialog or a server-side record. Assertions check both what the UI does
 * next and what the server stored in its accounts map.
 */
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
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.zenrelin.googledrive.DriveObject;
import com.zenrelin.googledrive.JswDriveFileEnum;
import com.zenrelin.googledrive.JswDriveFileInfo;
import com.zenrelin.googledrive.JswDriveFolderInfo;
import com.zenrelin.googledrive.JswDriveManager;
import com.zenrelin.googledrive.OnJswDriveListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Web account against the server stand-in: create an account, sign in (enrolling the camera), list its cameras and its cloud drive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAccountTest {
    /**
     * Fixed camera id used to enroll the camera, to look it up in server.accounts and as the
     * expected Drive folder title.
     */
    private static final String DID = "ABCD-123456-ABCDE";
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The port is read back with getPort() rather than assumed, and the property below is
        // built from it.
        server = new ServerStandIn(0);
        // Published before any activity is built, so the URL is already set when a screen first
        // reads it.
        System.setProperty("web.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        // Logout runs before stop() so the server is still answering when it is sent.
        CommonTools.getWebController(null).logout();
        server.stop();
    }

    /** What the page's browser does: a form post (or a GET when form is null), answering status and body or Location. */
    private static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 hands its Location back to the test, which then
        // treats it as the page's next URL.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        }
        // For example, a register form answered with a 302 to the sign-in page yields that URL
        // instead of a body.
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        // The "\A" delimiter makes Scanner return the whole body as one token; an empty body makes
        // next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) { return s.next(); }
    }

    /**
     * Tries up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each time so
     * posted callbacks can run. It returns null on timeout, so callers then fail with a
     * NullPointerException at getComponent().
     */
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
        // The last loaded URL is the register page the activity opened; %40 is the form encoding
        // of '@'.
        String next = browse(shadowOf(page).getLastLoadedUrl(), "Email=ann%40example.com&Password=secret");
        // Handing the redirect target to the page's client, as the WebView would, is what leads
        // the activity to start the sign-in screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        assertEquals(WebLoginActivity.class.getName(), waitForStart(create).getComponent().getClassName());
        // The server keeps the account under the decoded email address.
        assertEquals("secret", server.accounts.get("ann@example.com").password);

        // sign in with the camera the setup chose: the camera is enrolled, the device list follows
        JswOmgWebController web = CommonTools.getWebController(create);
        // The camera's id, name and password are set before the sign-in screen is built, so the
        // sign-in can enroll this camera.
        web.setDid(DID);
        web.setName("Porch");
        web.setPassword("pw1");
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editMail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret");
        login.findViewById(R.id.btnSignin).performClick();
        assertEquals(WebDevListActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // The enrolled camera's record carries the name set above.
        assertEquals("Porch", server.accounts.get("ann@example.com").devs.get(DID).name);

        // list: no cloud bound yet, so the account's camera list page is shown
        WebDevListActivity list = Robolectric.buildActivity(WebDevListActivity.class).setup().get();
        WebView listPage = list.findViewById(R.id.webview);
        // Waits up to 100 rounds of 50 ms for the list screen to load a URL into its WebView.
        for (int i = 0; i < 100 && shadowOf(listPage).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page must list the camera as "Porch (ABCD-123456-ABCDE)".
        assertTrue(browse(shadowOf(listPage).getLastLoadedUrl(), null).contains("Porch (" + DID + ")"));
    }

    @Test
    public void unknownAccountIsRefused() throws Exception {
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editMail)).setText("nobody@example.com");
        ((EditText) login.findViewById(R.id.editPassword)).setText("x");
        login.findViewById(R.id.btnSignin).performClick();
        AlertDialog shown = null;
        // ProgressDialog is a subclass of AlertDialog, so the loop keeps waiting while only the
        // progress dialog is the latest one shown.
        for (int i = 0; i < 100 && (shown == null || shown instanceof ProgressDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals(login.getString(R.string.sc_signin_fail), shadowOf(shown).getMessage().toString());
        // A refused sign-in must leave the controller logged out.
        assertFalse(CommonTools.getWebController(login).isLogined());
    }

    @Test
    public void cameraRecordingsListedFromItsCloudDrive() throws Exception {
        // Sends the Drive client's API calls to the same local server.
        System.setProperty("google.api.server", "http://127.0.0.1:" + server.getPort());
        String site = "http://127.0.0.1:" + server.getPort();
        // Registers the account with a direct form post, with no activity involved.
        browse(site + "/Omguard/OmguardRegister.aspx", "Email=bo%40example.com&Password=pw");
        JswOmgWebController web = CommonTools.getWebController(org.robolectric.RuntimeEnvironment.getApplication());
        web.fastLogin("bo@example.com", "pw");
        web.setDid(DID);
        web.setName("Gate");
        web.setPassword("pw2");
        web.EnrollDevice();
        // Waits up to 100 rounds of 50 ms until the server has recorded the enrolled camera, since
        // the next steps need it.
        for (int i = 0; i < 100 && server.accounts.get("bo@example.com").devs.isEmpty(); i++) Thread.sleep(50);
        // the user binds Google Drive on the camera list page; the camera stores a clip there
        browse(web.getDevListUrl() + "&cloud=Google%20Drive", null);
        // Uploads a three-byte clip for the camera, as the camera itself would store a recording.
        HttpURLConnection put = (HttpURLConnection) new URL(site + "/drive/upload?did=" + DID + "&name=clip1.mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(new byte[] {1, 2, 3});
        assertEquals(200, put.getResponseCode());

        // The drive binding is looked up with the camera's id and the camera password set above.
        DriveObject bound = web.getDriveObject(DID, "pw2");
        assertEquals("GoogleDrive", bound.getBindingDrive());
        // Drive callbacks may arrive on other threads; the queue hands them to the test. poll()
        // returns null after 5 seconds, which then fails the assertion.
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        JswDriveManager drive = JswDriveManager.getInstatnce(org.robolectric.RuntimeEnvironment.getApplication(), bound.getBindingDrive(), "key", "secret");
        drive.setListener(new OnJswDriveListener() {
            public void OnInitSuccess() { results.add("init"); }
            public void OnInitFail() { results.add("init fail"); }
            public void OnGetFolderSuccess(List<JswDriveFolderInfo> folderInfo) { results.add(folderInfo); }
            public void OnGetFolderFail() { results.add("folders fail"); }
            public void OnGetFileSuccess(List<JswDriveFileInfo> fileInfo) { results.add(fileInfo); }
            public void OnGetFileFail() { results.add("files fail"); }
            public void OnDownloadProgress(int per) { }
            public void OnDownloadFinish(String fileName) { }
            public void OnDownloadFail() { }
        });
        drive.initDrive(bound.getDriveToken());
        assertEquals("init", results.poll(5, TimeUnit.SECONDS));
        drive.getDriveFolders();
        // The cast fails with a ClassCastException if a failure string such as "folders fail"
        // arrives instead of a list.
        List<JswDriveFolderInfo> folders = (List<JswDriveFolderInfo>) results.poll(5, TimeUnit.SECONDS);
        // The uploaded clip is placed in a folder titled with the camera's id.
        assertEquals(DID, folders.get(0).getTitle());
        drive.getDriveFiless(folders.get(0));
        List<JswDriveFileInfo> files = (List<JswDriveFileInfo>) results.poll(5, TimeUnit.SECONDS);
        assertEquals("clip1.mp4", files.get(0).getTitle());
        // A file named .mp4 must be classified as VIDEO.
        assertEquals(JswDriveFileEnum.VIDEO, files.get(0).getType());
    }
}
