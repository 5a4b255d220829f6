/*
 * Pairs a PIN code with its record id; they start as 0 and an empty string.
 */
package com.velvalia;

public class PinCodeParam {
	private long m_tabPara_id = 0;
	private String m_tabPara_pin_code = "";
	
	public void setIndex(long id) {
		m_tabPara_id = id;
	}
	
	public long getIndex() {
		return m_tabPara_id;
	}

	public void setPinCode(String pinCode) {
		m_tabPara_pin_code = pinCode;
	}
	
	public String getPinCode() {
		return m_tabPara_pin_code;
	}
	
}
