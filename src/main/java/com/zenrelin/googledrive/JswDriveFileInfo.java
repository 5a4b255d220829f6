/*
 * Describes one downloadable drive file. The folder base class keeps its title and id, and this
 * class adds a download URL, a thumbnail URL and an image or video type.
 */
package com.zenrelin.googledrive;

public class JswDriveFileInfo extends JswDriveFolderInfo{
    //Url for download this file
    private String downloadUrl;
    //Url for file thumb nail
    private String thumbUrl;
    //Types of file
    private JswDriveFileEnum type;

    /**
     * Stores each argument as given, null included; the Dropbox module always passes an empty
     * thumbnail URL.
     */
    public JswDriveFileInfo(String title, String id, String downloadUrl, String thumbUrl,JswDriveFileEnum type) {
        super(title, id);
        setDownloadUrl(downloadUrl);
        setType(type);
        setThumbUrl(thumbUrl);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public JswDriveFileEnum getType() {
        return type;
    }

    public void setType(JswDriveFileEnum type) {
        this.type = type;
    }
    
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
