/*
 * Wraps a firmware version as a private copy of a byte array, optionally reversed at creation, and
 * compares two versions byte by byte from index 0.
 */
package com.p2p.extend;

/**
 * 设备端返回固件版本号的封装类
 */
public class FWVersion implements Comparable<FWVersion>{

	/** 当格式不一致时，返回 0 （数组长度不相等）*/
	public static final int COMPARE_INCONSISTENT_FORMAT = 0;
	public static final int COMPARE_SAME = 0;
	public static final int COMPARE_NEW = 1;
	public static final int COMPARE_OLD = 2;
	
	private byte[] data;
	
	public static FWVersion create(boolean order, byte[] data) {
		// Null or empty input gives null instead of an object.
		if (data == null || data.length <= 0) {
			return null;
		} else {
			return new FWVersion(order, data);
		}
	}
	
	/**
	 * 构造函数
	 * @param isReverse 翻转数组
	 * @param data
	 */
	private FWVersion(boolean isReverse, byte[] data) {
		this.data = data.clone();
		// Reversal swaps bytes from both ends toward the middle, so {5, 2, 1} is stored as {1, 2,
		// 5}.
		if (isReverse) {
			int len = this.data.length/2;
			for (int i=0; i<len; i++) {
				byte t = this.data[i];
				this.data[i] = this.data[(this.data.length-1)-i];
				this.data[(this.data.length-1)-i] = t;
			}
		}
	}
	
	/**
	 * Returns 1 when this version is newer and 2 when it is older, never a negative value; equals
	 * here is identity, and differing lengths also give 0. Bytes compare as signed values, so 0x80
	 * counts below 0x01; {1,2,5} against {1,3,0} gives 2 at index 1.
	 */
	@Override
	public int compareTo(FWVersion another) {
		if (equals(another)) {
			//两个引用地址相同，返回一致
			return COMPARE_SAME;
		}
		if (data.length != another.data.length) {
			return COMPARE_INCONSISTENT_FORMAT;
		} else {
			for (int i=0; i<data.length; i++) {
				if (data[i] > another.data[i]) {
					return COMPARE_NEW;
				} else if (data[i] < another.data[i]) {
					return COMPARE_OLD;
				}
			}
			return COMPARE_SAME;
		}
	}
	
	@Override
	public String toString() {
		String s = " data[" + String.valueOf(data[0]);
		for (int i=1; i<data.length; i++) {
			s += ", " + String.valueOf(data[i]);
		}
		s = s + "]";
		return getClass().getName() + "@" + Integer.toHexString(hashCode()) + s;
	}
}
