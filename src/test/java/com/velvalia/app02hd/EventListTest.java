/*
 * Exercises a camera's recorded events end to end against CameraStandIn, which serves two cameras
 * with scripted event lists. setUp connects the first camera through P2PDevHelper and adds it to
 * ActivityMain.ms_devs, and each screen is opened with that device's index as "P2PDev_index".
 * Tests search, list, play, download and delete events. They wait on each outcome with until,
 * which takes turns running the main looper and sleeping because the device work happens on other
 * threads.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.velvalia.DatabaseHelper;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;
import com.velvalia.app02hd.dev.HistoryActivity;
import com.velvalia.liveview.TouchedView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The event list, playback and download of a camera's recorded events, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventListTest {

	private static final String DID = "ABCD-123456-ABCDE";
	/**
	 * SHED's spec adds the model WAPP, and only the last test connects it.
	 */
	private static final String SHED = "ABCD-234567-ABCDE";
	private final Context context = RuntimeEnvironment.getApplication();
	private CameraStandIn cameras;
	private P2PDev dev;
	/**
	 * Event times in ms; first shows as row 0 of the list and second as row 1.
	 */
	private long first, second;

	@Before
	public void setUp() throws Exception {
		cameras = new CameraStandIn(DID + ":Porch:pw1", SHED + ":Shed:pw2:WAPP");
		// Dropping the milliseconds keeps event times on whole seconds, e.g. 12345678 becomes
		// 12345000.
		long now = System.currentTimeMillis() / 1000 * 1000;
		// 20 s and 10 s ago, both inside the last hour the search dialog covers by default.
		first = now - 20000L;
		second = now - 10000L;
		// Cleared first so the camera holds exactly these two events, each a time and an event
		// type.
		cameras.camera(DID).events.clear();
		cameras.camera(DID).events.add(new long[] { first, 1 });
		cameras.camera(DID).events.add(new long[] { second, 3 });
		cameras.start(0, -1, -1);
		System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
		P2PDevHelper.getInstance().initAll(true, null, null);
		DatabaseHelper.addCamera(context, "Porch", DID, "pw1");
		P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
		dev = P2PDevHelper.getP2PDev(DID);
		// Waits until the connection info reads 5099 and the device has reported the model GMAPP2.
		until(() -> dev.m_nConnInfo == 5099 && "GMAPP2".equals(dev.strModelOfDevInfo));
		// Screens look the device up by its index in this list; the check keeps it from being
		// added twice.
		if (!ActivityMain.ms_devs.contains(dev))
			ActivityMain.ms_devs.add(dev);
	}

	@After
	public void tearDown() throws Exception {
		// Each connection is stopped while the list can still reach it; clearing the list alone
		// would leave them running.
		for (P2PDev d : P2PDevHelper.getList())
			d.stopConn(true);
		P2PDevHelper.getList().clear();
		ActivityMain.ms_devs.clear();
		cameras.stop();
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of 20 ms looper time plus a 20 ms sleep, about 10 s of real time in
		// all.
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A last idle runs whatever was posted when the condition came true, so the caller sees
		// the UI that followed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.call());
	}

	/** Opens the list and searches the last hour, the search dialog's default. */
	private ActivityEventList listed() throws Exception {
		Intent intent = new Intent(context, ActivityEventList.class).putExtra("P2PDev_index", ActivityMain.ms_devs.indexOf(dev));
		ActivityController<ActivityEventList> c = Robolectric.buildActivity(ActivityEventList.class, intent).setup();
		// The search dialog opens with the screen; confirming its default starts the search.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_event_ok).performClick();
		ListView list = c.get().findViewById(R.id.lstEventList);
		until(() -> list.getAdapter().getCount() == 2);
		return c.get();
	}

	private static View row(ActivityEventList activity, int position) {
		ListView list = activity.findViewById(R.id.lstEventList);
		// A fresh row built by the adapter with no recycled view, so it reflects the data even if
		// the ListView has not laid out its children.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void eventsAreListedAndOnePlaysToItsEnd() throws Exception {
		ActivityEventList activity = listed();
		View row = row(activity, 1);
		// Row 1 holds the second event, of type 3, so its label and local time must match that
		// event.
		assertEquals(ActivityMain.getEventType(context, 3), ((TextView) row.findViewById(R.id.event)).getText().toString());
		assertEquals(ActivityEventList.getLocalTime(second), ((TextView) row.findViewById(R.id.time)).getText().toString());

		ListView list = activity.findViewById(R.id.lstEventList);
		list.performItemClick(row, 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPlayBack.class.getName(), play.getComponent().getClassName());
		// Compared in whole seconds, so a time that differs only in milliseconds still passes.
		assertEquals(second / 1000, play.getLongExtra("PlaybackTime", 0) / 1000);

		ActivityPlayBack playBack = Robolectric.buildActivity(ActivityPlayBack.class, play).setup().get();
		TouchedView view = playBack.findViewById(R.id.tochvLiveView);
		// A first frame shows the clip is playing before the wait for its end.
		until(() -> view.getLastFrame() != null);
		// at the clip's end (5211) the screen says so and closes
		until(playBack::isFinishing);
		assertEquals(context.getString(R.string.playback_play_end), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playbackStopsEachTimeTheScreenIsLeft() throws Exception {
		// a clip long enough (60 s) to be still playing when the screen is left the second time
		cameras.camera(DID).events.set(1, new long[] { second, 3, 600 });
		ActivityEventList activity = listed();
		ListView list = activity.findViewById(R.id.lstEventList);
		list.performItemClick(row(activity, 1), 1, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();

		ActivityController<ActivityPlayBack> c = Robolectric.buildActivity(ActivityPlayBack.class, play).setup();
		// isRecvAVDataExit must read false once playback runs and true after each pause; the
		// second pause shows that stopping works again after a resume.
		until(() -> !dev.isRecvAVDataExit());
		c.pause();
		until(dev::isRecvAVDataExit);
		c.resume();
		until(() -> !dev.isRecvAVDataExit());
		c.pause();
		until(dev::isRecvAVDataExit);
	}

	/** Ticks the first row in delete mode, confirms, and checks it left both the list and the camera. */
	private void deleteTheFirstEvent(ActivityEventList activity, String did) throws Exception {
		activity.findViewById(R.id.del_recfile_btn).performClick();
		// Delete mode gives each row a checkbox; row 0 holds the first event.
		row(activity, 0).findViewById(R.id.check_del).performClick();
		activity.findViewById(R.id.del_confirm_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = activity.findViewById(R.id.lstEventList);
		until(() -> list.getAdapter().getCount() == 1);
		// The camera's own event list is checked too, so the delete reached the device and not
		// just the screen.
		assertFalse(cameras.camera(did).events.stream().anyMatch(e -> e[0] == first));
	}

	@Test
	public void anEventIsDownloadedThenDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// commit writes the flag synchronously, so it is stored before the screen opens.
		context.getSharedPreferences("tips", Context.MODE_PRIVATE).edit().putBoolean("mobile_download", true).commit();
		ActivityEventList activity = listed();
		row(activity, 0).findViewById(R.id.eventDownload).performClick();
		// The path the download is expected to write: the device's storage path, the name built
		// from the event time, then the sub name from its parameters.
		File file = new File(dev.getStoragePath() + P2PDev.getVideoFileName(first) + dev.mParam.getVideoSubName());
		until(() -> file.length() > 0);

		deleteTheFirstEvent(activity, DID);
	}

	@Test
	public void theHistoryListsTheDayAndSavesTheNewestClip() throws Exception {
		Intent intent = new Intent(context, HistoryActivity.class).putExtra("P2PDev_index", ActivityMain.ms_devs.indexOf(dev));
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		RecyclerView events = history.findViewById(R.id.recycle_videolist);
		until(() -> events.getAdapter().getItemCount() == 2);
		// Only the newer event's file is awaited, since the history saves the newest clip without
		// being asked.
		File file = new File(dev.getStoragePath() + P2PDev.getVideoFileName(second) + dev.mParam.getVideoSubName());
		RecyclerView saved = history.findViewById(R.id.recycle_videodl);
		// The saved list's adapter may still be null while the download runs, so it is checked
		// before its count.
		until(() -> file.length() > 0 && saved.getAdapter() != null && saved.getAdapter().getItemCount() == 1);
	}

	@Test
	public void aCameraWithoutDownloadsDeletesTheTickedEvent() throws Exception {
		cameras.camera(SHED).events.clear();
		cameras.camera(SHED).events.add(new long[] { first, 1 });
		cameras.camera(SHED).events.add(new long[] { second, 3 });
		DatabaseHelper.addCamera(context, "Shed", SHED, "pw2");
		P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
		// Replaces dev for the rest of this test, so listed and deleteTheFirstEvent work on SHED
		// while DID stays in ms_devs.
		dev = P2PDevHelper.getP2PDev(SHED);
		until(() -> dev.m_nConnInfo == 5099 && "WAPP".equals(dev.strModelOfDevInfo));
		if (!ActivityMain.ms_devs.contains(dev))
			ActivityMain.ms_devs.add(dev);
		ActivityEventList activity = listed();
		// SHED's rows carry no download button, yet the delete path below still works.
		assertEquals(View.GONE, row(activity, 0).findViewById(R.id.eventDownload).getVisibility());

		deleteTheFirstEvent(activity, SHED);
	}
}
