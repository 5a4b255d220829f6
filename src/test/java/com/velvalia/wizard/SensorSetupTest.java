/*
 * Tests the setup of the camera type handled by the zenrelin classes: the home Wi-Fi is sent by
 * HTTP, the phone connects over P2P, and a new password replaces the default one. setUp starts a
 * CameraStandIn whose password is 123456. It points both PPPP and the setup host at that camera
 * and reports the phone as connected to HomeNet. startSetup loads the camera's name, DID and
 * password into the shared web controller, then fills in and submits the Wi-Fi dialog shown by the
 * setup screen. The looper, the dialog helpers and typeCamera come from AddCameraTest.
 */
package com.velvalia.wizard;

import static com.velvalia.wizard.AddCameraTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.velvalia.DatabaseHelper;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivitySetting;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.zenrelin.wizard.NewSetupCameraActivity;
import com.zenrelin.wizard.SetupCameraFailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** The sensor camera's setup: home Wi-Fi sent by HTTP, the P2P connection, the forced password change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SensorSetupTest {
    static final String DID = "COAB-000001-ABCDE";
    final Context context = RuntimeEnvironment.getApplication();
    CameraStandIn cameras;

    @Before
    public void setUp() throws Exception {
        ActivityMain.ms_devs.clear();
        // 123456 is the camera's password. Only a setup given that same password gets past the
        // connection.
        cameras = new CameraStandIn(DID + ":Garden:123456");
        cameras.start(0, -1, 0);
        System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
        // The setup host is the camera's HTTP port on this machine, written as host:port.
        System.setProperty("zenrelin.setup.host", "127.0.0.1:" + cameras.httpPort());
        // The phone is back on the home network when the setup joins it.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        cameras.stop();
    }

    NewSetupCameraActivity startSetup(String password) throws Exception {
        // The controller is filled before the activity is built, so it holds the camera's details
        // from the start.
        JswOmgWebController controller = CommonTools.getWebController(context);
        controller.setName("Garden");
        controller.setDid(DID);
        controller.setPassword(password);
        NewSetupCameraActivity setup = Robolectric.buildActivity(NewSetupCameraActivity.class).setup().get();
        // The setup screen opens its Wi-Fi dialog on start-up, and that dialog is the latest one.
        Dialog wifi = ShadowDialog.getLatestDialog();
        ((EditText) wifi.findViewById(R.id.editNetwork)).setText("HomeNet");
        ((EditText) wifi.findViewById(R.id.editPassword)).setText("home-pw");
        wifi.findViewById(R.id.btnNext).performClick();
        return setup;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // This runs at most 150 rounds of a 100 ms sleep plus 200 ms of looper time, about 15 s of
        // real time and 30 s on the looper clock. It does not assert, so the checks that follow
        // report a timeout.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(200);
        }
    }

    @Test
    public void setupSendsTheWifiAndChangesTheDefaultPassword() throws Exception {
        NewSetupCameraActivity setup = startSetup("123456");
        View next = setup.findViewById(R.id.btnNext);
        // Next becomes visible once the Wi-Fi has been sent, and by then the camera must hold both
        // values from the dialog.
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        assertEquals("HomeNet", cameras.camera(DID).staSsid);
        assertEquals("home-pw", cameras.camera(DID).staPassword);

        next.performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edtNewPassword)).setText("garden7");
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText("garden7");
        change.findViewById(R.id.btnSave).performClick();
        // Both conditions are awaited together: the camera's new password and the start of the
        // next screen.
        waitFor(() -> "garden7".equals(cameras.camera(DID).password) && shadowOf(setup).peekNextStartedActivity() != null);
        assertEquals("garden7", cameras.camera(DID).password);
        Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // After the change, the setup opens ActivityMain and stores the new password.
        assertEquals("garden7", new DatabaseHelper(context).getLastDevice().getViewPassword());
    }

    @Test
    public void aWrongPasswordEndsOnTheFailureScreen() throws Exception {
        // not-it does not match the camera's password, so the setup must start
        // SetupCameraFailActivity with errorCode 4.
        NewSetupCameraActivity setup = startSetup("not-it");
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        Intent fail = shadowOf(setup).getNextStartedActivity();
        assertNotNull(fail);
        assertEquals(SetupCameraFailActivity.class.getName(), fail.getComponent().getClassName());
        assertEquals(4, fail.getIntExtra("errorCode", 0));
    }

    @Test
    public void addingASensorCameraByDidLeadsToItsSetup() throws Exception {
        ActivitySetting setting = AddCameraTest.typeCamera(new Intent(), "Garden", DID, "123456");
        // The OK click confirms the entry, and the positive button of the alert that follows leads
        // into the guide.
        AddCameraTest.clickInDialog(AddCameraTest.string(R.string.btn_ok));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent guide = shadowOf(setting).getNextStartedActivity();
        assertEquals(FirstGuideOnActivity.class.getName(), guide.getComponent().getClassName());
        // The DID is now held by CommonTools, where the guide and the setup read it from.
        assertEquals(DID, CommonTools.getDid());

        WifiInfo info = ShadowWifiInfo.newInstance();
        // The phone is reported on a network whose name ends with the DID's six digits, 000001.
        shadowOf(info).setSSID("ZenreLin-000001");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        FirstGuideOnActivity first = Robolectric.buildActivity(FirstGuideOnActivity.class, guide).setup().get();
        first.findViewById(R.id.btnNext).performClick();
        // Next in the guide starts NewSetupCameraActivity.
        assertEquals(NewSetupCameraActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
