package com.torriza.sighthd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would, from the manifest's launcher activity, under Robolectric, and
 * lets a person drive it: each screen's visible text is printed and a PNG of it is written under
 * target/screens/. Steps come from the command line (one argument a step) or, without arguments,
 * from standard input: click TEXT [N] | click #id | hold TEXT MS | press TEXT | type #id TEXT | slide #id N | scroll | turn | wifi NAME | notification | grant | deny | back | wait MS | quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Thread.class, AppRunner.Back.class})
public class AppRunner {
    /** Back on a screen that keeps the framework's back closes it as Android does, through the screen's own finish(). */
    @org.robolectric.annotation.Implements(Activity.class)
    public static class Back extends ShadowActivity {
        @org.robolectric.annotation.RealObject
        private Activity activity;

        @org.robolectric.annotation.Implementation
        @Override
        protected void onBackPressed() {
            activity.finish();
        }
    }

    private List<String> steps;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The orientation each screen was laid out for. */
    private final java.util.Map<Activity, Integer> orientations = new java.util.WeakHashMap<>();
    private int screen;
    private int toasts;
    private ShadowActivity.PermissionsRequest askedFor;
    private android.util.Pair<Integer, Boolean> joining;
    private final java.util.Set<Object> scanned = new java.util.HashSet<>(); // the scans answered, the networks given
    private final List<android.bluetooth.BluetoothGatt> gatts = new ArrayList<>();
    /** What the last printed screen showed: the screen, its dialog and the phone's notifications. */
    private List<Object> shown;
    private final java.util.Set<android.app.Notification> notified = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /** The web views' pages: the address the app loaded, the page's address and its HTML; the fields typed on it. */
    private final java.util.Map<android.webkit.WebView, String[]> pages = new java.util.WeakHashMap<>();
    private final java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();

    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, so the steps travel as a system property.
        if (args.length > 0) System.setProperty("app.steps", String.join("\n", args));
        org.junit.runner.Result result = JUnitCore.runClasses(AppRunner.class);
        // A run that ends in an exception shows it.
        for (org.junit.runner.notification.Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("app.steps") != null) {
            steps = Arrays.asList(System.getProperty("app.steps").split("\n"));
        }
        // Cameras already in the app's list ("DID:name:password[:model]" …, the model is the camera's own), as a user who added them before has.
        for (String saved : System.getProperty("app.saved", "").trim().split("\\s+(?=\\S+-\\S+-\\S+:)")) {
            String[] f = saved.split(":");
            if (f.length >= 3) com.velvalia.DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), f[1], f[0], f[2]);
        }
        phone();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch, -1);
        settle(3500);
        show();
        java.util.concurrent.BlockingQueue<String> typed = new java.util.concurrent.LinkedBlockingQueue<>();
        if (steps == null) {
            // Typed steps are read aside, so the app goes on (a push comes in) while the prompt waits.
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) typed.add(line);
                } catch (java.io.IOException ignored) {
                }
                typed.add("quit");
            });
            reader.setDaemon(true);
            reader.start();
        }
        int next = 0;
        while (true) {
            String step;
            if (steps == null) {
                System.out.print("> ");
                System.out.flush();
                while ((step = typed.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS)) == null) {
                    settle(0);
                    if (!shownState().equals(shown)) {
                        System.out.println();
                        show();
                        System.out.print("> ");
                        System.out.flush();
                    }
                }
            } else {
                step = next < steps.size() ? steps.get(next++) : null;
            }
            if (step == null || step.trim().equals("quit")) break;
            System.out.println("> " + step.trim());
            if (act(step.trim())) {
                show();
            }
        }
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
    }

    /** The phone: its storage mounted and a default ringtone (its Wi-Fi networks and Bluetooth cameras: around()). */
    private void phone() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a browser (AppAuth opens a provider's sign-in in one): it views http and https addresses
        android.content.pm.PackageInfo browser = new android.content.pm.PackageInfo();
        browser.packageName = "com.example.browser";
        browser.versionName = "1";
        browser.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
        browser.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(app.getPackageManager()).installPackage(browser);
        android.content.ComponentName view = new android.content.ComponentName(browser.packageName, browser.packageName + ".Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(view);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(view, filter);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.provider.Settings.System.DEFAULT_RINGTONE_URI), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    private android.app.NotificationManager notifications() {
        return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private List<Object> shownState() {
        return Arrays.asList(stack.isEmpty() ? null : top().get(), topDialog(), popups(), notifications().getActiveNotifications().length);
    }

    private void start(Intent intent, int requestCode) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // A singleTask screen already open takes the intent itself; the screens above it close.
        int launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        for (int i = 0; i < stack.size() && launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK; i++) {
            if (stack.get(i).get().getClass() == cls) {
                for (int j = i + 1; j < stack.size(); j++) stack.get(j).get().finish();
                stack.get(i).newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty()) top().pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
        turned();
    }

    /**
     * The screen on top is laid out for the phone's orientation: one that takes the change itself (the manifest's
     * configChanges) is told it, another is made anew, as Android does; a screen below turns when it comes back.
     */
    private void turned() {
        android.content.res.Configuration config = RuntimeEnvironment.getApplication().getResources().getConfiguration();
        if (stack.isEmpty()) return;
        if (orientations.getOrDefault(top().get(), config.orientation) != config.orientation) top().configurationChange(new android.content.res.Configuration(config)).visible();
        orientations.put(top().get(), config.orientation);
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the app's main looper for the given time, following the screens it opens and closes. */
    private void settle(long ms) throws Exception {
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            follow();
            around();
            web();
        }
    }

    private void follow() throws Exception {
        boolean changed = true;
        while (changed) {
            changed = false;
            if (!stack.isEmpty()) {
                ShadowActivity shadow = shadowOf(top().get());
                ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
                // Robolectric records every start here, with -1 for those not started for a result.
                if (forResult != null && forResult.intent.getComponent() != null) {
                    start(forResult.intent, forResult.requestCode);
                    changed = true;
                } else if (forResult != null && Intent.ACTION_VIEW.equals(forResult.intent.getAction()) && forResult.intent.getData() != null
                        && forResult.intent.getData().getScheme().startsWith("http")) {
                    // the new screen (the app's, that the browser returned to) starts what it starts before it closes
                    browser(forResult.intent.getData());
                    continue;
                } else if (forResult != null && Intent.ACTION_VIEW.equals(forResult.intent.getAction()) && forResult.intent.getData() != null) {
                    // a file handed to the phone's viewer, through the app's file provider (its name, then its size)
                    try (android.database.Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(forResult.intent.getData(), null, null, null, null)) {
                        file.moveToFirst();
                        System.out.println("  (the phone's viewer opens " + file.getString(0) + ", " + file.getLong(1) + " bytes, " + forResult.intent.getType() + ")");
                    }
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> done = stack.remove(i);
                    int requestCode = requestCodes.remove(i);
                    done.pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        if (requestCode >= 0) {
                            ShadowActivity s = shadowOf(activity);
                            ReflectionHelpers.callInstanceMethod(Activity.class, top().get(), "onActivityResult",
                                    ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                                    ReflectionHelpers.ClassParameter.from(int.class, s.getResultCode()),
                                    ReflectionHelpers.ClassParameter.from(Intent.class, s.getResultIntent()));
                        }
                        top().restart().resume();
                        turned();
                    }
                    changed = true;
                }
            }
        }
    }

    private boolean act(String step) throws Exception {
        String[] words = step.split(" ", 3);
        // Steps: click TEXT [N] | click #id [N] | press TEXT | type #id TEXT | turn | wifi NAME | notification | grant | deny | back | wait MS | quit
        switch (words[0]) {
            case "click":
                if (!click(step.substring(6).trim())) {
                    System.out.println("  nothing to click: " + step.substring(6).trim());
                    return false;
                }
                break;
            case "press": {
                // a long press on a list row
                View v = find(step.substring(6).trim());
                for (View row = v; row != null && row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof android.widget.AdapterView) {
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                        int position = list.getPositionForView(row);
                        if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                        v = null;
                        break;
                    }
                }
                if (v != null || find(step.substring(6).trim()) == null) {
                    System.out.println("  no row to press: " + step.substring(6).trim());
                    return false;
                }
                break;
            }
            case "type": {
                View v = find(words[1]);
                if (!(v instanceof EditText) && words[1].startsWith("#") && webField(words[1].substring(1))) {
                    fields.put(words[1].substring(1), words.length > 2 ? words[2] : "");
                    break;
                }
                if (!(v instanceof EditText)) {
                    System.out.println("  no field " + words[1]);
                    return false;
                }
                ((EditText) v).setText(words.length > 2 ? words[2] : "");
                break;
            }
            case "slide": {
                // A slider moved by a finger to that value.
                View v = find(words[1]);
                if (v instanceof com.lorsatec.view.SeekArc && words.length > 2) {
                    // The round slider: a finger put on its ring at that value's angle (clockwise from 12 o'clock) and lifted.
                    double a = Math.toRadians(Integer.parseInt(words[2]) * 3.6);
                    float r = Math.min(v.getWidth(), v.getHeight()) / 3f;
                    press(v, android.view.MotionEvent.ACTION_DOWN, (float) (r * Math.sin(a)), (float) (-r * Math.cos(a)));
                    press(v, android.view.MotionEvent.ACTION_UP, (float) (r * Math.sin(a)), (float) (-r * Math.cos(a)));
                    break;
                }
                if (!(v instanceof android.widget.SeekBar) || words.length < 3) {
                    System.out.println("  no slider " + words[1]);
                    return false;
                }
                ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, v, "setProgressInternal", ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(words[2])),
                        ReflectionHelpers.ClassParameter.from(boolean.class, true), ReflectionHelpers.ClassParameter.from(boolean.class, false));
                break;
            }
            case "hold": {
                // A finger kept on a button for MS milliseconds (push-to-talk, a long press), then lifted.
                String[] w = step.substring(5).trim().split(" (?=\\d+$)");
                View v = w.length == 2 ? find(w[0]) : null;
                if (v == null) {
                    System.out.println("  nothing to hold: " + step.substring(5).trim());
                    return false;
                }
                press(v, android.view.MotionEvent.ACTION_DOWN, 0, 0);
                act("wait " + w[1]);
                press(v, android.view.MotionEvent.ACTION_UP, 0, 0);
                break;
            }
            case "wifi": {
                // The phone joins that Wi-Fi network, as a person does in the phone's Wi-Fi settings.
                android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(step.substring(5).trim());
                android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
                shadowOf(wifi).setConnectionInfo(info);
                joined(info);
                // The person comes back from the phone's settings to the screen.
                if (!stack.isEmpty()) top().pause().resume();
                break;
            }
            case "notification": {
                // The newest notification is tapped in the phone's notification shade.
                android.service.notification.StatusBarNotification[] posted = notifications().getActiveNotifications();
                if (posted.length == 0) {
                    System.out.println("  no notification");
                    return false;
                }
                android.service.notification.StatusBarNotification newest = posted[posted.length - 1];
                if ((newest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications().cancel(newest.getTag(), newest.getId());
                }
                newest.getNotification().contentIntent.send();
                break;
            }
            case "grant":
            case "deny":
                permissions(words[0].equals("grant"));
                break;
            case "back": {
                Dialog dialog = topDialog();
                if (!popups().isEmpty()) {
                    // the popup window closes on the key, as it takes it first
                    View popup = popups().get(popups().size() - 1);
                    popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    popup.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else if (dialog != null) dialog.onBackPressed();
                else if (!stack.isEmpty()) top().get().onBackPressed(); // the framework's back: AppRunner.Back
                break;
            }
            case "wait": {
                long ms = Long.parseLong(words[1]);
                for (long t = 0; t < ms; t += 100) {
                    Thread.sleep(100);
                    settle(0);
                }
                break;
            }
            case "turn": {
                // The phone turned: to landscape, again back to portrait (the screens: turned()).
                boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
                turned();
                break;
            }
            case "scroll": {
                // A finger moves the screen's list (or scrolling view) up by two thirds of its height.
                View v = null;
                for (View root : roots()) if (v == null) v = scrollable(root);
                if (v == null) {
                    System.out.println("  nothing to scroll");
                    return false;
                }
                if (v instanceof android.widget.AbsListView) ((android.widget.AbsListView) v).scrollListBy(v.getHeight() * 2 / 3);
                else v.scrollBy(0, v.getHeight() * 2 / 3);
                break;
            }
            default:
                System.out.println("  steps: click TEXT [N] | click #id | hold TEXT MS | press TEXT | type #id TEXT | slide #id N | scroll | turn | wifi NAME | notification | grant | deny | back | wait MS | quit");
                return false;
        }
        settle(3500);
        return true;
    }

    private void permissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(top().get()).getLastRequestedPermission();
        if (request == null) {
            System.out.println("  no permission was asked for");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            else shadowOf(top().get().getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[i], true);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        top().get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * What is around the phone: the Wi-Fi networks it sees (phone.hotspots, e.g. a camera's own hotspot), which it
     * joins when the app enables one, and the Bluetooth cameras (phone.bluetooth, names) that answer a scan as the
     * app's BleDeviceAddActivity expects: the advertisement's service data 0x110C "86710851", then the 0xFFFF
     * service, whose characteristic takes "SSID\0password".
     */
    private void around() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        List<String> hotspots = new ArrayList<>();
        List<android.net.wifi.ScanResult> seen = new ArrayList<>();
        for (String ssid : System.getProperty("phone.hotspots", "").trim().split("\\s+")) {
            if (ssid.isEmpty()) continue;
            hotspots.add(ssid);
            seen.add(org.robolectric.shadows.ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + seen.size(), "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        }
        shadowOf(wifi).setScanResults(seen); // a phone's every scan gives a list of its own
        android.util.Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled != null && !enabled.equals(joining)) {
            joining = enabled;
            for (android.net.wifi.WifiConfiguration c : wifi.getConfiguredNetworks()) {
                String ssid = c.SSID.replace("\"", "");
                if (c.networkId == enabled.first && hotspots.contains(ssid)) {
                    android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
                    shadowOf(info).setSSID(ssid);
                    shadowOf(wifi).setConnectionInfo(info);
                    joined(info);
                }
            }
        }
        android.bluetooth.BluetoothAdapter bt = ((android.bluetooth.BluetoothManager) app.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        String[] names = System.getProperty("phone.bluetooth", "").trim().split("\\s+");
        if (names[0].isEmpty()) return;
        if (!bt.isEnabled()) shadowOf(bt).setEnabled(true); // the phone's Bluetooth is on
        for (android.bluetooth.BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(bt).getLeScanCallbacks())) {
            if (!scanned.add(scan)) continue; // each scan hears each camera once
            for (int i = 0; i < names.length; i++) {
                android.bluetooth.BluetoothDevice device = bt.getRemoteDevice(String.format("02:00:00:00:01:%02X", i));
                shadowOf(device).setName(names[i]);
                shadowOf(device).setGattConnectionInterceptor(gatt -> {
                    android.bluetooth.BluetoothGattService service = new android.bluetooth.BluetoothGattService(
                            java.util.UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb"), android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    service.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(java.util.UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
                            android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE, android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE));
                    shadowOf(gatt).addDiscoverableService(service);
                    gatts.add(gatt);
                    new android.os.Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
                });
                scan.onLeScan(device, -50, new byte[] {12, 0x16, 0x0C, 0x11, '8', '6', '7', '1', '0', '8', '5', '1', 0});
            }
        }
        for (android.bluetooth.BluetoothGatt gatt : gatts) {
            byte[] given = shadowOf(gatt).getLatestWrittenBytes();
            if (given != null && scanned.add(given)) {
                String[] network = new String(given, java.nio.charset.StandardCharsets.UTF_8).split("\0", 2);
                System.out.println("  (" + gatt.getDevice().getName() + ", by Bluetooth, is given the Wi-Fi network " + network[0]
                        + (network.length > 1 ? " and its password " + network[1] : "") + ")");
            }
        }
    }

    /** The phone on a network it joined: its address there (this machine, when it has none), and the broadcast apps wait for. */
    private void joined(android.net.wifi.WifiInfo info) throws Exception {
        if (info.getIpAddress() == 0) shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        android.net.NetworkInfo net = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, net));
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>(popups());
        java.util.Collections.reverse(roots);
        Dialog dialog = topDialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) roots.add(top().get().getWindow().getDecorView());
        return roots;
    }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // A tab's activity shows its dialogs over the screen of its group.
            Activity owner = owner(d.getContext());
            if (d.isShowing() && !stack.isEmpty() && owner != null && (owner == top().get() || owner.getParent() == top().get())) return d;
        }
        return null;
    }

    /** The screen's open popup windows (a PopupWindow's view, as the window manager keeps it), the newest last. */
    private List<View> popups() {
        List<View> found = new ArrayList<>();
        List<View> windows = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        for (View v : windows) {
            if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isAttachedToWindow() && !stack.isEmpty() && owner(v.getContext()) == top().get()) found.add(v);
        }
        return found;
    }

    private static Activity owner(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The first shown view that can scroll further down. */
    private View scrollable(View v) {
        if (!v.isShown()) return null;
        if (v.canScrollVertically(1)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = scrollable(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** "TEXT" is the first view showing it, "TEXT 2" the second, and so on. */
    private View find(String key) {
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.*) (\\d+)$").matcher(key);
        for (View root : roots()) {
            View v = find(root, key, new int[]{1});
            if (v == null && nth.matches()) v = find(root, nth.group(1), new int[]{Integer.parseInt(nth.group(2))});
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key, int[] left) {
        View found = match(v, key);
        if (found != null && --left[0] == 0) return found;
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, left);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View match(View v, String key) {
        if (!v.isShown()) return null;
        if (key.startsWith("#") && v.getId() > 0) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(key.substring(1))) return v;
            } catch (Exception ignored) {
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key)) return v;
        if (!(v instanceof TextView) && v.isClickable() && v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(key)) return v;
        return null;
    }

    private boolean click(String key) throws Exception {
        View v = find(key);
        if (v != null) {
            // A row of a list is tapped through its list, as the list hands taps to its rows.
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof android.widget.AdapterView && !v.isClickable()) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            if (target.isClickable()) {
                target.performClick(); // a switch or box toggles without a click listener
                return true;
            }
            return touch(v);
        }
        for (View root : roots()) {
            if (clickSpan(root, key) || clickVirtual(root, key)) return true;
        }
        if (clickWeb(key)) return true;
        // An item of the screen's options menu, as the overflow button would list it.
        android.view.Menu menu = stack.isEmpty() || topDialog() != null ? null : optionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (item.isVisible() && key.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return top().get().onOptionsItemSelected(item);
            }
        }
        return false;
    }

    /** The screen's options menu, built as the action bar builds it. */
    private android.view.Menu optionsMenu() {
        Activity activity = top().get();
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        if (!activity.onCreateOptionsMenu(menu)) return null;
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** A tap at the middle of the view, as a finger gives it: a label over an image reaches the image. */
    private boolean touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View root = v.getRootView();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = root.dispatchTouchEvent(down) & root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return handled;
    }

    /** A finger put down or lifted at (dx, dy) from the view's centre, through its window. */
    private void press(View v, int action, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f + dx, at[1] + v.getHeight() / 2f + dy, 0);
        v.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A part of a view that draws its parts itself (a calendar's day), as it lists them to accessibility. */
    private boolean clickVirtual(View v, String key) {
        if (!v.isShown()) return false;
        android.view.accessibility.AccessibilityNodeProvider provider = v.getAccessibilityNodeProvider();
        android.view.accessibility.AccessibilityNodeInfo host = provider == null ? null : provider.createAccessibilityNodeInfo(View.NO_ID);
        for (int i = 0; host != null && i < host.getChildCount(); i++) {
            long child = ReflectionHelpers.callInstanceMethod(host, "getChildId", ReflectionHelpers.ClassParameter.from(int.class, i));
            int id = (int) (child >> 32); // the virtual part's id, in the node id's high half
            android.view.accessibility.AccessibilityNodeInfo part = provider.createAccessibilityNodeInfo(id);
            if (part != null && key.equalsIgnoreCase(String.valueOf(part.getText()))) return provider.performAction(id, android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickVirtual(((ViewGroup) v).getChildAt(i), key)) return true;
        }
        return false;
    }

    /** A link inside a text: the span whose text holds the words clicked. */
    private boolean clickSpan(View v, String key) {
        if (!v.isShown()) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                if (linked.contains(key) || key.contains(linked)) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickSpan(((ViewGroup) v).getChildAt(i), key)) return true;
            }
        }
        return false;
    }

    private void show() throws Exception {
        shown = shownState();
        screen++;
        String name = stack.isEmpty() ? "(closed)" : top().get().getClass().getSimpleName();
        Dialog dialog = topDialog();
        System.out.println("=== Screen " + screen + ": " + name + (dialog != null ? " + " + dialog.getClass().getSimpleName() : "") + " ===");
        if (stack.isEmpty()) {
            System.out.println("  the app has closed");
            return;
        }
        StringBuilder text = new StringBuilder();
        texts(top().get().getWindow().getDecorView(), text, "  ");
        if (dialog != null) {
            text.append("  --- dialog ---\n");
            texts(dialog.getWindow().getDecorView(), text, "  ");
        }
        for (View popup : popups()) {
            text.append("  --- popup ---\n");
            texts(popup, text, "  ");
        }
        System.out.print(text);
        android.view.Menu menu = optionsMenu();
        if (menu != null && dialog == null) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) items.append(items.length() > 0 ? " | " : "").append(menu.getItem(i).getTitle());
            }
            if (items.length() > 0) System.out.println("  menu: " + items);
        }
        for (android.service.notification.StatusBarNotification posted : notifications().getActiveNotifications()) {
            if (notified.add(posted.getNotification())) {
                StringBuilder words = new StringBuilder();
                if (posted.getNotification().contentView != null) words(posted.getNotification().contentView.apply(RuntimeEnvironment.getApplication(), null), words);
                else words.append(posted.getNotification().tickerText);
                System.out.println("  notification: " + words + "  (notification: tap it)");
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top().get()).getLastRequestedPermission();
        if (request != null && request != askedFor) {
            askedFor = request;
            System.out.println("  asks for permission: " + String.join(", ", request.requestedPermissions) + "  (grant | deny)");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        File file = new File("target/screens/" + String.format("%02d", screen) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        View decor = top().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.jumpDrawablesToCurrentState(); // a box ticked shows ticked: its animation is not run here
        decor.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            int gravity = dialog.getWindow().getAttributes().gravity;
            float y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? bitmap.getHeight() - d.getHeight() : (bitmap.getHeight() - d.getHeight()) / 2f;
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, y);
            d.draw(canvas);
        }
        for (View popup : popups()) {
            // where the window manager placed it
            android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
            canvas.setMatrix(null);
            canvas.translate(at.x, at.y);
            popup.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [picture: " + file.getPath() + "]");
    }

    private void texts(View v, StringBuilder out, String indent) {
        if (!v.isShown()) return;
        if (v instanceof android.webkit.WebView) {
            // Robolectric draws no web page: its words are shown from the page's file.
            String url = ((android.webkit.WebView) v).getUrl();
            out.append(indent).append("[web page ").append(url).append("]\n");
            String asset = "file:///android_asset/";
            if (pages.containsKey(v)) {
                // the fetched page's words: its links and buttons in brackets, its fields with what was typed
                String body = pages.get(v)[2].replaceAll("(?s)<head>.*</head>", "").replaceAll("(?s)<a [^>]*>(.*?)</a>", "\n[$1]\n")
                        .replaceAll("<input [^>]*type=\"submit\"[^>]*>", "\n[Submit]\n");
                java.util.regex.Matcher in = java.util.regex.Pattern.compile("<input name=\"([^\"]*)\"[^>]*>").matcher(body);
                StringBuffer shown = new StringBuffer();
                while (in.find()) in.appendReplacement(shown, "\n[field #$1: " + java.util.regex.Matcher.quoteReplacement(fields.getOrDefault(in.group(1), "")) + "]\n");
                for (String line : in.appendTail(shown).toString().replaceAll("<[^>]+>", "\n").split("\n")) {
                    if (!line.trim().isEmpty()) out.append(indent).append("  ").append(line.trim().replace("&amp;", "&")).append('\n');
                }
            } else if (url != null && url.startsWith(asset)) {
                try (java.util.Scanner s = new java.util.Scanner(v.getContext().getAssets().open(url.substring(asset.length())), "UTF-8").useDelimiter("\\A")) {
                    String body = s.hasNext() ? s.next().replaceAll("(?s)<head>.*</head>", "") : "";
                    for (String line : body.replaceAll("<[^>]+>", "\n").split("\n")) {
                        if (!line.trim().isEmpty()) out.append(indent).append("  ").append(line.trim()).append('\n');
                    }
                } catch (java.io.IOException e) {
                    out.append(indent).append("  (").append(e).append(")\n");
                }
            }
        }
        if (v instanceof android.widget.CompoundButton) {
            // a switch or box, with its state
            String t = ((TextView) v).getText().toString().trim();
            out.append(indent).append("[").append(t.isEmpty() ? idName(v).trim() : t).append(((android.widget.CompoundButton) v).isChecked() ? ": on]\n" : ": off]\n");
        } else if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (v instanceof EditText) {
                CharSequence hint = ((EditText) v).getHint();
                out.append(indent).append("[field").append(idName(v)).append(": ").append(t.isEmpty() && hint != null ? "(" + hint + ")" : t).append("]\n");
            } else if (!t.isEmpty()) {
                out.append(indent).append(v.isClickable() ? "[" + t + "]" : t).append('\n');
            }
        } else if (v.isClickable() && v.getContentDescription() != null) {
            out.append(indent).append("[").append(v.getContentDescription()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out, indent);
            }
        }
    }

    /** The shown web views of the screen and its dialog. */
    private List<android.webkit.WebView> webViews(View v, List<android.webkit.WebView> found) {
        if (v instanceof android.webkit.WebView && v.isShown()) found.add((android.webkit.WebView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        return found;
    }

    /**
     * The web views' browser: Robolectric's WebView loads no page, so a page the app loads is fetched here and handed
     * to the app's WebViewClient as a WebView does: a redirect through shouldOverrideUrlLoading, then onPageStarted and
     * onPageFinished. A form is sent (form: its fields) as a POST.
     */
    private void web() throws Exception {
        for (View root : roots()) {
            for (android.webkit.WebView view : webViews(root, new ArrayList<>())) {
                String url = shadowOf(view).getLastLoadedUrl();
                if (url != null && url.startsWith("http") && (!pages.containsKey(view) || !url.equals(pages.get(view)[0]))) fetch(view, url, url, null, false);
                // the app went back (goBack) to a page of the view's history
                else if (pages.containsKey(view) && view.getOriginalUrl() != null && !view.getOriginalUrl().equals(pages.get(view)[1])) fetch(view, url, view.getOriginalUrl(), null, true);
            }
        }
    }

    private void fetch(android.webkit.WebView view, String loaded, String url, String form, boolean back) throws Exception {
        pages.put(view, new String[] {loaded, url, ""});
        fields.clear();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        if (c.getResponseCode() / 100 == 3) {
            go(view, new java.net.URL(new java.net.URL(url), c.getHeaderField("Location")).toString());
            return;
        }
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            pages.get(view)[2] = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        if (!back) shadowOf(view).pushEntryToHistory(url); // a page shown joins the history; one gone back to is in it
        if (client != null) {
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
        }
    }

    /** A new address in the web view (a link, a redirect): the app's WebViewClient may take it, else the view loads it. */
    private void go(android.webkit.WebView view, String url) {
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
    }

    private boolean webField(String name) {
        for (String[] page : pages.values()) if (page[2].contains("<input name=\"" + name + "\"")) return true;
        return false;
    }

    /** A link of a shown page whose words are the key, or its form's Submit. */
    private boolean clickWeb(String key) throws Exception {
        for (View root : roots()) {
            for (android.webkit.WebView view : webViews(root, new ArrayList<>())) {
                String[] page = pages.get(view);
                if (page == null) continue;
                java.util.regex.Matcher a = java.util.regex.Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>").matcher(page[2]);
                while (a.find()) {
                    if (a.group(2).replace("&amp;", "&").equalsIgnoreCase(key)) {
                        go(view, new java.net.URL(new java.net.URL(page[1]), a.group(1).replace("&amp;", "&")).toString());
                        return true;
                    }
                }
                java.util.regex.Matcher f = java.util.regex.Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(page[2]);
                if (key.equalsIgnoreCase("Submit") && f.find()) {
                    StringBuilder body = new StringBuilder();
                    for (java.util.Map.Entry<String, String> e : fields.entrySet())
                        body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
                    fetch(view, page[0], new java.net.URL(new java.net.URL(page[1]), f.group(1).replace("&amp;", "&")).toString(), body.toString(), false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The phone's browser, where AppAuth opens a provider's sign-in (www.dropbox.com, accounts.google.com): the user,
     * signed in there, agrees; the provider (the server stand-in, at dropbox.api.server / google.api.server) redirects
     * back with a code, and the browser hands that address to the app's RedirectUriReceiverActivity, as Android does.
     */
    private void browser(android.net.Uri uri) throws Exception {
        String provider = System.getProperty(uri.getHost().endsWith("google.com") ? "google.api.server" : "dropbox.api.server");
        if (provider == null) return;
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(provider + uri.getEncodedPath() + "?" + uri.getEncodedQuery()).openConnection();
        c.setInstanceFollowRedirects(false);
        String back = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
        System.out.println("  (the browser opens " + uri.getHost() + uri.getPath() + (back != null ? "; the user agrees and it returns to the app)" : ": refused)"));
        if (back != null) start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(back)).setClassName(RuntimeEnvironment.getApplication(), "net.openid.appauth.RedirectUriReceiverActivity"), -1);
    }

    /** The words of a view not on a screen, such as a notification's. */
    private static void words(View v, StringBuilder out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) words(((ViewGroup) v).getChildAt(i), out);
    }

    private String idName(View v) {
        try {
            return v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
