/*
 * Drives the main activity's camera list under Robolectric while CameraStandIn answers the app's
 * connections on a local port. Each test saves cameras through DatabaseHelper, starts the
 * activity, then polls rows with awaitRow. awaitRow takes turns running the main looper and
 * sleeping, so background connection work and posted UI updates both move forward. The started
 * activity and the static device lists are torn down after each test, so the next test begins
 * empty.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.util.SPUtils;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;
import com.velvalia.app02hd.fragment.DeviceListFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's camera list against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    private static final String PORCH = "CGSF-000001-ABCDE", GATE = "CGSF-000002-FGHJK";
    private CameraStandIn cameras;
    private ActivityController<ActivityMain> controller;

    @Before
    public void setUp() throws Exception {
        // Each spec joins a camera ID, a name and the password that camera accepts; the tests
        // register Gate with "wrong" to get a refusal.
        cameras = new CameraStandIn(PORCH + ":Porch:123456", GATE + ":Gate:pw2");
        cameras.start(0, 0, 0);
        // Set before any activity starts, so the port is in place when the first connection is
        // made.
        System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
        MainApplication.getInstance().setGcmNorification(false);
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test has already destroyed the activity itself.
        if (controller != null) controller.pause().stop().destroy();
        // The helper's list is static and outlives the test; left filled, the next test would
        // start with these devices.
        P2PDevHelper.getList().clear();
        cameras.stop();
    }

    private ActivityMain start() {
        // setup() runs create, start and resume, so on return the list is laid out and its first
        // refresh is under way.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the list shows the text in its row, or fails after 10 s. */
    private void awaitRow(int row, String text) throws InterruptedException {
        String seen = "";
        // 200 rounds of a 50 ms sleep make the 10 s; each round also moves the looper clock on 50
        // ms, so posted and delayed tasks run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView list = controller.get().findViewById(R.id.lst_cams);
            // getChildAt counts attached views, so the row number is a position only while the
            // list is unscrolled; null means the row is not bound yet.
            View item = list.getChildAt(row);
            if (item != null) {
                // The expected text is the name and the status joined by one space, e.g. "Porch
                // Online".
                seen = ((TextView) item.findViewById(R.id.cam_name1)).getText() + " " + ((TextView) item.findViewById(R.id.cam_status1)).getText();
                if (seen.equals(text)) return;
            }
            Thread.sleep(50);
        }
        // On timeout this fails showing the last text read, or "" if the row never appeared.
        assertEquals(text, seen);
    }

    @Test
    public void savedCamerasShowTheStatusEachReaches() throws Exception {
        DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Porch", PORCH, "123456");
        // Gate's spec accepts pw2, so this saved password makes its row end on "Wrong password",
        // while Porch, saved with the password its spec accepts, comes online.
        DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Gate", GATE, "wrong");
        start();
        awaitRow(0, "Porch Online");
        awaitRow(1, "Gate Wrong password");
    }

    @Test
    public void savedOrderIsKeptAndARemovedCameraLeavesListAndDatabase() throws Exception {
        DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Porch", PORCH, "123456");
        DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Gate", GATE, "pw2");
        // The saved order lists Gate before Porch, the reverse of the database order, so the rows
        // below show that the saved order wins.
        SPUtils.getInstance().put("devlist", "[\"" + GATE + "\",\"" + PORCH + "\"]");
        ActivityMain main = start();
        awaitRow(0, "Gate Online");
        awaitRow(1, "Porch Online");

        // Index 0 is Gate here, so after removal Porch must be the only device left in memory, in
        // the database and in row 0.
        main.onActivityResult(ActivityMain.REQ_CODE_CAMERA, ActivityEditCamera.CODE_REMOVE_DEV, new Intent().putExtra("P2PDev_index", 0));
        assertEquals(1, ActivityMain.ms_devs.size());
        assertEquals(PORCH, ActivityMain.ms_devs.get(0).getDev_id1());
        assertEquals(1, new DatabaseHelper(main).getDevicesList().size());
        awaitRow(0, "Porch Online");
    }

    @Test
    public void defaultPasswordMustBeChangedBeforeLiveViewAndTheNewOneIsKept() throws Exception {
        DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Porch", PORCH, "123456");
        start();
        awaitRow(0, "Porch Online");
        RecyclerView list = controller.get().findViewById(R.id.lst_cams);
        // Porch still has the password it was given at setup, so tapping the snapshot raises a
        // prompt instead of opening live view.
        list.getChildAt(0).findViewById(R.id.ivScreenShot).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        P2PDev porch = ActivityMain.ms_devs.get(0);
        // The change dialog is opened directly on the listed device, and both fields get the same
        // value so the confirm check accepts it.
        DeviceListFragment.getInstance().loadModifyDevPasswdDialog(porch);
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edtNewPassword)).setText("s3cret");
        ((EditText) change.findViewById(R.id.edtConfirmPassword)).setText("s3cret");
        change.findViewById(R.id.btnOK).performClick();
        // Polls for up to about 10 s, since the new password is stored only after the camera
        // answers.
        for (int i = 0; i < 200 && !porch.getView_pwd().equals("s3cret"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("s3cret", porch.getView_pwd());
        // The database is checked too, so the new password outlasts the in-memory device.
        assertEquals("s3cret", new DatabaseHelper(controller.get()).getDevicesList().get(0).getViewPassword());
    }

    @Test
    public void closingTheMainScreenDuringItsFirstRefreshDoesNotCrash() throws Exception {
        DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Porch", PORCH, "123456");
        start();
        // Destroyed before the first refresh ends; nulling the controller keeps tearDown from
        // destroying it twice, and the test passes if running the delayed refresh end afterwards
        // throws nothing.
        controller.pause().stop().destroy();
        controller = null;
        // The pull-to-refresh that the list starts on first show ends 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }
}
