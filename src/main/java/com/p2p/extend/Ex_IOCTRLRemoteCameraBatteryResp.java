/*
 * Parses a camera battery status from the first three bytes of a response. It rebuilds a 16-byte
 * packet with the same three bytes followed by zeros.
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLRemoteCameraBatteryResp {

    public static final int LEN_HEAD = 16;
    public static final int STATUS_CHARGING = 1;
    private int channel = 0;
    private int capacity = 0;
    private int chargeState = 0;

    public Ex_IOCTRLRemoteCameraBatteryResp(byte[] resp) {

        setData(resp);
    }

    public void setData(byte[] resp) {

        // Each byte is masked with 0xFF, so values read as 0..255; for example, (byte) 0xC8
        // becomes 200.
        channel = resp[0] & 0xFF;

        capacity = resp[1] & 0xFF;

        chargeState = resp[2] & 0xFF;
    }

    public byte[] getData() {

        byte[] data = new byte[LEN_HEAD];
        Arrays.fill(data, (byte) 0x00);

        data[0] = (byte) channel;
        data[1] = (byte) capacity;
        data[2] = (byte) chargeState;

        return data;
    }

    public int getChannel() {

        return channel;
    }

    public int getCapacity() {

        return capacity;
    }

    public int getChargeState() {

        return chargeState;
    }

    public boolean isCharging() {

        // Only state 1 counts as charging.
        return chargeState == STATUS_CHARGING;
    }
}
