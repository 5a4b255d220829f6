/*
 * Robolectric's WebView loads nothing, so each page is fetched here over HTTP. Its links are
 * handed to the page's WebViewClient as if tapped, and AppAuth's activities are stepped by hand
 * between the fake browser and CloudSettingWeb.
 */
package com.standin.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lorsatec.utility.MagicCrypt;
import com.zenrelin.wizard.CloudSettingWeb;
import com.zenrelin.wizard.CloudSetupCompleteActivity;
import com.torriza.sighthd.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
/** The cloud setting page binds a camera's Dropbox: the account's camera list, AppAuth's sign-in in a browser, the redirect back. */
public class CloudSettingWebTest {
	private static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a caller can read the Location header of a 3xx reply.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static Intent started() throws Exception {
		Intent next = null;
		// Polls up to 200 times 20 ms, about 4 s, idling the main looper, for the next activity
		// the app started; the result is null if none was started.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void dropboxSignInBindsTheCamera() throws Exception {
		ServerStandIn server = new ServerStandIn(0);
		String site = "http://127.0.0.1:" + server.getPort();
		for (String p : new String[] {"web.server", "cloudsetup.server", "dropbox.api.server"}) System.setProperty(p, site);
		ServerStandIn.Account a = new ServerStandIn.Account("bo@example.org", "pw");
		a.devs.put("COAB-000001-ABCDE", new ServerStandIn.Dev("COAB-000001-ABCDE"));
		server.accounts.put(a.email, a);
		// a browser on the phone
		PackageInfo browser = new PackageInfo();
		// An installed package whose activity views http and https addresses, so AppAuth has a
		// browser to open the sign-in in.
		browser.packageName = "com.example.browser";
		browser.signatures = new Signature[] {new Signature("00")};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
		ComponentName view = new ComponentName(browser.packageName, "Browser");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(view);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(view, filter);

		// The account's email goes in as uid, encrypted by urlEncrypt, and its password as otp.
		String list = site + "/WAPP/WAPPUserDIDList.aspx?uid=" + new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER").urlEncrypt(a.email) + "&otp=pw";
		CloudSettingWeb web = Robolectric.buildActivity(CloudSettingWeb.class, new Intent().putExtra("loadUrl", list)).setup().get();
		WebView page = web.findViewById(R.id.webview);
		String html = new Scanner(get(list).getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// The link is found in the fetched HTML, and its &amp; is undone before it is used as an
		// address.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">[^<]* to Dropbox</a>").matcher(html);
		assertTrue(link.find());
		// Giving the link to the page's WebViewClient is how a tap reaches the app; it starts
		// AppAuth's activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));

		ActivityController<AuthorizationManagementActivity> auth = Robolectric.buildActivity(AuthorizationManagementActivity.class, started()).setup();
		// Once set up, AppAuth's activity starts the browser with the sign-in address, whose host
		// must be Dropbox's.
		Uri signIn = started().getData();
		assertEquals("www.dropbox.com", signIn.getHost());
		// The sign-in path and query are replayed against the local server, which answers with a
		// redirect back to the app.
		String back = get(site + signIn.getEncodedPath() + "?" + signIn.getEncodedQuery()).getHeaderField("Location");
		// Delivering the redirect, then pausing and resuming, makes AppAuth's activity handle the
		// response and set its result.
		auth.newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(web, Uri.parse(back))).pause().resume();
		// onActivityResult is protected, so it is called by reflection with request code 100 and
		// AppAuth's result code and intent.
		ReflectionHelpers.callInstanceMethod(Activity.class, web, "onActivityResult", ClassParameter.from(int.class, 100),
				ClassParameter.from(int.class, shadowOf(auth.get()).getResultCode()), ClassParameter.from(Intent.class, shadowOf(auth.get()).getResultIntent()));
		assertEquals(back, shadowOf(page).getLastLoadedUrl());
		String done = get(back).getHeaderField("Location");
		// The server's next redirect, made absolute, goes to the WebViewClient, which must bind
		// the camera to Dropbox and open the completion screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, site + done);
		assertEquals("Dropbox", a.devs.get("COAB-000001-ABCDE").cloud);
		assertEquals(CloudSetupCompleteActivity.class.getName(), started().getComponent().getClassName());
		com.zenrelin.CommonTools.getWebController(web).logout(); // the login the page started
		server.stop();
	}
}
