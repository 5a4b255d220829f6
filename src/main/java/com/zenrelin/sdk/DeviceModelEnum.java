/*
 * Turns a model string, and sometimes a did, into a model constant by testing prefixes. Two static
 * helpers then sort the constants by what they support: intercom or PTZ.
 */
package com.zenrelin.sdk;

public enum DeviceModelEnum {
	UNKW	(0),//未知设备
	DWS		(1),
	DWH		(2),

	WAPP	(3),
	GMAPP	(4),
	GMPT	(5),
	GMAPP2	(6),
	GMPT2	(7),
	GMAPP3	(8),
	GMPT3	(9),

	GMAPP4	(10),
	GMAPP5	(11),
	;

	public static final String PREFIX_DWS_AS = "AS";

	private final long type;
	DeviceModelEnum(long type) {
		this.type = type;
	}
	public long getType(){
		return type;
	}

	/**
	 * An empty model gives UNKW even when the did starts with AS, and neither argument may be
	 * null. Longer prefixes are tested before their stems, so "GMAPP3-1" gives GMAPP3, "DWH3x"
	 * gives DWS and "DWH5x" gives DWH.
	 */
	public static DeviceModelEnum getModel(String did, String model){
		if(model.length() == 0){
			return UNKW;
		}else if(model.startsWith("DWS") ||
				model.startsWith("DWH3")
				|| did.startsWith(PREFIX_DWS_AS)
				){
			return DWS;
		}else if(model.startsWith("DWH5")){
			return DWH;
		}else if(model.startsWith("WAPP")){
			return WAPP;
		}else if(model.startsWith("GMAPP3")){
			return GMAPP3;
		}else if(model.startsWith("GMAPP2")){
			return GMAPP2;
		}else if(model.startsWith("GMAPP5")){
			return GMAPP5;
		}else if(model.startsWith("GMAPP4")){
			return GMAPP4;
		}else if(model.startsWith("GMAPP")){
			return GMAPP;
		}else if(model.startsWith("GMPT2")){
			return GMPT2;
		}else if(model.startsWith("GMPT3")){
			return GMPT3;
		}else if(model.startsWith("GMPT")){
			return GMPT;
		}else{
			return UNKW;
		}
	}

	public static boolean isSupportInterCom(DeviceModelEnum dme){

		return GMAPP3 == dme ||
				GMAPP2 == dme ||
				GMAPP5 == dme ||
				GMPT2 == dme || GMPT3 == dme;
	}

	public static boolean isSupportPtz(DeviceModelEnum dme){
		return GMPT == dme || GMPT2 == dme || GMPT3 == dme;

	}


}
