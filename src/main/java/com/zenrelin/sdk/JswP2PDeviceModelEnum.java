/*
 * Maps model constants to numeric types and to lowercase names in both directions. Parsing matches
 * names exactly; the reverse matches numeric types, not constants.
 */
package com.zenrelin.sdk;

public enum JswP2PDeviceModelEnum {
	
	JSW_P2P_DEVICE_UNKNOWN	(0),
	JSW_P2P_DEVICE_IPCAM	(1),
	JSW_P2P_DEVICE_GATEWAY	(2),
	/**
	 * Shares type 2 with GATEWAY, so getString returns the gateway name for it, while
	 * getEnumByString still gives this constant for its own name.
	 */
	JSW_P2P_DEVICE_SENSOR_CAM(2),
	;
	
	private static String STRING_UNKNOWN = "unknown";
	private static String STRING_IPCAM = "ipcam";
	private static String STRING_GATEWAY = "gateway";
	private static String STRING_SENSOR_CAM = "zenrelin";

	private final long type;
	JswP2PDeviceModelEnum(long type) {
		this.type = type;
	}
	
	public long getType(){
		return type;
	}
	
	/**
	 * Case-sensitive, and any unmatched text gives UNKNOWN; value must not be null because equals
	 * is called on it.
	 */
	public static JswP2PDeviceModelEnum getEnumByString(String value){
		if(value.equals(JswP2PDeviceModelEnum.STRING_IPCAM))
			return JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM;
		else if(value.equals(JswP2PDeviceModelEnum.STRING_GATEWAY))
			return JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY;
		else if(value.equals(JswP2PDeviceModelEnum.STRING_SENSOR_CAM))
			return JswP2PDeviceModelEnum.JSW_P2P_DEVICE_SENSOR_CAM;
		else
			return JswP2PDeviceModelEnum.JSW_P2P_DEVICE_UNKNOWN;
			
	}
	
	public String getString(){
		if(type == JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM.getType())
			return JswP2PDeviceModelEnum.STRING_IPCAM;
		else if(type == JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY.getType())
			return JswP2PDeviceModelEnum.STRING_GATEWAY;
		else if(type == JswP2PDeviceModelEnum.JSW_P2P_DEVICE_SENSOR_CAM.getType())
			return JswP2PDeviceModelEnum.STRING_SENSOR_CAM;
		else
			return JswP2PDeviceModelEnum.STRING_UNKNOWN;				
	}
	
}
