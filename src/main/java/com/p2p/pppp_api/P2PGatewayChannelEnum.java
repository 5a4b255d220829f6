/*
 * Gives each gateway channel a one-byte code, stored once at construction and read back through
 * getType.
 */
package com.p2p.pppp_api;

public enum P2PGatewayChannelEnum {
	IOCTRL(0x00),
	DATA(0x02),
	FILE(0x03),
	MAX(0x0a);

    private final byte type;

    private P2PGatewayChannelEnum(int t)
    {
        type = (byte) t;
    }

    public byte getType()
    {
        return this.type;

    }
}
