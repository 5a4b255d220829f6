/*
 * Carries one device record from the database to P2PDevHelper, whose createP2PDev reads each
 * getter to configure a P2PDev. Every value is stored as given except the snapshot, which arrives
 * as bytes and is decoded once into a Bitmap.
 */
package com.velvalia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * This class stores parameters of a device created for a database
 */
public class P2PDevParam {
	/**
	 * Database id of the row; createP2PDev copies it into the device's _id, which
	 * getDatabaseIndex(P2PDev) and getDeviceFromDatabase compare.
	 */
	private long mIndex;
	private String mCamName;
	private String mViewPassword;
	private String mDID;
	private Bitmap bitmap;
	private String mModel;
	private int mAuthorized;
	private float mAmplification;
	
	public void setIndex(long index) {
		mIndex = index;
	}
	
	public long getIndex() {
		return mIndex;
	}
	
	public void setCamName(String camName) {
		mCamName = camName;
	}
	
	public String getCamName() {
		return mCamName;
	}
	
	public void setDID(String devId) {
		mDID = devId;
	}
	
	public String getDID() {
		return mDID;
	}
	
	public void setViewPassword(String password) {
		mViewPassword = password;
	}
	
	public String getViewPassword() {
		return mViewPassword;
	}
	
	/**
	 * Decoding happens here, so getSnapshot hands back the same Bitmap each call; null or empty
	 * data leaves it null.
	 */
	public void setSnapshot(byte[] data) {
		bitmap = getBitmapFromByteArray(data);
	}
	
	public Bitmap getSnapshot() {
		return bitmap;
	}
	
	public void setModel(String model) {
		mModel = model;
	}
	
	public String getModel() {
		return mModel;
	}
	
	public void setAuthorized(int authorized) {
		mAuthorized = authorized;
	}
	
	public int getAuthorization() {
		return mAuthorized;
	}
	
	public void setIntercomAmplification(float amplification) {
		mAmplification = amplification;
	}
	
	public float getIntercomAmplification() {
		return mAmplification;
	}
	
	private byte[] getByteArrayFromBitmap(Bitmap bmp) {		
		if (bmp != null) {
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 0, blob);
			byte[] snap = blob.toByteArray();
			return snap;
		} else {
			return null;
		}
	}
	
	/**
	 * Null or zero-length input returns null without calling the decoder, and BitmapFactory also
	 * returns null for bytes it cannot decode.
	 */
	private Bitmap getBitmapFromByteArray(byte[] bmp) {				
		Bitmap snap = null;
		if (bmp != null && bmp.length > 0) {
			snap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
		}
		return snap;
	}
}
