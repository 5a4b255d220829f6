/*
 * Tests the ways a camera gets added: by DID from the main screen, by refusing bad input, by LAN
 * discovery, by QR code, by a Bluetooth kit and by the camera's own hotspot, plus an edit that is
 * cancelled. setUp clears the static device list and starts a CameraStandIn for one DID. It points
 * PPPP, DID search and their host at that camera through System properties. The helpers are static
 * and also used by SensorSetupTest. Activities are chained by hand: the intent one activity starts
 * is given to buildActivity for the next, and results are handed back with receiveResult.
 */
package com.velvalia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;
import com.velvalia.P2PDevParam;
import com.google.zxing.integration.android.IntentIntegrator;
import com.util.AESEncryptUtil;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivitySetting;
import com.velvalia.app02hd.MainApplication;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a camera: by DID and password through the wizard, and the code's refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddCameraTest {
    static final String DID = "CGSF-123456-ABCDE";
    CameraStandIn cameras;

    @Before
    public void setUp() throws Exception {
        // ms_devs is static and outlives each test. It is cleared so that index lookups and
        // contains checks see only this test's devices.
        ActivityMain.ms_devs.clear();
        cameras = new CameraStandIn(DID + ":Porch:pw1");
        cameras.start(0, 0, -1);
        System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
        // DID search is sent to the camera's search port on this machine.
        System.setProperty("searchdid.port", String.valueOf(cameras.searchPort()));
        System.setProperty("searchdid.host", "127.0.0.1");
        // A phone answers an empty list while it has not scanned yet.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        cameras.stop();
        // camera.wifi is cleared because the hotspot test sets it, and System properties persist
        // across tests.
        System.clearProperty("camera.wifi");
    }

    /** Runs the main looper until done, as the camera's answers come in (40 s at most). */
    static void until(BooleanSupplier done) throws InterruptedException {
        // This runs at most 400 rounds of a 100 ms sleep plus 100 ms of looper time. Unlike
        // SettingAdvancedTest's await, it asserts at the end, so a timeout fails right here.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The phone on that Wi-Fi network, with this machine's address there. */
    static WifiManager phoneOn(String ssid) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        return wifi;
    }

    /** The wizard as the main screen opens it, its add-by-DID screen left, and a tile of its type menu tapped. */
    static FragmentActivityWizard tapTile(int tile) {
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class).setup().get();
        // The wizard starts its add-by-DID screen at once. Taking that intent off the queue here
        // means a later getNextStartedActivity returns the wizard's next start instead.
        shadowOf(wizard).getNextStartedActivity();
        ((RecyclerView) wizard.findViewById(R.id.re_typelist)).findViewHolderForAdapterPosition(tile).itemView.performClick();
        idle(100);
        return wizard;
    }

    static void idle(long ms) {
        // idleFor moves the looper's clock forward, so tasks delayed by up to ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the view showing this text inside the latest dialog. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text + " not in the dialog", view);
        view.performClick();
        idle(100);
    }

    static View find(View view, String text) {
        // The search is depth first and returns the first TextView whose text matches. Buttons are
        // TextViews, so they are found too. contentEquals compares by characters, so styled text
        // also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every TextView's text is joined, one per line, so callers can test the dialog with contains.
     */
    static String dialogText() {
        StringBuilder sb = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /**
     * Name, DID and password are filled in, save is tapped and 100 ms of looper time runs. The
     * activity is returned so the caller can read its result or its latest dialog.
     */
    static ActivitySetting typeCamera(Intent intent, String name, String did, String pwd) {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
        ((EditText) setting.findViewById(R.id.cam_name)).setText(name);
        ((EditText) setting.findViewById(R.id.dev_id1)).setText(did);
        ((EditText) setting.findViewById(R.id.view_pwd)).setText(pwd);
        setting.findViewById(R.id.setting_tv_save).performClick();
        idle(100);
        return setting;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    @Config(application = MainApplication.class)
    public void aCameraAddedByDidFromTheMainScreenIsListedAndConnects() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The menu item starts the wizard, and the wizard, started from that intent, opens
        // ActivitySetting at once.
        shadowOf(main).clickMenuItem(R.id.menu_add_camera);
        Intent start = shadowOf(main).getNextStartedActivity();
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class, start).setup().get();
        Intent add = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), add.getComponent().getClassName());

        // The DID is typed in lower case without dashes, yet the stored DID equals the dashed
        // upper-case DID, so the input is accepted in that form.
        ActivitySetting setting = typeCamera(add, "Porch", DID.toLowerCase().replace("-", ""), "pw1");
        clickInDialog(string(R.string.btn_ok));
        // Confirming the dialog leaves the setting screen with RESULT_FIRST_USER. Passing that
        // result back makes the wizard finish.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(setting).getResultCode());
        shadowOf(wizard).receiveResult(add, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertTrue(wizard.isFinishing());
        P2PDevParam saved = new DatabaseHelper(RuntimeEnvironment.getApplication()).getLastDevice();
        assertEquals(DID, saved.getDID());

        // The wizard's result goes back to the main screen, which must then list the P2PDev for
        // the DID.
        shadowOf(main).receiveResult(start, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        P2PDev dev = P2PDevHelper.getP2PDev(DID);
        assertTrue(ActivityMain.ms_devs.contains(dev));
        // The connection gets up to about 10 s.
        for (int i = 0; i < 100 && !dev.isConnected(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(dev.isConnected());
    }

    @Test
    public void aBadDidOrAnEmptyPasswordIsRefused() {
        // Each call builds a new setting screen. The latest dialog must carry the expected tip: a
        // too-short DID, a well-formed but refused DID, and an empty password.
        typeCamera(new Intent(), "Porch", "XYZ-1", "pw1");
        assertTrue(dialogText().contains(string(R.string.tips_did_15_char)));
        typeCamera(new Intent(), "Porch", "ABCD-123456-ABCDE", "pw1");
        assertTrue(dialogText().contains(string(R.string.tips_invalid_did)));
        typeCamera(new Intent(), "Porch", DID, "");
        assertTrue(dialogText().contains(string(R.string.tips_input_password)));
    }

    @Test
    public void wizardFindsTheCameraOnTheLanAndAddsIt() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Bluetooth LE is reported as available and the adapter is enabled before the wizard
        // starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) context.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Intent intent = new Intent(context, FragmentActivityWizard.class).putExtra("devType", 5);
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class, intent).setup().get();
        ListView found = wizard.findViewById(R.id.lstAutoDiscover);
        // The loop waits up to about 10 s for the discovery list to fill; its first item is the
        // DID string.
        for (int i = 0; i < 100 && (found.getAdapter() == null || found.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(DID, found.getAdapter().getItem(0));

        // Picking the found camera opens a dialog that asks only for the password.
        shadowOf(found).performItemClick(0);
        idle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_cam_view_pwd)).setText("pw1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(wizard.isFinishing());
        // The wizard ends with code 1. P2PDev_index is -1 and needReconnect is true, and P2PDev_id
        // equals the stored row's index.
        assertEquals(1, shadowOf(wizard).getResultCode());
        Intent data = shadowOf(wizard).getResultIntent();
        assertEquals(-1, data.getIntExtra("P2PDev_index", 0));
        assertTrue(data.getBooleanExtra("needReconnect", false));
        P2PDevParam saved = new DatabaseHelper(context).getLastDevice();
        assertEquals(data.getLongExtra("P2PDev_id", -2), saved.getIndex());
        // In this test and in the QR one, the stored name is HD- followed by the DID's six digits,
        // not a name that was typed or scanned.
        assertEquals("HD-123456", saved.getCamName());
        assertEquals("pw1", saved.getViewPassword());
    }

    @Test
    public void anEditCancelledAtTheConfirmationLeavesTheCameraAsItWas() {
        P2PDev dev = new P2PDev(RuntimeEnvironment.getApplication());
        dev.setCam_name("Porch");
        dev.setDev_id1(DID);
        dev.setView_pwd("pw1");
        // The device is added at index 0, which is the P2PDev_index the edit is opened with below.
        ActivityMain.ms_devs.add(dev);
        typeCamera(new Intent().putExtra("P2PDev_index", 0), "Front door", DID, "pw2");
        // Cancelling at the confirmation must leave both the old name and the old password on the
        // device.
        clickInDialog(string(R.string.btn_cancel));
        assertEquals("Porch", dev.getCam_name());
        assertEquals("pw1", dev.getView_pwd());
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte is masked to 0..255 and printed as two upper-case digits, so -1 becomes
            // 255 and then FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static void scan(ActivitySetting setting, long time) throws Exception {
        // The time is converted to seconds and stored as an 8-byte big-endian long, the ByteBuffer
        // default, before encryption.
        byte[] seconds = java.nio.ByteBuffer.allocate(8).putLong(time / 1000).array();
        // The password and the timestamp are each encrypted with DEFAULT_AES_KEY and written as
        // hex strings inside the JSON.
        String qr = "{\"camName\":\"Porch\",\"camDid\":\"" + DID + "\",\"camPassword\":\""
                + hex(AESEncryptUtil.encrypt(ActivityMain.DEFAULT_AES_KEY, "pw1".getBytes())) + "\",\"timestamp\":\""
                + hex(AESEncryptUtil.encrypt(ActivityMain.DEFAULT_AES_KEY, seconds)) + "\"}";
        // The text reaches the activity the way a scan result does: under IntentIntegrator's
        // request code, in the SCAN_RESULT extra.
        shadowOf(setting).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", qr));
    }

    @Test
    public void aQrCodeFillsTheCameraUnlessItIsOlderThanAQuarterHour() throws Exception {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // A code from 16 minutes ago leaves the DID field empty. One from the current time fills
        // all three fields.
        scan(setting, System.currentTimeMillis() - 16 * 60 * 1000);
        assertEquals("", ((EditText) setting.findViewById(R.id.dev_id1)).getText().toString());
        scan(setting, System.currentTimeMillis());
        assertEquals(DID, ((EditText) setting.findViewById(R.id.dev_id1)).getText().toString());
        assertEquals("HD-123456", ((EditText) setting.findViewById(R.id.cam_name)).getText().toString());
        assertEquals("pw1", ((EditText) setting.findViewById(R.id.view_pwd)).getText().toString());
    }

    @Test
    public void theBatteryCameraKitGetsTheHomeWifiOverBluetoothAndIsSaved() throws Exception {
        // The phone's SSID here is what the kit must receive as the network name.
        phoneOn("HomeNet");
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        FragmentActivityWizard wizard = tapTile(1);
        ((EditText) wizard.findViewById(R.id.et_wifi_password)).setText("home-pw1");
        wizard.findViewById(R.id.btn_set_wifi).performClick();
        // This is the intent the wizard starts after the Wi-Fi is set; it is used to build the
        // Bluetooth screen.
        Intent add = shadowOf(wizard).getNextStartedActivity();

        // The kit: its advertisement, and the Wi-Fi service it is given the network on.
        BluetoothDevice kit = adapter.getRemoteDevice("02:00:00:00:01:00");
        shadowOf(kit).setName("HD-123456");
        // The characteristic gets a random UUID, so the app cannot find it by a fixed UUID. Only
        // the service UUID and the write property stay stable.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is added on every GATT connection to the kit.
        shadowOf(kit).setGattConnectionInterceptor(gatt -> shadowOf(gatt).addDiscoverableService(service));
        BleDeviceAddActivity ble = Robolectric.buildActivity(BleDeviceAddActivity.class, add).setup().get();
        // The kit is delivered to the single LE scan callback with an RSSI of -50 and a fixed
        // advertisement record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(kit, -50, new byte[] {12, 0x16, 0x0C, 0x11, '8', '6', '7', '1', '0', '8', '5', '1', 0});
        idle(100);
        // The first GATT the app opened is reported as connected, and the test then expects the
        // SSID and the password, joined by a NUL, as the last bytes written.
        BluetoothGatt gatt = shadowOf(kit).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(kit.getAddress());
        assertEquals("HomeNet\0home-pw1", new String(shadowOf(gatt).getLatestWrittenBytes()));

        until(ble::isFinishing);
        // The Bluetooth screen's result goes back to the wizard, which must return RESULT_OK and
        // leave the DID stored.
        shadowOf(wizard).receiveResult(add, shadowOf(ble).getResultCode(), shadowOf(ble).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(DID, new DatabaseHelper(RuntimeEnvironment.getApplication()).getLastDevice().getDID());
    }

    @Test
    public void aKitWithoutTheWifiServiceIsReportedNotFound() throws Exception {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The Bluetooth screen is given its Wi-Fi extras directly, without the wizard.
        Intent add = new Intent().putExtra("wifiSSID", "HomeNet").putExtra("wifiPassword", "home-pw1");
        BluetoothDevice kit = adapter.getRemoteDevice("02:00:00:00:01:00");
        shadowOf(kit).setName("HD-123456");
        BleDeviceAddActivity ble = Robolectric.buildActivity(BleDeviceAddActivity.class, add).setup().get();
        // No interceptor is set this time, so the connection shows no service.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(kit, -50, new byte[] {12, 0x16, 0x0C, 0x11, '8', '6', '7', '1', '0', '8', '5', '1', 0});
        idle(100);
        shadowOf(shadowOf(kit).getBluetoothGatts().get(0)).notifyConnection(kit.getAddress());
        // The looper's clock moves 11 s so that delayed steps posted after the connection run; the
        // state text must then read found_device_title_2.
        idle(11000);
        assertEquals(string(R.string.setting_wizard_page_found_device_title_2), ((TextView) ble.findViewById(R.id.tvBleState)).getText().toString());
    }

    @Test
    public void theHotspotWizardChangesTheCameraPasswordAndSavesTheCamera() throws Exception {
        cameras.camera(DID).password = "123456"; // as it comes out of the box
        // The camera reports one network, HomeNet.
        System.setProperty("camera.wifi", "HomeNet:80");
        // HD-123456 is also the network the search test expects the wizard to join.
        phoneOn("HD-123456");
        FragmentActivityWizard wizard = tapTile(0);
        wizard.findViewById(R.id.btnAddDeviceSearch).performClick();
        // Waiting for the go-live tip gives the search up to 40 s to find the camera.
        until(() -> wizard.findViewById(R.id.tvSettingWizardPageFoundDeviceTipsToLive) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("pw2");
        ((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("pw2");
        // The new password pw2 is entered twice and confirmed before the go-live tip is tapped.
        dialog.findViewById(R.id.btnOK).performClick();
        wizard.findViewById(R.id.tvSettingWizardPageFoundDeviceTipsToLive).performClick();

        until(wizard::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // The password must change in two places: in the stored row and on the camera itself.
        P2PDevParam saved = new DatabaseHelper(RuntimeEnvironment.getApplication()).getLastDevice();
        assertEquals(DID, saved.getDID());
        assertEquals("pw2", saved.getViewPassword());
        assertEquals("pw2", cameras.camera(DID).password);
    }

    @Test
    public void searchJoinsTheCameraHotspotInRange() throws Exception {
        WifiManager wifi = phoneOn("HomeNet");
        // Two networks are in range, and the wizard must enable the one named HD-123456, not the
        // home network.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437),
                ShadowScanResult.newInstance("HD-123456", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437))));
        FragmentActivityWizard wizard = tapTile(0);
        wizard.findViewById(R.id.btnAddDeviceSearch).performClick();
        idle(100);
        // WifiConfiguration holds the SSID in double quotes.
        assertEquals("\"HD-123456\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);
        assertTrue(((TextView) wizard.findViewById(R.id.tvSettingWizardPageSearchingDeviceTitle)).getText().toString().startsWith("HD-123456"));
    }
}
