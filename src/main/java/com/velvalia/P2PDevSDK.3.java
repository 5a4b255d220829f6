package com.velvalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.syrevio.util.AESCodec;
import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLAVStream;
import com.p2p.extend.Ex_IOCTRLListEventReq;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Packet;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public class P2PDevSDK extends P2PDev
{
	private long eventlistStartTime;
	private long eventlistStopTime;
	private int batteryMode = -1;
	
	private ThreadRecvAVData    m_threadRecvAVData= null;
	private ThreadPlayAudio     m_threadPlayAudio = null;
	private ThreadPlayVideo	    m_threadPlayVideo = null;
	private ThreadIntercom 		m_threadIntercom = null;
	
	private String deviceType = null;
	private int fwVersionInt = 0;

	private Context context = null;
	
	private boolean videoStartResp = false;
	private int frameWidth = 0;
	private int frameHeight = 0;
	
	private Runnable downloadTimeout = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			byte[] data = new byte[0];
			
			updateRecvIOCtrl(5215, data);
		}
	};

	public void setContext(Context cxt)
	{
		Log.d("JswP2P", "Set Context");
		context = cxt;
	}

	private static final String RECORD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/record";

	@Override
	public int audioStop()
	{
		if(m_handleSession < 0)
			return -5000;
		// send IO audio stop
		sendAudioStopCommand(new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes(), isAvCommandRetrySupported());
		// audio is stop
		synchronized(this)
		{
			if(m_threadPlayAudio != null)
			{
				m_threadPlayAudio.stopThread();
				m_threadPlayAudio = null;
			}
		}
		// remove all audio frame
		m_fifoAudio.removeAll();
		return -5000;
	}

	public int intercomZenreLinPrepare()
	{
		if (m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;
		
		if (m_threadIntercom == null)
		{
			byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
			return sendIOCtrl(m_handleSession, 19, ioData, ioData.length, 4);
		}
		return -5000;
	}
	
	public int intercomZenreLinStart()
	{
		if (m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;
		
		if (m_threadIntercom == null)
		{
	        m_threadIntercom = new ThreadIntercom();
	        m_threadIntercom.start();
		}
		return 1;
	}
	
	public int intercomStart()
	{
		if (m_handleSession < 0 || !ms_bNetworkAvailable )
			return -5000;
				
		if (m_threadIntercom == null)
		{
	        // send IO Intercom start
			byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
			int res = sendIOCtrl(m_handleSession, 19, ioData, ioData.length, 4);
			if (res < 0)
				return res;
			
	        m_threadIntercom = new ThreadIntercom();
	        m_threadIntercom.start();
	        return res;
		}
		return -5000;
	}

	public int intercomStop()
	{
		if (m_threadIntercom != null)
		{
			m_threadIntercom.stopThread();
			m_threadIntercom = null;
		}
		if (m_handleSession < 0)
			return -5000;
		// send IO Intercom stop
		byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		return sendIOCtrl(m_handleSession, 20, ioData, ioData.length, 4);
	}

	@Override
	public int manuRecStart()
	{
		int res = 0;
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		Ex_IOCTRLAVStream ioCtrlAVStreamData = new Ex_IOCTRLAVStream(m_nCurCamIndex);
		if (isZenreLin())
		{
			byte[] dataNull = new byte[4];
			res = sendIOCtrl(m_handleSession, 180, dataNull, 0, 4);
		}
		else
		{
			byte[] ioData = ioCtrlAVStreamData.getBytes();
			res = sendIOCtrl(m_handleSession, 41, ioData, ioData.length, 4);
		}
		return res;
	}

	@Override
	public int manuRecStop()
	{
		if (m_handleSession < 0 || !ms_bNetworkAvailable)
			return -5000;
		int res = 0;
		byte[] ioData = new Ex_IOCTRLAVStream(m_nCurCamIndex).getBytes();
		res = sendIOCtrl(m_handleSession, 42, ioData, ioData.length, 4);
		return res;
	}

	@Override
	void EncryptPacket(byte[] bytPacket, int packetLen)
	{
		if (packetLen < 20)
			return ;
		/*
		 * XOR the payload after the packet header with the key byte at offset 8
		 * and keep the next xor key for the following packet; audio packets
		 * carry a zero key
		 */
		AVStreamIOHead streamIO = new AVStreamIOHead();
		streamIO.setData(bytPacket);
		switch (streamIO.getStreamIOType())
		{
			case 3:
			{
				AVFrameHead frameHead1 = new AVFrameHead();
				frameHead1.setData(bytPacket, 4);

				if (frameHead1.getDataSize() > 0)
				{
					bytPacket[8] = 0;

					m_nextXorKeyForAudio = (byte) (bytPacket[0] ^ (bytPacket[8] & 0xff));

					for (int i = 20; i < frameHead1.getDataSize()
							+ 20; i++)
					{
						bytPacket[i] = (byte) (bytPacket[i] ^ bytPacket[8]);
					}
				}
			}
			break;
			case 4:
			{
				AVIOCtrlHead head1 = new AVIOCtrlHead();
				head1.setData(bytPacket, 4);
				if (head1.getDataSize() > 0)
				{
					bytPacket[8] = m_nextXorKeyForIO;

					m_nextXorKeyForIO = (byte) (bytPacket[0] ^ (bytPacket[8] & 0xff));

					for (int i = 20; i < head1.getDataSize()
							+ 20; i++)
					{
						bytPacket[i] = (byte) (bytPacket[i] ^ bytPacket[8]);
					}
				}
			}
			break;
		}

		/*
		 * Use AES to encrypt the 16 bytes that follow the stream IO head
		 */
		byte[] bufToEncrypt = new byte[32];
		byte[] bufInput = new byte[16];

		Arrays.fill(bufToEncrypt, (byte) 0);

		System.arraycopy(bytPacket, 4, bufInput, 0, bufInput.length);

		int result = AESCodec.AES_Encrypt(128, bufInput, bufInput.length, m_bytSessionKey, 16, bufToEncrypt);

		if (result > 0)
		{
			System.arraycopy(bufToEncrypt, 0, bytPacket, 4, bufInput.length);
		}

		return ;
	}

	@Override
	int DecryptPacket(int index, byte[] bytPacket, int packetLen)
	{
		switch (index)
		{
			case 2:
			case 3:
			{			
				if (packetLen < 16)
					return -2;

				byte[] bufToDecrypt = new byte[16];
				byte[] bufDecrypted = new byte[32];

				System.arraycopy(bytPacket, 0, bufToDecrypt, 0, bufToDecrypt.length);

				int ret = AESCodec.AES_Decrypt(128, bufToDecrypt, bufToDecrypt.length, m_bytSessionKey, 16, bufDecrypted);

				if (ret <= 0)
				{
					return -2;
				}
				System.arraycopy(bufDecrypted, 0, bytPacket, 0, 16);
	
				AVFrameHead head = new AVFrameHead();
				head.setData(bufDecrypted, 0);
	
				byte ch = head.getXorKey();
	
				if ((head.getDataSize() + 16) != packetLen)
				{
					return -2;
				}
	
				for (int i = 16; i < packetLen; i++)
				{
					bytPacket[i] = (byte) (bytPacket[i] ^ (ch & 0xff));
				}
			}
			break;
			case 4:
			{
				if (packetLen < 16)
					return -2;

				byte[] bufToDecrypt = new byte[16];
				byte[] bufDecrypted = new byte[32];

				System.arraycopy(bytPacket, 0, bufToDecrypt, 0, bufToDecrypt.length);

				int ret = AESCodec.AES_Decrypt(128, bufToDecrypt, bufToDecrypt.length, m_bytSessionKey, 16, bufDecrypted);

				if (ret <= 0)
				{
					return -2;
				}
				System.arraycopy(bufDecrypted, 0, bytPacket, 0, bufToDecrypt.length);

				AVIOCtrlHead head = new AVIOCtrlHead();
				head.setData(bufDecrypted, 0);

				byte ch = head.getXorKey();

				if ((head.getDataSize() + 16) != packetLen)
				{
					return -2;
				}

				for (int i = 16; i < packetLen; i++)
				{
					bytPacket[i] = (byte) (bytPacket[i] ^ ch);
				}

			}
			break;
			default:
				return -1;
		}
		return 0;
	}

	@Override
	public int startGetOnePicFromRealStream()
	{
		String s = String.format("  startGetOnePicFromRealStream, 1, m_bGetRealPic=%b, m_handleSession=%d, " +
				"m_bSessionKeyOk=%b, getDevMode()=%d",
				m_bGetRealPic, m_handleSession, m_bSessionKeyOk, getDevMode());
		
		System.out.println(s);
		
		if (getDevMode() == 1 || 
			getDevMode() == 2 ||
			getDevMode() == 0)
			return -1;
		
		if (m_bGetRealPic == true)
			return -1;
		
		if (m_handleSession < 0 || m_bSessionKeyOk == false)
			return -2;
		
		byte[] ioData = new Ex_IOCTRLAVStream(0).getBytes();
		
		videoStartResp = false;
		if (sendVideoStartCommand(ioData, isAvCommandRetrySupported()) < 0)
			return -2;
			
		m_nCurCamIndex = 0;
		m_nAVDataChannel = 1;
		m_playbackUTCTime = 0;
		m_bGetRealPic = true;
		
		synchronized(this)
		{
			if(m_threadRecvAVData == null)
			{
				m_threadRecvAVData= new ThreadRecvAVData();
				m_threadRecvAVData.start();	
			}
			if(m_threadPlayVideo == null)
			{
				m_threadPlayVideo = new ThreadPlayVideo();
				m_threadPlayVideo.start();
			}
		}
		System.out.println("  startGetOnePicFromRealStream, 2");
		return 0;
	}
	



	@Override
	public void stopGetOnePicFromRealStream()
	{
		System.out.println("  stopGetOnePicFromRealStream, 1");
		
		if (m_bGetRealPic == false)
			return ;
		
		if (m_handleSession < 0 || m_bSessionKeyOk == false)
			return ;
		
		if (m_threadRecvAVData != null)
			m_threadRecvAVData.bRecving = false;
		
		byte[] ioData = new Ex_IOCTRLAVStream(0).getBytes();
		
		sendVideoStopCommand(ioData, isAvCommandRetrySupported());
			
		synchronized(this)
		{
			if(m_threadRecvAVData != null)
			{
				m_threadRecvAVData.stopThread();
				m_threadRecvAVData = null;
			}
			if (m_threadPlayVideo != null)
			{
				m_threadPlayVideo.stopThread();
				m_threadPlayVideo = null;
			}
			m_fifoVideo.removeAll();
		}
		
		m_bGetRealPic = false;
		System.out.println("  stopGetOnePicFromRealStream, 2");

		return ;
	}
	
	public static boolean checkZenreLin(String dev_id)
	{
		if (dev_id.startsWith("CO"))
			return true;
		if (checkDdv(dev_id))
			return true;
		for (int i=0;i<SPECIAL_ZENRELIN_DID.length;i++)
			if (dev_id.equals(SPECIAL_ZENRELIN_DID[i]))
				return true;
		return false;
	}
	
	public static boolean checkDdv(String dev_id)
	{
		if (dev_id.startsWith("DO"))
			return true;
		return false;
	}
	
	@Override
	public boolean isZenreLin()
	{
		return checkZenreLin(getDev_id1());
	}
	
	public boolean isDdv()
	{
		return checkDdv(getDev_id1());
	}
	
	public int getBatteryMode()
	{
		return batteryMode;
	}

	public void setBatteryMode(int batteryMode)
	{
		this.batteryMode = batteryMode;
	}

	private static int getCommandType(String dev_id)
	{

		return (checkZenreLin(dev_id) || checkDdv(dev_id)) ?1:0;
	}
	
	public boolean isBatterySupported()
	{
		return (checkZenreLin(getDev_id1()) ||	checkDdv(getDev_id1()));
	}
	public boolean isAvCommandRetrySupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}
	
	public boolean isPhotoRecordSupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	public boolean isRingSupported()
	{
		return checkDdv(getDev_id1());
	}
	
	public boolean isSnapshotSupported()
	{
		return !(getDevMode() == 1 || getDevMode() == 0);
	}

	public boolean isAudioSupported()
	{
		if (getDevMode() == 1 ||
				getDevMode() == 2 ||
				getDevMode() == 0)
			return false;
		else if (checkZenreLin(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("SAPPAS"))
			return false;
		else
			return true;
	}

	public boolean isRecordSupported()
	{
		return !(getDevMode() == 1 || getDevMode() == 0);
	}
	
	public boolean isManualRecordSupported()
	{
		return !(getDevMode() == 1 || getDevMode() == 2 || getDevMode() == 0);
	}

	public boolean isEmailSupported()
	{
		return ((getDevMode() == 2 ||
				getDevMode() == 3 || getDevMode() == 4 ||
				getDevMode() == 6 || getDevMode() == 10 ||
				getDevMode() == 11 ||
				getDevMode() == 5 || getDevMode() == 7 ||
				getDevMode() == 9 ||
				getDevMode() == 8));
	}
	
	public boolean isAdvancedSettingSupported()
	{
		return (getDevMode() == 3 ||
				getDevMode() == 4 || getDevMode() == 6 ||
				getDevMode() == 10 || getDevMode() == 11 ||
				getDevMode() == 5 || getDevMode() == 7 ||
				getDevMode() == 9 || getDevMode() == 8 ||
				checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}
	
	public boolean isIntercomSupported()
	{
		return (getDevMode() == 6 || getDevMode() == 11 ||
				getDevMode() == 7 || getDevMode() == 9 ||
				getDevMode() == 8 ||
				checkDdv(getDev_id1()));
	}
	
	public boolean isSetupWizardSupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}
	
	public boolean isCloudSupported()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	public boolean isChangePasswordSupported()
	{
		return !((getDevMode() == 2 ||
				getDevMode() == 1 || getDevMode() == 0 ||
				getDev_id1().equalsIgnoreCase("AHUA-000099-DGCEX")));
	}
	
	public boolean isEventListSupported()
	{
		return !(getDevMode() == 0);
	}

	public boolean isDownloadFileSupported()
	{
		return !(getDevMode() == 2 ||
				getDevMode() == 1 || getDevMode() == 3 ||
				getDevMode() == 0);
	}
	
	public boolean isMultipleChannelSupported()
	{
		return (getDevMode() == 2 || getDevMode() == 1);
	}
	
	public boolean isPtzZeroSupported()
	{
		return (getDevMode() == 5 || getDevMode() == 7 || getDevMode() == 9);
	}
	
	public boolean isDoorOpenSupported()
	{
		return (checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("RVDP-GSO"));
	}
	
	public boolean isDoorOpenWithoutPowerSupported()
	{
		return (checkDdv(getDev_id1()) && deviceType != null && deviceType.equalsIgnoreCase("RVDP-GSO"));
	}
	
	public boolean isCustomizeTipsWifiSetting()
	{
		return (getDevMode() == 8);
	}
	
	public boolean isFirmwareUpdateSupported()
	{
		if (checkDdv(getDev_id1()) && this.deviceType != null && this.deviceType.equalsIgnoreCase("RVDP-BS"))
			return true;
		else
			return (checkZenreLin(getDev_id1()) && this.fwVersionInt >= 0x0000027F);
	}

	public boolean isOvSerial()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	@Override
	public boolean useBlockStyleAdvanceSetting()
	{
		return (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()));
	}

	public int getVideoQualityChangeMode()
	{
		if (getDevMode() == 4 || getDevMode() == 10 || getDevMode() == 6 ||
				getDevMode() == 11 || getDevMode() == 5 ||
				getDevMode() == 7 || getDevMode() == 9 ||
				getDevMode() == 8 ) {
			return 1;
		}
		else {
			return 2;
		}
	}

	public void changeDateTime()
	{
		int commandSet = getCommandType(getDev_id1());
		byte[] timeInfo = new byte[0];
		Calendar calendar;
		
		switch (commandSet)
		{
			case 0:
				
				calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
				long timeUTC = calendar.getTimeInMillis() / 1000;
				timeInfo = Packet.longToByteArray_Little(timeUTC);
				
				sendIOCtrl_outer(53, timeInfo, timeInfo.length);
				break;
				
			case 1:
				
				calendar = Calendar.getInstance();
				int y = calendar.get(Calendar.YEAR);
				int m = calendar.get(Calendar.MONTH) + 1;
				int d = calendar.get(Calendar.DAY_OF_MONTH);
				int h = calendar.get(Calendar.HOUR_OF_DAY);
				int i = calendar.get(Calendar.MINUTE);
				int s = calendar.get(Calendar.SECOND);
				
				DebugLog.v("JswTest", "changeDateTime(OV788) = " +
					  y + " " +
					  m + " " +
					  d + "  " +
					  h + " " +
					  i + " " +
					  s);
					
				timeInfo = Ex_DayTime_t.parseContentZenreLin(y, m, d, h, i, s);
				
				sendIOCtrl_outer(53, timeInfo, timeInfo.length);
				break;
				
		}
	}

	public int requestDeviceInfo()
	{
		byte[] ioData = new byte[4];
		Arrays.fill(ioData, (byte) 0);
		return sendIOCtrl_outer(5, ioData, ioData.length);
	}
	
	public int requestSetPassword(byte[] ioData)
	{
		return sendIOCtrl_outer(21, ioData, ioData.length);
	}
	
	public int requestListEvent(long startTime, long stopTime, int eventType, int shouldQueryCount)
	{
		DebugLog.d("JswEvent", "requestListEvent: startTime = " + startTime + ", stopTime = " + stopTime +
				  ", eventType = " + eventType +
				  ", camIndex = " + shouldQueryCount);
		
		byte[] parseContent;
		int commandType = getCommandType(getDev_id1());
		
		switch (commandType)
		{
			case 0:
				
				parseContent = Ex_IOCTRLListEventReq.parseContent(shouldQueryCount, startTime, stopTime, (byte)0, (byte)eventType);
				break;
				
			case 1:
				
				eventlistStartTime = startTime;
				eventlistStopTime = stopTime;
				
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.setTimeInMillis(stopTime);
				parseContent = Ex_DayTime_t.parseContent(
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.DAY_OF_WEEK),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						calendar.get(Calendar.SECOND));
				break;
				
			default:
			
				return -1;
		}
		
		return sendIOCtrl_outer(10, parseContent, parseContent.length);
	}
	
	public int requestDownloadEvent(int shouldQueryCount, long utcTime, int date, int index)
	{
		DebugLog.d("JswEvent", "requestDownloadEvent: cameraIndex = " + shouldQueryCount + ", utcTime = " + utcTime);
		
		switch (getCommandType(getDev_id1()))
		{
			case 0:
			{
				startAV(3, shouldQueryCount, utcTime);
				return 0;
			}
			case 1:
			{
				byte[] parseSensorConent = Ex_IOCTRLPlayRecord.parseSensorConent(shouldQueryCount, utcTime, date, index);
				handler.postDelayed(downloadTimeout, 5000);
				return sendIOCtrl_outer(188, parseSensorConent, parseSensorConent.length);
			}
			default:
				return -1;
		}
	}
	
	public void doorOpen()
	{
		byte[] ioData = new byte[0];
		sendIOCtrl_outer(208, ioData, ioData.length);
	}
	
	public void doorOpenWithoutPower()
	{
		byte[] ioData = new byte[0];
		sendIOCtrl_outer(210, ioData, ioData.length);
	}
	
	public void appLinkReq()
	{
		byte[] ioData = new byte[0];
		sendIOCtrl_outer(222, ioData, ioData.length);
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}
	
	public float getFrameAspectRatio()
	{
		if (frameHeight > 0 && frameWidth > 0)
		{
			return (float) frameHeight/(float) frameWidth;
		}
		if (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()))
		{
			return 0.55f;
		}
		else
		{
			return 0.75f;
		}
	}
	
	public String getfilenameExtension()
	{
		if (checkZenreLin(getDev_id1()) || checkDdv(getDev_id1()))
		{
			return ".mp4";
		}
		else
		{
			return ".avi";
		}
	}

	public String getFirmwareFolderPath()
	{
		if (Build.VERSION.SDK_INT > 29 && mContext != null)
		{
			return mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/record/" + getDev_id1().substring(0, 11) + "/firmware";
		}
		return RECORD_FOLDER_PATH + "/" + getDev_id1().substring(0, 11) + "/firmware";
	}
	
	public String getFirmwareVersionFilePath()
	{
		return getFirmwareFolderPath() + "/version.xml";
	}
	
	public String getFirmwareMD5FileUrl(File versionXml) throws XmlPullParserException, IOException
	{
		return "http://fw.firmware-host.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(versionXml, "image_md5");
	}
	
	public String getFirmwareFileUrl(File versionXml) throws XmlPullParserException, IOException
	{
		return "http://fw.firmware-host.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/" + parseXMLTag(versionXml, "image_file");
	}
	
	public String getFirmwareVersionFileUrl()
	{
		return "http://fw.firmware-host.example/download/OV788/" + getDev_id1().substring(0, 4) + "/" + deviceType + "/version.xml";
	}
	
	public String getFirmwareFilePath()
	{
		return getFirmwareFolderPath() + "/fw.bin";
	}
}
