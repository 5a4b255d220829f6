/*
 * Drives one P2P IP camera session. A reader path takes IOCTRL messages and passes authentication
 * and response messages to handlers, while caller-facing methods send commands and start or stop a
 * P2PStreamEngine for live video or recorded playback. Authentication runs in steps: the device's
 * challenge is encrypted with the password and sent back, then the OK reply's session key is
 * decrypted into m_bytSessionKey and encryption is switched on. A device info request follows, and
 * its reply sets the model flags and fires OnAuthSuccess. The status field gates everything:
 * streaming and playback start only from READY and stop only from their own state. Event list
 * searches and security code resets send a request and then poll flags that the response handlers
 * set.
 */
package com.zenrelin.sdk;

import android.util.Log;
import android.view.Surface;

import com.syrevio.util.AESCodec;
import com.syrevio.util.P2PStreamEngine;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.JswP2PReadResult;
import com.p2p.pppp_api.P2PCamChannelEnum;
import com.p2p.pppp_api.VelvaLiaAuthTypeEnum;
import com.p2p.pppp_api.VelvaLiaCmdList;
import com.p2p.pppp_api.VelvaLiaSteamIOTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class JswP2PStreamDevice extends JswP2PDevice implements IJswStreamApi {
	private static final String TAG = "JswIpCam";

	private final int AUTH_TIMEOUT = 500;
	/**
	 * Passed both as the IOCTRL read timeout and as the stream engine timeout.
	 */
	private final int STREAM_TIMEOUT = 500;

	protected boolean enableEncrypt = false;
	/**
	 * Filled by decrypting the AUTH_TYPE_OK payload, zeroed on each new auth request, and passed
	 * to every send and read.
	 */
	protected byte[] m_bytSessionKey = new byte[32];

	private int camIndex = 0;
	private final P2PStreamEngine streamEngine;
	
	/**
	 * Reused for every IOCTRL read in handleIoctrl, not only event list replies, so each read
	 * overwrites the previous result.
	 */
	private final JswP2PReadResult getEventListResult;
	private boolean supportPtz = false;
	private boolean supportIntercom = false;
	private DeviceModelEnum devModel = DeviceModelEnum.UNKW;
	
	/**
	 * Handshake flags: handleResetSecurityCode sets them on the reader side while
	 * resetSecurityCode polls them.
	 */
	private boolean isGetResetSecurity = false;
	private boolean isResetSecuritySuccess = false;
	
	/**
	 * Held between startPlayback and stopPlayback so the stop command names the same recording.
	 */
	JswEventInfo currentPlaybackInfo = null;

	private OnEventListListener eventListListener = null;
	/**
	 * Set by the event list response handler; ThreadGetEventList polls it to end its wait early.
	 */
	private boolean isGetEventList = false;
	/**
	 * Non-null while a search runs; getEventList ignores calls until the thread clears it.
	 */
	private ThreadGetEventList getEventListThread = null;
	private final List<JswEventInfo> eventList;

	public JswP2PStreamDevice(String did, String user, String password) {
		super(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM, did, user, password);
		streamEngine = new P2PStreamEngine();
		getEventListResult = new JswP2PReadResult();
		eventList = new ArrayList<>();
	}

	@Override
	public void disconnect() {
		// Streaming and playback are torn down while the session is still open, since each sends
		// stop commands over it; each does nothing unless the device is in its state. Encryption
		// is switched off so the next session's auth exchange starts unencrypted.
		stopPlayback();
		stopStream();
		enableEncrypt = false;
		super.disconnect();
	}

	@Override
	public void startStream(Surface surface) {
		// Only READY starts a stream; a failed command leaves status READY and reports the error
		// to the disconnect listener.
		if (status == DeviceStatusEnum.READY) {
			try {
				sendCmdStartVideo();
				try {
					// Waits 20 ms between the video and audio start commands; an interrupt is only
					// logged and the start continues.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendCmdStartAudio();
				// The engine reads the AV data channel using the current session, key, camera
				// index and encryption setting, all set here before startStream.
				streamEngine.setSessionHandle(sessionHandle);
				streamEngine.setSessionKey(m_bytSessionKey);
				streamEngine.setChannel(P2PCamChannelEnum.AVDATA_DtoC.getType());
				streamEngine.setCamIndex(camIndex);
				streamEngine.setEncrypt(enableEncrypt);
				streamEngine.setStreamTimeout(STREAM_TIMEOUT);
				streamEngine.startStream(surface);
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
			status = DeviceStatusEnum.LIVE_STREAMING;
		}
	}

	@Override
	public void stopStream() {
		if (status == DeviceStatusEnum.LIVE_STREAMING) {
			// Status drops to READY before teardown, so a failing stop command still leaves the
			// device out of LIVE_STREAMING.
			status = DeviceStatusEnum.READY;
			try {
				streamEngine.stopStream();
				sendCmdStopVideo();
				sendCmdStopAudio();
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
		}
	}

	/**
	 * Reads one message from the IOCTRL channel and routes auth and IOCTRL messages to their
	 * handlers. Returns true to keep reading after a message or a timeout. Any other
	 * JswGeneralException, from the read or from a handler's send, notifies the disconnect
	 * listener and returns false.
	 */
	@Override
	protected boolean handleIoctrl() {
		try{
			p2pcmd.readCamData(sessionHandle, m_bytSessionKey, P2PCamChannelEnum.IOCTRL.getType(),
					getEventListResult, STREAM_TIMEOUT, enableEncrypt);
			if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType() == getEventListResult
					.getpStreamIOHead().getStreamIOType()) {
				handleAuth(getEventListResult);
			} else if (VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType() == getEventListResult
					.getpStreamIOHead().getStreamIOType()) {
				handleOtherIoctrl(getEventListResult);
			}
			return true;
		} catch (JswGeneralException e) {
			if(e.getErrorType() == GeneralResultEnum.TIMEOUT){
				Log.d(TAG, "handleIoctrl Read timeout");
				return true;
			} else{
				Log.d(TAG, "Recv Ioctrl error=" + e.getMessage());
				if (disconnectListener != null)
					disconnectListener.onDisconnect(e.getErrorType());
				return false;
			}
		}
	}

	/**
	 * AUTH_TYPE_REQ answers the challenge. AUTH_TYPE_OK needs at least 16 payload bytes, and only
	 * a positive AES_Decrypt result makes the device READY and requests device info; otherwise the
	 * OK reply changes nothing. AUTH_TYPE_FAILED reports AUTH_FAIL to the connect listener.
	 */
	private void handleAuth(JswP2PReadResult result) throws JswGeneralException {
		Log.d(TAG, "Handle auth type=" + result.getStAuthHead().getAuthType());

		if (VelvaLiaAuthTypeEnum.AUTH_TYPE_REQ.getType() == result.getStAuthHead()
				.getAuthType()) {
			// Clears any key from an earlier session before answering the new challenge.
			Arrays.fill(m_bytSessionKey, (byte) 0);
			sendPassword(result.getDataBuf());
		} else if (VelvaLiaAuthTypeEnum.AUTH_TYPE_OK.getType() == result
				.getStAuthHead().getAuthType()) {
			if (result.getDataSize() >= 16) {
				byte[] bytPwd = password.getBytes();
				byte[] respSessionKey = new byte[20];

				// Only the first 16 bytes hold the encrypted session key; they are decrypted with
				// the password bytes into m_bytSessionKey.
				System.arraycopy(result.getDataBuf(), 0, respSessionKey, 0, 16);

				if (AESCodec.AES_Decrypt(128, respSessionKey, 16, bytPwd,
						bytPwd.length, m_bytSessionKey) > 0) {
					Log.d(TAG, "Auth Success");
					enableEncrypt = true;
					status = DeviceStatusEnum.READY;
					// OnAuthSuccess waits for the device info reply, which handleDeviceInfo
					// handles.
					sendDevInfoCmd();
				}
			}
		} else if (VelvaLiaAuthTypeEnum.AUTH_TYPE_FAILED.getType() == result
				.getStAuthHead().getAuthType()) {
			Log.d(TAG, "Auth Fail");
			connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
		}
	}

	/**
	 * Device info request with a 4-byte zero payload, sent with the encryption that was just
	 * enabled.
	 */
	private void sendDevInfoCmd() throws JswGeneralException {
		byte[] cmdBuf = new byte[4];
		Arrays.fill(cmdBuf, (byte) 0);
		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey,
				VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(),
				VelvaLiaCmdList.IOCTRL_TYPE_DEVINFO_REQ, cmdBuf, cmdBuf.length, this.enableEncrypt);
	}

	/**
	 * Encrypts the first 16 challenge bytes with the password bytes in the platform default
	 * charset and returns 16 bytes as an auth message with subtype AUTH_TYPE_OK. The challenge
	 * must hold at least 16 bytes or arraycopy throws; a non-positive encrypt result reports
	 * AUTH_FAIL instead.
	 */
	private void sendPassword(byte[] data) throws JswGeneralException {
		int ret = 0;
		byte authReqKey[] = new byte[32];
		byte authRespKey[] = new byte[20];

		byte bytPwd[] = password.getBytes();

		Arrays.fill(authReqKey, (byte) 0);

		System.arraycopy(data, 0, authRespKey, 0, 16);
		ret = AESCodec.AES_Encrypt(128, authRespKey, 16, bytPwd, bytPwd.length, authReqKey);

		if (ret > 0) {
			Log.d(TAG,"Send password ioctrl");
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey,
					VelvaLiaSteamIOTypeEnum.SIO_TYPE_AUTH.getType(),
					VelvaLiaAuthTypeEnum.AUTH_TYPE_OK.getType(), authReqKey,
					16, enableEncrypt);
		}else{
			connectListener.OnConnectFail(this, GeneralResultEnum.AUTH_FAIL);
		}
	}

	/**
	 * Request types echoed back are ignored; only device info, event list and set-password
	 * responses are handled.
	 */
	private void handleOtherIoctrl(JswP2PReadResult result) {
		int iotype = result.getStIOCtrlHead().getIOCtrlType();
		Log.d(TAG, "Get IOCTRL TYPE=" + iotype);
		switch (iotype) {
		case VelvaLiaCmdList.IOCTRL_TYPE_DEVINFO_REQ:
			break;
		case VelvaLiaCmdList.IOCTRL_TYPE_DEVINFO_RESP:
			handleDeviceInfo(result);
			break;
		case VelvaLiaCmdList.IOCTRL_TYPE_LISTEVENT_REQ:
			break;
		case VelvaLiaCmdList.IOCTRL_TYPE_LISTEVENT_RESP:
			handleGetEventListIoctrl(result);
			break;
		case VelvaLiaCmdList.IOCTRL_TYPE_SETPASSWORD_RESP:
			handleResetSecurityCode(result);
		default:
			break;
		}
	}
	
	/**
	 * A reply of at least 2 bytes with first byte 0 means success; any other first byte, or a
	 * shorter reply, leaves success false. The received flag is set either way, so
	 * resetSecurityCode stops waiting.
	 */
	private void handleResetSecurityCode(JswP2PReadResult result) {
		Log.d(TAG, "handleResetSecurityCode response");
		
		if (result.getDataSize() >= 2) {
			
			byte[] data = result.getDataBuf();
			Log.d(TAG,"Get Data "+data[0]);
			if(data[0] == 0){
				isResetSecuritySuccess = true;
			}else{
				isResetSecuritySuccess =false;
			}
		}

		isGetResetSecurity = true;
		
	}

	/**
	 * Maps the reported model string, together with the DID, to a DeviceModelEnum and derives PTZ
	 * and intercom support from it before announcing authentication success.
	 */
	private void handleDeviceInfo(JswP2PReadResult result) {
		Ex_IOCTRLDeviceInfoResp resp = new Ex_IOCTRLDeviceInfoResp();
		resp.setData(result.getDataBuf(), 0);
		String model = resp.getModel();
		devModel = DeviceModelEnum.getModel(this.getDid(), model);
		
		supportPtz = DeviceModelEnum.isSupportPtz(devModel);
		supportIntercom = DeviceModelEnum.isSupportInterCom(devModel);

		Log.d(TAG, "Model=" + model);
		if(supportPtz){
			Log.d(TAG,"Support PTZ");
		}
		if(supportIntercom){
			Log.d(TAG,"Support Intercom");
		}

		if (connectListener != null)
			connectListener.OnAuthSuccess(this);
	}

	/**
	 * Layout: a 12-byte header with the camera index as a little-endian int at 0 and the total
	 * count at byte 10, then 12-byte records of 8 time bytes, a status byte and a flag byte. The
	 * list is cleared for each reply and the same instance goes to the listener, so the next reply
	 * overwrites it.
	 */
	private void handleGetEventListIoctrl(JswP2PReadResult result) {
		Log.d(TAG, "handle get event list");
		this.eventList.clear();
		byte[] data = result.getDataBuf();
		// A reply under 12 bytes yields no listener call, yet still marks the search answered.
		if (data.length >= 12) {

			int camIndex = Packet.byteArrayToInt_Little(data, 0);
			byte readCount = data[9];
			byte totalCount = data[10];
			int index = ((int) data[11]) & 0xff;
			Log.d(TAG, "Event Count =" + totalCount);
			if (totalCount > 0) {
				for (int i = 0; i < totalCount; i++) {
					// Record i starts at 12 + 12*i, so the third record starts at 36; parsing
					// stops once a record's 10 used bytes would pass the buffer end.
					int offset = i * 12 + 12;
					if (offset + 10 > data.length) {
						break;
					}
					byte[] tmp = new byte[8];
					System.arraycopy(data, offset, tmp, 0, 8);
					Ex_DayTime_t time = new Ex_DayTime_t(tmp);
					time.month--;
					byte status = data[offset + 8];
					byte flag = data[offset + 9];
					JswEventInfo event = new JswEventInfo(
							JswSubDeviceModelEnum.IPCAM, "Cam", "Cam", "Cam", new Date(
									time.getTimeInMillis(true)));
					event.setCamIndex(camIndex);
					// The byte named status becomes the event type, and the byte named flag
					// becomes the event status.
					event.setEventStatus(flag);
					event.setEventType(status);
					this.eventList.add(event);
				}
			}
			if (this.eventListListener != null)
				this.eventListListener.OnEventSearchResult(this.eventList);
		}
		isGetEventList = true;
	}

	public int getCamIndex() {
		return camIndex;
	}

	/**
	 * Takes effect on the next start or request, since the stream engine and request payloads read
	 * it only when they are set up or built.
	 */
	public void setCamIndex(int camIndex) {
		this.camIndex = camIndex;
	}

	private void handleException(JswGeneralException e) {
		Log.d(TAG, "Exception =" + e.getMessage());

		if (disconnectListener != null)
			disconnectListener.onDisconnect(e.getErrorType());
	}

	private void sendCmdStartVideo() throws JswGeneralException {
		Log.d(TAG, "Start video cmd");
		sendAVStreamIOCtrl(VelvaLiaCmdList.IOCTRL_TYPE_VIDEO_START);
	}

	private void sendCmdStopVideo()  throws JswGeneralException{
		Log.d(TAG, "Stop video cmd");
		sendAVStreamIOCtrl(VelvaLiaCmdList.IOCTRL_TYPE_VIDEO_STOP);
	}

	private void sendCmdStartAudio()  throws JswGeneralException{
		Log.d(TAG, "Start audio cmd");
		sendAVStreamIOCtrl(VelvaLiaCmdList.IOCTRL_TYPE_AUDIO_START);
	}

	private void sendCmdStopAudio()  throws JswGeneralException{
		Log.d(TAG, "Stop audio cmd");
		sendAVStreamIOCtrl(VelvaLiaCmdList.IOCTRL_TYPE_AUDIO_STOP);
	}
	
	/**
	 * All four start and stop commands share this payload built from the current camera index.
	 */
	private void sendAVStreamIOCtrl(int cmdType) throws JswGeneralException{
		Ex_IOCTRLAVStream devCtrl = new Ex_IOCTRLAVStream(camIndex);
		byte[] bytData = devCtrl.getBytes();

		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(),
				cmdType, bytData, bytData.length, enableEncrypt);
	}

	@Override
	public void changeSurface(Surface surface) {
		// Swaps the output only while live: the stream restarts on the new surface, and a null
		// surface just stops it, leaving READY.
		if (status == DeviceStatusEnum.LIVE_STREAMING) {
			stopStream();
			if(surface != null){
				startStream(surface);
			}
		}
	}

	/**
	 * Packs the event's camera index (passed twice), the operation and the event time in
	 * milliseconds into a play-control request.
	 */
	public void sendPlaybackCmd(JswEventInfo info, int operation)
			throws JswGeneralException {
		byte[] bytData = Ex_IOCTRLPlayRecord.parseConent(info.getCamIndex(),
				info.getCamIndex(), operation, info.getTime().getTime());

		p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey,
						VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(),
				VelvaLiaCmdList.IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ,
						bytData, bytData.length, enableEncrypt);
	}

	@Override
	public void doSnapshot(String path) {
	}

	@Override
	public void startRecord() {
		
	}

	@Override
	public void startPlayback(JswEventInfo info,Surface surface) {
		// Only READY starts playback. The event is stored as a new JswEventInfo with the same
		// fields for the later stop command; on failure status stays READY while that stored event
		// remains set.
		if (status == DeviceStatusEnum.READY) {
			currentPlaybackInfo = new JswEventInfo(info.getType(),info.getName(),info.getLocation(),info.getMessage(),info.getTime());
			currentPlaybackInfo.setCamIndex(info.getCamIndex());
			currentPlaybackInfo.setEventType(info.getEventType());
			currentPlaybackInfo.setEventStatus(info.getEventStatus());
			try {
				sendPlaybackCmd(info, VelvaLiaCmdList.IOCTRL_RECORD_PLAY_START);
				streamEngine.setSessionHandle(sessionHandle);
				streamEngine.setSessionKey(m_bytSessionKey);
				// Same engine setup as live streaming except for the playback channel.
				streamEngine.setChannel(P2PCamChannelEnum.PLAYBACK_DtoC.getType());
				streamEngine.setCamIndex(camIndex);
				streamEngine.setEncrypt(enableEncrypt);
				streamEngine.setStreamTimeout(STREAM_TIMEOUT);
				streamEngine.startStream(surface);
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
			status = DeviceStatusEnum.PLAYBACK;
		}
	}

	@Override
	public void stopPlayback() {
		if (status == DeviceStatusEnum.PLAYBACK) {
			// currentPlaybackInfo is cleared only when both the stop command and the engine stop
			// succeed.
			status = DeviceStatusEnum.READY;
			try {
				sendPlaybackCmd(currentPlaybackInfo, VelvaLiaCmdList.IOCTRL_RECORD_PLAY_STOP);
				streamEngine.stopStream();
				currentPlaybackInfo = null;
			} catch (JswGeneralException e) {
				handleException(e);
				return;
			}
		}
	}

	@Override
	public void getEventList(Date start, Date end,
			OnEventListListener listener) {
		// One search at a time: while a thread exists, the call is ignored and its listener is not
		// stored.
		if (getEventListThread == null) {
			eventListListener = listener;
			getEventListThread = new ThreadGetEventList(start, end);
			getEventListThread.start();
		}
	}
	
	public void sendGetEventListCmd(Date start, Date end) throws JswGeneralException{
		Log.d(TAG, "sendGetEventListCmd");
		long startTime = start.getTime();
		long endTime = end.getTime();
		Log.d(TAG, "Start Time=" + startTime);
		Log.d(TAG, "End Time=" + endTime);
		// Only the first 24 bytes of the built request are sent.
		byte[] cmd = Ex_IOCTRLListEventReq.parseContent(camIndex, startTime,
				endTime, (byte) 0, (byte) 0);
		p2pcmd.sendIOCtrl(
				sessionHandle,m_bytSessionKey,
				VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(),
				VelvaLiaCmdList.IOCTRL_TYPE_LISTEVENT_REQ, cmd,
				24, enableEncrypt);
	}
	
	/**
	 * Sends the list request, then waits for the reply handler to set isGetEventList, checking
	 * every 100 ms up to 600 times, about 60 seconds. OnEventSearchFinish fires on send failure,
	 * reply or timeout, and the thread clears getEventListThread so a new search can start.
	 */
	class ThreadGetEventList extends Thread {
		Date startTime;
		Date endTime;

		ThreadGetEventList(Date start, Date end) {
			startTime = start;
			endTime = end;
		}

		public void run() {
			super.run();
			Log.d(TAG, "Enter Get Event List thread");
			try {
				sendGetEventListCmd(startTime,endTime);
			} catch (JswGeneralException e) {
				Log.d(TAG, "Send cmd exception "+e.getMessage());
				e.printStackTrace();
				if (eventListListener != null) {
					eventListListener.OnEventSearchFinish();
				}
				getEventListThread = null;
				return;
			}

			isGetEventList = false;
			Date sendCmdTime = new Date();
			int retry = 600;
			for (int i = 0; i < retry; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isGetEventList) {
					break;
				}
			}
			if (eventListListener != null) {
				eventListListener.OnEventSearchFinish();
			}
			getEventListThread = null;
			Log.d(TAG, "Leave  Get Event List thread");
		}

		/**
		 * Blocks until run ends, which can take the full wait of about 60 seconds.
		 */
		public void stopThread() {
			Log.d(TAG, "stop getEventListThread Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (NullPointerException e) {

			}
			getEventListThread = null;
			Log.d(TAG, "stop GetEventList Thread Exit");
		}
	}
	
	public boolean isSupportPtz(){
		return supportPtz;
	}
	
	public boolean isSupportIntercom(){
		return supportIntercom;
	}
	
	/**
	 * The payload is 64 bytes: the old code at offset 0 and the new code at offset 32,
	 * zero-padded, so each must encode to at most 32 bytes. Blocks the caller, checking every 100
	 * ms for up to 500 rounds, about 50 seconds. Returns true only if a reply with status byte 0
	 * arrived; a send failure or timeout returns false.
	 */
	public boolean resetSecurityCode(String oldSecurityCode,String newSecurityCode)
	{
		byte[] value = new byte[64];
		Arrays.fill(value, (byte) 0);
		byte[] code = oldSecurityCode.getBytes();
		System.arraycopy(code, 0, value, 0, code.length);
		code = newSecurityCode.getBytes();
		System.arraycopy(code, 0, value, 32, code.length);
		
		try {
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey,
					VelvaLiaSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType(),
					VelvaLiaCmdList.IOCTRL_TYPE_SETPASSWORD_REQ, value,
					value.length, this.enableEncrypt);
			
		} catch (JswGeneralException e) {
			e.printStackTrace();
			return false;
		}
		
		isGetResetSecurity = false;
		isResetSecuritySuccess = false;
		int retry = 500;
		for (int i = 0; i < retry; i++) {
			if (isGetResetSecurity) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG,"Leave with reset response ");
		if(isGetResetSecurity){
			return isResetSecuritySuccess;
		}
		return false;
	}

	@Override
	public void setListener(OnCameraListener iCameraListener) {
		
	}
}
