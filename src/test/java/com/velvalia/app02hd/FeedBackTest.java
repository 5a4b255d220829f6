/*
 * Runs the feedback activity against ServerStandIn, whose address reaches the app through the
 * "feedback.server" system property. A filled form must arrive at the server and close the screen.
 * A form without a title must neither close the screen nor send anything.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.standin.server.ServerStandIn;
import com.torriza.sighthd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The feedback form posts to the feedback server and closes once the server accepts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedBackTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Built with 0; the port it then reports is the one written into the property below.
        server = new ServerStandIn(0);
        System.setProperty("feedback.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        ActivityFeedBack a = Robolectric.buildActivity(ActivityFeedBack.class).setup().get();
        ((EditText) a.findViewById(R.id.et_title)).setText("No video");
        ((EditText) a.findViewById(R.id.et_phone)).setText("me@example.com");
        ((EditText) a.findViewById(R.id.et_content)).setText("The porch camera shows black.");
        a.findViewById(R.id.btn_feed_back).performClick();
        // Up to 100 rounds of a 50 ms sleep and a looper idle, about 5 s, so the send can run in
        // real time and whatever it posts back runs on the looper.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // Only the content text is looked for in the first stored entry.
        assertTrue(server.feedback.get(0).contains("The porch camera shows black."));
    }

    @Test
    public void emptyTitleSendsNothing() throws Exception {
        ActivityFeedBack a = Robolectric.buildActivity(ActivityFeedBack.class).setup().get();
        ((EditText) a.findViewById(R.id.et_content)).setText("text");
        a.findViewById(R.id.btn_feed_back).performClick();
        // A fixed 200 ms gives any send a chance to happen before both checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertTrue(server.feedback.isEmpty());
    }
}
