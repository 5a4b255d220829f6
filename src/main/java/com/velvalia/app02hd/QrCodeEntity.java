/*
 * Plain holder for camera data: a timestamp, a name, a password and camDid, exposed both as public
 * fields and through getters and setters.
 */
package com.velvalia.app02hd;

public class QrCodeEntity {
    public String timestamp      ;
    public String camName        ;
    public String camPassword    ;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCamName() {
        return camName;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    public String getCamDid() {
        return camDid;
    }

    public void setCamDid(String camDid) {
        this.camDid = camDid;
    }

    public String getCamPassword() {
        return camPassword;
    }

    public void setCamPassword(String camPassword) {
        this.camPassword = camPassword;
    }

    /**
     * Declared after the accessors but read and written by getCamDid and setCamDid like the other
     * fields.
     */
    public String camDid         ; //目标Did
}
