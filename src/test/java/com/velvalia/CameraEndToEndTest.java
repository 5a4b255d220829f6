package com.velvalia;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.p2p.pppp_api.SearchDID;
import com.p2p.pppp_api.SearchLAN_Result;
import com.standin.camera.CameraStandIn;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cameras saved in the database, loaded by P2PDevHelper, against the camera stand-in over PPPP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraEndToEndTest implements IAVListener, IRecvIOCtrlListener {

	private static final String PORCH = "ABCD-123456-ABCDE", GATE = "ABCD-654321-ABCDE", GARDEN = "COAB-000001-ABCDE";
	private final List<String> seen = new CopyOnWriteArrayList<String>();
	private final Context context = RuntimeEnvironment.getApplication();
	private CameraStandIn cameras;

	public void updateAVInfo(int type, Object code, int value, int delay) {
		seen.add(((P2PDev) code).getDev_id1() + " " + type);
	}

	public void updateAVInfo2(int type, Object code, int value, int delay) {
	}

	public void updateVFrame(Bitmap bitmap, Object code) {
		seen.add(((P2PDev) code).getDev_id1() + " frame " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	public void onRecvIOCtrlData(int type, Object code, byte[] data) {
		seen.add(((P2PDev) code).getDev_id1() + " io " + type);
	}

	@Before
	public void setUp() throws Exception {
		cameras = new CameraStandIn(PORCH + ":Porch:pw1", GATE + ":Gate:pw2", GARDEN + ":Garden:pw3");
		cameras.start(0, 0, -1);
		System.setProperty("pppp.port", String.valueOf(cameras.ppppPort()));
		P2PDevHelper.getInstance().initAll(true, this, this);
	}

	@After
	public void tearDown() throws Exception {
		for (P2PDev dev : P2PDevHelper.getList())
			dev.stopConn(true);
		P2PDevHelper.getList().clear();
		cameras.stop();
	}

	private void await(String event) throws InterruptedException {
		for (int i = 0; i < 500 && !seen.contains(event); i++)
			Thread.sleep(20);
		assertTrue(event + " not among " + seen, seen.contains(event));
	}

	/** Saves the camera, loads the saved cameras, and waits until this one is connected and described. */
	private P2PDev connected(String name, String did, String password) throws InterruptedException {
		DatabaseHelper.addCamera(context, name, did, password);
		P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
		await(did + " 5099");
		await(did + " io 6");
		seen.clear();
		return P2PDevHelper.getP2PDev(did);
	}

	@Test
	public void savedCamerasConnectAndAWrongPasswordIsRefused() throws Exception {
		DatabaseHelper.addCamera(context, "Porch", PORCH, "pw1");
		DatabaseHelper.addCamera(context, "Gate", GATE, "not-pw2");
		P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
		await(PORCH + " 5099");
		await(GATE + " 5004");
		assertEquals(0, P2PDevHelper.getP2PDev(PORCH).isViewPwdOK());
		assertEquals(1, P2PDevHelper.getP2PDev(GATE).isViewPwdOK());
	}

	@Test
	public void armSettingIsKeptByTheCamera() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		assertFalse(dev.isArmed());
		dev.sendIOCtrl_ArmSetting(true, "admin");
		dev.sendIOCtrl_fetchArmSetting();
		await(PORCH + " io 189");
		assertTrue(dev.isArmed());
	}

	@Test
	public void sensorCameraKeepsTheEmailAlertSwitch() throws Exception {
		P2PDevSDK dev = (P2PDevSDK) connected("Garden", GARDEN, "pw3");
		dev.sendIOCtrl_on_off(false, (byte) 1, (byte) 0);
		dev.sendIOCtrl_on_off(true, (byte) 0, (byte) 0);
		await(GARDEN + " io 18");
		assertTrue(dev.isEmailAlert());
		assertFalse(dev.isEventNotify());
	}

	@Test
	public void liveVideoReachesTheListener() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		dev.startAV(1, 0, 0, 0L, false, false);
		await(PORCH + " frame 320x240");
	}

	@Test
	public void lanSearchFindsTheCameras() throws Exception {
		System.setProperty("searchdid.host", "127.0.0.1");
		System.setProperty("searchdid.port", String.valueOf(cameras.searchPort()));
		final List<String> found = new LinkedList<String>();
		SearchDID.geInstance(context).setTimeout(500).searchLAN(1, new SearchDID.searchLANCallback() {
			public void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> resultList) {
				for (SearchLAN_Result r : resultList)
					found.add(r.getDevId() + " " + r.getModelName());
			}
		}, true, true);
		assertTrue(found.toString(), found.contains(PORCH + " GMAPP2") && found.contains(GARDEN + " GMAPP2"));
	}
}
