/*
 * Decodes a removal result as three little-endian 32-bit integers (result, removed files, removed
 * folders) read from data at offset.
 */
package com.p2p.extend;

public class Ex_IOCTRLRemoveEventResp {

	public static final int LEN_HEAD = 0x10;

	int result = 1; 			/* 1: 成功， 0:失败 */
	int RemovedFiles = 0; 		/* 删除的文件个数 */
	int RemovedDirs = 0; 		/* 删除的文件夹个数 */

	private void reset() {
		result = 1;
		RemovedFiles = 0;
		RemovedDirs = 0;
	}

	public void setData(byte[] data, int offset) {
		// Null or under-16-byte input restores the defaults: result 1 and both counts 0. The check
		// looks only at the array length, so callers must make sure offset + 12 bytes exist.
		if (data == null || data.length < LEN_HEAD) {
			reset();
			return;
		}
		result = (data[offset + 3] & 0xFF) << 24
				| (data[offset + 2] & 0xFF) << 16
				| (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
		offset += 4;
		RemovedFiles = (data[offset + 3] & 0xFF) << 24
				| (data[offset + 2] & 0xFF) << 16
				| (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
		offset += 4;
		RemovedDirs = (data[offset + 3] & 0xFF) << 24
				| (data[offset + 2] & 0xFF) << 16
				| (data[offset + 1] & 0xFF) << 8 | (data[offset] & 0xFF);
	}

	public int getResult() {
		return result;
	}

	public int getRemovedFiles() {
		return RemovedFiles;
	}
	
	public int getRemovedDirs(){
		return RemovedDirs;
	}

}
