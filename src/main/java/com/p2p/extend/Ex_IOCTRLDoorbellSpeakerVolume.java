/*
 * Keeps output and input audio settings (codec, sample rate, data bits, channel, volume, ECC,
 * mute) for one device model. The byte layout depends on whether devModel matches
 * MODELFILTER_ALL_3904N. Matching models use bytes 0-6 for output and 8-14 for input. Other models
 * use bytes 0-5 and 9-14, and their mute bytes are never read. A devModel of 0 turns every method
 * into a no-op or a sentinel return: no parsing, null, -99 or false. Only matching models can be
 * serialised with getData; other models build a volume-only buffer through getOutVolume.
 */
package com.p2p.extend;

import com.velvalia.ModelFilterEnum;
import com.velvalia.model.ModelHelper;

import java.util.Arrays;

public class Ex_IOCTRLDoorbellSpeakerVolume {
	
	public static final int SET_AUDIO_SETTING_REQ = 0xC6;//198
	public static final int SET_AUDIO_SETTING_RESP = 0xC7;//199
	public static final int GET_AUDIO_SETTING_REQ = 0xC8;//200
	public static final int GET_AUDIO_SETTING_RESP = 0xC9;//201

	public static final int LEN_HEAD = 16;

	private int devModel = 0;

	private byte out_CODECID = 0x00;
	private byte out_SAMPLERATE = 0x00;
	private byte out_DATABITS = 0x00;
	private byte out_CHANNEL = 0x00;
	private byte out_VOLUME = 0x00;
	private byte out_ECC = 0x00;
	private byte out_MUTE = 0x00;

	private byte in_CODECID = 0x00;
	private byte in_SAMPLERATE = 0x00;
	private byte in_DATABITS = 0x00;
	private byte in_CHANNEL = 0x00;
	private byte in_VOLUME = 0x00;
	private byte in_ECC = 0x00;
	private byte in_MUTE = 0x00;

	public Ex_IOCTRLDoorbellSpeakerVolume(int devModel) {
		this.devModel = devModel;
		reset();
	}

	/**
	 * No reset here; the field initialisers already hold zeros, and setData overwrites them unless
	 * devModel is 0.
	 */
	public Ex_IOCTRLDoorbellSpeakerVolume(byte[] buff, int int_model) {
		this.devModel = int_model;
		setData(buff);
	}

	private void reset() {
		out_CODECID = 0x00;
		out_SAMPLERATE = 0x00;
		out_DATABITS = 0x00;
		out_CHANNEL = 0x00;
		out_VOLUME = 0x00;
		out_ECC = 0x00;
		out_MUTE = 0x00;

		in_CODECID = 0x00;
		in_SAMPLERATE = 0x00;
		in_DATABITS = 0x00;
		in_CHANNEL = 0x00;
		in_VOLUME = 0x00;
		in_ECC = 0x00;
		in_MUTE = 0x00;
	}

	public void setData(byte[] buff) {
		// With model 0 the fields keep their current values and the buffer is not read.
		if (this.devModel == 0){
			return;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			out_CODECID = buff[0];
			out_SAMPLERATE = buff[1];
			out_DATABITS = buff[2];
			out_CHANNEL = buff[3];
			out_VOLUME = buff[4];
			out_ECC = buff[5];
			out_MUTE = buff[6];

			in_CODECID = buff[8];
			in_SAMPLERATE = buff[9];
			in_DATABITS = buff[10];
			in_CHANNEL = buff[11];
			in_VOLUME = buff[12];
			in_ECC = buff[13];
			in_MUTE = buff[14];
		} else {
			out_CODECID = buff[0];
			out_SAMPLERATE = buff[1];
			out_DATABITS = buff[2];
			out_CHANNEL = buff[3];
			out_VOLUME = buff[4];
			out_ECC = buff[5];

			in_CODECID = buff[9];
			in_SAMPLERATE = buff[10];
			in_DATABITS = buff[11];
			in_CHANNEL = buff[12];
			in_VOLUME = buff[13];
			in_ECC = buff[14];
		}

	}

	/**
	 * Bytes 7 and 15 stay zero from array creation; non-matching models get null rather than a
	 * buffer.
	 */
	public byte[] getData() {
		if (this.devModel == 0){
			return null;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			byte[] buff = new byte[LEN_HEAD];
			buff[0] = out_CODECID;
			buff[1] = out_SAMPLERATE;
			buff[2] = out_DATABITS;
			buff[3] = out_CHANNEL;
			buff[4] = out_VOLUME;
			buff[5] = out_ECC;
			buff[6] = out_MUTE;

			buff[8] = in_CODECID;
			buff[9] = in_SAMPLERATE;
			buff[10] = in_DATABITS;
			buff[11] = in_CHANNEL;
			buff[12] = in_VOLUME;
			buff[13] = in_ECC;
			buff[14] = in_MUTE;

			return buff;
		}
		
		return null;

	}

	/**
	 * The stored volume is one above the position, so out_VOLUME 5 gives 4; stored values of 0 or
	 * below, including bytes of 0x80 and above, give 0.
	 */
	public int getOutVolumePosition() {
		if (this.devModel == 0){
			return -99;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			int res = 0;
			if (out_VOLUME > 0) {
				res = out_VOLUME - 1;
			}
			return res;
		}
		
		return -99;
	}

	public void setOutVolume(int value) {
		if (this.devModel == 0){
			return;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			// Inverse of getOutVolumePosition: position 4 is stored as 5. The byte cast wraps
			// values above 126.
			out_VOLUME = (byte) (value + 1);
		}
	}
	
	public boolean getRecordWithoutAudioEnabled(){
		if (this.devModel == 0){
			return false;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			// Only a stored value of exactly 1 is read as enabled.
			return in_MUTE==1;
		} else {
			return false;
		}
	}
	
	public void setRecordWithoutAudioEnabled(boolean enable){
		if (this.devModel == 0){
			return;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			in_MUTE = (byte)(enable?1:0);
		}
	}

	/**
	 * Only non-matching models get a buffer: 16 zero bytes with value+1 at index 4. Matching
	 * models get null here and use setOutVolume with getData.
	 */
	public byte[] getOutVolume(int value) {
		if (this.devModel == 0){
			return null;
		}
		if (ModelHelper.checkMatchModel(devModel, ModelFilterEnum.MODELFILTER_ALL_3904N)) {
			return null;
		} else {
			byte[] buff = new byte[LEN_HEAD];
			Arrays.fill(buff, (byte) 0);
			buff[4] = (byte) (value + 1);
			return buff;
		}

	}

}
