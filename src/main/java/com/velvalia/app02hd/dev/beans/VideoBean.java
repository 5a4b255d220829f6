package com.velvalia.app02hd.dev.beans;

/**
 * The time span one recorded clip covers on the time ruler, UTC ms.
 */
public class VideoBean {
    private final long startTime;
    private final long endTime;

    /**
     * TimeRulerView draws every clip at least 2 px wide, so a zero-length span still shows.
     */
    public VideoBean(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
