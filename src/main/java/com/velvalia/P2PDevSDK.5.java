package com.velvalia;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.syrevio.util.AESCodec;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;
import com.p2p.pppp_api.PPPP_APIs;
import java.nio.ByteBuffer;
import java.util.Arrays;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev
{
	private ThreadRecvAVData m_threadRecvAVData = null;
	private ThreadPlayAudio m_threadPlayAudio = null;
	private ThreadPlayVideo m_threadPlayVideo = null;
	private ThreadDownload m_threadDownload = null;
	public boolean needDropPFrame = false;
	private String TAG = "";
	private int frameWidth = 0;
	private int frameHeight = 0;
	
	/**
	 * 视频播放线程 
	 */
	class ThreadPlayVideo extends Thread
	{
		private final int COE_BIG = 10;
		private final int COE_SMALL = 6;
		
		volatile boolean bPlaying = true;
		
		long 		mTick1 = 0;
        AVFrameHead stFrameHead = new AVFrameHead(); 
        boolean 	bFirstFrame_video = true;
        int[] 		out_4para = new int[4];
		public static final int MAX_FRAMEBUF	= 1280*720*2; 
        byte[] 		out_bmp565 = new byte[MAX_FRAMEBUF];

        int 		bmpWidth 		= 0;
        int 		bmpHeight 		= 0;
        int 		bmpSizeInBytes 	= 0;
        
        Bitmap 		bmpLast = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        ByteBuffer  bytBuffer = ByteBuffer.wrap(out_bmp565);
        
        long 		m_nFirstTickLocal_video 		 = 0;
        long 		m_nTick2_video 					 = 0;
        long 		m_nFirstTimestampDevice_video 	 = 0;
        long 		nLastDevTimeStamp 				 = 0;
        
        int         fifoempty_count = 0;
        
		
		/**
		 * Speed factor from how many frames are queued, 1000 being normal. Above 10 it drops by
		 * 100 per extra frame (13 frames gives 700) and is clamped at 0 from 20 frames on. Below 6
		 * it grows by 1000 per missing frame (4 frames gives 3000).
		 */
		int getTimeCoefficient(int videoFifoNum)
		{
			int timecoe = 1000;
			
			if(videoFifoNum>COE_BIG)
			{
				timecoe=1000-(videoFifoNum-COE_BIG)*100;
			}
			else if(videoFifoNum<COE_SMALL)
			{
				timecoe=1000+(COE_SMALL-videoFifoNum)*(1000);
			}
			
			if(timecoe<=0)
			{
				timecoe=0;
			}
			
			return timecoe;
		}

		public void run()
		{
			super.run();
			
			System.out.println("----ThreadPlayVideo going...");
			
			// The whole play loop holds m_syncObj, so other code locking the same object waits
			// until playback ends.
			synchronized (m_syncObj)
			{
				bytBuffer.clear();
				
	            while( m_bRunning && bPlaying )
	            {
	            	if( !m_fifoVideo.isEmpty() )
	                {
	            		fifoempty_count = 0;
	            		
	            		// While paused on channel 3 the device time base is cleared so timing
	            		// restarts on resume, and queued frames are kept rather than dropped.
	            		if( m_bPlaybackPause && m_nAVDataChannel == 3 )
	            		{
	            			m_nFirstTimestampDevice_video = 0;
	            			
	            			try
							{
								ThreadPlayVideo.sleep(6);
							} 
							catch (InterruptedException e1)
							{
								e1.printStackTrace();
							}
	            			continue;
	            		}
	            		
	            		if( mTick1 == 0 )
	            		{
	            			mTick1 = System.currentTimeMillis();
	            		}
	            		
	             		byte[] byt = m_fifoVideo.removeHead();

	                	if(byt != null)
	                	{
                			myDoVideoData(m_handleSession, byt);
	                	}
	                }
	            	else 
	            	{
	            		if( m_bPlaybackEnd && m_nAVDataChannel == 3 )
	            		{
	            			updateAVListenerInfo(5211, 0, 0);
	            			break;
	            		}
	            		
	            		if( !m_bGetRealPic )
	            		{
		            		try
							{
								ThreadPlayVideo.sleep(4);
							} 
							catch (InterruptedException e)
							{
								e.printStackTrace();
							} 
	            		}
	            		else
	            		{	            								
							// In single-picture mode an empty queue is polled every 20 ms; after
							// about 300 tries (about 6 s) the wait ends with a timeout report.
							if( fifoempty_count <= 300 )
							{
								fifoempty_count ++;
			            		try
								{
									ThreadPlayVideo.sleep(20);
								} 
								catch (InterruptedException e)
								{
									e.printStackTrace();
								} 
							}
							else
							{
								Log.d(TAG, "P2PDevSDK ThreadPlayVIdeo, Get One Pic Timeout(6000)");
                            	updateAVListenerInfo(5214,0,0);
                            	break;
							}
	            		}
	            	}
	            } // while()
			}
			
			System.out.println("===ThreadPlayVideo exit. H264Codec");
		}

		/**
		 * Signals the loop, waits for it to finish, then empties the queue so stale frames are not
		 * played on the next start.
		 */
		public void stopThread()
		{
			bPlaying = false;
			
			System.out.println(" ThreadPlayVideo, 1, stopThread()");
			try
			{									
				if( isAlive() )
				{
					try
					{
						join();
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadPlayVideo, 2, stopThread()");
			}
			catch(NullPointerException nullExt)
			{				
			}
			
			while(!m_fifoVideo.isEmpty())
            {                    
            	m_fifoVideo.removeHead();
            }
		}
		
		private void myDoVideoData(int session_handler, byte[] frmData)
		{		
			stFrameHead.setData(frmData, 0);
			long tmp = System.currentTimeMillis();
	    	// Size and status are reported on the first frame and then at most every 3 seconds.
	    	if( (tmp - mTick1) > 3000 || bFirstFrame_video )
	        {
				mTick1 = tmp;
	            updateAVListenerInfo(5111, stFrameHead.getOnlineNum(), m_nConnMode);
				frameWidth = bmpWidth;
				frameHeight = bmpHeight;
				updateAVListenerInfo(5112, bmpWidth, bmpHeight);
				updateAVListenerInfo2(5114, 0, stFrameHead.isRemoteRecording());
	        }
			
            if( stFrameHead.getCodecID() == 3 )
            {
            	// Until the first frame with flag 0 arrives, other frames are skipped, since they
            	// cannot be decoded without it.
            	if (bFirstFrame_video && stFrameHead.getFlag() != 0)
                {
                    return;
                }
            	
            	bFirstFrame_video = false;
            	// Hysteresis on the queue length: dropping starts above 30 queued frames and stops
            	// below 15. Both switches happen only on a flag-0 frame, so every frame skipped
            	// while dropping comes after one.
            	if(!needDropPFrame&&isZenreLin()&&m_fifoVideo.getNum()>30&&(stFrameHead.getFlag()==0)){
            		needDropPFrame = true;
            		Log.d("DevTest", "Start DropFrame VideoFifo="+m_fifoVideo.getNum());
            	}
            	if(needDropPFrame&&isZenreLin()&&m_fifoVideo.getNum()<15&&(stFrameHead.getFlag()==0)){
            		needDropPFrame = false;
            		Log.d("DevTest", "Stop DropFrame VideoFifo="+m_fifoVideo.getNum());
            	}

				if (needDropPFrame && stFrameHead.getFlag() != 0) {
					return;
				}

				int dataSize = stFrameHead.getDataSize();
				int nRet = -1;
				int iflag = stFrameHead.getFlag();

				// Frame layout assumed: a 16-byte header followed by dataSize bytes of payload; a
				// frame too short for the header, or a negative or oversized dataSize, is dropped
				// so the copies below stay inside the array.
				if (frmData.length < 16 || dataSize < 0 || dataSize > frmData.length - 16) {
					return;
				}

				// Shifts the payload to index 0 so the decoder always reads from the start; the
				// header bytes are no longer needed once stFrameHead holds them.
				System.arraycopy(frmData, 16, frmData, 0, frmData.length - 16);
            		// One call may consume only part of the buffer; the decoder returns the bytes
            		// used (nRet), and the rest is moved to the front and fed again until nothing
            		// is left or it fails.
            		while(dataSize>0){
            			nRet = mH264Decoder.H264Decode(m_devID, 0, out_bmp565, frmData, dataSize,out_4para);
                		if(nRet<0||!m_bRunning||!bPlaying){
                			break;
                		}
						
                        if(out_4para[0] > 0)
                        {
                            // A new width means a new resolution: the bitmap and the buffer view
                            // are rebuilt at width*height*2 bytes (RGB_565). With 1280x720 this is
                            // the full MAX_FRAMEBUF.
                            if( out_4para[2] > 0 && out_4para[2] != bmpWidth )
                            {//--分辨率变化
                                if( bmpWidth != 0 )
                                {
                                	//--进行恢复处理
                                	mH264Decoder.H264Decode(m_devID, 0, out_bmp565, frmData, dataSize,out_4para);
                               }
                                
                                bmpWidth = out_4para[2];
                                bmpHeight = out_4para[3];
                                bmpSizeInBytes = bmpWidth * bmpHeight * 2;

                                bmpLast = null;
                                bmpLast = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565);
                                
	                            bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
	                            
								frameWidth = bmpWidth;
								frameHeight = bmpHeight;
	                            updateAVListenerInfo(5112, bmpWidth, bmpHeight);
	                        }
                            
                                long timeStamp = stFrameHead.getTimeStamp();
                                m_nTick2_video = System.currentTimeMillis();
                                
                                if(m_nFirstTimestampDevice_video == 0 || m_nFirstTickLocal_video == 0)
                                {
                                	m_nFirstTimestampDevice_video = timeStamp;
                       	            m_nFirstTickLocal_video = m_nTick2_video;
                                }
                                
                                // A clock that went backwards on either side would make the lead
                                // meaningless, so both bases are reset to this frame.
                                if(m_nTick2_video<m_nFirstTickLocal_video || timeStamp<m_nFirstTimestampDevice_video)//小于说明时间戳出问题了,基准重定
                                {
                                	m_nFirstTimestampDevice_video = timeStamp;
                                	m_nFirstTickLocal_video = m_nTick2_video;
                                } 
                                
                                // On channel 3 a repeated device timestamp is pushed 45 ms later,
                                // so repeated frames are spread out instead of shown together.
                                if( m_nAVDataChannel == 3 )
                                {
                                	if(timeStamp == nLastDevTimeStamp)
                                	{
                                		timeStamp += 45;
                                	}
                                }
                               	nLastDevTimeStamp = timeStamp;
                                
                                // Lead of the device clock over the local clock since the shared
                                // base. Example: device advanced 1200 ms while 1000 ms passed
                                // locally, so del_tmp is 200 and the frame waits about 200 ms
                                // before display.
                                long del_tmp = timeStamp-m_nFirstTimestampDevice_video-(m_nTick2_video-m_nFirstTickLocal_video);
                                 
	                            if( !m_bGetRealPic )
	                            {
	                            	// Only waits for a lead under 3 seconds; a larger lead, or a
	                            	// negative one when late, shows the frame at once. The wait is
	                            	// 1 ms steps so a stop request ends it quickly.
	                            	if (del_tmp < 3000)
									{
										for (int i = 0; i < del_tmp; i++)
										{
											if (m_bRunning && this.bPlaying)
											{
												try
												{
													ThreadPlayVideo.sleep(1);
												} catch (InterruptedException e)
												{
													e.printStackTrace();
												}
											}
											else
												break;
										}
	                            	}
	                            }

                                bytBuffer = ByteBuffer.wrap(out_bmp565, 0, bmpSizeInBytes);
                                bmpLast.copyPixelsFromBuffer(bytBuffer);
                                if(m_bGetRealPic)
                                {
                                	snapshot = bmpLast;
                                }
	                                
                                updateAVListenerVFrame(bmpLast);
                        }
                        else
                        {
                        	{
	                            System.out.println( " FrmFlag=" + stFrameHead.getFlag() 
	                            		+ ",Dec_Fail nCurDevTimeStamp=" + stFrameHead.getTimeStamp() 
	                            		+ ",nDiffCurDevTimeStamp=" + (stFrameHead.getTimeStamp()-m_nFirstTimestampDevice_video) 
	                            		+ ",nDiffLocalTimeStamp=" + (m_nTick2_video-m_nFirstTickLocal_video) 
	                                    + ", getNum=" + m_fifoVideo.getNum() );
                            }
                        }
                        
                        // If nRet reaches dataSize the loop ends with dataSize set to 0; a
                        // negative nRet has already broken out above, so dataSize only shrinks
                        // here.
                        dataSize-=nRet;
						if(dataSize>0)
                        	System.arraycopy(frmData, nRet, frmData, 0, dataSize);
						else
							dataSize=0;
						
						if(!m_bRunning||!bPlaying){
                			break;
                		}
            		}
            }
		}
	}
	
	/**
	 * IO控制接收线程
	 */
	class ThreadRecvIOCtrl extends Thread
	{		
		byte[] pIOData = new byte[512*1000]; 
		byte[] pIODataTmp = new byte[512*1000]; 
    	int[] nRecvSize = new int[1]; 
        int nCurStreamIOType = 0;
        int nRet = 0;
        int[] arrReadTmp = new int[1];
        
        volatile boolean bRecvingIO = false;
        
        AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
        AVIOCtrlHead stIOCtrlHead = new AVIOCtrlHead();
        
        /**
         * Reads until nArrRecSize[0] bytes are collected into byrecData. While receiving, a -3
         * result (timeout) keeps reading and any other result returns. After a stop, two failed
         * reads in a row return -3 with nRecvSize[0] set to -2.
         */
        int readDataFromRemote(int nHandle, byte byChannel, byte[] byrecData,
				int[] nArrRecSize, int nTimeOut)
        {
        	int nRet = -1;
			int nSizeRet = 0;
			int nErrCode = 0;

			while (nSizeRet < nArrRecSize[0])
			{
				arrReadTmp[0] = nArrRecSize[0] - nSizeRet;
				nRet = PPPP_APIs.PPPP_Read(nHandle, byChannel, pIODataTmp,
						arrReadTmp, nTimeOut);
				// Only the byte count reported in arrReadTmp is appended, so several partial reads
				// build one full record.
				System.arraycopy(pIODataTmp, 0, byrecData, nSizeRet, arrReadTmp[0]);
				nSizeRet += arrReadTmp[0];				
				
				if( bRecvingIO )
				{//--接收中：超时则继续读取，其它结果结束读取
					if( nRet == -3 )
					{
						continue;
					}
				}
				else
				{//--已停止：连续两次未成功读取则按超时返回
					if( nRet == 0 )
					{
						nErrCode = 0;
					}
					else
					{
						++nErrCode;
					}
					if( nErrCode < 2 )
					{
						continue;
					}
					nRecvSize[0] = -2;
					nRet = -3;
				}
				break;
			}

			return nRet;
        }
		
		public void run()
		{
			super.run();
			
			System.out.println("----ThreadRecvIOCtrl going..." + m_devID);
			
			bRecvingIO = true;
			
			do 
			{				
				// First a 4-byte stream head is read, giving the type and size; then the body of
				// that size is read into the same buffer.
				nRecvSize[0] = 4;
				nRet = readDataFromRemote( m_handleSession, (byte)0, pIOData, nRecvSize, 500 );
				if( nRet == -13 )
				{
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + m_devID);
					break;
				}
				else if( nRet == -12 )
				{
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + m_devID);
					break;
				}
				else if( nRet == -14 )
				{
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
					break;
				}
				else if( nRet == -11 )
				{						
					m_nConnInfo = 5006;
	            	updateAVListenerInfo(5006, nRet, 0);            	
                	System.out.println("ThreadRecvAVData: invalid_session! " + nRet);
					break;
				}
				
				if( nRecvSize[0] > 0 )
				{
					pStreamIOHead.setData(pIOData);
					nCurStreamIOType = pStreamIOHead.getStreamIOType();
					nRecvSize[0] = pStreamIOHead.getDataSize();
					// The body must fit in pIOData (512*1000 bytes); a larger size ends the
					// session, as the stream could no longer be kept in step.
					if( nRecvSize[0] > 512*1000 )
					{	
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);    
                    	System.out.println("====ThreadRecvIOCtrl, 1 nRecvSize>1*1024, nCurStreamIOType=" + nCurStreamIOType);
						break;						
					}
					
					nRet = readDataFromRemote( m_handleSession, (byte)0, pIOData, nRecvSize, 500 );
					if( nRet == -13 )
					{
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvIOCtrl: Session TimeOUT! " + m_devID);
						break;
					}
					else if( nRet == -12 )
					{
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvIOCtrl: Session Remote Close! " + m_devID);
						break;
					}
					else if( nRet == -14 )
					{
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvIOCtrl: myself called PPPP_Close!");
						break;
					}	
					else if( nRet == -11 )
					{						
						m_nConnInfo = 5006;
		            	updateAVListenerInfo(5006, nRet, 0);            	
	                	System.out.println("ThreadRecvAVData: invalid_session! " + nRet);
						break;
					}
					
					if( nRecvSize[0] > 0 )
					{
						if( nRecvSize[0] > 512*1000 )
						{	
							m_nConnInfo = 5006;
			            	updateAVListenerInfo(5006, nRet, 0);            	
	                    	System.out.println("====ThreadRecvIOCtrl, 2 nRecvSize>1*1024, nCurStreamIOType=" + nCurStreamIOType);
							break;							
						}
						
						// Type 1 carries authentication and is never decrypted; other types are
						// decrypted in place when AES is on and skipped if that fails.
						if( nCurStreamIOType != 1 )
						{
							if( !enableAES )
							{
								myDoIOCtrl(	m_handleSession, pIOData );
							}
							else
							{
								int n = DecryptPacket( nCurStreamIOType, pIOData, nRecvSize[0] );
								if( n < 0 )
								{
									System.out.println("ThreadRecvIOCtrl, DecryptPacket n=" + n);
								}
								else
								{
									myDoIOCtrl(	m_handleSession, pIOData );
								}
							}							
						}
						else
						{
							myDoAuth( m_handleSession, pIOData );
						}
					}					
				}				
			} while( m_bRunning && bRecvingIO );
			
			// When the control channel closes, the other workers are only told to stop here; they
			// are not joined.
			try
			{
				if( m_threadPlayAudio != null )
				{
					m_threadPlayAudio.bPlaying = false;
				}
				
				if( m_threadPlayVideo != null )
				{
					m_threadPlayVideo.bPlaying = false;
				}
				
				if( m_threadRecvAVData != null )
				{
					m_threadRecvAVData.bRecving = false;
				}

				if( m_threadDownload != null )
				{
					m_threadDownload.bDownloading = false;
				}
				
			}
			catch(NullPointerException nullExt)
			{				
			}		
			
			System.out.println("===ThreadRecvIOCtrl exit." + m_devID);
		}	
		
		public void stopThread()
		{
			bRecvingIO = false;
			
			try
			{									
				if( isAlive() )
				{
					try
					{
						join();
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				System.out.println(" ThreadRecvIOCtrl, stopThread()");
			}
			catch(NullPointerException nullExt)
			{				
			}
		}
		
		/**
		 * Challenge/response: type 1 encrypts the 16 challenge bytes at offset 16 with the view
		 * password and sends back 16 bytes. Type 3 decrypts the session key the same way and
		 * starts the session. Type 4 marks failure.
		 */
		void myDoAuth(int nSessionHandler, byte[] btIOBuffer)
		{
			Ex_AuthHead stEx_AuthHead = new Ex_AuthHead();
			stEx_AuthHead.setData( btIOBuffer );
			System.out.println("myDoAuth, AuthType=" + stEx_AuthHead.getAuthType());
			
			switch ( stEx_AuthHead.getAuthType() )
			{
			case 1:
				byte[] btMd5 = new byte[32]; 
				byte[] btPwd = getView_pwd().getBytes();
				byte[] srcbuf = new byte[16 + 4];
				Arrays.fill(btMd5, (byte)0);
				System.arraycopy( btIOBuffer, 16, srcbuf, 0, 16 );//--取17到32之间的加密值				

				int n = AESCodec.AES_Encrypt( 128, srcbuf, 16, btPwd, btPwd.length, btMd5 );

				if( n > 0 )
				{
					sendIOCtrl(m_handleSession, 2, btMd5, 16, 1);
				}
				break;

			case 3:
				System.out.println("AUTH_TYPE_OK, " + m_devID);
				if( stEx_AuthHead.getDataSize() >= 16 )
				{					
					byte[] btPwd2 = getView_pwd().getBytes();
					byte[] srcbuf2 = new byte[16 + 4];
					System.arraycopy( btIOBuffer, 16, srcbuf2, 0, 16 );//--取17到32之间的加密值
					
					int srcedLen = -2;
					srcedLen = AESCodec.AES_Decrypt( 128, srcbuf2, 16, btPwd2, btPwd2.length, m_bytSessionKey );
					
					if ( srcedLen > 0 )
					{// Get sessionKey 
						m_bSessionKeyOk = true;
						m_nConnInfo = 5099;
						m_bAuthRespFromDev = true;
						
						sendIOCtrl_on_off(true, (byte)0, (byte)0);
						// On this device series the link request is sent after a short pause
						// following the on/off request, with another pause before device info is
						// asked for.
						if( isOvSerial() )
						{
							//需要延时一段时间操作
							try
							{
								ThreadRecvIOCtrl.sleep(8);
							} 
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							appLinkReq();
						}
						try
						{
							ThreadRecvIOCtrl.sleep(8);
						} 
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						requestDeviceInfo();
						
						updateAVListenerInfo(5099, m_handleSession, 0);	
						// authorization tracks the last reported state, so 5009 and 5010 are each
						// sent only once per change.
						if( authorization == 0 )
						{
							authorization = 1;
							updateAVListenerInfo(5009,0,0);
						}
					}
				}
				break;

			case 4:
				System.out.println("AUTH_TYPE_FAILED, " + m_devID);
				
				m_nConnInfo = 5004;
				updateAVListenerInfo(5004, m_handleSession, 0);	
				m_bAuthRespFromDev = true;	
				
				if( authorization == 1 )
				{
					authorization = 0;
					updateAVListenerInfo(5010,0,0);
				}
				break;
				
				
			default:
				break;
			}
		}		
	}	
}
