/*
 * Holds one device found by a LAN search: its raw ID bytes, model name and IP address text, with
 * getters that return an empty string in place of null.
 */
package com.p2p.pppp_api;

public class SearchLAN_Result {
	byte[] dev_id = null;
	String modelName;
	String ipaddress;
	
	public SearchLAN_Result(){
		ipaddress = null;
		modelName = null;
		dev_id = null;
	}
	
	public SearchLAN_Result(byte[] dev_id){
		ipaddress = null;
		modelName = null;
		this.dev_id = dev_id;
	}
	
	public SearchLAN_Result(byte[] dev_id, String ipaddress){
		modelName = null;
		this.dev_id = dev_id;
		this.ipaddress = ipaddress; //IP address format   192.168.1.1
	}
	
	public SearchLAN_Result(byte[] dev_id, String modelName, String ipaddress){
		this.dev_id = dev_id;
		this.modelName = modelName;
		this.ipaddress = ipaddress; //IP address format   192.168.1.1
	}
	

	// Just add API for get local value.
	
	private String bytesToString(byte[] bytes){
		int i = 0;
		while (i < bytes.length && bytes[i] != 0) {  // terminal: tail  "0"
			i++;
		}
		
		return i == 0 ? "" : new String(bytes, 0, i);
	}
	
	public String getDevId(){
		return dev_id == null ? "" : bytesToString(dev_id);
	}
	
	public String getModelName(){
		return modelName == null ? "" : modelName;
	}
	
	public String getIPAddr(){
		return ipaddress == null ? "" : ipaddress;
	}
}
