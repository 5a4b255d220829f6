package com.velvalia.app02hd.dev.beans;

/**
 * One recorded event of a camera: its start time (UTC ms), its type, and whether its video has
 * been downloaded to the phone.
 */
public class HistoryEventInfo {
    private long utcTime;
    private byte eventType;
    private boolean dl;

    /**
     * There are no setters, so the download flag is fixed and a new instance is needed once the
     * video is fetched.
     */
    public HistoryEventInfo(long utcTime, byte eventType, boolean dl) {
        this.utcTime = utcTime;
        this.eventType = eventType;
        this.dl = dl;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public byte getEventType() {
        return eventType;
    }

    public boolean isDL() {
        return dl;
    }
}
