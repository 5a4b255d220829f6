/*
 * Runs the push path end to end against a local ServerStandIn. setUp registers this install for
 * one saved camera. Each test then raises an event through the server, or delivers a push
 * broadcast directly, and checks what the app produces and the intent that leads back to the
 * camera. The camera list is the static ActivityMain.ms_devs, so tearDown empties it and stops the
 * server.
 */
package com.obsalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.standin.server.ServerStandIn;
import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivityNotificationDialog;
import com.velvalia.app02hd.ServerUtilities;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push alerts against the server stand-in: the install registers with its cameras, a camera's alert comes back as a notification or the doorbell call screen, leading to the camera. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {
    private static final String DID = "ABCD-123456-ABCDE";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(0);
        String url = "http://127.0.0.1:" + server.getPort();
        // Both push server properties point at the local server before any registration is sent.
        System.setProperty("push.jpush.server", url);
        System.setProperty("jpush.server", url);
        P2PDev porch = new P2PDev(app);
        porch.setCam_name("Porch");
        porch.setDev_id1(DID);
        porch.setAuthorized(1);
        // The camera goes into ActivityMain's shared list, authorized, under the name the server
        // should map to its DID.
        ActivityMain.ms_devs.add(porch);
        // what the main screen does: register for push with this install's id
        ServerUtilities.getInstance().checkGCMandRegClient(app, "install-1", null);
        // Registration completes asynchronously, so this polls up to 100 times 50 ms, about 5 s,
        // idling the main looper each time, until the server maps the DID.
        for (int i = 0; i < 100 && server.mappings.get(DID) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        ActivityMain.ms_devs.clear();
        server.stop();
    }

    private void raise(int eventType) throws Exception {
        // A GET to the server's raise_event command for this DID on camera index 2; closing the
        // stream at once discards the reply.
        new URL("http://127.0.0.1:" + server.getPort() + "/apns.php?cmd=raise_event&did=" + DID + "&event_type=" + eventType
                + "&cam_index=2").openStream().close();
    }

    @Test
    public void alertShowsNotificationLeadingToCamera() throws Exception {
        Map<String, String> mapped = server.mappings.get(DID);
        // The DID's first mapping gives the camera name, and its key is the client whose push type
        // must be aliyun.
        assertEquals("Porch", mapped.values().iterator().next());
        assertEquals("aliyun", server.clients.get(mapped.keySet().iterator().next()).pst);
        raise(1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // The notification may come after a delay, so this polls for up to about 5 s.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(nm).getAllNotifications();
        }
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        assertEquals(DID, open.getStringExtra("Notif"));
        // cam_index=2 arrives as the string extra Channel, and the event type as an int.
        assertEquals("2", open.getStringExtra("Channel"));
        assertEquals(1, open.getIntExtra("EventType", -1));
    }

    @Test
    public void doorbellCallOpensLiveView() throws Exception {
        raise(44);
        Intent call = null;
        for (int i = 0; i < 100 && call == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            call = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ActivityNotificationDialog.class.getName(), call.getComponent().getClassName());
        // created and started only: the host here has no default ringtone for onResume to play
        ActivityNotificationDialog dialog = Robolectric.buildActivity(ActivityNotificationDialog.class, call).create().start().get();
        // The call screen names the device HD-123456, not the saved name Porch.
        assertEquals("HD-123456", ((android.widget.TextView) dialog.findViewById(R.id.txvDeviceName)).getText().toString());
        dialog.findViewById(R.id.btnOpen).performClick();
        Intent live = shadowOf(dialog).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), live.getComponent().getClassName());
        assertEquals(DID, live.getStringExtra("Notif"));
        // The live view is opened with event type 42, not the 44 that was raised.
        assertEquals(42, live.getIntExtra("EventType", -1));
    }

    @Test
    public void messageWithoutExtrasStillShowsNotification() throws Exception {
        // A push message built by hand, with only message text and no extras, aimed at this app's
        // package and category.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.setPackage(app.getPackageName());
        push.addCategory(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "Porch motion " + DID);
        app.sendBroadcast(push);
        // One idle of the main looper delivers the broadcast, and exactly one notification must
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The DID appears only in the message text, so the app must take it from there.
        assertEquals(DID, open.getStringExtra("Notif"));
    }
}
