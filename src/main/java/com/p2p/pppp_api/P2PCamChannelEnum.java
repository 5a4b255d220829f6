package com.p2p.pppp_api;

/**
 * 通道定义
 */
public enum  P2PCamChannelEnum {
    IOCTRL(0),

    AVDATA_DtoC(1),//Flow direction is from d to c
    AVDATA_CtoD(2),//Flow direction is from c to d
    PLAYBACK_DtoC(3),
    DOWNLOAD_DtoC(4);

    /**
     * Channel number passed to PPPP read and write calls.
     */
    private final byte type;

    /**
     * Values are cast to byte, so each must fit in one byte.
     */
    P2PCamChannelEnum(int type) {
        this.type = (byte)type;
    }

    public byte getType() {
        return type;
    }

}
