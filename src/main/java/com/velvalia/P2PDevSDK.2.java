package com.velvalia;

import android.annotation.SuppressLint;
import android.util.Log;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.PPPP_APIs;
import java.util.Arrays;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev{
	int photoNumber;
	private ThreadConnect m_threadConnect = null;
	private ThreadStartAV m_threadStartAV = null;
	private ThreadRecvAVData m_threadRecvAVData = null;	
	private ThreadRecvIOCtrl m_threadRecvIOCtrl = null;
	private ThreadPlayAudio m_threadPlayAudio = null;
	private ThreadPlayVideo m_threadPlayVideo = null;
	private ThreadDownload m_threadDownload = null;
	private String TAG = "";
	private ThreadZenreLinDownload m_threadZenreLinDownload = null;
	private int frameNumber = 0;
	
	@Override
	public int sendIOCtrl_playback(int cmd)
	{		
		if( m_handleSession < 0 || !m_bSessionKeyOk || m_nAVDataChannel != 3 )
			return -5000;

		byte[] btPlayCMD = Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, cmd, m_playbackUTCTime);
		int nRet = sendIOCtrl(m_handleSession, 7, btPlayCMD, btPlayCMD.length, 4);
		return nRet;
	}
	
	public int sendIOCtrl_download(int cmd)
	{	
		if( m_handleSession < 0 || !m_bSessionKeyOk || m_nAVDataChannel != 4 )
			return -5000;

		byte[] btPlayCMD = Ex_IOCTRLPlayRecord.parseConent(m_nCurCamIndex, m_nCurCamIndex, cmd, m_playbackUTCTime);
		int nRet = sendIOCtrl(m_handleSession, 7, btPlayCMD, btPlayCMD.length, 4);
		return nRet;
	}
	
	@Override
	public int sendIOCtrl_outer(int ioCmd, byte[] btData, int nSize)
	{		
		if( m_handleSession < 0 || !m_bSessionKeyOk )
			return -5000;

		int nRet = sendIOCtrl(m_handleSession, ioCmd, btData, nSize, 4);
		return nRet;
	}
	
	public int sendZenreLinDownloadIOCtrl_outer(int ioCmd, byte[] btData, int nSize, int nEventType)
	{		
		if( m_handleSession < 0 || !m_bSessionKeyOk )
			return -5000;

		int nRet = sendZenreLinDownloadIOCtrl(m_handleSession, ioCmd, btData, nSize, 4, nEventType);
		return nRet;
	}
	
	public int sendFirmwareFile(int toffSet, byte[] btData, int nSize, int failAllow)
	{		
		if( m_handleSession < 0 || !m_bSessionKeyOk )
			return -5000;

		if( nSize < 0 || toffSet < 0 )
			return -5000;
		
		if( !m_bSessionKeyOk )
			return -5001;
		int[] nWriteSize = new int[1];
		
		// nWriteSize starts at 0, so this wait loop is skipped on entry; the failAllow check below
		// only returns -1 when the caller passes failAllow <= 0.
		while( nWriteSize[0] > 10040 && failAllow > 0 )
		{
			try 
			{
				int[] nReadSize = new int[1];
				PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, nWriteSize, nReadSize);
				Thread.sleep(100);
				failAllow--;
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		if( failAllow <= 0 )
			return -1;
		
		byte[] tmpBuf = new byte[nSize + 20];
		Arrays.fill(tmpBuf, (byte)0);
		
		// Header layout shared by every writer here: bytes 0-3 carry the little-endian length of
		// everything after the 4-byte length word (payload plus 16 header bytes), then byte 3 is
		// overwritten with the stream IO type. For nSize 1000 the word is 1016, and the buffer is
		// 1020 bytes.
		System.arraycopy( Packet.intToByteArray_Little(nSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 5;
		
		// Bytes 12-15 hold the chunk size and bytes 16-19 the file offset, both little-endian; the
		// payload starts at byte 20.
		tmpBuf[12] = (byte)(nSize);
		tmpBuf[13] = (byte)(nSize>>>8);
		tmpBuf[14] = (byte)(nSize>>>16);
		tmpBuf[15] = (byte)(nSize>>>24);
		
		tmpBuf[16] = (byte)(toffSet);
		tmpBuf[17] = (byte)(toffSet>>>8);
		tmpBuf[18] = (byte)(toffSet>>>16);
		tmpBuf[19] = (byte)(toffSet>>>24);
				
		if( btData != null )
		{
			// nSize bytes are copied from btData, so btData must hold at least nSize bytes or
			// arraycopy throws.
			System.arraycopy(btData, 0, tmpBuf, 20, nSize);
		}

		if(enableAES)
			EncryptPacket(tmpBuf, tmpBuf.length);
		// Firmware chunks go out on channel 1, while IO control packets use channel 0.
		int nRet = PPPP_APIs.PPPP_Write(m_handleSession, (byte) 1, tmpBuf, tmpBuf.length);
		
		if( isZenreLin() )
		{
			try 
			{
				// Sensor cameras get an 80 ms pause after each chunk, which paces a multi-chunk
				// upload.
				Thread.sleep(80);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		return nRet;
	}
	
	public void startZenreLinDownload(int nCamIndex, long playbackUTCTime, int eventType, int frameNumber, int photoNumber)
	{
		synchronized(this)
		{
			this.frameNumber = frameNumber;
			this.photoNumber = photoNumber;
			if( m_threadZenreLinDownload == null )
			{
				m_nCurCamIndex = nCamIndex;
				m_nAVDataChannel = 1;
				m_playbackUTCTime = playbackUTCTime;
				m_threadZenreLinDownload = new ThreadZenreLinDownload(eventType);
				m_threadZenreLinDownload.start();
			}
		}
	}
	
	/**
	 * Reads exactly pActualSize[0] bytes into fileDecryptBuf in as many PPPP_Read calls as needed,
	 * appending each partial read at the current offset. It stops early when a read returns a
	 * negative result. fileDecryptBuf must hold pActualSize[0] bytes; otherwise the copy fails and
	 * the last read result is returned.
	 */
	int readDataFromRemote(int sessionHandle, byte fileDownloadChannel, byte[] fileDecryptBuf, int[] pActualSize, int timeout)
	{
		int[] nActualRequestSize = new int[1];
		byte[] curRecvData = new byte[786432];
		int nCurReadSize = 0;
		int result = -1;
		while( nCurReadSize < pActualSize[0] )
		{
			nActualRequestSize[0] = pActualSize[0] - nCurReadSize;
			result = PPPP_APIs.PPPP_Read(sessionHandle, fileDownloadChannel, curRecvData, nActualRequestSize, timeout);
			try {
				System.arraycopy(curRecvData, 0, fileDecryptBuf, nCurReadSize, nActualRequestSize[0]);
			} catch (Exception e) {
				Log.e("read AV data", "out of buffer size");
				return result;
			}
			// Bytes from a failing read are still counted before the loop breaks.
			nCurReadSize = nCurReadSize + nActualRequestSize[0];	
			if( result < 0 )
				break;
		}
		return result;
	}
	
	/**
	 * Drains channel 1 by reading whole frames (a 4-byte head, then the body size it declares)
	 * until the receive buffer reports 0 bytes or errorAllowTime read errors have been exceeded.
	 */
	public void clearChannel(int errorAllowTime)
	{
		int[] pActualSize = new int[1];
		byte[] fileDecryptBuf = new byte[786432];
		AVStreamIOHead head = new AVStreamIOHead();
		int[] pWriteSize = new int[1];
		int[] pReadSize = new int[1];
		int result = PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, pWriteSize, pReadSize);
		Log.v("hsc","before clearChannel: PPPP_Check_Buffer" +
				" ReadSize[0]=" + pReadSize[0] + 
				"WriteSize[0]=" + pWriteSize[0] +
				", ret=" + result);
		int nErrorTime = 0;
		// nErrorTime may go up by two per pass, once for the head and once for the body.
		while( nErrorTime <= errorAllowTime && pReadSize[0] != 0)		
		{			
			pActualSize[0] = 4;
			if( readDataFromRemote(m_handleSession, (byte)1, fileDecryptBuf, pActualSize, 500) < 0 )
				nErrorTime++;

			if( pActualSize[0] > 0 )
			{
				head.setData(fileDecryptBuf);
				// The head's declared size becomes the body read length. A size above 786432
				// overflows fileDecryptBuf and ends that read with an error.
				pActualSize[0] = head.getDataSize();
				if( readDataFromRemote(m_handleSession, (byte)1, fileDecryptBuf, pActualSize, 500) < 0 )
					nErrorTime++;	
			}
			PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, pWriteSize, pReadSize);
		}
		PPPP_APIs.PPPP_Check_Buffer(m_handleSession, (byte)1, pWriteSize, pReadSize);		
	}
	
	public int sendIOCtrl_PTAction(int action)
	{			
		return sendIOCtrl_PTAction(action,0);
	}
	
	@Override
	public int sendIOCtrl_PTAction(int action, int mode)
	{
		byte[] btPTZ_CMD = new byte[8];
		Arrays.fill(btPTZ_CMD, (byte) 0);
		
		btPTZ_CMD[0] = (byte)action;
		btPTZ_CMD[1] = (byte)mode;
		
		// Records the PTZ command locally before sending it, so local state is updated even if the
		// write fails.
		this.updateRecvIOCtrl(9, btPTZ_CMD);
		return sendIOCtrl(m_handleSession, 9, btPTZ_CMD, btPTZ_CMD.length, 4);
	}
	
	private int sendIOCtrl(int handleSession, int nIOCtrlType, byte[] pDataBuf, int nDataSize, int nStreamIOType)
	{
		// Packet layout: bytes 4-5 hold the IO control type and bytes 6-7 the payload size, both
		// as 16-bit little-endian values. The full length goes in bytes 0-3. A payload size above
		// 65535 is truncated in bytes 6-7 but not in bytes 0-3.
		if( nDataSize < 0 || nIOCtrlType < 0 )
			return -5000;

		// Stream IO types 1 and 6 may be sent before the session key is ready.
		if( nStreamIOType != 1 && nStreamIOType != 6
				&& !m_bSessionKeyOk )
		{
			return -5001;
		}

		byte[] tmpBuf = new byte[nDataSize + 20];
		Arrays.fill(tmpBuf, (byte)0);
		
		System.arraycopy( Packet.intToByteArray_Little(nDataSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = (byte)nStreamIOType;
		
		tmpBuf[4] = (byte)nIOCtrlType;
		tmpBuf[5] = (byte)(nIOCtrlType>>>8);
		if( pDataBuf != null )
		{
			tmpBuf[6] = (byte)nDataSize;
			tmpBuf[7] = (byte)(nDataSize>>>8);
			System.arraycopy(pDataBuf, 0, tmpBuf, 20, nDataSize);				
		}

		// Types 1 and 6 are sent unencrypted, which matches their exemption from the session key
		// check above.
		if(enableAES && 
				nStreamIOType != 1 && 
				nStreamIOType != 6)
			EncryptPacket(tmpBuf, tmpBuf.length);
		
		int nRet = PPPP_APIs.PPPP_Write(handleSession, (byte) 0, tmpBuf, tmpBuf.length);
		Log.v(TAG, "sendIOCtrl, nRet=" + nRet + " Session=" + handleSession + " StreamType=" + nStreamIOType + " CtrlType=" + nIOCtrlType);
		System.out.println(" sendIOCtrl(PPPP_Write) nRet=" + nRet + ", handleSession=" + handleSession + " nStreamIOType=" + nStreamIOType + ", nIOCtrlType=" + nIOCtrlType);
		if( isZenreLin() )
		{
			try 
			{
				// Sensor cameras get a 30 ms gap after every control write.
				Thread.sleep(30);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return nRet;
	}

	private int sendZenreLinDownloadIOCtrl(int handleSession, int nIOCtrlType, byte[] pDataBuf, int nDataSize, int nStreamIOType, int nEventType)
	{
		if( nDataSize < 0 || nIOCtrlType < 0 )
			return -5000;

		// Stream IO types 1 and 6 may be sent before the session key is ready.
		if( nStreamIOType != 1 && nStreamIOType != 6
				 && !m_bSessionKeyOk )
		{
			return -5001;
		}

		byte[] tmpBuf = new byte[nDataSize + 20];
		Arrays.fill(tmpBuf, (byte)0);
		
		System.arraycopy( Packet.intToByteArray_Little(nDataSize + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = (byte)nStreamIOType;
		
		tmpBuf[4] = (byte)nIOCtrlType;
		tmpBuf[5] = (byte)(nIOCtrlType>>>8);
		if( pDataBuf != null )
		{
			tmpBuf[6] = (byte)nDataSize;
			tmpBuf[7] = (byte)(nDataSize>>>8);
			System.arraycopy(pDataBuf, 0, tmpBuf, 20, nDataSize);				
		}

		// For sensor cameras, byte 9 is set to 1 and byte 10 carries the event type, truncated to
		// one byte.
		if(isZenreLin())
		{
			tmpBuf[9] = 0x1;
			Log.v("hsc","sendZenreLinDownloadIOCtrl: eventType = " +  nEventType);
			tmpBuf[10] = ((byte)nEventType);
		}
		
		String showText = "";
		for( int i=0; i<tmpBuf.length; i++)
		{
			showText += tmpBuf[i] + " ";
		}
		Log.v("hsc","sendZenreLinDownloadIOCtrl = " + showText);
		
		if(enableAES && 
				nStreamIOType != 1 && 
				nStreamIOType != 6)
			EncryptPacket(tmpBuf, tmpBuf.length);
		
		int nRet = PPPP_APIs.PPPP_Write(handleSession, (byte) 0, tmpBuf, tmpBuf.length);
		if( isZenreLin() )
		{
			try 
			{
				Thread.sleep(30);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return nRet;
	}
	
	/**
	 * Sends an audio frame on channel 1 with stream type 3 and command bytes 0/5. A null data
	 * argument returns -1 without writing anything. The packet is always encrypted, whatever
	 * enableAES is set to.
	 */
	private int sendAudioDataToDevice(int handleSession, byte[] data, int size, int nAudioSamplingCnt, byte compressMode)
	{
		byte[] tmpBuf = new byte[size+20];
		Arrays.fill(tmpBuf, (byte)0);
				
		System.arraycopy(Packet.intToByteArray_Little(size + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 3;

		int nRet;
		if( data != null )
		{
			tmpBuf[4] = 0;
			tmpBuf[5] = 5;
			
			tmpBuf[7] = compressMode;
			
			// The sampling count's low byte is written to both byte 9 and byte 10.
			tmpBuf[10] = tmpBuf[9] = (byte)(nAudioSamplingCnt&0xff); // sampling count, low byte
			tmpBuf[11] = (byte)((nAudioSamplingCnt&0xff00)>>>8); // sampling count, high byte
			
			System.arraycopy( Packet.intToByteArray_Little(size), 0, tmpBuf, 12, 4 );
			System.arraycopy( data, 0, tmpBuf, 20, size);

			EncryptPacket(tmpBuf, tmpBuf.length);
			
			nRet = PPPP_APIs.PPPP_Write( handleSession, (byte)1, tmpBuf, tmpBuf.length);
		}
		else
		{
			nRet = -1;
		}
		return nRet;
	}
	
	/**
	 * Same layout as sendAudioDataToDevice, but with command bytes 0xff/4, and it is written to
	 * channel 2.
	 */
	private int sendPCMAudioDataToDevice(int handleSession, byte[] data, int size, int nAudioSamplingCnt, byte compressMode)
	{
		byte[] tmpBuf = new byte[size+20];
		Arrays.fill(tmpBuf, (byte)0);
				
		System.arraycopy(Packet.intToByteArray_Little(size + 16), 0, tmpBuf, 0, 4);
		tmpBuf[3] = 3;

		int nRet;
		if( data != null )
		{
			tmpBuf[4] = (byte) 0xff;
			tmpBuf[5] = 4;
			
			tmpBuf[7] = compressMode;
			
			tmpBuf[10] = tmpBuf[9] = (byte)(nAudioSamplingCnt&0xff); // sampling count, low byte
			tmpBuf[11] = (byte)((nAudioSamplingCnt&0xff00)>>>8); // sampling count, high byte
			
			System.arraycopy( Packet.intToByteArray_Little(size), 0, tmpBuf, 12, 4 );
			System.arraycopy( data, 0, tmpBuf, 20, size);

			EncryptPacket(tmpBuf, tmpBuf.length);
			
			nRet = PPPP_APIs.PPPP_Write( handleSession, (byte)2, tmpBuf, tmpBuf.length);
		}
		else
		{
			nRet = -1;
		}
		return nRet;
	}
	
	/**
	 * Stops every worker thread and clears its reference, so later start calls can create new
	 * threads. The sensor-camera download thread is stopped first.
	 */
	private synchronized void waitThreadStop( )
	{
		if( m_threadZenreLinDownload!= null )
		{
			m_threadZenreLinDownload.stopThread();
			m_threadZenreLinDownload = null;
		}
		if( m_threadStartAV != null )
		{
			m_threadStartAV.stopThread();
			m_threadStartAV = null;
		}
		if( m_threadRecvIOCtrl != null )
		{
			m_threadRecvIOCtrl.stopThread();
			m_threadRecvIOCtrl = null;
		}
		if( m_threadRecvAVData != null )
		{
			m_threadRecvAVData.stopThread();
			m_threadRecvAVData = null;
		}
		if( m_threadPlayVideo != null )
		{
			m_threadPlayVideo.stopThread();
			m_threadPlayVideo = null;
		}
		if( m_threadPlayAudio != null )
		{
			m_threadPlayAudio.stopThread();
			m_threadPlayAudio = null;
		}
		if(m_threadDownload != null)
		{
			m_threadDownload.stopThread();
			m_threadDownload = null;
		}
	}
	
	@Override
	public synchronized void abnormalDisconn()
	{		
		System.out.println("   abnormalDisconn() 1, DID=" + m_devID + ",m_handleSession=" + m_handleSession + ",m_bSessionKeyOk=" + m_bSessionKeyOk);
		if( m_handleSession < 0 )
			return;
		
		// Threads are stopped before the session is force-closed, so none of them keeps using a
		// handle that has been closed.
		waitThreadStop();
		PPPP_APIs.PPPP_ForceClose(m_handleSession);
		m_handleSession = -1;
		System.out.println("   abnormalDisconn() 2, m_bSessionKeyOk=" + m_bSessionKeyOk);
	}
	
	@Override
	public boolean startConn(int nWaitTime_ms)
	{
		if( isNullField(m_devID) || !ms_bNetworkAvailable )
			return false;

		mWaitTime_ms = nWaitTime_ms;
		if( m_threadConnect == null )
		{
			m_threadConnect = new ThreadConnect();
			m_threadConnect.start();
		}
		else
		{
			m_threadConnect.bManuReconnect = true;
		}
		return true;
	}
	
	@Override
	public int stopConn(boolean bForceClose)
	{
		// Interrupts any connect still in progress before the session is torn down.
		PPPP_APIs.PPPP_Connect_Break();
		m_bRunning = false;
		
		System.out.println(" stopConn, 1 m_nCurCamIndex=" + m_nCurCamIndex +  ", m_bRunning=" + m_bRunning + ", bForceClose=" + bForceClose);
				
		int result;
		if( m_handleSession >= 0 )
		{
			byte[] b = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();			
			
			if(m_threadPlayAudio != null)
			{
				// Stop commands are sent while the handle is still open; the short sleep gives
				// them time to leave before the close.
				sendAudioStopCommand(b, isAvCommandRetrySupported());
			}
			sendVideoStopCommand(b, isAvCommandRetrySupported());
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if( bForceClose )		
				result = PPPP_APIs.PPPP_ForceClose(m_handleSession);
	        else
				result = PPPP_APIs.PPPP_Close(m_handleSession);
	        
			m_handleSession = -1;
		}
		else
		{
			result = -5000;			
		}
		
		try 
		{
			// Waits at most 50 ms for the connect thread; afterwards the reference is dropped
			// whether or not the thread has ended.
			if( m_threadConnect != null && m_threadConnect.isAlive() )
			{
				try {
					m_threadConnect.join(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {}
		
		m_threadConnect = null;
		waitThreadStop();
		System.out.println("   stopConn() end");
		return result;
	}
	
	// AVChannel: 1 live, 2 playback, 3 download
	public void startAV(int AVChannel, int nCamIndex, long playbackUTCTime)
	{
		System.out.println("P2PDev, startAV, camIndexFistStart=" + nCamIndex);
		synchronized(this)
		{
			// Only one start thread runs at a time, and further calls are ignored until stopAV
			// clears it. The API channels 1/2/3 map to the internal m_nAVDataChannel values 1/3/4,
			// which the playback and download senders check.
			if( m_threadStartAV == null )
			{
				m_fifoVideo.removeAll();
				m_fifoAudio.removeAll();	
				m_fifoFile.removeAll();
				if( AVChannel == 1 )
				{
					if (m_bGetRealPic)
					{
						// A live start first cancels any one-picture grab and waits 1 s, so the
						// two streams do not overlap.
						stopGetOnePicFromRealStream();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					System.out.println("  startAV(..), m_bGetRealPic=" + m_bGetRealPic);
					m_nCurCamIndex = nCamIndex;
					m_nAVDataChannel = 1;
					m_playbackUTCTime = 0;
				}
				else if(AVChannel == 2)
				{
					m_nCurCamIndex = nCamIndex;
					m_nAVDataChannel = 3;
					m_playbackUTCTime = playbackUTCTime;
				}
				else if(AVChannel == 3)
				{
					m_nCurCamIndex = nCamIndex;
					m_nAVDataChannel = 4;
					m_playbackUTCTime = playbackUTCTime;
				}
				else
					return ;
				m_threadStartAV = new ThreadStartAV();
				m_threadStartAV.start();						
			}
		}
	}

	@Override
	public int stopAV()
	{
		m_bPlaybackPause = false;
		if( m_handleSession < 0 )
			return -5000;
	    
		if( m_threadPlayAudio != null )
			m_threadPlayAudio.bPlaying = false;
		
		if( m_threadRecvAVData != null )
			m_threadRecvAVData.bRecving = false;
		
		if( m_threadDownload != null )
			m_threadDownload.bDownloading = false;
		
		int result = -5000;
		// Playback (internal channel 3) also receives the playback command 3 before the stream is
		// stopped.
		if( m_nAVDataChannel == 3 )
		{					
			int playbackResult = sendIOCtrl_playback(3);
			System.out.println("ThreadStartAV: playback stop, sendIOCtrl_playback(...)="+playbackResult);
		}

		byte[] b = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		if( m_threadPlayVideo != null )
		{
			// result holds the last stop command sent, and stays -5000 if no player thread exists.
			result = sendVideoStopCommand(b, isAvCommandRetrySupported());
		}
		
		try {
			Thread.sleep(4);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(m_threadPlayAudio != null)
		{
			result = sendAudioStopCommand(b, isAvCommandRetrySupported());
		}
		
		synchronized(this)
		{
			if( m_threadZenreLinDownload != null )
			{
				m_threadZenreLinDownload.stopThread();
				m_threadZenreLinDownload = null;
			}
			
			if( m_threadStartAV != null )
			{
				m_threadStartAV.stopThread();
				m_threadStartAV = null;
			}
			if( m_threadRecvAVData != null )
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if( m_threadDownload != null )
			{
				m_threadDownload.stopThread();
				m_threadDownload = null;
			}
			if( m_threadPlayVideo != null )
			{		
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			if( m_threadPlayAudio != null )
			{
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
			m_fifoVideo.removeAll();
			m_fifoAudio.removeAll();
			m_fifoFile.removeAll();
		}
		
		return result;
	}
	
	@Override
	public void manual_stopDownload(boolean bManualCancel)
	{
		int result;
		if(bManualCancel)
		{
			// Command 19 is only accepted while the internal channel is 4 (download); on any other
			// channel sendIOCtrl_download returns -5000.
			result = sendIOCtrl_download(19);
			System.out.println("ThreadDownload: Download stop, sendIOCtrl_download(download cancel)="+result);
		}
		
		// Clearing the run flags before stopThread lets the loops exit even before stopThread is
		// reached.
		if( m_threadRecvAVData != null )
			m_threadRecvAVData.bRecving = false;
		
		if( m_threadDownload != null )
			m_threadDownload.bDownloading = false;
		
		if( m_threadZenreLinDownload != null )
			m_threadZenreLinDownload.bRecving = false;
		
		System.out.println(this.getDev_id1() + ": stopDownload, m_handleSession=" + m_handleSession + "Manual Cancel=" + bManualCancel);

		synchronized(this)
		{				
			if( m_threadZenreLinDownload != null )
			{
				m_threadZenreLinDownload.stopThread();
				m_threadZenreLinDownload = null;
			}
			if( m_threadStartAV != null )
			{
				m_threadStartAV.stopThread();
				m_threadStartAV = null;
			}
			if( m_threadRecvAVData != null )
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if( m_threadDownload != null )
			{
				m_threadDownload.stopThread();
				m_threadDownload = null;
			}
			
			m_fifoFile.removeAll();			
		}
	}
	
	@Override
	public int audioStart()
	{	
		if( m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;

		synchronized(this)
		{
			// The audio FIFO is cleared on every call, even when the player thread already exists.
			m_fifoAudio.removeAll();
			if( m_threadPlayAudio == null )
			{
				m_threadPlayAudio = new ThreadPlayAudio();
				m_threadPlayAudio.start();	
			}
		}
		
		byte[] b = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		return sendAudioStartCommand(b, isAvCommandRetrySupported());
	}
}
