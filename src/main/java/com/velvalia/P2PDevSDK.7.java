package com.velvalia;

import android.annotation.SuppressLint;
import android.util.Log;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.pppp_api.PPPP_APIs;
import com.p2p.pppp_api.st_PPPP_Session;
import java.util.Arrays;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev {
	private P2PDevSDK.ThreadConnect m_threadConnect = null;
	private P2PDevSDK.ThreadStartAV m_threadStartAV = null;
	private P2PDevSDK.ThreadRecvAVData m_threadRecvAVData = null;
	private P2PDevSDK.ThreadRecvIOCtrl m_threadRecvIOCtrl = null;
	private P2PDevSDK.ThreadPlayAudio m_threadPlayAudio = null;
	private P2PDevSDK.ThreadPlayVideo m_threadPlayVideo = null;
	private P2PDevSDK.ThreadDownload m_threadDownload = null;
	private boolean videoStartResp = false;

	class ThreadConnect extends Thread {
		public volatile boolean bManuReconnect = false;

		@Override
		public void run() {
			super.run();

			m_bRunning = true;
			System.out.println("----ThreadConnect going..., m_handleSession="+m_handleSession);

			while (true) {
				int nCountConnect = 0;
				int nCount = 10;
				while (true) {
					if (m_handleSession >= 0) {
						// connected: keep watching the session until it stops or the authentication fails
						for (int i = 0; i < nCount && m_bRunning; i++) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (m_bRunning && (!m_bAuthRespFromDev || m_bSessionKeyOk)) {
							continue;
						}
					} else {
						m_nConnInfo = 5001;
						updateAVListenerInfo(m_nConnInfo, 0, 0);
						Arrays.fill(m_bytSessionKey, (byte) 0);
						m_bSessionKeyOk = false;
						m_bAuthRespFromDev = false;
						if (mWaitTime_ms > 0) {
							try {
								Thread.sleep(mWaitTime_ms);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						System.out.println("ThreadConnect connecting, "+m_devID);
						m_handleSession = PPPP_APIs.PPPP_Connect(m_devID, (byte) 1, 0);
						nCountConnect++;

						if (m_handleSession >= 0) {
							System.out.println("3, startConned "+m_devID
									+", m_handleSession="+m_handleSession);
							st_PPPP_Session sInfo=new st_PPPP_Session();
							int nRet=PPPP_APIs.PPPP_Check(m_handleSession, sInfo);
							if(nRet==0){
								m_nConnMode = sInfo.getMode();
							}

							synchronized (this) {
								if (m_threadRecvIOCtrl == null) {
									m_threadRecvIOCtrl = new ThreadRecvIOCtrl();
									m_threadRecvIOCtrl.start();
								}
							}

							if (isZenreLin()) {
								Log.d("JswP2PDev", "Send sensor cam request");
								sendIOCtrl(m_handleSession, 0, null, 0, 6);
							}
							break;
						}

						// some connect errors end the thread instead of retrying
						boolean needExit;
						if (m_handleSession != -4 && m_handleSession != -8) {
							m_nConnInfo = 5005;
							needExit = (m_handleSession == -6);
						} else {
							m_nConnInfo = 5003;
							needExit = true;
						}

						updateAVListenerInfo(m_nConnInfo, m_handleSession, 0);
						System.out.println("2, startConn "+m_devID
										+", nCountConnect="+nCountConnect+",m_handleSession="+m_handleSession);

						if(needExit==false){
							if(nCountConnect>=3){
								nCount = 120;
							}
							for (int i = 0; i < nCount && m_bRunning; i++) {
								if(bManuReconnect){
									bManuReconnect = false;
									break;
								}
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (m_bRunning) {
								continue;
							}
						}
					}

					System.out.println("===ThreadConnect exit."+m_devID);
					System.out.println("ThreadConnect,nCountConnect="+nCountConnect+", m_handleSession="+m_handleSession);
					System.out.println("ThreadConnect,m_bRunning="+m_bRunning + ", m_bAuthRespFromDev="+m_bAuthRespFromDev
							+ ", m_bSessionKeyOk="+m_bSessionKeyOk);
					m_threadConnect = null;
					return;
				}
			}
		}
	}

	class ThreadStartAV extends Thread {
		boolean bStarting = false;

		@Override
		public void run() {
			super.run();

			bStarting = true;
			System.out.println("----ThreadStartAV going...");
			int nLoopCount = 0;
			while (bStarting) {
				if (!ms_bNetworkAvailable) {
					updateAVListenerInfo(5002, 0, 0);
					break;
				}

				if(m_bAuthRespFromDev)
					break;

				if (m_handleSession >= 0)
					continue;

				if(m_nConnInfo > 5001 && m_nConnInfo <= 5005) {
					updateAVListenerInfo(m_nConnInfo, 0, 0);
					break;
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(++nLoopCount>=1000)
					break;
			}

			if(m_bSessionKeyOk){
				synchronized (this) {
					if (m_threadRecvAVData == null) {
						m_threadRecvAVData = new ThreadRecvAVData();
						m_threadRecvAVData.start();
					}

					if (m_threadPlayVideo == null && m_nAVDataChannel != 4) {
						m_threadPlayVideo = new ThreadPlayVideo();
						m_threadPlayVideo.start();
					}

					if (m_threadDownload == null && m_nAVDataChannel == 4) {
						m_threadDownload = new ThreadDownload();
						m_threadDownload.start();
					}
				}

				int nRet = 0;
				if (m_nAVDataChannel == 1 || getDevMode() != 4
						|| getDevMode() != 10){
					Ex_IOCTRLAVStream VideoStart = new Ex_IOCTRLAVStream(m_nCurCamIndex);
					byte[] bVideoStart = VideoStart.getBytes();
					// Send the command to start device sending audio and video
					videoStartResp = false;
					nRet = sendVideoStartCommand(bVideoStart, isAvCommandRetrySupported());
					if(nRet<0){
						m_nConnInfo = 5005;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
					}
				}

				if(m_nAVDataChannel == 3){
					nRet = sendIOCtrl_playback(0);
				}

				if(m_nAVDataChannel == 4){
					nRet = sendIOCtrl_download(16);
					System.out.println("ThreadStartAV: sendIOCtrl_playback(download start)="+nRet);
				}
			}else{
				if (m_handleSession >= 0) {
					m_nConnInfo = 5001;
				} else {
					m_nConnInfo = 5005;
				}
				updateAVListenerInfo(m_nConnInfo, 0, 0);
			}
			System.out.println("===ThreadStartAV exit.");
			m_threadStartAV = null;
		}

		public void stopThread(){
			bStarting = false;
			try {  // 为避免出现空指针，需要捕捉
				if (this.isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadStartAV, 2, stopThread()");
			} catch (NullPointerException e) {
			}
		}
	}

	class ThreadRecvAVData extends Thread {

		long nExitTick0 = System.currentTimeMillis();
		volatile boolean bRecving = false;
		byte[] pAVData = new byte[256*1024*3];
		byte[] pAVDataTmp = new byte[256*1024*3];
		int[] arrReadTmp= new int[1];
		int[] nRecvSize = new int[1];
		int nCurStreamIOType = 0;
		int nRet = 0;

		AVStreamIOHead pStreamIOHead=new AVStreamIOHead();
		long audioDataCount = 0L;
		long lastAudioClock = 0L;

		long videoDataCount = 0L;
		long lastVideoClock = 0L;

		int readDataFromRemote(int sessionHandle, byte readChannel, byte[] readBuf,
				int[] readSize, int nTimeout){
			int nReaded = -1;
			int nCount = 0;
			int nLenRead = 0, nLenNeedRead = 0;

			int countBusy=0;
			int countOffline = 0;
			int nReadTotalLen = 0;

			// read data from remote
			while(nReadTotalLen<readSize[0]){
				nLenNeedRead = readSize[0]-nReadTotalLen;
				arrReadTmp[0] = nLenNeedRead;
				nReaded = PPPP_APIs.PPPP_Read(sessionHandle, readChannel, pAVDataTmp, arrReadTmp, nTimeout);
				nLenRead = arrReadTmp[0];

				try{
					System.arraycopy(pAVDataTmp, 0, readBuf, nReadTotalLen,nLenRead);
				}catch (Exception e) {
					Log.e( "read AV data", "out of buffer size");
					break;
				}

				nReadTotalLen += nLenRead;

				if(bRecving){
					// a read timeout keeps reading, any other result ends the read
					if(nReaded == -3){
						if(m_bPlaybackEnd){
							if(countBusy>=3){
								System.out.println("ThreadAVData.run()] readDataFromRemote timeout");
								System.out.println(" playback OM_IOCTRL_RECORD_PLAY_END");
								nRecvSize[0] = -1;
								break;
							}
							countBusy++;
						}

						if(m_nAVDataChannel == 1){
							if(countOffline>=10){
								countOffline=0;
							}
							countOffline++;
						}
					}else{
						break;
					}
				}else{
					if(nReaded==0){
						nCount = 0;
					}else{
						nCount++;
					}

					if(nCount>=2){
							nRecvSize[0] = -2;
							nReaded = -3;
						break;
					}
				}
			}
			return nReaded;
		}

		public void run() {
			super.run();
			System.out.println("----ThreadRecvAVData going...");

			bReceAVDataThreadExit = false;
			AVFrameHead avFrameHead = new AVFrameHead();

			bRecving = true;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
			while(m_bRunning && bRecving) {
				if (m_nAVDataChannel == 3) {
					if(m_fifoVideo.getNum() >= 70){
						try {
							Thread.sleep(45);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
				}

				// read head
				nRecvSize[0] = 4;
				nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
				if(nRecvSize[0] == -1) {
					break;
				}

				if (nRet == -13) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: Session TimeOUT! "+nRet+","+m_devID);
					break;
				}else if(nRet == -12) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: Session Remote Close! "+nRet+","+m_devID);
					break;
				}else if(nRet == -14) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: myself called PPPP_Close! "+nRet);
					break;
				}else if(nRet == -11) {
					m_nConnInfo = 5006;
					updateAVListenerInfo(m_nConnInfo, nRet, 0);
					System.out.println("ThreadRecvAVData: invalid_session! "+nRet);
					break;
				}

				if(nRecvSize[0] > 0){
					pStreamIOHead.setData(pAVData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();

					nRet = readDataFromRemote(m_handleSession, m_nAVDataChannel, pAVData, nRecvSize, 500);
					if(nRecvSize[0] == -1){
						break;
					}

					// READ packet data
					if (nRet == -13) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: Session TimeOUT! "+m_devID);
						break;
					}else if(nRet == -12) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: Session Remote Close! "+m_devID);
						break;
					}else if(nRet == -14) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: myself called PPPP_Close!");
						break;
					}else if(nRet == -11) {
						m_nConnInfo = 5006;
						updateAVListenerInfo(m_nConnInfo, nRet, 0);
						System.out.println("ThreadRecvAVData: invalid_session! "+nRet);
						break;
					}

					if(nRecvSize[0] > 0 && m_bRunning && bRecving) {
						if(enableAES){
							DecryptPacket(nCurStreamIOType, pAVData, nRecvSize[0]);
						}

						if(nRecvSize[0] > 256*1024*3){
							m_nConnInfo = 5006;
							updateAVListenerInfo(m_nConnInfo, nRet, 0);
							System.out.println("====ThreadRecvAVData, nRecvSize>256*1024, nCurStreamIOType="+nCurStreamIOType);
							break;
						}
						if(nCurStreamIOType == 3){
							if(m_SoundOn){
								m_fifoAudio.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
							}
							audioDataCount += nRecvSize[0];
							long cAudioClock = System.currentTimeMillis();
							if(lastAudioClock != 0 && cAudioClock - lastAudioClock > 1000) {
								long avgAudio = (audioDataCount*1000l / (cAudioClock - lastAudioClock));
								lastAudioClock = cAudioClock;
								audioDataCount = 0;
								Log.d("JswTest", "AVG AUDIO=" + avgAudio);
							}
							if(lastAudioClock == 0)
							{
								lastAudioClock = System.currentTimeMillis();
							}
						}

						if(nCurStreamIOType==2){
							m_fifoVideo.addLast(nCurStreamIOType, pAVData, nRecvSize[0]);
							if(m_bGetRealPic){
								avFrameHead.setData(pAVData, 0);
								if(avFrameHead.getFlag() == 0){
									break;
								}
							}
							videoDataCount += nRecvSize[0];
							long cVideoClock = System.currentTimeMillis();
							if(lastVideoClock != 0 && cVideoClock - lastVideoClock > 1000) {
								long avgVideo = (videoDataCount*1000l / (cVideoClock - lastVideoClock));
								lastVideoClock = cVideoClock;
								videoDataCount = 0;
								Log.d("JswTest", "AVG VIDEO=" + avgVideo);
							}
							if(lastVideoClock == 0)
							{
								lastVideoClock = System.currentTimeMillis();
							}
						}
						if(nCurStreamIOType==5){
							avFrameHead.setData(pAVData, 0);
							System.arraycopy(pAVData, 16, pAVData, 0, pAVData.length-16);
							m_fifoFile.addLast(nCurStreamIOType, pAVData, nRecvSize[0]-16);
							byte[] bDown={0x0F, 0x00, 0x00, 0x00, 0x01,0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x00};
							Arrays.fill(bDown, (byte)0);
							bDown[0] = 0xF;
							bDown[2] = (byte)(avFrameHead.getFlag()+1);
							updateRecvIOCtrl(8, bDown);
						}
					}
				}
				if((!bRecving && nRet<0)){
					int[] writeSize = new int[1];
					int[] readSize = new int[1];
					int nCheckRet = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, m_nAVDataChannel, writeSize, readSize);
					System.out.println("   ThreadRecvAVData: PPPP_Check_Buffer] ReadSize[0]="+readSize[0]+", ret="+nCheckRet);
					break;
				}else{
					if(!bRecving){
						long nExitTickSpan = System.currentTimeMillis()-nExitTick0;
						System.out.println("....ThreadRecvAVData  nExitTickSpan="+nExitTickSpan);
						if(nExitTickSpan>=8000){
							switch(m_nAVDataChannel){
								case 1:
									System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = Realtime AV");
									break;
								case 3:
									System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = PLAYBACK");
									break;
								case 4:
									System.out.println("....ThreadRecvAVData  ForceClose. CHANNEL = DOWNLOAD");
									break;
							}
						}
					}
				}
			}
			m_threadRecvAVData = null;
			if(m_bGetRealPic || m_nAVDataChannel==4){
				try{ // 为避免出现空指针，需要捕捉
					if(m_threadDownload!=null)
						m_threadDownload.bDownloading = false;
				}catch(NullPointerException e){ }
			}else{
				try{ // 为避免出现空指针，需要捕捉
					if(m_threadPlayAudio!=null)
						m_threadPlayAudio.bPlaying = false;
					if(m_threadPlayVideo!=null)
						m_threadPlayVideo.bPlaying = false;
					}catch(NullPointerException e){
					}
			}
			bReceAVDataThreadExit = true;
			System.out.println("===ThreadRecvAVData exit."+m_devID);
		}

		public void stopThread(){
			bRecving = false;
			nExitTick0 = System.currentTimeMillis();
			try {  // 为避免出现空指针，需要捕捉
				if (this.isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadRecvAVData, 2, stopThread()");
			} catch (NullPointerException e) {
			}
		}
	}

}
