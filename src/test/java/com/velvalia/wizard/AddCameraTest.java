package com.velvalia.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDevParam;
import com.velvalia.app02hd.ActivitySetting;

import java.time.Duration;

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
        cameras = new CameraStandIn(DID + ":Porch:pw1");
        cameras.start(0, 0, -1);
        System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
        System.setProperty("searchdid.port", String.valueOf(cameras.searchPort()));
        System.setProperty("searchdid.host", "127.0.0.1");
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
    public void wizardOpensAddByDidAndPassesTheSavedCameraBack() {
        FragmentActivityWizard wizard = Robolectric.buildActivity(FragmentActivityWizard.class).setup().get();
        Intent add = shadowOf(wizard).getNextStartedActivity();
        assertEquals(ActivitySetting.class.getName(), add.getComponent().getClassName());

        ActivitySetting setting = typeCamera(add, "Porch", DID.toLowerCase().replace("-", ""), "pw1");
        clickInDialog(string(R.string.btn_ok));
        assertTrue(setting.isFinishing());
        Intent data = shadowOf(setting).getResultIntent();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(setting).getResultCode());
        long id = data.getLongExtra("P2PDev_id", -1);
        P2PDevParam saved = new DatabaseHelper(RuntimeEnvironment.getApplication()).getLastDevice();
        assertEquals(id, saved.getIndex());
        assertEquals(DID, saved.getDID());

        shadowOf(wizard).receiveResult(add, shadowOf(setting).getResultCode(), data);
        assertTrue(wizard.isFinishing());
        assertEquals(1, shadowOf(wizard).getResultCode());
        assertEquals(id, shadowOf(wizard).getResultIntent().getLongExtra("P2PDev_id", -2));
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
}
