/*
 * Holds cloud-storage settings decoded from a 4-byte response (category, reserve event, overwrite,
 * enable) and builds request buffers. These are a 4-byte set request carrying the reserve event
 * and overwrite flag, plus zeroed 4- and 8-byte query requests. The fields and byts are separate:
 * setData updates only the fields, and the two-argument constructor fills only byts.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLCloudStorage {

	public static final int CLOUD_OFF = 0; // Cloud Storage Category
	public static final int CLOUD_GOOGLE = 1;
	public static final int CLOUD_DROPBOX = 2;
	public static final int CLOUD_ICLOUD = 3;
	public static final int CLOUD_ONE_DRIVE = 4;
	public static final int CLOUD_BAIDU = 5;

	
	String[] cloud_reserve_event = {"30", "40", "50"};
	byte[] byts = new byte[4];
	
	int cloudCategory = 0;
	int reserveEvent = 0;
	int overwrite = 0;
	int enable = 0;
	
	public static final int	LEN_HEAD = 4;
	
	public Ex_IOCTRLCloudStorage(){	
		reset();
	}
	
	public Ex_IOCTRLCloudStorage(int reserveEvent, boolean bOverwrite){		
		Arrays.fill(byts, (byte)0);		
		byts[1] = (byte)reserveEvent;
		byts[2] = bOverwrite ? (byte)1 : (byte)0;		
	}
	
	public void setData(byte[] pData){		
		if(pData == null || pData.length < (LEN_HEAD) ){
			reset();
		}else{
			// Each byte is read unsigned, giving 0..255.
			cloudCategory = pData[0] & 0xFF; 	
			reserveEvent = pData[1] & 0xFF;
			overwrite = pData[2] & 0xFF;
			enable = pData[3] & 0xFF;
		}
	}
	
	private void reset(){
		Arrays.fill(byts, (byte)0);
		cloudCategory = 0;
		reserveEvent = 0;
		overwrite = 0;
		enable = 0;
	}
	
	/**
	 * Matches the value's decimal text against the list. With the defaults, 40 gives index 1,
	 * while an unlisted value such as 45 falls back to index 0, the same as 30.
	 */
	public int getReserverEventIndex(int _reserveEvent){
		int tmp = 0;
		int i;
		for(i = 0;i < this.cloud_reserve_event.length; i++){			
			if(cloud_reserve_event[i].equals(String.valueOf(_reserveEvent))){
				tmp = i;
				break;
			}
		}		
		return tmp;
	}
	
	public String[] getReserverEventList(){
		return this.cloud_reserve_event;
	}
	
	public int getReserverEventIndex(){
		return getReserverEventIndex(reserveEvent);
	}
	
	public int getCloudCategory(){
		return this.cloudCategory;
	}
	
	public int getReserveEvent(){
		return this.reserveEvent;
	}

	/**
	 * Only the exact value 1 counts as true, so any other byte, including 2, reads as false.
	 */
	public boolean bOverwrite(){
		if(overwrite == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean bEnable(){
		if(enable == 1){
			return true;
		}else{
			return false;
		}
	}
	
	public byte[] getByts(){
		return byts;
	}
	
	public static byte[] getBytsForQueryCloudParameter(){
		byte[] byts = new byte[4];
		Arrays.fill(byts, (byte)0);
		return byts;
	}

	public static byte[] getBytsForQueryCloudDeadline(){
		byte[] byts = new byte[8];
		Arrays.fill(byts, (byte)0);
		return byts;
	}
	
}
