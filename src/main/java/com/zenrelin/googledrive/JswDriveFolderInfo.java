package com.zenrelin.googledrive;

/**
 * A folder on a cloud drive: its title and the drive's id for it (Dropbox has no ids and passes
 * "NULL"); JswDriveFileInfo adds what a file has on top.
 */
public class JswDriveFolderInfo {
    /**
     * The id may be the text "NULL" rather than null, so test it by value.
     */
    private String title;
    private String id;

    public JswDriveFolderInfo(String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
