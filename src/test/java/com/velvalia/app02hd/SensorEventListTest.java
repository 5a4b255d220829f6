/*
 * Opens a sensor camera's tabbed event screen on a connected device. It follows the path from the
 * cloud tab to the SD card tab, through the card's event list, to playback of one clip. The
 * RealTabs shadows named in @Config are installed for the tab host, its specs and a thread. Setup
 * and teardown sit inside the single test, with cleanup in a finally block so the camera and the
 * static device lists are released even when an assertion fails.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.torriza.sighthd.RealTabs;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;
import com.velvalia.liveview.TouchedView;
import com.zenrelin.googledrive.DriveObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A sensor camera's events: the tabbed screen (SD card, cloud), its SD card list and a clip played from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Thread.class})
public class SensorEventListTest {

	// Polls up to 500 rounds of 20 ms looper time and a 20 ms sleep, but has no closing idle
	// before the last check.
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	@Test
	public void theSdTabListsTheCardsEventsAndOnePlays() throws Exception {
		String did = "COAB-000001-ABCDE";
		CameraStandIn cameras = new CameraStandIn(did + ":Garden:pw1");
		// One event a minute ago, cut to whole seconds so the playback time can be compared in
		// seconds.
		long event = System.currentTimeMillis() / 1000 * 1000 - 60000L;
		cameras.camera(did).events.clear();
		cameras.camera(did).events.add(new long[] { event, 1 });
		cameras.start(0, -1, -1);
		System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
		Context context = RuntimeEnvironment.getApplication();
		P2PDevHelper.getInstance().initAll(true, null, null);
		DatabaseHelper.addCamera(context, "Garden", did, "pw1");
		P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
		P2PDev dev = P2PDevHelper.getP2PDev(did);
		// Only the connection info is awaited here, not a model.
		until(() -> dev.m_nConnInfo == 5099);
		// The screen finds the device by its index in ms_devs, so it is added only once.
		if (!ActivityMain.ms_devs.contains(dev))
			ActivityMain.ms_devs.add(dev);
		try {
			// a camera bound to a drive opens on the cloud tab; the SD card tab is a tap away
			Intent intent = new Intent(context, ActivityScEventList.class).putExtra("P2PDev_index", ActivityMain.ms_devs.indexOf(dev)).putExtra("DriveObject", new DriveObject());
			ActivityScEventList events = Robolectric.buildActivity(ActivityScEventList.class, intent).setup().get();
			TabHost tabs = events.findViewById(android.R.id.tabhost);
			// With the drive extra, the screen opens on the cloud tab first.
			assertTrue(events.getLocalActivityManager().getCurrentActivity() instanceof ActivityScCloudEventList);
			tabs.getTabWidget().getChildTabViewAt(0).performClick();
			// Tab 0 holds the SD card list, which becomes the group's current activity after the
			// click.
			ActivityScEventListSD sd = (ActivityScEventListSD) events.getLocalActivityManager().getCurrentActivity();
			// The SD list opens its search dialog; confirming its default starts the search.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_event_ok).performClick();
			ListView list = sd.findViewById(R.id.lstEventList);
			// Waits for the footer to go as well as for the single row.
			until(() -> list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == 1);

			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// The start is read from the tabbed parent, not from the SD list activity.
			Intent play = shadowOf(events).getNextStartedActivity();
			assertEquals(event / 1000, play.getLongExtra("PlaybackTime", 0) / 1000);
			TouchedView view = Robolectric.buildActivity(ActivityPlayBack.class, play).setup().get().findViewById(R.id.tochvLiveView);
			// A first frame shows that the clip from the card plays.
			until(() -> view.getLastFrame() != null);
		} finally {
			for (P2PDev d : P2PDevHelper.getList())
				d.stopConn(true);
			P2PDevHelper.getList().clear();
			ActivityMain.ms_devs.clear();
			cameras.stop();
		}
	}
}
