package com.standin.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivityScCloudEventList;
import com.zenrelin.googledrive.DriveObject;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
/** A camera's cloud-drive events (ActivityScCloudEventList) against the server stand-in's Dropbox. */
public class CloudEventListTest {
	/**
	 * Polls up to 300 times, each round running 20 ms of main-looper time and sleeping 20 ms so
	 * that network threads can answer. The final assert fails if the condition is still false
	 * after about six seconds.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The app's list holds Porch, whose Dropbox camera folder on the stand-in holds the given files. */
	private static ActivityScCloudEventList openCloudList(ServerStandIn server, String... files) {
		System.setProperty("dropbox.api.server", "http://127.0.0.1:" + server.getPort());
		System.setProperty("dropbox.content.server", "http://127.0.0.1:" + server.getPort());
		ServerStandIn.Account a = new ServerStandIn.Account("a@b", "pw");
		ServerStandIn.Dev d = new ServerStandIn.Dev("ABCD-123456-ABCDE");
		d.cloud = "Dropbox";
		d.accessToken = "tok";
		a.devs.put(d.did, d);
		server.accounts.put("a@b", a);
		server.driveFiles.put(d.did, new ConcurrentHashMap<String, byte[]>());
		for (int i = 0; i < files.length; i++) {
			// Sizes fall by 2000 bytes per file: 5000, 3000, 1000. A fourth file would get a
			// negative size, so callers pass at most three.
			server.driveFiles.get(d.did).put(files[i], new byte[5000 - 2000 * i]);
		}
		P2PDev dev = new P2PDev(RuntimeEnvironment.getApplication());
		dev.setCam_name("Porch");
		dev.m_devID = "ABCD-123456-ABCDE";
		// The intent's P2PDev_index 0 picks this entry, so the list must be empty beforehand; each
		// test clears it when done.
		ActivityMain.ms_devs.add(dev);
		DriveObject drive = new DriveObject();
		drive.setBindingDrive("Dropbox");
		drive.setDriveToken("tok");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityScCloudEventList.class).putExtra("P2PDev_index", 0).putExtra("DriveObject", drive);
		return Robolectric.buildActivity(ActivityScCloudEventList.class, intent).setup().get();
	}

	@Test
	public void cloudClipsAreListedOneOpenedAndOneDeleted() throws Exception {
		ServerStandIn server = new ServerStandIn(0);
		ActivityScCloudEventList act = openCloudList(server, "video_20261213101010.mp4", "video_20261213111111.mp4");
		ListView list = act.findViewById(R.id.lstEventList);
		until(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
		// Reading one byte through the started viewer's URI shows the clip was downloaded and is
		// reachable.
		try (java.io.InputStream clip = act.getContentResolver().openInputStream(shadowOf(act).getNextStartedActivity().getData())) {
			assertTrue(clip.read() >= 0);
		}
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.driveFiles.get("ABCD-123456-ABCDE").size());
		ActivityMain.ms_devs.clear();
		server.stop();
	}

	@Test
	public void aFileWithoutADotInTheCameraFolderIsListedWithTheClips() throws Exception {
		ServerStandIn server = new ServerStandIn(0);
		// The second name has no extension, yet both rows must appear.
		ActivityScCloudEventList act = openCloudList(server, "video_20261213101010.mp4", "snapshot_20261213111111");
		ListView list = act.findViewById(R.id.lstEventList);
		until(() -> list.getAdapter().getCount() == 2);
		ActivityMain.ms_devs.clear();
		server.stop();
	}
}
