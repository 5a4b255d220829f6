package com.velvalia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Adding a camera: by DID and password through the wizard, and the code's refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AddCameraTest {
    static final String DID = "CGSF-123456-ABCDE";
    CameraStandIn cameras;

    @Before
    public void setUp() throws Exception {
        ActivityMain.ms_devs.clear();
        cameras = new CameraStandIn(DID + ":Porch:pw1");
        cameras.start(0, 0, -1);
        System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
        System.setProperty("searchdid.port", String.valueOf(cameras.searchPort()));
        System.setProperty("searchdid.host", "127.0.0.1");
        // A phone answers an empty list while it has not scanned yet.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        cameras.stop();
    }

    static void idle(long ms) {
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
        shadowOf(main).clickMenuItem(R.id.menu_add_camera);
        Intent start = shadowOf(main).getNextStartedActivity();
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class, start).setup().get();
        Intent add = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), add.getComponent().getClassName());

        ActivitySetting setting = typeCamera(add, "Porch", DID.toLowerCase().replace("-", ""), "pw1");
        clickInDialog(string(R.string.btn_ok));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(setting).getResultCode());
        shadowOf(wizard).receiveResult(add, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertTrue(wizard.isFinishing());
        P2PDevParam saved = new DatabaseHelper(RuntimeEnvironment.getApplication()).getLastDevice();
        assertEquals(DID, saved.getDID());

        shadowOf(main).receiveResult(start, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        P2PDev dev = P2PDevHelper.getP2PDev(DID);
        assertTrue(ActivityMain.ms_devs.contains(dev));
        for (int i = 0; i < 100 && !dev.isConnected(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertTrue(dev.isConnected());
    }

    @Test
    public void aBadDidOrAnEmptyPasswordIsRefused() {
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
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) context.getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Intent intent = new Intent(context, FragmentActivityWizard.class).putExtra("devType", 5);
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class, intent).setup().get();
        ListView found = wizard.findViewById(R.id.lstAutoDiscover);
        for (int i = 0; i < 100 && (found.getAdapter() == null || found.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(DID, found.getAdapter().getItem(0));

        shadowOf(found).performItemClick(0);
        idle(100);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_cam_view_pwd)).setText("pw1");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(1, shadowOf(wizard).getResultCode());
        Intent data = shadowOf(wizard).getResultIntent();
        assertEquals(-1, data.getIntExtra("P2PDev_index", 0));
        assertTrue(data.getBooleanExtra("needReconnect", false));
        P2PDevParam saved = new DatabaseHelper(context).getLastDevice();
        assertEquals(data.getLongExtra("P2PDev_id", -2), saved.getIndex());
        assertEquals("HD-123456", saved.getCamName());
        assertEquals("pw1", saved.getViewPassword());
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static void scan(ActivitySetting setting, long time) throws Exception {
        byte[] seconds = java.nio.ByteBuffer.allocate(8).putLong(time / 1000).array();
        String qr = "{\"camName\":\"Porch\",\"camDid\":\"" + DID + "\",\"camPassword\":\""
                + hex(AESEncryptUtil.encrypt(ActivityMain.DEFAULT_AES_KEY, "pw1".getBytes())) + "\",\"timestamp\":\""
                + hex(AESEncryptUtil.encrypt(ActivityMain.DEFAULT_AES_KEY, seconds)) + "\"}";
        shadowOf(setting).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", qr));
    }

    @Test
    public void aQrCodeFillsTheCameraUnlessItIsOlderThanAQuarterHour() throws Exception {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        scan(setting, System.currentTimeMillis() - 16 * 60 * 1000);
        assertEquals("", ((EditText) setting.findViewById(R.id.dev_id1)).getText().toString());
        scan(setting, System.currentTimeMillis());
        assertEquals(DID, ((EditText) setting.findViewById(R.id.dev_id1)).getText().toString());
        assertEquals("HD-123456", ((EditText) setting.findViewById(R.id.cam_name)).getText().toString());
        assertEquals("pw1", ((EditText) setting.findViewById(R.id.view_pwd)).getText().toString());
    }
}
