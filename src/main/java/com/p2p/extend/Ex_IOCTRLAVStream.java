/*
 * Builds the 8-byte stream request: byte 0 holds the channel, byte 4 the quality, byte 5 the
 * audio-notify flag, and bytes 6-7 are filled only after enabledAAC. All other bytes stay zero.
 */
package com.p2p.extend;

import java.util.Arrays;

/**
 * 点播码流和通道
 */
public class Ex_IOCTRLAVStream {
	
	public static final int QualityBySetting = 0;
	public static final int QualityFullHd	 = 1;
	public static final int QualityHd	 	 = 2;
	public static final int QualitySd	 	 = 3;
	public static final int QualityAutomatic = 4;
	
	public static final int CALL_TYPE_LIVEVIEW = 0; 
	public static final int CALL_TYPE_ANSWER = 1; 
	public static final int CALL_TYPE_SNAPSHOT = 2;
	
	public static final int AUDIO_NOTIFY_NOT_CONSUME = 0;  // 告知视频数据比较多，不能消耗太多时间播放音频
	public static final int AUDIO_NOTIFY_CONSUMED = 1;  	// 可以消耗时间播放音频
	
	
	int channel = 0;
	int resolution = 0;
	int audioNotify = 0;

	byte[] byts = new byte[8]; 
	
	public Ex_IOCTRLAVStream(){		
		
	}

	public Ex_IOCTRLAVStream(int chan){	
		initParameters(chan, Ex_IOCTRLAVStream.QualityBySetting, Ex_IOCTRLAVStream.AUDIO_NOTIFY_NOT_CONSUME);
	}
	
	public Ex_IOCTRLAVStream(int chan, int res){
		this.channel = chan;
		this.resolution = res;
		initParameters(chan, res, Ex_IOCTRLAVStream.AUDIO_NOTIFY_NOT_CONSUME);
	}
	
	public Ex_IOCTRLAVStream(int chan, int res, int notify){
		initParameters(chan, res, notify);
	}
	
	private void initParameters(int chan, int res, int notify){
		this.channel = chan;
		this.resolution = res;
		this.audioNotify = notify;
		
		// Clearing first means re-initialising never leaves bytes from earlier settings, and only
		// the low byte of channel and quality survives the casts.
		Arrays.fill(byts, (byte)0);
		
		byts[0] = (byte) this.channel;
		byts[4] = (byte) this.resolution;
		byts[5] = (byte) (this.audioNotify & 0xFF);
	}
	
	public byte[] getBytes(){
		// Returns the live buffer, so calling enabledAAC later also changes an array already
		// handed out.
		return this.byts;
	}

	public void enabledAAC(){
		int length = 1283;
		byte[] src = Packet.intToByteArray_Little(length);
		System.arraycopy(src, 0, byts, 6, 2);
	}
	
}
