package com.zenrelin.googledrive;

/**
 * Common contract for drive backends; results arrive through OnJswDriveListener rather than return
 * values, except deleteFile.
 */
public interface JswBaseDriveApi {
    //try inital drive account with token
    public void initDrive(String token);
    //unitialize drive account
    public void unInitDrive();
    //get all folders in the drive
    public void getDriveFolders();
    //get drive files in the drive
    public void getDriveFiless(JswDriveFolderInfo folderInfo);
    //start download the file
    public void startDownload(String folderName, JswDriveFileInfo fileInfo);
    //stop download the file
    public void stopDownload();
    //delete the file in drive
    public boolean deleteFile(String fileID);
    //set for listener 
    public void setListener(OnJswDriveListener listener); 
}
