package com.p2p.extend;

public class Ex_IOCTRLSetWifiReq {

    public static final int LEN_HEAD = 72;

    /**
     * 封包 IOTYPE_USER_IPCAM_SETWIFI_REQ 的字节数组
     * @param ssid WIFI名称
     * @param mode WIFI模式
     * @param enctype WIFI加密类型
     * @param pwd WIFI密码
     * @return IOTYPE_USER_IPCAM_SETWIFI_REQ的字节数组
     */
    public static byte[] toBytes(byte[] ssid, byte mode, byte enctype, byte[] pwd) {
        byte[] hdl_handle = new byte[LEN_HEAD];
        // SSID fills bytes 0..31 with at most 31 copied, leaving a zero terminator; a null ssid or
        // pwd throws.
        System.arraycopy(ssid, 0, hdl_handle, 0, ssid.length > 31 ? 31 : ssid.length);
        hdl_handle[32] = mode;
        hdl_handle[33] = enctype;
        // Bytes 34..35 stay zero; the password slot starts at 36 and is capped at 31 bytes.
        System.arraycopy(pwd, 0, hdl_handle, 36, pwd.length > 31 ? 31 : pwd.length);
        return hdl_handle;
    }
}
