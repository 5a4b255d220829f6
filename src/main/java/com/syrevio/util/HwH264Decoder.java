/*
 * Wraps an Android MediaCodec H.264 decoder that renders decoded frames directly to a Surface.
 * init creates, configures and starts the codec, decodeFrame pushes one frame in and takes at most
 * one output buffer per call, and uninit stops and releases the codec. All three share the
 * per-instance lock syncObj and the m_initialized flag, so a decode call before init or after
 * uninit does nothing and returns 0. Consecutive input or output failures are counted, and once
 * either count reaches three the registered listener is asked to restart the decoder. The output
 * size, a frame count and a running fps are kept for the getters.
 */
package com.syrevio.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.velvalia.HwH264DecoderListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HwH264Decoder {
	// Log Tag
	private static int totalcount = 0;
	/**
	 * Field initializers run before the constructor body, so the tag uses the counter value from
	 * before this instance's increment; the first decoder created logs as "HwH264Decoder0".
	 */
	private final String TAG = "HwH264Decoder"+totalcount;
	// Debug Swtich
	private boolean DEBUG = false;
	// Hardware Decoder
	//Added for Error Handling
	private static final int JSW_CAMERA_ERROR_VIDEO_DECODE_COUNT = 3;
	/**
	 * These limits apply to consecutive failures: the output-side limit counts exceptions from
	 * dequeueOutputBuffer, and the input-side limit counts missed or failed input dequeues.
	 */
	private static final int JSW_CAMERA_ERROR_VIDEO_INPUT_BUFFER_COUNT = 3;
	
	private MediaCodec m_decoder = null;
	private MediaFormat m_format = null;
	/**
	 * Filled only below API 21, where input buffers come from a fixed array; newer versions fetch
	 * each buffer by index instead.
	 */
	private ByteBuffer[] m_inputBuffers = null;
	private MediaCodec.BufferInfo m_info = null;
	// Decoder Status
	private boolean m_initialized = false;
	private Object syncObj = new Object();
	/**
	 * Static, so only one configure call runs at a time across all decoder instances, while
	 * syncObj only orders calls on one instance.
	 */
	private final static Object globalSyncObj = new Object();
	private Surface surface; 

	/**
	 * Reported to the codec as KEY_MAX_INPUT_SIZE: 1920*1080 = 2,073,600 bytes per input frame.
	 */
	private int DEFAULT_MAX_INPUT_SIZE = 1920*1080;
	// Decoder Output Frame Size
	private int width = 0;
	private int height = 0;
	// Statics Information
	private int count = 0;
	private long startTime = 0;
	private double fps = 0;
	
	// Hardware Decoder Listener
	private int mDecodeErrorCount=0;
	private int mInputBufferCount = 0;
	/**
	 * Set by uninit and cleared by init; while it is set, input errors do not trigger a restart.
	 */
	private boolean isVideoReadFinish = false;

	private HwH264DecoderListener decoderListener = null;
	
	public HwH264Decoder()
	{
		totalcount++;
	}
	
	/**
	 * Set H264 Decoder's listener
	 */
	public void setDecoderListener(HwH264DecoderListener listener)
	{
		this.decoderListener = listener;
	}

	/**
	 * Init hardware decoder.
	 */
	public boolean init(Surface surf, int maxWide, int maxHeigh) {
		synchronized( syncObj )
		{
			// Setup runs when no surface is held yet, or when the decoder is not running and a new
			// surface is given; otherwise init returns true without touching the running codec.
			if( surface == null || ((!m_initialized) && surf != null) )
			{
				mDecodeErrorCount = 0;
				mInputBufferCount = 0;
				isVideoReadFinish=false;
				surface = surf;
				// Create decoder by type
				try
				{
				    m_decoder = MediaCodec.createDecoderByType("video/avc");
				}catch( IOException e )
				{
					Log.e( TAG, "Create decoder exception:"+e.toString() );
					// The new surface is already stored but m_initialized stays false, so a later
					// init with a non-null surface passes the check above and retries.
					return false;
				}   		
				// Create format
				m_format = MediaFormat.createVideoFormat("video/avc", maxWide, maxHeigh);
				m_format.setByteBuffer("", ByteBuffer.wrap(new byte[]{} ) );
				m_format.setByteBuffer("", ByteBuffer.wrap(new byte[]{}) );
				m_format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, DEFAULT_MAX_INPUT_SIZE);
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
			        // The flexible YUV color format is requested only on API 21 and later.
			        m_format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
				}
				if( DEBUG )
				{
					Log.d( TAG, "Create format width="+maxWide+" height"+maxHeigh+
							"\nmime="+m_format.getString(MediaFormat.KEY_MIME)+
							""+m_format.getByteBuffer("")+""+m_format.getByteBuffer("")+
							"\nmax input size="+m_format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) );
				}
				synchronized( globalSyncObj )
				{
					// Configure decoder
					try
					{
						// Passing the surface makes the codec render output buffers there, so
						// decodeFrame never reads pixel data back.
						m_decoder.configure(m_format, surface, null, 0);
					}catch( IllegalStateException e )
					{
						Log.e( TAG, "Configure media IllegalStateException:"+e.toString() );
						return false;
					}
				}
				// Start decoder
				m_decoder.start();
				// Create Buffer
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
				{
					m_inputBuffers = m_decoder.getInputBuffers();
				}
				m_info = new MediaCodec.BufferInfo();
				// Set
				m_initialized=true;
				if( DEBUG )
				{
					Log.d( TAG,"MediaCodec created, Start decoder!!! ");
				}
				try {
					// The 100 ms pause happens while syncObj is still held, so a decodeFrame call
					// from another thread waits until it ends.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
		
		// Also returned when setup was skipped because a decoder was already running.
		return true;
	}

	/**
	 * Decode a video frame.
	 */
	public int decodeFrame(byte[] data, long timestamp ) throws MediaCodec.CodecException {
		int ret = 0;
		synchronized( syncObj )
		{
			if( m_initialized )
			{
				int index = -1;
				try {
					// Waits at most 100 microseconds for a free input buffer, because MediaCodec
					// timeouts are in microseconds.
					index = m_decoder.dequeueInputBuffer(100);
					if ( index >=0 )
					{
						//reset the errorCount
						mInputBufferCount = 0;
						/*
						 * Support API < 21
						 */
						ByteBuffer buffer = null;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							try {
								buffer = m_inputBuffers[index];
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								buffer = m_decoder.getInputBuffer(index);
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (null == buffer) {
							return -1;
						}
						buffer.clear();
						// The whole array is copied; a frame larger than the buffer throws, which
						// the Exception handler below counts as an input error.
						buffer.put( data, 0, data.length );
						m_decoder.queueInputBuffer( index, 0, data.length, timestamp, 0 );
					}
					else
					{
						// The count is reset only by a successful dequeue, init or uninit. With a
						// limit of 3, misses one and two do nothing, the third fires the callback,
						// and every later miss fires it again. The callback runs while syncObj is
						// held, so a listener that calls uninit on this instance re-enters the
						// lock on the same thread.
						mInputBufferCount++;
						if(mInputBufferCount>= JSW_CAMERA_ERROR_VIDEO_INPUT_BUFFER_COUNT&& !isVideoReadFinish&&null!=decoderListener)
						{
							decoderListener.restartHwDecoderForInputError();
						}
					}
				}catch( IllegalStateException e )
				{
					Log.e( TAG, "decodeFrame, dequeueInputBuffer IllegalStateException:"+e.toString() );
					mInputBufferCount++;
					if(mInputBufferCount>= JSW_CAMERA_ERROR_VIDEO_INPUT_BUFFER_COUNT && !isVideoReadFinish&&null!=decoderListener)
					{
						decoderListener.restartHwDecoderForInputError();
					}
					// This is -1 if the dequeue itself threw, or the dequeued index if a later
					// step threw.
					return index;	
				} catch (Exception e) {
					e.printStackTrace();
					mInputBufferCount++;
					if(mInputBufferCount>= JSW_CAMERA_ERROR_VIDEO_INPUT_BUFFER_COUNT&& !isVideoReadFinish&&null!=decoderListener)
					{
						decoderListener.restartHwDecoderForInputError();
					}
					return index;
				}

				try {
					// Waits up to 100 ms (100000 microseconds) for output, and handles only one
					// buffer per call.
					ret = m_decoder.dequeueOutputBuffer( m_info, 100000L );
					switch( ret )
					{
						case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
							MediaFormat format = m_decoder.getOutputFormat();
							width  = format.getInteger(MediaFormat.KEY_WIDTH);
							height = format.getInteger(MediaFormat.KEY_HEIGHT);
							// Only the height is capped. For example, a reported 1088 becomes
							// 1080, and the width is kept as reported.
							height = height<=1080?height:1080;
							Log.d( TAG,"INFO_OUTPUT_FORMAT_CHANGED "+m_decoder.getOutputFormat() );
							break;
						case MediaCodec.INFO_TRY_AGAIN_LATER:
							Log.w(TAG, "dequeueOutputBuffer timed out! size:"+m_info.size);
							// When the size is 0, the call returns 5116 instead of the
							// INFO_TRY_AGAIN_LATER constant; otherwise that constant is returned
							// unchanged.
							if(0==m_info.size)
							{
								// Timed out without any output data
								ret = 5116;
							}
							break;
						default:
							if( count==0 ) {
								startTime = System.currentTimeMillis();
							}
							else if( count%15==0 ){
								long currentTime = System.currentTimeMillis();
								// fps is recomputed on every 15th frame from the first frame's
								// time. For example, if count is 15 and 600 ms have passed, fps is
								// 15000/600 = 25.0.
								fps =(double)( 1000 * count ) / (( currentTime - startTime ));
							}
							count++;
							// Releasing with render=true draws the frame to the configured
							// surface.
							m_decoder.releaseOutputBuffer( ret, true );
							break;
					}
					// Any call that does not throw resets the output error count, including
					// timeouts and format changes.
					mDecodeErrorCount = 0;
				}catch( IllegalStateException e )
				{
					Log.e( TAG, "decodeFrame, dequeueOutputBuffer IllegalStateException:"+e.toString() );
					mDecodeErrorCount++;
					// As on the input side, once three exceptions have occurred in a row, each
					// further one calls the listener again until a call succeeds.
					if(mDecodeErrorCount>= JSW_CAMERA_ERROR_VIDEO_DECODE_COUNT&&null!=decoderListener)
					{
						decoderListener.restartHwDecoderForOutputError();
					}
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
					mDecodeErrorCount++;
					if(mDecodeErrorCount>= JSW_CAMERA_ERROR_VIDEO_DECODE_COUNT&&null!=decoderListener)
					{
						decoderListener.restartHwDecoderForOutputError();
					}
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * Uninit hardware decoder.
	 */
	public void uninit()
	{
		synchronized( syncObj )
		{
			if( m_initialized )
			{
				mDecodeErrorCount = 0;
				mInputBufferCount = 0;
				// Blocks input-error restarts; the decoder listener itself stays registered.
				isVideoReadFinish = true;
				Log.d(TAG, "uninit");
				count = 0;
				width  = 0;
				height = 0;
				fps = 0;
                m_format = null;
				try
				{
					// A failed stop is only logged, so release and the state reset below still
					// run.
					m_decoder.stop();
				}catch( IllegalStateException e )
				{
					Log.e( TAG, "Stop decoder IllegalStateException:"+e.toString() );
				}
				m_decoder.release();
				m_initialized = false;
				// Clearing the surface lets the next init pass its check and build a new codec.
				surface=null;
			}
		}
	}

	/**
	 * Get output frame width.
	 */
	public int getWidth()
	{
		// Stays 0 until the codec reports an output format change, and returns to 0 after uninit.
		return width;
	}

	/**
	 * Get output frame height.
	 */
	public int getHeight()
	{
		return height;
	}

	/**
	 * Get output fps.
	 */
	public double getFps()
	{
		return fps;
	}
	/**
	 * Get total frame count.
	 */
	public int getDecodeOutputCount()
	{
		return count;
	}
}
