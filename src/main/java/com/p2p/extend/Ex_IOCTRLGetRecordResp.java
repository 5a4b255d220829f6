/*
 * Takes the record type from the second byte of an 8-byte reply, and getRecordType turns any value
 * above 3 into 0 and stores that back.
 */
package com.p2p.extend;

public class Ex_IOCTRLGetRecordResp {

	public final static int LEN_HEAD = 8;
	
	short recordType = 0;

    public void setData( byte[] data, int offset ) {
        if ((data == null) ||
            (data.length < LEN_HEAD)) {
            reset();
        } else {
           recordType = (short)(data[offset + 1]&0xFF);
        }
    }


    private void reset() {
       recordType = 0;
    }


    public int getRecordType() {

    	if ( recordType < 0 || recordType > 3 ) recordType = 0;
    	
    	return recordType;

    }
}
