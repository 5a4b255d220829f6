/*
 * Receives audio and video packets for one P2P camera session, decodes video onto a Surface and
 * plays audio. startStream launches three threads. A receiver reads packets into pooled
 * JswP2PReadResult objects and sorts them by stream type into videoQueue or audioQueue. A video
 * worker and an audio worker take from those queues, consume the data and return each object to
 * freeQueue for reuse. Every thread loops while isStreaming is true; stopStream clears the flag,
 * shuts down the decoder and player, joins the threads and empties the data queues. As the
 * decoder's listener, the engine rebuilds the decoder when it reports repeated errors.
 */
package com.syrevio.util;

import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.p2p.pppp_api.JswP2PCmd;
import com.p2p.pppp_api.JswP2PReadResult;
import com.p2p.pppp_api.VelvaLiaSteamIOTypeEnum;
import com.velvalia.HwH264DecoderListener;
import com.zenrelin.sdk.GeneralResultEnum;
import com.zenrelin.sdk.JswGeneralException;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class P2PStreamEngine implements HwH264DecoderListener {

	// Log Tag
	private final String TAG = "JswP2PSteamEngine";

	// Stream Control
	private int streamTimeout = 500;
	
	// Stream parameter
	private int sessionHandle = -1;
	private byte[] sessionKey = new byte[32];
	private byte channel = 0;
	private int camIndex = 0;
	/**
	 * The loop condition for all three threads; once it is cleared, each thread ends after its
	 * current read or queue wait.
	 */
	private boolean isStreaming = false;
	private boolean isEncrypted = true;
	
	// Jsw P2P Command
	protected final JswP2PCmd p2pcmd = new JswP2PCmd();

	// Stream Thread
	ThreadRecvStream recvStreamThread = null;
	ThreadHandleVideo handleVideoThread = null;
	ThreadHandleAudio handleAudioThread = null;

	protected Surface mDisplaySurface = null;
	// Queue control
	private final int QUEUE_TIMEOUT = 500;
	private final int MAX_QUEUE_SIZE = 100;
	/**
	 * The pool holds 100 + 101 = 201 items, more than the two data queues together (2 × 100).
	 */
	BlockingQueue<JswP2PReadResult> freeQueue = new ArrayBlockingQueue<JswP2PReadResult>(
			MAX_QUEUE_SIZE + 101);
	BlockingQueue<JswP2PReadResult> videoQueue = new ArrayBlockingQueue<JswP2PReadResult>(
			MAX_QUEUE_SIZE);
	BlockingQueue<JswP2PReadResult> audioQueue = new ArrayBlockingQueue<JswP2PReadResult>(
			MAX_QUEUE_SIZE);

	// Video Decoder
	private HwH264Decoder h264Decoder = new HwH264Decoder();
	protected int mWidth;
	protected int mHeight;

	// Default Audio Information
	private final int DEFAULT_AUDIO_SAMPLE_RATE = 8000;

	// Audio Player
	private final RawAudioPlayer audioPlayer = new RawAudioPlayer();

	/**
	 * Start P2P Stream.
	 * 
	 */
	public synchronized void startStream(Surface surface) {
		// Only the data queues are cleared; pooled items in freeQueue carry over to the next
		// stream. The decoder always starts at 640x480.
		if (!isStreaming) {
			// Clear data
			videoQueue.clear();
			audioQueue.clear();
			// Video display
			initDecoder(surface, 640, 480);
			// Must be set before the threads start, because each run loop checks it first and
			// would otherwise exit at once.
			isStreaming = true;
			// Start recv data
			recvStreamThread = new ThreadRecvStream();
			recvStreamThread.start();
			// Start handle video
			handleVideoThread = new ThreadHandleVideo();
			handleVideoThread.start();
			// Start handle audio data
			handleAudioThread = new ThreadHandleAudio();
			handleAudioThread.start();
		}
	}

	/**
	 * Stop P2P Stream.
	 */
	public synchronized void stopStream() {
		if (isStreaming) {
			// Stop Video Display
			h264Decoder.setDecoderListener(null);
			h264Decoder.uninit();
			audioPlayer.unInitPlayer();
			isStreaming = false;

			// Stop recv Thread (a thread that has already ended has cleared its field)
			ThreadRecvStream recvThread = recvStreamThread;
			if (recvThread != null)
				recvThread.stopThread();
			// Stop handle video thread
			ThreadHandleVideo videoThread = handleVideoThread;
			if (videoThread != null)
				videoThread.stopThread();
			// Stop handle audio thread
			ThreadHandleAudio audioThread = handleAudioThread;
			if (audioThread != null)
				audioThread.stopThread();

			// Runs after the joins, so no thread can refill the queues; the cleared items are
			// dropped, not returned to the pool.
			videoQueue.clear();
			audioQueue.clear();
		}
	}

	/**
	 * P2P thread to recv stream data from device.
	 */
	class ThreadRecvStream extends Thread {
		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter Recv Stream thread");
			// While streaming
			while (isStreaming) {
				// Recv stream data
				if (!recvStreamData())
					break;
			}
			// The loop ends when recvStreamData returns false: a read error other than a timeout,
			// or the stream was stopped.
			recvStreamThread = null;
			Log.d(TAG, "Leave Recv Stream thread");
		}

		/**
		 * Stop recv thread.
		 */
		public void stopThread() {
			Log.d(TAG, "stopRecvStreamThread Entry");
			try {	
				if (isAlive()) {
					try {
						// Blocks the synchronized stopStream until this thread leaves its loop,
						// which can take up to one read timeout.
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
				
			}
			Log.d(TAG, "stopRecvStreamThread Exit");
		}
	};

	// Get a session handle
	public int getSessionHandle() {
		return sessionHandle;
	}

	// Set session handle
	public void setSessionHandle(int handle) {
		sessionHandle = handle;
	}

	// Get Session Key
	public byte[] getSessionKey() {
		return sessionKey;
	}

	// Set session key
	public void setSessionKey(byte[] key) {
		sessionKey = key;
	}

	// Get channel id
	public byte getChannel() {
		return channel;
	}

	// Set channel id
	public void setChannel(byte chan) {
		channel = chan;
	}

	// Get camera index
	public int getCamIndex() {
		return camIndex;
	}

	// Set camera index
	public void setCamIndex(int camIdx) {
		camIndex = camIdx;
	}

	// Get Encrypt status
	public boolean isEncrypted() {
		return isEncrypted;
	}

	// Set Encrypt status
	public void setEncrypt(boolean encrypt) {
		isEncrypted = encrypt;
	}

	private boolean recvStreamData() {
		Log.d(TAG, "Recv Stream data");
		// The pool starts empty, so each read waits up to 500 ms for a recycled item before a new
		// one is allocated.
		JswP2PReadResult result = getFreeQueueItem();
		// Init buffer
		result.requestBuffer(1024 * 512);
		// Recv stream data
		try {
			p2pcmd.readCamData(sessionHandle, sessionKey, channel, result, streamTimeout, isEncrypted);
			Log.d(TAG, "Stream Engine get stream data size = "
					+ result.getDataSize());
		} catch (JswGeneralException e) {
			// A timeout returns true so the loop reads again; any other error ends the receiver
			// thread. In both cases the item is not put back in the pool.
			if (e.getErrorType() == GeneralResultEnum.TIMEOUT)
				// return true if timeout
				return true;
			else
				Log.d(TAG, "Recv strean data error=" + e.getMessage());
			return false;
		}
		// May be disconnect
		if (!isStreaming)
			return false;
		if (isVideoType(result)) {
			Log.d(TAG, "Add video data");
			addVideoQueueItem(result);
		} else if (isAudioType(result)) {
			Log.d(TAG, "Add audio data");
			addAudioQueueItem(result);
		} else {
			Log.d(TAG, "Return to freequeue");
			// Packets that are neither audio nor video are recycled without being used.
			addFreeQueueItem(result);
		}
		return true;
	}

	boolean isVideoType(JswP2PReadResult result) {
		return result.getpStreamIOHead().getStreamIOType() == VelvaLiaSteamIOTypeEnum.SIO_TYPE_VIDEO
				.getType();
	}

	boolean isAudioType(JswP2PReadResult result) {
		return result.getpStreamIOHead().getStreamIOType() == VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUDIO
				.getType();
	}

	// Get stream timeout
	public int getStreamTimeout() {
		return streamTimeout;
	}

	// Set stream timeout
	public void setStreamTimeout(int timeout) {
		streamTimeout = timeout;
	}

	private boolean addQueueItem(JswP2PReadResult item,
			BlockingQueue<JswP2PReadResult> queue) {
		boolean ret = false;
		try {
			// Waits up to 500 ms for room; returns false if the queue stays full or the wait is
			// interrupted.
			ret = queue.offer(item, QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void addFreeQueueItem(JswP2PReadResult item) {
		// After a stop, items are dropped instead of being pooled.
		if (!isStreaming)
			return;
		addQueueItem(item, freeQueue);
	}

	private void addVideoQueueItem(JswP2PReadResult item) {
		if (!isStreaming)
			return;
		// If the video queue stays full for 500 ms, the packet is discarded and its item goes back
		// to the pool.
		if (!addQueueItem(item, videoQueue)) {
			addFreeQueueItem(item);
		}
	}

	private void addAudioQueueItem(JswP2PReadResult item) {
		if (!isStreaming)
			return;
		if (!addQueueItem(item, audioQueue)) {
			addFreeQueueItem(item);
		}
	}

	private JswP2PReadResult getQueueItem(BlockingQueue<JswP2PReadResult> queue) {
		JswP2PReadResult item = null;
		try {
			// Returns null after 500 ms with nothing queued, or on interrupt, so callers recheck
			// isStreaming.
			item = queue.poll(QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {

		}
		return item;
	}

	private JswP2PReadResult getFreeQueueItem() {
		JswP2PReadResult item = getQueueItem(freeQueue);
		if (item != null) {
			return item;
		} else {
			return new JswP2PReadResult();
		}
	}

	private JswP2PReadResult getVideoQueueItem() {
		return getQueueItem(videoQueue);
	}

	private JswP2PReadResult getAudioQueueItem() {
		return getQueueItem(audioQueue);
	}

	/**
	 * P2P handle video data from device.
	 */
	class ThreadHandleVideo extends Thread {

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter ThreadHandleVideo thread");
			while (isStreaming) {
				try {
					JswP2PReadResult item = getVideoQueueItem();
					if (item != null && h264Decoder != null) {
						// Only getDataSize bytes are copied, because the receive buffer is 512 KiB
						// and decodeFrame queues the full length of the array it is given.
						h264Decoder.decodeFrame(Arrays.copyOf(item.getDataBuf(), item.getDataSize()),
								item.getStFrameHead().getTimeStamp());
						// If decodeFrame throws, this line is skipped, so the item does not go
						// back to the pool.
						addFreeQueueItem(item);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}   catch (Exception e) {
					e.printStackTrace();
				}
			}
			handleVideoThread = null;
			Log.d(TAG, "Leave ThreadHandleVideo thread");
		}

		/**
		 * Stop handle video thread.
		 */
		public void stopThread() {
			Log.d(TAG, "stop ThreadHandleVideo Entry");
			try {
				if (isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
			}
			Log.d(TAG, "stop ThreadHandleVideo Exit");
		}
	};

	// ///////////////Audio ThreadHandle////////////////////

	/**
	 * P2P handle audio data from device.
	 */
	class ThreadHandleAudio extends Thread {

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter ThreadHandleAudio thread");
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			// The first audio packet is used only to set up the player and is not played.
			boolean isFirstPacket = true;
			while (isStreaming) {
				// Get audio queue data
				JswP2PReadResult result = getAudioQueueItem();
				// If got a result for audio
				if (result != null) {
					// First get data ,init audio player
					Log.d(TAG, "Handle audio data" + result.getStFrameHead().getTimeStamp());
					if (isFirstPacket) {
						// Get audio index and channel
                        boolean isStereo=result.getStFrameHead().getAdpcmPreSample()==1;
						// An AdpcmPreSample of 1 gives a channel value of 3; any other value gives
						// 2.
						int channel = isStereo ? 3 : 2;
						
						int audioIndex = result.getStFrameHead().getAdpcmAudioIndex();
						int codecID = result.getStFrameHead().getCodecID();
						
						Log.d(TAG, "Init audio player codec = "+codecID+" Channel="+channel);
						// Init audio player
						audioPlayer.initPlayer(codecID, DEFAULT_AUDIO_SAMPLE_RATE, channel, 2, audioIndex);
						isFirstPacket=false;
					} else {
						// Play audio
						Log.d(TAG, "Play audio data");
						audioPlayer.playData(result.getDataBuf(),
								result.getDataSize());
					}
					// Each item goes back to the pool, whether it set up the player or was played.
					addFreeQueueItem(result);
				}
			}
			handleAudioThread = null;
			Log.d(TAG, "Leave ThreadHandleAudio thread");
		}

		/**
		 * Stop handle audio thread.
		 */
		public void stopThread() {
			Log.d(TAG, "stop ThreadHandleAudio Entry");
			try {
				if (isAlive()) {
					try {					
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {

			}
			Log.d(TAG, "stop ThreadHandleAudio Exit");
		}
	};

	/**
	 * Init video decoder.
	 */
	private void initDecoder(Surface surface, int width, int height) {
		// Retries once after 300 ms if init fails, and ignores the second result. The listener,
		// surface and size are stored either way, so restartSurface can reuse them.
		boolean initOk = h264Decoder.init(surface, width, height);
		if (!initOk) {
			// init decoder failed,
			// try restart
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			h264Decoder.init(surface, width, height);
		}
		h264Decoder.setDecoderListener(this);
		mDisplaySurface = surface;
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * The listener callbacks run from inside decodeFrame, so this runs on the video thread while
	 * it holds the old decoder's lock, and the uninit below re-enters that lock.
	 */
	protected void restartSurface() 
	{
		try {
			//Release Hw Decoder
			if(null!=h264Decoder)
			{
				h264Decoder.setDecoderListener(null);
				h264Decoder.uninit();
				h264Decoder = null;
			}
			//Wait before recreating the decoder
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A new decoder instance is built, so its counters, its fps and its tag number all
			// start fresh.
			h264Decoder = new HwH264Decoder();
			// Reuses the surface and size saved by initDecoder, so the rebuilt decoder matches the
			// original setup.
			h264Decoder.init(mDisplaySurface, mWidth,mHeight);
			h264Decoder.setDecoderListener(this);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void restartHwDecoderForInputError() {
		restartSurface();
	}

	@Override
	public void restartHwDecoderForOutputError() {
		restartSurface();
	}

	// Get audio sample rate
	protected int getAudioSampleRate() {
		return DEFAULT_AUDIO_SAMPLE_RATE;
	}
}
