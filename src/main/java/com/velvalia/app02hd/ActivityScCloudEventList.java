/*
 * Lists the camera's files in its drive folder and lets the user open or delete them. Loading is a
 * chain of drive callbacks: onCreate initialises the drive with the binding's token, OnInitSuccess
 * asks for folders, OnGetFolderSuccess picks the folder titled with the camera's m_devID and asks
 * for its files, and OnGetFileSuccess fills the list. Opening reuses a copy already under the
 * camera's storage path, or downloads one first behind a progress dialog. The files list and the
 * adapter hold entries in the same order, so a list position indexes both.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.util.IntentUtils;
import com.velvalia.P2PDev;
import com.zenrelin.googledrive.DriveObject;
import com.zenrelin.googledrive.JswDriveFileEnum;
import com.zenrelin.googledrive.JswDriveFileInfo;
import com.zenrelin.googledrive.JswDriveFolderInfo;
import com.zenrelin.googledrive.JswDriveManager;
import com.zenrelin.googledrive.OnJswDriveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud tab of a camera's events: the clips and pictures the camera stored in the cloud drive
 * it is bound to (the folder named after its DID). A tap downloads one to the phone and opens it;
 * a long tap deletes it from the drive.
 */
public class ActivityScCloudEventList extends BaseOmgActivity implements OnJswDriveListener {

	private P2PDev m_curCamera = null;
	private JswDriveManager driveManager = null;
	/**
	 * Kept in step with the adapter by showFiles; the click handlers read it by the tapped
	 * position.
	 */
	private final List<JswDriveFileInfo> files = new ArrayList<JswDriveFileInfo>();
	private ArrayAdapter<String> adapter;
	private TextView txtEmpty;
	private ProgressDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_cloud_eventlist);

		// An index of -1 (no extra) or one past the end of ms_devs leaves m_curCamera null.
		int index = getIntent().getIntExtra("P2PDev_index", -1);
		DriveObject drive = (DriveObject) getIntent().getSerializableExtra("DriveObject");
		if (index >= 0 && index < ActivityMain.ms_devs.size())
			m_curCamera = ActivityMain.ms_devs.get(index);

		txtEmpty = (TextView) findViewById(R.id.txt_filter);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView listView = (ListView) findViewById(R.id.lstEventList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			confirmDelete(files.get(position));
			return true;
		});

		if (m_curCamera != null)
			((TextView) findViewById(R.id.txt_system_name)).setText(m_curCamera.getCam_name() + "(" + m_curCamera.m_devID + ")");
		// only a bound drive has a folder to list; the drives' app keys are not in the project,
		// the binding's token is what lets the drive be read
		if (m_curCamera != null && drive != null && drive.getBindingType() == DriveObject.DID_BIND)
			driveManager = JswDriveManager.getInstatnce(getApplicationContext(), drive.getBindingDrive(), "", "");
		// Reached when the camera is missing, the drive object is absent or its binding type is
		// not DID_BIND.
		if (driveManager == null) {
			txtEmpty.setText(R.string.txtCloudNull);
			return;
		}
		txtEmpty.setText(R.string.tips_waiting);
		driveManager.setListener(this);
		// The listener is set before initDrive so the init result reaches OnInitSuccess or
		// OnInitFail.
		driveManager.initDrive(drive.getDriveToken());
	}

	@Override
	protected void onDestroy() {
		// Stops a running download and detaches the listener before the activity goes away.
		if (driveManager != null) {
			driveManager.stopDownload();
			driveManager.setListener(null);
		}
		super.onDestroy();
	}

	private File localFile(JswDriveFileInfo file) {
		// Example: a video titled "clip" maps to "clip.mp4" under getStoragePath(), while
		// "clip.mp4" keeps its name; every non-video type is saved as ".jpg".
		String ext = file.getType() == JswDriveFileEnum.VIDEO ? ".mp4" : ".jpg";
		// Google Drive titles carry their extension, Dropbox names don't
		return new File(m_curCamera.getStoragePath() + file.getTitle() + (file.getTitle().endsWith(ext) ? "" : ext));
	}

	private void open(JswDriveFileInfo file) {
		File local = localFile(file);
		// A file already on the phone opens at once, with no download.
		if (local.exists()) {
			view(local.getPath());
			return;
		}
		// Creates the camera's storage folder if needed so the download has somewhere to write.
		local.getParentFile().mkdirs();
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setTitle(file.getType() == JswDriveFileEnum.VIDEO ? R.string.dialog_video_download : R.string.dialog_photo_download);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// the drive modules take the file to write as the download's "folder name"
		driveManager.startDownload(local.getPath(), file);
	}

	private void view(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type follows the file name: a ".mp4" path opens as video, any other path as an
		// image.
		intent.setDataAndType(IntentUtils.getFileUri(this, new File(path)), path.endsWith(".mp4") ? "video/*" : "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	private void confirmDelete(final JswDriveFileInfo file) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setMessage(R.string.tips_del_events)
				.setPositiveButton(R.string.btn_yes, (dialog, which) -> new Thread(() -> {
					// deleteFile runs on a new thread, and the list change or the failure toast is
					// posted back to the UI thread, where the adapter and Toast belong.
					if (driveManager.deleteFile(file.getId()))
						runOnUiThread(() -> {
							files.remove(file);
							showFiles();
						});
					else
						runOnUiThread(() -> Toast.makeText(this, R.string.toast_systembusy, Toast.LENGTH_SHORT).show());
				}).start())
				.setNegativeButton(R.string.btn_no, null)
				.show();
	}

	private void showFiles() {
		adapter.clear();
		for (JswDriveFileInfo f : files)
			adapter.add(f.getTitle());
		// An empty list shows the no-event text; otherwise the hint is cleared.
		txtEmpty.setText(files.isEmpty() ? getText(R.string.toast_search_no_event) : "");
	}

	@Override
	public void OnInitSuccess() {
		driveManager.getDriveFolders();
	}

	@Override
	public void OnInitFail() {
		runOnUiThread(() -> txtEmpty.setText(R.string.txtCloudNull));
	}

	@Override
	public void OnGetFolderSuccess(List<JswDriveFolderInfo> folderInfo) {
		for (JswDriveFolderInfo folder : folderInfo)
			if (folder.getTitle().equals(m_curCamera.m_devID)) {
				// Only the first folder whose title equals the camera's m_devID is listed.
				driveManager.getDriveFiless(folder);
				return;
			}
		// With no matching folder, an empty list goes through the normal path so the no-event text
		// shows.
		OnGetFileSuccess(new ArrayList<JswDriveFileInfo>());
	}

	@Override
	public void OnGetFolderFail() {
		runOnUiThread(() -> txtEmpty.setText(R.string.toast_systembusy));
	}

	@Override
	public void OnGetFileSuccess(final List<JswDriveFileInfo> fileInfo) {
		// The swap of files and the adapter refresh are posted to the UI thread together, so
		// positions stay aligned.
		runOnUiThread(() -> {
			files.clear();
			files.addAll(fileInfo);
			showFiles();
		});
	}

	@Override
	public void OnGetFileFail() {
		// A failed file listing shows the same busy text as a failed folder listing.
		OnGetFolderFail();
	}

	@Override
	public void OnDownloadProgress(int per) {
		// downloadDialog is null until the first download starts, hence the checks here and below.
		if (downloadDialog != null)
			downloadDialog.setProgress(per);
	}

	@Override
	public void OnDownloadFinish(String fileName) {
		if (downloadDialog != null)
			downloadDialog.dismiss();
		// Opens the finished file the same way open does for a copy already on the phone.
		view(fileName);
	}

	@Override
	public void OnDownloadFail() {
		if (downloadDialog != null)
			downloadDialog.dismiss();
		Toast.makeText(this, R.string.tips_save9, Toast.LENGTH_SHORT).show();
	}
}
