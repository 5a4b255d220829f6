/*
 * Encodes and decodes a 128-byte light settings payload: on/off state, brightness, red, green and
 * blue levels, an automatic mode, on and off schedules, country and region names, and sunrise and
 * sunset times in seconds. setData fills the fields from a received payload or calls reset when it
 * is null or too short. The setters change single fields, and getBytes writes the fields back into
 * a fresh zeroed array at the same offsets setData reads. The schedule getters read straight from
 * the two Ex_schedule objects, so replacing one through a setter changes both what they return and
 * what getBytes sends.
 */
package com.p2p.extend;

import java.io.UnsupportedEncodingException;

public class Ex_IOCTRLLIGHTING {
	public final static int DISABLE = 0; 
	public final static int ENABLE = 1; 
	public final static int IOCTRL_TYPE_GET_LIGHTING_SETTING_REQ = 0x00D2;
	public final static int IOCTRL_TYPE_GET_LIGHTING_SETTING_RESP = 0x00D3;
	public final static int IOCTRL_TYPE_SET_LIGHTING_SETTING_REQ = 0x00D0;
	public final static int IOCTRL_TYPE_SET_LIGHTING_SETTING_RESP = 0x00D1;
	/**
	 * Layout: bytes 0-5 hold state, brightness, RGB and mode; 6-7 are unused; 8-11 and 12-15 hold
	 * the on and off schedules; 16-47 the country; 48-79 the region; 80-87 sunrise; 88-95 sunset;
	 * 96-127 are unused.
	 */
	public final static int LEN_HEAD = 0x80;
	public final static int STATUS_OFF = 0;
	public final static int STATUS_ALWAYS_ON = 1;
	public final static int STATUS_AUTO = 2;
	public final static int AUTO_BY_MANUAL_SCHEDULE = 0;
	public final static int AUTO_BY_SUNRISE_SUNSET = 1;
	public final static int AUTO_BY_TRIGGER = 2;
	
	//len(128)
	private int enable; // 0:off / 1:on
	private int brightness;
	private int red;
	private int green;
	private int blue;
	private int autoMode; // 0:auto by schedule / 1:sunrise sunset / 2: auto by trigger
	private Ex_schedule scheduleOn = new Ex_schedule(); // light on time
	private Ex_schedule scheduleOff = new Ex_schedule(); // light off time
	private String countryName = "";
	private String regionName = "";
	private long sunriseTimeInSecond;
	private long sunsetTimeInSecond;
	
	/**
	 * Brightness and each colour channel default to 50, not 0, and both schedules are set with a
	 * false flag and zeros.
	 */
	public void reset() {
		this.enable = 0;
		this.brightness = 50;
		this.red = 50;
		this.green = 50;
		this.blue = 50;
		this.scheduleOn.setSchedule(false, 0, 0, 0);
		this.scheduleOff.setSchedule(false, 0, 0, 0);
		this.countryName = "";
		this.regionName = "";
		this.sunriseTimeInSecond = 0;
		this.sunsetTimeInSecond = 0;
	}
	
	/*
	 * set data
	 * @param data
	 */
	public void setData( byte[] data ) {
		if ((data == null) || (data.length < LEN_HEAD)) {	
			reset();
        } else {
        	this.enable = data[0]&0xff;
        	this.brightness = data[1]&0xff;
        	this.red = data[2]&0xff;
        	this.green = data[3]&0xff;
        	this.blue = data[4]&0xff;
        	this.autoMode = data[5]&0xff;
        	this.scheduleOn.setSchedule((data[8]&0xff)==1, data[9]&0xff, data[10]&0xff, data[11]&0xff);
        	this.scheduleOff.setSchedule((data[12]&0xff)==1, data[13]&0xff, data[14]&0xff, data[15]&0xff);
        	try {
				// Each name is 32 bytes decoded as UTF-8, after which every character outside A-Z,
				// a-z, 0-9, underscore and hyphen is stripped; this removes the zero padding along
				// with spaces and non-ASCII letters, so Ab Cd padded with zeros comes back as
				// AbCd.
				this.countryName = (new String(data, 16, 32, "UTF-8")).replaceAll("[^\\w-]", "");
				this.regionName = (new String(data, 48, 32, "UTF-8")).replaceAll("[^\\w-]", "");
				this.sunriseTimeInSecond = Packet.byteArrayToLong_Little(data, 80);
				this.sunsetTimeInSecond = Packet.byteArrayToLong_Little(data, 88);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
	}
	
	public byte[] getBytes() {
		byte[] data = new byte[LEN_HEAD];
		java.util.Arrays.fill(data, (byte)0);
		data[0] = (byte)this.enable;
		data[1] = (byte)this.brightness;
		data[2] = (byte)this.red;
		data[3] = (byte)this.green;
		data[4] = (byte)this.blue;
		data[5] = (byte)this.autoMode;
		
		byte[] onData = this.scheduleOn.getBytes();
		// Only the first four bytes of each schedule's encoding are copied, filling bytes 8-11 and
		// 12-15.
		System.arraycopy(onData, 0, data, 8, 4);
		
		byte[] offData = this.scheduleOff.getBytes();
		System.arraycopy(offData, 0, data, 12, 4);
		
		// Names are encoded with the platform default charset and copied at their full encoded
		// length; bytes they do not cover keep the zero from the fill, which setData strips again
		// on decode.
		System.arraycopy(this.countryName.getBytes(), 0, data, 16, this.countryName.getBytes().length);
		System.arraycopy(this.regionName.getBytes(), 0, data, 48, this.regionName.getBytes().length);
		
		System.arraycopy(Packet.longToByteArray_Little(this.sunriseTimeInSecond), 0, data, 80, 8);
		System.arraycopy(Packet.longToByteArray_Little(this.sunsetTimeInSecond), 0, data, 88, 8);
		
		return data;
	}
	
	/********************************************************************************/
	// SET APIs
	public void setStatus(int status) {
		// No range check is made; getBytes keeps only the low 8 bits of this value, as it does for
		// brightness and mode.
		this.enable = status;
	}
	
	public int getStatus() {
		return this.enable;
	}
	
	public void setBrightness(int value) {
		this.brightness = value;
	}
	
	public int getBrightness() {
		return this.brightness;
	}
	
	public void setAutoMode(int value) {
		this.autoMode = value;
	}
	
	public int getAutoMode() {
		return this.autoMode;
	}
	
	public void setScheduleOn(Ex_schedule onData) {
		// Keeps the caller's object itself, so later changes to that object show up in the getters
		// and in getBytes.
		this.scheduleOn = onData;
	}
	
	public void setScheduleOff(Ex_schedule offData) {
		this.scheduleOff = offData;
	}
	
	/********************************************************************************/
	// GET APIs
	public boolean scheduleOnEnabled() {
       return (this.scheduleOn.enable==1);
    }

    public int getScheduleOnHour() {
        // Masking keeps the low 8 bits, so each schedule getter returns 0..255.
        return this.scheduleOn.hour & 0xFF;
    }

    public int getScheduleOnMin() {
        return this.scheduleOn.min & 0xFF;
    }
    
    public int getScheduleOnWeek() {
        return this.scheduleOn.repeat_weekday & 0xFF;
    }
    
    public boolean scheduleOffEnabled() {
	   return (this.scheduleOff.enable==1);
	}

	public int getScheduleOffHour() {
	    return this.scheduleOff.hour & 0xFF;
	}
	
	public int getScheduleOffMin() {
	    return this.scheduleOff.min & 0xFF;
	}
	
	public int getScheduleOffWeek() {
	    return this.scheduleOff.repeat_weekday & 0xFF;
	}
	
	public String getCountryName() {
		return this.countryName;
	}
	
	public String getRegionName() {
		return this.regionName;
	}
	
	public long getSunriseTimeInSecond() {
		return this.sunriseTimeInSecond;
	}
	
	public long getSunsetTimeInSecond() {
		return this.sunsetTimeInSecond;
	}
	
	/********************************************************************************/
}
