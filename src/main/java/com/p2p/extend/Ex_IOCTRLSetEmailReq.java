/*
 * Collects SMTP server, port, SSL flag, login and recipient through setters, then getBytes packs
 * them into a zero-filled 264-byte request at fixed offsets. Setters skip null strings, so a field
 * keeps its previous value, which starts as an empty string (or port 25).
 */
package com.p2p.extend;

import java.util.Arrays;

public class Ex_IOCTRLSetEmailReq {

    public static final int LEN_HEAD = 264;

    String smtp_svr = "";
    int smtp_port = 25;
    byte bSSL = (byte) 0x00;
    String username = "";
    String password = "";
    String receiver_email = "";

    public void setSmtpSvr(String smtp_svr, int smtp_port){
        if (smtp_svr != null)
            this.smtp_svr = smtp_svr;
        this.smtp_port = smtp_port;
    }

    public void setUserPwd(String username, String password){
        if (username != null)
        this.username = username;

        if (password != null)
        this.password = password;
    }

    public void setSSL(boolean bSSL){
        if (bSSL)
            this.bSSL = (byte) 0x01;
        else
            this.bSSL = (byte) 0x00;
    }

    public void setReceiver(String receiver_email){
        if (receiver_email != null)
            this.receiver_email = receiver_email;
    }

    /**
     * Each string is encoded with the platform default charset and copied at most one byte short
     * of its slot, so at least one zero byte follows it: server 0-63, port 64-67, SSL 68, user
     * 72-151, password 152-183, recipient 184-263. A 70-byte server name keeps only its first 63
     * bytes.
     */
    public byte[] getBytes(){

        byte[] hdl_handle = new byte[LEN_HEAD];
        Arrays.fill(hdl_handle, (byte) 0x00);

        byte[] temp = smtp_svr.getBytes();
        System.arraycopy(temp, 0, hdl_handle, 0, temp.length> 63?63:temp.length);

        System.arraycopy(Packet.intToByteArray_Little(this.smtp_port), 0,
                hdl_handle, 64, 4);

        hdl_handle[68] = this.bSSL;

        temp = this.username.getBytes();
        System.arraycopy(temp, 0, hdl_handle, 72, temp.length> 79?79:temp.length);

        temp = this.password.getBytes();
        System.arraycopy(temp, 0, hdl_handle, 152, temp.length> 31?31:temp.length);

        temp = this.receiver_email.getBytes();
        System.arraycopy(temp, 0, hdl_handle, 184, temp.length> 79?79:temp.length);

        return hdl_handle;
    }
}
