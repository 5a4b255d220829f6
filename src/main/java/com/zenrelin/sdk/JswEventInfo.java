package com.zenrelin.sdk;

import java.util.Date;

/**
 * An event a camera recorded, as listed by JswP2PStreamDevice: which device and where, its time,
 * and the camera index, event type and status the camera reported.
 */
public class JswEventInfo {

	private final JswSubDeviceModelEnum type;
	private final String name;
	private final String location;
	private final String message;
	/**
	 * The same Date object that was passed in is the one returned by getTime, so changing it
	 * changes this event.
	 */
	private final Date time;
	/**
	 * These three are 0 until the lister sets them after construction.
	 */
	private int camIndex = 0;
	private byte eventType = 0;
	private byte eventStatus = 0;

	public JswEventInfo(JswSubDeviceModelEnum type, String name, String location, String message, Date time) {
		this.type = type;
		this.name = name;
		this.location = location;
		this.message = message;
		this.time = time;
	}

	public JswSubDeviceModelEnum getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getMessage() {
		return message;
	}

	public Date getTime() {
		return time;
	}

	public int getCamIndex() {
		return camIndex;
	}

	public void setCamIndex(int camIndex) {
		this.camIndex = camIndex;
	}

	public byte getEventType() {
		return eventType;
	}

	public void setEventType(byte eventType) {
		this.eventType = eventType;
	}

	public byte getEventStatus() {
		return eventStatus;
	}

	public void setEventStatus(byte eventStatus) {
		this.eventStatus = eventStatus;
	}
}
