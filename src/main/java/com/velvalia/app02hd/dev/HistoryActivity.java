/*
 * Plays back a camera's recorded clips for a chosen day: a date picker asks the shared presenter
 * for that day's event list, the presenter answers through the view-listener callbacks, and the
 * activity fills a clip list, a time ruler and a list of downloaded files. Picking a clip or
 * moving the ruler makes the presenter download it while the video view plays the local file as it
 * grows. Status codes from the presenter drive buffering pauses, resumes and a loading dialog that
 * a seven-second timeout closes. LiveData observers push download progress and the downloaded-file
 * list into the views. The presenter is static, so onCreate attaches this activity as its listener
 * and onDestroy detaches it.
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
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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

public class HistoryActivity extends BaseActivity implements HistoryPresent.HistoryViewListener {

    /**
     * One presenter shared by every instance of this activity; its list, camera names and listener
     * outlive a single screen, which is why onDestroy clears them by hand.
     */
    public static final HistoryPresent present = new HistoryPresent();
    private static final String TAG = "HistoryActivity";
    MyMediaController myMediaController;
    int mCurrentDialogStyle = R.style.QMUI_Dialog;
    VideoView player;
    private VideoListAdapter videoListAdapter;
    VideoDLAdapter videoDLAdapter;
    private TextView motionMaskTvTitle;
    private QMUIListPopup mListPopup;
    private ImageView ivSelectCam;
    private TimeRulerView timeBar;
    private TextView tvData;
    private SeekBar seekBar;
    private RecyclerView recycle_videolist;
    private LinearLayoutManager vlp;
    private LinearLayoutManager dlp;
    private ImageView selectDate;
    /**
     * Becomes true after the first date is picked, so later picks first call switchDateOperation
     * to drop the previous day's file request before asking for the new range.
     */
    public boolean isSelectDate = false;
    private QMUITipDialog loading;
    private RelativeLayout playlayout;
    /**
     * Main-thread handler that schedules and cancels timeoutRun; every show of the loading dialog
     * posts it and every normal dismissal removes it.
     */
    private final Handler loadinghandler=new Handler();
    private TextView tvdownload;
    private ProgressBar downloadprogress;
    RecyclerView recycle_videodl;
    /**
     * Playback position saved when status 3 suspends the player for buffering, and restored by
     * status 4 once enough data has arrived.
     */
    private int bufferpos=0;
    /**
     * Set once a non-null ruler update has placed the cursor on the day's last event; the next
     * list-only update consumes it to start that event's download automatically.
     */
    private boolean initDate=false;


    /**
     * Runs seven seconds after the loading dialog is shown; a toast appears only if the dialog is
     * still up, meaning the wait ran out rather than being answered. It returns early once
     * onDestroy has set loading to null.
     */
    private final Runnable timeoutRun=new Runnable() {
        @Override
        public void run() {
            if(loading==null)
                return;
            if(loading.isShowing()){
                Toast.makeText(HistoryActivity.this,getString(R.string.activity_history_text_4),Toast.LENGTH_SHORT).show();
            }
            loading.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Order matters: initView binds the views that initParam and initEvent use, and initEvent
        // creates the listener that the performClick below triggers.
        initView();

        initParam();

        initEvent();

        // Opens the date picker at once, so the first event list is requested as soon as the user
        // confirms a day.
        selectDate.performClick();
    }





    private void initView() {

        motionMaskTvTitle = findViewById(R.id.motionMaskTvTitle);
        ivSelectCam = findViewById(R.id.ivSelectCam);
        selectDate = findViewById(R.id.selectdate);
        timeBar = findViewById(R.id.timeBar);
        tvData = findViewById(R.id.tvData);
        seekBar = findViewById(R.id.seekBar);
        player=findViewById(R.id.playTextureView);
        playlayout=findViewById(R.id.playlayout);
        tvdownload=findViewById(R.id.tv_download);


        downloadprogress=findViewById(R.id.pb_download);
        downloadprogress.setVisibility(View.GONE);


        // The ruler starts with dragging off and a zoom level matching the seek bar mapping in
        // initEvent; 8.5 sits between the whole steps that mapping produces.
        timeBar.closeMove();
        timeBar.onZoom(2, 8.5f);
        recycle_videolist = findViewById(R.id.recycle_videolist);

        recycle_videodl=findViewById(R.id.recycle_videodl);

        vlp = new LinearLayoutManager(this);
        vlp.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle_videolist.setLayoutManager(vlp);

        dlp=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recycle_videodl.setLayoutManager(dlp);




        QMUITipDialog.Builder builder=new QMUITipDialog.Builder(this);
        builder.setTipWord(getString(R.string.activity_history_text_1));
        // Created once and reused; it is shown and dismissed many times but never rebuilt.
        loading=builder.create();



        findViewById(R.id.nav_back).setOnClickListener((view) -> {
            finish();
        });
    }

    /**
     * Brings item n into view. If n is at or before the first visible item, or after the last, it
     * jumps with scrollToPosition; if n is already visible, it scrolls vertically by that child's
     * top offset, found by indexing children from the first visible one (n 5 with first visible 3
     * uses child 2).
     */
    public static void MoveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();

        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(n);
        }
    }


    private void initParam() {
        //注册回调接口
        present.setHistoryViewListener(this);


        // The adapter wraps the presenter's own list, so changes the presenter makes to that list
        // are what the clip list shows.
        videoListAdapter = new VideoListAdapter(present.getList());
        recycle_videolist.setAdapter(videoListAdapter);




        Intent intent = getIntent();
        // The launching intent is handed to the presenter, which reads its camera and event setup
        // from it.
        present.registerEvent(intent);



        // The media controller is bound to the video view and its parent layout, and given the top
        // bar, date button and tool area to manage alongside playback.
        myMediaController=new MyMediaController(this)
                .setPlayer(player)
                .setPlayerParent(playlayout)
                .setOtherViews(this.findViewById(R.id.topbar),findViewById(R.id.selectdate),findViewById(R.id.tool))
                .build();


        // Waits cannot be cancelled by the user; they end only through onWaitProgress, a status
        // code or timeoutRun.
        loading.setCancelable(false);


    }



    private void initEvent() {

        motionMaskTvTitle.setOnClickListener((view) -> {


            // The camera title reacts only when the presenter holds exactly two camera names.
            if (present.getArrayCamName().size() != 2) return;

            // Both names empty means no camera is usable; the dialog shown then closes the
            // activity.
            if (TextUtils.isEmpty(present.getArrayCamName().get(0)) && TextUtils.isEmpty(present.getArrayCamName().get(1))) {
                loadNoCameraDialog();
                return;
            }

            //  如果有一个不为空则退出
            if (!TextUtils.isEmpty(present.getArrayCamName().get(0)) && TextUtils.isEmpty(present.getArrayCamName().get(1))
                    || (TextUtils.isEmpty(present.getArrayCamName().get(0)) && !TextUtils.isEmpty(present.getArrayCamName().get(1)))) {
                return;
            }

            // The picker opens only when both cameras have names; a single named camera leaves
            // nothing to switch to.
            selectCamPopups(view);
        });


        tvdownload.setOnClickListener((view)->{
            // The progress bar is revealed only when the presenter accepts the download request,
            // and the progress observer updates it only while it is visible.
            if(present.downloadCurrentVideo()){
                if(downloadprogress.getVisibility()==View.GONE)
                downloadprogress.setVisibility(View.VISIBLE);

            }

        });



        present.getDLProgress().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer progress) {

                // Progress can be posted from a download thread, so the bar is touched on the UI
                // thread; reaching 100 hides it again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(downloadprogress.getVisibility()==View.VISIBLE) {
                            downloadprogress.setProgress(progress);
                            if (progress == 100) {
                                downloadprogress.setVisibility(View.GONE);

                            }
                        }
                    }
                });

            }
        });



        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extar) {
                // Logs whether the current file exists, then lets the presenter clear its buffer
                // state; returning false lets the video view handle the error by default.
                Log.i(TAG, "onError: MediaPlayer播放异常了,文件："+present.checkFileExist());
                present.cleanSelectBuffer();
                return false;
            }
        });




        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on today's date; DatePicker months are zero-based, and that
                // month index goes to getCalendarTime unchanged.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(HistoryActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        if(isSelectDate){
                            // 需要重新请求文件列表
                            present.switchDateOperation();
                        }

                        isSelectDate=true;
                        Log.i(TAG, "onDateSet: year:"+year+",month:"+month+",day:"+dayOfMonth);
                        // getCalendarTime turns the chosen day into a start and end time pair, and
                        // reqEventList fetches the events in that range.
                        long[] times=present.getCalendarTime(year,month, dayOfMonth);
                        present.reqEventList(times[0], times[1],true, true);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });


        // Month, day and time pattern used for the cursor label, built once and shared by the
        // ruler listener.
        SimpleDateFormat cursorDateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");


        timeBar.setOnBarMoveListener(new OnBarMoveListener() {
            @Override
            public void onBarMoveFinish(long bottomValue) {
                // When a drag ends the label shows the cursor time and the presenter seeks
                // playback to that moment; the other ruler callbacks are ignored.
                tvData.setText(cursorDateFormat.format(new Date(bottomValue)));
                present.seekTime(bottomValue);
            }

            @Override
            public void onBarMoving(long moveLenght) {

            }

            @Override
            public void onMoveExceedStartTime() {

            }

            @Override
            public void onMoveExceedEndTime() {

            }

            @Override
            public void onDragBar(boolean isLeft, long value) {

            }

            @Override
            public void onMaxScale() {

            }

            @Override
            public void onMinScale() {

            }


        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean b) {
                // Maps the seek bar to a ruler zoom with integer division: progress 5 gives 5 / 2
                // + 6 = 8, and progress 4 and 5 give the same level.
                timeBar.onZoom(2, progress / 2 + 6);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStopTrackingTouch: "+seekBar.getProgress());
            }
        });





        videoListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row is highlighted before the download request, and any pending
                // loading timeout from an earlier wait is cancelled so it cannot fire during the
                // new request.
                videoListAdapter.setClickPosition(position);
                loadinghandler.removeCallbacks(timeoutRun);
                try{
                    // A failing download request is only printed; the highlighted row stays as it
                    // is.
                    present.startDownload((HistoryEventInfo) videoListAdapter.getItem(position));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });





        present.getDllist().observe(this, new Observer<List<DLFile>>() {
            @Override
            public void onChanged( @Nullable List<DLFile> list) {
                // A null list leaves the views unchanged; an empty one swaps the download list for
                // a hint view.
                if(list==null)
                    return;
                if (list.size() == 0) {
                    findViewById(R.id.dl_hint).setVisibility(View.VISIBLE);
                    recycle_videodl.setVisibility(View.GONE);

                } else {
                    findViewById(R.id.dl_hint).setVisibility(View.GONE);
                    recycle_videodl.setVisibility(View.VISIBLE);
                }

                // A fresh adapter is built for each new list, so the downloaded-file highlight
                // starts unselected after every refresh.
                videoDLAdapter = new VideoDLAdapter(list);

                videoDLAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        try {
                            videoDLAdapter.setClickPosition(position);
                            // The presenter is told that a local file is playing before the path
                            // is set; the file is already complete, so the controller is marked as
                            // finished straight away.
                            present.playDownloadFile();
                            player.setVideoPath("file://" + videoDLAdapter.getItem(position).getPath());
                            Log.i(TAG, "onItemClick: " + videoDLAdapter.getItem(position).getPath());
                            myMediaController.setNewVideo(videoDLAdapter.getItem(position).getPath());
                            myMediaController.setDownloadFinish(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                videoDLAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                        String[] items=new String[]{getString(R.string.activity_history_text_2),getString(R.string.activity_history_text_3)};

                        QMUIDialog.MenuDialogBuilder builder=new QMUIDialog.MenuDialogBuilder(HistoryActivity.this);
                        builder.addItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Item 0 shares the file, item 1 asks for confirmation and then
                                // deletes it.
                                switch (i){
                                    case 0:
                                        //分享编辑
                                        IntentUtils.shareVideo(HistoryActivity.this,new File(list.get(position).getPath()),"");
                                        break;
                                    case 1:

                                        // 进行删除操作
                                        new QMUIDialog.MessageDialogBuilder(HistoryActivity.this)
                                                .setTitle(getString(R.string.deletefile))
                                                .setMessage(getString(R.string.deletefilehint,videoDLAdapter.getItem(position).getFileName()))
                                                .addAction(android.R.string.cancel, new QMUIDialogAction.ActionListener() {
                                                    @Override
                                                    public void onClick(QMUIDialog dialog, int index) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .addAction(0, getString(R.string.btn_delete), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                                                    // The delete removes the file by its stored path,
                                                    // then the presenter rebuilds the downloaded-file
                                                    // list and refreshes the clip list so its downloaded
                                                    // marks match what is on disk.
                                                    File file=new File(videoDLAdapter.getItem(position).getPath());
                                                    try{
                                                        file.delete();
                                                        Toast.makeText(HistoryActivity.this, R.string.deletegood, Toast.LENGTH_SHORT).show();
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                    present.updateDLList();
                                                    present.refreshShowlist();
                                                    dialog.dismiss();
                                                })
                                                .create(mCurrentDialogStyle).show();
                                        break;
                                }
                                dialogInterface.dismiss();
                            }
                        })
                                .create(mCurrentDialogStyle).show();


                        return false;
                    }
                });





            // The new adapter replaces the previous one, dropping its click listeners with it.
            recycle_videodl.setAdapter(videoDLAdapter);
            }

        });


        myMediaController.setListener((int duration)->{
            // The controller reports the clip length once known, and the presenter keeps it for
            // seeking.
            present.setVideoDuration(duration);
        });




    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes when the activity comes back; the null check covers a player already
        // released by onDestroy.
        if(player!=null) {
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(player!=null) {
            if (player.isPlaying()) {
                player.pause();
            }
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


        // The dialog is nulled so any queued onWaitProgress, status or timeout runnable returns
        // early instead of touching a dismissed dialog.
        if(loading!=null)
            loading.dismiss();
        loading=null;
        // The camera names and clip data live in the static presenter, so they are cleared here or
        // the next instance would start with this one's lists.
        present.getArrayCamName().clear();




        videoListAdapter.getData().clear();
        // The listener is detached before unregistering, so callbacks raised during unregistration
        // do not reach this closing activity.
        present.setHistoryViewListener(null);
        present.unRegisterEvent();
        myMediaController.stop();
        if(player!=null) {
            // Playback is stopped and the view suspended before the reference is dropped; onResume
            // and onPause check for null afterwards.
            player.stopPlayback();
            player.suspend();
            player = null;
        }
        super.onDestroy();
    }

    public void loadNoCameraDialog() {
        // Shown when no camera has a name; confirming closes the activity, since there is nothing
        // to play.
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.liveview_portrait_text_2))
                .addAction(getText(R.string.btn_ok), (dialog, index) -> {
                    dialog.dismiss();
                    finish();
                })
                .create(mCurrentDialogStyle).show();
    }


    /**
     * Presenter callback from any thread; showing the dialog also arms the seven-second timeout,
     * and hiding it cancels that timeout.
     */
    @Override
    public void onWaitProgress(boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loading==null)
                    return;
                if(enable) {
                    loading.show();
                    loadinghandler.postDelayed(timeoutRun,7000);
                }
                else {
                    loadinghandler.removeCallbacks(timeoutRun);
                    loading.dismiss();
                }

            }
        });
    }


    @Override
    public void onDownloadStart(String filename,boolean isExist){
        Log.i(TAG,"开始下载："+filename+",exist:"+isExist);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //视频已下载好
                if(isExist){
                    try{
                        player.setVideoPath("file://" + present.getCamera().getStoragePath() + filename);
                        myMediaController.setNewVideo(present.getCamera().getStoragePath()+filename);
                        myMediaController.setDownloadFinish(true);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }else {

                    // For a new download the loading dialog is closed here, since playback of the
                    // growing file takes over from the wait.
                    if(loading!=null&&loading.isShowing())
                        loading.dismiss();


                    try {
                        player.setVideoPath("file://" + present.getCamera().getStoragePath() + filename);
                        Log.i(TAG, "run: url=" + present.getCamera().getStoragePath() + filename);
                        myMediaController.setNewVideo(present.getCamera().getStoragePath() + filename);
                    }catch (Exception e){
                        e.printStackTrace();
                        // A failure to start playback of the new download is shown to the user; a
                        // failure on an existing file is only printed.
                        onToast(getString(R.string.activity_history_text_5));
                    }
                }

            }
        });

    }


    @Override
    public void onToast(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoryActivity.this,text,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onToast(int textid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoryActivity.this,getString(textid),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Status codes from the presenter: 1 closes the activity, 2 ends a download, 3 pauses for
     * buffering, 4 resumes after buffering, 5 ends a wait and marks the download finished.
     */
    @Override
    public void onStatus(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case 1:
                        finish();
                        break;
                    case 2:
                        // 视频下载完成
                        myMediaController.setDownloadFinish(true);
                        // Completion refreshes both lists so the new file appears in the
                        // downloaded list and its clip gets the downloaded tint.
                        present.updateDLList();
                        if(downloadprogress.getVisibility()==View.VISIBLE){
                            downloadprogress.setVisibility(View.GONE);
                        }
                        present.refreshShowlist();

                        break;
                    case 3:
                        //下载中卡顿，视频需要加载的情况
                        bufferpos=player.getCurrentPosition();
                        myMediaController.setPauseState(true);
                        player.suspend();
                        if(loading==null)
                            return;
                        loadinghandler.removeCallbacks(timeoutRun);
                        loading.show();
                        // Any older timeout is removed first so only one is pending, then the
                        // buffering wait gets a fresh seven-second limit.
                        loadinghandler.postDelayed(timeoutRun,7000);
                        break;
                    case 4:
                        //播放准备好
                        player.resume();
                        // Resume reopens the suspended stream and the seek returns to where
                        // buffering began.
                        player.seekTo(bufferpos);
                        if(loading==null)
                            return;
                        loadinghandler.removeCallbacks(timeoutRun);
                        loading.dismiss();
                        break;
                    case 5:
                        if(loading==null)
                            return;
                        loadinghandler.removeCallbacks(timeoutRun);
                        loading.dismiss();
                        myMediaController.setDownloadFinish(true);
                        break;

                }
            }
        });

    }

    @Override
    public void onGetCamNameArrayEnd() {
        runOnUiThread(() -> {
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

    @Override
    public void onTimeBarUpdate(List<VideoBean> beanList,List<HistoryEventInfo> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A non-null segment list means a fresh day load: the ruler and clip list are
                // filled after a 2.5 second delay and the cursor moves to the last event. A null
                // segment list only refreshes the clip list.
                if(beanList!=null){
                    // 延迟调用
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoListAdapter.setClickPosition(-1);
                            videoListAdapter.setNewData(list);
                            timeBar.setVedioTimeSlot(beanList);



                            if(list.size()<=0)
                                return;

                            // The newest event is the last in the list; its time sets the label,
                            // the presenter's seek and the ruler cursor together.
                            long time=list.get(list.size()-1).getUtcTime();


                            SimpleDateFormat cursorDateFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");

                            tvData.setText(cursorDateFormat.format(new Date(time)));
                            present.seekTime(time);
                            timeBar.setCurrentTimeMillis(time);
                            // Marks the first load as done so the next list-only update starts
                            // downloading this last event.
                            initDate=true;
                        }
                    },2500);



                }else {
                    videoListAdapter.setClickPosition(-1);
                    videoListAdapter.setNewData(list);
                    if(initDate){
                        initDate=false;
                        // Highlights and downloads the last event once; an empty list gives index
                        // -1, whose lookup throws and is only printed.
                        videoListAdapter.setClickPosition(list.size()-1);
                        try{
                            present.startDownload(list.get(list.size()-1));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Shows each event as its local time, tinted to show whether it has been downloaded; position
     * holds the highlighted row, -1 for none.
     */
    private class VideoListAdapter extends BaseQuickAdapter<HistoryEventInfo, BaseViewHolder> {
        private static final String TAG="VideoListAdapter";
        private int position=-1;

        /**
         * Setting the highlight redraws every row, since any row may need its background changed.
         */
        public void setClickPosition(int position){
            this.position=position;
            notifyDataSetChanged();

        }
        public int getPosition(){
            return position;
        }

        public VideoListAdapter(@Nullable List<HistoryEventInfo> data) {
            super(R.layout.item_historyfile, data);

        }


        /**
         * Tint lists on the image view need API 21, hence the annotation.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void convert(BaseViewHolder helper, HistoryEventInfo item) {
            StringBuffer sb=new StringBuffer();
            // The presenter converts the event's UTC time to the local time shown as the row
            // label.
            sb.append(present.getLocalTime(item.getUtcTime()));
            helper.setText(R.id.tv_file,sb.toString());
            ImageView imageView=(ImageView)helper.getView(R.id.imageView2);
            // A downloaded event gets a distinct tint on its icon and label; others use the
            // default colours.
            if(item.isDL()){
                ColorStateList colorStateList= ColorStateList.valueOf(Color.parseColor("#ffe2231a"));
                imageView.setBackgroundTintList(colorStateList);
                imageView.setImageTintList(colorStateList);
                helper.setTextColor(R.id.tv_file,getResources().getColor(R.color.red));
            }else {
                ColorStateList colorStateList= ColorStateList.valueOf(Color.parseColor("#31446F"));
                imageView.setBackgroundTintList(colorStateList);
                imageView.setImageTintList(colorStateList);
                helper.setTextColor(R.id.tv_file,getResources().getColor(R.color.color_main_status_bar));
            }
            // The secondary text line is unused for events, so it is hidden; the downloaded-file
            // adapter shares this layout and uses it for the date.
            helper.getView(R.id.event).setVisibility(View.GONE);




            // The layout position is compared with the stored click position to pick the
            // highlighted background.
            if(((BaseViewHolder)helper).getLayoutPosition()==position)
            {
                helper.setBackgroundColor(R.id.itemhistory,getResources().getColor(R.color.ptz_did_saved));
            }else {
                helper.setBackgroundColor(R.id.itemhistory,getResources().getColor(R.color.white));
            }

        }
    }


    /**
     * Lists downloaded files with the time and date taken from each file name, highlighting the
     * row last tapped.
     */
    class VideoDLAdapter extends BaseQuickAdapter<DLFile,BaseViewHolder> {
        private static final String TAG="VideoDLAdapter";
        private int position=-1;

         public void setClickPosition(int position){
            this.position=position;
           notifyDataSetChanged();

         }
        public int getPosition(){
        return position;
        }

        public VideoDLAdapter(@Nullable List<DLFile> data) {
            super(R.layout.item_historyfile, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, DLFile item) {
            // The name must split on underscores into exactly two parts, the second being a time
            // stamp; a name like a_b_c gives three parts and shows "error".
            String[] names=item.getFileName().split("_");

            ((TextView)helper.getView(R.id.event)).setTextSize(11);



            if(((BaseViewHolder)helper).getLayoutPosition()==position)
            {
                helper.setBackgroundColor(R.id.itemhistory,getResources().getColor(R.color.ptz_did_saved));
            }else {
                helper.setBackgroundColor(R.id.itemhistory,getResources().getColor(R.color.white));
            }


            if(names.length==2){


                String date=names[1];
                // Parses fourteen digits in year, month, day, hour, minute, second order in the
                // device time zone; the row then shows the hour, minute and second as the label
                // and the year, month and day below it.
                SimpleDateFormat sformat=new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                sformat.setTimeZone(TimeZone.getDefault());
                Date d=null;
                try {
                    d=sformat.parse(date);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(d!=null){
                    SimpleDateFormat sformat1=new SimpleDateFormat("yyyyMMdd",Locale.US);
                    helper.setText(R.id.tv_file,new SimpleDateFormat("HH:mm:ss",Locale.US).format(d));
                    helper.setText(R.id.event,sformat1.format(d));
                }else {
                    // An unparsable stamp leaves d null and both lines read "error".
                    helper.setText(R.id.tv_file, "error");
                    helper.setText(R.id.event, "error");
                }

            }else {
                helper.setText(R.id.tv_file, "error");
                helper.setText(R.id.event, "error");
            }

        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean orientationLandscape = true;// 判断是否横竖屏状态
        // The flag depends on the requested orientation, not on newConfig: a landscape request
        // sets it false, so the controller is switched and fullScreen(true) is called; any other
        // request keeps it true.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            orientationLandscape = false;
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏
            orientationLandscape = true;
        }
            myMediaController.switchOrientation(orientationLandscape);
        fullScreen(!orientationLandscape);

    }



    /**
     * Adding or clearing the fullscreen and no-limits window flags together toggles between
     * edge-to-edge playback and the normal window.
     */
    public void fullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    @Override
    public void onBackPressed() {

        // While landscape is requested, back only returns to portrait; the activity closes only
        // from portrait, after the presenter's exit handling.
        boolean portrait= getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if(!portrait){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        present.onExitAc();
        super.onBackPressed();
    }


    public void selectCamPopups(View view) {

        // An open popup is closed before a new one is built, so only one list is ever shown.
        if (mListPopup != null && mListPopup.isShowing()) {
            mListPopup.dismiss();
        }

        // The popup lists the presenter's camera names, so row i matches camera index i.
        ArrayAdapter adapter = new ArrayAdapter<>(
                HistoryActivity.this, android.R.layout.simple_list_item_1, present.getArrayCamName());

        mListPopup = new QMUIListPopup(this, 0, adapter);
        // Choosing a camera updates the title and index, then reopens the date picker so a day can
        // be loaded for that camera.
        mListPopup.create(600, 400, (adapterView, view1, i, l) -> {
            motionMaskTvTitle.setText(present.getArrayCamName().get(i));

            present.setM_camIndex(i);
            selectDate.performClick();
            mListPopup.dismiss();
        });


        mListPopup.show(view);


    }


}
