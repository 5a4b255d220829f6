package com.velvalia.app02hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;
import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.velvalia.liveview.TouchedView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The live view of a camera connected to the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLiveViewTest {

    /**
     * Porch and Hall get a model in setUp, Garden is opened as the sensor camera, and Gate is
     * refused.
     */
    private static final String PORCH = "ABCD-123456-ABCDE", GATE = "ABCD-654321-ABCDE", GARDEN = "COAB-000001-ABCDE", HALL = "ABCD-111111-ABCDE";
    private final Context context = RuntimeEnvironment.getApplication();
    private CameraStandIn cameras;

    @Before
    public void setUp() throws Exception {
        // Each entry is DID, name and password, with an optional model as a fourth field.
        cameras = new CameraStandIn(PORCH + ":Porch:pw1:WAPP-LSEA", GATE + ":Gate:pw2", GARDEN + ":Garden:pw3", HALL + ":Hall:pw4:WAPP-NS");
        cameras.start(0, -1, -1);
        System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
        P2PDevHelper.getInstance().initAll(true, null, null);
        DatabaseHelper.addCamera(context, "Porch", PORCH, "pw1");
        DatabaseHelper.addCamera(context, "Garden", GARDEN, "pw3");
        DatabaseHelper.addCamera(context, "Gate", GATE, "not-pw2");
        DatabaseHelper.addCamera(context, "Hall", HALL, "pw4");
        P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
        // Waits up to 500 × 20 ms, about 10 s, for each camera to be connected with connection
        // info 5099.
        for (String did : new String[]{PORCH, GARDEN, HALL}) {
            P2PDev dev = P2PDevHelper.getP2PDev(did);
            for (int i = 0; i < 500 && !(dev.isConnected() && dev.m_nConnInfo == 5099); i++)
                Thread.sleep(20);
            // Checked after the loop, so a camera that never connects fails setUp here.
            assertTrue(dev.isConnected());
        }
    }

    /**
     * The activity class follows the device's isZenreLin flag; index is the device's position in
     * ActivityMain.ms_devs.
     */
    private static Intent liveView(Context context, String did) {
        P2PDev dev = P2PDevHelper.getP2PDev(did);
        return new Intent(context, dev.isZenreLin() ? ActivityScLiveView.class : ActivityLiveView.class)
                .putExtra("index", ActivityMain.ms_devs.indexOf(dev)).putExtra("LiveViewType", 1).putExtra("CamIndex", 0);
    }

    @After
    public void tearDown() throws Exception {
        // The device list is static and outlives the test, so it is emptied after every connection
        // is stopped.
        for (P2PDev dev : P2PDevHelper.getList())
            dev.stopConn(true);
        P2PDevHelper.getList().clear();
        cameras.stop();
    }

    /** Runs the main looper until the condition holds, letting the stand-in's threads work. */
    private static boolean until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms. Each round first runs the main looper's pending work, then
        // tests the condition, and gives up after about 10 s.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void liveVideoIsShownWithTheCameraStatus() throws Exception {
        // Waits for the model report so the activity opens knowing Porch's model.
        assertTrue(until(() -> "WAPP-LSEA".equals(P2PDevHelper.getP2PDev(PORCH).strModelOfDevInfo)));
        ActivityController<ActivityLiveView> controller = Robolectric.buildActivity(ActivityLiveView.class, liveView(context, PORCH)).setup();
        ActivityLiveView live = controller.get();
        TouchedView view = live.findViewById(R.id.tochvLiveView);

        assertTrue("no frame reached the view", until(() -> view.getLastFrame() != null));
        Bitmap frame = view.getLastFrame();
        // The decoded frame is 320 pixels wide, matching the 320x240 resolution shown below.
        assertEquals(320, frame.getWidth());
        assertEquals(context.getString(R.string.info_connected), ((TextView) live.findViewById(R.id.txvConnectStatus)).getText().toString());
        // The play thread's reports: resolution (5112) and session mode (5111).
        assertEquals("320x240", ((TextView) live.findViewById(R.id.txvReso)).getText().toString());
        TextView session = live.findViewById(R.id.txvSessionInfo);
        // The session text is the direct-connection string followed by ", N=".
        assertTrue(until(() -> session.getText().toString().startsWith(context.getString(R.string.Direct_Connection) + ", N=")));

        // Rec shows the red dot until the frames' recording flag (5114) says the camera stopped.
        View recording = live.findViewById(R.id.linoutRecordingNow);
        live.findViewById(R.id.btnRec).performClick();
        // The dot shows as soon as Rec is clicked, before any frame reports.
        assertEquals(View.VISIBLE, recording.getVisibility());
        assertTrue("the red dot stays", until(() -> recording.getVisibility() != View.VISIBLE));

        // Sound on: the camera's audio reaches the player.
        AtomicInteger played = new AtomicInteger();
        // Counts the bytes written to any AudioTrack while the test runs.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        live.findViewById(R.id.btnSound).performClick();
        assertTrue("no audio played", until(() -> played.get() > 0));
        assertEquals(context.getString(R.string.mute), ((TextView) live.findViewById(R.id.txvSound)).getText().toString());

        // Holding the intercom button sends the microphone to the camera; releasing it stops.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View talk = live.findViewById(R.id.btnIntercomm);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue("no intercom audio", until(() -> cameras.camera(PORCH).intercomBytes > 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing the button clears the activity's intercom flag straight away.
        assertFalse(live.isIntercom);

        // The siren sounds, then stops: the camera's event (65 on, 66 off) tells the button which it is.
        live.findViewById(R.id.btnAlarm).performClick();
        assertTrue("the siren is not on", until(() -> live.bInstantAlarmed));
        live.findViewById(R.id.btnAlarm).performClick();
        assertTrue("the siren is not off", until(() -> !live.bInstantAlarmed));

        // Storage is reported as mounted so the snapshot goes ahead and its toast begins with the
        // tips_snapshot1 text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        live.findViewById(R.id.btnSnapshot).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.tips_snapshot1)));

        // Back finishes the activity; the controller then runs the remaining lifecycle steps so it
        // ends destroyed.
        live.findViewById(R.id.btnBack_Liveview).performClick();
        assertTrue(live.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the sensor camera's decoder draws RGB565 frames
    public void sensorCameraVideoIsShown() throws Exception {
        // The intent from liveView is used, but the activity is built as ActivityScLiveView for
        // the Garden camera.
        ActivityController<ActivityScLiveView> controller = Robolectric.buildActivity(ActivityScLiveView.class, liveView(context, GARDEN)).setup();
        TouchedView view = controller.get().findViewById(R.id.tochvLiveView);
        assertTrue("no frame reached the view", until(() -> view.getLastFrame() != null));
        controller.pause().stop().destroy();
    }

    @Test
    public void the360ViewOpensAndDraws() throws Exception {
        // With Hall's model known, the live view shows the spherical player in place of the flat
        // view.
        P2PDev hall = P2PDevHelper.getP2PDev(HALL);
        assertTrue(until(() -> "WAPP-NS".equals(hall.strModelOfDevInfo)));
        ActivityController<ActivityLiveView> controller = Robolectric.buildActivity(ActivityLiveView.class, liveView(context, HALL)).setup();
        ActivityLiveView live = controller.get();
        SphericalVideoPlayer player = live.findViewById(R.id.spherical_video_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.tochvLiveView).getVisibility());

        // Frames already arrive before the player has a surface.
        assertTrue(until(() -> hall.getVideoFrameCount() > 0));

        // Robolectric draws no TextureView: the test hands the player its surface as Android's renderer would.
        // The render thread starts, hands its decode surface to the camera, and each vsync draws through the 360° renderer.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Runs up to 30 queued main-looper tasks one at a time so the surface hand-off can
        // complete.
        for (int i = 0; i < 30; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(player.getRenderThread());
        // The frame count must keep rising over half a second once the renderer is attached.
        int frames = hall.getVideoFrameCount();
        Thread.sleep(500);
        assertTrue("the video stopped", hall.getVideoFrameCount() > frames);
        controller.pause().stop().destroy();
    }

    @Test
    public void aRefusedCameraShowsWhyAndKeepsItsControlsOff() throws Exception {
        P2PDev gate = P2PDevHelper.getP2PDev(GATE);
        // Polls up to about 10 s for Gate's connection info to reach 5004, without failing if it
        // never does.
        for (int i = 0; i < 500 && gate.m_nConnInfo != 5004; i++)
            Thread.sleep(20);
        ActivityController<ActivityLiveView> controller = Robolectric.buildActivity(ActivityLiveView.class, liveView(context, GATE)).setup();
        ActivityLiveView live = controller.get();
        TextView status = live.findViewById(R.id.txvConnectStatus);
        // The status text shows the wrong-password message; the disabled snapshot and intercom
        // buttons and the visible offline panel are checked next.
        assertTrue(until(() -> context.getString(R.string.info_connect_wrong_pwd).equals(status.getText().toString())));
        assertFalse(live.findViewById(R.id.btnSnapshot).isEnabled());
        assertFalse(live.findViewById(R.id.btnIntercomm).isEnabled());
        assertEquals(View.VISIBLE, live.findViewById(R.id.linoutOffline).getVisibility());
        controller.pause().stop().destroy();
    }
}
