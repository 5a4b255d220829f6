/*
 * Drives the advanced settings screen, the sensor setup and the camera's Wi-Fi choice against a
 * CameraStandIn reached over PPPP, inside Robolectric. setUp starts the camera, points the P2P
 * layer at its port, stores the camera in the database and loads a P2PDev from it. reconnect drops
 * every P2PDev and loads new ones, so anything asserted after it must have come back from the
 * camera rather than from memory. The open and pairKitchen helpers wait for the device's model
 * string before building an activity. The await helpers alternate real sleeps, which give the
 * camera's threads time, with runs of the main looper, where answers and timers are handled.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.standin.camera.CameraStandIn;
import com.torriza.sighthd.R;
import com.velvalia.DatabaseHelper;
import com.velvalia.IAVListener;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevHelper;
import com.velvalia.sensor.FragmentActivitySensorSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The advanced settings of a camera of the camera stand-in, over PPPP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingAdvancedTest {
	/**
	 * One DID serves three purposes: building the camera, storing the camera in the database, and
	 * looking up the P2PDev.
	 */
	private static final String DID = "ABCD-123456-ABCDE";
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		// The camera gets the name Porch and the password pw1, and the same values go into the
		// database below, so the app logs in with what the camera expects.
		camera = new CameraStandIn(DID + ":Porch:pw1:WAPP-NS");
		camera.start(0, 0, -1);
		// The port is read from the started camera and published before initAll and reconnect run,
		// since both come after this line.
		System.setProperty("pppp.port", String.valueOf(camera.ppppPort()));
		P2PDevHelper.getInstance().initAll(true, (IAVListener) null, null);
		// The database row is what loadCamerasFromDb in reconnect turns into a P2PDev.
		DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Porch", DID, "pw1");
		// The first session opens here, so every test starts connected.
		reconnect();
	}

	@After
	public void tearDown() throws Exception {
		// Connections are closed before the camera stops. camera.wifi is cleared because System
		// properties outlive the test, and only the Wi-Fi test sets this one.
		disconnect();
		camera.stop();
		System.clearProperty("camera.wifi");
	}

	private static void disconnect() {
		// Each device's connection is stopped before the list is emptied. Clearing the list means
		// the next load makes new P2PDev objects instead of reusing old ones.
		for (P2PDev dev : P2PDevHelper.getList())
			dev.stopConn(true);
		P2PDevHelper.getList().clear();
	}

	/** A new session with a new P2PDev: what the app knows of the camera comes from the camera again. */
	private static void reconnect() {
		disconnect();
		// The list has just been emptied, so the P2PDev loaded here starts with no knowledge of
		// the camera.
		P2PDevHelper.getInstance().loadCamerasFromDb(RuntimeEnvironment.getApplication(), null, true);
	}

	/** Runs the main looper (the camera's answers, the screen's timers) until the check holds. */
	private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
		// This runs at most 300 rounds of a 20 ms sleep plus 20 ms of looper time, about 6 s. It
		// returns quietly if the check never holds, and the assertions that follow then report the
		// failure.
		for (int i = 0; i < 300 && !check.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}

	private ActivitySettingAdvanced open() throws InterruptedException {
		P2PDev dev = P2PDevHelper.getP2PDev(DID);
		// The model field is polled without running the looper; the loop ends when it is non-empty
		// or after about 6 s.
		for (int i = 0; i < 300 && dev.strModelOfDevInfo.isEmpty(); i++)
			Thread.sleep(20);
		// The screen finds its device by this list index, not by DID.
		Intent intent = new Intent().putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(dev));
		ActivitySettingAdvanced settings = Robolectric.buildActivity(ActivitySettingAdvanced.class, intent).setup().get();
		// The screen's own helper gets its model separately from the P2PDev, so the method waits
		// for it again before returning.
		await(() -> settings.mAdvHelper.getDevInfo().getModel().length() > 0);
		return settings;
	}

	/** Taps the row of the item code; the screen it starts comes back with the result. */
	private static void click(ActivitySettingAdvanced settings, int code, Intent result) {
		// Every item whose itemIndex equals the code is tapped. If no item matches, nothing is
		// tapped.
		for (int g = 0; g < settings.mCategoryList.size(); g++)
			for (int c = 0; c < settings.mCategoryList.get(g).item.size(); c++)
				if (settings.mCategoryList.get(g).item.get(c).itemIndex == code) {
					View tag = new View(settings);
					// The listener reads the group and child position from the view's tag, so a
					// bare View tagged with {g, c} stands in for the row.
					tag.setTag(new int[] { g, c });
					settings.mItemClickListener.onClick(tag);
				}
		// A non-null result is returned as RESULT_OK to whatever activity the tap started, as if
		// the user had picked a value there.
		if (result != null)
			shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), android.app.Activity.RESULT_OK, result);
	}

	@Test
	public void settingsAreKeptByTheCameraAndShownOnReopening() throws Exception {
		ActivitySettingAdvanced settings = open();
		ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.elvAdvancedSetting);
		for (int g = 0; g < settings.mCategoryList.size(); g++)
			for (int c = 0; c < settings.mCategoryList.get(g).item.size(); c++)
				if (settings.mCategoryList.get(g).item.get(c).itemIndex == 1005) {
					// The row is built fresh from the adapter, so checking its switch runs the
					// listener the adapter attached to it, just as a tap would.
					View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
					((CompoundButton) row.findViewById(R.id.listItemSwitch)).setChecked(true);
				}
		// Index 2 is sent here, and after reopening the row is expected to read "3 " followed by
		// the prefix, so the shown value is one higher than the index.
		click(settings, 1103, new Intent().putExtra("IndexOfFunctionItems", 2));
		click(settings, 1203, new Intent().putExtra("IndexOfFunctionItems", 2).putExtra("para_sBarMotionDetectDay", 40).putExtra("para_sBarMotionDetectNight", 60));
		// No result is passed because this row starts the email screen, which is built from the
		// started intent just below.
		click(settings, 1010, null);
		ActivityEmailSetting email = Robolectric.buildActivity(ActivityEmailSetting.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		email.smtp_server.setText("smtp.example.org");
		email.smtp_receiver.setText("me@example.org");
		email.btnOK.performClick();
		// Finishing the screen and reconnecting forces the second screen to read every value back
		// from the camera.
		settings.finish();
		reconnect();

		ActivitySettingAdvanced again = open();
		// The wait covers both the switch and the night level before any assertion runs.
		await(() -> again.findItem(1005).SwChecked && again.mAdvHelper.getMotionDetectNight() > 0);
		assertTrue(again.findItem(1005).SwChecked);
		assertEquals("3 " + again.getString(R.string.video_brightness_prefix_name), again.findItem(1103).desc);
		// The day value 40 and the night value 60 sent above must both appear; the expected text
		// ends with a space.
		assertTrue(again.findItem(1203).desc.endsWith(":40%, " + again.getString(R.string.motion_detection_night) + ":60% "));
		click(again, 1010, null);
		ActivityEmailSetting emailAgain = Robolectric.buildActivity(ActivityEmailSetting.class, shadowOf(again).getNextStartedActivity()).setup().get();
		await(() -> emailAgain.smtp_server.getText().length() > 0);
		assertEquals("smtp.example.org", emailAgain.smtp_server.getText().toString());
		assertEquals("me@example.org", emailAgain.smtp_receiver.getText().toString());
	}

	@Test
	public void aModelWithoutDetectModesShowsItsMotionDetectionLevel() throws Exception {
		// The camera is rebuilt without the last part of its spec string. The new camera is
		// started, its port is published again, and the app reconnects to it.
		disconnect();
		camera.stop();
		camera = new CameraStandIn(DID + ":Porch:pw1:WAPP");
		camera.start(0, 0, -1);
		System.setProperty("pppp.port", String.valueOf(camera.ppppPort()));
		reconnect();
		ActivitySettingAdvanced settings = open();
		await(() -> settings.findItem(1204).desc.length() > 0); // the camera's answer 34
		// For this camera, item 1203 is missing from the list while item 1204 has a description.
		assertNull(settings.findItem(1203));
		click(settings, 1204, null);
		android.app.Dialog levels = ShadowDialog.getLatestDialog();
		// The level is chosen by clicking the touchable TextView whose text equals
		// mSensitivityData[2].
		for (View v : levels.getWindow().getDecorView().getTouchables())
			if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(settings.mSensitivityData[2]))
				v.performClick();
		settings.finish();
		reconnect();

		ActivitySettingAdvanced again = open();
		// The first screen's array is used to name the expected level. The reopened screen must
		// show that same entry once it has been read back.
		await(() -> settings.mSensitivityData[2].equals(again.findItem(1204).desc));
		assertEquals(settings.mSensitivityData[2], again.findItem(1204).desc);
	}

	@Test
	public void anOfferedFirmwareIsDownloadedFromItsServerAndUploadedToTheCamera() throws Exception {
		com.standin.server.ServerStandIn server = new com.standin.server.ServerStandIn(0);
		System.setProperty("firmware.server", "http://127.0.0.1:" + server.getPort());
		System.setProperty("camera.firmware", "1.0.1.0");
		try {
			ActivitySettingAdvanced settings = open();
			await(() -> settings.findItem(1404) != null);
			assertEquals("1.0.1.0", settings.findItem(1404).desc);
			click(settings, 1404, null);
			// The OK button of the latest dialog is found by its text and clicked.
			android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			for (View v : ask.getWindow().getDecorView().getTouchables())
				if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(settings.getString(R.string.btn_ok)))
					v.performClick();
			// The upload counts as started once the latest dialog is a DlgWaitFirmware2.
			await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof DlgWaitFirmware2);
			assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof DlgWaitFirmware2);
			// There is no reconnect here. The new screen must show the new version in row 1402 and
			// no longer list row 1404.
			ActivitySettingAdvanced again = open();
			await(() -> again.findItem(1402).desc.endsWith("1.0.1.0"));
			assertTrue(again.findItem(1402).desc.endsWith("1.0.1.0"));
			assertNull(again.findItem(1404));
		} finally {
			System.clearProperty("camera.firmware");
			server.stop();
		}
	}

	/** Runs the main looper (the camera's answers) until the view is shown, then returns it. */
	private static View await(android.app.Activity a, int id) throws InterruptedException {
		// idle runs only the tasks already due and does not move the clock, unlike idleFor in the
		// other await. After about 6 s the view is returned even if it is still missing or hidden.
		for (int i = 0; i < 300 && (a.findViewById(id) == null || !a.findViewById(id).isShown()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a.findViewById(id);
	}

	/** Pairs a smoke detector named Kitchen through the sensor setup and returns its sensor list. */
	private static android.widget.ListView pairKitchen() throws InterruptedException {
		P2PDev dev = P2PDevHelper.getP2PDev(DID);
		for (int i = 0; i < 300 && dev.strModelOfDevInfo.isEmpty(); i++)
			Thread.sleep(20);
		Intent intent = new Intent().putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(dev));
		android.app.Activity setup = Robolectric.buildActivity(FragmentActivitySensorSetup.class, intent).setup().get();
		// Each view only appears after the camera answers the step before it, so every click waits
		// for its view first.
		await(setup, R.id.ivAddSensor).performClick();
		await(setup, R.id.setup_select_smoke_detector).performClick();
		((android.widget.EditText) await(setup, R.id.sensorSetupEditName)).setText("Kitchen");
		setup.findViewById(R.id.sensorSetupNext).performClick();
		// The sensor list is read only after its container is shown.
		await(setup, R.id.llSensorList);
		return (android.widget.ListView) setup.findViewById(R.id.list_sensor);
	}

	@Test
	public void aSensorPairedThroughTheSensorSetupIsListedByItsName() throws Exception {
		android.widget.ListView list = pairKitchen();
		// The camera starts with no sensors, so pairing leaves exactly one entry.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Kitchen", ((com.p2p.extend.SensorInfo) list.getAdapter().getItem(0)).mSensorName);
	}

	@Test
	public void aNewSensorKeepsClearOfTheSlotOfASensorWhosePanPositionWasReset() throws Exception {
		byte[] sensors = camera.camera(DID).sensors;
		// The array is locked while it is written, so no other code synchronizing on the same
		// array sees a half-written slot.
		synchronized (sensors) { // slot 3: "Hall", enabled, a smoke detector, its position reset to 0
			// Slots are 28 bytes, so slot 3 starts at byte 84 and its name is written at byte 94.
			sensors[3 * 28] = 7;
			sensors[3 * 28 + 4] = 1;
			sensors[3 * 28 + 5] = 55;
			System.arraycopy("Hall".getBytes(), 0, sensors, 3 * 28 + 10, 4);
		}
		android.widget.ListView list = pairKitchen();
		// Hall stays first and Kitchen comes second, which shows the new sensor did not overwrite
		// slot 3.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Hall", ((com.p2p.extend.SensorInfo) list.getAdapter().getItem(0)).mSensorName);
		assertEquals("Kitchen", ((com.p2p.extend.SensorInfo) list.getAdapter().getItem(1)).mSensorName);
	}

	@Test
	public void theCameraJoinsTheNetworkPickedFromTheOnesItSees() throws Exception {
		// The camera is set to report two networks, HomeNet and Cafe, so the list is expected to
		// hold two rows.
		System.setProperty("camera.wifi", "HomeNet:80,Cafe");
		ActivitySettingAdvanced settings = open();
		// The loop waits up to about 6 s for row 1008 to appear before the dialog is opened.
		for (int i = 0; i < 300 && settings.findItem(1008) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settings.setupManageWifiDialog(); // what a tap on the Wi-Fi row does
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.widget.RecyclerView networks = ShadowDialog.getLatestDialog().findViewById(R.id.rv_wifi_list);
		assertEquals(2, networks.getAdapter().getItemCount());
		// The first row is HomeNet, which is the SSID the camera must end up with.
		networks.getChildAt(0).performClick();
		android.app.Dialog password = ShadowDialog.getLatestDialog();
		((android.widget.EditText) password.findViewById(R.id.edtWiFiPassword)).setText("secret12");
		password.findViewById(R.id.btn_ok).performClick();
		// The password is polled with sleeps only, for up to about 6 s; the SSID is checked after
		// it.
		for (int i = 0; i < 300 && !"secret12".equals(camera.camera(DID).staPassword); i++)
			Thread.sleep(20);
		assertEquals("HomeNet", camera.camera(DID).staSsid);
		assertEquals("secret12", camera.camera(DID).staPassword);
	}
}
