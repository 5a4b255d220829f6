/*
 * Callbacks the Google Drive module uses to report token setup, folder and file listing, and
 * download progress, completion and failure.
 */
package com.zenrelin.googledrive;

import java.util.List;

public interface OnJswDriveListener {
	public void OnInitSuccess();
	public void OnInitFail();
	public void OnGetFolderSuccess(List<JswDriveFolderInfo> folderInfo);
	public void OnGetFolderFail();
	public void OnGetFileSuccess(List<JswDriveFileInfo> fileInfo);
	public void OnGetFileFail();
	public void OnDownloadProgress(int per);
	public void OnDownloadFinish(String fileName);
	public void OnDownloadFail();
}
