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

/** The advanced settings of a camera of the camera stand-in, over PPPP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingAdvancedTest {
	private static final String DID = "ABCD-123456-ABCDE";
	private CameraStandIn camera;

	@Before
	public void setUp() throws Exception {
		camera = new CameraStandIn(DID + ":Porch:pw1");
		camera.start(0, 0, -1);
		System.setProperty("pppp.port", String.valueOf(camera.ppppPort()));
		P2PDevHelper.getInstance().initAll(true, (IAVListener) null, null);
		DatabaseHelper.addCamera(RuntimeEnvironment.getApplication(), "Porch", DID, "pw1");
		reconnect();
	}

	@After
	public void tearDown() throws Exception {
		disconnect();
		camera.stop();
	}

	private static void disconnect() {
		for (P2PDev dev : P2PDevHelper.getList())
			dev.stopConn(true);
		P2PDevHelper.getList().clear();
	}

	/** A new session with a new P2PDev: what the app knows of the camera comes from the camera again. */
	private static void reconnect() {
		disconnect();
		P2PDevHelper.getInstance().loadCamerasFromDb(RuntimeEnvironment.getApplication(), null, true);
	}

	/** Runs the main looper until the e-mail alert row shows the camera's switch as on. */
	private static void awaitEmailAlert(ActivitySettingAdvanced a, boolean on) throws InterruptedException {
		for (int i = 0; i < 300 && a.findItem(1005).SwChecked != on; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(on, a.findItem(1005).SwChecked);
	}

	private ActivitySettingAdvanced open() throws InterruptedException {
		P2PDev dev = P2PDevHelper.getP2PDev(DID);
		for (int i = 0; i < 300 && dev.strModelOfDevInfo.isEmpty(); i++)
			Thread.sleep(20);
		Intent intent = new Intent().putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(dev));
		return Robolectric.buildActivity(ActivitySettingAdvanced.class, intent).setup().get();
	}

	@Test
	public void emailAlertSwitchIsKeptByTheCameraAndShownOnReopening() throws Exception {
		ActivitySettingAdvanced settings = open();
		awaitEmailAlert(settings, false);
		ExpandableListView list = (ExpandableListView) settings.findViewById(R.id.elvAdvancedSetting);
		for (int g = 0; g < settings.mCategoryList.size(); g++)
			for (int c = 0; c < settings.mCategoryList.get(g).item.size(); c++)
				if (settings.mCategoryList.get(g).item.get(c).itemIndex == 1005) {
					View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
					((CompoundButton) row.findViewById(R.id.listItemSwitch)).setChecked(true);
				}
		settings.finish();
		reconnect();

		awaitEmailAlert(open(), true);
	}

	/** Runs the main looper (the camera's answers) until the view is shown, then returns it. */
	private static View await(android.app.Activity a, int id) throws InterruptedException {
		for (int i = 0; i < 300 && (a.findViewById(id) == null || !a.findViewById(id).isShown()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a.findViewById(id);
	}

	@Test
	public void aSensorPairedThroughTheSensorSetupIsListedByItsName() throws Exception {
		P2PDev dev = P2PDevHelper.getP2PDev(DID);
		for (int i = 0; i < 300 && dev.strModelOfDevInfo.isEmpty(); i++)
			Thread.sleep(20);
		Intent intent = new Intent().putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(dev));
		android.app.Activity setup = Robolectric.buildActivity(FragmentActivitySensorSetup.class, intent).setup().get();
		await(setup, R.id.ivAddSensor).performClick();
		await(setup, R.id.setup_select_smoke_detector).performClick();
		((android.widget.EditText) await(setup, R.id.sensorSetupEditName)).setText("Kitchen");
		setup.findViewById(R.id.sensorSetupNext).performClick();
		await(setup, R.id.llSensorList);
		android.widget.ListView list = (android.widget.ListView) setup.findViewById(R.id.list_sensor);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Kitchen", ((com.p2p.extend.SensorInfo) list.getAdapter().getItem(0)).mSensorName);
	}
}
