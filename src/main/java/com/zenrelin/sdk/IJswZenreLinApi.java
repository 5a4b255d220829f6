/*
 * Setters for picture options such as resolution, bitrate, brightness, contrast, frame rate and
 * saturation, plus listener registration.
 */
package com.zenrelin.sdk;

public interface IJswZenreLinApi {
	public void setResolution(ResolutionEnum resolution);
	public void setBitrate(BitRateEnum bitRate);
	public void setBrightness(int brighness);
	public void setContrast(int contrast);
	public void setFramerate(FrameRateEnum frameRate);
	public void setSaturation(int saturation);
	public void setZenreLinListener();
}
