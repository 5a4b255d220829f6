/*
 * Camera media contract: live streaming to an Android Surface, recording, listing events in a date
 * range, playing one event back, and writing a snapshot to a file path.
 */
package com.zenrelin.sdk;

import android.view.Surface;

import java.util.Date;

public interface IJswStreamApi {
	public void setListener(OnCameraListener listener);
	public void startStream(Surface surface);
	public void changeSurface(Surface surface);
	public void stopStream();

	public void startRecord();

	public void getEventList(Date dateFrom, Date dateTo, OnEventListListener eventListListener);

	public void startPlayback(JswEventInfo eventInfo, Surface surface);

	public void stopPlayback();

	public void doSnapshot(String filePath);
}
