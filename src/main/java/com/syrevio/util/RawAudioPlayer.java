/*
 * Plays a stream of audio bytes through one lazily created AudioTrack in streaming mode.
 * initPlayer must succeed before playData does anything, and unInitPlayer stops and releases the
 * track so that initPlayer can set it up again. playData sends PCM straight to the track. For
 * ADPCM it decodes each 160-byte block into 640 bytes and batches them in pRaw before writing.
 * Every public instance method holds syncObj, so init, playback and teardown never overlap.
 */
package com.syrevio.util;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class RawAudioPlayer {
	private static final String TAG = "JswAudioPlayer";

	private static RawAudioPlayer instance = null;

	private AudioTrack m_AudioTrack = null;
	private final Object syncObj = new Object();
	public static final int MAX_AUDIOBUF = 4200;
	/**
	 * Staging buffer for decoded PCM: 4200 bytes holds six 640-byte decoded blocks (3840), but not
	 * seven (4480).
	 */
	byte[] pRaw = new byte[MAX_AUDIOBUF];
	public static final int ADPCM_ENCODE_BYTE_SIZE = 160;
	public static final int ADPCM_DECODE_BYTE_SIZE = 640;
	/**
	 * Holds one decoded block, so each 160-byte input block expands four times to 640 bytes.
	 */
	byte[] bufTmp = new byte[ADPCM_DECODE_BYTE_SIZE];

	/**
	 * Chooses the playData branch; a value matching neither codec constant makes playData write
	 * nothing.
	 */
	int codecId = 0;
	
	private boolean isInit = false;

	private static final int MEDIA_CODEC_AUDIO_ADPCM = 1280;
	private static final int MEDIA_CODEC_AUDIO_PCM = 1279;

	static RawAudioPlayer getInstance() {
		if (instance == null) {
			instance = new RawAudioPlayer();
		}

		return instance;
	}

	/**
	 * Does nothing if already initialised. If the device setup fails, isInit stays false, so
	 * playData keeps returning early until a later call succeeds.
	 */
	public void initPlayer(int codecId, int sampleRate, int channel,
			int audioBitWidth, int samplesPerFrame) {
		synchronized (syncObj) {
			if (!isInit) {
				this.codecId = codecId;
				boolean suc = initAudioDev(sampleRate, channel,
						audioBitWidth);
				if (!suc) {
					Log.d(TAG, "Init Audio Player fail");
					return;
				}
				 // Runs once per successful init, before playback starts.
				 AdpcmCodec.resetDecoder(channel, samplesPerFrame);

				m_AudioTrack.play();
				isInit = true;
			}
		}
	}

	public void unInitPlayer() {
		synchronized (syncObj) {
			if (isInit) {
				if (m_AudioTrack != null) {
					if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						try {
							m_AudioTrack.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							return;
						}
						// Discards audio queued in the track but not yet played, so stale samples
						// do not sound on a later track.
						m_AudioTrack.flush();
					}
					m_AudioTrack.release();
					m_AudioTrack = null;
				}
				isInit = false;
			}
		}
	}

	public void playData(byte[] data, int nBytes) {
		synchronized (syncObj) {
			if (!isInit) {
				return;
			}
			if (data == null || nBytes <= 0) {
				return;
			}
			// Clamps the count to the array, so a count larger than the array never reads past its
			// end.
			if (nBytes > data.length) {
				nBytes = data.length;
			}
			if (MEDIA_CODEC_AUDIO_ADPCM == codecId) {
				int outlen = 0;
				byte[] block = new byte[ADPCM_ENCODE_BYTE_SIZE];
				// Only whole blocks are decoded; for nBytes = 1700 ten blocks play and the last
				// 100 bytes are dropped.
				for (int i = 0; i < nBytes / ADPCM_ENCODE_BYTE_SIZE; i++) {
					// copy the next encoded block into a scratch buffer
					System.arraycopy(data, i * ADPCM_ENCODE_BYTE_SIZE, block, 0,
							ADPCM_ENCODE_BYTE_SIZE);
					AdpcmCodec.decode(block, ADPCM_ENCODE_BYTE_SIZE,
							bufTmp);
					
					// Writes out the staged data when the next block would overflow: with 1600
					// bytes, after six blocks outlen = 3840, 3840 + 640 > 4200, so 3840 bytes are
					// written and the last four blocks go out at the end.
					if (outlen + ADPCM_DECODE_BYTE_SIZE > pRaw.length) {
						m_AudioTrack.write(pRaw, 0, outlen);
						outlen = 0;
					}
					System.arraycopy(bufTmp, 0, pRaw, outlen, ADPCM_DECODE_BYTE_SIZE);
					
					outlen += ADPCM_DECODE_BYTE_SIZE;
				}
				// Writes whatever remains; if nBytes was under 160, outlen is 0 and nothing is
				// written.
				m_AudioTrack.write(pRaw, 0, outlen);
			}else if (MEDIA_CODEC_AUDIO_PCM == codecId){
				Log.d(TAG, "Play PCM size=" + nBytes);
				m_AudioTrack.write(data, 0, nBytes);
			}
		}
	}

	/**
	 * Uses the platform's minimum buffer size as the track buffer, and returns false when that
	 * query reports an error or the AudioTrack constructor rejects the arguments.
	 */
	private boolean initAudioDev(int sample, int nCh, int audioByteWidth) {
		int bufsize = AudioTrack.getMinBufferSize(sample, nCh, audioByteWidth);
		Log.d(TAG, "Buffsize =" + bufsize + " channel=" + nCh);
		if (bufsize == AudioTrack.ERROR_BAD_VALUE
				|| bufsize == AudioTrack.ERROR) {
			return false;
		}
		try
		{
			m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample,
					nCh, audioByteWidth, bufsize, AudioTrack.MODE_STREAM);

			Log.d(TAG, "Initial AudioTrack sampleRate:" + sample + " channel:" + nCh + " audioFomat:" + audioByteWidth +" miniBufSize:" + bufsize );
			
			return true;
		}catch (IllegalArgumentException e) 
        {
        	Log.d(TAG, "Init audio player fail");
           return false;
        }
	}
}
