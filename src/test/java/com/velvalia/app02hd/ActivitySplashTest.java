/*
 * Walks the splash screen's start-up paths under Robolectric: the first-run consent dialog, the
 * storage permission request and the fingerprint gate. Each path ends in a start of ActivityMain
 * or in the splash finishing. Tests click dialog buttons, feed permission results straight into
 * onRequestPermissionsResult, and advance the main looper by fixed amounts so delayed starts can
 * fire. The consent and fingerprint choices live in SPUtils under "isFirst" and "fingerprint",
 * which the tests both preset and read back.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.lorsatec.view.BaseBottomDialog;
import com.lorsatec.view.BaseCenterDialog;
import com.torriza.sighthd.R;
import com.util.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    /**
     * Each call builds a fresh splash; its controller is not kept, so it is never destroyed here.
     */
    private ActivitySplash start() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    private static void idle(long ms) {
        // Moves the looper clock on by ms and runs every task that falls due, which lets delayed
        // navigation happen without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void grantStorage(ActivitySplash splash) {
        // Granting on the application as well keeps later permission checks in line with the
        // result handed to the activity just below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 100 is the request code these tests deliver every permission result under.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private static String started(ActivitySplash splash) {
        // The system's permission request is recorded as a start too; it names no component.
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop drops the
        // component-less permission request and a later call sees only later starts.
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        // Null means no explicit activity start was recorded.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunAsksConsentThenPermissionThenOpensMain() {
        ActivitySplash splash = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof BaseBottomDialog && consent.isShowing());

        consent.findViewById(R.id.btn_agree).performClick();
        assertFalse(consent.isShowing());
        // The default of true means a missing key also reads as a first run, so false shows that
        // agreeing was saved.
        assertFalse((boolean) SPUtils.getInstance().get("isFirst", true));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage(splash);
        // 600 ms of looper time covers the delay before the main screen is started.
        idle(600);
        assertEquals(ActivityMain.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void decliningConsentShowsTipsAndExitCloses() {
        ActivitySplash splash = start();
        // Cancelling consent swaps the bottom dialog for the centred tips dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof BaseCenterDialog && tips.isShowing());

        tips.findViewById(R.id.btnOK).performClick();
        assertFalse(tips.isShowing());
        assertFalse(splash.isFinishing());

        // The consent dialog is still held in mPermissionDialog after the tips close; cancelling
        // it a second time leads to the exit prompt.
        splash.mPermissionDialog.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(splash.isFinishing());
        // Leaving this way stores nothing, so the next start asks for consent again.
        assertTrue((boolean) SPUtils.getInstance().get("isFirst", true));
    }

    @Test
    public void laterRunSkipsConsentAndDeniedPermissionIsAskedAgain() {
        ActivitySplash first = start();
        // Agreeing on the first splash stores isFirst as false, which is why the second one
        // creates no consent dialog.
        first.mPermissionDialog.findViewById(R.id.btn_agree).performClick();

        ActivitySplash second = start();
        assertNull(second.mPermissionDialog);
        // With a rationale to show, a denial leads to the request being made again rather than to
        // the main screen.
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        second.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // 3.5 s of looper time with no start shows that the denial held the splash back.
        idle(3500);
        assertNull(started(second));

        grantStorage(second);
        idle(3500);
        assertEquals(ActivityMain.class.getName(), started(second));
    }

    @Test
    public void fingerprintSettingGatesMain() {
        // Presetting these and granting storage skips both consent and the permission step,
        // leaving only the fingerprint check in the way.
        SPUtils.getInstance().put("isFirst", false);
        SPUtils.getInstance().put("fingerprint", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FingerprintManager fm = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager fingerprints = Shadow.extract(fm);
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        ActivitySplash splash = start();
        // With one print enrolled, the splash waits on authentication however long the looper
        // runs.
        idle(3500);
        assertNull(started(splash));
        fingerprints.authenticationSucceeds();
        idle(100);
        assertEquals(ActivityMain.class.getName(), started(splash));

        // With nothing enrolled the setting is turned off and the main screen opens.
        fingerprints.setDefaultFingerprints(0);
        ActivitySplash again = start();
        idle(3500);
        assertEquals(ActivityMain.class.getName(), started(again));
        assertFalse((boolean) SPUtils.getInstance().get("fingerprint", true));
        assertEquals(again.getString(R.string.activity_splash_text_0), ShadowToast.getTextOfLatestToast());
    }
}
