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
		System.clearProperty("camera.wifi");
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

	@Test
	public void theCameraJoinsTheNetworkPickedFromTheOnesItSees() throws Exception {
		System.setProperty("camera.wifi", "HomeNet:80,Cafe");
		ActivitySettingAdvanced settings = open();
		for (int i = 0; i < 300 && settings.findItem(1008) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settings.setupManageWifiDialog(); // what a tap on the Wi-Fi row does
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.widget.RecyclerView networks = ShadowDialog.getLatestDialog().findViewById(R.id.rv_wifi_list);
		assertEquals(2, networks.getAdapter().getItemCount());
		networks.getChildAt(0).performClick();
		android.app.Dialog password = ShadowDialog.getLatestDialog();
		((android.widget.EditText) password.findViewById(R.id.edtWiFiPassword)).setText("secret12");
		password.findViewById(R.id.btn_ok).performClick();
		for (int i = 0; i < 300 && !"secret12".equals(camera.camera(DID).staPassword); i++)
			Thread.sleep(20);
		assertEquals("HomeNet", camera.camera(DID).staSsid);
		assertEquals("secret12", camera.camera(DID).staPassword);
	}
}
