package com.velvalia;

/**
 * Message codes of the live view's handler for session events. They lie outside the IOCTRL
 * types and the 5000s AV info codes that reach the same handler.
 */
public class P2PEvent {
	/**
	 * Values start above the IOCTRL types and the 5000s AV codes. New codes must not reuse any of
	 * them.
	 */
	public static final int UPDATE_CONNINFO = 9001;
	public static final int UPDATE_SESSION_MODE = 9002;
	public static final int MSG_AV_ENTERBUFFERING = 9003;
	public static final int RFRESH_VIDEO_AREA = 9004;
	public static final int MSG_AV_RECORDFAIL = 9005;
	public static final int MSG_AV_MAXCONNECTION = 9006;
}
