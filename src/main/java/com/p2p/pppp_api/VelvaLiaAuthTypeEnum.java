/*
 * Authentication message stages, each mapped to a one-byte wire code through getType.
 */
package com.p2p.pppp_api;

/*
 * 认证类型
 */
public enum  VelvaLiaAuthTypeEnum {
    AUTH_TYPE_UNKN(0),
    AUTH_TYPE_REQ(1),
    AUTH_TYPE_RESP(2),
    AUTH_TYPE_OK(3),
    AUTH_TYPE_FAILED(4);

    private final byte type;

    VelvaLiaAuthTypeEnum(int type) {
        this.type = (byte)type;
    }

    public byte getType() {
        return type;
    }
}
