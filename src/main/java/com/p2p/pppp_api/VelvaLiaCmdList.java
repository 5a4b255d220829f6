/*
 * Holds only static final numeric codes for a device control protocol: codec IDs, video frame and
 * audio format codes, event, recording, quality, Wi-Fi, PTZ, playback, download and firmware
 * status values, IOCTRL message types and authentication step codes. Nothing here groups or checks
 * them. Many groups reuse the same small numbers, so a value only means something together with
 * the field it was read from. Being constant expressions, they are copied into calling classes at
 * compile time, so changing one needs those callers rebuilt.
 */
package com.p2p.pppp_api;

/**
 * IOCTRL COMMAND LIST
 */
public class VelvaLiaCmdList {
	/** 未知 */
	public static final int CODECID_UNKN				= 0x0000;
	/** MJPEG图像 */
	public static final int CODECID_V_MJPEG             = 0x0001;
	/** MPEG4图像*/
	public static final int CODECID_V_MPEG4             = 0x0002;
    /** H264图像*/
	public static final int CODECID_V_H264             = 0x0003;
	
	/** PCM音频 */
	public static final int CODECID_A_PCM				= 0x04ff;
	/** ADPCM音频*/
	public static final int CODECID_A_ADPCM				= 0x0500;
	/** SPEEX音频*/
	public static final int CODECID_A_SPEEX				= 0x0501;
	/** AMR音频*/
	public static final int CODECID_A_AMR				= 0x0502;
	/** AAC音频*/
	public static final int CODECID_A_AAC				= 0x0503;
	
	/**
	 * The three video frame kinds are numbered consecutively from zero, so a frame flag of 2 marks
	 * a B frame.
	 */
	public static final int VFRAME_FLAG_I          	= 0x00;
	public static final int VFRAME_FLAG_P          	= 0x01;
	public static final int VFRAME_FLAG_B          	= 0x02;
	
	/**
	 * The bit-depth field carries an index, not a bit count: 0 selects 8 bits and 1 selects 16, so
	 * a literal 16 in the field would match neither constant.
	 */
	public static final int ADATABITS_8				= 0;
	public static final int ADATABITS_16			= 1;

	/**
	 * The channel field is likewise a flag rather than a count: stereo is 1, not 2.
	 */
	public static final int ACHANNEL_MONO  			= 0;
    public static final int ACHANNEL_STERO     		= 1;

	/**
	 * Sample rates are indices 0 to 8 in ascending rate order, not values in hertz; a 44 kHz
	 * stream, for example, is sent as 7 and has to be mapped back to a rate by the receiver.
	 */
	public static final int ASAMPLE_RATE_8K    		= 0;
	public static final int ASAMPLE_RATE_11K    	= 1;
	public static final int ASAMPLE_RATE_12K    	= 2;
    public static final int ASAMPLE_RATE_16K    	= 3;
    public static final int ASAMPLE_RATE_22K		= 4;
    public static final int ASAMPLE_RATE_24K		= 5;
    public static final int ASAMPLE_RATE_32K		= 6;
    public static final int ASAMPLE_RATE_44K		= 7;
    public static final int ASAMPLE_RATE_48K 		= 8;

	/**
	 * Event codes are the only group here typed as byte; all six values, 0 to 5, fit in a signed
	 * byte, so they compare directly with a byte field without masking.
	 */
	public static final byte IOCTRL_EVENT_ALL      		= 0x00;
	public static final byte IOCTRL_EVENT_MD       		= 0x01;
	public static final byte IOCTRL_EVENT_IOALARM  		= 0x02;
	public static final byte IOCTRL_EVENT_VIDEOLOST 	= 0x03;
	public static final byte IOCTRL_EVENT_VIDEORESUME	= 0x04;
	public static final byte IOCTRL_EVENT_SD_EXCEP		= 0x05;

    public static final int IOCTRL_RECORDTYPE_OFF   	= 0x00;
    public static final int IOCTRL_RECORDTYPE_FULLTIME  = 0x01;
    public static final int IOCTRL_RECORDTYPE_ALARM 	= 0x02;
    public static final int IOCTRL_RECORDTYPE_MANUAL 	= 0x03;

	/**
	 * Quality levels run 0 to 6, from unknown through QVGA and VGA to HD, with each resolution
	 * having a low step and then a high step.
	 */
	public static final int IOCTRL_QUALITY_UNKNOWN      = 0x0000;
	public static final int IOCTRL_QUALITY_QVGA_LOW    	= 0x0001;
	public static final int IOCTRL_QUALITY_QVGA_HIGH   	= 0x0002;
	public static final int IOCTRL_QUALITY_VGA_LOW    	= 0x0003;
	public static final int IOCTRL_QUALITY_VGA_HIGH 	= 0x0004;

	public static final int IOCTRL_QUALITY_HD_LOW 		= 0x0005;
	public static final int IOCTRL_QUALITY_HD_HIGH 		= 0x0006;
	
	/**
	 * The GM quality codes reuse numbers from the plain set: GM_VGA_LOW is 2 like QVGA_HIGH,
	 * GM_VGA_HIGH is 4 like VGA_HIGH, and GM_HD_LOW15 equals GM_HD_LOW at 5. Equal values cannot
	 * be told apart once sent, and a Java switch rejects two case labels with the same value, so
	 * which set applies has to come from context rather than from the number.
	 */
	public static final int IOCTRL_QUALITY_GM_VGA_LOW   = 0x0002;
	public static final int IOCTRL_QUALITY_GM_VGA_HIGH  = 0x0004;
	
	public static final int IOCTRL_QUALITY_GM_HD_LOW      = 0x0005;
	/**
	 * From 5 upward the GM HD codes step by one to 8, overlapping HD_LOW (5) and HD_HIGH (6) of
	 * the plain set.
	 */
	public static final int IOCTRL_QUALITY_GM_HD_LOW5     = 0x0006;
	public static final int IOCTRL_QUALITY_GM_HD_LOW8     = 0x0007;
	public static final int IOCTRL_QUALITY_GM_HD_LOW12    = 0x0008;
	public static final int IOCTRL_QUALITY_GM_HD_LOW15    = 0x0005;

    /**
     * Encryption codes run 0 to 6: 0 marks an invalid entry and 1 an open network, so every named
     * cipher here is 2 or more.
     */
    public static final int IOCTRL_WIFIAPENC_INVALID    = 0x00;
    public static final int IOCTRL_WIFIAPENC_NONE       = 0x01;
    public static final int IOCTRL_WIFIAPENC_WEP    	= 0x02;
    public static final int IOCTRL_WIFIAPENC_WPA_TKIP   = 0x03;
    public static final int IOCTRL_WIFIAPENC_WPA_AES   	= 0x04;
    public static final int IOCTRL_WIFIAPENC_WPA2_TKIP 	= 0x05;
    public static final int IOCTRL_WIFIAPENC_WPA2_AES   = 0x06;

    public static final int IOCTRL_WIFIAPMODE_NULL   	= 0x00;
    public static final int IOCTRL_WIFIAPMODE_MANAGED   = 0x01;
    public static final int IOCTRL_WIFIAPMODE_ADHOC   	= 0x02;

	/**
	 * Pan and tilt directions take 0 to 8, with 0 stopping movement, and the lens, scan and preset
	 * commands below continue the same numbering at 9 to 13, so all fourteen can share one command
	 * field without clashing.
	 */
	public static final int IOCTRL_PTZ_STOP      			= 0x00;
	public static final int IOCTRL_PTZ_UP       			= 0x01;
	public static final int IOCTRL_PTZ_DOWN       			= 0x02;
	public static final int IOCTRL_PTZ_LEFT       			= 0x03;
	public static final int IOCTRL_PTZ_RIGHT       			= 0x04;
	public static final int IOCTRL_PTZ_LEFT_UP       		= 0x05;
	public static final int IOCTRL_PTZ_LEFT_DOWN			= 0x06;
	public static final int IOCTRL_PTZ_RIGHT_UP   			= 0x07;
	public static final int IOCTRL_PTZ_RIGHT_DOWN  			= 0x08;
	
	public static final int IOCTRL_LENS_ZOOM_IN    			= 0x09;
	public static final int IOCTRL_LENS_ZOOM_OUT 			= 0x0a;
	public static final int IOCTRL_PTZ_AUTO_SCAN  			= 0x0b;
	public static final int IOCTRL_PTZ_PRESET_POINT    		= 0x0c;
	public static final int IOCTRL_PTZ_SET_PRESET_POINT  	= 0x0d;
	
	/**
	 * Playback control steps use 0 to 4, while failures sit at 0xf0, 0xf1 and 0xff. These exceed
	 * the signed byte range, so a status held in a Java byte reads as negative (0xf0 becomes -16)
	 * and has to be masked with 0xff before it is compared with these ints.
	 */
	public static final int IOCTRL_RECORD_PLAY_START  		= 0x00;
    public static final int IOCTRL_RECORD_PLAY_PAUSE        = 0x01;
    public static final int IOCTRL_RECORD_PLAY_RESUME    	= 0x02;
    public static final int IOCTRL_RECORD_PLAY_STOP		   	= 0x03;
    public static final int IOCTRL_RECORD_PLAY_END      	= 0x04;
    public static final int IOCTRL_RECORD_PLAY_VOID_FILE  	= 0xf0;//没有此类型的录像
    public static final int IOCTRL_RECORD_PLAY_SD_BUSY		= 0xf1;//SD卡忙
    public static final int IOCTRL_RECORD_PLAY_UNKNOW_ERROR	= 0xff;//未知错误
    
    /**
     * Firmware send status is 0 for stop, 1 for start and 2 for finish, and each value from 3 to 5
     * names a distinct failure cause.
     */
    public static final int FIRMWARE_IMAGE_SEND_STOP					= 0x00;
	public static final int FIRMWARE_IMAGE_SEND_START					= 0x01;
	public static final int FIRMWARE_IMAGE_SEND_FINISH					= 0x02;
    public static final int FIRMWARE_IMAGE_SEND_FAIL_FILEIO				= 0x03;
    public static final int FIRMWARE_IMAGE_SEND_FAIL_TIMEOUT			= 0x04;
    public static final int FIRMWARE_IMAGE_SEND_FAIL_WRONG_MD5			= 0x05;
	

    /**
     * Download control codes 0x10 to 0x14 follow on from the playback range without overlap, while
     * the state-update code 0x0f sits just below them.
     */
    public static final int IOCTRL_RECORD_DOWNLOAD_START    		         = 0x10;
    public static final int IOCTRL_RECORD_DOWNLOAD_PAUSE        		     = 0x11;
    public static final int IOCTRL_RECORD_DOWNLOAD_RESUME    				 = 0x12;
    public static final int IOCTRL_RECORD_DOWNLOAD_CANCEL		   			 = 0x13;
    public static final int IOCTRL_RECORD_DOWNLOAD_END      		   		 = 0x14;
    public static final int IOCTRL_RECORD_DOWNLOAD_UPDATE_STATE              = 0x0f;
	
	/**
	 * IOCTRL message types start here. Requests and their responses mostly take adjacent numbers,
	 * with the response one higher; for example, setting video parameters uses 0x17 and 0x18.
	 */
	public static final int IOCTRL_TYPE_PUSH_CamIndex                         =0x00;
	public static final int IOCTRL_TYPE_VIDEO_START                           =0x01;
	public static final int IOCTRL_TYPE_VIDEO_STOP                            =0x02;
	public static final int IOCTRL_TYPE_AUDIO_START                           =0x03;
	public static final int IOCTRL_TYPE_AUDIO_STOP                            =0x04;
	public static final int IOCTRL_TYPE_DEVINFO_REQ                           =0x05;
	public static final int IOCTRL_TYPE_DEVINFO_RESP                          =0x06;

	public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ                =0x07;
	public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP               =0x08;
	public static final int IOCTRL_TYPE_PTZ_COMMAND                           =0x09;

	public static final int IOCTRL_TYPE_LISTEVENT_REQ                         =0x0a;
	public static final int IOCTRL_TYPE_LISTEVENT_RESP                        =0x0b;
	public static final int IOCTRL_TYPE_EVENT_NOTIFY                          =0x0c;

	public static final int IOCTRL_TYPE_EMAIL_ON_OFF_REQ                      =0x0d;
	public static final int IOCTRL_TYPE_EMAIL_ON_OFF_RESP                     =0x0e;

	public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ               =0x0f;
	public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_RESP              =0x10;


	
	public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ                  =0x11;
	public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP                 =0x12;
	
	public static final int IOCTRL_TYPE_SPEAKER_START                         =0x13;
	public static final int IOCTRL_TYPE_SPEAKER_STOP                          =0x14;

	public static final int IOCTRL_TYPE_SETPASSWORD_REQ                       =0x15;
	public static final int IOCTRL_TYPE_SETPASSWORD_RESP                      =0x16;
	
	public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_REQ               =0x17;
	public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_RESP              =0x18;
	public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ               =0x19;
	public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP              =0x1a;

	public static final int IOCTRL_TYPE_LISTWIFIAP_REQ                        =0x1b;
	public static final int IOCTRL_TYPE_LISTWIFIAP_RESP                       =0x1c;

	public static final int IOCTRL_TYPE_SETWIFI_REQ                           =0x1d;
	public static final int IOCTRL_TYPE_SETWIFI_RESP                          =0x1e;


	public static final int IOCTRL_TYPE_SETMOTIONDETECT_REQ                   =0x1f;
	public static final int IOCTRL_TYPE_SETMOTIONDETECT_RESP                  =0x20;
	
	public static final int IOCTRL_TYPE_GETMOTIONDETECT_REQ                   =0x21;
	public static final int IOCTRL_TYPE_GETMOTIONDETECT_RESP                  =0x22;

	/**
	 * Codes 0x23 to 0x26 are not assigned among these constants, so the numbering jumps from 0x22
	 * to 0x27.
	 */
	public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_REQ                  =0x27;
	public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_RESP                 =0x28;

	public static final int IOCTRL_TYPE_MANU_REC_START                        =0x29;
	public static final int IOCTRL_TYPE_MANU_REC_STOP                         =0x2a;

	public static final int IOCTRL_TYPE_SET_EMAIL_REQ                         =0x2b;
	public static final int IOCTRL_TYPE_SET_EMAIL_RESP                        =0x2c;

	public static final int IOCTRL_TYPE_GET_EMAIL_REQ                         =0x2d;
	public static final int IOCTRL_TYPE_GET_EMAIL_RESP                        =0x2e;

	/**
	 * The admin password pairs are declared out of numeric order: setting uses 0x31 and 0x32,
	 * while authenticating uses the lower 0x2f and 0x30.
	 */
	public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_REQ                =0x31;
	public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_RESP               =0x32;

	public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_REQ               =0x2f;
	public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP              =0x30;

	public static final int IOCTRL_TYPE_GETWIFI_REQ                           =0x33;
	public static final int IOCTRL_TYPE_GETWIFI_RESP                          =0x34;

	public static final int IOCTRL_TYPE_PUSH_APP_UTC_TIME                     =0x35;

	public static final int IOCTRL_TYPE_SET_TIMEZONE_REQ                      =0x36;
	public static final int IOCTRL_TYPE_SET_TIMEZONE_RESP                     =0x37;

	public static final int IOCTRL_TYPE_GET_TIMEZONE_REQ                      =0x38;
	public static final int IOCTRL_TYPE_GET_TIMEZONE_RESP                     =0x39;
	
	/**
	 * Brightness and contrast each use a block of four, ordered get request, get response, set
	 * request, set response: brightness is 0x80 to 0x83 and contrast 0x84 to 0x87.
	 */
	public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_REQ              =0x80;
	public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP             =0x81;
	public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_REQ              =0x82;
	public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_RESP             =0x83;
	
	public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_REQ              =0x84;
	public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_RESP             =0x85;
	public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_REQ              =0x86;
	public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_RESP             =0x87;

	/**
	 * For push-server and detect-mode settings the set pair comes first numerically: push set is
	 * 0x45 and 0x46 and push get 0x47 and 0x48, while detect mode set is 0x41 and 0x42 and get
	 * 0x43 and 0x44.
	 */
	public static final int IOCTRL_TYPE_GET_APNS_SERVER_PUSH_REQ              = 0x47;
	public static final int IOCTRL_TYPE_GET_APNS_SERVER_PUSH_RESP             = 0x48;
	public static final int IOCTRL_TYPE_SET_APNS_SERVER_PUSH_REQ              = 0x45;
	public static final int IOCTRL_TYPE_SET_APNS_SERVER_PUSH_RESP             = 0x46;
	
	public static final int IOCTRL_TYPE_GETDETECTMODE_REQ             = 0x43;
	public static final int IOCTRL_TYPE_GETDETECTMODE_RESP             = 0x44;
	public static final int IOCTRL_TYPE_SETDETECTMODE_REQ             = 0x41;
	public static final int IOCTRL_TYPE_SETDETECTMODE_RESP             = 0x42;
	
	/**
	 * Some requests have no response constant here, such as the auto-delete switch at 0x40 and the
	 * motion sensitivity set at 0x4B.
	 */
	public static final int IOCTRL_TYPE_AUTO_DEL_REC_ON_OFF_REQ             = 0x40;
	
	public static final int IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ			= 0x4B;
	public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ			= 0x4D;
	public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP			= 0x4E;

	public static final int IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_REQ			= 0x51;
	
	/**
	 * Unlike the other pairs, the custom-info response 0x52 is one below its request 0x53, so a
	 * response code cannot be derived by adding one to the request.
	 */
	public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ			= 0x53;
	public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_RESP			= 0x52;
		
	
	/**
	 * A status request and response take 0x55 and 0x56, and the image request follows at 0x57 with
	 * no response code.
	 */
	public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_REQ		= 0x55;
	public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_RESP		= 0x56;	
	public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_REQ				= 0x57;

	public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_REQ				= 0x64;
	public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_RESP				= 0x65;
	public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_REQ				= 0x66;
	public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_RESP				= 0x67;
	public static final int IOCTRL_TYPE_SET_ONET_STATUS_REQ					= 0x68;
	public static final int IOCTRL_TYPE_SET_ONET_STATUS_RESP				= 0x69;

	/**
	 * The upgrade pair 0x6e and 0x6f is declared before the event-removal codes 0x6a to 0x6d,
	 * though it follows them numerically.
	 */
	public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_REQ				= 0x6e;
	public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP				= 0x6f;	
	
	public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_REQ				= 0x6a;
	public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_RESP				= 0x6b;
	public static final int IOCTRL_TYPE_REMOVE_EVENT_REQ					= 0x6c;
	public static final int IOCTRL_TYPE_REMOVE_EVENT_RESP					= 0x6d;	
	
	/**
	 * Authentication steps run 0 to 4, with 0 as unknown. They are numbered differently from the
	 * AUTH entries of the gateway command enum, where OK is 4 rather than 3, so a value from one
	 * cannot be read as the other.
	 */
	public static final int AUTH_TYPE_UNKN							= 0;
	public static final int AUTH_TYPE_REQ                           = 1;
	public static final int AUTH_TYPE_RESP                          = 2;
	public static final int AUTH_TYPE_OK                            = 3;
	public static final int AUTH_TYPE_FAILED                        = 4;
	
	
}
