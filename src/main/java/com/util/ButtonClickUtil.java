/*
 * Treats any call within six seconds of the last accepted call as a repeat click; only accepted
 * calls reset the timer.
 */
package com.util;

/**
 * 按钮点击判断类
 */
public class ButtonClickUtil {
	private static long lastClickTime;
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    if ( 0 < timeD && timeD < 6000) {
	        return true;
	    }
	    lastClickTime = time;
	    return false;
	}
}
