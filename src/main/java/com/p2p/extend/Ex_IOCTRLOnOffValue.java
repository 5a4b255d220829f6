package com.p2p.extend;

/**
 * Eight single-byte flags from the device; note byte 7 is the snapshot mask although its field is
 * declared second.
 */
public class Ex_IOCTRLOnOffValue {

    public static final int LEN_HEAD = 8;
    public static final byte STATUS_DISABLED = 0X00;
    public static final byte STATUS_ENABLED = 0X01;
    /**
     * Snapshot values are bit flags and may be combined in bEmailWithJPEG.
     */
    public static final byte SNAPSHOT_NONE = 0X00;
    public static final byte EMAIL_WITH_SNAPSHOT = 0X01;
    public static final byte REALTIME_SNAPSHOT = 0X02;
    public static final byte CALLING_WITH_SNAPSHOT = 0X04;
    public static final int REC_OW_OFF = 0x00;
    public static final int REC_OW_BY_SD = 0x01;
    public static final int REC_OW_3DAY = 0x02;
    public static final int REC_OW_7DAY = 0x03;
    public static final int REC_OW_30DAY = 0x04;
    private byte bEmailAlert = 0x00;
    private byte bEmailWithJPEG = 0x00;
    private byte bEventNotify = 0x00;
    private byte bManualRecStatus = 0x00;
    private byte bAutoDelRec = 0x00;
    //Is Device connected your Android phone/Pad ?
    private byte bSoftAP = 0x00;
    private byte bSdStatus = 0x00;
    private byte bWiFiEnable = 0x00;

    public void reset() {

        bEmailAlert = 0x00;
        bEmailWithJPEG = 0x00;
        bEventNotify = 0x00;
        bManualRecStatus = 0x00;
        bAutoDelRec = 0x00;
        bSoftAP = 0x00;
        bSdStatus = 0x00;
        bWiFiEnable = 0x00;
    }

    /**
     * Expects at least 8 bytes; a null or shorter array throws instead of resetting.
     */
    public void setData(byte[] bytes) {

        bEmailAlert = bytes[0];
        bEventNotify = bytes[1];
        bManualRecStatus = bytes[2];
        bAutoDelRec = bytes[3];
        bSoftAP = bytes[4];
        bSdStatus = bytes[5];
        bWiFiEnable = bytes[6];
        bEmailWithJPEG = bytes[7];
    }

    public boolean isEmailAlertEnabled() {

        //1:set motionDetection enabled email with snapshot
        //0, set motionDetectionForEamil disabled
        return bEmailAlert != 0x00;
    }

    public boolean isSnapshotRealtimeEnabled() {

        //bEmailWithJPEG: 0-disabled 1-email with snapshot 2-realtime snapshot (3-action both)
        return (bEmailWithJPEG & REALTIME_SNAPSHOT) > 0;
    }

    public boolean isCallingWithSnapshotEnabled() {

        return (bEmailWithJPEG & CALLING_WITH_SNAPSHOT) > 0;
    }

    public boolean isEventNotifyEnabled() {

        //1:set motionDetection enabled email event notification
        //0, set motionDetectionForEamil Disabled
        return bEventNotify != 0x00;
    }

    public boolean isManualRecStatusEnabled() {

        //1:set Manual REC Status enable
        //0, set Manual REC Status disable
        return bManualRecStatus != 0x00;
    }

    public int getAutoDelRec() {

        return bAutoDelRec;
    }

    /**
     * The byte is signed, so values of 0x80 and above count as disabled here but enabled in
     * getAutoDelRecSetting.
     */
    public boolean isAutoDelRecEnabled() {

        //1: cycle recording
        //0: first in first out, if disk quota exceeded and then overwrite the early used space for the new coming data stream.
        return bAutoDelRec > 0;
    }

    /**
     * Returns the raw REC_OW_* value rather than a boolean despite the name.
     */
    public int isAutoDelRecKeepDay() {

        return bAutoDelRec;
    }

    public boolean isSoftAPConnected() {

        return bSoftAP != 0x00;
    }

    public boolean isEmailWithJPEG() {

        return (bEmailWithJPEG & EMAIL_WITH_SNAPSHOT) > 0;
    }

    public void setManualRecEnabled(boolean enabled) {

        bManualRecStatus = (byte) ((enabled) ? 0x01 : 0x00);
    }

    public void setAutoDelRes(boolean resid) {

        // Only writes 0 or 1, so any REC_OW_3DAY and higher setting is replaced by REC_OW_BY_SD.
        bAutoDelRec = (byte) ((resid) ? 0x01 : 0x00);
    }

    public boolean getEmailAlertSetting() {

        //1:email alert
        //0:not
        return (bEmailAlert) != 0x00;
    }

    public boolean getEventNotifySetting() {

        //1:email alert + send video/snapshot
        //0:not;
        return (bEventNotify) != 0x00;
    }

    public boolean getManuRecStatusSetting() {

        //1:Manual REC Status enable
        //0:Manual REC Status disable
        return (bManualRecStatus) != 0x00;
    }

    public boolean getAutoDelRecSetting() {

        //1:cycle recording
        //0:first in first out
        return (bAutoDelRec) != 0x00;
    }

    public boolean getSoftAPSetting() {

        return (bSoftAP) != 0x00;
    }

    public boolean getSdStatus() {

        return (bSdStatus) != 0x00;
    }

    public boolean isWiFiEnabled() {

        //1:open WiFi
        //0:close WiFi
        return (bWiFiEnable) != 0x00;
    }
}
