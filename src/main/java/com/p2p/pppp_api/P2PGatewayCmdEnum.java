package com.p2p.pppp_api;

/**
 * IOS和安卓应程的协议代码
 */
public enum  P2PGatewayCmdEnum {
    /**  IOS->设备,认证信息 */
    AUTH_INFO(0x01),
                                 /**  设备->IOS,回应信息 */
    AUTH_RESP(0x02),            
                                 /**  设备->IOS,报文要求 */
    AUTH_REQ(0x03),           
                                 /**  设备->IOS,认证成功 */
    AUTH_OK(0x04),
                                 /**  设备->IOS,认证失败 */
    AUTH_NOTOK(0x05),
                                 /**  IOS->设备,IOS呼叫设备后的下一个动作 */
    NEXTACTION(0x06),
                                 /**  设备->IOS, 状态信息 */
    STATUS(0x07),
                                 /** IOS->设备, 命令报文 */
    COMMAND(0x11),



    /** 设备->IOS,json重封包 */
    DEVICEJSONTREE(0x12),
    /** IOS->设备, AES KEY */
    AESKEY(0x13),
    /**  设备->IOS, AESKEY回应报文,带返回值 */
    AESKEY_RSP(0x14),
    /**  IOS->设备, 固件升级请求命令 */
    UPGRADE_REQ(0x15),
    /**  设备->IOS, 固件升级请求命令返回 */
    UPGRADE_RSP(0x16),
    /**  设备->IOS, 固件升级完成 */
    UPGRADE_DOWNLOAD_COMPLETED(0x17),
    /**  设备->IOS, 固件升级失败 */
    UPGRADE_DOWNLOAD_ERROR(0x18),
    /**  设备->IOS, 固件开始升级 */
    UPGRADE_START(0x19);
    /**
     * Each command code is narrowed to a byte, so all values must stay within 0 to 0x7f to keep
     * their sign.
     */
    private final byte type;

    private P2PGatewayCmdEnum(int t)
    {
        type = (byte) t;
    }

    public byte getType()
    {
        return this.type;

    }
}
