package com.velvalia.app02hd.dev;

/**
 * The newer history screen's presenter: the same as HistoryPresent, and a download the screen
 * gave up waiting for can be dropped, and an event is chosen by its place in the list.
 */
public class HistoryNewPresent extends HistoryPresent {

    /** Loads the clip of the event at this place in the list. */
    public void startDownload(int position) {
        // A position outside the list throws.
        startDownload(getList().get(position));
    }

    /** The clip took too long: its download stops and choosing it again loads it again. */
    public void downloadFail() {
        stopDownload();
        // Forgetting the choice lets the same event pass the check in startDownload again.
        cleanSelectBuffer();
    }
}
