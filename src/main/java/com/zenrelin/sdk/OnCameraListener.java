/*
 * Callback interface with one method that receives a GeneralResultEnum value.
 */
package com.zenrelin.sdk;

public interface OnCameraListener {
	void onNothing(GeneralResultEnum type);
}
