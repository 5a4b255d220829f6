/*
 * Connection and media states of a device, each tagged with an integer code.
 */
package com.zenrelin.sdk;

public enum  DeviceStatusEnum{
	NULL		(0x0),
	READY		(0x1),
	LIVE_STREAMING(0x2),
	PLAYBACK	(0x3),
	;
	int status;
	private DeviceStatusEnum(int status){
		this.status = status;
	}
}
