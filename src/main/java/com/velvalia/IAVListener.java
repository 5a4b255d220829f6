/*
 * Receives audio/video status updates and Bitmap video frames, each tagged with a code object.
 */
package com.velvalia;

import android.graphics.Bitmap;

public interface IAVListener {
	void updateAVInfo(int type, Object code, int value, int delay);
	void updateAVInfo2(int type, Object code, int value, int delay);
	void updateVFrame(Bitmap bitmap, Object code);
}
