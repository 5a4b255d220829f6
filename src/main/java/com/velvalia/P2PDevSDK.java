package com.velvalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;
import java.util.Arrays;

import jsw.android.os.CountDownTimer;

/**
 * 
 * the class will start p2p sdk, intercom, transfer video and audio, set or get device parameters
 *
 */
@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev {
	
	private static final int COMMAND_TYPE_GM8126 = 0;
	private static final int COMMAND_TYPE_OV788 = 1;
	private static final String FIRMWARE_DOWNLOAD_URL = "http://fw.vendor.example/download/";
	public static final int OM_RECV_DOWNLOAD_RESP_TIMEOUT = 5215;
	
	public static final boolean enableVideo = true;
	public static final int DEV_MODE_UNKW = 0;
	public static final int DEV_MODE_DWS = 1;
	public static final int DEV_MODE_DWH = 2;
	public static final int DEV_MODE_WAPP = 3;
	public static final int DEV_MODE_GMAPP = 4;
	public static final int DEV_MODE_GMAPP2 = 6;
	public static final int DEV_MODE_GMPT = 5;
	public static final int DEV_MODE_GMPT2 = 7;
	public static final int DEV_MODE_GMAPP3 = 8;
	public static final int DEV_MODE_GMPT3 = 9;
	public static final int DEV_MODE_GMAPP4 = 10;
	public static final int DEV_MODE_GMAPP5 = 11;
	public static final int DEV_MODE_GMAPP3D = 12;
	
	public static final int DEV_MODE_OV = 16;
	public static final int VIDEO_QUALITY_CHANGE_MODE_1 = 1;
	public static final int VIDEO_QUALITY_CHANGE_MODE_2 = 2;
	private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";
	private static String[] SPECIAL_ZENRELIN_DID = new String[] { "ASXX-000101-DDDSG", "CHXX-000599-VRWNR", "CHXX-000600-FVFBD",
			"CHXX-000597-SGBYF", "CHXX-000598-GBETE", "CNXX-000098-RWJER", "CHXX-000579-MTJGV", "CHXX-000580-YLSJN", "CHXX-000581-RVVPC", "CHXX-000582-SLMJB", "CHXX-000583-CDMVK",
			 "CHXX-000584-YCPBF", "CHXX-000585-MMLHG", "CHXX-000586-RRTUL", "CHXX-000566-FDXUB", "CHXX-000567-BJKYC", "CHXX-000568-NLTZJ"};
	int photoNumber;
	public boolean pictureUpdated;
	private int batteryMode = -1;

	private ThreadConnect m_threadConnect = null;
	private ThreadStartAV m_threadStartAV = null;
	private ThreadRecvAVData m_threadRecvAVData = null;
	private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;
	private ThreadPlayAudio m_threadPlayAudio = null;
	private ThreadPlayVideo m_threadPlayVideo = null;
	private ThreadDownload m_threadDownload = null;
	private ThreadIntercom m_threadIntercom = null;

	protected volatile boolean enablePTZ = false;
	protected volatile boolean enableIntercom = false;
	
	private String deviceType = null;
	public boolean needDropPFrame = false;
	private String TAG = "";
	private long eventlistStartTime;
	private long eventlistStopTime;
	private int fwVersionInt = 0;
	private ThreadZenreLinDownload m_threadZenreLinDownload = null;
	private int frameNumber = 0;
	private Context context = null;
	final byte[] soundBuffer = new byte[2000];
	int soundBufferSize = 0;
	private boolean videoStartResp = false;
	private boolean videoStopResp = false;
	private boolean audioStartResp = false;
	private boolean audioStopResp = false;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private byte[] eventlistData = new byte[0];
	private CountDownTimer videoStartRetryTimer = null;
	private CountDownTimer videoStopRetryTimer = null;
	private CountDownTimer audioStartRetryTimer = null;
	private CountDownTimer audioStopRetryTimer = null;

	private Runnable downloadTimeout = new Runnable() {
		@Override
		public void run() {
			byte[] bs = new byte[0];
			updateRecvIOCtrl(OM_RECV_DOWNLOAD_RESP_TIMEOUT, bs);
		}
	};

	/**
	 * Messages 1..4 start a retry timer that resends the video/audio start/stop command
	 * until the device answers; messages 192..195 cancel the matching timer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Each retry timer runs for 10 s and ticks every 1 s. The first tick, which arrives
			// with more than 9000 ms left, is skipped, so the first resend comes about 2 s after
			// the original command. Each tick after that resends until the timer is cancelled or
			// finishes.
			final byte[] bytIOData = (byte[]) message.obj;
			int what = message.what;
			switch (what) {
			case 1:
				if (videoStartRetryTimer == null) {
					videoStartRetryTimer = new CountDownTimer(10000L, 1000L) {
						@Override
						public void onFinish() {
							videoStartRetryTimer = null;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							// A resend happens only while the start response has not arrived and
							// the stop response has. Once the start is answered, or a stop is
							// still pending, the timer cancels itself. A timer that is already
							// running is not replaced, so repeated message 1s do not stack
							// retries.
							if (!videoStartResp && videoStopResp) {
								if (millisUntilFinished > 9000L) {
									return;
								}
								// The resent payload is the byte array captured from the message
								// that started this timer. Later messages 1 with different data
								// are ignored while this timer runs.
								sendIOCtrl(m_handleSession, 1, bytIOData, bytIOData.length, 4);
								return;
							}
							cancel();
							videoStartRetryTimer = null;
						}
					}.start();
				}
				break;
			case 2:
				if (videoStopRetryTimer == null) {
					videoStopRetryTimer = new CountDownTimer(10000L, 1000L) {
						@Override
						public void onFinish() {
							videoStopRetryTimer = null;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							// This mirrors the video-start case: stop is retried only while stop
							// is unanswered and start has been answered.
							if (!videoStopResp && videoStartResp) {
								if (millisUntilFinished > 9000L) {
									return;
								}
								sendIOCtrl(m_handleSession, 2, bytIOData, bytIOData.length, 4);
								return;
							}
							cancel();
							videoStopRetryTimer = null;
						}
					}.start();
				}
				break;
			case 3:
				if (audioStartRetryTimer == null) {
					audioStartRetryTimer = new CountDownTimer(10000L, 1000L) {
						@Override
						public void onFinish() {
							audioStartRetryTimer = null;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							if (!audioStartResp && audioStopResp) {
								if (millisUntilFinished > 9000L) {
									return;
								}
								sendIOCtrl(m_handleSession, 3, bytIOData, bytIOData.length, 4);
								return;
							}
							cancel();
							audioStartRetryTimer = null;
						}
					}.start();
				}
				break;
			case 4:
				if (audioStopRetryTimer == null) {
					audioStopRetryTimer = new CountDownTimer(10000L, 1000L) {
						@Override
						public void onFinish() {
							audioStopRetryTimer = null;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							if (!audioStopResp && audioStartResp) {
								if (millisUntilFinished > 9000L) {
									return;
								}
								sendIOCtrl(m_handleSession, 4, bytIOData, bytIOData.length, 4);
								return;
							}
							cancel();
							audioStopRetryTimer = null;
						}
					}.start();
				}
				break;
			// Messages 192..195 cancel the start/stop video and start/audio stop timers in the
			// same order as messages 1..4. If no timer is running, nothing happens.
			case 192:
				if (videoStartRetryTimer != null) {
					videoStartRetryTimer.cancel();
					videoStartRetryTimer = null;
				}
				break;
			case 193:
				if (videoStopRetryTimer != null) {
					videoStopRetryTimer.cancel();
					videoStopRetryTimer = null;
				}
				break;
			case 194:
				if (audioStartRetryTimer != null) {
					audioStartRetryTimer.cancel();
					audioStartRetryTimer = null;
				}
				break;
			case 195:
				if (audioStopRetryTimer != null) {
					audioStopRetryTimer.cancel();
					audioStopRetryTimer = null;
				}
				break;
			default:
				break;
			}
		}
	};

	
	public P2PDevSDK(Context context){
		super(context);
	}
	
	@Override
	public void assembleUID() {
		m_devID = getDev_id1();
		String[] Uids = m_devID.split("-");
		if (Uids.length == 3)
			TAG = "P2PDevSDK" + Uids[1].substring(3);
	}

	private boolean isNullField(String s) {
		return (s == null || s.length() == 0) ? true : false;
	}

	@Override
	public void resetEventCount() {
		mEventReportedCount = 0;
	}

	@Override
	public int getEventCount() {
		return mEventReportedCount;
	}

	@Override
	public boolean isEmailAlert() {
		return m_bEmailAlert;
	}

	@Override
	public boolean isEventNotify() {
		return m_bEventNotify;
	}

	@Override
	public boolean isManuRecable() {
		return m_bManuRecStatus;
	}

	@Override
	public boolean isAutoDelRec() {
		return m_bAutoDelRec;
	}

	@Override
	public boolean isConnected() {
		if (m_handleSession >= 0) {
			st_PPPP_Session sInfo = new st_PPPP_Session();
			return (PPPP_APIs.PPPP_Check(m_handleSession, sInfo) == 0) ? true
					: false;
		} else
			return false;
	}

	public boolean isStartAV() {
		return m_bRunning;
	}

	@Override
	public boolean isDownload() {
		// This throws if no download thread has been created yet.
		return m_threadDownload.bDownloading;
	}

	public boolean isPTZ() {
		return enablePTZ;
	}

	public boolean isIntercom() {
		return enableIntercom;
	}

	@Override
	public boolean isGetRealPic() {
		return m_bGetRealPic;
	}

	@Override
	public int isViewPwdOK() {
		// The result encodes two flags. 0 means the device answered and the session key is valid.
		// 1 means it answered but the key is bad. -1 means there was no answer but the key is
		// valid. -2 means neither.
		return m_bAuthRespFromDev ? (m_bSessionKeyOk ? 0 : 1) : (m_bSessionKeyOk ? -1 : -2);
	}

	@Override
	public void setPlaybackPause(boolean value) {
		m_bPlaybackPause = value;
	}

	@Override
	public void setPlaybackEnd(boolean value) {
		m_bPlaybackEnd = value;
	}

	@Override
	public void setSound(boolean on) {
		m_SoundOn = on;
	}

	/**
	 * Get the device type to send different commands
	 */
	@Override
	public int getDevMode() {
		int mode = 0;
		try {
			// This sets enablePTZ and enableIntercom as a side effect. The flags are only ever set
			// to true, except in the sensor-cam branch, so a value from an earlier call can
			// remain.
			if (isZenreLin()) {
				mode = DEV_MODE_OV;
				enableIntercom = true;
				enablePTZ = false;
			} else {
				if (strModelOfDevInfo.length() == 0) {
					mode = DEV_MODE_UNKW;
				} else if (strModelOfDevInfo.startsWith("DWS") || strModelOfDevInfo.startsWith("DWH3") || getDev_id1().startsWith(PREFIX_DWS_AS)) {
					mode = DEV_MODE_DWS;
				} else if (strModelOfDevInfo.startsWith("DWH5")) {
					mode = DEV_MODE_DWH;
				} else if (strModelOfDevInfo.startsWith("WAPP")) {
					mode = DEV_MODE_WAPP;
				} else if (strModelOfDevInfo.startsWith("GMAPP3")) {
					mode = DEV_MODE_GMAPP3;
					enableIntercom = true;
				} else if (strModelOfDevInfo.startsWith("GMAPP2")) {
					mode = DEV_MODE_GMAPP2;
					enableIntercom = true;
				} else if (strModelOfDevInfo.startsWith("GMAPP5")) {
					mode = DEV_MODE_GMAPP5;
					enableIntercom = true;
				} else if (strModelOfDevInfo.startsWith("GMAPP")) {
					mode = DEV_MODE_GMAPP;
				} else if (strModelOfDevInfo.startsWith("GMAPP4")) {
					mode = DEV_MODE_GMAPP4;
				} else if (strModelOfDevInfo.startsWith("GMPT2")) {
					mode = DEV_MODE_GMPT2;
					enableIntercom = true;
					enablePTZ = true;
				} else if (strModelOfDevInfo.startsWith("GMPT3")) {
					mode = DEV_MODE_GMPT3;
					enableIntercom = true;
					enablePTZ = true;
				} else if (strModelOfDevInfo.startsWith("GMPT")) {
					mode = DEV_MODE_GMPT;
					enablePTZ = true;
				}
			}
		} catch (Exception e) {
			Log.e("getDeviceModel", "crash");
			return DEV_MODE_UNKW;
		}
		return mode;
	}

	/**
	 * Get the product type to send different commands 
	 */
	public int getProductType() {
		int type = DEV_MODE_UNKW;
		if (isZenreLin()) {
			return DEV_MODE_OV;
		} else {
			// The ID prefix is checked before the empty-model test, so such devices are DWS even
			// without device info. Here every "DWH" model, including DWH3, maps to DWH, which
			// differs from getDevMode.
			if (getDev_id1().startsWith(PREFIX_DWS_AS)) {
				return DEV_MODE_DWS;
			} else if (strModelOfDevInfo.length() == 0) {
				return DEV_MODE_UNKW;
			} else if (strModelOfDevInfo.startsWith("DWS")) {
				return DEV_MODE_DWS;
			} else if (strModelOfDevInfo.startsWith("DWH")) {
				return DEV_MODE_DWH;
			} else if (strModelOfDevInfo.startsWith("WAPP")) {
				return DEV_MODE_WAPP;
			} else if (strModelOfDevInfo.startsWith("GMAPP")) {
				return DEV_MODE_GMAPP;
			} else if (strModelOfDevInfo.startsWith("GMAPP4")) {
				return DEV_MODE_GMAPP4;
			}
		}
		return type;
	}

	/**
	 * Init android audio device
	 * 
	 * @param sampleRate
	 * @param channel
	 * @param Operating 1 for 16 bit PCM, otherwise 8 bit PCM
	 */
	@Override
	public synchronized boolean initAudioDev(int sampleRate, int channel, int Operating) {
		if (!m_bInitAudio){
			// A channel value of 1 selects stereo and any other value selects mono.
			int channelConfig = channel == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int audioFormat = Operating == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
			int miniBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			// If the minimum buffer size cannot be computed, the AudioTrack is not created and
			// m_bInitAudio stays false.
			if (miniBufSize == AudioTrack.ERROR || miniBufSize == AudioTrack.ERROR_BAD_VALUE) {
				return false;
			} else {
				try {
					m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, miniBufSize, AudioTrack.MODE_STREAM);
					Log.d("JswTest", "Initial AudioTrack sampleRate:" + sampleRate + " channel:" + channelConfig + " audioFomat:" + audioFormat + " miniBufSize:" + miniBufSize);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}
				m_bInitAudio = true;
				return true;
			}
		}
		// This also returns false when audio is already initialised, so false does not always mean
		// failure.
		return false;
	}

	/**
	 * Deinit android audio device
	 */
	@Override
	public synchronized void deinitAudioDev() {
		if (m_bInitAudio){
			if (m_AudioTrack != null) {
				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
						// If stop() throws, the method returns without releasing, and m_bInitAudio
						// stays true.
						m_AudioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						return;
					}
					m_AudioTrack.flush();
				}
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			m_bInitAudio = false;
		}
	}
	
	/**
	 * Register the AV listener to the p2p sdk to handle the event
	 * @param l
	 */
	@Override
	public void regAVListener(IAVListener l) {
		synchronized (m_avListener) {
			if (l == null)
				return;
			// Duplicates are ignored, so a listener is notified once per event however many times
			// it registers.
			if (!m_avListener.contains(l))
				m_avListener.addLast(l);
		}
	}

	/**
	 * UnRegister the AV listener to the p2p sdk to handle the event 
	 * @param l
	 */
	@Override
	public void unregAVListener(IAVListener l) {
		synchronized (m_avListener) {
			if (l == null || m_avListener.isEmpty())
				return;
			for (int i = 0; i < m_avListener.size(); i++) {
				// Removal compares by identity, not equals(), and only the first match is removed.
				if (m_avListener.get(i) == l) {
					m_avListener.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Register the IOResponse listener to the p2p sdk to handle the event 
	 * @param l
	 */
	@Override
	public void regRecvIOCtrlListener(IRecvIOCtrlListener l) {
		synchronized (m_recvIOCtrlListener) {
			if (l == null)
				return;
			if (!m_recvIOCtrlListener.contains(l))
				m_recvIOCtrlListener.addLast(l);
		}
	}

	/**
	 * UnRegister the IOResponse listener to the p2p sdk to handle the event 
	 * @param l
	 */
	@Override
	public void unregRecvIOCtrlListener(IRecvIOCtrlListener l) {
		synchronized (m_recvIOCtrlListener) {
			if (l == null || m_recvIOCtrlListener.isEmpty())
				return;
			for (int i = 0; i < m_recvIOCtrlListener.size(); i++) {
				if (m_recvIOCtrlListener.get(i) == l) {
					m_recvIOCtrlListener.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Listener callbacks run while the lock on the list is held. A listener that registers or
	 * unregisters from another thread during the callback blocks until the loop ends.
	 */
	private void updateAVListenerInfo(int infoID, int p1, int p2) {
		doSomethingBeforeUpdateAVInfo(infoID);
		synchronized (m_avListener) {
			for (int i = 0; i < m_avListener.size(); i++) {
				m_avListener.get(i).updateAVInfo(infoID, P2PDevSDK.this, p1, p2);
			}
		}
	}

	private void doSomethingBeforeUpdateAVInfo(int infoID) {
		// 5006: the p2p session was closed
		if (infoID == 5006) {
			// abnormalDisconn runs on a new thread so that the caller is not blocked. Listeners
			// are still notified right away afterwards, without waiting for the disconnect to
			// finish.
			new Thread(new Runnable() {
				@Override
				public void run() {
					abnormalDisconn();
				}
			}).start();
		}
	}
	
	private void updateAVListenerInfo2(int infoID, int p1, int p2) {
		synchronized (m_avListener) {
			for (int i = 0; i < m_avListener.size(); i++) {
				m_avListener.get(i).updateAVInfo2(infoID, P2PDevSDK.this, p1, p2);
			}
		}
	}

	private void updateAVListenerVFrame(Bitmap bmp) {
		if (bmp == null)
			return;
		synchronized (m_avListener) {
			for (int i = 0; i < m_avListener.size(); i++) {
				m_avListener.get(i).updateVFrame(bmp, P2PDevSDK.this);
			}
		}
	}

	private void updateRecvIOCtrl(int type, byte[] data) {
		synchronized (m_recvIOCtrlListener) {
			for (int i = 0; i < m_recvIOCtrlListener.size(); i++) {
				m_recvIOCtrlListener.get(i).onRecvIOCtrlData(type, P2PDevSDK.this, data);
			}
		}
	}

	
	public void sendIOCtrl_stopCurCam(boolean ifStopAudio) {
		// Nothing is sent until a session exists and its key has been accepted.
		if (m_handleSession < 0 || !m_bSessionKeyOk) {
			return;
		}
		if (m_nCurCamIndex >= 0) {
			Ex_IOCTRLAVStream st = new Ex_IOCTRLAVStream(m_nCurCamIndex);
			byte[] data = st.getBytes();
			// The 10 ms pauses space out the consecutive commands sent to the device.
			sendVideoStopCommand(data, isAvCommandRetrySupported());
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(ifStopAudio){
				sendAudioStopCommand(data, isAvCommandRetrySupported());
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		System.out.println(" sendIOCtrl_stopCurCam, m_nCurCamIndex=" + m_nCurCamIndex);
	}

	
	@Override
	public void sendIOCtrl_chgCamIndex(int camIndexNew,boolean OpenAudio) {
		if (m_handleSession < 0 || !m_bSessionKeyOk) {
			return;
		}
		System.out.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex=" + m_nCurCamIndex + ",camIndexNew=" + camIndexNew);
		// Asking for the current index again does nothing, so the stream is not restarted.
		if (m_nCurCamIndex == camIndexNew) {
			return;
		}

		// The old stream is stopped before the new one starts. A negative new index only stops the
		// current stream and leaves m_nCurCamIndex unchanged.
		if (m_nCurCamIndex >= 0) {
			Ex_IOCTRLAVStream st = new Ex_IOCTRLAVStream(m_nCurCamIndex);
			byte[] data = st.getBytes();
			sendVideoStopCommand(data, isAvCommandRetrySupported());
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(OpenAudio){
				sendAudioStopCommand(data, isAvCommandRetrySupported());
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (camIndexNew >= 0) {
			// The index is updated before the start command is sent, so it reflects the request
			// even if the device never answers.
			m_nCurCamIndex = camIndexNew;
			Ex_IOCTRLAVStream st = new Ex_IOCTRLAVStream(camIndexNew);
			byte[] data = st.getBytes();
			sendVideoStartCommand(data, isAvCommandRetrySupported());
			if(OpenAudio){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendAudioStartCommand(data, isAvCommandRetrySupported());
			}
		}
		System.out.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex=" + m_nCurCamIndex);
	}

	
	/**
	 * set the device alert parameters, or switch them all off
	 * @param wifiAlert: true to switch all off
	 * @param emailAlert: the email notification
	 * @param eventNotify: the event notification
	 */
	public int sendIOCtrl_on_off(boolean wifiAlert, byte emailAlert, byte eventNotify) {
		if (m_handleSession < 0 || !m_bSessionKeyOk) {
			// -5000 means there is no session or the session key is not accepted.
			return -5000;
		}
			// When true, all alert flags are cleared locally and command 17 is sent with no
			// payload. The other two arguments are ignored.
			if (wifiAlert) {// off
				m_bEmailAlert = false;
				m_bEventNotify = false;
				m_bManuRecStatus = false;
				m_bAutoDelRec = false;
				m_bSoftAP=false;
				return sendIOCtrl(m_handleSession, 17,null, 0, 4);
			} else {
				int nRet1, nRet2;
				// Each setting goes out as a 4-byte payload with the value in byte 0 and the rest
				// zero. Command 13 carries the email setting and command 15 the event setting.
				byte byteArray[] = new byte[4];
				Arrays.fill(byteArray, (byte) 0);
				byteArray[0] = (byte) (emailAlert);
				nRet1 = sendIOCtrl(m_handleSession, 13, byteArray,byteArray.length, 4);
				try {
					Thread.sleep(4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Arrays.fill(byteArray, (byte) 0);
				byteArray[0] = (byte) (eventNotify);
				nRet2 = sendIOCtrl(m_handleSession, 15,byteArray, byteArray.length, 4);
				System.out.println(" sendIOCtrl_on_off(set, .) nRet1=" + nRet1 + ", nRet2=" + nRet2);
				// The two results are combined with a bitwise AND. For example, 0 & -1 = 0, so a
				// success code of 0 from either send masks a failure in the other.
				return (nRet1 & nRet2);
			}
	}
}
