package com.velvalia;

import android.annotation.SuppressLint;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import com.syrevio.util.AdpcmCodec;
import com.syrevio.util.ImaAdpcmCodec;
import com.p2p.extend.AVFrameHead;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev {

	private ThreadRecvAVData m_threadRecvAVData = null;
	// ======version======
	private int fwVersionInt = 0;
	final byte[] soundBuffer = new byte[2000];
	int soundBufferSize = 0;
	private boolean videoStartResp = false;
	private boolean videoStopResp = false;
	private boolean audioStartResp = false;
	private boolean audioStopResp = false;

	public void setCloudBinded(boolean isBinded) {
		// The bind state goes to the device as a single byte, 1 for bound and 0 for unbound.
		byte[] bindStatus = { isBinded ? (byte) 1 : (byte) 0 };
		sendIOCtrl_outer(252, bindStatus,
				bindStatus.length);
	}

	/**
	 * Any parse failure, a missing tag or a non-numeric value gives false.
	 */
	public boolean isFileVersionGreater(File xml) {
		try {
			String fileFWStr = parseXMLTag(xml, "version");
			// Only the last four digits of the file's version are compared. For example,
			// "20231005" becomes 1005.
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
		// Returns null when the tag is absent.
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
		// Sending start marks the matching stop as already answered, and the stop sender does the
		// reverse, so only the pending request waits for a response.
		videoStartResp = false;
		videoStopResp = true;
		int ret = sendIOCtrl(m_handleSession, 1,
				videoStartCMD, videoStartCMD.length, 4);
		// When asked to, the command bytes are posted to the handler under the command code, so
		// they can be sent again.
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
		if (needResend) {
			Message msg = handler.obtainMessage();
			// The handler message codes 192 to 195 carry the responses to video and audio start
			// and stop.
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

	class ThreadIntercom extends Thread {
		private static final int SAMPLE_RATE_IN_HZ = 8000;
		private static final int OV_SAMPLE_RATE_IN_HZ = 16000;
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
			// Sensor cameras take 16 kHz audio and all other devices take 8 kHz; the same rate is
			// used when playing the reply in ThreadPlayAudio.
			int nAudioRate = SAMPLE_RATE_IN_HZ;
			if (isZenreLin())
				nAudioRate = OV_SAMPLE_RATE_IN_HZ;

			// Leftover encoded bytes from an earlier intercom session are dropped, and the
			// encoders restart from a known state before capture begins.
			soundBufferSize = 0;
			AdpcmCodec.resetEncoder(0, 0);
			ImaAdpcmCodec.initEncoder();
			nMinBufSize = AudioRecord.getMinBufferSize(nAudioRate,
					android.media.AudioFormat.CHANNEL_IN_MONO,
					android.media.AudioFormat.ENCODING_PCM_16BIT);
			// Any minimum below 2048 bytes is raised to 4096, so the recorder always has at least
			// that much internal buffer.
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
						// Inside this loop nReadBytes counts the bytes still waiting in inBuf, and
						// a read from the recorder does not start it.
						while (nReadBytes > 0) {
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
								// Encoded bytes build up in soundBuffer and go out once 768 or
								// more have gathered. soundBuffer holds 2000 bytes, so each append
								// must stay small enough that one below the threshold plus one
								// more block fits.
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

		/**
		 * The thread waits 800 ms before clearing the flag, so audio captured just before the stop
		 * can still be sent, and then it blocks until run() has released the recorder.
		 */
		public void stopThread() {
			try {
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

	class ThreadDownload extends Thread {

		volatile boolean bDownloading = false;
		volatile long TOTAL_SIZE = 0;
		long wroteSize = 0;

		@Override
		public void run() {

			File recordCacheFile = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/record");
			// Above API 29 the app-specific downloads directory is used in place of the external
			// storage root, provided a context is available.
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

			// The temp and final names share one timestamp taken from the playback start time, so
			// the rename only changes the extension.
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
			// The loop keeps running after stopThread clears bDownloading, until the fifo is
			// empty, so frames already queued are still written.
			while (m_bRunning && (bDownloading || m_fifoFile.getNum() > 0)) {
				// Until m_playbackUTCTime is set, queued frames are held back and not written.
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

			// The .tmp file becomes .avi only when the download has ended and the bytes written
			// equal TOTAL_SIZE; otherwise the partial file is deleted.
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

			// After the thread has exited, any frames still queued are discarded so the next
			// download starts with an empty fifo.
			if (!m_fifoFile.isEmpty())
				m_fifoFile.removeAll();
		}
	}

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
			// Buffering differs by device. A non-sensor camera waits for 20 queued frames before
			// starting, then plays frame by frame with a threshold of 1. Once the queue runs dry
			// it waits for 20 again, writing silence meanwhile so the track does not underrun.
			int nPackCount = MAX_AUDIO_BUF_NUM;
			boolean bResetAudDev = true;

			while (m_bRunning && bPlaying) {
				// While delay is set, all audio is discarded without sleeping, so this loop spins
				// until the flag clears.
				if (m_bDelay) {
					m_fifoAudio.removeAll();
					continue;
				}
				int nFrameCount = m_fifoAudio.getNum();
				if (!isZenreLin()) {
					if (nFrameCount < nPackCount) {
						if (nPackCount == MIN_AUDIO_BUF_NUM) {
							nPackCount = MAX_AUDIO_BUF_NUM;
						}
						try {
							Thread.sleep(4);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
						// 640 bytes of silence are fed to a track that is playing, keeping its
						// output continuous while frames build up.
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

				// Frames shorter than the 16-byte header are dropped.
				if (abuf != null && abuf.length >= 16) {
					stFrameHead.setData(abuf, 0);
					// The audio device is set up from the first frame that has a valid header,
					// because the ADPCM predictor and step index come from that header.
					if (bResetAudDev) {
						deinitAudioDev();
						boolean isInitOK;
						if (isZenreLin()) {
							isInitOK = initAudioDev(16000, 0, 1);
						} else {
							if ((getDevMode() == 4)
									|| (getDevMode() == 10)) {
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
					// The payload is moved in place to the start of abuf, so bytes from nBufLen
					// onward are stale.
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
			if (null != m_AudioTrack) {
				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					try {
						m_AudioTrack.stop();
					} catch (IllegalStateException e) {

						e.printStackTrace();
						// If stop fails the track is left as it is, and flush is skipped.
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
			// The queued audio is cleared only after the thread has joined, so run() can no longer
			// remove frames at the same time.
			while (!m_fifoAudio.isEmpty()) {
				m_fifoAudio.removeHead();
			}
			System.out.println("   ThreadPlayAudio stopThread. 2");
		}

		private void myDoAudioData(int sessionId, int codecId, long timestamp,
				byte[] data, int dataSize) {
			switch (codecId) {
			case 1280:

				int buf_offset = 0;
				// Each 160-byte ADPCM block decodes to 640 bytes of PCM; a partial block at the
				// end is ignored. For example, 500 bytes gives 3 blocks and 1920 PCM bytes.
				for (int i = 0; i < ((int) (dataSize / ADPCM_ENCODE_BYTE_SIZE)); i++) {
					int tmp_offset = ADPCM_ENCODE_BYTE_SIZE * i;
					// The current block is shifted to offset 0 because decode always reads from
					// the start of data. This overwrites earlier blocks, which have already been
					// decoded.
					System.arraycopy(data, tmp_offset, data, 0, dataSize
							- tmp_offset);
					AdpcmCodec.decode(data, ADPCM_ENCODE_BYTE_SIZE, bufTmp);
					// pRaw (4200 bytes) holds six decoded blocks at most; it is flushed to the
					// track before a seventh would overflow it.
					if (buf_offset + ADPCM_DECODE_BYTE_SIZE > pRaw.length) {
						m_AudioTrack.write(pRaw, 0, buf_offset);
						buf_offset = 0;
					}
					System.arraycopy(bufTmp, 0, pRaw, buf_offset, ADPCM_DECODE_BYTE_SIZE);
					buf_offset += ADPCM_DECODE_BYTE_SIZE;
				}
				m_AudioTrack.write(pRaw, 0, buf_offset);
				break;
			// Codec 1279 is treated as raw PCM and written straight to the track.
			case 1279:
				m_AudioTrack.write(data, 0, dataSize);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The SSID is a prefix plus characters 4 to 10 of the device name, so the name needs at least
	 * 11 characters. A name matching neither check returns null, and so does a null name.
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
	 * Throws on a null name.
	 */
	public static boolean isCameraAp(String deviceName) {
		return deviceName.startsWith("HD-")
				|| deviceName.startsWith("ZenreLin-")
				|| deviceName.startsWith("DDV-")
				|| deviceName.startsWith("RVDP-");
	}
}
