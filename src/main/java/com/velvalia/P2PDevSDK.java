/*
 * Runs one peer-to-peer session with a camera or doorbell device. ThreadConnect opens the PPPP
 * session and starts ThreadRecvIOCtrl, which runs the password login that yields the AES session
 * key and then passes device replies to the registered listeners. startAV starts ThreadStartAV,
 * which waits for the login and then starts the receive, video, audio or download threads; these
 * share the video, audio and file FIFOs and the running, session and channel fields of P2PDev.
 * Outgoing commands are framed in a 20-byte packet, XOR- and AES-encrypted and written on channel
 * 0. Devices that pass isAvCommandRetrySupported() get start and stop commands resent through a
 * Handler. The stop methods join the worker threads before the session is closed.
 */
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
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.p2p.extend.Packet;
import com.syrevio.util.AESCodec;
import com.syrevio.util.AdpcmCodec;
import com.syrevio.util.ImaAdpcmCodec;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import jsw.android.os.CountDownTimer;

/**
 * 
 * the class will start p2p sdk, intercom, transfer video and audio, set or get device parameters
 *
 */
@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev {
	
	/**
	 * Chooses the command layout used by changeDateTime, requestListEvent and
	 * requestDownloadEvent. getCommandType returns COMMAND_TYPE_OV788 for IDs accepted by
	 * checkZenreLin or checkDdv, and this value for all other IDs.
	 */
	private static final int COMMAND_TYPE_GM8126 = 0;
	private static final int COMMAND_TYPE_OV788 = 1;
	private static final String FIRMWARE_DOWNLOAD_URL = "http://fw.vendor.example/download/";
	/**
	 * Info type passed to the IO listeners, with an empty payload, when downloadTimeout runs. That
	 * happens 5 s after requestDownloadEvent sends command 188 if no IOCtrl 1 or 173 reply has
	 * arrived by then.
	 */
	public static final int OM_RECV_DOWNLOAD_RESP_TIMEOUT = 5215;
	
	public static final boolean enableVideo = true;
	/**
	 * Mode codes returned by getDevMode and getProductType. 0 also covers a device whose model
	 * string has not arrived yet. The capability checks below compare against these codes.
	 */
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
	/**
	 * Fallback folder that getFirmwareFolderPath uses when the SDK level is 29 or lower, or when
	 * no context is set.
	 */
	private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";
	/**
	 * Exact device IDs that checkZenreLin accepts even though they lack its prefix. The match uses
	 * equals, so it is case-sensitive.
	 */
	private static String[] SPECIAL_ZENRELIN_DID = new String[] { "ASXX-000101-DDDSG", "CHXX-000599-VRWNR", "CHXX-000600-FVFBD",
			"CHXX-000597-SGBYF", "CHXX-000598-GBETE", "CNXX-000098-RWJER", "CHXX-000579-MTJGV", "CHXX-000580-YLSJN", "CHXX-000581-RVVPC", "CHXX-000582-SLMJB", "CHXX-000583-CDMVK",
			 "CHXX-000584-YCPBF", "CHXX-000585-MMLHG", "CHXX-000586-RRTUL", "CHXX-000566-FDXUB", "CHXX-000567-BJKYC", "CHXX-000568-NLTZJ"};
	/**
	 * Part of the photo file names built by ThreadZenreLinDownload. startZenreLinDownload
	 * overwrites it on every call, even while a download is running.
	 */
	int photoNumber;
	public boolean pictureUpdated;
	/**
	 * Stays -1 until an IOCtrl 6 device-info reply from a device accepted by isZenreLin() supplies
	 * a value.
	 */
	private int batteryMode = -1;

	private ThreadConnect m_threadConnect = null;
	private ThreadStartAV m_threadStartAV = null;
	private ThreadRecvAVData m_threadRecvAVData = null;
	private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;
	private ThreadPlayAudio m_threadPlayAudio = null;
	private ThreadPlayVideo m_threadPlayVideo = null;
	private ThreadDownload m_threadDownload = null;
	private ThreadIntercom m_threadIntercom = null;

	/**
	 * getDevMode switches these flags on as a side effect. It does not reset enableIntercom, and
	 * it resets enablePTZ only in its isZenreLin() branch.
	 */
	protected volatile boolean enablePTZ = false;
	protected volatile boolean enableIntercom = false;
	
	/**
	 * Type string taken from the isZenreLin() device-info reply. It is null until then, so
	 * isAudioSupported, isDoorOpenSupported and isFirmwareUpdateSupported skip their type tests
	 * until the reply arrives.
	 */
	private String deviceType = null;
	/**
	 * Set and cleared by ThreadPlayVideo for isZenreLin() devices. While it is true, frames with a
	 * non-zero flag are skipped so the video FIFO can shrink.
	 */
	public boolean needDropPFrame = false;
	private String TAG = "";
	/**
	 * Range of the pending OV788 event-list query, in epoch milliseconds. The IOCtrl 11 handler
	 * moves eventlistStopTime back one hour per request until the stop reaches the start hour.
	 */
	private long eventlistStartTime;
	private long eventlistStopTime;
	// ======version======
	private int fwVersionInt = 0;
	private ThreadZenreLinDownload m_threadZenreLinDownload = null;
	/**
	 * Number of packets ThreadZenreLinDownload expects. It is the divisor of the progress
	 * percentage and ends the download when reached, so it must be non-zero while that thread
	 * receives.
	 */
	private int frameNumber = 0;
	private Context context = null;
	/**
	 * ThreadIntercom collects IMA ADPCM output here until at least 768 bytes are ready to send.
	 * soundBufferSize is the fill level and is reset to 0 each time an intercom thread starts.
	 */
	final byte[] soundBuffer = new byte[2000];
	int soundBufferSize = 0;
	/**
	 * Reply flags for the four AV commands. Each send helper sets its pair so the retry timer's
	 * test holds, and IOCtrl replies 192 to 195 set the matching flag to true, which ends the
	 * retries.
	 */
	private boolean videoStartResp = false;
	private boolean videoStopResp = false;
	private boolean audioStartResp = false;
	private boolean audioStopResp = false;
	/**
	 * Size of the last decoded picture, written by ThreadPlayVideo. It is zero until a frame
	 * decodes, and until then getFrameAspectRatio uses a fixed ratio.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;
	/**
	 * Event list built across several OV788 requests. It holds a 12-byte header copied from the
	 * first reply, followed by the 12-byte entries that fall inside the requested range.
	 */
	private byte[] eventlistData = new byte[0];
	/**
	 * At most one timer exists per command. A timer clears its own field on finish or cancel, so
	 * the next command can start a new one.
	 */
	private CountDownTimer videoStartRetryTimer = null;
	private CountDownTimer videoStopRetryTimer = null;
	private CountDownTimer audioStartRetryTimer = null;
	private CountDownTimer audioStopRetryTimer = null;

	/**
	 * requestDownloadEvent posts this with a 5000 ms delay, and the IOCtrl 1 and 173 handlers
	 * remove it. If it does run, the listeners receive OM_RECV_DOWNLOAD_RESP_TIMEOUT with an empty
	 * payload.
	 */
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
			// For messages 1 to 4 this is the command payload to resend. Messages 192 to 195 carry
			// no object and do not read it.
			final byte[] bytIOData = (byte[]) message.obj;
			int what = message.what;
			switch (what) {
			case 1:
				if (videoStartRetryTimer == null) {
					// A timer is created only when none is running, so repeated sends while
					// waiting reuse the first timer and the payload it captured. It is built with
					// 10000 ms and 1000 ms arguments.
					videoStartRetryTimer = new CountDownTimer(10000L, 1000L) {
						@Override
						public void onFinish() {
							videoStartRetryTimer = null;
						}

						@Override
						public void onTick(long millisUntilFinished) {
							// Resends only while the start reply is missing and no stop is
							// pending. sendVideoStopCommand sets videoStopResp to false, which
							// fails this test and cancels a start retry that would otherwise undo
							// the stop.
							if (!videoStartResp && videoStopResp) {
								// Ticks with more than 9000 ms left send nothing, so the first
								// resend comes about a second after the original command.
								if (millisUntilFinished > 9000L) {
									return;
								}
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
			// The receive*Response helpers send these messages from the IO receive thread.
			// Cancelling here keeps timer creation and cancelling on the handler's thread.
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
	
	/**
	 * The log tag is built from the middle part of the ID, starting at its fourth character. For
	 * example, ABCD-000123-XYZWV gives P2PDevSDK123. An ID without exactly three dash-separated
	 * parts keeps the empty tag.
	 */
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

	/**
	 * Checks the session through PPPP_Check with a new session struct; a result of 0 means the
	 * session is live.
	 */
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

	/**
	 * Returns 0 when the device answered the login and the key is set, 1 when it answered but no
	 * key was set (a failed login), -1 when a key exists without an answer, and -2 while waiting
	 * for an answer.
	 */
	@Override
	public int isViewPwdOK() {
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
		// isZenreLin() is tested first, then the model string from the device-info reply. The
		// result is recomputed on every call, and each capability check below calls this several
		// times.
		int mode = 0;
		try {
			if (isZenreLin()) {
				mode = DEV_MODE_OV;
				enableIntercom = true;
				enablePTZ = false;
			} else {
				// Prefix order matters: GMAPP3, GMAPP2 and GMAPP5 are tested before the bare GMAPP
				// prefix, and GMPT2 and GMPT3 before GMPT, because a longer prefix also starts
				// with the shorter one. For example, model GMPT2-A gives DEV_MODE_GMPT2 with
				// intercom and PTZ enabled, while GMPT-A gives DEV_MODE_GMPT with PTZ only.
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
			// A null model string or ID throws inside the try, and the device is then reported as
			// unknown.
			Log.e("getDeviceModel", "crash");
			return DEV_MODE_UNKW;
		}
		return mode;
	}

	/**
	 * Get the product type to send different commands 
	 */
	public int getProductType() {
		// Coarser than getDevMode: any DWH model maps to DEV_MODE_DWH. The PREFIX_DWS_AS test runs
		// before the empty-model test, so such IDs report DWS before device info arrives. This
		// method sets no capability flags and catches no exceptions.
		int type = DEV_MODE_UNKW;
		if (isZenreLin()) {
			return DEV_MODE_OV;
		} else {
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
		// Returns false without touching the track when one is already set up, which is why
		// ThreadPlayAudio calls deinitAudioDev first. A channel of 1 selects stereo and any other
		// value mono. The buffer is the platform minimum for the chosen rate and format.
		if (!m_bInitAudio){
			int channelConfig = channel == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
			int audioFormat = Operating == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
			int miniBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			// getMinBufferSize reports an unsupported rate or format through these negative codes.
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
		return false;
	}

	/**
	 * Deinit android audio device
	 */
	@Override
	public synchronized void deinitAudioDev() {
		// Stops and flushes the track only if it is playing, then releases it and clears the
		// reference so initAudioDev can build a new one.
		if (m_bInitAudio){
			if (m_AudioTrack != null) {
				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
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
		// Null and duplicate listeners are ignored, and new listeners are appended, so
		// notifications follow registration order.
		synchronized (m_avListener) {
			if (l == null)
				return;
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
			// Compares by identity and removes only the first match.
			for (int i = 0; i < m_avListener.size(); i++) {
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

	private void updateAVListenerInfo(int infoID, int p1, int p2) {
		// The hook runs before the list is locked. Each listener is then called on this thread
		// while the list's monitor is held, so registration calls from other threads wait until
		// every listener has returned.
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
			// abnormalDisconn joins the worker threads, and this hook is reached from inside those
			// workers' own loops. Running it on a new thread keeps a worker from joining itself.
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
		// Uses the same locking as updateAVListenerInfo. Every listener receives the same array,
		// so a listener that changes it affects the listeners called after it.
		synchronized (m_recvIOCtrlListener) {
			for (int i = 0; i < m_recvIOCtrlListener.size(); i++) {
				m_recvIOCtrlListener.get(i).onRecvIOCtrlData(type, P2PDevSDK.this, data);
			}
		}
	}

	
	public void sendIOCtrl_stopCurCam(boolean ifStopAudio) {
		// Sends nothing without an open session and a session key. The commands carry the current
		// camera index, are sent 10 ms apart, and leave m_nCurCamIndex unchanged.
		if (m_handleSession < 0 || !m_bSessionKeyOk) {
			return;
		}
		if (m_nCurCamIndex >= 0) {
			Ex_IOCTRLAVStream st = new Ex_IOCTRLAVStream(m_nCurCamIndex);
			byte[] data = st.getBytes();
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
		// Does nothing when the index is unchanged. Otherwise the old stream is stopped before the
		// new one starts; for example, switching from 0 to 1 with OpenAudio sends video stop 0,
		// audio stop 0, video start 1 and audio start 1. A negative new index only stops the old
		// stream and leaves m_nCurCamIndex at its old value.
		if (m_handleSession < 0 || !m_bSessionKeyOk) {
			return;
		}
		System.out.println(" sendIOCtrl_chgCamIndex, m_nCurCamIndex=" + m_nCurCamIndex + ",camIndexNew=" + camIndexNew);
		if (m_nCurCamIndex == camIndexNew) {
			return;
		}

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
		// Both paths need an authenticated session. With wifiAlert true, the five local flags are
		// cleared and IOCtrl 17 is sent with no payload. Otherwise IOCtrl 13 carries emailAlert
		// and IOCtrl 15 carries eventNotify, each in byte 0 of a zeroed 4-byte payload, 4 ms
		// apart. myDoAuth calls the true form right after the session key is set.
		if (m_handleSession < 0 || !m_bSessionKeyOk) {
			return -5000;
		}
			if (wifiAlert) {// off
				m_bEmailAlert = false;
				m_bEventNotify = false;
				m_bManuRecStatus = false;
				m_bAutoDelRec = false;
				m_bSoftAP=false;
				return sendIOCtrl(m_handleSession, 17,null, 0, 4);
			} else {
				int nRet1, nRet2;
				byte byteArray[] = new byte[4];
				Arrays.fill(byteArray, (byte) 0);
				byteArray[0] = emailAlert;
				nRet1 = sendIOCtrl(m_handleSession, 13, byteArray,byteArray.length, 4);
				try {
					Thread.sleep(4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Arrays.fill(byteArray, (byte) 0);
				byteArray[0] = eventNotify;
				nRet2 = sendIOCtrl(m_handleSession, 15,byteArray, byteArray.length, 4);
				System.out.println(" sendIOCtrl_on_off(set, .) nRet1=" + nRet1 + ", nRet2=" + nRet2);
				return (nRet1 & nRet2);
			}
	}
	
	@Override
	public int sendIOCtrl_playback(int cmd)
	{		
		// Valid only on data channel 3, which startAV uses for playback. The command is IOCtrl 7,
		// built from the current camera index (passed twice) and m_playbackUTCTime. ThreadStartAV
		// passes 0 and stopAV passes 3.
		if( m_handleSession < 0 || !m_bSessionKeyOk || m_nAVDataChannel != 3 )
			return -5000;

		byte[] btPlayCMD = Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, cmd, m_playbackUTCTime);
		int nRet = sendIOCtrl(m_handleSession, 7, btPlayCMD, btPlayCMD.length, 4);
		return nRet;
	}
	
	public int sendIOCtrl_download(int cmd)
	{	
		// Same as sendIOCtrl_playback, but allowed only on data channel 4, the download channel.
		// ThreadStartAV passes 16 and manual_stopDownload passes 19.
		if( m_handleSession < 0 || !m_bSessionKeyOk || m_nAVDataChannel != 4 )
			return -5000;

		byte[] btPlayCMD = Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, cmd, m_playbackUTCTime);
		int nRet = sendIOCtrl(m_handleSession, 7, btPlayCMD, btPlayCMD.length, 4);
		return nRet;
	}
	
	@Override
	public int sendIOCtrl_outer(int ioCmd, byte[] btData, int nSize)
	{		
		// Public entry point for raw commands. It returns -5000 until the session is open and the
		// key is set, then sends with stream IO type 4. The request helpers below go through it,
		// so they fail the same way before authentication.
		if( m_handleSession < 0 || !m_bSessionKeyOk )
			return -5000;

		int nRet = sendIOCtrl(m_handleSession, ioCmd, btData, nSize, 4);
		return nRet;
	}
	
	public int sendZenreLinDownloadIOCtrl_outer(int ioCmd, byte[] btData, int nSize, int nEventType)
	{		
		// Same checks as sendIOCtrl_outer, but the packet also carries the download marker and
		// event type added by sendZenreLinDownloadIOCtrl.
		if( m_handleSession < 0 || !m_bSessionKeyOk )
			return -5000;

		int nRet = sendZenreLinDownloadIOCtrl(m_handleSession, ioCmd, btData, nSize, 4, nEventType);
		return nRet;
	}
	
	public int sendFirmwareFile(int toffSet, byte[] btData, int nSize, int failAllow)
	{		
		if( m_handleSession < 0 || !m_bSessionKeyOk )
			return -5000;

		if( nSize < 0 || toffSet < 0 )
			return -5000;
		
		if( !m_bSessionKeyOk )
			return -5001;
		int[] nWriteSize = new int[1];
		
		while( nWriteSize[0] > 10040 && failAllow > 0 )
		{
			try 
			{
				int[] nReadSize = new int[1];
				PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, nWriteSize, nReadSize);
				Thread.sleep(100);
				failAllow--;
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		if( failAllow <= 0 )
			return -1;
		
		// Chunk layout: bytes 0 to 2 hold nSize+16 little-endian, and byte 3 is overwritten with
		// stream IO type 5, so the length must stay below 2^24. Bytes 12 to 15 hold nSize and
		// bytes 16 to 19 the offset, both little-endian, and the data starts at byte 20. Example:
		// a 1024-byte chunk at offset 4096 starts 10 04 00 05, with 00 04 00 00 at byte 12 and 00
		// 10 00 00 at byte 16.
		byte[] tmpBuf = new byte[nSize + 20];
		Arrays.fill(tmpBuf, (byte)0);
		
		System.arraycopy( Packet.intToByteArray_Little(nSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 5;
		
		tmpBuf[12] = (byte)(nSize);
		tmpBuf[13] = (byte)(nSize>>>8);
		tmpBuf[14] = (byte)(nSize>>>16);
		tmpBuf[15] = (byte)(nSize>>>24);
		
		tmpBuf[16] = (byte)(toffSet);
		tmpBuf[17] = (byte)(toffSet>>>8);
		tmpBuf[18] = (byte)(toffSet>>>16);
		tmpBuf[19] = (byte)(toffSet>>>24);
				
		if( btData != null )
		{
			// btData must hold at least nSize bytes. A null btData sends nSize zero bytes instead.
			System.arraycopy(btData, 0, tmpBuf, 20, nSize);
		}

		if(enableAES)
			EncryptPacket(tmpBuf, tmpBuf.length);
		// The chunk is written on PPPP channel 1.
		int nRet = PPPP_APIs.PPPP_Write(m_handleSession, (byte) 1, tmpBuf, tmpBuf.length);
		
		// Devices accepted by isZenreLin() get an 80 ms pause after each chunk, which paces
		// repeated calls.
		if( isZenreLin() )
		{
			try 
			{
				Thread.sleep(80);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		return nRet;
	}
	
	public void startZenreLinDownload(int nCamIndex, long playbackUTCTime, int eventType, int frameNumber, int photoNumber)
	{
		// frameNumber and photoNumber are stored before the thread check. A call made during a
		// running download therefore changes that thread's progress divisor, though not its file
		// name, which is fixed when the thread starts. A new thread reads on data channel 1 with
		// the given time as m_playbackUTCTime.
		synchronized(this)
		{
			this.frameNumber = frameNumber;
			this.photoNumber = photoNumber;
			if( m_threadZenreLinDownload == null )
			{
				m_nCurCamIndex = nCamIndex;
				m_nAVDataChannel = 1;
				m_playbackUTCTime = playbackUTCTime;
				m_threadZenreLinDownload = new ThreadZenreLinDownload(eventType);
				m_threadZenreLinDownload.start();
			}
		}
	}
	
	int readDataFromRemote(int sessionHandle, byte fileDownloadChannel, byte[] fileDecryptBuf, int[] pActualSize, int timeout)
	{
		int[] nActualRequestSize = new int[1];
		byte[] curRecvData = new byte[786432];
		int nCurReadSize = 0;
		int result = -1;
		while( nCurReadSize < pActualSize[0] )
		{
			nActualRequestSize[0] = pActualSize[0] - nCurReadSize;
			result = PPPP_APIs.PPPP_Read(sessionHandle, fileDownloadChannel, curRecvData, nActualRequestSize, timeout);
			try {
				System.arraycopy(curRecvData, 0, fileDecryptBuf, nCurReadSize, nActualRequestSize[0]);
			} catch (Exception e) {
				Log.e("read AV data", "out of buffer size");
				return result;
			}
			nCurReadSize = nCurReadSize + nActualRequestSize[0];	
			if( result < 0 )
				break;
		}
		return result;
	}
	
	public void clearChannel(int errorAllowTime)
	{
		int[] pActualSize = new int[1];
		byte[] fileDecryptBuf = new byte[786432];
		AVStreamIOHead head = new AVStreamIOHead();
		int[] pWriteSize = new int[1];
		int[] pReadSize = new int[1];
		int result = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, pWriteSize, pReadSize);
		Log.v("hsc","before clearChannel: PPPP_Check_Buffer" +
				" ReadSize[0]=" + pReadSize[0] + 
				"WriteSize[0]=" + pWriteSize[0] +
				", ret=" + result);
		int nErrorTime = 0;
		while( nErrorTime <= errorAllowTime && pReadSize[0] != 0)		
		{			
			pActualSize[0] = 4;
			if( readDataFromRemote(m_handleSession, (byte)1, fileDecryptBuf, pActualSize, 500) < 0 )
				nErrorTime++;

			if( pActualSize[0] > 0 )
			{
				head.setData(fileDecryptBuf);
				pActualSize[0] = head.getDataSize();
				if( readDataFromRemote(m_handleSession, (byte)1, fileDecryptBuf, pActualSize, 500) < 0 )
					nErrorTime++;	
			}
			PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, pWriteSize, pReadSize);
		}
		PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, pWriteSize, pReadSize);		
	}
	
	public int sendIOCtrl_PTAction(int action)
	{			
		return sendIOCtrl_PTAction(action,0);
	}
	
	@Override
	public int sendIOCtrl_PTAction(int action, int mode)
	{
		// Builds an 8-byte payload with the action in byte 0 and the mode in byte 1. It reports
		// the payload to the local IO listeners as type 9 before sending IOCtrl 9. There is no
		// session check here; sendIOCtrl returns -5001 when the key is not set.
		byte[] btPTZ_CMD = new byte[8];
		Arrays.fill(btPTZ_CMD, (byte) 0);
		
		btPTZ_CMD[0] = (byte)action;
		btPTZ_CMD[1] = (byte)mode;
		
		this.updateRecvIOCtrl(9, btPTZ_CMD);
		return sendIOCtrl(m_handleSession, 9, btPTZ_CMD, btPTZ_CMD.length, 4);
	}
	
	private int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pDataBuf, int nDataSize, int nStreamIOType)
	{
		if( nDataSize < 0 || nIOCtrlType < 0 )
			return -5000;

		// Stream IO types 1 and 6 may be sent before the session key is ready.
		if( nStreamIOType != 1 && nStreamIOType != 6
				&& !m_bSessionKeyOk )
		{
			return -5001;
		}

		// Packet layout: bytes 0 to 3 hold nDataSize+16 little-endian, then byte 3 is replaced by
		// the stream IO type. Bytes 4-5 hold the IOCtrl type and bytes 6-7 the payload size, both
		// little-endian; bytes 8 to 19 stay zero for EncryptPacket, and the payload starts at byte
		// 20. Example: IOCtrl 5 with a 4-byte payload and stream type 4 begins 14 00 00 04 05 00
		// 04 00.
		byte[] tmpBuf = new byte[nDataSize + 20];
		Arrays.fill(tmpBuf, (byte)0);
		
		System.arraycopy( Packet.intToByteArray_Little(nDataSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = (byte)nStreamIOType;
		
		tmpBuf[4] = (byte)nIOCtrlType;
		tmpBuf[5] = (byte)(nIOCtrlType>>>8);
		// With a null buffer the size field stays zero and nothing is copied, so nDataSize only
		// enlarges the zero-filled packet.
		if( pDataBuf != null )
		{
			tmpBuf[6] = (byte)nDataSize;
			tmpBuf[7] = (byte)(nDataSize>>>8);
			// pDataBuf must hold at least nDataSize bytes.
			System.arraycopy(pDataBuf, 0, tmpBuf, 20, nDataSize);				
		}

		// Stream types 1 and 6 are sent unencrypted because they are used before the session key
		// exists. Every other type is encrypted when enableAES is set.
		if(enableAES && 
				nStreamIOType != 1 && 
				nStreamIOType != 6)
			EncryptPacket(tmpBuf, tmpBuf.length);
		
		// Control packets go on PPPP channel 0, the channel ThreadRecvIOCtrl reads.
		int nRet = PPPP_APIs.PPPP_Write(handleSession, (byte) 0, tmpBuf, tmpBuf.length);
		Log.v(TAG, "sendIOCtrl, nRet=" + nRet + " Session=" + handleSession + " StreamType=" + nStreamIOType + " CtrlType=" + nIOCtrlType);
		System.out.println(" sendIOCtrl(PPPP_Write) nRet=" + nRet + ", handleSession=" + handleSession + " nStreamIOType=" + nStreamIOType + ", nIOCtrlType=" + nIOCtrlType);
		// Devices accepted by isZenreLin() get a 30 ms pause after each command, which also spaces
		// out back-to-back sends such as the stop and start sequences.
		if( isZenreLin() )
		{
			try 
			{
				Thread.sleep(30);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return nRet;
	}

	private int sendZenreLinDownloadIOCtrl(int handleSession, int nIOCtrlType, byte[] pDataBuf, int nDataSize, int nStreamIOType, int nEventType)
	{
		if( nDataSize < 0 || nIOCtrlType < 0 )
			return -5000;

		// Stream IO types 1 and 6 may be sent before the session key is ready.
		if( nStreamIOType != 1 && nStreamIOType != 6
				 && !m_bSessionKeyOk )
		{
			return -5001;
		}

		byte[] tmpBuf = new byte[nDataSize + 20];
		Arrays.fill(tmpBuf, (byte)0);
		
		System.arraycopy( Packet.intToByteArray_Little(nDataSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = (byte)nStreamIOType;
		
		tmpBuf[4] = (byte)nIOCtrlType;
		tmpBuf[5] = (byte)(nIOCtrlType>>>8);
		if( pDataBuf != null )
		{
			tmpBuf[6] = (byte)nDataSize;
			tmpBuf[7] = (byte)(nDataSize>>>8);
			System.arraycopy(pDataBuf, 0, tmpBuf, 20, nDataSize);				
		}

		// Bytes 9 and 10 mark the download request and carry the event type. They lie inside the
		// 16 bytes that EncryptPacket AES-encrypts, so they must be set before encryption.
		if(isZenreLin())
		{
			tmpBuf[9] = 0x1;
			Log.v("hsc","sendZenreLinDownloadIOCtrl: eventType = " +  nEventType);
			tmpBuf[10] = ((byte)nEventType);
		}
		
		String showText = "";
		for( int i=0; i<tmpBuf.length; i++)
		{
			showText += tmpBuf[i] + " ";
		}
		Log.v("hsc","sendZenreLinDownloadIOCtrl = " + showText);
		
		if(enableAES && 
				nStreamIOType != 1 && 
				nStreamIOType != 6)
			EncryptPacket(tmpBuf, tmpBuf.length);
		
		int nRet = PPPP_APIs.PPPP_Write(handleSession, (byte) 0, tmpBuf, tmpBuf.length);
		if( isZenreLin() )
		{
			try 
			{
				Thread.sleep(30);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return nRet;
	}
	
	private int sendAudioDataToDevice(int handleSession, byte[] data, int size, int nAudioSamplingCnt, byte compressMode)
	{
		// Frames an encoded talkback chunk as stream IO type 3. Bytes 4 and 5 are 00 05, which
		// read little-endian is 1280, the codec value that ThreadPlayAudio decodes as ADPCM
		// blocks. Byte 7 is the compression mode, and bytes 12 to 15 hold the size. The chunk is
		// encrypted regardless of enableAES and written on PPPP channel 1.
		byte[] tmpBuf = new byte[size+20];
		Arrays.fill(tmpBuf, (byte)0);
				
		System.arraycopy(Packet.intToByteArray_Little(size + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 3;

		int nRet;
		if( data != null )
		{
			tmpBuf[4] = 0;
			tmpBuf[5] = 5;
			
			tmpBuf[7] = compressMode;
			
			// Bytes 9 and 10 both get the low byte of the sampling count and byte 11 gets the high
			// byte; for example, 0x0140 gives 40, 40, 01. ThreadIntercom passes 0.
			tmpBuf[10] = tmpBuf[9] = (byte)(nAudioSamplingCnt&0xff); // sampling count, low byte
			tmpBuf[11] = (byte)((nAudioSamplingCnt&0xff00)>>>8); // sampling count, high byte
			
			System.arraycopy( Packet.intToByteArray_Little(size), 0, tmpBuf, 12, 4 );
			System.arraycopy( data, 0, tmpBuf, 20, size);

			// For type 3, EncryptPacket sets the XOR key to 0, so only the 16-byte header is
			// actually changed, by AES.
			EncryptPacket(tmpBuf, tmpBuf.length);
			
			nRet = PPPP_APIs.PPPP_Write( handleSession, (byte)1, tmpBuf, tmpBuf.length);
		}
		else
		{
			nRet = -1;
		}
		return nRet;
	}
	
	private int sendPCMAudioDataToDevice(int handleSession, byte[] data, int size, int nAudioSamplingCnt, byte compressMode)
	{
		// Same framing for raw PCM, except bytes 4 and 5 are FF 04, which is 1279, the codec value
		// ThreadPlayAudio writes straight to the track. It is sent on PPPP channel 2.
		byte[] tmpBuf = new byte[size+20];
		Arrays.fill(tmpBuf, (byte)0);
				
		System.arraycopy(Packet.intToByteArray_Little(size + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 3;

		int nRet;
		if( data != null )
		{
			tmpBuf[4] = (byte) 0xff;
			tmpBuf[5] = 4;
			
			tmpBuf[7] = compressMode;
			
			tmpBuf[10] = tmpBuf[9] = (byte)(nAudioSamplingCnt&0xff); // sampling count, low byte
			tmpBuf[11] = (byte)((nAudioSamplingCnt&0xff00)>>>8); // sampling count, high byte
			
			System.arraycopy( Packet.intToByteArray_Little(size), 0, tmpBuf, 12, 4 );
			System.arraycopy( data, 0, tmpBuf, 20, size);

			EncryptPacket(tmpBuf, tmpBuf.length);
			
			nRet = PPPP_APIs.PPPP_Write( handleSession, (byte)2, tmpBuf, tmpBuf.length);
		}
		else
		{
			nRet = -1;
		}
		return nRet;
	}
	
	private synchronized void waitThreadStop( )
	{
		// Stops and joins each worker in this order and clears each reference; the intercom and
		// connect threads are left running. Because stopThread joins, calling this from one of
		// these workers would make it wait on itself.
		if( m_threadZenreLinDownload!= null )
		{
			m_threadZenreLinDownload.stopThread();
			m_threadZenreLinDownload = null;
		}
		if( m_threadStartAV != null )
		{
			m_threadStartAV.stopThread();
			m_threadStartAV = null;
		}
		if( m_threadRecvIOCtrl != null )
		{
			m_threadRecvIOCtrl.stopThread();
			m_threadRecvIOCtrl = null;
		}
		if( m_threadRecvAVData != null )
		{
			m_threadRecvAVData.stopThread();
			m_threadRecvAVData = null;
		}
		if( m_threadPlayVideo != null )
		{
			m_threadPlayVideo.stopThread();
			m_threadPlayVideo = null;
		}
		if( m_threadPlayAudio != null )
		{
			m_threadPlayAudio.stopThread();
			m_threadPlayAudio = null;
		}
		if(m_threadDownload != null)
		{
			m_threadDownload.stopThread();
			m_threadDownload = null;
		}
	}
	
	@Override
	public synchronized void abnormalDisconn()
	{		
		System.out.println("   abnormalDisconn() 1, DID=" + m_devID + ",m_handleSession=" + m_handleSession + ",m_bSessionKeyOk=" + m_bSessionKeyOk);
		// Returns at once when the handle is already -1, so repeated 5006 reports about the same
		// loss do nothing. Workers are joined before the handle is force-closed. The connect
		// thread is not stopped; with m_bRunning still set, it sees the -1 handle and reconnects.
		if( m_handleSession < 0 )
			return;
		
		waitThreadStop();
		PPPP_APIs.PPPP_ForceClose(m_handleSession);
		m_handleSession = -1;
		System.out.println("   abnormalDisconn() 2, m_bSessionKeyOk=" + m_bSessionKeyOk);
	}
	
	@Override
	public boolean startConn(int nWaitTime_ms)
	{
		// Returns false without an ID or a network. A running connect thread is not restarted;
		// setting bManuReconnect cuts its current retry wait short, and the new wait time applies
		// from its next attempt.
		if( isNullField(m_devID) || !ms_bNetworkAvailable )
			return false;

		mWaitTime_ms = nWaitTime_ms;
		if( m_threadConnect == null )
		{
			m_threadConnect = new ThreadConnect();
			m_threadConnect.start();
		}
		else
		{
			m_threadConnect.bManuReconnect = true;
		}
		return true;
	}
	
	@Override
	public int stopConn(boolean bForceClose)
	{
		// Breaks any PPPP_Connect in progress and clears m_bRunning, which every worker loop
		// tests. It then sends the stop commands while the handle is still open; audio stop is
		// sent only if an audio player exists. The connect thread gets up to 50 ms to exit, then
		// the other workers are joined. Returns the close result, or -5000 if no session was open.
		PPPP_APIs.PPPP_Connect_Break();
		m_bRunning = false;
		
		System.out.println(" stopConn, 1 m_nCurCamIndex=" + m_nCurCamIndex +  ", m_bRunning=" + m_bRunning + ", bForceClose=" + bForceClose);
				
		int result;
		if( m_handleSession >= 0 )
		{
			byte[] b = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();			
			
			if(m_threadPlayAudio != null)
			{
				sendAudioStopCommand(b, isAvCommandRetrySupported());
			}
			sendVideoStopCommand(b, isAvCommandRetrySupported());
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if( bForceClose )		
				result = PPPP_APIs.PPPP_ForceClose(m_handleSession);
	        else
				result = PPPP_APIs.PPPP_Close(m_handleSession);
	        
			m_handleSession = -1;
		}
		else
		{
			result = -5000;			
		}
		
		try 
		{
			if( m_threadConnect != null && m_threadConnect.isAlive() )
			{
				try {
					m_threadConnect.join(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {}
		
		m_threadConnect = null;
		waitThreadStop();
		System.out.println("   stopConn() end");
		return result;
	}
	
	// AVChannel: 1 live, 2 playback, 3 download
	public void startAV(int AVChannel, int nCamIndex, long playbackUTCTime)
	{
		// Maps AVChannel to a data channel: 1 gives channel 1 with no playback time, 2 gives
		// channel 3 for playback, 3 gives channel 4 for download. For example, startAV(2, 0, t)
		// plays camera 0 from time t. Any other value starts nothing. Nothing happens while a
		// start thread is running, and the FIFOs are emptied before a new one starts.
		System.out.println("P2PDev, startAV, camIndexFistStart=" + nCamIndex);
		synchronized(this)
		{
			if( m_threadStartAV == null )
			{
				m_fifoVideo.removeAll();
				m_fifoAudio.removeAll();	
				m_fifoFile.removeAll();
				if( AVChannel == 1 )
				{
					// One-picture mode uses the same channel fields and threads, so it is stopped
					// and given 1 s before those fields are reset.
					if (m_bGetRealPic)
					{
						stopGetOnePicFromRealStream();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					System.out.println("  startAV(..), m_bGetRealPic=" + m_bGetRealPic);
					m_nCurCamIndex = nCamIndex;
					m_nAVDataChannel = 1;
					m_playbackUTCTime = 0;
				}
				else if(AVChannel == 2)
				{
					m_nCurCamIndex = nCamIndex;
					m_nAVDataChannel = 3;
					m_playbackUTCTime = playbackUTCTime;
				}
				else if(AVChannel == 3)
				{
					m_nCurCamIndex = nCamIndex;
					m_nAVDataChannel = 4;
					m_playbackUTCTime = playbackUTCTime;
				}
				else
					return ;
				// The thread waits for the login before it starts the receive and playback threads
				// and sends the start commands.
				m_threadStartAV = new ThreadStartAV();
				m_threadStartAV.start();						
			}
		}
	}

	@Override
	public int stopAV()
	{
		// Needs an open session. Worker flags are cleared before any stop command is sent, so the
		// loops stop queueing data. The playback channel also gets playback command 3, and video
		// and audio stop are sent only for the players that exist. Returns the last stop result,
		// or -5000 when no player existed. The IO receive and connect threads keep running.
		m_bPlaybackPause = false;
		if( m_handleSession < 0 )
			return -5000;
	    
		if( m_threadPlayAudio != null )
			m_threadPlayAudio.bPlaying = false;
		
		if( m_threadRecvAVData != null )
			m_threadRecvAVData.bRecving = false;
		
		if( m_threadDownload != null )
			m_threadDownload.bDownloading = false;
		
		int result = -5000;
		if( m_nAVDataChannel == 3 )
		{					
			int playbackResult = sendIOCtrl_playback(3);
			System.out.println("ThreadStartAV: playback stop, sendIOCtrl_playback(...)="+playbackResult);
		}

		byte[] b = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		if( m_threadPlayVideo != null )
		{
			result = sendVideoStopCommand(b, isAvCommandRetrySupported());
		}
		
		try {
			Thread.sleep(4);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(m_threadPlayAudio != null)
		{
			result = sendAudioStopCommand(b, isAvCommandRetrySupported());
		}
		
		synchronized(this)
		{
			if( m_threadZenreLinDownload != null )
			{
				m_threadZenreLinDownload.stopThread();
				m_threadZenreLinDownload = null;
			}
			
			if( m_threadStartAV != null )
			{
				m_threadStartAV.stopThread();
				m_threadStartAV = null;
			}
			if( m_threadRecvAVData != null )
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if( m_threadDownload != null )
			{
				m_threadDownload.stopThread();
				m_threadDownload = null;
			}
			if( m_threadPlayVideo != null )
			{		
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			if( m_threadPlayAudio != null )
			{
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
			m_fifoVideo.removeAll();
			m_fifoAudio.removeAll();
			m_fifoFile.removeAll();
		}
		
		return result;
	}
	
	@Override
	public void manual_stopDownload(boolean bManualCancel)
	{
		// With bManualCancel set, the device first receives download command 19. The IOCtrl 8
		// handler calls this with false from the IO receive thread, and that thread is not among
		// those joined here.
		int result;
		if(bManualCancel)
		{
			result = sendIOCtrl_download(19);
			System.out.println("ThreadDownload: Download stop, sendIOCtrl_download(download cancel)="+result);
		}
		
		if( m_threadRecvAVData != null )
			m_threadRecvAVData.bRecving = false;
		
		if( m_threadDownload != null )
			m_threadDownload.bDownloading = false;
		
		if( m_threadZenreLinDownload != null )
			m_threadZenreLinDownload.bRecving = false;
		
		System.out.println(this.getDev_id1() + ": stopDownload, m_handleSession=" + m_handleSession + "Manual Cancel=" + bManualCancel);

		synchronized(this)
		{				
			if( m_threadZenreLinDownload != null )
			{
				m_threadZenreLinDownload.stopThread();
				m_threadZenreLinDownload = null;
			}
			if( m_threadStartAV != null )
			{
				m_threadStartAV.stopThread();
				m_threadStartAV = null;
			}
			if( m_threadRecvAVData != null )
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if( m_threadDownload != null )
			{
				m_threadDownload.stopThread();
				m_threadDownload = null;
			}
			
			m_fifoFile.removeAll();			
		}
	}
	
	@Override
	public int audioStart()
	{	
		// Needs a session and a network. Under the object lock it empties the audio FIFO and
		// starts a player if none exists, then asks the device for audio and returns the send
		// result.
		if( m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;

		synchronized(this)
		{
			m_fifoAudio.removeAll();
			if( m_threadPlayAudio == null )
			{
				m_threadPlayAudio = new ThreadPlayAudio();
				m_threadPlayAudio.start();	
			}
		}
		
		byte[] b = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		return sendAudioStartCommand(b, isAvCommandRetrySupported());
	}

	public void setContext(Context cxt)
	{
		Log.d("JswP2P", "Set Context");
		context = cxt;
	}

	@Override
	public int audioStop()
	{
		if(m_handleSession < 0)
			return -5000;
		// send IO audio stop
		sendAudioStopCommand(new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes(), isAvCommandRetrySupported());
		// audio is stop
		synchronized(this)
		{
			if(m_threadPlayAudio != null)
			{
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
		}
		// remove all audio frame
		m_fifoAudio.removeAll();
		return -5000;
	}

	public int intercomZenreLinPrepare()
	{
		// Sends only the intercom request, IOCtrl 19; intercomZenreLinStart starts the capture
		// thread as a separate step. Both return -5000 without a session or network, and this
		// method also returns -5000 while a capture thread is running.
		if (m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;
		
		if (m_threadIntercom == null)
		{
			byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
			return sendIOCtrl(m_handleSession, 19, ioData, ioData.length, 4);
		}
		return -5000;
	}
	
	public int intercomZenreLinStart()
	{
		if (m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;
		
		if (m_threadIntercom == null)
		{
	        m_threadIntercom = new ThreadIntercom();
	        m_threadIntercom.start();
		}
		return 1;
	}
	
	public int intercomStart()
	{
		// Does both steps in one call: the capture thread starts only if IOCtrl 19 returned a
		// non-negative result, and that result is returned.
		if (m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;
				
		if (m_threadIntercom == null)
		{
	        // send IO Intercom start
			byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
			int res = sendIOCtrl(m_handleSession, 19, ioData, ioData.length, 4);
			if (res < 0)
				return res;
			
	        m_threadIntercom = new ThreadIntercom();
	        m_threadIntercom.start();
	        return res;
		}
		return -5000;
	}

	public int intercomStop()
	{
		// The capture thread is stopped before the session check, so it ends even when the session
		// is gone. Its stopThread waits 800 ms before signalling and joining. IOCtrl 20 is sent
		// only while a handle is open.
		if (m_threadIntercom != null)
		{
			m_threadIntercom.stopThread();
			m_threadIntercom = null;
		}
		if (m_handleSession < 0)
			return -5000;
		// send IO Intercom stop
		byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		return sendIOCtrl(m_handleSession, 20, ioData, ioData.length, 4);
	}

	@Override
	public int manuRecStart()
	{
		int res = 0;
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		Ex_IOCTRLAVStream ioCtrlAVStreamData = new Ex_IOCTRLAVStream(m_nCurCamIndex);
		// isZenreLin() devices receive IOCtrl 180 with a zero-length payload; other devices
		// receive IOCtrl 41 with the camera index. Neither path checks the session key, so
		// sendIOCtrl may return -5001.
		if (isZenreLin())
		{
			byte[] dataNull = new byte[4];
			res = sendIOCtrl(m_handleSession, 180, dataNull, 0, 4);
		}
		else
		{
			byte[] ioData = ioCtrlAVStreamData.getBytes();
			res = sendIOCtrl(m_handleSession, 41, ioData, ioData.length, 4);
		}
		return res;
	}

	@Override
	public int manuRecStop()
	{
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		int res = 0;
		byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		res = sendIOCtrl(m_handleSession, 42, ioData, ioData.length, 4);
		return res;
	}

	@Override
	void EncryptPacket(byte[] bytPacket, int packetLen)
	{
		if (packetLen < 20)
			return ;
		/*
		 * XOR the payload after the packet header with the key byte at offset 8
		 * and keep the next xor key for the following packet; audio packets
		 * carry a zero key
		 */
		AVStreamIOHead streamIO = new AVStreamIOHead();
		// The stream type in bytes 0 to 3 picks the treatment: 3 for audio, 4 for control. Other
		// types skip the XOR step and get only AES.
		streamIO.setData(bytPacket);
		switch (streamIO.getStreamIOType())
		{
			case 3:
			{
				AVFrameHead frameHead1 = new AVFrameHead();
				frameHead1.setData(bytPacket, 4);

				if (frameHead1.getDataSize() > 0)
				{
					// Audio uses key 0, so the XOR loop leaves the audio payload unchanged.
					bytPacket[8] = 0;

					m_nextXorKeyForAudio = (byte) (bytPacket[0] ^ (bytPacket[8] & 0xff));

					for (int i = 20; i < frameHead1.getDataSize()
							+ 20; i++)
					{
						bytPacket[i] = (byte) (bytPacket[i] ^ bytPacket[8]);
					}
				}
			}
			break;
			case 4:
			{
				AVIOCtrlHead head1 = new AVIOCtrlHead();
				head1.setData(bytPacket, 4);
				if (head1.getDataSize() > 0)
				{
					// Control packets use a rolling key: the stored key becomes byte 8 of this
					// packet, and the next key is byte 0 XOR this key. Example: starting from 0, a
					// packet whose byte 0 is 0x14 uses key 0 and stores 0x14; a following packet
					// with byte 0 of 0x18 uses 0x14 and stores 0x0C. Packets with no payload leave
					// the key unchanged.
					bytPacket[8] = m_nextXorKeyForIO;

					m_nextXorKeyForIO = (byte) (bytPacket[0] ^ (bytPacket[8] & 0xff));

					for (int i = 20; i < head1.getDataSize()
							+ 20; i++)
					{
						bytPacket[i] = (byte) (bytPacket[i] ^ bytPacket[8]);
					}
				}
			}
			break;
		}

		/*
		 * Use AES to encrypt the 16 bytes that follow the stream IO head
		 */
		byte[] bufToEncrypt = new byte[32];
		// AES-128 with the session key encrypts bytes 4 to 19 in place, which covers the header
		// and the XOR key in byte 8. If the call reports no output, those bytes are left as they
		// were.
		byte[] bufInput = new byte[16];

		Arrays.fill(bufToEncrypt, (byte) 0);

		System.arraycopy(bytPacket, 4, bufInput, 0, bufInput.length);

		int result = AESCodec.AES_Encrypt(128, bufInput, bufInput.length, m_bytSessionKey, 16, bufToEncrypt);

		if (result > 0)
		{
			System.arraycopy(bufToEncrypt, 0, bytPacket, 4, bufInput.length);
		}

		return ;
	}

	@Override
	int DecryptPacket(int index, byte[] bytPacket, int packetLen)
	{
		// index is the stream IO type, and bytPacket starts after the 4-byte stream head, so its
		// first 16 bytes are the encrypted header. Those bytes are AES-decrypted in place. The
		// header's declared size must equal packetLen minus 16, or -2 is returned; for example, a
		// 36-byte packet must declare 20. The remaining bytes are then XORed with the header's
		// key. Other types return -1 unchanged.
		switch (index)
		{
			case 2:
			case 3:
			{			
				if (packetLen < 16)
					return -2;

				byte[] bufToDecrypt = new byte[16];
				byte[] bufDecrypted = new byte[32];

				System.arraycopy(bytPacket, 0, bufToDecrypt, 0, bufToDecrypt.length);

				int ret = AESCodec.AES_Decrypt(128, bufToDecrypt, bufToDecrypt.length, m_bytSessionKey, 16, bufDecrypted);

				if (ret <= 0)
				{
					return -2;
				}
				System.arraycopy(bufDecrypted, 0, bytPacket, 0, 16);
	
				AVFrameHead head = new AVFrameHead();
				head.setData(bufDecrypted, 0);
	
				byte ch = head.getXorKey();
	
				if ((head.getDataSize() + 16) != packetLen)
				{
					return -2;
				}
	
				for (int i = 16; i < packetLen; i++)
				{
					bytPacket[i] = (byte) (bytPacket[i] ^ (ch & 0xff));
				}
			}
			break;
			case 4:
			{
				if (packetLen < 16)
					return -2;

				byte[] bufToDecrypt = new byte[16];
				byte[] bufDecrypted = new byte[32];

				System.arraycopy(bytPacket, 0, bufToDecrypt, 0, bufToDecrypt.length);

				int ret = AESCodec.AES_Decrypt(128, bufToDecrypt, bufToDecrypt.length, m_bytSessionKey, 16, bufDecrypted);

				if (ret <= 0)
				{
					return -2;
				}
				System.arraycopy(bufDecrypted, 0, bytPacket, 0, bufToDecrypt.length);

				AVIOCtrlHead head = new AVIOCtrlHead();
				head.setData(bufDecrypted, 0);

				byte ch = head.getXorKey();

				if ((head.getDataSize() + 16) != packetLen)
				{
					return -2;
				}

				for (int i = 16; i < packetLen; i++)
				{
					bytPacket[i] = (byte) (bytPacket[i] ^ ch);
				}

			}
			break;
			default:
				return -1;
		}
		return 0;
	}

	@Override
	public int startGetOnePicFromRealStream()
	{
		String s = String.format("  startGetOnePicFromRealStream, 1, m_bGetRealPic=%b, m_handleSession=%d, " +
				"m_bSessionKeyOk=%b, getDevMode()=%d",
				m_bGetRealPic, m_handleSession, m_bSessionKeyOk, getDevMode());
		
		System.out.println(s);
		
		// Returns -1 for DWS, DWH and unknown models, and for a second request while one is
		// active. Returns -2 without an authenticated session or when the start command fails. On
		// success it sets the live-channel fields for camera 0 and starts the receive and video
		// threads directly, without ThreadStartAV.
		if (getDevMode() == DEV_MODE_DWS || 
			getDevMode() == DEV_MODE_DWH ||
			getDevMode() == DEV_MODE_UNKW)
			return -1;
		
		if (m_bGetRealPic == true)
			return -1;
		
		if (m_handleSession < 0 || m_bSessionKeyOk == false)
			return -2;
		
		byte[] ioData = new Ex_IOCTRLAVStream(0).getBytes();
		
		videoStartResp = false;
		if (sendVideoStartCommand(ioData, isAvCommandRetrySupported()) < 0)
			return -2;
			
		m_nCurCamIndex = 0;
		m_nAVDataChannel = 1;
		m_playbackUTCTime = 0;
		m_bGetRealPic = true;
		
		synchronized(this)
		{
			if(m_threadRecvAVData == null)
			{
				m_threadRecvAVData= new ThreadRecvAVData();
				m_threadRecvAVData.start();	
			}
			if(m_threadPlayVideo == null)
			{
				m_threadPlayVideo = new ThreadPlayVideo();
				m_threadPlayVideo.start();
			}
		}
		System.out.println("  startGetOnePicFromRealStream, 2");
		return 0;
	}
	



	@Override
	public void stopGetOnePicFromRealStream()
	{
		// Does nothing unless one-picture mode is active and the session is authenticated. The
		// receive flag is cleared before the stop command is sent; both threads are then joined
		// and the video FIFO emptied.
		System.out.println("  stopGetOnePicFromRealStream, 1");
		
		if (m_bGetRealPic == false)
			return ;
		
		if (m_handleSession < 0 || m_bSessionKeyOk == false)
			return ;
		
		if (m_threadRecvAVData != null)
			m_threadRecvAVData.bRecving = false;
		
		byte[] ioData = new Ex_IOCTRLAVStream(0).getBytes();
		
		sendVideoStopCommand(ioData, isAvCommandRetrySupported());
			
		synchronized(this)
		{
			if(m_threadRecvAVData != null)
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if (m_threadPlayVideo != null)
			{
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			m_fifoVideo.removeAll();
		}
		
		m_bGetRealPic = false;
		System.out.println("  stopGetOnePicFromRealStream, 2");

		return ;
	}
	
	/**
	 * True for IDs starting with CO, for every ID that checkDdv accepts (DO prefix), and for the
	 * listed IDs. Because Ddv IDs are included, the checkZenreLin(id) || checkDdv(id) tests below
	 * give the same answer as checkZenreLin(id) alone. A null ID throws NullPointerException.
	 */
	public static boolean checkZenreLin(String dev_id)
	{
		if (dev_id.startsWith("CO"))
			return true;
		if (checkDdv(dev_id))
			return true;
		for (int i=0;i<SPECIAL_ZENRELIN_DID.length;i++)
			if (dev_id.equals(SPECIAL_ZENRELIN_DID[i]))
				return true;
		return false;
	}
	
	public static boolean checkDdv(String dev_id)
	{
		if (dev_id.startsWith("DO"))
			return true;
		return false;
	}
	
	@Override
	public boolean isZenreLin()
	{
		return checkZenreLin(getDev_id1());
	}
	
	public boolean isDdv()
	{
		return checkDdv(getDev_id1());
	}
	
	public int getBatteryMode()
	{
		return batteryMode;
	}

	public void setBatteryMode(int batteryMode)
	{
		this.batteryMode = batteryMode;
	}

	private static int getCommandType(String dev_id)
	{

		return (checkZenreLin(dev_id) || checkDdv(dev_id)) ?COMMAND_TYPE_OV788:COMMAND_TYPE_GM8126;
	}
	
	public boolean isBatterySupported()
	{
		// The feature checks built on getDevMode report false for a device still in DEV_MODE_UNKW.
		// The checks built only on the ID do not wait for device info.
		return (checkZenreLin(getDev_id1()) ||	checkDdv(getDev_id1()));
	}
	public boolean isAvCommandRetrySupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}
	
	public boolean isPhotoRecordSupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	public boolean isRingSupported()
	{
		return checkDdv(getDev_id1());
	}
	
	public boolean isSnapshotSupported()
	{
		return !(getDevMode() == DEV_MODE_DWS || getDevMode() == DEV_MODE_UNKW);
	}

	public boolean isAudioSupported()
	{
		// isZenreLin() devices report DEV_MODE_OV, so they pass the first test. They are refused
		// only once deviceType matches the type string tested here.
		if (getDevMode() == DEV_MODE_DWS ||
				getDevMode() == DEV_MODE_DWH ||
				getDevMode() == DEV_MODE_UNKW)
			return false;
		else if (checkZenreLin(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("SAPPAS"))
			return false;
		else
			return true;
	}

	public boolean isRecordSupported()
	{
		return !(getDevMode() == DEV_MODE_DWS || getDevMode() == DEV_MODE_UNKW);
	}
	
	public boolean isManualRecordSupported()
	{
		return !(getDevMode() == DEV_MODE_DWS || getDevMode() == DEV_MODE_DWH || getDevMode() == DEV_MODE_UNKW);
	}

	public boolean isEmailSupported()
	{
		return ((getDevMode() == DEV_MODE_DWH ||
				getDevMode() == DEV_MODE_WAPP || getDevMode() == DEV_MODE_GMAPP ||
				getDevMode() == DEV_MODE_GMAPP2 || getDevMode() == DEV_MODE_GMAPP4 ||
				getDevMode() == DEV_MODE_GMAPP5 ||
				getDevMode() == DEV_MODE_GMPT || getDevMode() == DEV_MODE_GMPT2 ||
				getDevMode() == DEV_MODE_GMPT3 ||
				getDevMode() == DEV_MODE_GMAPP3));
	}
	
	public boolean isAdvancedSettingSupported()
	{
		return (getDevMode() == DEV_MODE_WAPP ||
				getDevMode() == DEV_MODE_GMAPP || getDevMode() == DEV_MODE_GMAPP2 ||
				getDevMode() == DEV_MODE_GMAPP4 || getDevMode() == DEV_MODE_GMAPP5 ||
				getDevMode() == DEV_MODE_GMPT || getDevMode() == DEV_MODE_GMPT2 ||
				getDevMode() == DEV_MODE_GMPT3 || getDevMode() == DEV_MODE_GMAPP3 ||
				checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}
	
	public boolean isIntercomSupported()
	{
		return (getDevMode() == DEV_MODE_GMAPP2 || getDevMode() == DEV_MODE_GMAPP5 ||
				getDevMode() == DEV_MODE_GMPT2 || getDevMode() == DEV_MODE_GMPT3 ||
				getDevMode() == DEV_MODE_GMAPP3 ||
				checkDdv(getDev_id1()));
	}
	
	public boolean isSetupWizardSupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}
	
	public boolean isCloudSupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	public boolean isChangePasswordSupported()
	{
		// One specific device ID is excluded in addition to the DWH, DWS and unknown modes.
		return !((getDevMode() == DEV_MODE_DWH ||
				getDevMode() == DEV_MODE_DWS || getDevMode() == DEV_MODE_UNKW ||
				getDev_id1().equalsIgnoreCase("AHUA-000099-DGCEX")));
	}
	
	public boolean isEventListSupported()
	{
		return !(getDevMode() == DEV_MODE_UNKW);
	}

	public boolean isDownloadFileSupported()
	{
		return !(getDevMode() == DEV_MODE_DWH ||
				getDevMode() == DEV_MODE_DWS || getDevMode() == DEV_MODE_WAPP ||
				getDevMode() == DEV_MODE_UNKW);
	}
	
	public boolean isMultipleChannelSupported()
	{
		return (getDevMode() == DEV_MODE_DWH || getDevMode() == DEV_MODE_DWS);
	}
	
	public boolean isPtzZeroSupported()
	{
		return (getDevMode() == DEV_MODE_GMPT || getDevMode() == DEV_MODE_GMPT2 || getDevMode() == DEV_MODE_GMPT3);
	}
	
	public boolean isDoorOpenSupported()
	{
		return (checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("RVDP-GSO"));
	}
	
	public boolean isDoorOpenWithoutPowerSupported()
	{
		return (checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("RVDP-GSO"));
	}
	
	public boolean isCustomizeTipsWifiSetting()
	{
		return (getDevMode() == DEV_MODE_GMAPP3);
	}
	
	public boolean isFirmwareUpdateSupported()
	{
		// Ddv IDs whose type fails the first test fall through to the second, which checkZenreLin
		// also accepts for them, so they need the version threshold too. fwVersionInt is 0 until
		// device info arrives, so these devices report false until then.
		if (checkDdv(getDev_id1()) && this.deviceType != null && this.deviceType.equalsIgnoreCase("RVDP-BS"))
			return true;
		else
			return (checkZenreLin(getDev_id1()) && this.fwVersionInt >= 0x0000027F);
	}

	public boolean isOvSerial()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	@Override
	public boolean useBlockStyleAdvanceSetting()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	public int getVideoQualityChangeMode()
	{
		// Mode 1 for the GMAPP and GMPT families; mode 2 for everything else, including
		// DEV_MODE_OV and unknown devices.
		if (getDevMode() == DEV_MODE_GMAPP || getDevMode() == DEV_MODE_GMAPP4 || getDevMode() == DEV_MODE_GMAPP2 ||
				getDevMode() == DEV_MODE_GMAPP5 || getDevMode() == DEV_MODE_GMPT ||
				getDevMode() == DEV_MODE_GMPT2 || getDevMode() == DEV_MODE_GMPT3 ||
				getDevMode() == DEV_MODE_GMAPP3 ) {
			return VIDEO_QUALITY_CHANGE_MODE_1;
		}
		else {
			return VIDEO_QUALITY_CHANGE_MODE_2;
		}
	}

	public void changeDateTime()
	{
		// Both layouts are sent as IOCtrl 53. The GM8126 form sends UTC seconds as a little-endian
		// long. The OV788 form sends local wall-clock fields, adding one to Calendar's zero-based
		// month.
		int commandSet = getCommandType(getDev_id1());
		byte[] timeInfo = new byte[0];
		Calendar calendar;
		
		switch (commandSet)
		{
			case COMMAND_TYPE_GM8126:
				
				calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				long timeUTC = calendar.getTimeInMillis() / 1000;
				timeInfo = Packet.longToByteArray_Little(timeUTC);
				
				sendIOCtrl_outer(53, timeInfo, timeInfo.length);
				break;
				
			case COMMAND_TYPE_OV788:
				
				calendar = Calendar.getInstance();
				int y = calendar.get(Calendar.YEAR);
				int m = calendar.get(Calendar.MONTH) + 1;
				int d = calendar.get(Calendar.DAY_OF_MONTH);
				int h = calendar.get(Calendar.HOUR_OF_DAY);
				int i = calendar.get(Calendar.MINUTE);
				int s = calendar.get(Calendar.SECOND);
				
				DebugLog.v("JswTest", "changeDateTime(OV788) = " +
					  y + " " +
					  m + " " +
					  d + "  " +
					  h + " " +
					  i + " " +
					  s);
					
				timeInfo = Ex_DayTime_t.parseContentZenreLin(y, m, d, h, i, s);
				
				sendIOCtrl_outer(53, timeInfo, timeInfo.length);
				break;
				
		}
	}

	public int requestDeviceInfo()
	{
		// Sends a 4-byte zero payload as IOCtrl 5. The IOCtrl 6 handler fills the model, type and
		// version fields that the capability checks read.
		byte[] ioData = new byte[4];
		Arrays.fill(ioData, (byte) 0);
		return sendIOCtrl_outer(5, ioData, ioData.length);
	}
	
	public int requestSetPassword(byte[] ioData)
	{
		return sendIOCtrl_outer(21, ioData, ioData.length);
	}
	
	public int requestListEvent(long startTime, long stopTime, int eventType, int shouldQueryCount)
	{
		DebugLog.d("JswEvent", "requestListEvent: startTime = " + startTime + ", stopTime = " + stopTime +
				  ", eventType = " + eventType +
				  ", camIndex = " + shouldQueryCount);
		
		byte[] parseContent;
		// GM8126 devices get the whole range in one IOCtrl 10 request, with shouldQueryCount as
		// the first field. OV788 devices get only the stop time, as local date and time fields
		// including the weekday. The range is stored so the IOCtrl 11 handler can filter the
		// entries and send the next request one hour earlier.
		int commandType = getCommandType(getDev_id1());
		
		switch (commandType)
		{
			case COMMAND_TYPE_GM8126:
				
				parseContent = Ex_IOCTRLListEventReq.parseContent(shouldQueryCount, startTime, stopTime, (byte)0, (byte)eventType);
				break;
				
			case COMMAND_TYPE_OV788:
				
				eventlistStartTime = startTime;
				eventlistStopTime = stopTime;
				
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.setTimeInMillis(stopTime);
				parseContent = Ex_DayTime_t.parseContent(
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.DAY_OF_WEEK),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND));
				break;
				
			default:
			
				return -1;
		}
		
		return sendIOCtrl_outer(10, parseContent, parseContent.length);
	}
	
	public int requestDownloadEvent(int shouldQueryCount, long utcTime, int date, int index)
	{
		DebugLog.d("JswEvent", "requestDownloadEvent: cameraIndex = " + shouldQueryCount + ", utcTime = " + utcTime);
		
		// GM8126 devices download through startAV on channel 4, and this returns 0 at once. OV788
		// devices get IOCtrl 188 with the record request, and the 5 s timeout is armed before
		// sending, even if the send then fails.
		switch (getCommandType(getDev_id1()))
		{
			case COMMAND_TYPE_GM8126:
			{
				startAV(3, shouldQueryCount, utcTime);
				return 0;
			}
			case COMMAND_TYPE_OV788:
			{
				byte[] parseSensorConent = Ex_IOCTRLPlayRecord.parseSensorConent(shouldQueryCount, utcTime, date, index);
				handler.postDelayed(downloadTimeout, 5000);
				return sendIOCtrl_outer(188, parseSensorConent, parseSensorConent.length);
			}
			default:
				return -1;
		}
	}
	
	public void doorOpen()
	{
		// Zero-length commands 208, 210 and 222; their results are discarded. myDoAuth sends the
		// app-link request on isOvSerial() devices once the key is set.
		byte[] ioData = new byte[0];
		sendIOCtrl_outer(208, ioData, ioData.length);
	}
	
	public void doorOpenWithoutPower()
	{
		byte[] ioData = new byte[0];
		sendIOCtrl_outer(210, ioData, ioData.length);
	}
	
	public void appLinkReq()
	{
		byte[] ioData = new byte[0];
		sendIOCtrl_outer(222, ioData, ioData.length);
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}
	
	public float getFrameAspectRatio()
	{
		// Height divided by width of the last decoded picture; for example, 720/1280 = 0.5625.
		// Before any frame decodes, the device family chooses between 0.55 and 0.75.
		if (frameHeight > 0 && frameWidth > 0)
		{
			return (float) frameHeight/(float) frameWidth;
		}
		if (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()))
		{
			return 0.55f;
		}
		else
		{
			return 0.75f;
		}
	}
	
	public String getfilenameExtension()
	{
		// Matches the names the download threads produce: ThreadZenreLinDownload renames to .mp4
		// and ThreadDownload to .avi.
		if (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()))
		{
			return ".mp4";
		}
		else
		{
			return ".avi";
		}
	}

	public String getFirmwareFolderPath()
	{
		// Above SDK 29, the app's external Downloads folder is used when a context is set. The
		// first 11 characters of the ID name the subfolder, e.g. ABCD-000123 from
		// ABCD-000123-XYZWV; a shorter ID throws.
		if (Build.VERSION.SDK_INT > 29 && mContext != null)
		{
			return mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/record/" + getDev_id1().substring(0, 11) + "/firmware";
		}
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/firmware";
	}
	
	public String getFirmwareVersionFilePath()
	{
		return getFirmwareFolderPath() + "/version.xml";
	}
	
	public String getFirmwareMD5FileUrl(File versionXml) throws XmlPullParserException, IOException
	{
		// The server path uses the first four ID characters and deviceType, and the file name
		// comes from the image_md5 tag of a downloaded version.xml. A null deviceType appears in
		// the path as the text null.
		return firmwareServer() + "/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(versionXml, "image_md5");
	}
	
	public String getFirmwareFileUrl(File versionXml) throws XmlPullParserException, IOException
	{
		return firmwareServer() + "/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(versionXml, "image_file");
	}
	
	public String getFirmwareVersionFileUrl()
	{
		return firmwareServer() + "/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/version.xml";
	}

	/** The firmware server: the system property firmware.server, by default the code's own host. */
	public static String firmwareServer() {
		// The system property overrides the built-in host.
		return System.getProperty("firmware.server", "https://fw.firmware-host.example");
	}
	
	public String getFirmwareFilePath()
	{
		return getFirmwareFolderPath() + "/fw.bin";
	}

	public void setCloudBinded(boolean isBinded) {
		// Sends one byte, 1 or 0, as IOCtrl 252.
		byte[] bindStatus = { isBinded ? (byte) 1 : (byte) 0 };
		sendIOCtrl_outer(252, bindStatus,
				bindStatus.length);
	}

	public boolean isFileVersionGreater(File xml) {
		try {
			// Only the last four decimal digits of the file's version are compared with
			// fwVersionInt; for example, 30712 becomes 712. A missing tag or non-numeric text
			// throws an exception, which is logged, and the result is false.
			String fileFWStr = parseXMLTag(xml, "version");
			int fileFWVersionInt = Integer.parseInt(fileFWStr)%10000;
			Log.v("hsc", "version = " + fileFWStr);
			Log.v("hsc", "versionNumber = " + (fileFWVersionInt));
			if (fileFWVersionInt > fwVersionInt)
				return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	private String parseXMLTag(File xml, String tag)
			throws XmlPullParserException, IOException {

		// Returns the text of the first element named tag anywhere in the file, or null if there
		// is none. Namespace processing is off, so names match exactly as written.
		FileInputStream buf = new FileInputStream(xml);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setFeature(
				"http://xmlpull.org/v1/doc/features.html#process-namespaces",
				false);
		xmlPullParser.setInput(buf, null);

		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (xmlPullParser.getName().equals(tag)) {
					return xmlPullParser.nextText();
				}
			}
			eventType = xmlPullParser.next();
		}
		return null;
	}

	public byte[] combinedByteArrays(byte[] arr1, byte[] arr2) {
		byte[] combined = new byte[arr1.length + arr2.length];
		System.arraycopy(arr1, 0, combined, 0, arr1.length);
		System.arraycopy(arr2, 0, combined, arr1.length, arr2.length);
		return combined;
	}

	private int sendVideoStartCommand(byte[] videoStartCMD, boolean needResend) {
		DebugLog.v("JswCmd", "sendVideoStartCommand");
		// The flags are set before the command is written, so a fast reply on the IO thread, which
		// sets videoStartResp, is not overwritten afterwards. Only isAvCommandRetrySupported()
		// devices get a retry timer, and it resends this same array, so callers must not change
		// the array afterwards.
		videoStartResp = false;
		videoStopResp = true;
		int ret = sendIOCtrl(m_handleSession, 1,
				videoStartCMD, videoStartCMD.length, 4);
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = videoStartCMD;
			handler.sendMessage(msg);
		}
		return ret;
	}

	private int sendVideoStopCommand(byte[] videoStartCMD, boolean needResend) {
		DebugLog.v("JswCmd", "sendVideoStopCommand");
		// Mirrors the start helper: the stop reply is marked missing and videoStartResp is set to
		// true, which also makes a running start-retry timer cancel itself on its next tick.
		videoStopResp = false;
		videoStartResp = true;
		int ret = sendIOCtrl(m_handleSession, 2,
				videoStartCMD, videoStartCMD.length, 4);
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = videoStartCMD;
			handler.sendMessage(msg);
		}
		return ret;
	}

	private void receiveVideoStartResponse(boolean needResend) {
		DebugLog.v("JswCmd", "receiveVideoStartResponse");
		// Called when IOCtrl 192 arrives; message 192 cancels the start-retry timer on the
		// handler's thread.
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 192;
			handler.sendMessage(msg);
		}
	}

	private void receiveVideoStopResponse(boolean needResend) {
		DebugLog.v("JswCmd", "receiveVideoStopResponse");
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 193;
			handler.sendMessage(msg);
		}
	}

	private int sendAudioStartCommand(byte[] videoStartCMD, boolean needResend) {
		DebugLog.v("JswCmd", "sendAudioStartCommand");
		// Same pattern as the video helpers, using the audio flags and handler message 3. The
		// parameter holds the audio command payload despite its name.
		audioStartResp = false;
		audioStopResp = true;
		int ret = sendIOCtrl(m_handleSession,
				3, videoStartCMD,
				videoStartCMD.length, 4);
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj = videoStartCMD;
			handler.sendMessage(msg);
		}
		return ret;
	}

	private int sendAudioStopCommand(byte[] videoStartCMD, boolean needResend) {
		DebugLog.v("JswCmd", "sendAudioStopCommand");
		// Audio stop counterpart; handler message 4 resends it while the stop reply is missing.
		audioStopResp = false;
		audioStartResp = true;
		int ret = sendIOCtrl(m_handleSession,
				4, videoStartCMD,
				videoStartCMD.length, 4);
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 4;
			msg.obj = videoStartCMD;
			handler.sendMessage(msg);
		}
		return ret;
	}

	private void receiveAudioStartResponse(boolean needResend) {
		DebugLog.v("JswCmd", "receiveAudioStartResponse");
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 194;
			handler.sendMessage(msg);
		}
	}

	private void receiveAudioStopResponse(boolean needResend) {
		DebugLog.v("JswCmd", "receiveAudioStopResponse");
		if (needResend) {
			Message msg = handler.obtainMessage();
			msg.what = 195;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Records microphone audio while m_bRunning and bIntercoming hold, and sends it to the device.
	 * isZenreLin() devices get 16 kHz IMA ADPCM in batches of at least 768 bytes on PPPP channel
	 * 1; other devices get 8 kHz raw 16-bit PCM after every read, on channel 2.
	 */
	class ThreadIntercom extends Thread {
		private static final int SAMPLE_RATE_IN_HZ = 8000;
		private static final int OV_SAMPLE_RATE_IN_HZ = 16000;
		/**
		 * Set to true when capture begins and cleared by stopThread.
		 */
		volatile boolean bIntercoming = false;
		int nMinBufSize = 0;
		int nReadBytes = 0;
		int nPackHead = 0;
		byte[] inBuf = new byte[1024];
		byte[] outBuf = new byte[1024];
		byte flag = 2;

		@SuppressLint("NewApi")
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			int nAudioRate = SAMPLE_RATE_IN_HZ;
			if (isZenreLin())
				nAudioRate = OV_SAMPLE_RATE_IN_HZ;

			soundBufferSize = 0;
			AdpcmCodec.resetEncoder(0, 0);
			ImaAdpcmCodec.initEncoder();
			nMinBufSize = AudioRecord.getMinBufferSize(nAudioRate,
					android.media.AudioFormat.CHANNEL_IN_MONO,
					android.media.AudioFormat.ENCODING_PCM_16BIT);
			// A minimum below 2048 bytes is raised to 4096.
			if (nMinBufSize < 2048) {
				nMinBufSize = (2048) * 2;
			}
			AudioRecord recorder = null;
			if (m_bRunning) {
				Log.d("JswTest", "Init Recorder");
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
						nAudioRate,
						android.media.AudioFormat.CHANNEL_IN_MONO,
						android.media.AudioFormat.ENCODING_PCM_16BIT,
						nMinBufSize);

				// Echo cancelling, noise suppression and gain control are turned on when the
				// platform provides them for this audio session; create returns null when it does
				// not.
				AcousticEchoCanceler aec = AcousticEchoCanceler
						.create(recorder.getAudioSessionId());
				if (aec != null) {
					aec.setEnabled(true);
					Log.d("JswTest", "Create Echo Canceler");
				}
				NoiseSuppressor ns = NoiseSuppressor.create(recorder
						.getAudioSessionId());
				if (ns != null) {
					ns.setEnabled(true);
					Log.d("JswTest", "Create Noise Suppressor");
				}
				AutomaticGainControl agc = AutomaticGainControl.create(recorder
						.getAudioSessionId());
				if (agc != null) {
					agc.setEnabled(true);
					Log.d("JswTest", "Create Automatic Gain Control");
				}
				recorder.startRecording();
			}

			bIntercoming = true;
			while (m_bRunning && bIntercoming) {
				// check recorder.read(..) value
				nReadBytes = recorder.read(inBuf, 0, inBuf.length);
				if (nReadBytes > 0) {
					System.out.println(" recorder.read(..) nReadBytes="
							+ nReadBytes);
					if (isZenreLin()) {
						while (nReadBytes > 0) {
							// predVal[0] receives the encoded byte count and predVal[1] the number
							// of trailing input bytes left unencoded. Those bytes are moved to the
							// front of inBuf and encoded on the next pass.
							int[] predVal = new int[2];
							ImaAdpcmCodec.encode(inBuf, nReadBytes, outBuf,
									predVal);
							int nAdpcmSize = predVal[0];
							// keep the unencoded remainder at the start of inBuf
							System.arraycopy(inBuf, nReadBytes - predVal[1],
									inBuf, 0, predVal[1]);
							nReadBytes = predVal[1];
							if (nAdpcmSize > 0) {
								System.arraycopy(outBuf, 0, soundBuffer,
										soundBufferSize, nAdpcmSize);
								soundBufferSize += nAdpcmSize;
								// A batch is sent once 768 bytes have collected. Since soundBuffer
								// holds 2000 bytes and the fill before an add is at most 767, a
								// single encode output may be at most 1233 bytes.
								if (soundBufferSize >= 768) {
									sendAudioDataToDevice(m_handleSession,
											soundBuffer, soundBufferSize, 0,
											flag);
									Log.d("JswP2P", "Send Audio ADPCM size="
											+ soundBufferSize);
									soundBufferSize = 0;
								}
							}
						}
					} else {
						Log.d("JswP2P", "Send Audio PCM size=" + nReadBytes);
						sendPCMAudioDataToDevice(m_handleSession, inBuf,
								nReadBytes, 0, flag);
					}
				}

				if (!bIntercoming)
					break;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
			if (null != recorder) {
				recorder.stop();
				recorder.release();
			}

			System.out.println("===ThreadIntercom exit.");
			ImaAdpcmCodec.deinitEncoder();
		}

		public void stopThread() {
			try {
				// Sleeps 800 ms on the caller's thread before clearing the flag, then joins the
				// capture thread, so intercomStop blocks for at least that long.
				Thread.sleep(800);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			bIntercoming = false;
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {

			}

			System.out.println("===ThreadIntercom stopThread");
		}
	}

	/**
	 * Writes file chunks from m_fifoFile to video_<time>.tmp in the record folder. The file is
	 * kept only if the device reported the end of the download and the byte count matches.
	 */
	class ThreadDownload extends Thread {

		volatile boolean bDownloading = false;
		/**
		 * TOTAL_SIZE is set from the IOCtrl 8 reply with command 16; wroteSize counts the bytes
		 * written so far.
		 */
		volatile long TOTAL_SIZE = 0;
		long wroteSize = 0;

		@Override
		public void run() {

			File recordCacheFile = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/record");
			// Above SDK 29, the app's external Downloads folder is used when a context is set.
			if (Build.VERSION.SDK_INT > 29 && mContext != null) {
				recordCacheFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/record");
			}
			if (!recordCacheFile.exists()) {
				try {
					recordCacheFile.mkdir();
				} catch (SecurityException e) {

					return;
				}
			}

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(m_playbackUTCTime);
			SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
			sf.setTimeZone(TimeZone.getDefault());
			String strDirCacheFile = recordCacheFile.getAbsoluteFile()
					.toString() + "/";

			// Both names use the playback start time, formatted as yyyyMMddHHmmss in the default
			// time zone.
			String strVideoTmpFile = "video_" + sf.format(c.getTime()) + ".tmp";
			String strVideoFile = "video_" + sf.format(c.getTime()) + ".avi";

			System.out.println("----ThreadDownload  wait 0.5s ...");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			System.out.println("----ThreadDownload  Going ...");
			bDownloading = true;
			try {
				m_FileOutput = new FileOutputStream(strDirCacheFile
						+ strVideoTmpFile);
				System.out.println(strVideoTmpFile
						+ " Created  ThreadDownload, FILE_num=" + m_fifoFile.getNum());

			} catch (FileNotFoundException e) {

				System.out.println("ThreadDownload  " + strVideoTmpFile
						+ "FileNoteFound:" + e.toString());

				e.printStackTrace();
			}
			// After bDownloading clears, the loop keeps going until the FIFO is empty, so chunks
			// already queued are still written; it ends early only when m_bRunning clears. Chunks
			// are taken only while m_playbackUTCTime is non-zero.
			while (m_bRunning && (bDownloading || m_fifoFile.getNum() > 0)) {
				if (m_fifoFile.getNum() > 0 && m_playbackUTCTime != 0) {
					byte[] tmp = m_fifoFile.removeHead();
					if (tmp != null) {
						try {
							m_FileOutput.write(tmp);
							wroteSize += tmp.length;
						} catch (IOException e) {

							System.out
									.println("ThreadDownload  m_FileOutput.write fail");
							e.printStackTrace();
						}
					}
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
			try {
				m_FileOutput.close();
				System.out.println(strVideoTmpFile
						+ " Close ThreadDownload, FILE_num=" + m_fifoFile.getNum());
			} catch (IOException e) {

				System.out.println(strVideoTmpFile + " Close ThreadDownload Fail:" + e.toString());
				e.printStackTrace();
			}
			File f0 = new File(recordCacheFile, strVideoTmpFile);
			File f1 = new File(recordCacheFile, strVideoFile);
			System.out.println("Check the file completed finalVIdeoData="
					+ m_bDownloadEnd);

			// The .tmp file is renamed to .avi only when the end reply has set m_bDownloadEnd and
			// the bytes written equal TOTAL_SIZE. For example, 999000 bytes written against
			// 1000000 expected deletes the file.
			if (m_bDownloadEnd && wroteSize == TOTAL_SIZE) {
				boolean renameOK = f0.renameTo(f1);
				System.out.println(strVideoTmpFile + " rename to "
						+ strVideoFile + " renameOK=" + renameOK);
			} else {
				boolean completed = f0.delete();
				System.out.println(strVideoTmpFile + " Delete completed="
						+ completed);
			}

			m_threadRecvAVData = null;
			System.out.println("===ThreadDownload exit. ===");
		}

		public void stopThread() {
			// Because run drains the FIFO before it exits, the join can last until the queued
			// chunks are written.
			bDownloading = false;
			System.out.println("===ThreadDownload, 1, stopThread()");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
				System.out.println("===ThreadDownload, 2, stopThread()");
			} catch (NullPointerException e) {

			}

			if (!m_fifoFile.isEmpty())
				m_fifoFile.removeAll();
		}
	}

	/**
	 * Plays audio packets from m_fifoAudio through the shared AudioTrack. Devices not accepted by
	 * isZenreLin() are buffered first: playback waits for 20 queued packets while writing 640
	 * bytes of silence every few milliseconds, then plays packets as they come until the FIFO
	 * empties, which brings back the 20-packet threshold.
	 */
	class ThreadPlayAudio extends Thread {
		public static final int MAX_AUDIO_BUF_NUM = 20;
		public static final int MIN_AUDIO_BUF_NUM = 1;
		public static final int MAX_AUDIOBUF = 4200;
		public static final int ADPCM_DECODE_BYTE_SIZE = 640; // 320*2
		public static final int ADPCM_ENCODE_BYTE_SIZE = 160; // 320/2

		byte[] pRaw = new byte[MAX_AUDIOBUF];
		byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];

		AVFrameHead stFrameHead = new AVFrameHead();
		volatile boolean bPlaying = false;

		long m_nFirstTickLocal_audio = 0;
		long m_nTick2_audio = 0;
		long m_nFirstTimestampDevice_audio = 0;
		int nNoPlayCount = 0;

		@Override
		public void run() {
			System.out.println("----ThreadPlayAudio going...");
			bPlaying = true;
			int nPackCount = MAX_AUDIO_BUF_NUM;
			boolean bResetAudDev = true;

			while (m_bRunning && bPlaying) {
				// While m_bDelay is set, every queued packet is discarded.
				if (m_bDelay) {
					m_fifoAudio.removeAll();
					continue;
				}
				int nFrameCount = m_fifoAudio.getNum();
				if (!isZenreLin()) {
					// Example: nPackCount starts at 20. With 5 packets queued, silence is written;
					// at 20 queued, the threshold drops to 1 and packets play; when the FIFO is
					// empty, the 1 is raised back to 20.
					if (nFrameCount < nPackCount) {
						if (nPackCount == MIN_AUDIO_BUF_NUM) {
							nPackCount = MAX_AUDIO_BUF_NUM;
						}
						try {
							Thread.sleep(4);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
						Arrays.fill(bufTmp, (byte) 0);
						if (m_AudioTrack != null) {
							if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
								m_AudioTrack.write(bufTmp, 0, bufTmp.length);
						}
						continue;
					}
					nPackCount = MIN_AUDIO_BUF_NUM;
				}
				if (m_bPlaybackPause && m_nAVDataChannel == 3) { // channel 3 is
																	// playback
																	// channel
					try {
						Thread.sleep(6);
						continue;
					} catch (InterruptedException e) {

						e.printStackTrace();
						continue;
					}
				}
				byte[] abuf = m_fifoAudio.removeHead();

				// Packets shorter than the 16-byte frame header are dropped.
				if (abuf != null && abuf.length >= 16) {
					stFrameHead.setData(abuf, 0);
					// The audio device is set up from the first packet only: 16 kHz for
					// isZenreLin() devices and 8 kHz otherwise, all 16-bit. GMAPP and GMAPP4 pass
					// the header's AdpcmPreSample as the channel argument, so a value of 1 gives
					// stereo. The ADPCM decoder is seeded from the same header.
					if (bResetAudDev) {
						deinitAudioDev();
						boolean isInitOK;
						if (isZenreLin()) {
							isInitOK = initAudioDev(16000, 0, 1);
						} else {
							if ((getDevMode() == DEV_MODE_GMAPP)
									|| (getDevMode() == DEV_MODE_GMAPP4)) {
								isInitOK = initAudioDev(8000,
										stFrameHead.getAdpcmPreSample(), 1);
							} else
								isInitOK = initAudioDev(8000, 0, 1);
						}
						if (isInitOK)
							m_AudioTrack.play();
						System.out.println("--initAudioDev(.)="
								+ isInitOK
								+ ",AdpcmPreSample="
								+ (int) stFrameHead.getAdpcmPreSample()
								+ ",AudioIndex="
								+ stFrameHead.getAdpcmAudioIndex());
						AdpcmCodec.resetDecoder(
								stFrameHead.getAdpcmPreSample(),
								stFrameHead.getAdpcmAudioIndex());
						android.os.Process
								.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

						bResetAudDev = false;
					}
					// strip the 16-byte frame header
					int nBufLen = abuf.length - 16;
					int nHeadLen = 16;
					System.arraycopy(abuf, nHeadLen, abuf, 0, nBufLen);
					long timestamp = stFrameHead.getTimeStamp();
					myDoAudioData(m_handleSession, stFrameHead.getCodecID(),
							timestamp, abuf, nBufLen);

					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			System.out.println("===ThreadPlayAudio exit. 3");
			// On exit a playing track is stopped and flushed but not released; deinitAudioDev
			// releases it.
			if (null != m_AudioTrack) {
				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
						m_AudioTrack.stop();
					} catch (IllegalStateException e) {

						e.printStackTrace();
						return;
					}
					m_AudioTrack.flush();
				}
			}
			System.out.println("===ThreadPlayAudio exit. 4");
		}

		public void stopThread() {
			bPlaying = false;
			try {
				System.out.println("   ThreadPlayAudio stopThread. 1,m_bRunning="
						+ m_bRunning + ",bPlaying=" + bPlaying);
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {

			}
			// After the join the FIFO is emptied, so a new player starts with fresh data.
			while (!m_fifoAudio.isEmpty()) {
				m_fifoAudio.removeHead();
			}
			System.out.println("   ThreadPlayAudio stopThread. 2");
		}

		private void myDoAudioData(int sessionId, int codecId, long timestamp,
				byte[] data, int dataSize) {
			// Codec 1280 is ADPCM. Each full 160-byte block decodes to 640 PCM bytes, collected in
			// pRaw, which is written to the track whenever another block would overflow its 4200
			// bytes, that is after six blocks. Example: 1000 bytes give six blocks, 3840 bytes are
			// written at the end, and the last 40 bytes are ignored. Codec 1279 is written as raw
			// PCM; other codecs are dropped.
			switch (codecId) {
			case 1280:

				int buf_offset = 0;
				byte[] block = new byte[ADPCM_ENCODE_BYTE_SIZE];
				for (int i = 0; i < (dataSize / ADPCM_ENCODE_BYTE_SIZE); i++) {
					int tmp_offset = ADPCM_ENCODE_BYTE_SIZE * i;
					// The current block is copied into a scratch buffer because decode always
					// reads from the start of its input.
					System.arraycopy(data, tmp_offset, block, 0, ADPCM_ENCODE_BYTE_SIZE);
					AdpcmCodec.decode(block, ADPCM_ENCODE_BYTE_SIZE, bufTmp);
					if (buf_offset + ADPCM_DECODE_BYTE_SIZE > pRaw.length) {
						m_AudioTrack.write(pRaw, 0, buf_offset);
						buf_offset = 0;
					}
					System.arraycopy(bufTmp, 0, pRaw, buf_offset, ADPCM_DECODE_BYTE_SIZE);
					buf_offset += ADPCM_DECODE_BYTE_SIZE;
				}
				m_AudioTrack.write(pRaw, 0, buf_offset);
				break;
			case 1279:
				m_AudioTrack.write(data, 0, dataSize);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ddv is tested first because checkZenreLin also accepts Ddv IDs. The SSID is a family prefix
	 * followed by ID characters 4 to 10; for an ID shaped XXXX-000123-ABCDE, that is the dash and
	 * the six digits. A null name gives null.
	 */
	public static String getCameraSsid(String deviceName) {
		String ssid = null;
		if (deviceName != null) {
			if (checkDdv(deviceName)) {
				ssid = "RVDP" + deviceName.substring(4, 11);
			} else if (checkZenreLin(deviceName)) {
				ssid = "ZenreLin" + deviceName.substring(4, 11);
			}
		}
		return ssid;
	}

	/**
	 * A prefix test on a network name; a null name throws.
	 */
	public static boolean isCameraAp(String deviceName) {
		return deviceName.startsWith("HD-")
				|| deviceName.startsWith("ZenreLin-")
				|| deviceName.startsWith("DDV-")
				|| deviceName.startsWith("RVDP-");
	}
	
	/**
	 * 视频播放线程 
	 */
	class ThreadPlayVideo extends Thread
	{
		private final int COE_BIG = 10;
		private final int COE_SMALL = 6;
		
		/**
		 * ThreadPlayVideo decodes H.264 frames from m_fifoVideo into an RGB_565 bitmap and passes
		 * each picture to the AV listeners, paced by the device timestamps. In one-picture mode it
		 * also stores the picture in snapshot.
		 */
		volatile boolean bPlaying = true;
		
		long 		mTick1 = 0;
        AVFrameHead stFrameHead = new AVFrameHead(); 
        boolean 	bFirstFrame_video = true;
        int[] 		out_4para = new int[4];
		public static final int MAX_FRAMEBUF	= 1280*720*2; 
        /**
         * Decoder output buffer sized for 1280x720 pictures at two bytes per pixel.
         */
        byte[] 		out_bmp565 = new byte[MAX_FRAMEBUF];

        int 		bmpWidth 		= 0;
        int 		bmpHeight 		= 0;
        int 		bmpSizeInBytes 	= 0;
        
        /**
         * Replaced by a bitmap of the decoded size whenever the width changes.
         */
        Bitmap 		bmpLast = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        ByteBuffer  bytBuffer = ByteBuffer.wrap(out_bmp565);
        
        /**
         * Device time and local time recorded at the first decoded frame. Later frames are delayed
         * by how far device time has run ahead of local time since then.
         */
        long 		m_nFirstTickLocal_video 		 = 0;
        long 		m_nTick2_video 					 = 0;
        long 		m_nFirstTimestampDevice_video 	 = 0;
        long 		nLastDevTimeStamp 				 = 0;
        
        int         fifoempty_count = 0;
        
		
		int getTimeCoefficient(int videoFifoNum)
		{
			int timecoe = 1000;
			
			if(videoFifoNum>COE_BIG)
			{
				timecoe=1000-(videoFifoNum-COE_BIG)*100;
			}
			else if(videoFifoNum<COE_SMALL)
			{
				timecoe=1000+(COE_SMALL-videoFifoNum)*(1000);
			}
			
			if(timecoe<=0)
			{
				timecoe=0;
			}
			
			return timecoe;
		}

		public void run()
		{
			super.run();
			
			System.out.println("----ThreadPlayVideo going...");
			
			// The whole run holds m_syncObj, so any other code synchronizing on it waits until
			// this thread ends.
			synchronized (m_syncObj)
			{
				bytBuffer.clear();
				
	            while( m_bRunning && bPlaying )
	            {
	            	if( !m_fifoVideo.isEmpty() )
	                {
	            		fifoempty_count = 0;
	            		
	            		if( m_bPlaybackPause && m_nAVDataChannel == 3 )
	            		{
	            			// Clearing the device base while paused makes the first frame after
	            			// resuming start a new timing base, so the length of the pause is not
	            			// slept off.
	            			m_nFirstTimestampDevice_video = 0;
	            			
	            			try
							{
								ThreadPlayVideo.sleep(6);
							} 
							catch (InterruptedException e1)
							{
								e1.printStackTrace();
							}
	            			continue;
	            		}
	            		
	            		if( mTick1 == 0 )
	            		{
	            			mTick1 = System.currentTimeMillis();
	            		}
	            		
	             		byte[] byt = m_fifoVideo.removeHead();

	                	if(byt != null)
	                	{
                			myDoVideoData(m_handleSession, byt);
	                	}
	                }
	            	else 
	            	{
	            		// When the playback end flag is set and the queue is empty, info 5211 is
	            		// reported and the thread ends.
	            		if( m_bPlaybackEnd && m_nAVDataChannel == 3 )
	            		{
	            			updateAVListenerInfo(5211, 0, 0);
	            			break;
	            		}
	            		
	            		if( !m_bGetRealPic )
	            		{
		            		try
							{
								ThreadPlayVideo.sleep(4);
							} 
							catch (InterruptedException e)
							{
								e.printStackTrace();
							} 
	            		}
	            		else
	            		{	            								
							// One-picture mode allows 301 empty polls of 20 ms, about 6 s, before
							// reporting 5214 and ending.
							if( fifoempty_count <= 300 )
							{
								fifoempty_count ++;
			            		try
								{
									ThreadPlayVideo.sleep(20);
								} 
								catch (InterruptedException e)
								{
									e.printStackTrace();
								} 
							}
							else
							{
								Log.d(TAG, "P2PDevSDK ThreadPlayVIdeo, Get One Pic Timeout(6000)");
                            	updateAVListenerInfo(5214,0,0);
                            	break;
							}
	            		}
	            	}
	            } // while()
			}
			
			System.out.println("===ThreadPlayVideo exit. H264Codec");
		}

		public void stopThread()
		{
			bPlaying = false;
			
			System.out.println(" ThreadPlayVideo, 1, stopThread()");
			try
			{									
				if( isAlive() )
				{
					try
					{
						join();
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadPlayVideo, 2, stopThread()");
			}
			catch(NullPointerException nullExt)
			{				
			}
			
			while(!m_fifoVideo.isEmpty())
            {                    
            	m_fifoVideo.removeHead();
            }
		}
		
		private void myDoVideoData(int session_handler, byte[] frmData)
		{		
			stFrameHead.setData(frmData, 0);
			long tmp = System.currentTimeMillis();
	    	// Every 3 s, and for every frame until the first one decodes, listeners get 5111 with
	    	// the header's online count and the connection mode, 5112 with the current picture
	    	// size, and 5114 with the remote-recording flag.
	    	if( (tmp - mTick1) > 3000 || bFirstFrame_video )
	        {
				mTick1 = tmp;
	            updateAVListenerInfo(5111, stFrameHead.getOnlineNum(), m_nConnMode);
				frameWidth = bmpWidth;
				frameHeight = bmpHeight;
				updateAVListenerInfo(5112, bmpWidth, bmpHeight);
				updateAVListenerInfo2(5114, 0, stFrameHead.isRemoteRecording());
	        }
			
            if( stFrameHead.getCodecID() == 3 )
            {
            	// Decoding starts at the first frame whose flag is 0; earlier frames are skipped.
            	if (bFirstFrame_video && stFrameHead.getFlag() != 0)
                {
                    return;
                }
            	
            	bFirstFrame_video = false;
            	// Hysteresis for isZenreLin() devices, tested only on flag-0 frames: dropping
            	// starts when more than 30 frames are queued and stops when fewer than 15 remain.
            	if(!needDropPFrame&&isZenreLin()&&m_fifoVideo.getNum()>30&&(stFrameHead.getFlag()==0)){
            		needDropPFrame = true;
            		Log.d("DevTest", "Start DropFrame VideoFifo="+m_fifoVideo.getNum());
            	}
            	if(needDropPFrame&&isZenreLin()&&m_fifoVideo.getNum()<15&&(stFrameHead.getFlag()==0)){
            		needDropPFrame = false;
            		Log.d("DevTest", "Stop DropFrame VideoFifo="+m_fifoVideo.getNum());
            	}

				if (needDropPFrame && stFrameHead.getFlag() != 0) {
					return;
				}

				int dataSize = stFrameHead.getDataSize();
				int nRet = -1;
				int iflag = stFrameHead.getFlag();

				// A frame whose declared size does not fit after its 16-byte header is skipped.
				if (frmData.length < 16 || dataSize < 0 || dataSize > frmData.length - 16) {
					return;
				}

				System.arraycopy(frmData, 16, frmData, 0, frmData.length - 16);
            		while(dataSize>0){
            			// Each call consumes nRet bytes; the rest is moved to the front and
            			// decoded again, so one frame can yield several pictures.
            			nRet = mH264Decoder.H264Decode(m_devID, 0, out_bmp565, frmData, dataSize,out_4para);
                		if(nRet<0||!m_bRunning||!bPlaying){
                			break;
                		}
						
                        // out_4para[0] above zero means a picture is ready, with its width in
                        // out_4para[2] and its height in out_4para[3].
                        if(out_4para[0] > 0)
                        {
                            // A new width rebuilds the bitmap and its buffer at width*height*2
                            // bytes; for example, 1280*720*2 = 1843200, the whole of out_bmp565.
                            if( out_4para[2] > 0 && out_4para[2] != bmpWidth )
                            {//--分辨率变化
                                if( bmpWidth != 0 )
                                {
                                	//--进行恢复处理
                                	mH264Decoder.H264Decode(m_devID, 0, out_bmp565, frmData, dataSize,out_4para);
                               }
                                
                                bmpWidth = out_4para[2];
                                bmpHeight = out_4para[3];
                                bmpSizeInBytes = bmpWidth * bmpHeight * 2;

                                bmpLast = null;
                                bmpLast = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
                                
	                            bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
	                            
								frameWidth = bmpWidth;
								frameHeight = bmpHeight;
	                            updateAVListenerInfo(5112, bmpWidth, bmpHeight);
	                        }
                            
                                long timeStamp = stFrameHead.getTimeStamp();
                                m_nTick2_video = System.currentTimeMillis();
                                
                                if(m_nFirstTimestampDevice_video == 0 || m_nFirstTickLocal_video == 0)
                                {
                                	m_nFirstTimestampDevice_video = timeStamp;
                       	            m_nFirstTickLocal_video = m_nTick2_video;
                                }
                                
                                // If either clock appears to go backwards, both bases are reset.
                                if(m_nTick2_video<m_nFirstTickLocal_video || timeStamp<m_nFirstTimestampDevice_video)//小于说明时间戳出问题了,基准重定
                                {
                                	m_nFirstTimestampDevice_video = timeStamp;
                                	m_nFirstTickLocal_video = m_nTick2_video;
                                } 
                                
                                if( m_nAVDataChannel == 3 )
                                {
                                	// In playback, a repeated device timestamp is moved forward by
                                	// 45 ms so that frame still gets a delay.
                                	if(timeStamp == nLastDevTimeStamp)
                                	{
                                		timeStamp += 45;
                                	}
                                }
                               	nLastDevTimeStamp = timeStamp;
                                
                                // Example: with base device time 1000 and local time 50000, a
                                // frame stamped 1100 decoded at local 50040 gives 100 - 40 = 60,
                                // so the thread sleeps about 60 ms in 1 ms steps. Values of 3000
                                // or more, and negative values, cause no wait; one-picture mode
                                // never waits.
                                long del_tmp = timeStamp-m_nFirstTimestampDevice_video-(m_nTick2_video-m_nFirstTickLocal_video);
                                 
	                            if( !m_bGetRealPic )
	                            {
	                            	if (del_tmp < 3000)
									{
										for (int i = 0; i < del_tmp; i++)
										{
											if (m_bRunning && this.bPlaying)
											{
												try
												{
													ThreadPlayVideo.sleep(1);
												} catch (InterruptedException e)
												{
													e.printStackTrace();
												}
											}
											else
												break;
										}
	                            	}
	                            }

                                bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
                                bmpLast.copyPixelsFromBuffer(bytBuffer);
                                // snapshot points to this same bitmap, which the next decoded
                                // frame of the same size overwrites.
                                if(m_bGetRealPic)
                                {
                                	snapshot = bmpLast;
                                }
	                                
                                updateAVListenerVFrame(bmpLast);
                        }
                        else
                        {
                        	{
	                            System.out.println( " FrmFlag=" + stFrameHead.getFlag() 
	                            		+ ",Dec_Fail nCurDevTimeStamp=" + stFrameHead.getTimeStamp() 
	                            		+ ",nDiffCurDevTimeStamp=" + (stFrameHead.getTimeStamp()-m_nFirstTimestampDevice_video) 
	                            		+ ",nDiffLocalTimeStamp=" + (m_nTick2_video-m_nFirstTickLocal_video) 
	                                    + ", getNum=" + m_fifoVideo.getNum() );
                            }
                        }
                        
                        dataSize-=nRet;
						if(dataSize>0)
                        	System.arraycopy(frmData, nRet, frmData, 0, dataSize);
						else
							dataSize=0;
						
						if(!m_bRunning||!bPlaying){
                			break;
                		}
            		}
            }
		}
	}
	
	/**
	 * IO控制接收线程
	 */
	class ThreadRecvIOCtrl extends Thread
	{		
		/**
		 * Both buffers hold 512000 bytes, the largest payload accepted; a larger declared size is
		 * treated as a lost session.
		 */
		byte[] pIOData = new byte[512*1000]; 
		byte[] pIODataTmp = new byte[512*1000]; 
    	int[] nRecvSize = new int[1]; 
        int nCurStreamIOType = 0;
        int nRet = 0;
        int[] arrReadTmp = new int[1];
        
        volatile boolean bRecvingIO = false;
        
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
        AVIOCtrlHead stIOCtrlHead = new AVIOCtrlHead();
        
        int readDataFromRemote(int nHandle, byte byChannel, byte[] byrecData,
				int[] nArrRecSize, int nTimeOut)
        {
        	// Reads into byrecData through pIODataTmp until the requested size is reached. While
        	// receiving, only a timeout result (-3) loops for more, and any other result,
        	// including success, ends the loop after that read. Once stopped, two non-zero results
        	// in a row end it with -3 and a receive size of -2, so the loop exits promptly.
        	int nRet = -1;
			int nSizeRet = 0;
			int nErrCode = 0;

			while (nSizeRet < nArrRecSize[0])
			{
				arrReadTmp[0] = nArrRecSize[0] - nSizeRet;
				nRet = PPPP_APIs.PPPP_Read(nHandle, byChannel, pIODataTmp,
						arrReadTmp, nTimeOut);
				System.arraycopy(pIODataTmp, 0, byrecData, nSizeRet, arrReadTmp[0]);
				nSizeRet += arrReadTmp[0];				
				
				if( bRecvingIO )
				{//--接收中：超时则继续读取，其它结果结束读取
					if( nRet == -3 )
					{
						continue;
					}
				}
				else
				{//--已停止：连续两次未成功读取则按超时返回
					if( nRet == 0 )
					{
						nErrCode = 0;
					}
					else
					{
						++nErrCode;
					}
					if( nErrCode < 2 )
					{
						continue;
					}
					nRecvSize[0] = -2;
					nRet = -3;
				}
				break;
			}

			return nRet;
        }
		
		public void run()
		{
			super.run();
			
			System.out.println("----ThreadRecvIOCtrl going..." + m_devID);
			
			bRecvingIO = true;
			
			do 
			{				
				nRecvSize[0] = 4;
				// The first read fills the 4-byte stream head. The second read overwrites pIOData
				// with the payload, so afterwards pIOData begins with the 16-byte control header.
				nRet = readDataFromRemote( m_handleSession, (byte)0, pIOData, nRecvSize, 500 );
				// Codes -11 to -14 end the session: info 5006 goes to the listeners, whose
				// pre-hook starts abnormalDisconn on another thread, and this loop exits.
				if( nRet == -13 )
				{
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + m_devID);
					break;
				}
				else if( nRet == -12 )
				{
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + m_devID);
					break;
				}
				else if( nRet == -14 )
				{
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
					break;
				}
				else if( nRet == -11 )
				{						
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvAVData: invalid_session! " + nRet);
					break;
				}
				
				if( nRecvSize[0] > 0 )
				{
					pStreamIOHead.setData(pIOData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					if( nRecvSize[0] > 512*1000 )
					{	
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);    
                    	System.out.println("====ThreadRecvIOCtrl, 1 nRecvSize>1*1024, nCurStreamIOType=" + nCurStreamIOType);
						break;						
					}
					
					nRet = readDataFromRemote( m_handleSession, (byte)0, pIOData, nRecvSize, 500 );
					if( nRet == -13 )
					{
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + m_devID);
						break;
					}
					else if( nRet == -12 )
					{
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + m_devID);
						break;
					}
					else if( nRet == -14 )
					{
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
						break;
					}	
					else if( nRet == -11 )
					{						
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvAVData: invalid_session! " + nRet);
						break;
					}
					
					if( nRecvSize[0] > 0 )
					{
						if( nRecvSize[0] > 512*1000 )
						{	
							m_nConnInfo = 5006;
			            	updateAVListenerInfo(5006, nRet, 0);            	
	                    	System.out.println("====ThreadRecvIOCtrl, 2 nRecvSize>1*1024, nCurStreamIOType=" + nCurStreamIOType);
							break;							
						}
						
						// Stream type 1 carries the unencrypted login exchange. Any other type is
						// decrypted when enableAES is set and dropped if decryption fails.
						if( nCurStreamIOType != 1 )
						{
							if( !enableAES )
							{
								myDoIOCtrl(	m_handleSession, pIOData );
							}
							else
							{
								int n = DecryptPacket( nCurStreamIOType, pIOData, nRecvSize[0] );
								if( n < 0 )
								{
									System.out.println("ThreadRecvIOCtrl, DecryptPacket n=" + n);
								}
								else
								{
									myDoIOCtrl(	m_handleSession, pIOData );
								}
							}							
						}
						else
						{
							myDoAuth( m_handleSession, pIOData );
						}
					}					
				}				
			} while( m_bRunning && bRecvingIO );
			
			// On exit, the other workers are told to stop but are not joined.
			try
			{
				if( m_threadPlayAudio != null )
				{
					m_threadPlayAudio.bPlaying = false;
				}
				
				if( m_threadPlayVideo != null )
				{
					m_threadPlayVideo.bPlaying = false;
				}
				
				if( m_threadRecvAVData != null )
				{
					m_threadRecvAVData.bRecving = false;
				}

				if( m_threadDownload != null )
				{
					m_threadDownload.bDownloading = false;
				}
				
			}
			catch(NullPointerException nullExt)
			{				
			}		
			
			System.out.println("===ThreadRecvIOCtrl exit." + m_devID);
		}	
		
		public void stopThread()
		{
			bRecvingIO = false;
			
			try
			{									
				if( isAlive() )
				{
					try
					{
						join();
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadRecvIOCtrl, stopThread()");
			}
			catch(NullPointerException nullExt)
			{				
			}
		}
		
		void myDoAuth(int nSessionHandler, byte[] btIOBuffer)
		{
			// Handles the password login. Type 1 is a challenge: bytes 16 to 31 are AES-encrypted
			// with the view password as key and returned as 16 bytes with stream type 1, which
			// sendIOCtrl allows before a key exists. Type 3 accepts the login: the same bytes
			// decrypted with the password become m_bytSessionKey. Type 4 reports a failed login.
			Ex_AuthHead stEx_AuthHead = new Ex_AuthHead();
			stEx_AuthHead.setData( btIOBuffer );
			System.out.println("myDoAuth, AuthType=" + stEx_AuthHead.getAuthType());
			
			switch ( stEx_AuthHead.getAuthType() )
			{
			case 1:
				byte[] btMd5 = new byte[32]; 
				byte[] btPwd = getView_pwd().getBytes();
				byte[] srcbuf = new byte[16 + 4];
				Arrays.fill(btMd5, (byte)0);
				System.arraycopy( btIOBuffer, 16, srcbuf, 0, 16 );//--取17到32之间的加密值				

				int n = AESCodec.AES_Encrypt( 128, srcbuf, 16, btPwd, btPwd.length, btMd5 );

				if( n > 0 )
				{
					sendIOCtrl(m_handleSession, 2, btMd5, 16, 1);
				}
				break;

			case 3:
				System.out.println("AUTH_TYPE_OK, " + m_devID);
				if( stEx_AuthHead.getDataSize() >= 16 )
				{					
					byte[] btPwd2 = getView_pwd().getBytes();
					byte[] srcbuf2 = new byte[16 + 4];
					System.arraycopy( btIOBuffer, 16, srcbuf2, 0, 16 );//--取17到32之间的加密值
					
					int srcedLen = -2;
					srcedLen = AESCodec.AES_Decrypt( 128, srcbuf2, 16, btPwd2, btPwd2.length, m_bytSessionKey );
					
					if ( srcedLen > 0 )
					{// Get sessionKey 
						// After the key is set, the local flags are cleared and IOCtrl 17 is sent.
						// isOvSerial() devices get the app-link request 8 ms later, device info is
						// requested after a further 8 ms, and 5099 is reported. authorization
						// makes 5009 fire only on a change from 0 to 1.
						m_bSessionKeyOk = true;
						m_nConnInfo = 5099;
						m_bAuthRespFromDev = true;
						
						sendIOCtrl_on_off(true, (byte)0, (byte)0);
						if( isOvSerial() )
						{
							//需要延时一段时间操作
							try
							{
								ThreadRecvIOCtrl.sleep(8);
							} 
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							appLinkReq();
						}
						try
						{
							ThreadRecvIOCtrl.sleep(8);
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						requestDeviceInfo();
						
						updateAVListenerInfo(5099, m_handleSession, 0);	
						if( authorization == 0 )
						{
							authorization = 1;
							updateAVListenerInfo(5009,0,0);
						}
					}
				}
				break;

			case 4:
				System.out.println("AUTH_TYPE_FAILED, " + m_devID);
				
				// Setting m_bAuthRespFromDev without a key makes isViewPwdOK return 1 and makes
				// ThreadConnect exit at its next check. 5010 fires only on a change of
				// authorization from 1 to 0.
				m_nConnInfo = 5004;
				updateAVListenerInfo(5004, m_handleSession, 0);	
				m_bAuthRespFromDev = true;	
				
				if( authorization == 1 )
				{
					authorization = 0;
					updateAVListenerInfo(5010,0,0);
				}
				break;
				
				
			default:
				break;
			}
		}

        /**
         * Dispatches incoming IOCtrl messages by type. Each handled type checks its own minimum
         * payload size and forwards a copy of the payload without the header.
         */
        // The payload follows a 16-byte IOCtrl header.
        void myDoIOCtrl(int avChannel, byte[] data) {
            AVIOCtrlHead head = new AVIOCtrlHead();
            head.setData(data, 0);
            Log.d("JswPac", "RecvIOCtrl myDoIOCtrl(..) IOCtrlType=" + head.getIOCtrlType());
            // A negative size, or one running past the buffer, ends handling here, so each case
            // can copy head.getDataSize() bytes from offset 16 without further bounds checks.
            if (head.getDataSize() < 0 || data.length - 16 < head.getDataSize()) {
                Log.d("JswPac", "RecvIOCtrl myDoIOCtrl(..) DataSize=" + head.getDataSize() + " exceeds length=" + data.length);
                return;
            }
            switch (head.getIOCtrlType()) {
                case 0:
                    if (head.getDataSize() >= 4) {
                        int ncamindex = Packet.byteArrayToInt_Little(data, 16);
                        System.out.println("AUTH_AV_IO_Proto.IOCTRL_TYPE_PUSH_CamIndex, nCamIndex=" + ncamindex);

                        updateAVListenerInfo(5113, 0, ncamindex);
                    }
                    break;

                case 1: {
                    // IOCtrl 1 and 173 cancel the download timeout armed by requestDownloadEvent.
                    handler.removeCallbacks(downloadTimeout);
                    byte[] userinfo = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, userinfo, 0, head.getDataSize());
                    updateRecvIOCtrl(1, userinfo);
                    break;
                }

                case 6:
                    if (head.getDataSize() >= 56) {
                        byte[] one = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, one, 0, head.getDataSize());

                        Log.d("JswTest", "DeviceInfo size=" + head.getDataSize());

                        // For isZenreLin() devices the reply also sets the battery mode,
                        // deviceType and fwVersionInt that the capability checks read, and 5217 is
                        // reported. For every device, the model string feeds getDevMode.
                        if (isZenreLin()) {
                            Ex_IOCTRLZenreLinDeviceInfoResp devinfo = new Ex_IOCTRLZenreLinDeviceInfoResp();
                            devinfo.setData(one, 0);
                            strModelOfDevInfo = devinfo.getModel();

                            updateAVListenerInfo(5217, 0, 0);

                            mParam.parseModel(strModelOfDevInfo);
                            // m_bManuRecStatus is true when the reply's total is above zero.
                            m_bManuRecStatus = (devinfo.getTotal() > 0);

                            setBatteryMode(devinfo.getBatteryMode());
                            deviceType = devinfo.getDeviceType();
                            fwVersionInt = devinfo.getFWVersionInt();

                        } else {
                            Ex_IOCTRLDeviceInfoResp devInfo = new Ex_IOCTRLDeviceInfoResp();
                            devInfo.setData(one, 0);
                            strModelOfDevInfo = devInfo.getModel();
                            m_bManuRecStatus = (devInfo.getTotal() > 0);

                            System.out.println("IOCTRL_TYPE_DEVINFO_RESP, strModelOfDevInfo="
                                    + strModelOfDevInfo
                                    + " dev_id="
                                    + m_devID);
                        }

                        updateRecvIOCtrl(6, one);
                    }
                    break;

                case 8:
                    System.out.println("P2PDev, IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP");
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            Ex_IOCTRLPlayRecordResp one = new Ex_IOCTRLPlayRecordResp(data, 16);
                            int cmd = one.getCmd();
                            // Command 16 marks a download start and stores the expected file size
                            // for ThreadDownload's final check. Command 20 marks the end and 19 a
                            // cancel, and both stop the download threads from this thread.
                            if (cmd == 16) {
                                m_bDownloadEnd = false;
                                if (m_threadDownload != null)
                                    m_threadDownload.TOTAL_SIZE = one.getFileSize();
                                System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_START");
                            }

                            if (cmd == 20) {
                                m_bDownloadEnd = true;
                                manual_stopDownload(false);
                                System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_END stopDownload()");
                            }

                            if (cmd == 19) {
                                manual_stopDownload(false);
                                System.out.println("RecvIOCtrl PLAYCONTROL_RESP DOWNLOAD_CANCEL stopDownload() Download CANCEL stopThread()");
                            }

                            byte[] downloadstatus = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, downloadstatus, 0, head.getDataSize());

                            updateRecvIOCtrl(8, downloadstatus);
                        }
                    }
                    break;

                case 11: {
                    Log.d("JswTest", "IOCTRL_TYPE_LISTEVENT_RESP");

                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            byte[] listEvent = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, listEvent, 0, head.getDataSize());

                            if (getCommandType(getDev_id1()) == COMMAND_TYPE_OV788) {
                                // The first reply's 12-byte header is kept as a template, with its
                                // entry count in byte 10 reset to 0.
                                if (eventlistData.length == 0) {
                                    byte[] ios = new byte[12];
                                    System.arraycopy(listEvent, 0, ios, 0, ios.length);
                                    eventlistData = combinedByteArrays(eventlistData, ios);
                                    eventlistData[10] = 0;
                                }

                                int listSize = listEvent[10];
                                if (listSize != 0) {
                                    byte[] pListEvent = new byte[listEvent.length - 12];
                                    System.arraycopy(listEvent, 12, pListEvent, 0, pListEvent.length);

                                    // Entries are 12 bytes each. The loop stops at listSize or at
                                    // the end of the data actually present, whichever comes first.
                                    for (int i = 0; i < listSize && (i + 1) * 12 <= pListEvent.length; i++) {
                                        byte[] listtime = new byte[8];
                                        System.arraycopy(pListEvent, i * 12, listtime, 0, 8);
                                        Ex_DayTime_t time = new Ex_DayTime_t(listtime);
                                        // Ex_DayTime_t months are 1-based and Calendar months are
                                        // 0-based.
                                        time.month--;

                                        Calendar cal1 = Calendar.getInstance(TimeZone.getDefault());
                                        cal1.set(time.year, time.month, time.day);
                                        cal1.set(Calendar.HOUR_OF_DAY, time.hour);
                                        cal1.set(Calendar.MINUTE, time.minute);
                                        cal1.set(Calendar.SECOND, time.second);

                                        // Comparing whole seconds ignores the milliseconds that
                                        // Calendar.getInstance left in cal1. Entries inside the
                                        // range are appended and counted in byte 10.
                                        if ((((eventlistStartTime / 1000) <= (cal1.getTimeInMillis() / 1000)) && ((cal1.getTimeInMillis() / 1000) <= (eventlistStopTime / 1000)))) {
                                            byte[] listevent = new byte[12];
                                            System.arraycopy(pListEvent, i * 12, listevent, 0, 12);
                                            eventlistData = combinedByteArrays(eventlistData, listevent);

                                            eventlistData[10] += 1;
                                        }

                                    }
                                }

                                // One hour is queried per request. When start and stop fall in the
                                // same epoch hour, the list is complete and is sent with byte 9 =
                                // 1. Above 1200 bytes, reached at 100 entries, it is sent with
                                // byte 9 = 0. Otherwise the stop moves to 1 ms before its hour
                                // began and the next request goes out. Example (UTC): start 10:15
                                // and stop 13:40 give requests ending 13:40, 12:59:59.999,
                                // 11:59:59.999 and 10:59:59.999.
                                if ((eventlistStartTime / (1000 * 60 * 60)) == (eventlistStopTime / (1000 * 60 * 60))) {
                                    eventlistData[9] = 1;
                                    updateRecvIOCtrl(11, eventlistData);
                                    eventlistData = new byte[0];
                                } else if (eventlistData.length > 1200) {
                                    eventlistData[9] = 0;
                                    updateRecvIOCtrl(11, eventlistData);
                                    eventlistData = new byte[0];
                                } else {
                                    eventlistStopTime = eventlistStopTime - (eventlistStopTime % (1000 * 60 * 60) + 1);
                                    requestListEvent(eventlistStartTime, eventlistStopTime, 0, 0);
                                }
                            } else {
                                // GM8126 replies are forwarded unchanged.
                                updateRecvIOCtrl(11, listEvent);
                                System.out.println("LISTEVENT RESP DataSize=" + listEvent.length);
                            }
                        }
                    }
                    break;
                }

                case 12:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 24) {
                            byte[] conf = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, conf, 0, head.getDataSize());

                            // IOCtrl 12 and 48 count toward mEventReportedCount, which
                            // resetEventCount clears.
                            mEventReportedCount++;

                            updateRecvIOCtrl(12, conf);
                        }
                    }
                    break;

                case 18:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 8) {
                            // Payload bytes 0, 1, 3 and 4 set the email, event, auto-delete and
                            // soft-AP flags; byte 2 is not read. The listeners then get type 18
                            // with no data.
                            m_bEmailAlert = (data[16] != 0);
                            m_bEventNotify = (data[16 + 1] != 0);
                            m_bAutoDelRec = (data[16 + 3] != 0);
                            m_bSoftAP = (data[16 + 4] != 0);

                            System.out.println(" IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP,email=" + m_bEmailAlert
                                    + ", event=" + m_bEventNotify
                                    + ", Recable=" + m_bManuRecStatus
                                    + ", m_bAutoDelRec=" + m_bAutoDelRec
                                    + ", m_bSoftAP=" + m_bSoftAP);

                            updateRecvIOCtrl(18, null);
                        }
                    }
                    break;

                case 22:
                    if (head.getDataSize() >= 8) {
                        byte[] resp22 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp22, 0, head.getDataSize());
                        updateRecvIOCtrl(22, resp22);
                    }
                    break;

                case 26:
                    if (head.getDataSize() >= 8) {
                        byte[] resp26 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp26, 0, head.getDataSize());
                        updateRecvIOCtrl(26, resp26);
                    }
                    break;

                case 28:
                    if (head.getDataSize() >= 4) {
                        byte[] resp28 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp28, 0, head.getDataSize());
                        updateRecvIOCtrl(28, resp28);
                    }
                    break;

                case 30:
                    if (head.getDataSize() >= 4) {
                        byte[] resp30 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp30, 0, head.getDataSize());
                        updateRecvIOCtrl(30, resp30);
                    }
                    break;

                case 34:
                    if (head.getDataSize() >= 8) {
                        byte[] resp34 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp34, 0, head.getDataSize());
                        updateRecvIOCtrl(34, resp34);
                    }
                    break;

                case 40:
                    if (head.getDataSize() >= 8) {
                        byte[] resp40 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp40, 0, head.getDataSize());
                        updateRecvIOCtrl(40, resp40);
                    }
                    break;

                case 46:
                    if (head.getDataSize() >= 264) {
                        byte[] md = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, md, 0, head.getDataSize());
                        updateRecvIOCtrl(46, md);
                    }
                    break;

                case 48:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 8) {
                            byte[] snapshotAlert = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, snapshotAlert, 0, head.getDataSize());

                            mEventReportedCount++;

                            updateRecvIOCtrl(48, snapshotAlert);
                        }
                    }
                    break;

                case 50:
                    if (head.getDataSize() >= 8) {
                        byte[] resp50 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp50, 0, head.getDataSize());
                        updateRecvIOCtrl(50, resp50);
                    }
                    break;

                case 57:
                    if (head.getDataSize() >= 16) {
                        byte[] resp57 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp57, 0, head.getDataSize());
                        updateRecvIOCtrl(57, resp57);
                    }
                    break;

                case 68:
                    if (head.getDataSize() >= 8) {
                        byte[] resp68 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp68, 0, head.getDataSize());
                        updateRecvIOCtrl(68, resp68);
                    }
                    break;

                case 72:
                    if (head.getDataSize() >= 1) {
                        byte[] resp72 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp72, 0, head.getDataSize());
                        updateRecvIOCtrl(72, resp72);
                    }
                    break;

                case 78:
                    if (head.getDataSize() >= 2) {
                        byte[] resp78 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp78, 0, head.getDataSize());
                        updateRecvIOCtrl(78, resp78);
                    }
                    break;

                case 84:
                    if (head.getDataSize() >= 8) {
                        byte[] resp84 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp84, 0, head.getDataSize());
                        updateRecvIOCtrl(84, resp84);
                    }
                    break;

                case 86:
                    if (head.getDataSize() >= 40) {
                        byte[] resp86 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp86, 0, head.getDataSize());
                        updateRecvIOCtrl(86, resp86);
                    }
                    break;

                case 101:
                    System.out.println("P2PDev IOCTRL_TYPE_GET_ONET_DEVINFO_RESP updateRecvIOCtrl datasize=" + head.getDataSize());
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 32) {
                            byte[] one = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, one, 0, head.getDataSize());

                            updateRecvIOCtrl(101, one);

                            Ex_IOCTRLGetOnetDevInfoResp resp = new Ex_IOCTRLGetOnetDevInfoResp(one, 0);

                            System.out.println("P2PDev.IOCTRL_TYPE_GET_ONET_DEVINFO_RESP, dev_id:"
                                    + getDev_id1() + "\nUser Login:"
                                    + resp.getUser_login() + "\nUser Active:"
                                    + resp.getUser_active() + "\nSD file count:"
                                    + resp.getSD_file_count()
                                    + "\nSD overwrite count:"
                                    + resp.getSD_overwrite_count()
                                    + "\nNet Lan IP:" + resp.getNetLanIP()
                                    + "\nNet Wan IP:" + resp.getNetWanIP());
                        }
                    }
                    break;

                case 107:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            byte[] resp107 = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, resp107, 0, head.getDataSize());
                            updateRecvIOCtrl(107, resp107);
                        }
                    }
                    break;

                case 109:
                    if (head.getDataSize() > 0) {
                        if (head.getDataSize() >= 12) {
                            byte[] resp109 = new byte[head.getDataSize()];
                            System.arraycopy(data, 16, resp109, 0, head.getDataSize());
                            updateRecvIOCtrl(109, resp109);
                        }
                    }
                    break;

                case 111:
                    System.out.println("IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP, datasize=" + head.getDataSize());
                    if (head.getDataSize() >= 8) {
                        byte[] upfw = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, upfw, 0, head.getDataSize());
                        updateRecvIOCtrl(111, upfw);
                    }
                    break;

                case 129:
                    if (head.getDataSize() >= 8) {
                        byte[] resp129 = new byte[head.getDataSize()];
                        System.arraycopy(data, 16, resp129, 0, head.getDataSize());
                        updateRecvIOCtrl(129, resp129);
                    }
                    break;

                case 173: {
                    handler.removeCallbacks(downloadTimeout);
                    byte[] resp173 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp173, 0, head.getDataSize());
                    updateRecvIOCtrl(173, resp173);
                    break;
                }

                case 192: {
                    // IOCtrl 192 to 195 are the replies to the four AV commands. Each one sets its
                    // flag and cancels the matching retry timer before the payload is forwarded.
                    videoStartResp = true;

                    receiveVideoStartResponse(isAvCommandRetrySupported());

                    byte[] videostart = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, videostart, 0, head.getDataSize());
                    updateRecvIOCtrl(192, videostart);
                    break;
                }

                case 193: {
                    videoStopResp = true;

                    receiveVideoStopResponse(isAvCommandRetrySupported());

                    byte[] videostop = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, videostop, 0, head.getDataSize());
                    updateRecvIOCtrl(193, videostop);
                    break;
                }

                case 194: {
                    audioStartResp = true;

                    receiveAudioStartResponse(isAvCommandRetrySupported());

                    byte[] audiostart = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, audiostart, 0, head.getDataSize());
                    updateRecvIOCtrl(194, audiostart);
                    break;
                }

                case 195: {
                    audioStopResp = true;

                    receiveAudioStopResponse(isAvCommandRetrySupported());

                    byte[] audiostop = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, audiostop, 0, head.getDataSize());
                    updateRecvIOCtrl(195, audiostop);
                    break;
                }

                case 196: {
                    byte[] resp196 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp196, 0, head.getDataSize());
                    updateRecvIOCtrl(196, resp196);
                    break;
                }

                case 197:
                case 239:
                case 241:
                case 245: {
                    byte[] payload = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, payload, 0, head.getDataSize());
                    updateRecvIOCtrl(head.getIOCtrlType(), payload);
                    break;
                }

                case 204: {
                    byte[] resp204 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp204, 0, head.getDataSize());
                    updateRecvIOCtrl(204, resp204);
                    break;
                }

                case 225: {
                    byte[] resp225 = new byte[head.getDataSize()];
                    System.arraycopy(data, 16, resp225, 0, head.getDataSize());
                    updateRecvIOCtrl(225, resp225);
                    break;
                }

                default:
                    break;
            }
        }
	}

	/**
	 * ThreadConnect keeps the connection up while m_bRunning holds. It connects, starts the IO
	 * receive thread, checks the session every 5 s and reconnects after a drop. It exits on a
	 * fatal connect error, a failed login or a stop.
	 */
	class ThreadConnect extends Thread {
		public volatile boolean bManuReconnect = false;

		@Override
		public void run() {
			super.run();

			m_bRunning = true;
			System.out.println("----ThreadConnect going..., m_handleSession="+m_handleSession);

			// A successful connect breaks out of the inner loop, so the outer loop resets the
			// attempt counter and the 10-step wait before it starts watching the new session.
			while (true) {
				int nCountConnect = 0;
				int nCount = 10;
				while (true) {
					if (m_handleSession >= 0) {
						// connected: keep watching the session until it stops or the authentication fails
						for (int i = 0; i < nCount && m_bRunning; i++) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (m_bRunning && (!m_bAuthRespFromDev || m_bSessionKeyOk)) {
							continue;
						}
					} else {
						// Before each attempt the key and login state are cleared and 5001 is
						// reported, so every reconnect repeats the login.
						m_nConnInfo = 5001;
						updateAVListenerInfo(m_nConnInfo, 0, 0);
						Arrays.fill(m_bytSessionKey, (byte) 0);
						m_bSessionKeyOk = false;
						m_bAuthRespFromDev = false;
						if (mWaitTime_ms > 0) {
							try {
								Thread.sleep(mWaitTime_ms);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						System.out.println("ThreadConnect connecting, "+m_devID);
						m_handleSession = PPPP_APIs.PPPP_Connect(m_devID, (byte) 1, 0);
						nCountConnect++;

						if (m_handleSession >= 0) {
							System.out.println("3, startConned "+m_devID
									+", m_handleSession="+m_handleSession);
							st_PPPP_Session sInfo=new st_PPPP_Session();
							// The connection mode from PPPP_Check is later reported with the frame
							// info as 5111.
							int nRet=PPPP_APIs.PPPP_Check(m_handleSession, sInfo);
							if(nRet==0){
								m_nConnMode = sInfo.getMode();
							}

							synchronized (this) {
								if (m_threadRecvIOCtrl == null) {
									m_threadRecvIOCtrl = new ThreadRecvIOCtrl();
									m_threadRecvIOCtrl.start();
								}
							}

							// isZenreLin() devices immediately get a stream type 6 request with no
							// payload; type 6 is allowed before the key exists.
							if (isZenreLin()) {
								Log.d("JswP2PDev", "Send sensor cam request");
								sendIOCtrl(m_handleSession, 0, null, 0, 6);
							}
							break;
						}

						// some connect errors end the thread instead of retrying
						boolean needExit;
						// Errors -4 and -8 report 5003 and end the thread. -6 reports 5005 and
						// ends it. Any other error reports 5005 and retries after 10 steps of 250
						// ms (2.5 s), or 120 steps (30 s) from the third attempt on.
						// bManuReconnect cuts a wait short.
						if (m_handleSession != -4 && m_handleSession != -8) {
							m_nConnInfo = 5005;
							needExit = (m_handleSession == -6);
						} else {
							m_nConnInfo = 5003;
							needExit = true;
						}

						updateAVListenerInfo(m_nConnInfo, m_handleSession, 0);
						System.out.println("2, startConn "+m_devID
										+", nCountConnect="+nCountConnect+",m_handleSession="+m_handleSession);

						if(needExit==false){
							if(nCountConnect>=3){
								nCount = 120;
							}
							for (int i = 0; i < nCount && m_bRunning; i++) {
								if(bManuReconnect){
									bManuReconnect = false;
									break;
								}
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (m_bRunning) {
								continue;
							}
						}
					}

					System.out.println("===ThreadConnect exit."+m_devID);
					System.out.println("ThreadConnect,nCountConnect="+nCountConnect+", m_handleSession="+m_handleSession);
					System.out.println("ThreadConnect,m_bRunning="+m_bRunning + ", m_bAuthRespFromDev="+m_bAuthRespFromDev
							+ ", m_bSessionKeyOk="+m_bSessionKeyOk);
					m_threadConnect = null;
					return;
				}
			}
		}
	}

	/**
	 * ThreadStartAV waits for the login, then starts the receive and output threads and sends the
	 * start commands for the chosen data channel.
	 */
	class ThreadStartAV extends Thread {
		boolean bStarting = false;

		@Override
		public void run() {
			super.run();

			bStarting = true;
			System.out.println("----ThreadStartAV going...");
			int nLoopCount = 0;
			// Polls every 10 ms for up to 1000 rounds, about 10 s. It ends early when the network
			// is gone (5002), when the device has answered the login, or when the connect thread
			// has reported a code from 5002 to 5005, which is passed on.
			while (bStarting) {
				if (!ms_bNetworkAvailable) {
					updateAVListenerInfo(5002, 0, 0);
					break;
				}

				if(m_bAuthRespFromDev)
					break;

				if (m_handleSession >= 0)
					continue;

				if(m_nConnInfo > 5001 && m_nConnInfo <= 5005) {
					updateAVListenerInfo(m_nConnInfo, 0, 0);
					break;
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(++nLoopCount>=1000)
					break;
			}

			// Streaming starts only on an authenticated session. The receive thread always starts,
			// the video player starts except on download channel 4, and the download writer starts
			// only on channel 4.
			if(m_bSessionKeyOk){
				synchronized (this) {
					if (m_threadRecvAVData == null) {
						m_threadRecvAVData = new ThreadRecvAVData();
						m_threadRecvAVData.start();
					}

					if (m_threadPlayVideo == null && m_nAVDataChannel != 4) {
						m_threadPlayVideo = new ThreadPlayVideo();
						m_threadPlayVideo.start();
					}

					if (m_threadDownload == null && m_nAVDataChannel == 4) {
						m_threadDownload = new ThreadDownload();
						m_threadDownload.start();
					}
				}

				int nRet = 0;
				if (m_nAVDataChannel == 1 || getDevMode() != 4
						|| getDevMode() != 10){
					Ex_IOCTRLAVStream VideoStart = new Ex_IOCTRLAVStream(m_nCurCamIndex);
					byte[] bVideoStart = VideoStart.getBytes();
					// Send the command to start device sending audio and video
					videoStartResp = false;
					nRet = sendVideoStartCommand(bVideoStart, isAvCommandRetrySupported());
					if(nRet<0){
						m_nConnInfo = 5005;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
					}
				}

				// Playback (channel 3) then sends playback command 0, and download (channel 4)
				// sends download command 16.
				if(m_nAVDataChannel == 3){
					nRet = sendIOCtrl_playback(0);
				}

				if(m_nAVDataChannel == 4){
					nRet = sendIOCtrl_download(16);
					System.out.println("ThreadStartAV: sendIOCtrl_playback(download start)="+nRet);
				}
			}else{
				// Without the key, 5001 is reported when a session exists and 5005 when none does.
				if (m_handleSession >= 0) {
					m_nConnInfo = 5001;
				} else {
					m_nConnInfo = 5005;
				}
				updateAVListenerInfo(m_nConnInfo, 0, 0);
			}
			System.out.println("===ThreadStartAV exit.");
			m_threadStartAV = null;
		}

		public void stopThread(){
			bStarting = false;
			try {  // 为避免出现空指针，需要捕捉
				if (this.isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadStartAV, 2, stopThread()");
			} catch (NullPointerException e) {
			}
		}
	}

	/**
	 * ThreadRecvAVData reads stream packets from the current data channel and routes them by type.
	 * Type 3 audio goes to m_fifoAudio when sound is on, type 2 video to m_fifoVideo, and type 5
	 * file chunks, minus their 16-byte header, to m_fifoFile along with a progress message.
	 */
	class ThreadRecvAVData extends Thread {

		long nExitTick0 = System.currentTimeMillis();
		volatile boolean bRecving = false;
		/**
		 * 768 KiB buffers; a larger declared size is treated as a lost session.
		 */
		byte[] pAVData = new byte[256*1024*3];
		byte[] pAVDataTmp = new byte[256*1024*3];
		int[] arrReadTmp= new int[1];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;

		AVStreamIOHead pStreamIOHead=new AVStreamIOHead();
		long audioDataCount = 0L;
		long lastAudioClock = 0L;

		long videoDataCount = 0L;
		long lastVideoClock = 0L;

		int readDataFromRemote(int sessionHandle, byte readChannel, byte[] readBuf,
				int[] readSize, int nTimeout){
			// Uses the same reading rules as the IO thread's reader, with one addition: while
			// receiving with the playback end flag set, the fourth timeout sets the receive size
			// to -1, which run treats as the end of the stream.
			int nReaded = -1;
			int nCount = 0;
			int nLenRead = 0, nLenNeedRead = 0;

			int countBusy=0;
			int countOffline = 0;
			int nReadTotalLen = 0;

			// read data from remote
			while(nReadTotalLen<readSize[0]){
				nLenNeedRead = readSize[0]-nReadTotalLen;
				arrReadTmp[0] = nLenNeedRead;
				nReaded = PPPP_APIs.PPPP_Read(sessionHandle, readChannel, pAVDataTmp, arrReadTmp, nTimeout);
				nLenRead = arrReadTmp[0];

				try{
					System.arraycopy(pAVDataTmp, 0, readBuf, nReadTotalLen,nLenRead);
				}catch (Exception e) {
					Log.e( "read AV data", "out of buffer size");
					break;
				}

				nReadTotalLen += nLenRead;

				if(bRecving){
					// a read timeout keeps reading, any other result ends the read
					if(nReaded == -3){
						if(m_bPlaybackEnd){
							if(countBusy>=3){
								System.out.println("ThreadAVData.run()] readDataFromRemote timeout");
								System.out.println(" playback OM_IOCTRL_RECORD_PLAY_END");
								nRecvSize[0] = -1;
								break;
							}
							countBusy++;
						}

						if(m_nAVDataChannel == 1){
							if(countOffline>=10){
								countOffline=0;
							}
							countOffline++;
						}
					}else{
						break;
					}
				}else{
					if(nReaded==0){
						nCount = 0;
					}else{
						nCount++;
					}

					if(nCount>=2){
							nRecvSize[0] = -2;
							nReaded = -3;
						break;
					}
				}
			}
			return nReaded;
		}

		public void run() {
			super.run();
			System.out.println("----ThreadRecvAVData going...");

			bReceAVDataThreadExit = false;
			AVFrameHead avFrameHead = new AVFrameHead();

			bRecving = true;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			while(m_bRunning && bRecving) {
				// On the playback channel, reading pauses 45 ms at a time while 70 or more video
				// frames are queued, so the device waits for the player.
				if (m_nAVDataChannel == 3) {
					if(m_fifoVideo.getNum() >= 70){
						try {
							Thread.sleep(45);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}

				// read head
				nRecvSize[0] = 4;
				nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
				if(nRecvSize[0] == -1) {
					break;
				}

				if (nRet == -13) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: Session TimeOUT! "+nRet+","+m_devID);
					break;
				}else if(nRet == -12) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: Session Remote Close! "+nRet+","+m_devID);
					break;
				}else if(nRet == -14) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: myself called PPPP_Close! "+nRet);
					break;
				}else if(nRet == -11) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: invalid_session! "+nRet);
					break;
				}

				if(nRecvSize[0] > 0){
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();

					nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
					if(nRecvSize[0] == -1){
						break;
					}

					// READ packet data
					if (nRet == -13) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: Session TimeOUT! "+m_devID);
						break;
					}else if(nRet == -12) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: Session Remote Close! "+m_devID);
						break;
					}else if(nRet == -14) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: myself called PPPP_Close!");
						break;
					}else if(nRet == -11) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: invalid_session! "+nRet);
						break;
					}

					// Packets are handled only while both run flags hold.
					if(nRecvSize[0] > 0 && m_bRunning && bRecving) {
						if(enableAES){
							DecryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
						}

						if(nRecvSize[0] > 256*1024*3){
							m_nConnInfo = 5006;
							updateAVListenerInfo(m_nConnInfo, nRet, 0);
							System.out.println("====ThreadRecvAVData, nRecvSize>256*1024, nCurStreamIOType="+nCurStreamIOType);
							break;
						}
						if(nCurStreamIOType == 3){
							if(m_SoundOn){
								m_fifoAudio.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
							}
							audioDataCount += nRecvSize[0];
							long cAudioClock = System.currentTimeMillis();
							if(lastAudioClock != 0 && cAudioClock - lastAudioClock > 1000) {
								long avgAudio = (audioDataCount*1000l / (cAudioClock - lastAudioClock));
								lastAudioClock = cAudioClock;
								audioDataCount = 0;
								Log.d("JswTest", "AVG AUDIO=" + avgAudio);
							}
							if(lastAudioClock == 0)
							{
								lastAudioClock = System.currentTimeMillis();
							}
						}

						if(nCurStreamIOType==2){
							m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
							// In one-picture mode the loop ends after queuing the first video
							// frame whose flag is 0.
							if(m_bGetRealPic){
								avFrameHead.setData(pAVData, 0);
								if(avFrameHead.getFlag() == 0){
									break;
								}
							}
							videoDataCount += nRecvSize[0];
							long cVideoClock = System.currentTimeMillis();
							if(lastVideoClock != 0 && cVideoClock - lastVideoClock > 1000) {
								long avgVideo = (videoDataCount*1000l / (cVideoClock - lastVideoClock));
								lastVideoClock = cVideoClock;
								videoDataCount = 0;
								Log.d("JswTest", "AVG VIDEO=" + avgVideo);
							}
							if(lastVideoClock == 0)
							{
								lastVideoClock = System.currentTimeMillis();
							}
						}
						if(nCurStreamIOType==5){
							avFrameHead.setData(pAVData, 0);
							// The 16-byte frame header is removed before queuing. Listeners get
							// IOCtrl 8 with 0x0F in byte 0 and the header flag plus one in byte 2.
							System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length-16);
							m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0]-16);
							byte[] bDown={0x0F, 0x00, 0x00, 0x00, 0x01,0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00};
							Arrays.fill(bDown, (byte)0);
							bDown[0] = 0xF;
							bDown[2] = (byte)(avFrameHead.getFlag()+1);
							updateRecvIOCtrl(8, bDown);
						}
					}
				}
				// Once stopped, a failed read ends the loop after a buffer check is logged.
				if((!bRecving && nRet<0)){
					int[] writeSize = new int[1];
					int[] readSize = new int[1];
					int nCheckRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, writeSize, readSize);
					System.out.println("   ThreadRecvAVData: PPPP_Check_Buffer] ReadSize[0]="+readSize[0]+", ret="+nCheckRet);
					break;
				}else{
					if(!bRecving){
						long nExitTickSpan = System.currentTimeMillis()-nExitTick0;
						System.out.println("....ThreadRecvAVData  nExitTickSpan="+nExitTickSpan);
						if(nExitTickSpan>=8000){
							switch(m_nAVDataChannel){
								case 1:
									System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = Realtime AV");
									break;
								case 3:
									System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = PLAYBACK");
									break;
								case 4:
									System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = DOWNLOAD");
									break;
							}
						}
					}
				}
			}
			// On exit the thread clears its own reference. It then stops the download writer in
			// one-picture or download mode, or the players otherwise.
			m_threadRecvAVData = null;
			if(m_bGetRealPic || m_nAVDataChannel==4){
				try{ // 为避免出现空指针，需要捕捉
					if(m_threadDownload!=null)
						m_threadDownload.bDownloading = false;
				}catch(NullPointerException e){ }
			}else{
				try{ // 为避免出现空指针，需要捕捉
					if(m_threadPlayAudio!=null)
						m_threadPlayAudio.bPlaying = false;
					if(m_threadPlayVideo!=null)
						m_threadPlayVideo.bPlaying = false;
					}catch(NullPointerException e){
					}
			}
			bReceAVDataThreadExit = true;
			System.out.println("===ThreadRecvAVData exit."+m_devID);
		}

		public void stopThread(){
			bRecving = false;
			nExitTick0 = System.currentTimeMillis();
			try {  // 为避免出现空指针，需要捕捉
				if (this.isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadRecvAVData, 2, stopThread()");
			} catch (NullPointerException e) {
			}
		}
	}


    /**
     * ThreadZenreLinDownload receives a recorded clip or photo on data channel 1 and writes it
     * straight to a .tmp file. The file is renamed once frameNumber packets have arrived.
     */
    class ThreadZenreLinDownload extends Thread{
        byte[] pAVData = new byte[ 768*1024];
        byte[] pAVDataTmp = new byte[768*1024];

        int arrReadTmp[] = new int[1];
        int nRecvSize[] = new int[1];
        int nCurStreamIOType=0;
        int nRet;
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();//包頭


        public ThreadZenreLinDownload (int eventType) {
            super();
            this.eventType = eventType;
        }

        int readDataFromRemote(int handleSession ,byte channelID ,byte[] pNetBuf ,int[] pNetSize ,int timeOut)   {
            // Follows the same rules as the other readers: while receiving, timeouts keep reading;
            // once stopped, two non-zero results in a row end the read with -3.
            int nRet = -1;
            int nReadPos = 0;
            int nErrCnt = 0;
            int nTimeOutCnt = 0;

            while(nReadPos < pNetSize[0]) {
                arrReadTmp[0] = pNetSize[0] - nReadPos;

                nRet = PPPP_APIs.PPPP_Read(handleSession, channelID, pAVDataTmp , arrReadTmp , timeOut);
                try {
                    System.arraycopy(pAVDataTmp,0,pNetBuf,nReadPos,arrReadTmp[0]);
                }catch(Exception ex) {
                    Log.e("read AV data","out of buffer size");
                    break;
                }

                nReadPos += arrReadTmp[0];
                if (this.bRecving == false) {
                    if(nRet == 0){
                        nErrCnt = 0;
                    }else{
                        nErrCnt++;
                    }


                    if (nErrCnt >= 2) {
                        nRecvSize[0] = -2;
                        nRet = -3;
                        break;//timeout
                    }

                }
                else {
                    if(nRet == PPPP_APIs.ERROR_PPPP_TIME_OUT) {
                        if(m_nAVDataChannel == 1){//realtime AV
                            if(nTimeOutCnt >= 10){
                                nTimeOutCnt = 0;
                            }
                            nTimeOutCnt++;
                        }
                        continue;
                    }
                    break;
                }

            }

            return nRet;
        }

        @Override
        public void run() {
            super.run();

            File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/record");
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
                if (P2PDev.mContext != null) {
                    sdCardFile = new File(P2PDev.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/record");
                }
            }

            if(!sdCardFile.exists()) {
                try {
                    sdCardFile.mkdir();
                }
                catch(SecurityException e) {
                    return;
                }
            }

            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(m_playbackUTCTime);


            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getDefault());

            String path = sdCardFile.getAbsoluteFile().toString()+"/" ;
            String fileName = "video_"+ sdf.format(c.getTime()) +".tmp";

            String renameFileName = "video_"+ sdf.format(c.getTime()) +".mp4";
            // eventType 1 names the file as a photo numbered with photoNumber and gives it a .jpg
            // final name; otherwise the final name ends in .mp4.
            if(eventType == 1){
                fileName = "photo_"+ sdf.format(c.getTime()) + "-" + photoNumber +".tmp";
                renameFileName = "photo_"+ sdf.format(c.getTime()) + "-" + photoNumber +".jpg";
            }

            try {
                P2PDev.m_FileOutput = new FileOutputStream (path+fileName);
            }
            catch(FileNotFoundException e) {
                e.printStackTrace();
            }

            count = 0;


            for(bRecving=true; m_bRunning;) {
                if(m_nAVDataChannel == 1) {
                    nRecvSize[0] = 4;
                    nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);

                    if(nRecvSize[0] == -1)
                    {
                        break;
                    }
                    else
                    {
                        if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_TIMEOUT) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: Session TimeOUT! " +nRet+","+m_devID);
                            break;
                        } else if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_REMOTE) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: Session Remote Close! " + nRet +","+m_devID);
                            break;
                        }
                        else if (nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_CALLED) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: myself called PPPP_Close! "+ nRet);
                            break;
                        }else if(nRet == PPPP_APIs.ERROR_PPPP_INVALID_SESSION_HANDLE){
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                            break;
                        }
                    }

                    if(nRecvSize[0] > 0) {
                        pStreamIOHead.setData(pAVData);

                        nCurStreamIOType = pStreamIOHead.getStreamIOType();
                        nRecvSize[0] = pStreamIOHead.getDataSize();
                        // A declared size larger than the 768 KiB buffer is treated as a lost
                        // session.
                        if(nRecvSize[0] > pAVData.length) {
                            m_nConnInfo = 5006;
                            updateAVListenerInfo(5006,nRet,0);
                            System.out.println("====ThreadZenreLinDownload, nRecvSize>768*1024, nCurStreamIOType="+nCurStreamIOType);
                            break;
                        }

                        //接收音頻流或視頻流
                        nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);

                        if(nRecvSize[0] == -1)
                        {
                            break;
                        }else
                        {
                            if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_TIMEOUT) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: Session TimeOUT! "+m_devID);
                                break;
                            } else if(nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_REMOTE) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: Session Remote Close! "+m_devID);
                                break;
                            }else if (nRet == PPPP_APIs.ERROR_PPPP_SESSION_CLOSED_CALLED) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: myself called PPPP_Close!");
                                break;
                            }else if(nRet == PPPP_APIs.ERROR_PPPP_INVALID_SESSION_HANDLE){
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("ThreadZenreLinDownload: invalid_session! " + nRet);
                                break;
                            }
                        }

                        if(nRecvSize[0] > 0 &&  m_bRunning==true && bRecving == true) {
                            //解密
                            if(enableAES)
                                DecryptPacket(nCurStreamIOType,pAVData,nRecvSize[0]);
                            if(nRecvSize[0] > 768*1024) {
                                m_nConnInfo = 5006;
                                updateAVListenerInfo(5006,nRet,0);
                                System.out.println("====ThreadZenreLinDownload, nRecvSize>256*1024, nCurStreamIOType="+nCurStreamIOType);
                                break;
                            }

                            if(nCurStreamIOType == 2 ||
                                    nCurStreamIOType == 5) {

                                // Video and file packets lose their 16-byte header and pass
                                // through m_fifoFile, which takes each one back out right after
                                // queuing it.
                                System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length - 16);//去掉包头

                                m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0] - 16);
                                count++;

                                // download progress in percent
                                byte[] aa = new byte[12];
                                Arrays.fill(aa,(byte)0);
                                aa[0] = 15;
                                // Progress is count*100/frameNumber, placed in byte 2 of an IOCtrl
                                // 8 message with 15 in byte 0. For example, frameNumber 40 after
                                // 10 packets gives 25.
                                aa[2] = (byte) (count * 100 / frameNumber);
                                updateRecvIOCtrl(8,aa);

                                byte[] entry = m_fifoFile.removeHead();
                                if(entry != null ){
                                    try {
                                        P2PDev.m_FileOutput.write(entry);
                                    } catch (IOException e1) {
                                        System.out.println("ThreadZenreLinDownload"+ " " +" m_FileOutput.write fail");
                                        e1.printStackTrace();
                                        bRecving = false;
                                    }
                                }

                                // When the last expected packet has been written, the file is
                                // closed and renamed, and listeners get IOCtrl 8 with 20 in byte
                                // 0, the same command the IOCtrl 8 handler treats as download end.
                                if(count == frameNumber && bRecving){
                                    m_bDownloadEnd = true;
                                    {//写文件结束
                                        try {
                                            P2PDev.m_FileOutput.close();
                                            System.out.println(fileName + " Close ThreadDownload, FILE_num=" + m_fifoFile.getNum());
                                        } catch (IOException e1) {
                                            System.out.println(fileName + " Close ThreadDownload Fail:" + e1.toString());
                                        }
                                        //write file end
                                        File from = new File(sdCardFile,fileName);
                                        File to = new File(sdCardFile,renameFileName);
                                        if(m_bDownloadEnd == true){
                                            boolean renameOK = from.renameTo(to);
                                            System.out.println(fileName + " rename to " + renameFileName + " renameOK=" + renameOK);
                                        }else{
                                            boolean deleteOK = from.delete();
                                            System.out.println(fileName + " Delete completed=" + deleteOK);
                                        }

                                        // download finished
                                        byte[] aa1 = new byte[12];
                                        Arrays.fill(aa1,(byte)0);
                                        aa1[0] = 20;
                                        updateRecvIOCtrl(8,aa1);

                                        break;

                                    }
                                }

                            }
                        }
                    }

                } else {
                    continue;
                }
                if(!this.bRecving) {
                    if(nRet < 0) {
                        int[] readSize = new int[1] ;
                        int[] writeSize =new int [1];
                        int checkRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, readSize, writeSize);
                        System.out.println( "   ThreadZenreLinDownload: PPPP_Check_Buffer] ReadSize[0]=" + writeSize[0] + ", ret=" + checkRet);
                        break;
                    }
                    long nExitTickSpan = (System.currentTimeMillis() - nExitTick0);
                    System.out.println("....ThreadZenreLinDownload  nExitTickSpan="+nExitTickSpan);
                    if(nExitTickSpan >= 8000) {//8秒後仍未退出
                        switch(m_nAVDataChannel) {
                            case 3:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = PLAYBACK");
                                break;
                            case 4:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = DOWNLOAD");
                                break;
                            case 1:
                                System.out.println("....ThreadZenreLinDownload  ForceClose. CHANNEL = Realtime AV");
                                break;
                        }
                    }
                }
            }//end For

            // 最後結束
            m_threadZenreLinDownload = null;
            // After the loop the reference is cleared, and the other workers are told to stop
            // according to the channel and one-picture mode.
            try {
                if((m_bGetRealPic == false)&&(m_nAVDataChannel != 1))
                {
                    if(m_threadPlayAudio != null)
                        m_threadPlayAudio.bPlaying = false;
                    if(m_threadPlayVideo != null)
                        m_threadPlayVideo.bPlaying = false;
                }
                else
                {
                    if(m_threadDownload != null)
                        m_threadDownload.bDownloading = false;
                }

            }catch(NullPointerException e)
            {

            }


            System.out.println("===ThreadZenreLinDownload exit."+m_devID);

        }
        /**
         * Set by stopThread and used to log how long the thread is taking to exit.
         */
        long nExitTick0 = System.currentTimeMillis();
        volatile boolean bRecving = false;//初始false

        /**
         * Packets received in this download so far, compared against frameNumber.
         */
        int count = 0;
        private int eventType;//0: video  1:Photo


        public void stopThread() {
            bRecving = false;
            nExitTick0 = System.currentTimeMillis();
            try {
                if(isAlive())
                {
                    try {
                        join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println(" ThreadZenreLinDownload, 2, stopThread()");

            }catch(NullPointerException e){

            }
        }
        long audioDataCount = 0;
        long lastAudioClock = 0;
        long videoDataCount = 0;
        long lastVideoClock = 0;

    }
}
