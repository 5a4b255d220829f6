/*
 * Screen for browsing a camera's recorded history by date, downloading a chosen clip and playing
 * it, and managing clips already downloaded. A single static HistoryNewPresent holds the data and
 * does the work. The activity registers itself as that presenter's listener, sends it user actions
 * (date picked, ruler moved, item tapped), and reacts to its callbacks. Each callback switches to
 * the UI thread with runOnUiThread before touching views. The required order is onCreate running
 * initView, then initParam, then initEvent, and then a simulated tap that opens the date picker.
 * The presenter's list and LiveData feed two horizontal lists and a time ruler.
 */
package com.velvalia.app02hd.dev;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.torriza.sighthd.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsatec.view.BaseActivity;
import com.velvalia.app02hd.dev.beans.DLFile;
import com.velvalia.app02hd.dev.beans.HistoryEventInfo;
import com.velvalia.app02hd.dev.beans.VideoBean;
import com.velvalia.app02hd.dev.views.MyMediaController;
import com.velvalia.app02hd.dev.views.TimeRulerView;
import com.velvalia.app02hd.dev.views.bean.OnBarMoveListener;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.util.IntentUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryNewActivity extends BaseActivity implements HistoryNewPresent.HistoryViewListener {
    private static final String TAG = "HistoryNewActivity";
    /**
     * Static, so one presenter outlives every instance of this activity and keeps its state;
     * onDestroy must detach the listener and clear shared lists.
     */
    public static final HistoryNewPresent present = new HistoryNewPresent();
    MyMediaController myMediaController;
    private ImageView ivSelectCam;
    private TextView motionMaskTvTitle;
    private RecyclerView recycle_videolist;
    RecyclerView recycle_videodl;
    private VideoListAdapter videoListAdapter;
    VideoDLAdapter videoDLAdapter;
    private ImageView selectDate;
    private TimeRulerView timeBar;
    VideoView player;
    private TextView tvdownload;
    private TextView tvData;
    private SeekBar seekBar;
    private RelativeLayout playlayout;
    private ProgressBar downloadprogress;
    private QMUITipDialog loading;
    /**
     * Dialog style passed to every QMUIDialog this screen creates.
     */
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private QMUIListPopup mListPopup;
    /**
     * False until the first date is picked; later picks call switchDateOperation before requesting
     * a new event list.
     */
    public boolean isSelectDate = false;
    /**
     * Main-thread handler used only to schedule and cancel timeoutRun.
     */
    private final Handler loadinghandler = new Handler();
    // Loading dialog timed out: report the download as failed
    private final Runnable timeoutRun = new Runnable() {
        @Override
        public void run() {
            // onDestroy nulls loading, so a timeout that fires after destruction exits here.
            if (loading == null) {
                return;
            }
            // Only a dialog still on screen after the delay counts as a failure; if a callback
            // already dismissed it, nothing is reported.
            if (loading.isShowing()) {
                Toast.makeText(HistoryNewActivity.this, getString(R.string.activity_history_text_4), Toast.LENGTH_SHORT).show();
                present.downloadFail();
            }
            loading.dismiss();
        }
    };
    /**
     * Playback position saved when status 3 suspends the player and restored by seekTo on status
     * 4, so playback resumes where it stopped.
     */
    private int bufferpos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_new);

        // initParam uses views and the loading dialog built here, and initEvent uses the adapter
        // and controller built in initParam, so this order must hold.
        initView();
        initParam();
        initEvent();
        // Opens the date picker at once, so the first event list is loaded only after the user
        // picks a date.
        selectDate.performClick();
    }

    private void initView() {
        motionMaskTvTitle = findViewById(R.id.motionMaskTvTitle);
        ivSelectCam = findViewById(R.id.ivSelectCam);
        selectDate = findViewById(R.id.selectdate);
        timeBar = findViewById(R.id.timeBar);
        tvData = findViewById(R.id.tvData);
        seekBar = findViewById(R.id.seekBar);
        player = findViewById(R.id.playTextureView);
        playlayout = findViewById(R.id.playlayout);
        tvdownload = findViewById(R.id.tv_download);
        downloadprogress = findViewById(R.id.pb_download);
        downloadprogress.setVisibility(View.GONE);
        // The ruler's initial zoom of 8.5 matches the middle of the seek bar range, because the
        // seek bar listener maps progress i to (i / 2) + 6.
        timeBar.closeMove();
        timeBar.onZoom(2, 8.5f);
        recycle_videolist = findViewById(R.id.recycle_videolist);
        recycle_videodl = findViewById(R.id.recycle_videodl);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recycle_videolist.setLayoutManager(manager);
        // Both lists scroll horizontally; the first gets its manager through setOrientation, the
        // second through the constructor.
        recycle_videodl.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setTipWord(getString(R.string.activity_history_text_1));
        // One loading dialog is built here and reused for every wait; it is shown and hidden,
        // never rebuilt.
        loading = builder.create();
        ((Button) findViewById(R.id.nav_back)).setOnClickListener(v -> {
            finish();
        });
    }

    private void initParam() {
        // The listener is set before registerEvent so callbacks caused by registration reach this
        // activity.
        present.setHistoryViewListener(this);
        // The adapter is built on the list object returned by present.getList(); onDestroy clears
        // it through getData().
        videoListAdapter = new VideoListAdapter(present.getList());
        recycle_videolist.setAdapter(videoListAdapter);
        Intent intent = getIntent();
        present.registerEvent(intent);
        myMediaController = new MyMediaController(this)
                .setPlayer(player)
                .setPlayerParent(playlayout)
                .setOtherViews(findViewById(R.id.topbar), findViewById(R.id.selectdate), findViewById(R.id.tool))
                .build();
        // Not cancelable, so only a presenter callback, a status change or timeoutRun can close
        // the wait dialog.
        loading.setCancelable(false);
    }

    private void initEvent() {
        motionMaskTvTitle.setOnClickListener(v -> {
            // Needs exactly two camera name entries. If both are empty, the no-camera dialog
            // closes the screen. If only one is set, there is nothing to switch to and the tap is
            // ignored. Only two non-empty names open the camera picker.
            if (present.getArrayCamName().size() != 2) return;
            if (TextUtils.isEmpty(present.getArrayCamName().get(0)) && TextUtils.isEmpty(present.getArrayCamName().get(1))) {
                loadNoCameraDialog();
                return;
            }
            if (!TextUtils.isEmpty(present.getArrayCamName().get(0)) && TextUtils.isEmpty(present.getArrayCamName().get(1))) {
                return;
            }
            if (TextUtils.isEmpty(present.getArrayCamName().get(0)) && !TextUtils.isEmpty(present.getArrayCamName().get(1))) {
                return;
            }
            selectCamPopups(v);
        });
        tvdownload.setOnClickListener(view -> {
            // The progress bar is shown only when the presenter accepts the download request.
            if (!present.downloadCurrentVideo()) return;
            if (downloadprogress.getVisibility() == View.GONE) {
                downloadprogress.setVisibility(View.VISIBLE);
            }
        });
        Observer<Integer> DLProgress = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer progress) {
                HistoryNewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is applied only while the bar is visible; a value of 100 hides
                        // it again, so the bar appears once per download.
                        if (downloadprogress.getVisibility() == View.VISIBLE) {
                            downloadprogress.setProgress(progress);
                            if (progress == 100) {
                                downloadprogress.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        };
        present.getDLProgress().observe(this, DLProgress);
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "onError: MediaPlayer");
                // The presenter drops its selected buffer on a playback error; returning false
                // lets VideoView handle the error in its default way.
                present.cleanSelectBuffer();
                return false;
            }
        });
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date from the device calendar.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(HistoryNewActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        if (isSelectDate)
                            present.switchDateOperation();
                        isSelectDate = true;
                        Log.i(TAG, "onDateSet: year:" + year + ",month:" + month + ",day:" + day);
                        // DatePicker gives a zero-based month, passed unchanged to the presenter;
                        // the two values it returns become the range of the event list request.
                        long[] calendarTime = present.getCalendarTime(year, month, day);
                        present.reqEventList(calendarTime[0], calendarTime[1], true, true);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Built once and shared by the ruler listener; the pattern has no year, so a label shows
        // only month, day and time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");

        timeBar.setOnBarMoveListener(new OnBarMoveListener() {
            @Override
            public void onMoveExceedEndTime() {

            }

            @Override
            public void onBarMoving(long l) {

            }

            @Override
            public void onBarMoveFinish(long l) {

                // Only a finished move updates the label and seeks; intermediate moving and drag
                // events are ignored.
                tvData.setText(simpleDateFormat.format(new Date(l)));
                present.seekTime(l);
            }

            @Override
            public void onDragBar(boolean b, long l) {

            }

            @Override
            public void onMaxScale() {

            }

            @Override
            public void onMoveExceedStartTime() {

            }

            @Override
            public void onMinScale() {

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Integer division turns progress into a zoom value: i = 5 gives 5 / 2 = 2, plus
                // 6, so 8; odd and even neighbours give the same zoom.
                timeBar.onZoom(2f, (i / 2) + 6);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
            }
        });
        videoListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                videoListAdapter.setClickPosition(position);
                // Cancels any pending timeout before a new download, so an earlier wait cannot
                // report this new request as failed.
                loadinghandler.removeCallbacks(timeoutRun);
                try {
                    present.startDownload(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Observer<List<DLFile>> dlListbserver = new Observer<List<DLFile>>() {
            @Override
            public void onChanged(@Nullable List<DLFile> list) {
                // A null value is ignored. An empty list shows the hint and hides the download
                // list, otherwise the reverse.
                if (list == null) return;
                if (list.size() == 0) {
                    findViewById(R.id.dl_hint).setVisibility(View.VISIBLE);
                    recycle_videodl.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.dl_hint).setVisibility(View.GONE);
                    recycle_videodl.setVisibility(View.VISIBLE);
                }
                // A new adapter and click listeners are built on every change of the list, so
                // selection highlight is lost after each update.
                videoDLAdapter = new VideoDLAdapter(list);
                videoDLAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            videoDLAdapter.setClickPosition(position);
                            // Tells the presenter a local file is playing, then plays it by file
                            // URI and marks the controller's download as finished, because the
                            // whole file is on disk.
                            present.playDownloadFile();
                            player.setVideoPath("file://" + ((DLFile) videoDLAdapter.getItem(position)).getPath());
                            Log.i(TAG, "onItemClick: " + ((DLFile) videoDLAdapter.getItem(position)).getPath());
                            myMediaController.setNewVideo(((DLFile) videoDLAdapter.getItem(position)).getPath());
                            myMediaController.setDownloadFinish(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                videoDLAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                        final String[] items = new String[]{
                                getString(R.string.activity_history_text_2), getString(R.string.activity_history_text_3)
                        };
                        // Menu item 0 shares the file and item 1 asks for confirmation before
                        // deleting it.
                        new QMUIDialog.MenuDialogBuilder(HistoryNewActivity.this)
                                .addItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 1:
                                                new QMUIDialog.MessageDialogBuilder(HistoryNewActivity.this)
                                                        .setTitle(getString(R.string.deletefile))
                                                        .setMessage(getString(R.string.deletefilehint, ((DLFile) videoDLAdapter.getItem(position)).getFileName()))
                                                        .addAction(android.R.string.cancel, new QMUIDialogAction.ActionListener() {
                                                            @Override
                                                            public void onClick(QMUIDialog dialog, int index) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .addAction(0, getString(R.string.btn_delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, (deleteDialog, index) -> {
                                                            // After deleting, updateDLList and refreshShowlist
                                                            // make the presenter rebuild both lists so the
                                                            // removed file leaves the screen.
                                                            File file = new File(((DLFile) videoDLAdapter.getItem(position)).getPath());
                                                            try {
                                                                file.delete();
                                                                Toast.makeText(HistoryNewActivity.this, R.string.deletegood, Toast.LENGTH_SHORT).show();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            present.updateDLList();
                                                            present.refreshShowlist();
                                                            deleteDialog.dismiss();
                                                        })
                                                        .create(mCurrentDialogStyle).show();
                                                break;
                                            case 0:
                                                // Shares the file from the list given to this
                                                // observer, the same list the adapter was built on.
                                                IntentUtils.shareVideo(HistoryNewActivity.this, new File(list.get(position).getPath()), "");
                                                break;
                                        }
                                        dialog.dismiss();
                                    }
                                }).create(mCurrentDialogStyle).show();
                        return false;
                    }
                });
                recycle_videodl.setAdapter(videoDLAdapter);
            }
        };
        present.getDllist().observe(this, dlListbserver);
        // Passes each clip duration the media controller reports on to the presenter.
        myMediaController.setListener(duration -> present.setVideoDuration(duration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes playback when the screen returns; onPause pauses it so video does not run in the
        // background.
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        if (loading != null)
            loading.dismiss();
        loading = null;
        // These lists belong to the shared static presenter, so they are cleared here or the next
        // instance starts with stale names and events.
        present.getArrayCamName().clear();
        videoListAdapter.getData().clear();
        // The listener is detached before unRegisterEvent so no callback reaches this destroyed
        // activity through the static presenter.
        present.setHistoryViewListener(null);
        present.unRegisterEvent();
        myMediaController.stop();
        if (player != null) {
            player.stopPlayback();
            // After stopPlayback and suspend the player field is nulled, so the onResume and
            // onPause null checks skip it.
            player.suspend();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * 无监控画面--Dialog
     */
    public void loadNoCameraDialog() {
        // With no camera to show, confirming closes both the dialog and this screen.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.liveview_portrait_text_2))
                .addAction(getText(R.string.btn_ok),
                        (dialog, index) -> {
                            dialog.dismiss();
                            finish();
                        }).create(mCurrentDialogStyle).show();
    }

    @Override
    public void onWaitProgress(boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading == null) {
                    return;
                }
                // Showing the dialog also arms a 10000 ms timeout; hiding it cancels that timeout
                // first so it cannot fire later.
                if (status) {
                    loading.show();
                    loadinghandler.postDelayed(timeoutRun, 10000);
                } else {
                    loadinghandler.removeCallbacks(timeoutRun);
                    loading.dismiss();
                }
            }
        });
    }

    @Override
    public void onDownloadStart(final String filename, final boolean isBuffer) {
        Log.i(TAG, "开始下载：" + filename + ",exist:" + isBuffer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When isBuffer is true the clip is played from storage and marked finished at
                // once. Otherwise the wait dialog is closed and playback starts without marking
                // the download finished; a later status 2 or 5 does that.
                if (isBuffer) {
                    try {
                        // The file URI is the camera's storage path with the file name appended
                        // directly, with no separator added here.
                        player.setVideoPath("file://" + present.getCamera().getStoragePath() + filename);
                        myMediaController.setNewVideo(present.getCamera().getStoragePath() + filename);
                        myMediaController.setDownloadFinish(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                    try {
                        player.setVideoPath("file://" + present.getCamera().getStoragePath() + filename);
                        Log.i(TAG, "run: url=" + present.getCamera().getStoragePath() + filename);
                        myMediaController.setNewVideo(present.getCamera().getStoragePath() + filename);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while starting playback of a file still downloading is
                        // reported to the user; the buffered branch only logs it.
                        onToast(getString(R.string.activity_history_text_5));
                    }

                }
            }
        });
    }

    @Override
    public void onToast(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoryNewActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onToast(int msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoryNewActivity.this, getString(msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onStatus(final int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    //视频激活暂停
                    case 3:
                        // The position is saved before suspend and restored in case 4. The old
                        // timeout is cancelled before a new 10000 ms one is armed, so only one is
                        // pending.
                        bufferpos = player.getCurrentPosition();
                        myMediaController.setPauseState(true);
                        player.suspend();
                        if (loading == null) {
                            return;
                        }
                        loadinghandler.removeCallbacks(timeoutRun);
                        loading.show();
                        loadinghandler.postDelayed(timeoutRun, 10000);
                        break;
                    // Status 1 closes the screen.
                    case 1:
                        finish();
                        break;
                    case 2:
                        // Status 2 marks the download finished, refreshes the downloaded list,
                        // hides the progress bar and refreshes the event list so the item shows as
                        // downloaded.
                        myMediaController.setDownloadFinish(true);
                        present.updateDLList();
                        if (downloadprogress.getVisibility() == View.VISIBLE) {
                            downloadprogress.setVisibility(View.GONE);
                        }
                        present.refreshShowlist();
                        break;
                    //视频激活播放
                    case 4:
                        // resume reopens the suspended player, and seekTo returns to the position
                        // saved by case 3.
                        player.resume();
                        player.seekTo(bufferpos);
                        if (loading == null) {
                            return;
                        }
                        loadinghandler.removeCallbacks(timeoutRun);
                        loading.dismiss();
                        break;
                    // Status 5 only marks the current download as finished.
                    case 5:
                        myMediaController.setDownloadFinish(true);
                        break;
                }
            }
        });
    }

    @Override
    public void onGetCamNameArrayEnd() {
        runOnUiThread(() -> {
            // Expects at least two name entries. If only the second camera has a name, index 1 is
            // selected and shown. If the first has one, its name is shown. The switch icon appears
            // only when both have names.
            if (TextUtils.isEmpty(present.getArrayCamName().get(0)) && !TextUtils.isEmpty(present.getArrayCamName().get(1))) {
                present.setM_camIndex(1);
                motionMaskTvTitle.setText(present.getArrayCamName().get(1));
            } else if (!TextUtils.isEmpty(present.getArrayCamName().get(0))) {
                motionMaskTvTitle.setText(present.getArrayCamName().get(0));
            }
            if (!TextUtils.isEmpty(present.getArrayCamName().get(0)) && !TextUtils.isEmpty(present.getArrayCamName().get(1))) {
                ivSelectCam.setVisibility(View.VISIBLE);
            } else {
                ivSelectCam.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Arms automatic selection: set after a ruler update that has events, it makes the next
     * onTimeBarUpdate select and download the newest event, then clears.
     */
    private boolean initDate = false;

    @Override
    public void onTimeBarUpdate(final List<VideoBean> listAll, final List<HistoryEventInfo> listPart) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the highlight before replacing the data so a stale position does not
                // highlight an unrelated row.
                videoListAdapter.setClickPosition(-1);
                videoListAdapter.setNewData(listPart);
                // Runs the download armed by the previous update. The first update with a full
                // list only positions the ruler; the following update then starts the last event
                // in listPart.
                if (initDate) {
                    initDate = false;
                    videoListAdapter.setClickPosition(listPart.size() - 1);
                    try {
                        present.startDownload(listPart.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null listAll means a list-only update. Otherwise the ruler gets its time slots
                // and, if listPart has events, moves to the last event's UTC time, seeks the
                // presenter there and arms initDate.
                if (listAll != null) {
                    long l;
                    timeBar.setVedioTimeSlot(listAll);
                    if (listPart.size() <= 0)
                        return;
                    l = listPart.get(listPart.size() - 1).getUtcTime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                    tvData.setText(simpleDateFormat.format(new Date(l)));
                    present.seekTime(l);
                    timeBar.setCurrentTimeMillis(l);
                    initDate = true;
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation is read from the requested orientation, not from newConfig; only an explicit
        // landscape request counts as landscape.
        boolean isPortrait = true;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
        myMediaController.switchOrientation(isPortrait);
        // Landscape enters full screen and portrait leaves it.
        fullScreen(!isPortrait);
    }

    public void fullScreen(boolean enable) {
        WindowManager.LayoutParams attributes;
        if (enable) {
            attributes = getWindow().getAttributes();
            // FLAG_FULLSCREEN is set in the window attributes and FLAG_LAYOUT_NO_LIMITS added so
            // the video can fill the whole screen; the else branch removes both.
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attributes = getWindow().getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    @Override
    public void onBackPressed() {
        boolean isPortrait = true;
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
        // In landscape, back first returns to portrait and keeps the screen open; only in portrait
        // does the presenter get onExitAc before the activity closes.
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        present.onExitAc();
        super.onBackPressed();
    }

    public void selectCamPopups(View view) {
        // A popup already on screen is dismissed before a new one is built, so only one shows at a
        // time.
        if (mListPopup != null && mListPopup.isShowing()) {
            mListPopup.dismiss();
        }
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, present.getArrayCamName());
        mListPopup = new QMUIListPopup(this, 0, adapter);
        // Choosing a row sets the title and camera index to that position, then reopens the date
        // picker so history loads for the new camera.
        mListPopup.create(600, 400, (adapterView, view1, i, l) -> {
            motionMaskTvTitle.setText(present.getArrayCamName().get(i));
            present.setM_camIndex(i);
            selectDate.performClick();
            mListPopup.dismiss();
        });
        mListPopup.show(view);
    }


    /**
     * Event list adapter: each row shows the local time of an event, an icon for its type, a tint
     * showing whether it is downloaded, and a highlight for the tapped row.
     */
    private class VideoListAdapter extends BaseQuickAdapter<HistoryEventInfo, BaseViewHolder> {
        /**
         * Layout position of the highlighted row; -1 highlights none.
         */
        private int position = -1;
        private static final String TAG = "VideoListAdapter";

        public VideoListAdapter(List<HistoryEventInfo> datas) {
            super(R.layout.item_historyfile, datas);
        }

        public void setClickPosition(int i) {
            position = i;
            // Rebinds every row so the old highlight is cleared and the new one drawn.
            notifyDataSetChanged();
        }


        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void convert(BaseViewHolder helper, HistoryEventInfo item) {
            // The presenter turns the event's UTC time into local time text.
            helper.setText(R.id.tv_file, new StringBuffer().append(present.getLocalTime(item.getUtcTime())).toString());
            ImageView imgstatus = helper.getView(R.id.imageView2);
            int res;
            // Known event type codes map to their own icons; any other code gets the default icon.
            switch (item.getEventType()) {
                case 1:
                    res = R.drawable.ic_eventlist_pir;
                    break;
                case 3:
                    res = R.drawable.ic_eventlist_soft_motion;
                    break;
                case 4:
                    res = R.drawable.ic_eventlist_voice;
                    break;
                case 9:
                    res = R.drawable.ic_eventlist_humidity;
                    break;
                case 10:
                    res = R.drawable.ic_eventlist_temperature;
                    break;
                case 14:
                    res = R.drawable.ic_eventlist_doorphone;
                    break;
                case 32:
                    res = R.drawable.ic_eventlist_sensor;
                    break;
                case 49:
                    res = R.drawable.ic_eventlist_people;
                    break;
                case 48:
                    res = R.drawable.ic_eventlist_ai_people;
                    break;
                case 50:
                    res = R.drawable.ic_eventlist_ai_vehicle;
                    break;
                case 51:
                    res = R.drawable.ic_eventlist_ai_pet;
                    break;
                default:
                    res = R.mipmap.btn_selor_del_recfile;
                    break;
            }
            imgstatus.setImageResource(res);
            // Downloaded events use one tint and the red text color, others another tint and the
            // main status bar color.
            if (item.isDL()) {
                imgstatus.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffe2231a")));
                imgstatus.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffe2231a")));
                helper.setTextColor(R.id.tv_file, getResources().getColor(R.color.red));
            } else {
                imgstatus.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#31446F")));
                imgstatus.setImageTintList(ColorStateList.valueOf(Color.parseColor("#31446F")));
                helper.setTextColor(R.id.tv_file, getResources().getColor(R.color.color_main_status_bar));
            }
            // The secondary text field is hidden in event rows; VideoDLAdapter uses the same
            // layout and fills it.
            helper.getView(R.id.event).setVisibility(View.GONE);
            if (helper.getLayoutPosition() == position) {
                helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.ptz_did_saved));
            } else {
                helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Downloaded file adapter, reusing the event row layout: the time goes in tv_file, the day in
     * the event field, and the tapped row is highlighted.
     */
    class VideoDLAdapter extends BaseQuickAdapter<DLFile, BaseViewHolder> {
        private int position = -1;
        private static final String TAG = "VideoDLAdapter";

        public VideoDLAdapter(List<DLFile> datas) {
            super(R.layout.item_historyfile, datas);
        }

        public void setClickPosition(int i) {
            position = i;
            notifyDataSetChanged();
        }

        @Override
        protected void convert(BaseViewHolder helper, DLFile item) {
            // The name must split on "_" into exactly two parts, the second in yyyyMMddHHmmss
            // form. Such a name shows HH:mm:ss and yyyyMMdd; a name with no underscore, more than
            // one, or an unparsable second part shows "error" in both fields.
            String[] s = item.getFileName().split("_");
            ((TextView) helper.getView(R.id.event)).setTextSize(11);
            if (helper.getLayoutPosition() == position) {
                helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.ptz_did_saved));
            } else {
                helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.white));
            }
            if (s.length == 2) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                Date parse = null;
                TimeZone timeZone = TimeZone.getDefault();
                // The stamp is read in the device's default time zone, so times show as written in
                // the name.
                simpleDateFormat.setTimeZone(timeZone);
                try {
                    parse = simpleDateFormat.parse(s[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (parse != null) {
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    helper.setText(R.id.tv_file, simpleDateFormat.format(parse));
                    helper.setText(R.id.event, simpleDateFormat1.format(parse));
                } else {
                    helper.setText(R.id.tv_file, "error");
                    helper.setText(R.id.event, "error");
                }
            } else {
                helper.setText(R.id.tv_file, "error");
                helper.setText(R.id.event, "error");
            }
        }
    }
}
