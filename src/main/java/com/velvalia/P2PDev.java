package com.velvalia;

/*
 * Protocol spoken with the camera (the same as P2PDevSDK's own send/receive code, so one camera
 * serves both), over the PPPP session of PPPP_APIs (channel 0: auth and IOCTRL both ways;
 * channel 1: live audio/video from the camera and intercom audio to it; channel 3: playback;
 * channel 4: download):
 * - Every packet on a channel is a 4-byte AVStreamIOHead (3-byte little-endian size of what
 *   follows, 1 byte stream IO type: 1 auth, 2 video, 3 audio, 4 IOCTRL, 5 file data) and a body
 *   that starts with a 16-byte head: AVIOCtrlHead (type, size, XOR key) for IOCTRL, Ex_AuthHead
 *   for auth, AVFrameHead for frames; the payload follows at body offset 16.
 * - Auth (type 1, never encrypted): the camera sends AuthType 1 with a 16-byte challenge; the
 *   app answers AuthType 2 with the challenge AES-128-ECB encrypted under the view password
 *   (zero-padded to 16 bytes); the camera sends AuthType 3 with the 16-byte session key
 *   encrypted the same way (or AuthType 4: wrong password).
 * - Encryption of every other packet (enableAES): the payload after the 16-byte head is XORed
 *   with the head's key byte (body byte 4), then the 16-byte head is AES-128-ECB encrypted with
 *   the session key (EncryptPacket / DecryptPacket).
 * - After auth the app asks for the function status (17, no payload) and the device info (5).
 * - Requests and the responses P2PDev keeps state from: 18 function status (payload bytes 0
 *   email alert, 1 event notify, 3 auto delete, 4 soft AP), 6 device info
 *   (Ex_IOCTRLDeviceInfoResp), 72 APNS (byte 0 status, 1 = on; byte 1 local notification type),
 *   187/189 arm (Ex_IOCTRLArmSetting), 12 event notify (counted). Every response is also handed
 *   to the IOCTRL listeners as (type, payload). The payload of each request is written at its
 *   sendIOCtrl_ method below.
 * - Frames (stream IO types 2 video, 3 audio, 5 file data) carry an AVFrameHead (codec 3 H.264
 *   Annex-B, 1280 IMA ADPCM or 1279 PCM, 16-bit mono 8 kHz; flag 0 = key frame; XOR key at
 *   byte 4; data size at bytes 8..11) and are encrypted the same way (AES of the 16-byte head,
 *   payload XORed with the key byte).
 * - Live view: IOCTRL 1 (video start) and 3 (audio start) with Ex_IOCTRLAVStream, 2 and 4 stop
 *   them; the frames come on channel 1. A one-picture grab takes the first key frame, sends 2
 *   and reports the frame to the IOCTRL listeners as type 5215.
 * - Playback: IOCTRL 7 with Ex_IOCTRLPlayRecord (0 start, 1 pause, 2 resume, 3 stop) for the
 *   event time; the frames come on channel 3. Download: IOCTRL 7 with command 16; the file comes
 *   as type 5 frames on channel 4 and ends with IOCTRL 8 (Ex_IOCTRLPlayRecordResp command 20).
 * - Intercom: IOCTRL 19 (speaker start), then ADPCM audio frames (codec 1280) on channel 1 to
 *   the camera, IOCTRL 20 to stop.
 */

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.p2p.extend.Ex_IOCTRLCustomName;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLMotionMask;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLPrivateMask;
import com.p2p.extend.Ex_IOCTRLRemoveEventListReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventReq;
import com.p2p.extend.Ex_IOCTRLSetWifiReq;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.JswP2PCmd;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;
import com.syrevio.util.AESCodec;
import com.syrevio.util.AdpcmCodec;
import com.syrevio.util.HwH264Decoder;
import com.syrevio.util.SynchronizedH264Decoder;
import com.velvalia.model.ModelHelper;
import com.zenrelin.sdk.DeviceModelEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A camera: its stored identity and settings, its P2P session and the streams and requests on
 * it. Sensor cameras get the subclass P2PDevSDK (see getInstance).
 */
public class P2PDev {

	public static final String PREFIX_DWS_AS = DeviceModelEnum.PREFIX_DWS_AS;
	/**
	 * For example ABCD-012345-ABCDE; checkDidPattern needs the whole text to match,
	 * findDidInStringArrays any part of it.
	 */
	private static final Pattern DID_PATTERN = Pattern.compile("[A-Z]{3,8}-[0-9]{6}-[A-Z]{5}");
	/**
	 * Room for one 1920x1080 picture at 2 bytes a pixel (RGB_565): 4,147,200 bytes.
	 */
	private static final int MAX_FRAMEBUF = 1920 * 1080 * 2;

	/**
	 * Static, so it covers all cameras: while false, no new connection starts.
	 */
	public static volatile boolean ms_bNetworkAvailable = true;
	public static volatile boolean m_bDelay = false;
	/**
	 * Shared by every camera: each new P2PDev built with a context replaces it.
	 */
	static Context mContext = null;
	/**
	 * Static, so only one download file is open in the whole app, whichever camera writes it.
	 */
	static FileOutputStream m_FileOutput = null;

	// identity and storage
	private long _id = -1;
	private String cam_name = "";
	private String dev_id1 = "";
	private String view_pwd = "";
	int authorization = 0;
	Bitmap snapshot = null;
	private float intercomAmp = 1.0f;
	private boolean bParallelConnect = false;
	private String TAG = "P2PDev";
	public String m_devID = "";
	public String strModelOfDevInfo = "";
	public ModelHelper mParam;
	public boolean m_bEnterLiveView = false;
	public volatile boolean bNeedDropPFrame = false;

	// session
	public volatile int m_handleSession = -1;
	public volatile int m_sessHandle = -1;
	public volatile int m_nConnInfo = 0;
	public int m_nConnMode = -1;
	public volatile int m_nCurCamIndex = -1;
	volatile byte m_nAVDataChannel = 1;
	/**
	 * 32 bytes to take the AES output; only the first 16 are used as the session key.
	 */
	byte[] m_bytSessionKey = new byte[32];
	/**
	 * Each IOCTRL packet takes its key from here and leaves the next one; both start again at 2
	 * and 3 for each session.
	 */
	byte m_nextXorKeyForIO = 2;
	byte m_nextXorKeyForAudio = 3;
	/**
	 * When off, packets other than auth are sent and taken in clear.
	 */
	boolean enableAES = true;
	volatile boolean m_bRunning = false;
	volatile boolean m_bSessionKeyOk = false;
	volatile boolean m_bAuthRespFromDev = false;
	int mWaitTime_ms = 0;

	// device state reported by the camera
	volatile boolean m_bEmailAlert = false;
	volatile boolean m_bEventNotify = false;
	volatile boolean m_bManuRecStatus = false;
	volatile boolean m_bAutoDelRec = false;
	volatile boolean m_bSoftAP = false;
	int mEventReportedCount = 0;
	/**
	 * Stays -1 until the camera answers 187 or 189.
	 */
	private volatile int amarmStatus = -1;
	private volatile int gcmStatus = -1;
	private volatile int notificationLocal = 0;
	private String cameraFw = "";

	// streams
	AVFifo m_fifoVideo = new AVFifo();
	AVFifo m_fifoAudio = new AVFifo();
	AVFifo m_fifoFile = new AVFifo();
	final Object m_syncObj = new Object();
	SynchronizedH264Decoder mH264Decoder = SynchronizedH264Decoder.getInstance();
	AudioTrack m_AudioTrack = null;
	boolean m_bInitAudio = false;
	volatile boolean m_SoundOn = true;
	volatile boolean m_bGetRealPic = false;
	volatile boolean m_bPlaybackPause = false;
	volatile boolean m_bPlaybackEnd = false;
	volatile boolean m_bDownloadEnd = false;
	volatile boolean bReceAVDataThreadExit = true;
	long m_playbackUTCTime = 0;
	private volatile long totalReceiveAvData = 0;
	private volatile long avgReceiveAvDataBps = 0;
	private volatile int videoFrameCount = 0;
	private Surface mSurface = null;
	private boolean bSurfaceDecode = false;
	private HwH264Decoder mHwDecoder = null;
	private Surface mSnapshotSurface = null;
	private int mSnapshotWidth, mSnapshotHeight;
	/**
	 * The key frame from the last picture grab, without its 16-byte head.
	 */
	private byte[] snapshotFrame = null;

	final LinkedList<IAVListener> m_avListener = new LinkedList<IAVListener>();
	final LinkedList<IRecvIOCtrlListener> m_recvIOCtrlListener = new LinkedList<IRecvIOCtrlListener>();
	private final LinkedList<P2PDevHandleSessionListener> m_handleSessionListener = new LinkedList<P2PDevHandleSessionListener>();

	private Thread mConnectThread = null;
	private RecvIOCtrlThread mRecvIOCtrlThread = null;
	private RecvAVThread mRecvAVThread = null;
	private PlayThread mPlayThread = null;
	private IntercomThread mIntercomThread = null;

	public P2PDev(Context context) {
		// A null context leaves the context of an earlier camera in place.
		if (context != null)
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mParam = new ModelHelper(context);
	}

	/** A sensor camera (P2PDevSDK.checkZenreLin) gets a P2PDevSDK, any other a P2PDev. */
	public static P2PDev getInstance(Context context, String did) {
		if (did != null && P2PDevSDK.checkZenreLin(did))
			return new P2PDevSDK(context);
		return new P2PDev(context);
	}

	// ---------------------------------------------------------------- statics

	public static int initAll() {
		JswP2PCmd.initialize();
		return 0;
	}

	public static int initAllForAliYun() {
		return initAll();
	}

	public static void deinitAll() {
		JswP2PCmd.deInitialize();
	}

	public static void setNetworkAvailable(boolean available) {
		ms_bNetworkAvailable = available;
	}

	/** A device id as the app writes it: 3 to 8 letters, 6 digits, 5 letters, joined by '-'. */
	public static boolean checkDidPattern(String did) {
		return did != null && DID_PATTERN.matcher(did).matches();
	}

	/** The first device id found in the text, or null. */
	public static String findDidInStringArrays(String text) {
		if (text == null)
			return null;
		Matcher m = DID_PATTERN.matcher(text);
		// Only the first match is returned, even when the text holds several.
		return m.find() ? m.group() : null;
	}

	public static String parseUtcToString(long utcTime, String format) {
		// A new formatter for each call, because a SimpleDateFormat keeps state while it formats
		// and cannot be shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Formatted in the phone's time zone, so names show local time.
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(utcTime);
	}

	/** File name (without extension) of a recording made at utcTime, as downloads are named. */
	public static String getVideoFileName(long utcTime) {
		// 14 digits follow "video_", year first, so the names sort in time order.
		return "video_" + parseUtcToString(utcTime, "yyyyMMddHHmmss");
	}

	// ---------------------------------------------------------------- identity and storage

	public long get_id() {
		return _id;
	}

	public void set_id(long id) {
		_id = id;
	}

	public String getCam_name() {
		return cam_name;
	}

	public void setCam_name(String name) {
		cam_name = name == null ? "" : name;
	}

	public String getDev_id1() {
		return dev_id1;
	}

	public void setDev_id1(String did) {
		dev_id1 = did == null ? "" : did;
	}

	public String getView_pwd() {
		return view_pwd;
	}

	public void setView_pwd(String pwd) {
		view_pwd = pwd == null ? "" : pwd;
	}

	public Bitmap getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(Bitmap bmp) {
		snapshot = bmp;
	}

	public int getAuthorization() {
		return authorization;
	}

	public void setAuthorized(int authorized) {
		authorization = authorized;
	}

	public void setModelOfDevInfo(String model) {
		strModelOfDevInfo = model == null ? "" : model;
		mParam.parseModel(strModelOfDevInfo);
	}

	public ModelHelper getParams() {
		return mParam;
	}

	public void setIntercomAmp(float amp) {
		intercomAmp = amp;
	}

	public void setParallelConnect(boolean parallel) {
		bParallelConnect = parallel;
	}

	public void assembleUID() {
		m_devID = getDev_id1();
		// Only an id of three '-' parts changes the log tag, which then takes the middle digits.
		String[] uids = m_devID.split("-");
		if (uids.length == 3)
			TAG = "P2PDev" + uids[1];
	}

	public String getTAG() {
		return TAG;
	}

	public String getCameraFw() {
		return cameraFw;
	}

	/** Folder that downloads are written to, ending in '/'. */
	public String getStoragePath() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/record");
		// From API 30 on, the app's own Downloads folder is used in place of the shared external
		// one.
		if (Build.VERSION.SDK_INT > 29 && mContext != null)
			dir = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/record");
		return dir.getAbsolutePath() + "/";
	}

	/** Name of the file a download is being written to. */
	public String getDownloadVideoTempName() {
		// The name follows m_playbackUTCTime, so it names the current download only while that
		// field holds its time.
		return getVideoFileName(m_playbackUTCTime) + ".tmp";
	}

	// ---------------------------------------------------------------- state

	public void resetEventCount() {
		mEventReportedCount = 0;
	}

	public int getEventCount() {
		return mEventReportedCount;
	}

	public boolean isEmailAlert() {
		return m_bEmailAlert;
	}

	public boolean isEventNotify() {
		return m_bEventNotify;
	}

	public boolean isManuRecable() {
		return m_bManuRecStatus;
	}

	public boolean isAutoDelRec() {
		return m_bAutoDelRec;
	}

	/** -1 unknown, 0 disarmed, 1 armed. */
	public int getAmarmStatus() {
		return amarmStatus;
	}

	public boolean isArmed() {
		return amarmStatus == 1;
	}

	/** Push notification status the camera reported: -1 unknown, 1 on. */
	public int getGCMStatus() {
		return gcmStatus;
	}

	public int getNotificationLocal() {
		return notificationLocal;
	}

	public boolean isConnected() {
		if (m_handleSession < 0)
			return false;
		// A fresh session record on each call; only the result code counts, 0 meaning the session
		// is up.
		return PPPP_APIs.PPPP_Check(m_handleSession, new st_PPPP_Session()) == 0;
	}

	public boolean isDownload() {
		// Channel 4 is used only for a download.
		return mRecvAVThread != null && m_nAVDataChannel == 4;
	}

	/** True once no thread receives audio/video for this camera any more. */
	public boolean isRecvAVDataExit() {
		return mRecvAVThread == null;
	}

	public boolean isGetRealPic() {
		return m_bGetRealPic;
	}

	/** 0 key accepted; 1 camera answered but refused; -1 / -2 no answer yet. */
	public int isViewPwdOK() {
		return m_bAuthRespFromDev ? (m_bSessionKeyOk ? 0 : 1) : (m_bSessionKeyOk ? -1 : -2);
	}

	public void setPlaybackPause(boolean value) {
		m_bPlaybackPause = value;
	}

	public void setPlaybackEnd(boolean value) {
		m_bPlaybackEnd = value;
	}

	public void setSound(boolean on) {
		m_SoundOn = on;
	}

	public boolean isZenreLin() {
		return false;
	}

	public boolean useBlockStyleAdvanceSetting() {
		return false;
	}

	/** The camera's model family from the model name of its device info. */
	public int getDevMode() {
		String model = strModelOfDevInfo;
		// Tested in this order: names starting DWS or DWH3 are family 1, as is a device id with
		// the DWS_AS prefix.
		if (model.startsWith("DWS") || model.startsWith("DWH3") || getDev_id1().startsWith(PREFIX_DWS_AS))
			return 1;
		if (model.startsWith("DWH5"))
			return 2;
		if (model.startsWith("WAPP"))
			return 3;
		if (model.startsWith("GMAPP"))
			return 4;
		if (model.startsWith("GMPT"))
			return 5;
		return 0;
	}

	public long getTotalReceiveAvData() {
		return totalReceiveAvData;
	}

	public long getAvgReceiveAvDataBps() {
		return avgReceiveAvDataBps;
	}

	public int getVideoFrameCount() {
		return videoFrameCount;
	}

	public int getFifoVideo() {
		return m_fifoVideo.getNum();
	}

	public int getFifoAudio() {
		return m_fifoAudio.getNum();
	}

	public String getRemoteNetInfo() {
		return "\nSession:" + m_handleSession + " mode:" + m_nConnMode + " conn:" + m_nConnInfo;
	}

	// ---------------------------------------------------------------- listeners

	public void regAVListener(IAVListener l) {
		// A listener is held once and null is ignored; listeners are called under this lock, so
		// registering from another thread waits while one is running.
		synchronized (m_avListener) {
			if (l != null && !m_avListener.contains(l))
				m_avListener.addLast(l);
		}
	}

	public void unregAVListener(IAVListener l) {
		synchronized (m_avListener) {
			m_avListener.remove(l);
		}
	}

	public void regRecvIOCtrlListener(IRecvIOCtrlListener l) {
		synchronized (m_recvIOCtrlListener) {
			if (l != null && !m_recvIOCtrlListener.contains(l))
				m_recvIOCtrlListener.addLast(l);
		}
	}

	public void unregRecvIOCtrlListener(IRecvIOCtrlListener l) {
		synchronized (m_recvIOCtrlListener) {
			m_recvIOCtrlListener.remove(l);
		}
	}

	public void regHandleSessionListener(P2PDevHandleSessionListener l) {
		synchronized (m_handleSessionListener) {
			if (l != null && !m_handleSessionListener.contains(l))
				m_handleSessionListener.addLast(l);
		}
	}

	public void unregHandleSessionListener(P2PDevHandleSessionListener l) {
		synchronized (m_handleSessionListener) {
			m_handleSessionListener.remove(l);
		}
	}

	private void updateAVInfo(int infoID, int p1, int p2) {
		// 5006 is a lost session. The close runs on its own thread so the receiving thread that
		// reports it is not held by stopAV's joins.
		if (infoID == 5006) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					abnormalDisconn();
				}
			}).start();
		}
		synchronized (m_avListener) {
			for (IAVListener l : m_avListener)
				l.updateAVInfo(infoID, this, p1, p2);
		}
	}

	private void updateAVInfo2(int infoID, int p1, int p2) {
		synchronized (m_avListener) {
			for (IAVListener l : m_avListener)
				l.updateAVInfo2(infoID, this, p1, p2);
		}
	}

	private void updateVFrame(Bitmap bmp) {
		synchronized (m_avListener) {
			for (IAVListener l : m_avListener)
				l.updateVFrame(bmp, this);
		}
	}

	private void updateRecvIOCtrl(int type, byte[] data) {
		synchronized (m_recvIOCtrlListener) {
			for (IRecvIOCtrlListener l : m_recvIOCtrlListener)
				l.onRecvIOCtrlData(type, this, data);
		}
	}

	private void setHandleSession(int handle) {
		// Both fields always hold the same handle.
		m_handleSession = handle;
		m_sessHandle = handle;
		// Listeners hear every change, including -1 when the session closes.
		synchronized (m_handleSessionListener) {
			for (P2PDevHandleSessionListener l : m_handleSessionListener)
				l.updateHandleSession(this, handle);
		}
	}

	// ---------------------------------------------------------------- connection

	/**
	 * Starts connecting after nWaitTime_ms; the connection is kept (and made again after a
	 * failure) until stopConn. False without a device id or network.
	 */
	public boolean startConn(int nWaitTime_ms) {
		if (m_devID == null || m_devID.length() == 0 || !ms_bNetworkAvailable)
			return false;
		// Only one connect thread runs at a time: a call while it runs keeps the earlier wait time
		// and still returns true.
		synchronized (this) {
			if (mConnectThread == null) {
				mWaitTime_ms = nWaitTime_ms;
				m_bRunning = true;
				mConnectThread = new ConnectThread();
				mConnectThread.start();
			}
		}
		return true;
	}

	/** Drops the session and connects again after nWaitTime_ms. */
	public void reConnect(int nWaitTime_ms) {
		stopConn(true);
		startConn(nWaitTime_ms);
	}

	public int stopConn(boolean bForceClose) {
		// Cleared first, so the connect, receive and play loops stop at their next check.
		m_bRunning = false;
		// The streams stop while the session still exists, so their stop requests can still go
		// out.
		stopAV();
		stopIntercom();
		Thread t;
		synchronized (this) {
			t = mConnectThread;
			mConnectThread = null;
		}
		PPPP_APIs.PPPP_Connect_Break();
		int result = 0;
		// Read once, because abnormalDisconn can set m_handleSession to -1 meanwhile.
		int handle = m_handleSession;
		if (handle >= 0)
			result = bForceClose ? PPPP_APIs.PPPP_ForceClose(handle) : PPPP_APIs.PPPP_Close(handle);
		// Each join waits at most 3 s; a thread still running after that ends on its own once it
		// sees the flags.
		joinQuietly(t);
		joinQuietly(mRecvIOCtrlThread);
		mRecvIOCtrlThread = null;
		// Set only after the joins, so listeners hear -1 last.
		setHandleSession(-1);
		// Cleared so that a new session must authenticate again before any IOCTRL is sent.
		m_bSessionKeyOk = false;
		m_bAuthRespFromDev = false;
		return result;
	}

	/** The session ended on its own: close it, and connect again while the camera is wanted. */
	public void abnormalDisconn() {
		int handle;
		// Under the lock only one caller takes the handle; a second caller sees -1 and returns.
		synchronized (this) {
			handle = m_handleSession;
			if (handle < 0)
				return;
			setHandleSession(-1);
			m_bSessionKeyOk = false;
			m_bAuthRespFromDev = false;
		}
		// With the handle and key flag already cleared, stopAV sends no stop requests here.
		stopAV();
		// While m_bRunning is set, the connect thread sees the handle at -1 and connects again.
		PPPP_APIs.PPPP_ForceClose(handle);
	}

	private static void joinQuietly(Thread t) {
		// The calling thread is never joined, since joining itself would just wait out the full 3
		// s.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(3000);
			} catch (InterruptedException e) {
			}
		}
	}

	private void sleepWhileRunning(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Sleeps in steps of at most 100 ms, so stopConn ends the wait within about 100 ms; an
		// interrupt ends it at once.
		while (m_bRunning && System.currentTimeMillis() < end) {
			try {
				// Math.max keeps each sleep at least 1 ms: 250 ms left gives steps of 100, 100 and
				// 50.
				Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	class ConnectThread extends Thread {
		@Override
		public void run() {
			// The first attempt starts only after the requested delay, unless stopConn comes
			// first.
			sleepWhileRunning(mWaitTime_ms);
			while (m_bRunning) {
				// With a session up the thread only polls; when the session is lost, the handle
				// goes to -1 and the loop connects again.
				if (m_handleSession >= 0) {
					sleepWhileRunning(500);
					if (m_bAuthRespFromDev && !m_bSessionKeyOk)
						break; // wrong view password: no use trying again
					continue;
				}
				// 5001 tells listeners that a connect attempt is starting.
				m_nConnInfo = 5001;
				updateAVInfo(5001, 0, 0);
				// The previous session's key is wiped, so nothing is encrypted with it.
				Arrays.fill(m_bytSessionKey, (byte) 0);
				m_bSessionKeyOk = false;
				m_bAuthRespFromDev = false;
				if (!ms_bNetworkAvailable) {
					m_nConnInfo = 5002;
					updateAVInfo(5002, 0, 0);
					break;
				}
				int handle = PPPP_APIs.PPPP_Connect(m_devID, (byte) 1, 0);
				// stopConn may have run during the blocking connect; a handle that arrives after
				// that is closed, not kept.
				if (!m_bRunning) {
					if (handle >= 0)
						PPPP_APIs.PPPP_Close(handle);
					break;
				}
				if (handle >= 0) {
					st_PPPP_Session sInfo = new st_PPPP_Session();
					if (PPPP_APIs.PPPP_Check(handle, sInfo) == 0)
						m_nConnMode = sInfo.getMode();
					// The XOR key chain starts again for the new session.
					m_nextXorKeyForIO = 2;
					m_nextXorKeyForAudio = 3;
					// The handle is set before the receive thread starts, because that thread runs
					// only while m_handleSession equals its handle.
					setHandleSession(handle);
					mRecvIOCtrlThread = new RecvIOCtrlThread(handle);
					mRecvIOCtrlThread.start();
					continue;
				}
				// -4 / -8: no such device id; -6: the device is not online
				m_nConnInfo = (handle == -4 || handle == -8) ? 5003 : 5005;
				updateAVInfo(m_nConnInfo, handle, 0);
				// An unknown id or an offline device ends the thread; other errors retry after 2.5
				// s.
				if (handle == -4 || handle == -8 || handle == -6)
					break;
				sleepWhileRunning(2500);
			}
			// The field is cleared only if it still names this thread, so a newer connect thread
			// that startConn began is kept.
			synchronized (P2PDev.this) {
				if (mConnectThread == this)
					mConnectThread = null;
			}
		}
	}

	/**
	 * Reads size[0] bytes of a channel into buf, going on after read timeouts while bGoOn says
	 * so. Returns 0, or the PPPP error that ended the read (size[0] then tells what came).
	 */
	private int readFully(int handle, byte channel, byte[] buf, int[] size, Flag bGoOn) {
		int want = size[0];
		int got = 0;
		// Math.max keeps the array non-empty when want is 0; the loop is then skipped.
		byte[] tmp = new byte[Math.max(want, 1)];
		while (got < want) {
			// Asks only for the bytes still missing; n[0] then holds how many came.
			int[] n = { want - got };
			int ret = PPPP_APIs.PPPP_Read(handle, channel, tmp, n, 500);
			// Bytes that came before a timeout or an error are kept.
			System.arraycopy(tmp, 0, buf, got, n[0]);
			got += n[0];
			// Timeouts retry only while the flag is on; clearing it ends the read within about one
			// 500 ms wait, with the timeout code.
			if (ret == PPPP_APIs.ERROR_PPPP_TIME_OUT && bGoOn.on)
				continue;
			if (ret != 0) {
				size[0] = got;
				return ret;
			}
		}
		size[0] = got;
		return 0;
	}

	/**
	 * A stop flag: its owner thread reads it between reads, and other threads clear it.
	 */
	static class Flag {
		volatile boolean on = true;
	}

	/** Reads one packet: returns its stream IO type with the body in body[0], or a PPPP error. */
	private int readPacket(int handle, byte channel, byte[][] body, Flag bGoOn) {
		byte[] headBuf = new byte[AVStreamIOHead.LEN_HEAD];
		int[] size = { AVStreamIOHead.LEN_HEAD };
		int ret = readFully(handle, channel, headBuf, size, bGoOn);
		if (ret != 0)
			return ret;
		AVStreamIOHead head = new AVStreamIOHead();
		head.setData(headBuf);
		// A body can be up to 16,777,215 bytes, as the 3-byte size allows; a size of 0 gives an
		// empty body.
		byte[] data = new byte[head.getDataSize()];
		size[0] = data.length;
		ret = readFully(handle, channel, data, size, bGoOn);
		if (ret != 0)
			return ret;
		body[0] = data;
		// The type comes from one byte, so it is always 0..255.
		return head.getStreamIOType();
	}

	class RecvIOCtrlThread extends Thread {
		final int handle;
		final Flag bRecving = new Flag();

		RecvIOCtrlThread(int handle) {
			this.handle = handle;
		}

		@Override
		public void run() {
			byte[][] body = new byte[1][];
			// The loop ends once the session changes, so a thread from an old session stops by
			// itself.
			while (m_bRunning && m_handleSession == handle) {
				int type = readPacket(handle, (byte) 0, body, bRecving);
				if (type == PPPP_APIs.ERROR_PPPP_TIME_OUT)
					continue;
				if (type < 0) {
					// The loss is reported only for the current, running session; a stop in
					// progress ends quietly.
					if (m_bRunning && m_handleSession == handle) {
						m_nConnInfo = 5006;
						updateAVInfo(5006, type, 0);
					}
					break;
				}
				// Auth packets always come in clear. Any other packet is decrypted in place first,
				// and one that fails to decrypt is dropped without notice.
				if (type == 1) {
					doAuth(body[0]);
				} else if (!enableAES || DecryptPacket(type, body[0], body[0].length) >= 0) {
					doIOCtrl(body[0]);
				}
			}
		}
	}

	private void doAuth(byte[] data) {
		Ex_AuthHead head = new Ex_AuthHead();
		head.setData(data);
		byte[] pwd = getView_pwd().getBytes();
		switch (head.getAuthType()) {
		case 1: {
			// The challenge needs the 16-byte head plus 16 challenge bytes after it.
			if (data.length < 32)
				break;
			byte[] challenge = Arrays.copyOfRange(data, 16, 32);
			// AES output goes into 32 bytes; only the first 16 are sent back.
			byte[] answer = new byte[32];
			if (AESCodec.AES_Encrypt(128, challenge, 16, pwd, pwd.length, answer) > 0)
				sendIOCtrl(m_handleSession, 2, answer, 16, 1);
			break;
		}
		case 3:
			if (head.getDataSize() >= 16 && data.length >= 32) {
				byte[] key = Arrays.copyOfRange(data, 16, 32);
				if (AESCodec.AES_Decrypt(128, key, 16, pwd, pwd.length, m_bytSessionKey) > 0) {
					// Set before the two requests below, because sendIOCtrl refuses non-auth
					// packets until the key is marked good.
					m_bSessionKeyOk = true;
					m_bAuthRespFromDev = true;
					m_nConnInfo = 5099;
					sendIOCtrl_fetchFunctionStatus();
					sendIOCtrl_fetchDeviceStatus();
					updateAVInfo(5099, m_handleSession, 0);
					// 5009 is sent only on the change from 0 to 1, and 5010 only on the change
					// back, so listeners hear each change once.
					if (authorization == 0) {
						authorization = 1;
						updateAVInfo(5009, 0, 0);
					}
				}
			}
			break;
		case 4:
			// m_bSessionKeyOk stays false, and the connect thread then stops trying.
			m_nConnInfo = 5004;
			m_bAuthRespFromDev = true;
			updateAVInfo(5004, m_handleSession, 0);
			if (authorization == 1) {
				authorization = 0;
				updateAVInfo(5010, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	private void doIOCtrl(byte[] data) {
		AVIOCtrlHead head = new AVIOCtrlHead();
		head.setData(data, 0);
		int size = head.getDataSize();
		// A negative size, or one larger than the packet holds, drops the packet before any
		// listener hears of it.
		if (size < 0 || data.length - AVIOCtrlHead.LEN_HEAD < size)
			return;
		// The payload is exactly size bytes; any bytes after it are ignored.
		byte[] payload = Arrays.copyOfRange(data, AVIOCtrlHead.LEN_HEAD, AVIOCtrlHead.LEN_HEAD + size);
		switch (head.getIOCtrlType()) {
		case 6:
			// Shorter device info changes no state here, but it still reaches the listeners.
			if (size >= 56) {
				Ex_IOCTRLDeviceInfoResp devInfo = new Ex_IOCTRLDeviceInfoResp();
				devInfo.setData(payload, 0);
				setModelOfDevInfo(devInfo.getModel());
				m_bManuRecStatus = devInfo.getTotal() > 0;
				cameraFw = devInfo.getFWVersion();
			}
			break;
		case 8:
			if (size >= 12) {
				int cmd = new Ex_IOCTRLPlayRecordResp(payload, 0).getCmd();
				// 20 marks the end of a finished download, so its file gets its final name; 19
				// cancels it. This runs on the control receiving thread, which can wait up to
				// about 3 s for the drain and 3 s for the join.
				if (cmd == 20) {
					m_bDownloadEnd = true;
					manual_stopDownload(false);
				} else if (cmd == 19) {
					manual_stopDownload(true);
				}
			}
			break;
		case 12:
			mEventReportedCount++;
			break;
		case 18:
			if (size >= 8) {
				m_bEmailAlert = payload[0] != 0;
				m_bEventNotify = payload[1] != 0;
				m_bAutoDelRec = payload[3] != 0;
				m_bSoftAP = payload[4] != 0;
			}
			break;
		case 72:
			if (size >= 1) {
				gcmStatus = payload[0];
				notificationLocal = size >= 2 ? payload[1] : 0;
			}
			break;
		case 187:
		case 189:
			if (size >= Ex_IOCTRLArmSetting.LEN_HEAD) {
				Ex_IOCTRLArmSetting arm = new Ex_IOCTRLArmSetting();
				arm.setData(payload);
				// A 187 answer changes the arm state only when it reports authorized; a 189 answer
				// always does.
				if (head.getIOCtrlType() == 189 || arm.isAuthorized())
					amarmStatus = arm.getEnable() ? 1 : 0;
			}
			break;
		default:
			break;
		}
		// Every packet that passes the size check reaches the listeners, whether or not its type
		// is known.
		updateRecvIOCtrl(head.getIOCtrlType(), payload);
	}

	// ---------------------------------------------------------------- packets

	/**
	 * Sends one IOCTRL (stream IO type 4) or auth (type 1) packet on channel 0. -5000 for bad
	 * arguments, -5001 before the session key except for auth.
	 */
	private int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pDataBuf, int nDataSize, int nStreamIOType) {
		if (nDataSize < 0 || nIOCtrlType < 0 || handleSession < 0)
			return -5000;
		// Auth packets must go out before any key exists; everything else waits for the key.
		if (nStreamIOType != 1 && !m_bSessionKeyOk)
			return -5001;
		// The packet is the 4-byte stream head, the 16-byte IOCTRL head, then the payload: an
		// 8-byte payload gives 28 bytes.
		byte[] tmpBuf = new byte[nDataSize + 20];
		// Writes size + 16 into bytes 0..3; byte 3 is then overwritten by the type, which is why
		// only 3 bytes carry the size.
		System.arraycopy(Packet.intToByteArray_Little(nDataSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = (byte) nStreamIOType;
		// The IOCTRL type occupies bytes 4..5, low byte first: 40964 (0xA004) goes out as 04 A0.
		tmpBuf[4] = (byte) nIOCtrlType;
		tmpBuf[5] = (byte) (nIOCtrlType >>> 8);
		// pDataBuf must hold at least nDataSize bytes; its size goes in the IOCTRL head bytes
		// 2..3, 16 bits.
		if (pDataBuf != null) {
			tmpBuf[6] = (byte) nDataSize;
			tmpBuf[7] = (byte) (nDataSize >>> 8);
			System.arraycopy(pDataBuf, 0, tmpBuf, 20, nDataSize);
		}
		// Auth packets are never encrypted.
		if (enableAES && nStreamIOType != 1)
			EncryptPacket(tmpBuf, tmpBuf.length);
		return PPPP_APIs.PPPP_Write(handleSession, (byte) 0, tmpBuf, tmpBuf.length);
	}

	private int sendIOCtrl(int type, byte[] data) {
		return sendIOCtrl(m_handleSession, type, data, data == null ? 0 : data.length, 4);
	}

	/**
	 * XORs the payload after the 16-byte head with the head's key byte (packet byte 8), then
	 * AES-encrypts the head (packet bytes 4..19) with the session key.
	 */
	void EncryptPacket(byte[] bytPacket, int packetLen) {
		// Every packet built here holds both heads, at least 20 bytes; a shorter one is left as it
		// is.
		if (packetLen < 20)
			return;
		AVStreamIOHead streamIO = new AVStreamIOHead();
		streamIO.setData(bytPacket);
		int dataSize;
		// Audio frames carry XOR key 0, so the XOR below leaves their data unchanged and only the
		// head is encrypted.
		if (streamIO.getStreamIOType() == 3) {
			AVFrameHead frameHead = new AVFrameHead();
			frameHead.setData(bytPacket, 4);
			dataSize = frameHead.getDataSize();
			bytPacket[8] = 0;
			m_nextXorKeyForAudio = (byte) (bytPacket[0] ^ (bytPacket[8] & 0xff));
		} else {
			AVIOCtrlHead ioHead = new AVIOCtrlHead();
			ioHead.setData(bytPacket, 4);
			dataSize = ioHead.getDataSize();
			// The key byte is chained: the next key is this packet's low size byte XOR this key,
			// so size 0x18 with key 2 gives 0x1A.
			bytPacket[8] = m_nextXorKeyForIO;
			m_nextXorKeyForIO = (byte) (bytPacket[0] ^ (bytPacket[8] & 0xff));
		}
		// Only dataSize bytes after the heads are XORed, and never past packetLen.
		for (int i = 20; i < dataSize + 20 && i < packetLen; i++)
			bytPacket[i] = (byte) (bytPacket[i] ^ bytPacket[8]);
		// The XOR comes first because the key byte travels inside the head: the receiver must
		// decrypt the head to learn it.
		byte[] in = Arrays.copyOfRange(bytPacket, 4, 20);
		byte[] out = new byte[32];
		if (AESCodec.AES_Encrypt(128, in, 16, m_bytSessionKey, 16, out) > 0)
			System.arraycopy(out, 0, bytPacket, 4, 16);
	}

	/**
	 * Undoes EncryptPacket on a packet body (without its stream head) of stream IO type index:
	 * 2, 3 and 5 carry a frame head, 4 an IOCTRL head. Returns 0, or -1 / -2 when it cannot.
	 */
	int DecryptPacket(int index, byte[] bytPacket, int packetLen) {
		if (index != 2 && index != 3 && index != 4 && index != 5)
			return -1;
		// A body needs at least its 16-byte head.
		if (packetLen < 16)
			return -2;
		byte[] out = new byte[32];
		// Only the first 16 bytes are decrypted, exactly one AES block.
		if (AESCodec.AES_Decrypt(128, Arrays.copyOf(bytPacket, 16), 16, m_bytSessionKey, 16, out) <= 0)
			return -2;
		int dataSize;
		byte key;
		if (index == 4) {
			AVIOCtrlHead head = new AVIOCtrlHead();
			head.setData(out, 0);
			dataSize = head.getDataSize();
			key = head.getXorKey();
		} else {
			AVFrameHead head = new AVFrameHead();
			head.setData(out, 0);
			dataSize = head.getDataSize();
			key = head.getXorKey();
		}
		// The decrypted size must account for the whole body, 16 + dataSize == packetLen;
		// otherwise the bytes are left untouched and the caller drops the packet.
		if (dataSize + 16 != packetLen)
			return -2;
		// Written back only after the check, so a rejected packet keeps its original bytes.
		System.arraycopy(out, 0, bytPacket, 0, 16);
		for (int i = 16; i < packetLen; i++)
			bytPacket[i] = (byte) (bytPacket[i] ^ key);
		return 0;
	}

	// ---------------------------------------------------------------- requests

	public int sendIOCtrl_outer(int ioCmd, byte[] btData, int nSize) {
		// Without a key this returns -5000 here, where sendIOCtrl itself would return -5001.
		if (m_handleSession < 0 || !m_bSessionKeyOk)
			return -5000;
		return sendIOCtrl(m_handleSession, ioCmd, btData, nSize, 4);
	}

	/** 9: [action, mode, 0 x 6]. */
	public int sendIOCtrl_PTAction(int action, int mode) {
		byte[] cmd = new byte[8];
		cmd[0] = (byte) action;
		cmd[1] = (byte) mode;
		return sendIOCtrl(9, cmd);
	}

	/** 7: Ex_IOCTRLPlayRecord for the camera index and start time of the playback. */
	public int sendIOCtrl_playback(int cmd) {
		// Allowed only while a playback (channel 3) is running.
		if (m_handleSession < 0 || !m_bSessionKeyOk || m_nAVDataChannel != 3)
			return -5000;
		return sendIOCtrl(7, Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, cmd, m_playbackUTCTime));
	}

	/** 2 and 4 (video and audio stop) for the shown camera, 1 and 3 (start) for the new one. */
	public void sendIOCtrl_chgCamIndex(int camIndexNew, boolean openAudio) {
		// Nothing is sent when the camera asked for is already the shown one.
		if (m_handleSession < 0 || !m_bSessionKeyOk || m_nCurCamIndex == camIndexNew)
			return;
		// -1 means no camera is shown yet, so there is nothing to stop.
		if (m_nCurCamIndex >= 0) {
			byte[] old = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
			sendIOCtrl(2, old);
			if (openAudio)
				sendIOCtrl(4, old);
		}
		// A negative new index stops the old streams but leaves m_nCurCamIndex on the old camera.
		if (camIndexNew >= 0) {
			m_nCurCamIndex = camIndexNew;
			byte[] st = new Ex_IOCTRLAVStream(camIndexNew).getBytes();
			sendIOCtrl(1, st);
			if (openAudio)
				sendIOCtrl(3, st);
		}
	}

	/** 23 (set video parameter): [camera, 1 = quality given, quality, 0 ...]. */
	public int sendIOCtrl_chgQuality(int quality) {
		byte[] data = new byte[8];
		// Before any camera is chosen (-1), the request goes to camera 0.
		data[0] = (byte) Math.max(m_nCurCamIndex, 0);
		data[1] = 1;
		data[2] = (byte) quality;
		return sendIOCtrl(23, data);
	}

	/** 23 (set video parameter): [camera, 3 = quality and orientation given, quality, orientation, 0 ...]. */
	public int sendIOCtrl_PlayVideo(int camIndex, int quality, int orientation) {
		byte[] data = new byte[8];
		data[0] = (byte) camIndex;
		data[1] = 3;
		data[2] = (byte) quality;
		data[3] = (byte) orientation;
		return sendIOCtrl(23, data);
	}

	/** 47: the admin password in 32 bytes; answered by 48. */
	public int sendIOCtrl_loginAdmin(byte[] password) {
		return sendIOCtrl(47, passwords(password, null));
	}

	/** 47 with an empty password: ends the admin login. */
	public int sendIOCtrl_logoutAdmin() {
		return sendIOCtrl(47, new byte[32]);
	}

	/** 49: old admin password, new one, 32 bytes each; answered by 50. */
	public int sendIOCtrl_changeAdminPassword(byte[] oldPassword, byte[] newPassword) {
		return sendIOCtrl(49, passwords(oldPassword, newPassword));
	}

	/** 21: old view password, new one, 32 bytes each; answered by 22. */
	public int sendIOCtrl_changePassword(byte[] oldPassword, byte[] newPassword) {
		return sendIOCtrl(21, passwords(oldPassword, newPassword));
	}

	private static byte[] passwords(byte[] first, byte[] second) {
		byte[] data = new byte[second == null ? 32 : 64];
		// At most 31 bytes of each password are copied, so every 32-byte slot ends in a zero byte.
		System.arraycopy(first, 0, data, 0, Math.min(first.length, 31));
		if (second != null)
			System.arraycopy(second, 0, data, 32, Math.min(second.length, 31));
		return data;
	}

	/** 186: Ex_IOCTRLArmSetting with the arm flag and the admin password; answered by 187. */
	public int sendIOCtrl_ArmSetting(boolean arm, String adminPassword) {
		// A null password is sent as "".
		return sendIOCtrl(186, new Ex_IOCTRLArmSetting().getBytes(arm, adminPassword == null ? "" : adminPassword));
	}

	/** 188, no payload; answered by 189 (Ex_IOCTRLArmSetting). */
	public int sendIOCtrl_fetchArmSetting() {
		return sendIOCtrl(188, null);
	}

	/** 17, no payload; answered by 18. */
	public int sendIOCtrl_fetchFunctionStatus() {
		return sendIOCtrl(17, null);
	}

	/** 5, no payload; answered by 6 (Ex_IOCTRLDeviceInfoResp). */
	public int sendIOCtrl_fetchDeviceStatus() {
		return sendIOCtrl(5, null);
	}

	/** 13: [on, 0, 0, 0]; answered by 14. */
	public int sendIOCtrl_setEmailAlert(boolean on) {
		int ret = sendIOCtrl(13, new byte[] { (byte) (on ? 1 : 0), 0, 0, 0 });
		// The local flag follows once the request is written, before the camera answers.
		if (ret >= 0)
			m_bEmailAlert = on;
		return ret;
	}

	/** 15: [on, 0, 0, 0]; answered by 16. */
	public int sendIOCtrl_setEventNotify(boolean on) {
		int ret = sendIOCtrl(15, new byte[] { (byte) (on ? 1 : 0), 0, 0, 0 });
		if (ret >= 0)
			m_bEventNotify = on;
		return ret;
	}

	/** 71, no payload; answered by 72. */
	public int sendIOCtrl_fetchEventNotifyAPNS() {
		return sendIOCtrl(71, null);
	}

	/** 69: [on, local notification type, 0, 0]; answered by 70. */
	public int sendIOCtrl_setEventNotifyAPNS(boolean on, int local) {
		int ret = sendIOCtrl(69, new byte[] { (byte) (on ? 1 : 0), (byte) local, 0, 0 });
		if (ret >= 0)
			gcmStatus = on ? 1 : 0;
		return ret;
	}

	/** 162: Ex_IOCTRLMotionMask query; answered by 163. */
	public int sendIOCtrl_fetchMotionMaskStatus() {
		return sendIOCtrl(162, Ex_IOCTRLMotionMask.getByteToQueryStatus());
	}

	/** 160: Ex_IOCTRLMotionMask with the day and night masks; answered by 161. */
	public int sendIOCtrl_setMotionMaskBits(int day, int night) {
		return sendIOCtrl(160, new Ex_IOCTRLMotionMask(day, night).getByte());
	}

	/** 229: Ex_IOCTRLPrivateMask query; answered by 230. */
	public int sendIOCtrl_fetchPrivateMaskStatus() {
		return sendIOCtrl(229, Ex_IOCTRLPrivateMask.getByteToQueryStatus());
	}

	/** 227: Ex_IOCTRLPrivateMask with the colour and the mask cells. */
	public int sendIOCtrl_setPrivateMaskBits(byte r, byte g, byte b, byte[] mask) {
		Ex_IOCTRLPrivateMask pm = new Ex_IOCTRLPrivateMask();
		pm.setColor(r, g, b);
		pm.setMask(mask);
		return sendIOCtrl(227, pm.getBytes());
	}

	/** 32780, no payload; answered by 32781 (Ex_IOCTRLROI). */
	public int sendIOCtrl_fetchRoiCoordinateStatus() {
		return sendIOCtrl(32780, null);
	}

	/** 32778: Ex_IOCTRLROI bytes; answered by 32779. */
	public int sendIOCtrl_setRoiRectangleCoordinates(byte[] roi) {
		return sendIOCtrl(32778, roi);
	}

	/** 114: Ex_IOCTRLTimestamp query; answered by 115. */
	public int sendIOCtrl_fetchTimeStampStatus() {
		return sendIOCtrl(114, Ex_IOCTRLTimestamp.getByteToQueryStatus());
	}

	/** 112: Ex_IOCTRLTimestamp with the settings; answered by 113. */
	public int sendIOCtrl_setTimeStampFeatures(boolean enable, int position, int boardColor, int fontColor, int osdFormat) {
		return sendIOCtrl(112, new Ex_IOCTRLTimestamp(enable, position, boardColor, fontColor, osdFormat).getBytes());
	}

	/** 27: [1 = scan again, 0, 0, 0]; answered by 28 (a count and Ex_SWifiAp entries). */
	public int sendIOCtrl_fetchWifiStatus(boolean scan) {
		return sendIOCtrl(27, new byte[] { (byte) (scan ? 1 : 0), 0, 0, 0 });
	}

	/** 29: Ex_IOCTRLSetWifiReq; answered by 30. */
	public int sendIOCtrl_connectWifiAp(Ex_SWifiAp ap, byte[] password) {
		return sendIOCtrl(29, Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, password));
	}

	/** 10: Ex_IOCTRLListEventReq for all events of the camera in the time span; answered by 11. */
	public int sendIOCtrl_fetchEvents(int camIndex, long startTime, long endTime) {
		return sendIOCtrl(10, Ex_IOCTRLListEventReq.parseContent(camIndex, startTime, endTime, (byte) 0, (byte) 0));
	}

	/** 108: Ex_IOCTRLRemoveEventReq for the event at utcTime; answered by 109 (Ex_IOCTRLRemoveEventResp). */
	public int sendIOCtrl_removeEventAt(int camIndex, long utcTime) {
		return sendIOCtrl(108, Ex_IOCTRLRemoveEventReq.parseConent(camIndex, utcTime, (byte) 0, 1));
	}

	/** 106: Ex_IOCTRLRemoveEventListReq for the time span; answered by 107. */
	public int sendIOCtrl_removeEventAt(int camIndex, long startTime, long endTime) {
		return sendIOCtrl(106, Ex_IOCTRLRemoveEventListReq.parseConent(camIndex, startTime, endTime, (byte) 0, (byte) 1));
	}

	/** 180, no payload; answered by 181 (Ex_IOCTRLSensorSetup list). */
	public int sendIOCtrl_fetchSensorList() {
		return sendIOCtrl(180, null);
	}

	/** 210, no payload; answered by 211 (Ex_IOCTRLLIGHTING). */
	public int sendIOCtrl_fetchLightingSetting() {
		return sendIOCtrl(210, null);
	}

	/** 208: Ex_IOCTRLLIGHTING bytes; answered by 209. */
	public int sendIOCtrl_LightingControl(byte[] lighting) {
		return sendIOCtrl(208, lighting);
	}

	/** 192 (GPIO): byte 7 mode 0 = ask; answered by 193 (Ex_IOCTRLLightResp). */
	public int sendIOCtrl_fetchLightSetting() {
		return sendIOCtrl(192, new byte[8]);
	}

	/** 192 (GPIO): [on, 0 ..., mode 1 = switch]. */
	public int sendIOCtrl_LightControl(boolean on) {
		byte[] data = new byte[8];
		data[0] = (byte) (on ? 1 : 0);
		data[7] = 1;
		return sendIOCtrl(192, data);
	}

	/** 192 (GPIO): [on, 0 ..., mode 2 = automatic light]. */
	public int sendIOCtrl_LightAuto(boolean on) {
		byte[] data = new byte[8];
		data[0] = (byte) (on ? 1 : 0);
		data[7] = 2;
		return sendIOCtrl(192, data);
	}

	/** 213, no payload; answered by 214 (byte 0: 1 = siren on). */
	public int sendIOCtrl_fetchSirenStatus() {
		return sendIOCtrl(213, null);
	}

	/** 212: [1 = sound the siren, 0 = stop, 0, 0]. */
	public int sendIOCtrl_InstantAlarm(int on) {
		return sendIOCtrl(212, new byte[] { (byte) on, 0, 0, 0 });
	}

	/** 142: [door, 0, 0, 0, password (32 bytes)]; answered by 143 (byte 2: 1 = opened). */
	public int sendIOCtrl_unlockDoor(int door, byte[] password) {
		byte[] data = new byte[36];
		data[0] = (byte) door;
		if (password != null)
			System.arraycopy(password, 0, data, 4, Math.min(password.length, 31));
		return sendIOCtrl(142, data);
	}

	/** 40448: [camera (4 bytes)]; answered by 40448 (Ex_IOCTRLRemoteCameraBatteryResp). */
	public int sendIOCtrl_fetchRemoteCameraBatteryInfo(int camIndex) {
		// The index goes out as 4 little-endian bytes.
		return sendIOCtrl(40448, Packet.intToByteArray_Little(camIndex));
	}

	/** 40964: [camera (4 bytes)]; answered by 40964 (Ex_IOCTRLRemoteCameraParameters). */
	public int sendIOCtrl_fetchRemoteCameraParameters(int camIndex) {
		return sendIOCtrl(40964, Packet.intToByteArray_Little(camIndex));
	}

	/** 81: Ex_IOCTRLCustomName with the nickname; answered by 82. */
	public int sendIOCtrl_NickName(String name) {
		return sendIOCtrl(81, new Ex_IOCTRLCustomName().getByteCustomName("", name == null ? "" : name));
	}

	/** 154: [0 x 4]: the camera moves to its next melody. */
	public int sendIOCtrl_toggleMelodyTrack() {
		return sendIOCtrl(154, new byte[4]);
	}

	/** 73: [0 x 4]: the camera moves to its next melody volume. */
	public int sendIOCtrl_toggleMelodyVolume() {
		return sendIOCtrl(73, new byte[4]);
	}

	/** 39: [storage 0 (4 bytes)]: format the SD card; answered by 40. */
	public int sendIOCtrl_setSDCardToErase() {
		return sendIOCtrl(39, new byte[4]);
	}

	public int manuRecStart() {
		// Needs a session and the network; the camera index falls back to 0 before one is chosen.
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		return sendIOCtrl(41, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
	}

	public int manuRecStop() {
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		return sendIOCtrl(42, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
	}

	// ---------------------------------------------------------------- streams

	/**
	 * Starts a stream: nAVChannel 1 live, 2 playback from playbackUTCTime, 3 download of the
	 * recording at playbackUTCTime. Video is shown on the surface given to setSurface when
	 * bSurfaceDecode is set, else handed to the AV listeners as bitmaps.
	 */
	public void startAV(int nAVChannel, int nQuality, int nCamIndex, long playbackUTCTime, boolean bOpenAudio, boolean bSurfaceDecode) {
		startAV(nAVChannel, nQuality, nCamIndex, playbackUTCTime, 0, bOpenAudio, bSurfaceDecode);
	}

	/** The live view form: eventType is sent as the audio-notify byte of the start request. */
	public void startAV(int nAVChannel, int nQuality, int nCamIndex, int state, int eventType, boolean bOpenAudio, boolean bSurfaceDecode) {
		// state takes the place of playbackUTCTime; on channel 1, startStream sets
		// m_playbackUTCTime to 0 anyway.
		startAV(nAVChannel, nQuality, nCamIndex, (long) state, eventType, bOpenAudio, bSurfaceDecode);
	}

	private void startAV(final int nAVChannel, final int nQuality, final int nCamIndex, final long playbackUTCTime,
			final int eventType, final boolean bOpenAudio, final boolean bSurfaceDecode) {
		// a picture grab still held (a sensor camera's keeps it until stopped) would take the stream's first frame
		if (m_bGetRealPic)
			stopGetOnePicFromRealStream();
		// With the key ready, the stream starts on this thread.
		if (m_bSessionKeyOk) {
			startStream(nAVChannel, nQuality, nCamIndex, playbackUTCTime, eventType, bOpenAudio, bSurfaceDecode);
			return;
		}
		// still connecting: the stream starts once the camera has accepted the view password
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits at most 100 steps of 100 ms (10 s) for the camera's answer; startStream
				// then checks the key again and does nothing if it was refused or never came.
				for (int i = 0; i < 100 && m_bRunning && !m_bSessionKeyOk && !m_bAuthRespFromDev; i++)
					sleepWhileRunning(100);
				startStream(nAVChannel, nQuality, nCamIndex, playbackUTCTime, eventType, bOpenAudio, bSurfaceDecode);
			}
		}).start();
	}

	private synchronized void startStream(int nAVChannel, int nQuality, int nCamIndex, long playbackUTCTime, int eventType,
			boolean bOpenAudio, boolean bSurfaceDecode) {
		// Only one stream at a time: while a receive thread runs (a stream, a download or a
		// picture grab), the call does nothing.
		if (mRecvAVThread != null || m_handleSession < 0 || !m_bSessionKeyOk)
			return;
		// nAVChannel 2 maps to channel 3 and 3 to channel 4; any other value maps to live channel
		// 1.
		byte channel = nAVChannel == 2 ? (byte) 3 : nAVChannel == 3 ? (byte) 4 : (byte) 1;
		// Frames left from a previous stream are dropped before the new receive thread fills the
		// queues.
		m_fifoVideo.removeAll();
		m_fifoAudio.removeAll();
		m_fifoFile.removeAll();
		m_nAVDataChannel = channel;
		m_nCurCamIndex = nCamIndex;
		m_playbackUTCTime = channel == 1 ? 0 : playbackUTCTime;
		m_bPlaybackEnd = false;
		this.bSurfaceDecode = bSurfaceDecode;
		videoFrameCount = 0;
		// The receive and play threads start before the start request, so the first frames already
		// have a reader.
		mRecvAVThread = new RecvAVThread(m_handleSession, channel);
		mRecvAVThread.start();
		// A download has no play thread, since its data goes straight to the file.
		if (channel != 4) {
			mPlayThread = new PlayThread();
			mPlayThread.start();
		}
		if (channel == 1) {
			sendIOCtrl(1, new Ex_IOCTRLAVStream(nCamIndex, nQuality, eventType).getBytes());
			if (bOpenAudio)
				audioStart();
		} else if (channel == 3) {
			sendIOCtrl_playback(0);
		} else {
			// Command 16 asks for the recording at playbackUTCTime as a file.
			sendIOCtrl(7, Ex_IOCTRLPlayRecord.parseConent(nCamIndex, nCamIndex, 16, playbackUTCTime));
		}
	}

	public int stopAV() {
		m_bPlaybackPause = false;
		RecvAVThread recv;
		PlayThread play;
		// Taken and cleared under the lock, so only one caller stops a given stream.
		synchronized (this) {
			recv = mRecvAVThread;
			play = mPlayThread;
			mRecvAVThread = null;
			mPlayThread = null;
		}
		// With nothing running, this returns 0 when a session exists and -5000 when none does.
		if (recv == null)
			return m_handleSession < 0 ? -5000 : 0;
		// Stop requests go first, while the session can still carry them; a download (channel 4)
		// gets none here.
		if (m_bSessionKeyOk && m_handleSession >= 0) {
			byte[] st = new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes();
			if (recv.channel == 1) {
				sendIOCtrl(2, st);
				sendIOCtrl(4, st);
			} else if (recv.channel == 3) {
				sendIOCtrl_playback(3);
			}
		}
		// A reader blocked in PPPP_Read sees the flag after its current 500 ms wait at most.
		recv.bRecving.on = false;
		if (play != null)
			play.bPlaying = false;
		joinQuietly(recv);
		joinQuietly(play);
		// A download still open is closed without its final name, so its .tmp file stays.
		closeDownloadFile(false);
		deinitAudioDev();
		if (mHwDecoder != null) {
			mHwDecoder.uninit();
			mHwDecoder = null;
		}
		m_fifoVideo.removeAll();
		m_fifoAudio.removeAll();
		// The grab flag is cleared so that a later start does not stop this grab again.
		m_bGetRealPic = false;
		return 0;
	}

	/** Ends a download; a finished one (m_bDownloadEnd) gets its final name. */
	public void manual_stopDownload(boolean bManualCancel) {
		// Command 19 tells the camera to cancel the download.
		if (bManualCancel && m_bSessionKeyOk && m_handleSession >= 0)
			sendIOCtrl(7, Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, 19, m_playbackUTCTime));
		RecvAVThread recv = mRecvAVThread;
		if (recv != null && recv.channel == 4) {
			// a finished download first takes in the file data still waiting on its channel
			int[] writeSize = new int[1], readSize = { 1 };
			// Only for a finished download: polls every 10 ms, at most 300 times (about 3 s),
			// until readSize reports 0.
			for (int i = 0; !bManualCancel && readSize[0] > 0 && i < 300; i++) {
				if (PPPP_APIs.PPPP_Check_Buffer(recv.handle, recv.channel, writeSize, readSize) != 0)
					break;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
			recv.bRecving.on = false;
			// When called from the download thread itself, after a failed write, that thread is
			// not joined.
			if (recv != Thread.currentThread())
				joinQuietly(recv);
			synchronized (this) {
				// The field is cleared only if it still names this download, so a stream started
				// since is kept.
				if (mRecvAVThread == recv)
					mRecvAVThread = null;
			}
		}
		// The file gets its final name only when the camera reported the end and nobody cancelled.
		closeDownloadFile(m_bDownloadEnd && !bManualCancel);
	}

	private synchronized void closeDownloadFile(boolean complete) {
		if (m_FileOutput == null)
			return;
		try {
			m_FileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_FileOutput = null;
		if (complete) {
			File tmp = new File(getStoragePath() + getDownloadVideoTempName());
			// The temporary name is swapped for the final one, with the extension from
			// getVideoSubName.
			tmp.renameTo(new File(getStoragePath() + getVideoFileName(m_playbackUTCTime) + mParam.getVideoSubName()));
		}
	}

	/** 1: video start for the shown camera. */
	public int videoStart() {
		return sendIOCtrl(1, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
	}

	/** 2: video stop for the shown camera. */
	public int videoStop() {
		return sendIOCtrl(2, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
	}

	/** 3: audio start for the shown camera; the sound is played. */
	public int audioStart() {
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		// Turning audio on also lets received audio into the queue again.
		m_SoundOn = true;
		return sendIOCtrl(3, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
	}

	/** 4: audio stop for the shown camera. */
	public int audioStop() {
		if (m_handleSession < 0)
			return -5000;
		m_SoundOn = false;
		// Queued audio is dropped so that old sound does not play when audio is turned back on.
		m_fifoAudio.removeAll();
		return sendIOCtrl(4, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
	}

	/** 19 (speaker start), then the microphone goes to the camera as ADPCM audio frames on channel 1. */
	public int sendIOCtrl_intercomStart() {
		int ret = sendIOCtrl(19, new Ex_IOCTRLAVStream(Math.max(m_nCurCamIndex, 0)).getBytes());
		// The microphone thread starts only after the speaker request was written, and only once.
		if (ret >= 0) {
			synchronized (this) {
				if (mIntercomThread == null) {
					mIntercomThread = new IntercomThread();
					mIntercomThread.start();
				}
			}
		}
		return ret;
	}

	public int sendIOCtrl_intercomStop() {
		return stopSpeaking(Math.max(m_nCurCamIndex, 0));
	}

	/** Stops the microphone and sends 20 (speaker stop) for the camera. */
	public int stopSpeaking(int camIndex) {
		// The microphone stops first (a join of up to 3 s), so no audio frame follows the stop
		// request.
		stopIntercom();
		return sendIOCtrl(20, new Ex_IOCTRLAVStream(camIndex).getBytes());
	}

	private void stopIntercom() {
		IntercomThread t;
		synchronized (this) {
			t = mIntercomThread;
			mIntercomThread = null;
		}
		if (t != null) {
			t.bTalking = false;
			joinQuietly(t);
		}
	}

	public void setSurface(Surface surface) {
		setSurface(surface, 1920, 1080);
	}

	public synchronized void setSurface(Surface surface, int width, int height) {
		// A new surface drops the hardware decoder; the next frame builds one for the new surface.
		if (mHwDecoder != null) {
			mHwDecoder.uninit();
			mHwDecoder = null;
		}
		mSurface = surface;
	}

	/**
	 * Grabs one picture from the live stream: the first key frame is kept, the video stopped
	 * and IOCTRL listeners get type 5215 with the frame; decodeSnapshot then makes the bitmap.
	 */
	public int startGetOnePicFromRealStream() {
		// A grab already running counts as success.
		if (m_bGetRealPic)
			return 0;
		if (m_handleSession < 0 || !m_bSessionKeyOk)
			return -5000;
		synchronized (this) {
			// -5001 while another stream holds the receive thread.
			if (mRecvAVThread != null)
				return -5001;
			m_bGetRealPic = true;
			// The grab always uses the live channel.
			m_nAVDataChannel = 1;
			mRecvAVThread = new RecvAVThread(m_handleSession, (byte) 1);
			mRecvAVThread.start();
		}
		// The video start request goes out after the receive thread is already reading.
		return videoStart();
	}

	public void stopGetOnePicFromRealStream() {
		if (m_bGetRealPic)
			stopAV();
	}

	/** The surface a snapshot is also drawn on. */
	public synchronized void initHwSnapshot(Surface surface, int width, int height) {
		mSnapshotSurface = surface;
		mSnapshotWidth = width;
		mSnapshotHeight = height;
	}

	/** Decodes the last grabbed key frame into the snapshot bitmap (and onto the snapshot surface). */
	public synchronized Bitmap decodeSnapshot() {
		byte[] frame = snapshotFrame;
		if (frame == null)
			return snapshot;
		Bitmap bmp = decodeToBitmap(SynchronizedH264Decoder.TYPE_SNAPSHOT, frame, frame.length);
		if (bmp != null)
			snapshot = bmp;
		if (mSnapshotSurface != null) {
			HwH264Decoder dec = new HwH264Decoder();
			// The decoder gets at least 640x480, is built for this one frame, and is released
			// right after.
			if (dec.init(mSnapshotSurface, Math.max(mSnapshotWidth, 640), Math.max(mSnapshotHeight, 480))) {
				dec.decodeFrame(frame, 0);
				dec.uninit();
			}
		}
		return snapshot;
	}

	private byte[] out_bmp565 = null;

	private Bitmap decodeToBitmap(int decodeType, byte[] frame, int size) {
		int[] par = new int[4];
		// Locked on the decoder class: the decoder instance is shared, and the buffer must be
		// copied into the bitmap before another decode overwrites it.
		synchronized (SynchronizedH264Decoder.class) {
			if (out_bmp565 == null)
				out_bmp565 = new byte[MAX_FRAMEBUF];
			int ret = mH264Decoder.H264Decode(m_devID, decodeType, out_bmp565, frame, size, par);
			// par[2] and par[3] are the picture's width and height; a failed decode or a zero size
			// gives null.
			if (ret < 0 || par[0] <= 0 || par[2] <= 0 || par[3] <= 0)
				return null;
			Bitmap bmp = Bitmap.createBitmap(par[2], par[3], Bitmap.Config.RGB_565);
			try {
				// 2 bytes a pixel: a 640x480 picture takes 614,400 bytes of the buffer.
				bmp.copyPixelsFromBuffer(ByteBuffer.wrap(out_bmp565, 0, par[2] * par[3] * 2));
			} catch (RuntimeException e) {
				// a host whose bitmaps take 4-byte pixels only
				int[] argb = new int[par[2] * par[3]];
				for (int i = 0; i < argb.length; i++) {
					// A little-endian RGB_565 pixel: each field moves to the top of its 8-bit
					// channel, so white 0xFFFF becomes 0xFFF8FCF8.
					int px = (out_bmp565[2 * i] & 0xff) | ((out_bmp565[2 * i + 1] & 0xff) << 8);
					argb[i] = 0xff000000 | ((px & 0xf800) << 8) | ((px & 0x07e0) << 5) | ((px & 0x001f) << 3);
				}
				bmp = Bitmap.createBitmap(argb, par[2], par[3], Bitmap.Config.ARGB_8888);
			}
			return bmp;
		}
	}

	class RecvAVThread extends Thread {
		final int handle;
		final byte channel;
		final Flag bRecving = new Flag();

		RecvAVThread(int handle, byte channel) {
			this.handle = handle;
			this.channel = channel;
		}

		@Override
		public void run() {
			// A single flag for all cameras and streams: whichever receive thread changed it last
			// decides its value.
			bReceAVDataThreadExit = false;
			byte[][] body = new byte[1][];
			long windowStart = System.currentTimeMillis();
			long windowBytes = 0;
			AVFrameHead frameHead = new AVFrameHead();
			boolean bGotPicture = false;
			// The thread ends when its flag is cleared or the session changes.
			while (bRecving.on && m_handleSession == handle) {
				int type = readPacket(handle, channel, body, bRecving);
				if (type == PPPP_APIs.ERROR_PPPP_TIME_OUT)
					continue;
				if (type < 0)
					break;
				byte[] data = body[0];
				// A body that fails to decrypt is dropped, and the next one is read.
				if (enableAES && DecryptPacket(type, data, data.length) < 0)
					continue;
				// The stream head is counted as well: a 1000-byte body adds 1004.
				totalReceiveAvData += data.length + AVStreamIOHead.LEN_HEAD;
				windowBytes += data.length + AVStreamIOHead.LEN_HEAD;
				long now = System.currentTimeMillis();
				// The rate is measured over windows of at least 1 s: 50,000 bytes in 1,250 ms
				// gives 40,000 B/s.
				if (now - windowStart >= 1000) {
					avgReceiveAvDataBps = windowBytes * 1000 / (now - windowStart);
					windowStart = now;
					windowBytes = 0;
				}
				frameHead.setData(data, 0);
				if (type == 2) {
					if (m_bGetRealPic) {
						// Only a key frame (flag 0) decodes on its own, so the grab skips every
						// frame before the first one.
						if (frameHead.getFlag() == 0) {
							// Only the frame data is kept, without its 16-byte head.
							snapshotFrame = Arrays.copyOfRange(data, 16, data.length);
							m_bGetRealPic = false;
							bGotPicture = true;
							// Sent from this thread; the camera stops the video, and the thread
							// ends right after.
							videoStop();
							updateRecvIOCtrl(5215, snapshotFrame);
							break;
						}
					} else if (!bNeedDropPFrame || frameHead.getFlag() == 0) {
						m_fifoVideo.addLast(type, data, data.length);
					}
				} else if (type == 3) {
					if (m_SoundOn)
						m_fifoAudio.addLast(type, data, data.length);
				} else if (type == 5) {
					writeDownload(data);
				}
			}
			bReceAVDataThreadExit = true;
			// A finished grab frees its own slot; other endings are freed by stopAV or
			// manual_stopDownload.
			if (bGotPicture) {
				synchronized (P2PDev.this) {
					if (mRecvAVThread == this)
						mRecvAVThread = null;
				}
			}
		}
	}

	private synchronized void writeDownload(byte[] data) {
		try {
			if (m_FileOutput == null) {
				// The folder is created before the first write of each download.
				new File(getStoragePath()).mkdirs();
				m_FileOutput = new FileOutputStream(getStoragePath() + getDownloadVideoTempName());
			}
			// The 16-byte frame head is left out; only the file bytes are written.
			m_FileOutput.write(data, 16, data.length - 16);
		} catch (IOException e) {
			Log.e(TAG, "download write failed: " + e);
			// A failed write cancels the download. This runs with the lock held, and
			// closeDownloadFile takes the same lock again, which Java allows on one thread.
			manual_stopDownload(true);
		}
	}

	/** Decodes the queued video (to the surface or to bitmaps for the listeners) and plays the queued audio. */
	class PlayThread extends Thread {
		volatile boolean bPlaying = true;

		@Override
		public void run() {
			AVFrameHead head = new AVFrameHead();
			boolean bResetAudio = true;
			boolean bWaitKeyFrame = true;
			// 16 KB of decoded audio: raw PCM frames longer than this are cut to it.
			byte[] pcm = new byte[16 * 1024];
			long tick = 0;
			int width = 0, height = 0;
			while (bPlaying && m_bRunning) {
				boolean idle = true;
				// While paused, video stays queued, but audio keeps playing.
				byte[] v = m_bPlaybackPause ? null : m_fifoVideo.removeHead();
				// A frame must hold at least its 16-byte head to be used.
				if (v != null && v.length >= 16) {
					idle = false;
					head.setData(v, 0);
					// as P2PDevSDK's play thread: the status on the first frame, then every 3 s
					if (System.currentTimeMillis() - tick > 3000) {
						tick = System.currentTimeMillis();
						updateAVInfo(5111, head.getOnlineNum(), m_nConnMode);
						updateAVInfo(5112, width, height);
						updateAVInfo2(5114, 0, head.isRemoteRecording());
					}
					// Only H.264 (codec 3) is decoded. After start, frames are dropped until the
					// first key frame, because the frames after it depend on it.
					if (head.getCodecID() == 3 && !(bWaitKeyFrame && head.getFlag() != 0)) {
						bWaitKeyFrame = false;
						byte[] frame = Arrays.copyOfRange(v, 16, v.length);
						videoFrameCount++;
						Bitmap bmp = null;
						// The surface is tried first; bitmaps are made only when there is no
						// usable surface.
						if (!decodeToSurface(frame, head.getTimeStamp()))
							bmp = decodeToBitmap(SynchronizedH264Decoder.TYPE_LIVE_VIEW, frame, frame.length);
						HwH264Decoder hw = mHwDecoder;
						// The size comes from the bitmap, or from the hardware decoder when
						// drawing on the surface.
						int w = bmp != null ? bmp.getWidth() : hw != null ? hw.getWidth() : 0;
						int h = bmp != null ? bmp.getHeight() : hw != null ? hw.getHeight() : 0;
						// 5112 goes out on every size change, besides the report every 3 s.
						if (w > 0 && h > 0 && (w != width || h != height)) {
							width = w;
							height = h;
							updateAVInfo(5112, width, height);
						}
						if (bmp != null) {
							// The last decoded picture also becomes the camera's snapshot.
							snapshot = bmp;
							updateVFrame(bmp);
						}
					}
				} else if (m_bPlaybackEnd && m_nAVDataChannel == 3 && m_fifoVideo.isEmpty()) {
					// playback has ended and its frames are all shown
					updateAVInfo(5211, 0, 0);
					break;
				}
				byte[] a = m_fifoAudio.removeHead();
				// An audio frame needs data after its 16-byte head.
				if (a != null && a.length > 16) {
					idle = false;
					head.setData(a, 0);
					// The player and the ADPCM decoder are set up on the first audio frame: 8 kHz,
					// mono (channel 0), 16-bit (Operating 1).
					if (bResetAudio) {
						deinitAudioDev();
						if (initAudioDev(8000, 0, 1))
							m_AudioTrack.play();
						AdpcmCodec.resetDecoder(0, 0);
						bResetAudio = false;
					}
					int n = a.length - 16;
					byte[] in = Arrays.copyOfRange(a, 16, a.length);
					// Codec 1280 is ADPCM and is decoded into pcm; any other codec is taken as raw
					// PCM, up to 16 KB.
					int len = head.getCodecID() == 1280 ? AdpcmCodec.decode(in, n, pcm) : Math.min(n, pcm.length);
					if (head.getCodecID() != 1280)
						System.arraycopy(in, 0, pcm, 0, len);
					if (m_AudioTrack != null && len > 0)
						m_AudioTrack.write(pcm, 0, len);
				}
				// Sleeps 10 ms only when neither queue had anything, so a busy stream is not
				// slowed.
				if (idle) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
	}

	/** Decodes onto the surface given to setSurface; false when there is none or it cannot be used. */
	private synchronized boolean decodeToSurface(byte[] frame, long timeStamp) {
		if (!bSurfaceDecode || mSurface == null)
			return false;
		try {
			// Built on the first frame, at 1920x1080; setSurface and stopAV drop it.
			if (mHwDecoder == null) {
				mHwDecoder = new HwH264Decoder();
				if (!mHwDecoder.init(mSurface, 1920, 1080)) {
					mHwDecoder = null;
					return false;
				}
			}
			mHwDecoder.decodeFrame(frame, timeStamp);
			return true;
		} catch (RuntimeException e) {
			Log.e(TAG, "surface decoding failed: " + e);
			// The failed decoder is dropped, and the next frame builds a new one.
			mHwDecoder = null;
			return false;
		}
	}

	/** Records the microphone and sends it as ADPCM audio frames (stream IO type 3) on channel 1. */
	class IntercomThread extends Thread {
		volatile boolean bTalking = true;

		@Override
		public void run() {
			int rate = 8000;
			int minBuf = android.media.AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			android.media.AudioRecord recorder;
			try {
				// The buffer is at least 4 KB, or the platform minimum if that is larger.
				recorder = new android.media.AudioRecord(android.media.MediaRecorder.AudioSource.MIC, rate,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 4096));
				recorder.startRecording();
			} catch (RuntimeException e) {
				Log.e(TAG, "intercom: no microphone: " + e);
				return;
			}
			AdpcmCodec.resetEncoder(0, 0);
			// 640 bytes is 320 16-bit samples, 40 ms at 8 kHz; at 4 bits a sample, ADPCM packs
			// them into 160 bytes.
			byte[] pcm = new byte[640];
			byte[] adpcm = new byte[160];
			while (bTalking && m_bRunning) {
				int n = recorder.read(pcm, 0, pcm.length);
				if (n <= 0) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				// The gain is applied per 16-bit little-endian sample and clipped: 20000 at 2.0
				// gives 32767.
				if (intercomAmp != 1.0f) {
					for (int i = 0; i + 1 < n; i += 2) {
						int s = (int) ((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) * intercomAmp);
						s = Math.max(-32768, Math.min(32767, s));
						pcm[i] = (byte) s;
						pcm[i + 1] = (byte) (s >> 8);
					}
				}
				int size = AdpcmCodec.encode(pcm, n, adpcm);
				// A frame is sent only when the encoder produced bytes.
				if (size > 0)
					sendAudioFrame(adpcm, size);
			}
			// Stopped and released whenever the loop ends.
			recorder.stop();
			recorder.release();
		}
	}

	/** One ADPCM audio frame (codec 1280) on channel 1, as P2PDevSDK sends intercom audio. */
	private int sendAudioFrame(byte[] data, int size) {
		if (m_handleSession < 0 || !m_bSessionKeyOk)
			return -5001;
		// The packet is the 4-byte stream head, the 16-byte frame head, then the ADPCM data.
		byte[] tmpBuf = new byte[size + 20];
		System.arraycopy(Packet.intToByteArray_Little(size + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 3;
		// Frame head bytes 0..1 hold the codec, little-endian: 0 and 5 give 0x0500, which is 1280
		// (ADPCM).
		tmpBuf[4] = 0;
		tmpBuf[5] = 5;
		// The data size goes in frame head bytes 8..11 (packet bytes 12..15); the timestamp and
		// the other fields stay 0.
		System.arraycopy(Packet.intToByteArray_Little(size), 0, tmpBuf, 12, 4);
		System.arraycopy(data, 0, tmpBuf, 20, size);
		// EncryptPacket sees type 3 and uses XOR key 0, so only the head is encrypted.
		if (enableAES)
			EncryptPacket(tmpBuf, tmpBuf.length);
		// Intercom audio goes on channel 1, the same channel that carries live audio and video
		// from the camera.
		return PPPP_APIs.PPPP_Write(m_handleSession, (byte) 1, tmpBuf, tmpBuf.length);
	}

	/** Sets up the player for 16-bit (Operating 1) or 8-bit PCM; channel 1 is stereo. */
	public synchronized boolean initAudioDev(int sampleRate, int channel, int Operating) {
		// If a player is already set up, it is kept and false is returned.
		if (m_bInitAudio)
			return false;
		int channelConfig = channel == 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int format = Operating == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		int minBuf = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
		// An unsupported rate or format returns an error code instead of a size.
		if (minBuf == AudioTrack.ERROR || minBuf == AudioTrack.ERROR_BAD_VALUE)
			return false;
		try {
			// The buffer is the platform minimum, which keeps playback delay low.
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format, minBuf, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			return false;
		}
		m_bInitAudio = true;
		return true;
	}

	public synchronized void deinitAudioDev() {
		if (!m_bInitAudio)
			return;
		if (m_AudioTrack != null) {
			try {
				// stop throws IllegalStateException on a track that never initialized; the track
				// is released anyway.
				m_AudioTrack.stop();
			} catch (IllegalStateException e) {
			}
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
		m_bInitAudio = false;
	}
}
