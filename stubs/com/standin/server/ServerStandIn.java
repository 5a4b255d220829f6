// A stand-in for the app's servers: the web account service (its API and pages), the push server
// (apns.php) with the push cloud the JPush stand-in listens to, feedback, firmware, cloud-drive
// listings and the drive providers' sign-in (Dropbox, Google: a code for a signed-in user who agrees).
// One small HTTP program; it keeps what it is sent, in memory.
package com.standin.server;

import com.lorsatec.utility.MagicCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Start: {@code java -cp target/classes:$(cat target/cp.txt) -Dserver.port=8090 com.standin.server.ServerStandIn}
 * (port 8090 by default). Point the app at it with {@code -Dweb.server=http://127.0.0.1:8090}, {@code
 * -Dpush.jpush.server=...}, {@code -Dpush.gcm.server=...}, {@code -Dfeedback.server=...}, {@code -Djpush.server=...},
 * {@code -Dgoogle.api.server=...}, {@code -Ddropbox.api.server=...}, {@code -Ddropbox.content.server=...}.
 * A camera raises an alert with {@code GET /apns.php?cmd=raise_event&did=DID&event_type=N&cam_index=C}.
 */
public class ServerStandIn {

    /** A camera enrolled in an account. */
    public static class Dev {
        public final String did;
        public volatile String name, code;
        /** "None", "Google Drive" or "Dropbox". */
        public volatile String cloud = "None";
        public volatile String accessToken = "", refreshToken = "";
        Dev(String did) { this.did = did; }
    }

    public static class Account {
        public final String email;
        public volatile String password, otp = "";
        /** Every one-time password issued: one refreshed for the app leaves a page's session valid. */
        public final java.util.Set<String> otps = ConcurrentHashMap.newKeySet();
        public final Map<String, Dev> devs = new LinkedHashMap<String, Dev>();
        Account(String email, String password) { this.email = email; this.password = password; }
    }

    /** A push registration: the install's token and what it reported with it. */
    public static class Client {
        public volatile String appid, pst, cuid;
    }

    private static final MagicCrypt CRYPT = new MagicCrypt("CRYPT_KEY_PLACEHOLDER", 256, "CRYPT_IV_PLACEHOLDER");

    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** E-mails whose password reset was asked for. */
    public final List<String> resetRequests = new ArrayList<String>();
    public final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
    /** DID -> (token -> alias the app gave the camera). */
    public final Map<String, Map<String, String>> mappings = new ConcurrentHashMap<String, Map<String, String>>();
    /** Pushes not yet fetched, by token. */
    private final Map<String, BlockingQueue<String>> queues = new ConcurrentHashMap<String, BlockingQueue<String>>();
    public final List<String> feedback = new ArrayList<String>();
    /** Files on the cloud drives, by DID: name -> content; each DID has one folder named after it. */
    public final Map<String, Map<String, byte[]>> driveFiles = new ConcurrentHashMap<String, Map<String, byte[]>>();

    private final HttpServer http;

    public ServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn s = new ServerStandIn(Integer.getInteger("server.port", 8090));
        // -Dserver.account=EMAIL:PASSWORD[:DID:NAME...]: a web account made before, with the cameras enrolled in it
        String[] f = System.getProperty("server.account", "").split(":");
        if (f.length >= 2) {
            Account a = new Account(f[0], f[1]);
            for (int i = 2; i + 1 < f.length; i += 2) {
                a.devs.put(f[i], new Dev(f[i]));
                a.devs.get(f[i]).name = f[i + 1];
            }
            s.accounts.put(a.email, a);
        }
        System.out.println("ServerStandIn listening on port " + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod()) && ctype != null && ctype.startsWith("application/x-www-form-urlencoded"))
                q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            if (path.startsWith("/AppAPI/")) api(ex, path.substring(8), q);
            else if (path.startsWith("/Omguard/") || path.startsWith("/WAPP/")) page(ex, path, q);
            else if (path.equals("/oauth2/authorize") || path.equals("/o/oauth2/v2/auth")) signIn(ex, q);
            else if (path.equals("/apns.php")) push(ex, q);
            else if (path.equals("/jpush/poll")) poll(ex, q);
            else if (path.equals("/jsw/feedback")) feedback(ex, new String(body, StandardCharsets.UTF_8));
            else if (path.startsWith("/download/OV788/")) firmware(ex, path);
            else if (!drive(ex, path, q, body)) send(ex, 404, "text/plain", "not found");
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    // ---- web account API: XML answers with CodeNo ----

    /** The account whose encrypted id is uid and whose one-time password (or password) is otp. */
    private Account auth(Map<String, String> q) {
        Account a = account(q.get("uid"));
        if (a == null || q.get("otp") == null) return null;
        return a.otps.contains(q.get("otp")) || q.get("otp").equals(a.password) ? a : null;
    }

    private Account account(String uid) {
        String email = uid == null ? null : CRYPT.urlDecrypt(uid);
        return email == null ? null : accounts.get(email);
    }

    private Dev owned(String did) {
        for (Account a : accounts.values()) {
            Dev d = a.devs.get(did);
            if (d != null) return d;
        }
        return null;
    }

    private void api(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        StringBuilder r = new StringBuilder();
        Account a = auth(q);
        String did = q.get("did") == null ? "" : q.get("did");
        Dev dev = a == null ? null : a.devs.get(did);
        switch (name) {
            case "APImRefreshOtp.ashx": {
                Account acc = account(q.get("uid"));
                if (acc == null) { r.append(code(-1)); break; }
                acc.otps.add(acc.otp = UUID.randomUUID().toString().replace("-", ""));
                r.append(code(1)).append(tag("OTP", acc.otp));
                break;
            }
            case "APImEnrollDID.ashx":
                if (a == null || did.isEmpty()) r.append(code(0));
                else if (dev != null) r.append(code(-1));
                else if (owned(did) != null) r.append(code(-2));
                else {
                    Dev d = new Dev(did);
                    d.name = q.get("name");
                    d.code = q.get("pwd");
                    a.devs.put(did, d);
                    r.append(code(1));
                }
                break;
            case "APImEditDID.ashx":
                if (dev == null) { r.append(code(0)); break; }
                // the app encodes the name once itself before the query is encoded
                dev.name = URLDecoder.decode(q.get("name"), StandardCharsets.UTF_8);
                dev.code = q.get("pwd");
                r.append(code(1));
                break;
            case "APImGetDIDList.ashx":
                if (a == null) { r.append(code(-1)); break; }
                r.append(code(1));
                for (Dev d : a.devs.values())
                    r.append("<DID>").append(tag("ID", d.did)).append(tag("Name", d.name))
                            .append(tag("IsGoogleAuthorized", d.cloud.equals("Google Drive") ? "Yes" : "No"))
                            .append(tag("IsDropboxAuthorized", d.cloud.equals("Dropbox") ? "Yes" : "No")).append("</DID>");
                break;
            case "APImGetDIDStatus.ashx":
                if (a == null) r.append(code(-4));
                else if (dev == null) r.append(code(-2));
                else r.append(code(1)).append(tag("IsCloudAuthorized", dev.cloud)).append(tag("AccessToken", dev.accessToken))
                            .append(tag("RefreshToken", dev.refreshToken))
                            .append(tag("ExpireDate", dev.cloud.equals("None") ? "" : CRYPT.urlEncrypt("2099-12-31")));
                break;
            case "APImGetGoogleDriveToken.ashx":
                if (a == null) { r.append(code(-1)); break; }
                r.append(code(1));
                for (Dev d : a.devs.values())
                    if (d.cloud.equals("Google Drive")) { r.append(tag("GoogleDriveRefresh", d.refreshToken)); break; }
                break;
            case "APImGetDropboxToken.ashx":
                if (dev == null) { r.append(code(-1)); break; }
                r.append(code(1)).append(dev.cloud.equals("Dropbox") ? tag("DropboxToken", dev.accessToken) : "");
                break;
            default:
                r.append(code(0));
        }
        send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Result>" + r + "</Result>");
    }

    // ---- web account pages (what the app's WebViews load) ----

    private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String email = q.get("Email"), pwd = q.get("Password");
        boolean post = "POST".equals(ex.getRequestMethod());
        if (path.endsWith("OmguardRegister.aspx")) {
            if (post && email != null && !email.isEmpty() && pwd != null && !pwd.isEmpty() && !accounts.containsKey(email)) {
                accounts.put(email, new Account(email, pwd));
                redirect(ex, "/Omguard/OmguardLogin.aspx");
            } else {
                html(ex, "Create account", (post ? "<p>This e-mail cannot be used.</p>" : "") + form(path, "Email", "Password"));
            }
        } else if (path.endsWith("OmguardForgotPwd.aspx")) {
            if (post && email != null && accounts.containsKey(email)) {
                synchronized (resetRequests) { resetRequests.add(email); }
                redirect(ex, "/Omguard/OmguardLogin.aspx");
            } else {
                html(ex, "Forgot password", (post ? "<p>No such account.</p>" : "") + form(path, "Email"));
            }
        } else if (path.endsWith("OmguardLogin.aspx")) {
            Account a = email == null ? null : accounts.get(email);
            if (post && a != null && a.password.equals(pwd)) {
                a.otps.add(a.otp = UUID.randomUUID().toString().replace("-", ""));
                redirect(ex, "/Omguard/OmguardUserDIDList.aspx?uid=" + CRYPT.urlEncrypt(email) + "&otp=" + a.otp);
            } else {
                html(ex, "Sign in", form(path, "Email", "Password"));
            }
        } else if (path.endsWith("OmguardUpdateMemberData.aspx")) {
            Account a = auth(q);
            if (a == null) { html(ex, "Account", "<p>Please sign in again.</p>"); return; }
            if (post && pwd != null && !pwd.isEmpty()) a.password = pwd;
            html(ex, "Account", "<p>" + esc(a.email) + "</p>" + form(path + "?uid=" + q.get("uid") + "&otp=" + q.get("otp"), "Password"));
        } else if (path.endsWith("WAPPLogin.aspx")) {
            // the camera's cloud setting: signing in enrolls the camera (did, code, name) in the account
            Account a = email == null ? null : accounts.get(email);
            if (post && a != null && a.password.equals(pwd)) {
                String did = String.valueOf(q.get("did"));
                if (!a.devs.containsKey(did) && owned(did) == null) {
                    Dev d = new Dev(did);
                    d.name = q.get("name");
                    d.code = q.get("code");
                    a.devs.put(did, d);
                }
                a.otps.add(a.otp = UUID.randomUUID().toString().replace("-", ""));
                redirect(ex, "/WAPP/WAPPUserDIDList.aspx?uid=" + CRYPT.urlEncrypt(email) + "&otp=" + a.otp + "&did=" + did);
            } else {
                html(ex, "Sign in", form(path + "?" + ex.getRequestURI().getRawQuery(), "Email", "Password"));
            }
        } else if (path.endsWith("UserDIDList.aspx")) {
            Account a = auth(q);
            if (a == null) { html(ex, "Cameras", "<p>Please sign in again.</p>"); return; }
            Dev d = a.devs.get(q.get("did"));
            String cloud = q.get("cloud");
            if (d != null && cloud != null) authorize(d, cloud);
            StringBuilder list = new StringBuilder("<ul>");
            for (Dev x : a.devs.values()) {
                list.append("<li>").append(esc(x.name)).append(" (").append(x.did).append(") cloud: ").append(x.cloud);
                for (String drive : new String[] {"Google Drive", "Dropbox"})
                    list.append(" <a href=\"").append(esc(providerUrl(a, x, drive))).append("\">").append(esc(x.name)).append(" to ").append(drive).append("</a>");
                list.append("</li>");
            }
            html(ex, "Cameras", list.append("</ul><a href=\"/CloseWebView.aspx\">Close</a>").toString());
        } else if (path.endsWith("WAPPCloudAuth.aspx")) {
            // the provider's redirect back: the code it gave for this state binds the camera to the drive
            String[] s = q.get("state") == null ? null : states.get(q.get("state"));
            Account a = s == null ? null : accounts.get(s[0]);
            String uid = a == null ? "" : "?uid=" + CRYPT.urlEncrypt(a.email) + "&otp=" + a.otp + "&did=" + s[1];
            if (a != null && q.get("code") != null && q.get("state").equals(codes.remove(q.get("code")))) {
                authorize(a.devs.get(s[1]), s[2]);
                redirect(ex, "/Omguard/OmguardCloudSetUpDone.aspx" + uid);
            } else {
                html(ex, "Cloud", "<p>The drive was not authorized.</p>" + (a == null ? "" : "<a href=\"/WAPP/WAPPUserDIDList.aspx" + uid + "\">Cameras</a>"));
            }
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    /** State -> {e-mail, DID, drive} of a provider authorization the pages started; code -> state the provider gave it for. */
    private final Map<String, String[]> states = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    /** The provider's authorization page for binding the camera, returning to WAPPCloudAuth.aspx on this host. */
    private String providerUrl(Account a, Dev d, String drive) {
        String state = UUID.randomUUID().toString();
        states.put(state, new String[] {a.email, d.did, drive});
        String back = System.getProperty("cloudsetup.server", "http://127.0.0.1:" + getPort()) + "/WAPP/WAPPCloudAuth.aspx";
        return (drive.equals("Dropbox") ? "https://www.dropbox.com/oauth2/authorize" : "https://accounts.google.com/o/oauth2/v2/auth")
                + "?response_type=code&redirect_uri=" + java.net.URLEncoder.encode(back, StandardCharsets.UTF_8) + "&state=" + state;
    }

    /** The providers' sign-in (Dropbox /oauth2/authorize, Google /o/oauth2/v2/auth): a signed-in user's consent, a code for the state. */
    private void signIn(HttpExchange ex, Map<String, String> q) throws IOException {
        String state = q.get("state"), back = q.get("redirect_uri");
        // The real Dropbox and Google authorize endpoints need a client_id, have the user sign in
        // and agree, and check redirect_uri against the app's registered ones. This stub asks for
        // none of that: any request whose state it issued in providerUrl gets a fresh code at
        // once, sent back to whatever redirect_uri was given.
        if (state == null || back == null || !states.containsKey(state)) { send(ex, 400, "text/plain", "invalid_request"); return; }
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, state);
        redirect(ex, back + "?code=" + code + "&state=" + state);
    }

    /** Binds the camera's recordings to a cloud drive ("Google Drive", "Dropbox" or "None"). */
    private void authorize(Dev d, String cloud) {
        d.cloud = cloud;
        // Both tokens here are random strings that never expire, so the /oauth2/v3/token exchange
        // below always gives back this same access token. Google's access tokens do expire, and a
        // refresh there issues a new one.
        d.accessToken = cloud.equals("None") ? "" : "at-" + UUID.randomUUID();
        d.refreshToken = cloud.equals("None") ? "" : "rt-" + UUID.randomUUID();
    }

    // ---- push server and the push cloud ----

    private void push(HttpExchange ex, Map<String, String> q) throws IOException {
        String cmd = String.valueOf(q.get("cmd")), token = q.get("token");
        switch (cmd) {
            case "reg_client": {
                Client c = new Client();
                c.appid = q.get("appid");
                c.pst = q.get("pst");
                c.cuid = q.get("cuid");
                clients.put(token, c);
                break;
            }
            case "reg_mapping": {
                String[] dids = q.get("did").split(","), alias = q.get("alias").split(",");
                for (int i = 0; i < dids.length; i++)
                    mappings.computeIfAbsent(dids[i], k -> new ConcurrentHashMap<String, String>())
                            .put(token, i < alias.length ? alias[i] : dids[i]);
                break;
            }
            case "unreg_mapping":
                for (String did : q.get("did").split(","))
                    if (mappings.containsKey(did)) mappings.get(did).remove(token);
                send(ex, 200, "text/plain", "unmapping is OK");
                return;
            case "unreg_token":
                clients.remove(token);
                for (Map<String, String> m : mappings.values()) m.remove(token);
                break;
            case "raise_event": {
                String did = q.get("did");
                int n = 0;
                Map<String, String> to = mappings.get(did);
                if (to != null) {
                    for (Map.Entry<String, String> e : to.entrySet()) {
                        String extras = "{\"cam_index\":" + num(q.get("cam_index")) + ",\"device_type\":\""
                                + (q.get("device_type") == null ? "" : q.get("device_type")) + "\",\"event_type\":"
                                + num(q.get("event_type")) + ",\"google.sent_time\":" + System.currentTimeMillis() / 1000 + "}";
                        String message = e.getValue() + " event " + num(q.get("event_type")) + " " + did;
                        queues.computeIfAbsent(e.getKey(), k -> new LinkedBlockingQueue<String>())
                                .add("{\"message\":\"" + message.replace("\"", "'") + "\",\"extras\":" + extras + "}");
                        n++;
                    }
                }
                send(ex, 200, "text/plain", "raise_event is OK, sent " + n);
                return;
            }
            default:
                send(ex, 200, "text/plain", "unknown cmd");
                return;
        }
        send(ex, 200, "text/plain", cmd + " is OK");
    }

    private static int num(String s) {
        try { return Integer.parseInt(s); } catch (RuntimeException e) { return 0; }
    }

    /** The push cloud: waits up to 20 s for the next push to this registration id. */
    private void poll(HttpExchange ex, Map<String, String> q) throws IOException {
        String msg = null;
        try {
            msg = queues.computeIfAbsent(String.valueOf(q.get("regid")), k -> new LinkedBlockingQueue<String>()).poll(20, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        if (msg == null) send(ex, 204, "text/plain", (byte[]) null);
        else send(ex, 200, "application/json", msg);
    }

    // ---- feedback, firmware ----

    private void feedback(HttpExchange ex, String body) throws IOException {
        boolean ok = body.matches("(?s).*\"title\":\"[^\"]+\".*") && body.matches("(?s).*\"content\":\"[^\"]+\".*")
                && body.matches("(?s).*\"contacts\":\"[^\"]+\".*");
        if (ok) synchronized (feedback) { feedback.add(body); }
        send(ex, 200, "application/json", "{\"result\":" + ok + "}");
    }

    /** /download/OV788/PREFIX/TYPE/{version.xml,fw.bin,fw.md5}: one firmware image per camera prefix and type. */
    private void firmware(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        if (p.length != 6) { send(ex, 404, "text/plain", "not found"); return; }
        byte[] image = ("firmware " + p[3] + " " + p[4] + " 1.0.1").getBytes(StandardCharsets.UTF_8);
        switch (p[5]) {
            case "version.xml":
                send(ex, 200, "text/xml", "<?xml version=\"1.0\"?><firmware><version>1.0.1</version>"
                        + "<image_file>fw.bin</image_file><image_md5>fw.md5</image_md5></firmware>");
                break;
            case "fw.bin":
                send(ex, 200, "application/octet-stream", image);
                break;
            case "fw.md5":
                send(ex, 200, "text/plain", md5(image));
                break;
            default:
                send(ex, 404, "text/plain", "not found");
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- cloud drives ----

    /**
     * Google Drive (v2 files, OAuth token) and Dropbox (v1 metadata, files, fileops) as the app's drive
     * modules call them, over the files of the camera the bearer token is for; a camera stores a
     * recording with {@code PUT /drive/upload?did=DID&name=NAME}. False when the path is none of theirs.
     */
    private boolean drive(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException {
        if (path.equals("/drive/upload")) {
            driveFiles.computeIfAbsent(q.get("did"), k -> new ConcurrentHashMap<String, byte[]>()).put(q.get("name"), body);
            send(ex, 200, "text/plain", "stored");
            return true;
        }
        if (path.equals("/oauth2/v3/token")) {
            // Google's token endpoint also needs client_id, client_secret and grant_type, and its
            // answer carries expires_in. This stub ignores those fields and only matches
            // refresh_token against the Google Drive-bound devices, so the first match wins.
            for (Account a : accounts.values())
                for (Dev d : a.devs.values())
                    if (d.cloud.equals("Google Drive") && d.refreshToken.equals(q.get("refresh_token"))) {
                        send(ex, 200, "application/json", "{\"access_token\":\"" + d.accessToken + "\",\"token_type\":\"Bearer\"}");
                        return true;
                    }
            send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return true;
        }
        boolean google = path.startsWith("/drive/v2/files"), dropbox = path.startsWith("/1/");
        if (!google && !dropbox) return false;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Dev dev = null;
        for (Account a : accounts.values())
            for (Dev d : a.devs.values())
                if (!d.accessToken.isEmpty() && ("Bearer " + d.accessToken).equals(auth)
                        && d.cloud.equals(google ? "Google Drive" : "Dropbox")) dev = d;
        if (dev == null) { send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}"); return true; }
        Map<String, byte[]> files = driveFiles.computeIfAbsent(dev.did, k -> new ConcurrentHashMap<String, byte[]>());
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        StringBuilder items = new StringBuilder();
        if (path.equals("/drive/v2/files")) {
            // Google Drive parses the whole q search language and pages long results with
            // nextPageToken. This stub only knows two substrings, a folder query and "'folder-DID'
            // in parents", and any other q gives an empty items list. The folder it reports is
            // always the token's DID folder, and the list is never paged.
            if (String.valueOf(q.get("q")).contains("application/vnd.google-apps.folder"))
                items.append("{\"title\":\"").append(dev.did).append("\",\"id\":\"folder-").append(dev.did).append("\"}");
            else if (String.valueOf(q.get("q")).contains("'folder-" + dev.did + "' in parents"))
                for (String name : files.keySet())
                    items.append(items.length() > 0 ? "," : "").append("{\"title\":\"").append(name).append("\",\"id\":\"").append(name)
                            .append("\",\"mimeType\":\"").append(mime(name)).append("\",\"downloadUrl\":\"").append(host)
                            .append("/drive/v2/files/").append(name).append("?alt=media\"}");
            send(ex, 200, "application/json", "{\"items\":[" + items + "]}");
        } else if (google || path.startsWith("/1/files/auto/") || path.equals("/1/fileops/delete")) {
            String name = google ? path.substring("/drive/v2/files/".length())
                    : path.startsWith("/1/files/auto/") ? path.substring(("/1/files/auto/" + dev.did + "/").length())
                    : String.valueOf(q.get("path")).replace("/" + dev.did + "/", "");
            // Any DELETE under /drive/v2/files/ and any /1/fileops/delete removes the named file
            // and answers "{}", or 404 when it was not there. Google Drive answers a successful
            // delete with an empty body, and Dropbox's fileops/delete returns the removed file's
            // metadata.
            if ("DELETE".equals(ex.getRequestMethod()) || path.equals("/1/fileops/delete")) {
                boolean gone = files.remove(name) != null;
                send(ex, gone ? 200 : 404, "application/json", "{}");
            } else if (files.containsKey(name)) {
                send(ex, 200, mime(name), files.get(name));
            } else {
                send(ex, 404, "application/json", "{}");
            }
        } else if (path.equals("/1/metadata/auto")) {
            // Dropbox's metadata call lists a folder's real entries with fields such as size,
            // modified time and revision. This stub always gives one directory, named after the
            // token's DID, with only path and is_dir.
            send(ex, 200, "application/json", "{\"contents\":[{\"path\":\"/" + dev.did + "\",\"is_dir\":true}]}");
        } else if (path.equals("/1/metadata/auto/" + dev.did)) {
            for (String name : files.keySet())
                items.append(items.length() > 0 ? "," : "").append("{\"path\":\"/").append(dev.did).append("/").append(name)
                        .append("\",\"is_dir\":false,\"mime_type\":\"").append(mime(name)).append("\"}");
            // Entries carry only path, is_dir and mime_type, with no size or revision fields. The
            // mime_type comes from mime(), so any name not ending in .mp4 is reported as
            // image/jpeg.
            send(ex, 200, "application/json", "{\"contents\":[" + items + "]}");
        } else {
            send(ex, 404, "application/json", "{}");
        }
        return true;
    }

    private static String mime(String name) {
        return name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
    }

    // ---- plumbing ----

    private static String code(int c) {
        return tag("CodeNo", String.valueOf(c));
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value == null ? "" : value) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String form(String action, String... fields) {
        StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"" + esc(action) + "\">");
        for (String f : fields)
            sb.append("<p>").append(f).append(" <input name=\"").append(f).append("\" type=\"")
                    .append(f.equals("Password") ? "password" : "text").append("\"></p>");
        return sb.append("<input type=\"submit\"></form>").toString();
    }

    private static void html(HttpExchange ex, String title, String content) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + content + "</body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", (byte[]) null);
    }

    static Map<String, String> parse(String query) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
        ex.close();
    }
}
