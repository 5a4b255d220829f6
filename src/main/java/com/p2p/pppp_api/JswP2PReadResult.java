/*
 * Holds the reusable state for readCamData: the parsed stream head, the type-specific heads, and
 * the data and temp buffers. The caller keeps one instance across reads. requestBuffer grows both
 * buffers on demand and never shrinks them, and dataSize reports the payload length of the last
 * read.
 */
package com.p2p.pppp_api;

import android.util.Log;

import com.p2p.extend.AVFrameHead;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Ex_AuthHead;

public class JswP2PReadResult {
    /**
     * Tier sizes used by requestBuffer; the smaller one also sizes the temp chunk buffer for
     * mid-size requests.
     */
    public static final int MAX_SIZE_IOCTRL_BUF = 5 * 1024;
    public static final int MAX_SIZE_DATA_BUF = 512 * 1024;

    /*JavaBean Format*/
    private final AVStreamIOHead pStreamIOHead = new AVStreamIOHead();
    private final AVIOCtrlHead stIOCtrlHead = new AVIOCtrlHead();
    private final Ex_AuthHead stAuthHead = new Ex_AuthHead();
    private final AVFrameHead stFrameHead = new AVFrameHead();
    private byte[] dataBuf = null;
    private int bufSize = 0;
    private int dataSize = 0;
    private byte[] tempBuf = null;

    public AVStreamIOHead getpStreamIOHead() {
        return pStreamIOHead;
    }

    public AVIOCtrlHead getStIOCtrlHead() {
        return stIOCtrlHead;
    }

    public Ex_AuthHead getStAuthHead() {
        return stAuthHead;
    }

    public byte[] getDataBuf() {
        return dataBuf;
    }

    public int getBufSize() {
        return bufSize;
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    /**
     * Allocates only when nNeedSize exceeds the current size, replacing both buffers without
     * copying their old contents. E.g. a need of 6000 with a 5120-byte buffer yields a 512 KiB
     * data buffer but a 5120-byte temp buffer, so readToBuffer reads in chunks. Needs of 524288 or
     * more get exact-size buffers.
     */
    public void requestBuffer(int nNeedSize) {
        if (nNeedSize > bufSize) {
            if (nNeedSize < MAX_SIZE_IOCTRL_BUF) {
                dataBuf = new byte[MAX_SIZE_IOCTRL_BUF];
                tempBuf = new byte[MAX_SIZE_IOCTRL_BUF];
                bufSize = MAX_SIZE_IOCTRL_BUF;
            } else if (nNeedSize < MAX_SIZE_DATA_BUF) {
                dataBuf = new byte[MAX_SIZE_DATA_BUF];
                tempBuf = new byte[MAX_SIZE_IOCTRL_BUF];
                bufSize = MAX_SIZE_DATA_BUF;
            } else {
                dataBuf = new byte[nNeedSize];
                tempBuf = new byte[nNeedSize];
                bufSize = nNeedSize;
            }
            Log.d("JswReadbuffer","Buffersize="+bufSize);
        }
    }

    public byte[] getTempBuf() {
        return tempBuf;
    }

    public AVFrameHead getStFrameHead() {
        return stFrameHead;
    }
}
