package com.velvalia;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.SensorInfo;
import com.p2p.pppp_api.SearchDID;
import com.p2p.pppp_api.SearchLAN_Result;
import com.standin.camera.CameraStandIn;
import com.zenrelin.sdk.JswP2PZenreLin;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
	private final Map<Integer, byte[]> answers = new ConcurrentHashMap<Integer, byte[]>();
	private final Context context = RuntimeEnvironment.getApplication();
	private CameraStandIn cameras;
	private volatile int eventCount = -1;

	public void updateAVInfo(int type, Object code, int value, int delay) {
		seen.add(((P2PDev) code).getDev_id1() + " " + type);
	}

	public void updateAVInfo2(int type, Object code, int value, int delay) {
	}

	public void updateVFrame(Bitmap bitmap, Object code) {
		seen.add(((P2PDev) code).getDev_id1() + " frame " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	public void onRecvIOCtrlData(int type, Object code, byte[] data) {
		if (type == 11)
			eventCount = data[10];
		if (data != null)
			answers.put(type, data);
		seen.add(((P2PDev) code).getDev_id1() + " io " + type);
	}

	@Before
	public void setUp() throws Exception {
		cameras = new CameraStandIn(PORCH + ":Porch:pw1", GATE + ":Gate:pw2", GARDEN + ":Garden:pw3");
		cameras.start(0, 0, 0);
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
		DatabaseHelper.addCamera(context, "Shed", "ABCD-999999-ZZZZZ", "pw");
		P2PDevHelper.getInstance().loadCamerasFromDb(context, null, true);
		await(PORCH + " 5099");
		await(GATE + " 5004");
		await("ABCD-999999-ZZZZZ 5005");
		assertEquals(0, P2PDevHelper.getP2PDev(PORCH).isViewPwdOK());
		assertEquals(1, P2PDevHelper.getP2PDev(GATE).isViewPwdOK());
	}

	@Test
	public void armingNeedsTheAdminPasswordAndIsKept() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		dev.sendIOCtrl_ArmSetting(true, "guess");
		dev.sendIOCtrl_fetchArmSetting();
		await(PORCH + " io 189");
		assertFalse(dev.isArmed());
		seen.clear();
		dev.sendIOCtrl_ArmSetting(true, "123456");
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
		SearchDID.geInstance(context).setTimeout(500).searchLAN(3, new SearchDID.searchLANCallback() {
			public void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> resultList) {
				for (SearchLAN_Result r : resultList)
					found.add(r.getDevId() + " " + r.getModelName());
			}
		}, true, true);
		assertTrue(found.toString(), found.contains(PORCH + " GMAPP2") && found.contains(GARDEN + " GMAPP2"));
	}

	@Test
	public void eventsAreListedAndRemoved() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		long newest = cameras.camera(PORCH).events.get(0)[0], now = System.currentTimeMillis();
		dev.sendIOCtrl_fetchEvents(0, now - 86400000L, now);
		await(PORCH + " io 11");
		assertEquals(3, eventCount);
		dev.sendIOCtrl_removeEventAt(0, newest);
		await(PORCH + " io 109");
		seen.clear();
		dev.sendIOCtrl_fetchEvents(0, now - 86400000L, now);
		await(PORCH + " io 11");
		assertEquals(2, eventCount);
	}

	@Test
	public void eventClipIsDownloaded() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		dev.startAV(3, 0, 0, cameras.camera(PORCH).events.get(0)[0], false, false);
		File[] files = null;
		for (int i = 0; i < 250 && (files == null || files.length == 0 || files[0].getName().endsWith(".tmp")); i++) {
			Thread.sleep(20);
			files = new File(dev.getStoragePath()).listFiles();
		}
		assertEquals(1, files.length);
		assertFalse(files[0].getName().endsWith(".tmp"));
		assertTrue(files[0].length() > 1000);
	}

	@Test
	public void sensorCameraListsEventsHourByHour() throws Exception {
		P2PDevSDK dev = (P2PDevSDK) connected("Garden", GARDEN, "pw3");
		long now = System.currentTimeMillis();
		dev.requestListEvent(now - 4 * 3600000L, now, 0, 0);
		await(GARDEN + " io 11");
		assertEquals(3, eventCount);
	}

	@Test
	public void intercomAudioReachesTheCamera() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		dev.sendIOCtrl_intercomStart();
		await(PORCH + " io 196");
		for (int i = 0; i < 100 && cameras.camera(PORCH).intercomBytes == 0; i++)
			Thread.sleep(20);
		dev.sendIOCtrl_intercomStop();
		assertTrue(cameras.camera(PORCH).intercomBytes > 0);
	}

	@Test
	public void setupRequestGivesTheCameraItsNetwork() throws Exception {
		System.setProperty("zenrelin.setup.host", "127.0.0.1:" + cameras.httpPort());
		assertTrue(JswP2PZenreLin.httpSetWifi("HomeNet", "secret12"));
		assertEquals("HomeNet", cameras.camera(PORCH).staSsid);
		assertEquals("secret12", cameras.camera(PORCH).staPassword);
	}

	@Test
	public void cameraListsTheNetworksItSeesAndKeepsTheOneSet() throws Exception {
		System.setProperty("camera.wifi", "HomeNet:80,Cafe");
		P2PDev dev = connected("Porch", PORCH, "pw1");
		dev.sendIOCtrl_fetchWifiStatus(true);
		await(PORCH + " io 28");
		List<Ex_SWifiAp> aps = SettingAdvancedHelper.parseWiFiApList(answers.get(28)).getWiFiList();
		assertEquals(2, aps.size());
		assertEquals("Cafe", aps.get(1).getStringOfSSID(0));
		dev.sendIOCtrl_connectWifiAp(aps.get(0), "secret12".getBytes());
		await(PORCH + " io 30");
		assertEquals("secret12", cameras.camera(PORCH).staPassword);
		seen.clear();
		dev.sendIOCtrl_fetchWifiStatus(false);
		await(PORCH + " io 28");
		assertEquals("HomeNet", SettingAdvancedHelper.parseWiFiApList(answers.get(28)).getSSID());
	}

	@Test
	public void plainCameraListsTheSensorAdded() throws Exception {
		P2PDev dev = connected("Porch", PORCH, "pw1");
		byte[] add = new SensorInfo(3, new byte[] { 1, 2, 3, 4 }, (byte) 1, SensorInfo.TYPE_PIR, (byte) 0, (byte) 9, (byte) 0, (byte) 3, "Hall").getAddDevicesSetByte(true);
		dev.sendIOCtrl_outer(178, add, add.length);
		await(PORCH + " io 179");
		assertEquals(0, new SensorInfo().setData(answers.get(179)));
		dev.sendIOCtrl_fetchSensorList();
		await(PORCH + " io 181");
		List<SensorInfo> sensors = new Ex_IOCTRLSensorSetup().getSensorList(answers.get(181));
		assertEquals(1, sensors.size());
		assertEquals("Hall", sensors.get(0).mSensorName);
		assertEquals(SensorInfo.TYPE_PIR, sensors.get(0).mType);
	}
}
