/*
 * Mutable holder that pairs a device ID with its password and an auto-login flag. All three fields
 * are public and also have plain getters and setters, so callers can change them either way.
 */
package com.velvalia.app02hd;

/**
 * 描述：存储设备和密码
 */
public class DevAdminPasswordEntity {
    public String devDid;
    public String devPassword;
    public boolean isAutoLogin;

    public DevAdminPasswordEntity(String devDid, String devPassword, boolean isAutoLogin) {
        this.devDid = devDid;
        this.devPassword = devPassword;
        this.isAutoLogin = isAutoLogin;
    }

    public String getDevDid() {
        return devDid;
    }

    public void setDevDid(String devDid) {
        this.devDid = devDid;
    }

    public String getDevPassword() {
        return devPassword;
    }

    public void setDevPassword(String devPassword) {
        this.devPassword = devPassword;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        isAutoLogin = autoLogin;
    }
}
