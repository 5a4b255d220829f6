/*
 * Lets a hardware H.264 decoder ask to be restarted after input or output errors.
 */
package com.velvalia;

public interface HwH264DecoderListener {
	void restartHwDecoderForInputError();
	void restartHwDecoderForOutputError();	
}
