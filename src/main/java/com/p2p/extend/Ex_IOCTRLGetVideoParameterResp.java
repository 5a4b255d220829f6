/*
 * Reads five consecutive unsigned bytes (camera index, a bit field, quality, orientation,
 * environment) from an 8-byte reply; the orientation and environment getters replace out-of-range
 * values with 0 and keep that replacement.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetVideoParameterResp{


	public final static int LEN_HEAD = 8;
	
		short cam_index = 0;
		short bit_field = 0;
		short quality = 0;
		short orientation = 0;
		short environment = 0;

	public void setData( byte[] data, int offset ) {
        if ((data == null) ||
            (data.length < LEN_HEAD)) {
            reset();
        } else {
           // Post-increment moves offset one byte per field, so the five fields come from offset
           // through offset + 4.
           cam_index = (short)(data[offset++]&0xFF);
           bit_field = (short)(data[offset++]&0xFF);
           quality = (short)(data[offset++]&0xFF);
           orientation = (short)(data[offset++]&0xFF);
           environment = (short)(data[offset]&0xFF);
        }
    }


    private void reset() {
		cam_index = 0;
		bit_field = 0;
		quality = 0;
		orientation = 0;
		environment = 0;
    }

    public int getQuality() {
        return quality;
    }

    public int getOrientation() {

    	// The field is masked to 0..255 on decode, so only values above 3 trigger the reset here.
    	if ( orientation < 0 || orientation > 3 ) orientation = 0;
    	
    	return orientation;

    }


	public int getEnvironment() {

    	if ( environment < 0 || environment > 2 ) environment = 0;
    	
    	return environment;

    }
	
}
