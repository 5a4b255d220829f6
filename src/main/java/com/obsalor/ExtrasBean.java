/*
 * Holds the fields of a push message's extra JSON, which Gson fills. Each field name matches its
 * JSON key, except googleSentTime, which is mapped from the dotted key google.sent_time. The
 * receiver reads cam_index and event_type to decide how to handle the message.
 */
package com.obsalor;

import com.google.gson.annotations.SerializedName;

public class ExtrasBean {

    private int cam_index;
    private String device_type;
    private int event_type;
    @SerializedName("google.sent_time")
    private int googleSentTime;

    public int getCam_index() {
        return cam_index;
    }

    public void setCam_index(int cam_index) {
        this.cam_index = cam_index;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public int getEvent_type() {
        return event_type;
    }

    public void setEvent_type(int event_type) {
        this.event_type = event_type;
    }

    public int getGoogleSentTime() {
        return googleSentTime;
    }

    public void setGoogleSentTime(int googleSentTime) {
        this.googleSentTime = googleSentTime;
    }
}
