/*
 * Carries one sensitivity level, 0 low to 2 high, as the first byte of an 8-byte payload, together
 * with the command codes for its get and set requests and responses. setData decodes a received
 * payload, setSensitivity checks a caller's value, and getBytes encodes the current level with the
 * other seven bytes zero.
 */
package com.p2p.extend;

public class Ex_IOCTRLIpdSensitivity {
	public final static int SET_PD_SENSITIVITY_REQ = 0x00E7;
	public final static int SET_PD_SENSITIVITY_RESP = 0x00E8;
	public final static int GET_PD_SENSITIVITY_REQ = 0x00E9;
	public final static int GET_PD_SENSITIVITY_RESP = 0x00EA;
    public final static int LEN_HEAD = 8;
    
    public final static int SENSITIVITY_LOW = 0x00;
    public final static int SENSITIVITY_MEDIAL = 0x01;
    public final static int SENSITIVITY_HIGH = 0x02;
    
    private int sensitivity = 0;
    
	public Ex_IOCTRLIpdSensitivity() {   }
	public Ex_IOCTRLIpdSensitivity( byte[] data ) { setData(data); }
	
	private void reset() {
		sensitivity = 0;
    }
	
	public void setData( byte[] data ) {
        if ((data == null) ||
            (data.length < LEN_HEAD)) {
            reset();
        } else {
        	// Unlike setSensitivity, there is no range check here, so any byte 0..255 is kept as
        	// is.
        	sensitivity = data[0]&0xff;
        }
    }
	
	public void setSensitivity( int sensitivity ) {
		// Out-of-range input falls to SENSITIVITY_LOW, not to the nearest bound, so both 5 and -1
		// become 0.
		if (sensitivity > SENSITIVITY_HIGH || sensitivity < SENSITIVITY_LOW) {
			this.sensitivity = SENSITIVITY_LOW;
		} else {
			this.sensitivity = sensitivity;
		}
    }
	
	public int getSensitivity() {
		return this.sensitivity;
	}
	
	public byte[] getBytes() {
		byte[] data = new byte[LEN_HEAD];
		//Initialize data to 0
		java.util.Arrays.fill(data, (byte)0);
		
		data[0] = (byte)this.sensitivity;
		
		return data;
	}
}
