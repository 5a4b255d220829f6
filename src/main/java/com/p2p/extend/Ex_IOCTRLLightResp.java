/*
 * Reads light state from unsigned byte 0 and a mode from byte 7; data needs eight bytes.
 */
package com.p2p.extend;

public class Ex_IOCTRLLightResp {
	public final static int LEN_HEAD = 0x08;	
	
	int GPIO_ctrl_A = 0;
	byte mode = 0;
	
	public void setData( byte[] data ) {
        GPIO_ctrl_A = data[0]&0xFF;
        mode = data[7];
    }
	
	public int getLightStatus() {
		return GPIO_ctrl_A;
	}
	
}
