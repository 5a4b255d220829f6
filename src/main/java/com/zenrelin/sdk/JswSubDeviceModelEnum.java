/*
 * Lists sub-device kinds with numeric codes, plus static checks of which kinds can trigger or
 * respond to scenarios, record, or be armed; IPCAM passes all four.
 */
package com.zenrelin.sdk;

public enum JswSubDeviceModelEnum {
	UNKNOWN(0x00),
	DOOR_SENSOR(0x01),
	MOTION_SENSOR(0x02),
	REMOTE_KEY(0x03),
	SIREN(0x04),
	POWER_SWITCH(0x05),
	IPCAM(0x06);
	
	
	private final long type;
	private JswSubDeviceModelEnum(long t)
	{
		type = t;
	}
	public long getType(){
		return type;
	}
	
	public static boolean isSupportScenarioTrigger(JswSubDeviceModelEnum model)
	{
		return MOTION_SENSOR == model || IPCAM == model;
	}
	
	public static boolean isSupportScenarioResponser(JswSubDeviceModelEnum model)
	{
		return SIREN == model || IPCAM == model || POWER_SWITCH == model;
	}
	
	public static boolean isSupportRecord(JswSubDeviceModelEnum model)
	{
		return IPCAM == model;
	}

	/**
	 * UNKNOWN, MOTION_SENSOR and REMOTE_KEY are the kinds that cannot be armed.
	 */
	public static boolean isSupportArm(JswSubDeviceModelEnum model)
	{
		return SIREN == model || IPCAM == model || DOOR_SENSOR == model || POWER_SWITCH == model;
	}
}
