/*
 * Holds the settings for three relays: a duration byte and a disable byte each, carried as bytes
 * 0-5 of an 8-byte payload (setData reads them, getDate writes them). Each relay has a list of
 * allowed durations (arrRelay1-3), which the Set...DuringList methods can replace with copies.
 * Setters given a value or an index snap to an entry of that list or fall back to the relay's
 * default. The index getters map the stored value back to its list position. Relay 3 also encodes
 * the extension doorbell type: disabled means off, duration 0 means traditional, and a positive
 * duration means electronic.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLExtensionDoorbellFunctions {

	public static final int SET_RVDP_EXTERN_RELAY_REQ = 0xC2;
	public static final int SET_RVDP_EXTERN_RELAY_RESP = 0xC3;

	public static final int GET_RVDP_EXTERN_RELAY_REQ = 0xC4;
	public static final int GET_RVDP_EXTERN_RELAY_RESP = 0xC5;

	public static final int LEN_HEAD = 8;

	public static final byte RELAY1_DEF = 5;
	public static final byte RELAY2_DEF = 1;
	public static final byte RELAY3_DEF = 10;

	/**
	 * Fallback positions returned by getIndex when the stored duration is not in the list; for
	 * relays 1 and 2 they match where RELAY1_DEF and RELAY2_DEF sit in the initial lists.
	 */
	private int RELAY1_DEF_INDEX = 2;
	private int RELAY2_DEF_INDEX = 0;
	private int RELAY3_DEF_INDEX = 2;

	public byte relay_1_during = RELAY1_DEF;
	public byte relay_2_during = RELAY2_DEF;
	public byte relay_3_during = RELAY3_DEF;
	public byte relay_1_disabled = 0x00;
	public byte relay_2_disabled = 0x00;
	public byte relay_3_disabled = 0x00;

	byte arrRelay1[] = { 0x01, 0x03, 0x05 };
	byte arrRelay2[] = { 0x01, 0x03, 0x05 };
	/**
	 * The initial relay-3 list holds 0 to 14, so 0 is selectable and maps to the traditional
	 * doorbell type.
	 */
	byte arrRelay3[] = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
			0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E };

	public Ex_IOCTRLExtensionDoorbellFunctions() {
		reset();
	}

	/**
	 * The list is replaced by a copy, so later changes to the caller's array have no effect. The
	 * current durations are not re-checked against the new list; null is ignored.
	 */
	public void SetDoorChimeDuringList(byte[] buff) {
		if (buff == null) {
			return;
		}

		arrRelay3 = updateDuringList(buff);
	}

	public void SetUnlock1DuringList(byte[] buff) {
		if (buff == null) {
			return;
		}

		arrRelay1 = updateDuringList(buff);
	}

	public void SetUnlock2DuringList(byte[] buff) {
		if (buff == null) {
			return;
		}

		arrRelay2 = updateDuringList(buff);
	}

	private byte[] updateDuringList(byte[] buff) {
		if (buff == null) {
			return null;
		}

		byte[] arrTemp = new byte[buff.length];
		System.arraycopy(buff, 0, arrTemp, 0, arrTemp.length);

		return arrTemp;
	}

	private void updateDuringList(byte[] buff, byte[] dst) {
		if (buff == null) {
			return;
		}

		byte[] arrTemp = new byte[buff.length];
		System.arraycopy(buff, 0, arrTemp, 0, arrTemp.length);
	}

	public void reset() {
		relay_1_during = RELAY1_DEF;
		relay_2_during = RELAY2_DEF;
		relay_3_during = RELAY3_DEF;
		relay_1_disabled = 0x00;
		relay_2_disabled = 0x00;
		relay_3_disabled = 0x00;
	}

	/**
	 * No length check: the buffer must hold at least six bytes.
	 */
	public void setData(byte[] buff) {
		relay_1_during = buff[0];
		relay_2_during = buff[1];
		relay_3_during = buff[2];
		relay_1_disabled = buff[3];
		relay_2_disabled = buff[4];
		relay_3_disabled = buff[5];
	}

	/**
	 * Bytes 6 and 7 stay zero.
	 */
	public byte[] getDate() {
		byte[] data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte) 0);

		data[0] = relay_1_during;
		data[1] = relay_2_during;
		data[2] = relay_3_during;
		data[3] = relay_1_disabled;
		data[4] = relay_2_disabled;
		data[5] = relay_3_disabled;
		return data;
	}

	/**
	 * Arguments arrive in relay 3, 1, 2 order, and each is matched as a value through setRelay,
	 * not used as a list position; the updated payload is returned.
	 */
	public byte[] setData(int relay3_index, int relay1_index, int relay2_index) {
		relay_1_during = setRelay(relay1_index, arrRelay1, RELAY1_DEF);
		relay_2_during = setRelay(relay2_index, arrRelay2, RELAY2_DEF);
		relay_3_during = setRelay(relay3_index, arrRelay3, RELAY3_DEF);

		return getDate();
	}

	public String[] getRelay11Arrays() {
		return getRelayArrays(arrRelay1);
	}

	public String[] getRelay12Arrays() {
		return getRelayArrays(arrRelay2);
	}

	public String[] getRelay13Arrays() {
		return getRelayArrays(arrRelay3);
	}

	public void setRelay1Index(int index) {
		relay_1_during = setRelayIndex(index, arrRelay1, RELAY1_DEF);
	}

	public void setRelay2Index(int index) {
		relay_2_during = setRelayIndex(index, arrRelay2, RELAY2_DEF);
	}

	public void setRelay3Index(int index) {
		relay_3_during = setRelayIndex(index, arrRelay3, RELAY3_DEF);
	}

	public void setRelay1(int relay1) {
		relay_1_during = setRelay(relay1, arrRelay1, RELAY1_DEF);
	}

	public void setRelay2(int relay2) {
		relay_2_during = setRelay(relay2, arrRelay2, RELAY2_DEF);
	}

	public void setRelay3(int relay3) {
		relay_3_during = setRelay(relay3, arrRelay3, RELAY3_DEF);
	}

	public int getRelay1During() {
		return relay_1_during;
	}

	public int getRelay2During() {
		return relay_2_during;
	}

	public int getRelay3During() {
		return relay_3_during;
	}

	/**
	 * Looks up by position. With list {1,3,5}, index 2 gives 5, while index 3 or -1 falls back to
	 * the default.
	 */
	private byte setRelayIndex(int index, byte[] arrRelay, byte default_value) {
		byte relay_temp = default_value;
		if (index >= 0 && index < arrRelay.length) {
			relay_temp = arrRelay[index];
		}

		return relay_temp;
	}

	public int getRelay1Index() {
		return getIndex(relay_1_during, arrRelay1, RELAY1_DEF_INDEX);
	}

	public int getRelay2Index() {
		return getIndex(relay_2_during, arrRelay2, RELAY2_DEF_INDEX);
	}

	public int getRelay3Index() {
		return getIndex(relay_3_during, arrRelay3, RELAY3_DEF_INDEX);
	}

	public int getRelay1Durning() {
		return getRelayDurning(relay_1_during, arrRelay1, RELAY1_DEF);
	}

	public int getRelay2Durning() {
		return getRelayDurning(relay_2_during, arrRelay2, RELAY2_DEF);
	}

	public int getRelay3Durning() {
		return getRelayDurning(relay_3_during, arrRelay3, RELAY3_DEF);
	}

	/**
	 * val is cast to byte before matching, so 300 becomes 44. With list {1,3,5}, setRelay2(4)
	 * finds nothing and stores RELAY2_DEF, 1.
	 */
	private byte setRelay(int val, byte[] arrRelay, byte default_value) {
		byte relay_temp = default_value;
		byte d = (byte) val;

		for (byte b : arrRelay) {
			if (b == d) {
				relay_temp = b;
				break;
			}
		}

		return relay_temp;
	}

	/**
	 * Returns the stored value if it is in the list, otherwise the default; a stored 4 against
	 * {1,3,5} with default 5 reads as 5.
	 */
	private int getRelayDurning(byte value, byte[] arrRelay, byte default_value) {
		byte relay_temp = default_value;

		for (byte b : arrRelay) {
			if (b == value) {
				relay_temp = b;
				break;
			}
		}

		return relay_temp;
	}

	/**
	 * Returns the first matching position, so duplicates in a list resolve to the earliest entry.
	 */
	private int getIndex(int val, byte[] arrRelay, int defaultIndex) {
		int index = defaultIndex;

		for (int i = 0; i < arrRelay.length; i++) {
			if (val == arrRelay[i]) {
				index = i;
				break;
			}
		}

		return index;
	}

	private String[] getRelayArrays(byte[] relayArrays) {
		int nSize = relayArrays.length;
		String[] arrStr = new String[nSize];
		for (int i = 0; i < nSize; i++) {
			arrStr[i] = String.valueOf(relayArrays[i]);
		}

		return arrStr;
	}

	public static final int TPYE_OFF = 0;
	public static final int TPYE_TRADITION = 1;
	public static final int TPYE_ELECTROC = 2;

	/**
	 * The duration byte is signed, so values of 0x80 and above are negative, match neither branch
	 * and report off; any non-zero disable byte also reports off.
	 */
	public int getExtensionDoorbellType() {
		int type = TPYE_OFF;
		if (relay_3_disabled == 0) {
			if (relay_3_during == 0) {
				type = TPYE_TRADITION;
			} else if (relay_3_during > 0) {
				type = TPYE_ELECTROC;
			}
		}

		return type;
	}

	/**
	 * Off sets the disable byte to 1 and the duration to 0. Traditional enables with duration 0.
	 * Electronic enables with func_type cast to byte, without checking it against arrRelay3.
	 */
	public void setExtensionDoorbell(int selType, int func_type) {
		relay_3_disabled = (selType == TPYE_OFF ? (byte) 0x01 : (byte) 0x00);
		relay_3_during = (selType == TPYE_ELECTROC ? (byte) func_type : (byte) 0);
	}

}
