/*
 * Client for a camera web service that logs an account in to get a one-time token, then uses that
 * token and the encrypted account ID to enroll or rename a device ID, query its binding and
 * cloud-drive state, fetch drive tokens, and build page URLs carrying the same credentials. Each
 * request is an HTTP GET whose query comes from name-value pairs; it is sent through getRequest
 * and answered with XML whose CodeNo element, read with findNodeString, decides the result. Login
 * and enrollment run on their own threads and report through the listener, while every other
 * request blocks its caller. Call login or fastLogin before any token-bearing request, setPassword
 * before any that sends the security code, and checkDidBind before getDriveToken.
 */
package com.zenrelin;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.util.Log;

import com.lorsatec.utility.MagicCrypt;
import com.zenrelin.googledrive.DriveObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JswOmgWebController {
	private static final String TAG = "JswOmgWebController";

	/**
	 * Results of checkDidBind, which getDriveObject also stores as the DriveObject binding type;
	 * NO_NETWORK_CONNECTION means getRequest returned no document.
	 */
	public static final int DID_BIND = 0;
	public static final int DID_UNBIND = -2;
	public static final int NO_NETWORK_CONNECTION = -1;

	private final Context context;
	/**
	 * One-time token from the refresh-OTP reply; an empty value means not logged in, and it is
	 * sent as "otp" on most requests.
	 */
	private String token = "";
	private String name;						// Device Name
	private String did;
	private String securityCode;
	private String webAccount = "";		// Web Account
	private String webPassword = "";	// Web Password
	/**
	 * Set by checkDidBind to "GoogleDrive" or "Dropbox" when the current did matches a bound
	 * entry; getDriveToken picks its endpoint from it.
	 */
	private String bindedDrive = "";
	/**
	 * Cached encrypted account, recomputed by login and fastLogin and cleared by logout, so
	 * requests don't re-encrypt on every call.
	 */
	private String encryptedWebAccount = "";
	/**
	 * Cached encrypted security code, refreshed only through setPassword.
	 */
	private String encryptedSecurityCode = "";

	private static final String LOGIN_URL = "https://web.camservice.example/AppAPI/APImLogin.ashx";
	private static final String GET_DID_STATUS = "https://web.camservice.example/AppAPI/APImGetDIDStatus.ashx";

	private static final String REFRESH_OTP_URL = "https://web.camservice.example/AppAPI/APImRefreshOtp.ashx";
	private static final String ACCOUNT_URL = "https://web.camservice.example/Omguard/OmguardUpdateMemberData.aspx";
	private static final String EDIT_DID_URL = "https://web.camservice.example/AppAPI/APImEditDID.ashx";
	private static final String ENROLL_URL = "https://web.camservice.example/AppAPI/APImEnrollDID.ashx";
	private static final String GET_DID_LIST_URL = "https://web.camservice.example/AppAPI/APImGetDIDList.ashx";
	private static final String DEVLIST_URL = "https://web.camservice.example/Omguard/OmguardUserDIDList.aspx";
	private static final String DEVLIST_FUNCTION = "OmguardUserDIDList";
	private static final String ADV_SETTING_LOGIN_URL = "https://web.camservice.example/Omguard/OmguardLogin.aspx";
	private static final String FORGET_URL = "https://web.camservice.example/Omguard/OmguardForgotPwd.aspx";
	private static final String REGISTER_URL = "https://web.camservice.example/Omguard/OmguardRegister.aspx";
	private static final String GET_GOOGLEDRIVE_TOKEN_URL = "https://web.camservice.example/AppAPI/APImGetGoogleDriveToken.ashx";
	private static final String GET_DROPBOX_TOKEN_URL = "https://web.camservice.example/AppAPI/APImGetDropboxToken.ashx";

	private static final String WAPP_ADV_SETTING_LOGIN_URL = "https://web.camservice.example/WAPP/WAPPLogin.aspx";
	private static final String WAPP_DEVLIST_URL = "https://web.camservice.example/WAPP/WAPPUserDIDList.aspx";

	/** The server's address is a setting (system property web.server) defaulting to the code's own. */
	private static String web(String url) {
		return url.replace("https://web.camservice.example", System.getProperty("web.server", "https://web.camservice.example"));
	}

	/**
	 * True once loginWeb stores a non-empty OTP or fastLogin stores a non-empty password; login
	 * clears it first, so it stays false while a login is in flight.
	 */
	public boolean isLogined() {
		return token.length() > 0;
	}

	/**
	 * Callbacks are invoked from ThreadLoginWeb and ThreadEnroll, so they run on those worker
	 * threads, not on the thread that called login or EnrollDevice.
	 */
	private OnOmgWebListener listener = null;
	public void setListener(OnOmgWebListener listener) {
		this.listener = listener;
	}

	/**
	 * Each is non-null only while its worker runs; the worker clears it on exit, and login and
	 * EnrollDevice use it to refuse a second concurrent start.
	 */
	private ThreadLoginWeb loginWebThread = null;
	private ThreadEnroll enrollThread = null;

	public JswOmgWebController(Context ctx) {
		context = ctx;
	}

	public Context getContext() {
		return context;
	}

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPassword() {
		return securityCode;
	}

	public void setPassword(String password) {
		this.securityCode = password;
		// Encrypting here means every later request reuses this value, so changing securityCode by
		// any other route would leave the encrypted copy stale.
		this.encryptedSecurityCode = encryptUrl(password);
	}

	/**
	 * Skips the network entirely: the given password is stored as the token, so isLogined becomes
	 * true for any non-empty password and later requests send it as "otp".
	 */
	public void fastLogin(String account, String password)
	{
		// Spaces are stripped before encryption, e.g. "a b@x" is stored and encrypted as "ab@x";
		// login does the same.
		this.webAccount = account.replace(" ", "");
		this.webPassword = password;
		this.token = password;
		this.encryptedWebAccount = encryptUrl(webAccount);
	}

	public void login(String account, String password) {
		Log.d(TAG, "Web Account =  " + account);
		// A login already in progress makes this call a no-op, including for a different account.
		if (loginWebThread != null) return;
		// Clearing the token first means a failed login leaves the controller logged out rather
		// than keeping the previous session's token.
		this.token = "";
		this.webAccount = account.replace(" ", "");
		this.webPassword = password;
		this.encryptedWebAccount = encryptUrl(webAccount);
		loginWebThread = new ThreadLoginWeb(webAccount, password);
		loginWebThread.start();
	}

	/**
	 * Waits for any running login to finish, then clears the credentials, so a token that the
	 * finishing login just stored is wiped too. The did, name and security code are kept.
	 */
	public void logout() {
		if (loginWebThread != null) {
			loginWebThread.stopThread();
			loginWebThread = null;
		}

		webAccount = "";
		webPassword = "";
		token = "";
		encryptedWebAccount = "";
		encryptedSecurityCode = "";
	}

	/**
	 * Builds a MagicCrypt with a 256-bit key setting and returns its urlEncrypt result; a new
	 * instance is made on every call.
	 */
	private String encryptUrl(String urlString)
	{
		MagicCrypt mc = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");
		// final key size is 256 bit
		return mc.urlEncrypt(urlString);
	}
	/**
	 * Uses the same key settings as encryptUrl; here it only decrypts the ExpireDate value
	 * returned by the DID status request.
	 */
	private String decryptUrl(String encrypted) {
		MagicCrypt mc = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");
		// final key size is 256 bit
		return mc.urlDecrypt(encrypted);
	}
	/**
	 * Same construction and call as encryptUrl; the WAPP URL builders use it to encrypt the
	 * plaintext fields afresh on each call.
	 */
	private String encrypeString(String str)
	{
		MagicCrypt mc = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");
		// final key size is 256 bit
		return mc.urlEncrypt(str);
	}
	private String urlEncoded(String str)
	{
		String encodedStr = "";
		try {
			encodedStr = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "urlEncode, UnsupportedEncodingException:" + e.toString());
		}
		return encodedStr;
	}

	/**
	 * The query is concatenated by hand, so only the name is percent-encoded; token and did go in
	 * exactly as stored, and uid and code use the cached encrypted values.
	 */
	public String getDevListUrl() {
		String function = "";
		try {
			function = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return web(DEVLIST_URL) + "?uid="+ encryptedWebAccount + "&otp=" + token + "&did=" + did + "&code="+ encryptedSecurityCode+"&name="+function;
	}

	/**
	 * Unlike getDevListUrl, this encrypts the plaintext account and security code on each call, so
	 * it does not depend on the cached encrypted fields.
	 */
	public String getWappDevListUrl() {
		return web(WAPP_DEVLIST_URL) + "?uid="+ encrypeString(webAccount) + "&otp=" + token + "&did=" + did + "&code="+ encrypeString(securityCode)+"&name="+urlEncoded(name);
	}

	/**
	 * Carries only account and token, so it works before any device ID or security code is set.
	 */
	public String getDevManageUrl() {
		return web(DEVLIST_URL) + "?uid="+ encryptedWebAccount + "&otp=" + token;
	}

	public String getAccountUrl() {
		return web(ACCOUNT_URL) + "?uid="+ encryptedWebAccount + "&otp=" + token;
	}

	/**
	 * Sends the device credentials and name but no account or token, so it needs no login.
	 */
	public String getWappAdvSettingLoginUrl() {
		return web(WAPP_ADV_SETTING_LOGIN_URL) + "?did="+ did + "&code=" + encrypeString(securityCode)+"&name="+urlEncoded(name);
	}

	public String getWebAccount()
	{
		return this.webAccount;
	}
	public String getWebPassword()
	{
		return this.webPassword;
	}

	/**
	 * Runs on ThreadLoginWeb. It requests a fresh OTP for the account and stores it in the token
	 * field; the password parameter is not sent.
	 */
	private JswOmgWebFailEnum loginWeb(String account, String password) {
		// The token is obtained through the refresh-OTP endpoint.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", encryptUrl(account)));

		URI uri = null;
		try {
			// Strips every '+' from the formatted query before it is appended to the URL.
			String result = URLEncodedUtils.format(nameValuePairs, "utf-8").replace("+", "");
			uri = new URI(web(REFRESH_OTP_URL) + "?" + result);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}

		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);

		if ( doc == null ){
			return JswOmgWebFailEnum.HTTP_FAIL;
		}
		Log.v(TAG, "URL = " + uri);
		Element resultElement = doc.getDocumentElement();
		String str = findNodeString(resultElement, "CodeNo");
		// A reply without a CodeNo element counts as a transport failure, the same as no reply at
		// all.
		if (str.length() <= 0)
		{
			// null string
			return JswOmgWebFailEnum.HTTP_FAIL;
		}
		Log.d(TAG, "CodeNo=" + str);

		// A non-numeric CodeNo is not caught here, so the NumberFormatException ends the login
		// thread before the listener is told.
		int codeNo = Integer.parseInt(str);
		// Only 1 goes on to read the token; for example -4 gives WRONG_ID_OR_PASSWORD, and 0 or an
		// unlisted code such as 7 gives HTTP_FAIL.
		switch (codeNo) {
			case 1:
				break;
			case -4:
			case -2:
			case -1:
				return JswOmgWebFailEnum.WRONG_ID_OR_PASSWORD;
			case -3:
				return JswOmgWebFailEnum.EXPIRED_ACCOUNT;
			case 0:
			default:
				return JswOmgWebFailEnum.HTTP_FAIL;
		}
		// get token
		token = findNodeString(resultElement, "OTP");
		if (token.length() <= 0)
		{
			// null string
			return JswOmgWebFailEnum.HTTP_FAIL;
		}
		Log.d(TAG, "Token received");
		return JswOmgWebFailEnum.SUCCESS;
	}
	/**
	 * getElementsByTagName searches all descendants in document order, so this returns the text of
	 * the first match at any depth, or "" when there is none.
	 */
	private String findNodeString(Element element, String name)
	{
		NodeList list = element.getElementsByTagName(name);
		if (list.getLength() <= 0) {
			return "";
		}
		Element e = (Element) list.item(0);
		return e.getTextContent();
	}
	/**
	 * Returns the parsed XML reply, or null on any protocol, I/O or parse error; callers treat
	 * null as a network failure.
	 */
	private Document getRequest(HttpGet request){
		Document doc = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// 7000 ms for connecting and 7000 ms for each socket read, so a dead server fails in
		// seconds rather than hanging the thread.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
		HttpConnectionParams.setSoTimeout(httpParameters, 7000);
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity httpEntity = response.getEntity();

			// The charset declared by the response is used for decoding, with UTF-8 as the
			// fallback when none is declared.
			String charset = EntityUtils.getContentCharSet(httpEntity);
			if (charset == null)
			{
				charset = HTTP.UTF_8;
			}
			// getUngzippedContent unwraps a gzip-encoded body; the stream is then rewrapped with
			// unknown length (-1) so EntityUtils can read it all into a string.
			InputStream is = AndroidHttpClient.getUngzippedContent(httpEntity);
			HttpEntity entity = new InputStreamEntity(is, -1);
			String str = EntityUtils.toString(entity, charset);
			Log.d(TAG, "Responese=" + str);
			// parser document
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Rejecting DOCTYPE declarations stops the reply from pulling in external
				// entities; on parsers without this feature, parsing continues without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader reader = new StringReader(str);
			InputSource s = new InputSource(reader);
			doc = db.parse(s);
		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return doc;

	}
	
	/**
	 * Starts enrollment of the current did on a worker thread and returns immediately; a second
	 * call while one runs is ignored. The did, name, security code and login must be set first.
	 */
	public void EnrollDevice()
	{
		if (enrollThread != null)
		{
			return;
		}
		enrollThread = new ThreadEnroll();
		enrollThread.start();
	}
	/**
	 * Sends account, token, did, encrypted security code and name, and maps the CodeNo reply to a
	 * result for ThreadEnroll.
	 */
	private JswOmgWebFailEnum EnrollDid()
	{
		URI uri = null;
		String urlStr = getEnrollUrl();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		nameValuePairs.add(new BasicNameValuePair("did", did));
		nameValuePairs.add(new BasicNameValuePair("pwd", encryptedSecurityCode));
		// Passed unencoded; URLEncodedUtils.format percent-encodes it once when the query is
		// built.
		nameValuePairs.add(new BasicNameValuePair("name", name));
		try {
			uri = new URI(urlStr + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);
		if(doc == null){
			return JswOmgWebFailEnum.HTTP_FAIL;
		}
		Element resultElement = doc.getDocumentElement();
		String str = findNodeString(resultElement, "CodeNo");
		if (str.length() <= 0)
		{
			// null string
			return JswOmgWebFailEnum.HTTP_FAIL;
		}
		Log.d(TAG, "CodeNo=" + str);

		int codeNo = Integer.parseInt(str);
		// Both 1 and -1 count as success, so enrolling a device this account already holds is not
		// an error.
		switch (codeNo) {
			case 1:
				// success
				return JswOmgWebFailEnum.SUCCESS;
			case -1:
				// already enrolled
				return JswOmgWebFailEnum.SUCCESS;
			case -2:
				// other accounts have been enrolled
				return JswOmgWebFailEnum.ENROLLER_BY_OTHERS;
			case -3:
				// Fail enroll did
				return JswOmgWebFailEnum.ENROLL_FAIL;
			case 0:
			default:
				// others
				return JswOmgWebFailEnum.INVALID_DID;
		}
	}

	/**
	 * Blocks while it fetches the account's device list and looks for the current did among
	 * entries that have Google Drive or Dropbox authorized.
	 */
	public int checkDidBind() {
		Log.d(TAG, "CheckDIDBInd");

		URI uri = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		try {
			uri = new URI(web(GET_DID_LIST_URL) + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);
		if(doc == null){
			return NO_NETWORK_CONNECTION;
		}
		Element resultElement = doc.getDocumentElement();
		NodeList DIDNodeList = resultElement.getElementsByTagName("DID");
		long cnt = DIDNodeList.getLength();
		// Entries with an empty ID or with neither drive set to "Yes" are skipped even when their
		// ID matches did.
		for (int i = 0; i < cnt; ++i) {
			Element DIDElement = (Element) DIDNodeList.item(i);
			String thisID = findNodeString(DIDElement, "ID");
			String thisGoogle = findNodeString(DIDElement, "IsGoogleAuthorized");
			String thisDropbox = findNodeString(DIDElement, "IsDropboxAuthorized");
			if (thisID.length() > 0 &&
					(thisGoogle.equals("Yes") || thisDropbox.equals("Yes"))) {
				Log.d(TAG, "Find DID=" + thisID);
				if (thisID.equals(did)) {
					Log.d(TAG, "Find the same did");

					// When both are "Yes", Google Drive wins; bindedDrive is written only on a
					// match.
					if (thisGoogle.equals("Yes")) {
						bindedDrive = "GoogleDrive";
					}
					else if (thisDropbox.equals("Yes")) {
						bindedDrive = "Dropbox";
					}
					return DID_BIND;
				}
			}

		}
		return DID_UNBIND;
	}

	/**
	 * Sets did and password first because checkDidBind and the drive-token requests read them from
	 * the fields, and setPassword also refreshes the encrypted code.
	 */
	public DriveObject getDriveObject(String DID, String password) {

		DriveObject dO = new DriveObject();
		setDid(DID);
		setPassword(password);

		int type = checkDidBind();
		dO.setBindingType(type);
		if (type == DID_BIND)
		{
			// This local token shadows the login token field, which the request itself still
			// sends.
			String token = getDriveToken();
			if (token.length() > 0)
			{
				dO.setDriveToken(token);
				dO.setBindingDrive(bindedDrive);
			}
			else {
				// A bound device whose drive token comes back empty is reported as unbound, so
				// callers never get DID_BIND without a token.
				dO.setBindingType(DID_UNBIND);
			}

		}
		return dO;
	}

	/**
	 * Depends on bindedDrive from a prior checkDidBind; the match ignores case, and "" is returned
	 * when no drive was found.
	 */
	public String getDriveToken()
	{
		if (bindedDrive.equalsIgnoreCase("GoogleDrive"))
		{
			return getGoogleDriveToken();
		}
		else if (bindedDrive.equalsIgnoreCase("Dropbox"))
		{
			return getDropboxToken();
		}
		return "";
	}

	/**
	 * Sends only account and token, no did, and returns the GoogleDriveRefresh text or "" when the
	 * reply is missing or lacks it.
	 */
	public String getGoogleDriveToken() {
		Log.d(TAG, "getGoogleDriveToken");
		URI uri = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		try {
			uri = new URI(web(GET_GOOGLEDRIVE_TOKEN_URL) + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);
		if(doc == null){
			return "";
		}

		Element resultElement = doc.getDocumentElement();
		String refreshToken = findNodeString(resultElement, "GoogleDriveRefresh");
		if(refreshToken.length() > 0){
			return refreshToken;
		}
		return "";
	}

	/**
	 * Unlike the Google Drive request this sends the did, and it returns the DropboxToken text or
	 * "" on any failure.
	 */
	private String getDropboxToken() {
		Log.d(TAG, "getDropboxToken");
		URI uri = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		nameValuePairs.add(new BasicNameValuePair("did", did));
		try {
			uri = new URI(web(GET_DROPBOX_TOKEN_URL) + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);
		if(doc == null){
			return "";
		}

		Element resultElement = doc.getDocumentElement();
		String refreshToken = findNodeString(resultElement, "DropboxToken");
		if(refreshToken.length() > 0){
			return refreshToken;
		}
		return "";
	}

	/**
	 * Renames the current did on the server; only CodeNo 1 is success, any other number gives
	 * FAIL.
	 */
	public JswOmgWebFailEnum EditDID(Runnable task) {
		Log.d(TAG, "EditDID");

		URI uri = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String newName = "";

		Log.d(TAG,"webAccount = " + webAccount);
		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		nameValuePairs.add(new BasicNameValuePair("did", did));
		Log.d(TAG,"password = ***");
		nameValuePairs.add(new BasicNameValuePair("pwd", encryptedSecurityCode));
		try {
			// The name is percent-encoded here and again by URLEncodedUtils.format, so a space
			// becomes "+" and then "%2B" in the sent query.
			newName = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("name", newName));
		try {
			uri = new URI(web(EDIT_DID_URL) + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);
		if(doc == null){
			return JswOmgWebFailEnum.HTTP_FAIL;
		}

		Element resultElement = doc.getDocumentElement();
		String str = findNodeString(resultElement, "CodeNo");
		if (str.length() <= 0) {
			return JswOmgWebFailEnum.HTTP_FAIL;
		}
		Log.d(TAG, "CodeNo=" + str);

		int codeNo = Integer.parseInt(str);
		switch (codeNo) {
			case 1:
				// success
				return JswOmgWebFailEnum.SUCCESS;
			default:
				// others
				return JswOmgWebFailEnum.FAIL;
		}
	}

	/**
	 * Returns 1 for Google Drive, 2 for Dropbox or 0 for another IsCloudAuthorized value when
	 * CodeNo is 1; any other CodeNo is returned as it is.
	 */
	public int getDIDStatus(String DID) {
		Log.d(TAG, "GetDIDStatus");

		URI uri = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		Log.d(TAG,"webAccount = " + webAccount);
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		nameValuePairs.add(new BasicNameValuePair("did", DID));
		try {
			uri = new URI(web(GET_DID_STATUS) + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);
		Document doc = getRequest(request);
		if(doc == null){
			// The same constant is returned for no reply, no CodeNo, or, on success, an empty
			// IsCloudAuthorized.
			return 0xFFFFFFFB;
		}
		Element resultElement = doc.getDocumentElement();
		String str = findNodeString(resultElement, "CodeNo");
		if (str.length() <= 0) {
			return 0xFFFFFFFB;
		}
		Log.d(TAG, "CodeNo=" + str);

		int codeNo = Integer.parseInt(str);
		int stateCode;//DID state;

		switch (codeNo) {
			case 1:
				//# Successful to BIND case
				String strDrive;

				strDrive = findNodeString(resultElement, "IsCloudAuthorized");

				if (strDrive.length() <= 0) {
					return 0xFFFFFFFB;
				}
				Log.d(TAG, "isCloudAuthorized = " + strDrive);

				switch (strDrive) {
					case "Google Drive":
						stateCode = 1; //# Google Drive state
						break;

					case "Dropbox":
						stateCode = 2; //# Dropbox state
						break;

					default:
						stateCode = 0; //# None is authorized
						break;
				}

				break;

			default:
				stateCode = codeNo; //# Failing to binding case
				break;
		}

		return stateCode;
	}

	/**
	 * Variant that also writes drive details into the caller's Bundle and returns the server
	 * status with success mapped to 0.
	 */
	public int getDIDStatus(String DID, Bundle cloudStateBundle) {
		Log.d(TAG, "GetDIDStatus");

		String str;
		String urlStr = web(GET_DID_STATUS);

		URI uri = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("uid", encryptedWebAccount));
		Log.d(TAG,"webAccount = " + webAccount);
		nameValuePairs.add(new BasicNameValuePair("otp", token));
		nameValuePairs.add(new BasicNameValuePair("did", DID));

		try {
			uri = new URI(urlStr + "?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "URL=" + uri);
		// connect to server
		HttpGet request = new HttpGet(uri);

		Document doc = getRequest(request);
		if(doc == null){
			return 0xFFFFFFFB; //# Web OMG service problem
		}
		Element resultElement = doc.getDocumentElement();

		str = findNodeString(resultElement, "CodeNo");
		if (str.length() <= 0) {
			return 0xFFFFFFFB; //# Web OMG service problem
		}
		Log.d(TAG, "CodeNo=" + str);

		int codeNo = Integer.parseInt(str);
		int driveState = 0; //# Default Drive state is NONE
		String driveToken = ""; //# Spare
		String driveRefreshToken = ""; //# Spare refresh string
		String driveExpireDate = ""; //# Spare expiration-date string

		// success is reported as 0
		if (codeNo == 1) {
			codeNo = 0;
		}

		// For -1 no drive fields are read and the bundle gets the defaults: DriveType 0 and empty
		// strings. Any other code, including failures, still reads them.
		if (codeNo != -1) {
			str = findNodeString(resultElement, "IsCloudAuthorized");

			// Returning here leaves the caller's bundle untouched, so callers must check the
			// return value before reading it.
			if (str == null || str.length() <= 0) {
				return 0xFFFFFFFB; //# Availability problem of messenger server
			}

			Log.d(TAG, "isCloudAuthorized = " + str);

			switch (str) {
				case "Google Drive":
					driveState = 1; //# Cloud Drive state is GOOGLE
					break;

				case "Dropbox":
					driveState = 2; //# Cloud Drive state is DROPBOX
					break;

				default:
					break;
			}

			driveToken = findNodeString(resultElement, "AccessToken");
			driveRefreshToken = findNodeString(resultElement, "RefreshToken");
			//# Possible encrypted string format here!!
			driveExpireDate = findNodeString(resultElement, "ExpireDate");
			// ExpireDate is decrypted only when a known drive is authorized and the value is
			// non-empty; otherwise it is passed on as received.
			if(driveState != 0) {
				//# ExpireDate string is encrypted so decryption is required here
				if (driveExpireDate != null && driveExpireDate.length() > 0) {
					driveExpireDate = decryptUrl(driveExpireDate);
				}
			}
		}

		// 0: None, 1: GoogleDrive, 2: Dropbox
		cloudStateBundle.putInt("DriveType", driveState);
		// Reached only when a status was parsed. For example, CodeNo 1 with "Dropbox" yields
		// DriveType 2 and a return value of 0.
		cloudStateBundle.putString("AccessToken", driveToken);
		cloudStateBundle.putString("RefreshToken", driveRefreshToken);
		cloudStateBundle.putString("ExpireDate", driveExpireDate);

		return codeNo; //# General status
	}

	private String getEnrollUrl() {
		return web(ENROLL_URL);
	}

	public String getAdvSettingLoginUrl() {
		return web(ADV_SETTING_LOGIN_URL);
	}
	
	public String getDevListFunction() {
		return DEVLIST_FUNCTION;
	}

	public String getForgetUrl() {
		return web(FORGET_URL);
	}

	public String getRegisterUrl() {
		return web(REGISTER_URL);
	}
	
	/**
	 * Worker for login: it holds the account and password, runs loginWeb off the caller's thread,
	 * then reports through the listener.
	 */
	class ThreadLoginWeb extends Thread 
    {
   	 private final String account;
   	 private final String pwd;

   	ThreadLoginWeb( String account, String password)
   	    {
   	      this.pwd = password;
   	      this.account = account;
   	    }
   	
   	public void run()
   	{
   		// Thread.run does nothing here because no Runnable was passed to the constructor.
   		super.run();
   		Log.d(TAG, "Enter login thread");
   		JswOmgWebFailEnum ret;
   		ret = loginWeb(this.account, this.pwd);
   		if ( JswOmgWebFailEnum.SUCCESS == ret )
   		{
   			if (listener != null)
   			{
   			listener.onLoginSuccess();
   			}
   		}
   		else
   		{
   		if (listener != null)
   		{
   			listener.onLoginFail(ret);
   		}
   		}
   		// Clearing the controller's reference lets the next login call start a new thread.
   		loginWebThread = null;
   		Log.d(TAG, "Leave login thread");
   	}
   	
       /**
        * Does not interrupt the request; join waits until run finishes, so logout can block until
        * the HTTP call returns or times out.
        */
       public void stopThread()
       {
    		Log.d(TAG, "stoploginWebThread Entry");
    	    try
    	    {
    	        Thread dummy = this;
    	 
    	        if(dummy.isAlive()==true)
    	        {
    	            try
    	            {
    	                dummy.join();    
    	            }
    	            catch(InterruptedException e)
    	            {
    	                e.printStackTrace();
    	            }
    	        }
        	} catch ( NullPointerException e ) {
        	}
    	    Log.d(TAG, "stopThread Exit");
       } // End of stopThread
    }

	/**
	 * Worker for EnrollDevice: it runs EnrollDid, reports the result through the listener, and
	 * then clears enrollThread.
	 */
	class ThreadEnroll extends Thread
	{
		public void run()
		{
			super.run();
   		Log.d(TAG, "Enter enrollThread");
   		JswOmgWebFailEnum ret;
   		ret = EnrollDid();
   		if ( JswOmgWebFailEnum.SUCCESS == ret )
   		{
   			if (listener != null) {
					listener.onEnrollSuccess();
   			}
   		}
   		else
   		{
   		if (listener != null)
   		{
   			listener.onEnrollFail(ret);
   		}
   		}
   		// Cleared last so a new EnrollDevice call is refused until the listener callback has
   		// returned.
   		enrollThread = null;
   		Log.d(TAG, "Leave enrollThread");
		}

	}

}
