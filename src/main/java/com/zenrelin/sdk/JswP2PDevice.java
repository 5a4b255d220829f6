/*
 * Base for P2P devices that opens a session on one background thread and then pumps device
 * messages on a second one. connect starts ThreadConnectDev, which runs doConnect: it opens a
 * session by did, checks it, reports the outcome to connectListener, stores sessionHandle and
 * starts ThreadRecvIoctrl. That thread calls the subclass's handleIoctrl until it returns false or
 * isRecvIoctrl is cleared. disconnect closes the session, resets status to NULL and waits for the
 * receive thread to end.
 */
package com.zenrelin.sdk;

import android.util.Log;

import com.p2p.pppp_api.JswP2PCmd;
import com.p2p.pppp_api.st_PPPP_Session;

public abstract class JswP2PDevice implements IJswP2PBaseApi{

	private final static String  TAG = "JswP2PDevice";
	private String did;
	private String name;
	private JswP2PDeviceModelEnum type = JswP2PDeviceModelEnum.JSW_P2P_DEVICE_UNKNOWN;
	protected String password;
	protected String firmwareVersion;
	/**
	 * Stays -1 until doConnect has succeeded, and is set just before the receive thread
	 * starts.
	 */
	protected int sessionHandle = -1;
	
	/**
	 * Loop flag for ThreadRecvIoctrl: it is set true just before that thread starts, and
	 * disconnect clears it so the loop ends after its current handleIoctrl call.
	 */
	private boolean isRecvIoctrl = false;
	protected DeviceStatusEnum status = DeviceStatusEnum.NULL;
	
	protected final int IOCTRL_TIMEOUT = 500;
	protected final JswP2PCmd p2pcmd = new JswP2PCmd();
	/**
	 * Runs on the receive thread again and again; returning false ends the loop and clears
	 * recvIoctrlThread.
	 */
	abstract protected boolean handleIoctrl();
	protected OnDeviceDisconnectListener disconnectListener = null;
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDid(){
		return did;
	}
	public void setDid(String did){
		this.did = did;
	}
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name = name;
	}
	public JswP2PDeviceModelEnum getType(){
		return type;
	}
	public void setType(JswP2PDeviceModelEnum type){
		this.type = type;
	}


	public String getFirmwareVersion(){
		return firmwareVersion;
	}


	public JswP2PDevice(JswP2PDeviceModelEnum type, String did, String name, String password){
		this.setType(type);
		this.setName(name);
		this.setDid(did);
		this.setPassword(password);
	}

	/**
	 * Replaced on every connect call, even when no new thread starts, so an attempt already under
	 * way reports to the latest listener.
	 */
	OnDeviceConnectListener connectListener = null;

	class ThreadConnectDev extends Thread{
		
		int timeOut = 2;
		
		ThreadConnectDev(int timeOut){
			this.timeOut = timeOut;
		}
		
		public void run() {			
			super.run();
			doConnect(timeOut);
			// Cleared on exit so a later connect can start a fresh attempt, since connect tests
			// this field first.
			connectThread = null;
		}
		
		public void stopThread(){
			Log.d(TAG, "stopThread Entry");
			
			// Blocks the caller until doConnect has returned and its callbacks have fired.
			try{
				if(this.isAlive())
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}catch (NullPointerException e) {
			}
			Log.d(TAG, "stopThread Exit");
		}
	}

	ThreadConnectDev connectThread = null;
	boolean isConnecting = false;
	@Override
	public void connect(OnDeviceConnectListener connectListener) {
		Log.d(TAG, "Connect");
		this.connectListener = connectListener;
		// Only one attempt runs at a time: while a connect thread exists or status is anything but
		// NULL, this call only swaps the listener.
		if((null == connectThread) && (DeviceStatusEnum.NULL == status)) {
			Log.d(TAG, "Start search device");
			connectThread = new ThreadConnectDev(10);
			isConnecting = true;
			connectThread.start();
		}
	}

	@Override
	public void disconnect() {
		// Acts only once a session has been set up, meaning status is READY or the receive loop is
		// running; a connect still in progress is left alone.
		if(DeviceStatusEnum.READY == status || isRecvIoctrl){
			p2pcmd.disconnect(sessionHandle);
			status = DeviceStatusEnum.NULL;
			// Clearing the flag before the join lets the receive loop fall out after its current
			// handleIoctrl call, so the join can return.
			isRecvIoctrl = false;
			// May already be null, because the receive thread clears this reference when it exits.
			if(null != recvIoctrlThread)
				recvIoctrlThread.stopThread();
		}

	}

	protected void doConnect(int timeOut) {
		Log.d(TAG, "P2P connect");
		int session = -1;
		try{
			// On failure this throws, and the exception's error type goes straight to
			// OnConnectFail with nothing else set up.
			session = p2pcmd.connect(did);
			
		}
		catch (JswGeneralException e) {
			Log.d(TAG, "Connect fail = " + e.getMessage());
			GeneralResultEnum error = e.getErrorType();
			if(null != connectListener){
				connectListener.OnConnectFail(this, error);
			}
			return;
		}
		
		Log.d(TAG, "Check session info");
		// When the check returns null, the session just opened is closed before SESSION_CHECK_FAIL
		// is reported, so it does not stay open.
		st_PPPP_Session info = p2pcmd.check(session);
		if(null == info){
			p2pcmd.disconnect(session);
			if(null != connectListener){
				connectListener.OnConnectFail(this, GeneralResultEnum.SESSION_CHECK_FAIL);
			}
			return;
		}
		Log.d(TAG, "Connect session=" + session);
		
		// The success callback runs on the connect thread before sessionHandle is stored, so code
		// inside it still sees the earlier handle.
		if( null != connectListener){
			connectListener.OnConnectSuccess(this);
		}
		sessionHandle = session;
		isRecvIoctrl = true;
		recvIoctrlThread = new ThreadRecvIoctrl();
		recvIoctrlThread.start();

	}

	@Override
	public DeviceStatusEnum getStatus() {
		return status;
	}

	@Override
	public void setDisconnectListener(OnDeviceDisconnectListener disconnectListener) {
		this.disconnectListener = disconnectListener;
	}

	ThreadRecvIoctrl recvIoctrlThread = null;
	class ThreadRecvIoctrl extends Thread{
		public void run() {
			super.run();
			Log.d(TAG, "Enter Ioctrl thread");
			while(isRecvIoctrl){
				if(!handleIoctrl()){
					break;
				}
			}
			// Cleared so that a later disconnect does not try to join a thread that has already
			// finished.
			recvIoctrlThread = null;
			Log.d(TAG, "Leave Ioctrl thread");
		}
		
		public void stopThread(){
			Log.d(TAG, "stopRecvIoctrlThread Entry");
			
			try{
				// The current-thread check stops the thread joining itself when disconnect is
				// called from inside handleIoctrl, which would otherwise never return.
				if(this.isAlive() && Thread.currentThread() != this)
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}catch (NullPointerException e) {
			}
			Log.d(TAG, "stopThread Exit");
		}

	}

}
