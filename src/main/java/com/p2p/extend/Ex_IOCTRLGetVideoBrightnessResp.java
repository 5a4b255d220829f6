/*
 * Decodes a night flag from byte 0 and a raw brightness level from byte 1 of an 8-byte reply, and
 * translates between that raw level and its index in a five-step table.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetVideoBrightnessResp {
	
	short is_night = 0;
	int   value = 0;
	int[] mBrightnessArray = {63,66,69,72,75};

	public final static int LEN_HEAD = 8;
	
	public void setData( byte[] data, int offset ) {
        if ((data == null) ||
            (data.length < LEN_HEAD)) {
            reset();
        } else {
        	is_night = (short)(data[offset]&0xFF);
        	value    = data[offset+1]&0xFF;
        }
    }
	
	private void reset() {
		is_night = 0;
		
		// default start value.
		value = 0;
    }

	public boolean isNight(){
    	return is_night == 1?true:false;
    }
    
    /**
     * A raw value missing from the table, such as 70, gives index 0, the same as 63.
     */
    public int getBrightnessValue(){
    	int position = 0;
    	for ( int i = 0; i < mBrightnessArray.length; i++ ) {
    		if ( mBrightnessArray[i] == value ) {
    			position = i;
    		}
    	}
    	return position;
    }

    /**
     * position must be 0..4, otherwise the array lookup throws.
     */
    public int getBrightnessArrayValue(int position){
    	return mBrightnessArray[position];
    }

}
