/*
 * An Android screen that lists a camera's recorded events for a chosen time range and lets the
 * user play, download, share or delete them. onCreate takes the device at the intent's index in
 * ActivityMain.ms_devs, registers this activity for its callbacks and opens the search dialog,
 * whose OK button calls reqEventList to send the fetch request. Device callbacks arrive through
 * onRecvIOCtrlData and updateAVInfo, which only wrap them as Messages for handler. handler parses
 * event-list packets into EventInfo items in list, which EventListAdapter draws, and it also
 * handles download, delete and connection replies. During a download, TimerRefresh calls
 * onTimerUpdate once a second, and calculateBPS turns the block counts from addBPSCount into the
 * rate and remaining-time text. ActivityMain.m_LiveViewType is the shared flag: 3 while a download
 * dialog is up and 1 after it closes.
 */
package com.velvalia.app02hd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLRemoveEventResp;
import com.p2p.extend.Packet;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.liveview.BdVideoPlayback;
import com.velvalia.liveview.VideoPlayback;
import com.util.IntentUtils;
import com.util.Styles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityEventList extends BaseActivity implements 
							IRecvIOCtrlListener, 
							IAVListener,
							TimerRefresh.IUpdate{

	/**
	 * Neither formatter is given a time zone, so both format in the device default zone; they
	 * label the picker buttons and build the filter caption.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);;
	
	/**
	 * Set in onCreate and used as the Context for the picker dialogs, the layout inflaters and the
	 * "tips" SharedPreferences lookups.
	 */
	public static ActivityEventList SELF = null;
	private int DATE_PICKER_THEME = DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT;
	private String TAG = ActivityEventList.class.getSimpleName() ;;
	private boolean DEBUG = false ;
		
	/**
	 * While false, mp4 playback always opens VideoPlayback. When true, BdVideoPlayback is used for
	 * remote mp4, and for local mp4 only when the lens is not fisheye.
	 */
	private boolean bThirdPartyPlayer = false;
	/**
	 * When true, a row whose video file already exists locally shows a share button in place of
	 * the download button.
	 */
	private boolean bShareEnabled = true;
	
	private TextView 			liveviewTitle = null;
	private ListView 			eventListView = null;
	/**
	 * This is the adapter's data. reqEventList clears it, each event-list reply appends to it, and
	 * after per-event deletes it is rebuilt from listTmp.
	 */
	private List<EventInfo> 	list = Collections.synchronizedList(new LinkedList<EventInfo>());
	private EventListAdapter 	eventListAdapter;	
	/**
	 * The channel picked in the search spinner, starting at 0; it is sent with fetch, download and
	 * remove requests and passed to the playback screens as "CamIndex".
	 */
	private int 				m_camIndex = 0;
	/**
	 * The number of hours added to calStart when the search dialog opens; with -1 the default
	 * range runs from one hour ago to now.
	 */
	private int 				m_eventFilter = -1;	
	/**
	 * Byte 9 of the latest event-list reply. A value of 1 stops the next-page prompt when the list
	 * is scrolled to its end, and -1 brings up the device-busy dialog.
	 */
	private int 				m_eventEndFlag = 0;
	
	/**
	 * Index read from the intent extra "P2PDev_index", or -1 when absent. If it is outside
	 * ms_devs, m_curCamera stays null and no query is sent.
	 */
	private int 				m_curIndex = -1;
	private P2PDev 				m_curCamera = null;

	private LinearLayout 		linoutSearchEvent;
	private LinearLayout 		linoutDelRecFile;
	private LinearLayout		linoutDelectConfirm;
	private Button				img_back;
	private LinearLayout 		linoutSelectAllFiles;

	// Query
	private TextView 	m_txt_filter;
	private TextView 	m_txt_system_name;
	private Spinner    	m_spinnerCamIndex;
	private AlertDialog eventFilterDialog;
	private Button 		event_startdate;
	private Button 		event_starttime;
	private Button 		event_enddate;
	private Button 		event_endtime;
	private Button 		btn_event_cancel;
	private Button 		btn_event_ok;
	
	private View 		loadingView 	 = null;
	private EventInfo 	evt 			 = null;
	/**
	 * Drives the adapter: while true, rows hide the download button and show eventLayout.
	 */
	private volatile boolean m_bDelMode  = false;
	/**
	 * A one-shot flag read by the on-screen back button. The delete button sets it true, and
	 * uiSwitchByDelMode(true) clears it at once, so the next back press passes false and leaves
	 * delete mode.
	 */
	private volatile boolean bDelMode = false;
	/**
	 * Set by the select-all button. While true, confirming a delete sends one removal for the
	 * whole filter range in place of one request per event; unchecking any row's box clears it.
	 */
	private volatile boolean m_bSelAll 	 = false;
	/**
	 * Start and stop of the last requested range in milliseconds, kept for the range removal in
	 * showDeletDialog.
	 */
	private long 		m_nFilter_startTime = 0, m_nFilter_stopTime = 0;	
	
	// Delete
	private int m_iDelingCount 	= 0;
	/**
	 * m_iDelingCount counts the per-event remove requests sent, and m_iDeledCount counts the 109
	 * replies received; the list is rebuilt once the replies catch up with the requests.
	 */
	private int m_iDeledCount 	= 0;

	/**
	 * Holds the unselected events during a per-event delete; it replaces list's contents when
	 * every remove reply has arrived.
	 */
	private LinkedList<EventInfo> listTmp = null;

	// Download
	private static ProgressDialog mDialog 	= null;
	/**
	 * mDialog above is the download progress dialog and is null when none is showing, which is why
	 * every use checks it. This field is the separate deleting dialog.
	 */
	private ProgressDialog m_progressDialog = null;
	/**
	 * nbpsCount counts data blocks since the last timer tick, recvCount counts all blocks of the
	 * current download, sumAvgKbps sums the per-tick rates, and downloadTime counts the ticks
	 * those rates cover.
	 */
	private static long nbpsCount 		= 0;	
	private static long recvCount 		= 0;
	private static long sumAvgKbps 		= 0;	
	private static long downloadTime 	= 0;

	/**
	 * Ticks since the last rate calculation; reset to 0 when a download dialog opens.
	 */
	private int m_nTimerCount1s = 0;	

	/**
	 * With both values at 1, every one-second tick computes a rate over one second.
	 */
	private final static int BPS_TIME_SPAN 	= 1; // sec of bps average
	private final static int TIME_SLICE 	= 1;
	/**
	 * The total block count of the file being downloaded, taken from the download-begins reply
	 * (cmd 16) and used to estimate the remaining time.
	 */
	private static int TOTALCOUNT 		= 0;
	
	/**
	 * The range edited by the pickers. searchDialog replaces both with fresh calendars in the
	 * default zone, and they are switched to "gmt" just before a request is sent.
	 */
	private static Calendar calStart;
	private static Calendar calStop;
	
	/**
	 * Calls onTimerUpdate through TimerRefresh.IUpdate. showDownloadDialog starts it with 1000;
	 * the dialog's cancel button and unshowDownloadDialog stop it.
	 */
	protected TimerRefresh timerRefresh = new TimerRefresh(this);
    /**
     * Because TIME_SLICE is 1, the modulo is always 0, so calculateBPS(1) runs on every tick and
     * the counter goes back to 0.
     */
    @Override	
    public void onTimerUpdate() {
    	m_nTimerCount1s++;
    	if(m_nTimerCount1s % TIME_SLICE == 0){    		   	
    		m_nTimerCount1s = 0; 
    		calculateBPS(BPS_TIME_SPAN);  
    	}     	
    }    
    
    /**
     * Called from handler once for each cmd 15 reply, so nbpsCount is the number of data blocks
     * since the last tick.
     */
    public static synchronized void addBPSCount(){
		nbpsCount += 1;
	}
	
	/**
	 * Updates the download dialog text once per tick. downloadTime is incremented before any
	 * division, so after it is reset to 0 it is at least 1 by the time it divides sumAvgKbps.
	 */
	public void calculateBPS(long seconds){
		downloadTime += 1;
		recvCount = recvCount + nbpsCount;
		
		if(seconds <= 0)
			return; 	
		
		synchronized (this) {
			
			// Each block counts as 4 times 8. For example, 25 blocks in 1 second gives 25*8*4 =
			// 800, shown as "800 Kbps".
			long bps = nbpsCount * 8 * 4 / seconds;
			sumAvgKbps += bps;
			// hbps is the mean of the per-tick rates since the download started or since the last
			// zero-rate tick; for example, a sum of 1600 over 2 ticks gives 800.
			long hbps = sumAvgKbps/downloadTime;
            int i_remainingTime = 60;
            
            // The remaining time stays at 60 while the average is 0. Otherwise, with TOTALCOUNT
            // 1000, recvCount 400 and hbps 800, it is (600*32)/800 = 24 seconds.
            if( hbps != 0 )
                i_remainingTime = (int)((TOTALCOUNT - recvCount) * 4 * 8 / hbps );
            
            // Values of 60 seconds or more are shown in whole minutes by integer division, so 150
            // seconds displays as 2 minutes and the default 60 as 1 minute.
            String Tips = String.format(Locale.US, "%s\n\n%,d%s%s%,d%s\n%s%,d%s",
            		getResources().getString(R.string.tips_waiting),
        	        bps, " Kbps", "(avg. ", hbps, " Kbps)",
        	        getText(R.string.txt_RemainingTime),
        	        (i_remainingTime >= 60 ? i_remainingTime / 60 : i_remainingTime),
        	        (i_remainingTime >= 60 ? getText(R.string.txt_minute) : getText(R.string.txt_seconds)));
            if(mDialog != null)
            	mDialog.setMessage(Tips);
					
			// Clearing the block count after each tick makes the next tick's rate cover only the
			// next second.
			nbpsCount = 0;
			
			// A tick with no blocks discards the average, so a stall restarts averaging from the
			// next tick rather than dragging down the mean.
			if(bps == 0){
				sumAvgKbps = 0;
				downloadTime = 0;
			}			

			// The remaining-time estimate in seconds is also stored on ActivityMain.
			ActivityMain.i_download_end = i_remainingTime;
		}
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.event_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Must be set before searchDialog below, which uses SELF as the inflater context.
        SELF = ActivityEventList.this;
        
        liveviewTitle = (TextView)findViewById(R.id.event_title);

	    this.eventListAdapter = new EventListAdapter(this);
		this.eventListView = (ListView)findViewById(R.id.lstEventList); 

		this.eventListView.setOnItemClickListener(listViewOnItemClickListener);
		this.eventListView.setOnItemLongClickListener(listViewOnItemLongClickListener);
        this.eventListView.setOnScrollListener(listViewOnScrollListener);
        this.eventListView.setAdapter(eventListAdapter);
		this.linoutSearchEvent = (LinearLayout) findViewById(R.id.linoutSearchEvent);
		this.linoutDelRecFile = (LinearLayout) findViewById(R.id.linoutDelRecFile);
		this.linoutDelectConfirm = (LinearLayout) findViewById(R.id.linoutDelectConfirm);
		this.img_back	= (Button) findViewById(R.id.img_back);
		this.linoutSelectAllFiles = (LinearLayout) findViewById(R.id.linoutSelectAllFiles);

		findViewById(R.id.search_btn).setOnClickListener(searchOnClickListener);
		findViewById(R.id.del_recfile_btn).setOnClickListener(linoutDelRecFileOnClickListener);		// 刪除錄影檔
		findViewById(R.id.del_confirm_btn).setOnClickListener(delConfirmOnClickListener);
		// In delete mode bQuit is false, so the back button only leaves delete mode. Outside
		// delete mode it calls quit, and then uiSwitchByDelMode(false) resets the selection.
		img_backOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.e(tag, "800/"+ActivityName+"  in "+Thread.currentThread().getStackTrace()[2].getMethodName()+" bDelMode="+ bDelMode);
            	Log.e(tag, "800/"+ActivityName+"  in "+Thread.currentThread().getStackTrace()[2].getMethodName()+" m_bDelMode="+ m_bDelMode);
            	Log.e(tag, "801/"+ActivityName+"  in "+Thread.currentThread().getStackTrace()[2].getMethodName()+" bQuit="+ bQuit);
            	if (bQuit)
            		quit();
            	uiSwitchByDelMode(bDelMode);
            }
        };            
        img_back.setOnClickListener(img_backOnClickListener);
        // This button toggles select-all for every row and then asks for delete confirmation.
        findViewById(R.id.del_cancel_btn).setOnClickListener(linoutSelectAllFilesOnClickListener);		//全選
		// Inflated once. reqEventList adds it as a list footer while a query is pending, and
		// handler removes it on any incoming message.
		loadingView = this.getLayoutInflater().inflate(R.layout.loading_grid, null);
		
		//表頭顯示	
		m_txt_system_name = (TextView)findViewById(R.id.txt_system_name);
		m_txt_filter = (TextView)findViewById(R.id.txt_filter);

		m_curIndex = this.getIntent().getIntExtra("P2PDev_index", -1);
		// When the index is out of range, no listeners are registered and no search dialog opens.
		if((m_curIndex >= 0 && m_curIndex < ActivityMain.ms_devs.size())){
			m_curCamera = ActivityMain.ms_devs.get(m_curIndex);
			StringBuffer str = new StringBuffer(m_curCamera.getCam_name()).append('(').append(m_curCamera.m_devID).append(')');
			m_txt_system_name.setText(str.toString());
			
			m_curCamera.regAVListener(this);
			m_curCamera.regRecvIOCtrlListener(this);
			
			// Opens the range dialog straight away, so the first query happens when the user
			// confirms it.
			searchDialog();			
		}
		
		super.onCreate(savedInstanceState);
		
		if(m_curCamera != null){
			// Sent after the listeners are registered so the status reply reaches this activity.
			m_curCamera.sendIOCtrl_fetchDeviceStatus();
		}
		
		linoutSelectAllFiles.setVisibility(View.GONE);
		linoutDelectConfirm.setVisibility(View.GONE);
    }    

    /**
     * System back unregisters and leaves even while in delete mode, unlike the on-screen back
     * button.
     */
    @Override
    public void onBackPressed() {
    	if(DEBUG)
    		Log.d(TAG, "onBackPressed(): ");

    	if(m_curCamera != null){
    		m_curCamera.unregAVListener(this);
    		m_curCamera.unregRecvIOCtrlListener(this);
    	}
    	super.onBackPressed();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.i(TAG, "ActivityEventList onResume");
    	if(eventListAdapter != null)
    		eventListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	Log.i(TAG, "ActivityEventList onRestart");
    	// Item clicks within 3000 ms of this restart time show a busy toast in place of opening
    	// playback.
    	backEventListTime = System.currentTimeMillis();
    }

    /**
     * Unregisters so the device stops calling back into this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
    	if(m_curCamera != null){
    		m_curCamera.unregAVListener(this);
    		m_curCamera.unregRecvIOCtrlListener(this);
    	}
    	super.onDestroy();
    }
    
	private OnClickListener img_backOnClickListener;
	/**
	 * Opens an event. A locally stored mp4 goes to a player with LiveViewType 4, other local files
	 * go to the system viewer, and events without a local file go to remote playback with
	 * LiveViewType 2.
	 */
	private OnItemClickListener listViewOnItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// While the loading footer is shown it sits at position list.size(), so a tap on it is
        	// rejected here.
        	if(list.size() == 0 || list.size() <= position) {
        		Log.w(TAG, "onItemClick, error position:" + position + " lise size:" + list.size());
        		return;
        	}
        	
        	// 3 is the value showDownloadDialog stores while a download runs; tapping an event is
        	// ignored until it finishes.
        	if(ActivityMain.m_LiveViewType == 3){	// Download is in progress don't switch            	
        		Log.w(TAG, "onItemClick, Live view type not Download m_LiveViewType=" + ActivityMain.m_LiveViewType);
        		return; 
        	}
        	
            final EventInfo evt = list.get(position);
            Log.v(TAG, "onItemClick, p:" + position + " name:" + getVideoFileName(evt.utcTime));
            currentTime = System.currentTimeMillis();
            // For example, after a restart at time t, a tap at t+2000 shows the busy toast and a
            // tap at t+3500 proceeds.
            if((currentTime - backEventListTime) < 3000){
            	Toast.makeText(ActivityEventList.this, getText(R.string.toast_systembusy), Toast.LENGTH_SHORT).show();
              return;
            }
            
            // Whether the file exists in local storage decides between local and remote playback.
            if(checkVideoOnStorage(evt.utcTime)){
            	if(m_curCamera.mParam.getVideoSubName().equals(".mp4")){
	            	Intent intent = new Intent();
	      			intent.putExtra("index", m_curIndex);
	      			intent.putExtra("LiveViewType", 4);
	      			intent.putExtra("CamIndex", m_camIndex);
	      			intent.putExtra("PlaybackTime", evt.utcTime);
	      			
	      			if (bThirdPartyPlayer && !m_curCamera.mParam.isSupportFishEyeLens())
					{
						intent.setClass(ActivityEventList.this, BdVideoPlayback.class);
					}
					else
					{
						intent.setClass(ActivityEventList.this, VideoPlayback.class);					
					}
					
	      			startActivity(intent);
            	}else{
            		Intent intent = new Intent(Intent.ACTION_VIEW);  
                    File file = new File(m_curCamera.getStoragePath() + "/" + getVideoFileName(evt.utcTime));
                    
                    intent.setDataAndType(IntentUtils.getFileUri(ActivityEventList.this, file), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    System.out.println("Intent Video file name: "+Uri.fromFile(file));
                    /* 设置intent的file与MimeType */  
                    startActivity(intent); 
            	}
            }else{
            	// The remote path does not check for a fisheye lens before choosing
            	// BdVideoPlayback.
            	Intent intent = new Intent();
      			intent.putExtra("index", m_curIndex);
      			intent.putExtra("LiveViewType", 2);
      			intent.putExtra("CamIndex", m_camIndex);
      			intent.putExtra("PlaybackTime", evt.utcTime);
      			if(m_curCamera.mParam.getVideoSubName().equals(".mp4")){
      				if(bThirdPartyPlayer)
      					intent.setClass(ActivityEventList.this, BdVideoPlayback.class);
      				else
      					intent.setClass(ActivityEventList.this, VideoPlayback.class);					
      			}else{
      				intent.setClass(ActivityEventList.this, ActivityPlayBack.class);
      			}
      			startActivity(intent);
            }
            
        }
    };
	
	/**
	 * Only reports whether the long press is handled: true when downloads are supported and the
	 * position is a real event, otherwise false.
	 */
	private OnItemLongClickListener listViewOnItemLongClickListener = new OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Log.v(TAG, "listViewOnItemLongClickListener, v:" + view.getTag() + " pos:" + position);
			
			if(!m_curCamera.mParam.isSupportDownloadVideoFile())
				return false;
			
			if(list.size() == 0 || list.size() <= position)
				return false;
			return true;
		}
		
	};
	
	/**
	 * Offers the next page when scrolling stops at the last row and the device's end flag is not
	 * 1. The new query keeps calStart and ends at the last listed event's time.
	 */
	private OnScrollListener listViewOnScrollListener = new OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// While the footer is attached, getCount is list.size()+1, so this returns early until
        	// a reply removes the footer; only then is getCount()-1 a valid list index.
        	if(list.size() == 0 || list.size() <= view.getCount()-1) 
        		return;
        	
        	final EventInfo evt = list.get(view.getCount() -1);
        	
            // m_eventEndFlag equal to 1 means the device marked its reply as the last page, so no
            // prompt is shown.
            if(scrollState == SCROLL_STATE_IDLE &&
            		view.getLastVisiblePosition() == view.getCount()-1 && 
            		m_eventEndFlag != 1)
            {               	
            	String message = getString(R.string.txt_event_start)+" : "+dateFormat.format(calStart.getTime())+" "+
            			timeFormat.format(calStart.getTime())+"\n"+getString(R.string.txt_event_end)+" : "+
            			dateFormat.format(evt.utcTime)+" "+timeFormat.format(evt.utcTime);
            	
            	final AlertDialog dialog = new AlertDialog.Builder(ActivityEventList.this, 
            			AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.dialog_next_page)
                    .setMessage(message)
                    .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {                        	
                        	m_txt_filter.setText(dateFormat.format(calStart.getTime()) + " " 
				    				+ timeFormat.format(calStart.getTime()) + "~" 
				    				+ dateFormat.format(evt.utcTime) + " "
				    				+ timeFormat.format(evt.utcTime));
                        	
	    					// setTimeInMillis fixes the instant, so the following zone change does
	    					// not alter the milliseconds sent. reqEventList clears the list, so
	    					// the next page replaces the current rows.
	    					calStop.setTimeInMillis(evt.utcTime);
	    					calStop.setTimeZone(TimeZone.getTimeZone("gmt"));
                        	reqEventList(calStart.getTimeInMillis(), calStop.getTimeInMillis(), 0, m_camIndex);
                        }
                    })
                    .setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_back)), null)
                    .create();
					dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
            }
        }
        
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		
    };

    /**
     * True while the on-screen back button should leave the screen; uiSwitchByDelMode sets it
     * false in delete mode and true outside it.
     */
    public Boolean bQuit = true;
    public String tag = "ALC layout";
	public String ActivityName = ActivityEventList.class.getSimpleName();
    /**
     * A single field declaration holds five listeners separated by commas. The four picker
     * listeners are attached to the search dialog's buttons each time searchDialog builds it.
     */
    private OnClickListener searchOnClickListener = new OnClickListener() {
		public void onClick(View view) {
			System.out.println("searchOnClickListene");
			searchDialog();	
		}
    },
    eventStartDateOnClickListener = new OnClickListener(){
		public void onClick(View view) {
			// set(year, month, day) keeps the hour and minute already on calStart. The picker's
			// month is zero-based like Calendar's, so it is passed through unchanged.
			new DatePickerDialog(SELF, DATE_PICKER_THEME, new DatePickerDialog.OnDateSetListener() {			
		            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
		            	calStart.set(year, month, dayOfMonth);
		            	event_startdate.setText(dateFormat.format(calStart.getTime()));
		            }
		        }, calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH)).show();
		}	
    },
    eventStartTimeOnClickListener = new OnClickListener() {
		public void onClick(View view) {
			// The false argument makes the picker show 12-hour time. Only hour and minute change,
			// and seconds keep whatever the calendar had.
			new TimePickerDialog(SELF, DATE_PICKER_THEME, new TimePickerDialog.OnTimeSetListener() {	            	
					public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
					calStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
			        calStart.set(Calendar.MINUTE, minute);
	            	event_starttime.setText(timeFormat.format(calStart.getTime()));
	            }
		        }, calStart.get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE), false).show();

		}	
    },
    eventStopDateOnClickListener = new OnClickListener(){
		public void onClick(View view) {
			new DatePickerDialog(SELF, DATE_PICKER_THEME, new DatePickerDialog.OnDateSetListener() {			
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					calStop.set(year, month, dayOfMonth);
					event_enddate.setText(dateFormat.format(calStop.getTime()));
			            }
		        }, calStop.get(Calendar.YEAR), calStop.get(Calendar.MONTH), calStop.get(Calendar.DAY_OF_MONTH)).show();
		}	
    },
    eventStopTimeOnClickListener = new OnClickListener() {
		public void onClick(View view) {
			new TimePickerDialog(SELF, DATE_PICKER_THEME, new TimePickerDialog.OnTimeSetListener() {							
	            	public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
	            		calStop.set(Calendar.HOUR_OF_DAY, hourOfDay);
			        	calStop.set(Calendar.MINUTE, minute);
	            		event_endtime.setText(timeFormat.format(calStop.getTime()));
		            }
		        }, calStop.get(Calendar.HOUR_OF_DAY), calStop.get(Calendar.MINUTE), false).show();
		}	
    };
    
    /**
     * backEventListTime is written by onRestart; currentTime is the click time it is compared
     * against.
     */
    private long currentTime = 0, backEventListTime = 0;
    /**
     * Delete mode is refused on an empty list, with a no-events toast.
     */
    private OnClickListener linoutDelRecFileOnClickListener = new OnClickListener() {		// 刪除錄影檔
		public void onClick(View v) {
			if(list.size() == 0){
				Toast.makeText(ActivityEventList.this, getText(R.string.toast_search_no_event),
    				     Toast.LENGTH_SHORT).show();
				return;
			}
			
			m_bDelMode = true;
			bDelMode = true;
			uiSwitchByDelMode(m_bDelMode);		//切換主畫面
		}
    },
    delConfirmOnClickListener = new OnClickListener() {
		// Confirmation is shown only if at least one row is selected; otherwise a toast asks the
		// user to select events.
		public void onClick(View v) {
			if(list.size() == 0)
				return;
			
			boolean bItemSeled = false;
			for(EventInfo evt : list) {
				if(evt.bSeled) {
					bItemSeled = true;
					break;
				}
			}
			
			if(!bItemSeled) {
				Toast.makeText(ActivityEventList.this, getText(R.string.tips_sel_events),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			showDeletDialog();
		}
    },
    linoutSelectAllFilesOnClickListener = new OnClickListener() {
		// The first press selects every row and sets m_bSelAll, so confirming sends a single range
		// removal. Answering no leaves delete mode, which clears both the selection and m_bSelAll.
		public void onClick(View v) {
			if(list.size() == 0)
				return;	

			m_bSelAll = !m_bSelAll;
			for(EventInfo evt : list)
				evt.bSeled = m_bSelAll;
			showDeletDialog();
		}
    };
    
   	/**
   	 * Finishes the activity only when a camera was found; with no camera it does nothing.
   	 */
   	private void quit() {
		if(DEBUG)
			Log.d(TAG, "quit(): " );

        if(m_curCamera != null){
            m_curCamera.unregAVListener(this);
            m_curCamera.unregRecvIOCtrlListener(this);
            finish();
        }
    }

	/**
	 * Records the range for range deletes, empties the list and shows the loading footer before
	 * sending. nIndex is not read. Connection codes from 5001 to 5098 skip the request and post
	 * 5005, which handler turns into the offline toast.
	 */
	private void reqEventList(long stime, long etime, int nIndex, int ch) {	
		if(m_curCamera != null){
			m_nFilter_startTime = stime;
			m_nFilter_stopTime = etime;
			this.list.clear();
			
			// The check keeps repeated queries from stacking several loading footers.
			if(eventListView.getFooterViewsCount() == 0)
				eventListView.addFooterView(loadingView);
			
			eventListView.setAdapter(eventListAdapter);
			
			// device not connected: report it as offline
			if(m_curCamera.m_nConnInfo >= 5001 && 
					m_curCamera.m_nConnInfo < 5099) {
				Message msg = this.handler.obtainMessage();
				msg.what = 5005;
				msg.obj = m_curCamera;
				handler.sendMessage(msg);
			}
			else {
				// The search row stays disabled until handler receives any message while not in
				// delete mode.
				m_curCamera.sendIOCtrl_fetchEvents(ch, stime, etime);
				linoutSearchEvent.setEnabled(false);
			}
		}		
	}
	
	/**
	 * Shares the local video file of the event; if the file is missing, nothing happens.
	 */
	private void eventShare(final EventInfo evt){		//分享事件
		this.evt = evt;
		if(checkVideoOnStorage(this.evt.utcTime)){		//影片存在不存在
			IntentUtils.shareVideo(this, getVideoFile(this.evt.utcTime), "视频分享");
		}	
	}

	/**
	 * Downloads over a mobile network ask first unless the "mobile_download" key exists.
	 * getNetworkStatus returns null when offline, which never equals "mobile", so the download
	 * goes ahead.
	 */
	private void eventDownload(final EventInfo evt){
		this.evt = evt;
		Log.v(TAG, "eventDownload, "+getLocalTime(this.evt.utcTime)+" p2p mode:"+ (m_curCamera.m_nConnMode == 0));
		SharedPreferences sp = SELF.getSharedPreferences("tips", Context.MODE_PRIVATE);
		// contains ignores the stored value, so checking and then unchecking the box still writes
		// false and the prompt never shows again.
		if ("mobile".equalsIgnoreCase(getNetworkStatus()) && !sp.contains("mobile_download")) {
			alertBeforeDownload();
		} else {
			if (this.checkVideoOnStorage(this.evt.utcTime))
				Toast.makeText(this, getText(R.string.file_exists_already), Toast.LENGTH_SHORT).show();
			else
			startDownload(3);
		}
	}
	
	/**
	 * Builds the mobile-data warning with a don't-show-again box. OK starts the download without
	 * the already-exists check that eventDownload makes.
	 */
	private void alertBeforeDownload() {
		View layout = LayoutInflater.from(SELF).inflate(R.layout.check_box, null);
		final AlertDialog mDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		TextView textView= (TextView) layout.findViewById(R.id.textView_alert_msg);
		CheckBox checkBox= (CheckBox) layout.findViewById(R.id.checkBox_dontShowAgain);
		Button btn_mobile_ok= (Button) layout.findViewById(R.id.btn_mobile_ok);
		Button btn_mobile_cancel= (Button) layout.findViewById(R.id.btn_mobile_cancel);
		
		checkBox.setText(R.string.tips_dont_show_again);
		checkBox.setTextColor(getResources().getColor(R.color.black));
		
		textView.setText(R.string.tips_mobile_download);
		textView.setTextColor(getResources().getColor(R.color.black));
		
		// Every toggle writes the key at once with commit, so the choice persists even if the user
		// then cancels.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sp = SELF.getSharedPreferences("tips", Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putBoolean("mobile_download", isChecked);
				edit.commit();
			}
		});
		btn_mobile_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startDownload(3);
				mDialog.dismiss();
			}
		});
		btn_mobile_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setView(layout);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}
	
	/**
	 * Needs mounted external storage. Otherwise it shows a toast and starts no stream. The
	 * argument is passed as the first startAV parameter, along with the selected channel and the
	 * event's time.
	 */
	private void startDownload(int i) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			m_curCamera.startAV(i, 0, m_camIndex, this.evt.utcTime, false, false);
			showDownloadDialog();
		}else{
			Toast.makeText(ActivityEventList.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();				
		}
	}

	/**
	 * Returns the active network's type name, compared case-insensitively by the caller, or null
	 * when there is no active network.
	 */
	private String getNetworkStatus() {
		ConnectivityManager conn = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo network = conn.getActiveNetworkInfo();
		return network != null? network.getTypeName() :null;

	}
	
	/**
	 * Rebuilds the whole search dialog on each call, so the pickers always start from the default
	 * range rather than the previous query's.
	 */
	private void searchDialog() {	    
	    View layout = LayoutInflater.from(SELF).inflate(R.layout.event_search, null);
	    m_spinnerCamIndex = (Spinner)layout.findViewById(R.id.spinner_cam_index);	
	    event_startdate = (Button) layout.findViewById(R.id.btn_event_startdate);
	    event_starttime = (Button) layout.findViewById(R.id.btn_event_starttime);
	    event_enddate = (Button) layout.findViewById(R.id.btn_event_enddate);
	    event_endtime = (Button) layout.findViewById(R.id.btn_event_endtime);
	    btn_event_cancel = (Button)layout.findViewById(R.id.btn_event_cancel);
	    btn_event_ok =  (Button)layout.findViewById(R.id.btn_event_ok);
	    
	    event_startdate.setOnClickListener(eventStartDateOnClickListener);
	    event_starttime.setOnClickListener(eventStartTimeOnClickListener);	    
	    event_enddate.setOnClickListener(eventStopDateOnClickListener);
	    event_endtime.setOnClickListener(eventStopTimeOnClickListener);	    

	    // Fresh default-zone calendars are created here, which discards the gmt zone set by the
	    // previous query.
	    calStart = Calendar.getInstance(TimeZone.getDefault());
	    calStop = Calendar.getInstance(TimeZone.getDefault());
	    calStart.add(Calendar.HOUR, m_eventFilter);
	    event_startdate.setText( dateFormat.format(calStart.getTime()));
	    event_starttime.setText( timeFormat.format(calStart.getTime()));
	    event_enddate.setText( dateFormat.format(calStop.getTime()));
	    event_endtime.setText( timeFormat.format(calStop.getTime()));

	    m_spinnerCamIndex.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {	
				m_camIndex = pos;
				System.out.println("m_camIndex=" + m_camIndex);
				System.out.println("onItemSelected(..),m_camIndex=" + m_camIndex);
			}
        	
			public void onNothingSelected(AdapterView<?> parent) {}
	    });

	    // The spinner lists the channel names parsed from the device's channel list and is hidden
	    // when there is only one.
	    String[] channels = DeviceParameterManager.getInstance(SELF).ParseCameraChannelList(m_curCamera.mParam.getCameraChannelList());
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, channels);//數字INDEX，ArrayAdapter 轉為 字串 Channel [0]
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerCamIndex.setAdapter(adapter);
		// Restores the previously chosen channel so reopening the dialog keeps it.
		m_spinnerCamIndex.setSelection(m_camIndex);
		
		if (channels.length > 1)
			m_spinnerCamIndex.setVisibility(View.VISIBLE);
		else
			m_spinnerCamIndex.setVisibility(View.GONE);
		
		eventFilterDialog = new AlertDialog.Builder(this, 
				AlertDialog.THEME_HOLO_LIGHT).setView(layout).create();
		eventFilterDialog.setCanceledOnTouchOutside(false);
		eventFilterDialog.show();
		
		btn_event_cancel.setOnClickListener((View v) -> {
			if(eventFilterDialog != null && eventFilterDialog.isShowing()){
				eventFilterDialog.dismiss();
			}	
		});
		
		// Order matters: the caption is formatted in local time first, then the calendars switch
		// to gmt, and then their milliseconds are sent.
		btn_event_ok.setOnClickListener((View v) -> {	
			if(eventFilterDialog != null && eventFilterDialog.isShowing()){
				eventFilterDialog.dismiss();						
				
				m_txt_filter.setText(dateFormat.format(calStart.getTime()) + " " + timeFormat.format(calStart.getTime()) 
										+ "~" + dateFormat.format(calStop.getTime()) + " " + timeFormat.format(calStop.getTime()));
				
				calStart.setTimeZone(TimeZone.getTimeZone("gmt"));
				calStop.setTimeZone(TimeZone.getTimeZone("gmt"));
				
				reqEventList(calStart.getTimeInMillis(), calStop.getTimeInMillis(), 0, m_camIndex);
				
				// The title gets the selected channel name only when the device has more than one
				// channel and the spinner's selected view is a TextView.
				if(m_curCamera.mParam.getCameraChannelList().length > 1 && 
						m_spinnerCamIndex.getSelectedView() instanceof TextView){
					String item = ((TextView)m_spinnerCamIndex.getSelectedView()).getText().toString();
					String str = getString(R.string.event_list_page_title)+" ("+item+")";
					liveviewTitle.setText(str);
				}
			}				
		});
	}
	
	/**
	 * true enters delete mode: it blocks quitting, clears the one-shot bDelMode and shows the
	 * confirm and select-all bars. false leaves it: it clears all selections and m_bSelAll and
	 * restores the delete and search bars. Either way the list is redrawn.
	 */
	private void uiSwitchByDelMode(boolean bDelMode){
		Log.e(tag, "798/"+ActivityName+"  in "+Thread.currentThread().getStackTrace()[2].getMethodName()+" bDelMode="+ bDelMode);
		if(bDelMode) {
			bQuit = false;
			this.bDelMode = false;
			linoutDelRecFile.setVisibility(View.GONE);
			linoutDelectConfirm.setVisibility(View.VISIBLE);
			linoutSelectAllFiles.setVisibility(View.VISIBLE);
		}
		else {
			m_bSelAll = false;
			
			bQuit = true;
			m_bDelMode = false;
			for(EventInfo evt : list)
				evt.bSeled = false;
			linoutDelRecFile.setVisibility(View.VISIBLE);
			linoutSearchEvent.setVisibility(View.VISIBLE);
			linoutDelectConfirm.setVisibility(View.GONE);
			linoutSelectAllFiles.setVisibility(View.GONE);
		}
		
		this.eventListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks a download as running and replaces any old dialog. It resets the rate counters, except
	 * nbpsCount, and starts the one-second timer.
	 */
	private void showDownloadDialog(){
		ActivityMain.m_LiveViewType = 3;	// Flag Download is in progress
		if(mDialog != null)
			mDialog.dismiss();
		
		mDialog = new ProgressDialog(this); 
		mDialog.setTitle(R.string.dialog_video_download); 
        mDialog.setCancelable(false);
        mDialog.setProgress(0);
		
        // Cancel stops the timer and calls manual_stopDownload on a new thread. The dialog itself
        // closes only when the device's cancel reply (cmd 19) reaches handler.
        mDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.btn_cancel), 
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {             
                    	timerRefresh.stopTimer();
                    	new Thread(new Runnable() {
							public void run() {
	                    		m_curCamera.manual_stopDownload(true);
							}							
						}).start();
                     	
                    }
                });
		mDialog.setMessage(getResources().getString(R.string.tips_waiting));
        mDialog.show();
        m_nTimerCount1s = 0;
		recvCount = 0;
		sumAvgKbps = 0;	
		downloadTime = 0;
    	timerRefresh.startTimer(1000);
	}
	
	/**
	 * Stops the timer only when a dialog existed, because mDialog being non-null is what marks a
	 * running download here.
	 */
	private synchronized void unshowDownloadDialog(){
		ActivityMain.m_LiveViewType = 1;
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
			
			timerRefresh.stopTimer();
		}
	}
	
	/**
	 * Shows the deleting dialog; it is closed by a 107 reply, by the completion of per-event
	 * deletes, by an offline message or by a 5-second timeout.
	 */
	private void showProgressDialog(){ 
		m_progressDialog = null;
		m_progressDialog = ProgressDialog.show(this, "", this.getText(R.string.tips_deleting));
	}
	
	private synchronized void unshowProgressDialog(){ 
		if(m_progressDialog != null){
			m_progressDialog.dismiss();
			m_progressDialog = null; 
		}
	}    
	
	/**
	 * Yes deletes and No does not, and both then leave delete mode.
	 */
	private void showDeletDialog(){
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
		.setMessage(this.getText(R.string.tips_del_events))
        .setPositiveButton(Styles.getStyledDialogButtonText(this.getText(R.string.btn_yes)), 
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Log.d(TAG, "showDeletDialog, m_bSelAll?" + m_bSelAll);
            	// Select-all sends one removal for the whole last-queried range and empties the
            	// list at once without waiting for the reply.
            	if(m_bSelAll){
            		m_curCamera.sendIOCtrl_removeEventAt(m_camIndex,
							m_nFilter_startTime, m_nFilter_stopTime);
            		list.clear();
            		eventListAdapter.notifyDataSetChanged();
            	}
            	else{
            		// For example, with 5 rows of which 2 are selected, this sends 2 requests,
            		// keeps 3 rows in listTmp, and handler shows those 3 after the second 109
            		// reply.
            		m_iDeledCount = 0;
            		m_iDelingCount = 0;
            		listTmp = null;
            		listTmp = new LinkedList<ActivityEventList.EventInfo>();
            		for(EventInfo evt : list){
            			if(!evt.bSeled)
            				listTmp.add(evt);
            			else{
            				m_iDelingCount++;
	            			// Each remove request is followed by a 4 ms pause before the next one
	            			// is sent.
	            			m_curCamera.sendIOCtrl_removeEventAt(m_camIndex, evt.utcTime);
							try {
								Thread.sleep(4);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
            			}    			
            		}
            	}
            	
        		// The dialog is closed after 5000 ms even if the replies have not all arrived.
        		showProgressDialog();
        		
        		handler.postDelayed(new Runnable() {
    				public void run() {
    					unshowProgressDialog();
    				}			
    			}, 5000);
        		
            	// uiSwitchByDelMode clears bSeled on the rows still in list; listTmp already holds
            	// only unselected rows.
            	m_bDelMode = false;
            	uiSwitchByDelMode(m_bDelMode);
            }
        })
        .setNegativeButton(Styles.getStyledDialogButtonText(this.getText(R.string.btn_no)), 
        		new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	m_bDelMode = false;
            	uiSwitchByDelMode(m_bDelMode); 
            }
        }).show();
	}

    // IRecvIOCtrlListener
    //-------------------------------------------------------------------------
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Runs every device callback posted by onRecvIOCtrlData, updateAVInfo and reqEventList.
		// msg.what selects the case, msg.obj is the P2PDev, and any payload is in the Bundle under
		// "data".
		@Override
		public void handleMessage(Message msg) {
			P2PDev dev = (P2PDev)msg.obj;
			
			byte[] data = null;  
			Bundle bundle = msg.getData();  
	        if(bundle != null)  
	        	data = bundle.getByteArray("data");   
		
			// Every message, including download progress, removes the loading footer and, outside
			// delete mode, re-enables the search row.
			eventListView.removeFooterView(loadingView);
			if(!m_bDelMode)
			linoutSearchEvent.setEnabled(true);

			switch(msg.what){
			case 6:		// device info response
				if(data != null){
					Ex_IOCTRLDeviceInfoResp resp = new Ex_IOCTRLDeviceInfoResp();
					resp.setData(data, 0);
					System.out.println("Device Info Model:" + resp.getModel() + " Vendor:" + resp.getVendor() + " FWVer:" + resp.getFWVersion() + " Total:" 
					+ resp.getTotal() + " MB Free:" + resp.getFree() + " MB");
					
					String tempVersionString = resp.getFWVersion();
					tempVersionString = tempVersionString.replace(".", "");
					if(tempVersionString.length() == 4){
						tempVersionString = tempVersionString.substring(0, 3) + "0" + tempVersionString.substring(3,4);
					}
					
					// Characters other than digits left after removing dots make parseInt throw
					// NumberFormatException.
					int i_version = Integer.parseInt(tempVersionString);
					
					if(i_version >= 10500)
						ActivityMain.b_new_firmware = true;
					else
						ActivityMain.b_new_firmware = false;
				}
				break;
				
			case 11:	// event list response
				// Reply layout: a little-endian channel int at offset 0, the end flag at 9, the
				// record count at 10 and a UTC flag at 11, followed by 12-byte records from offset
				// 12.
				if(data != null && data.length >= 12){ 
					int nChannel = Packet.byteArrayToInt_Little(data, 0);
					m_eventEndFlag = data[9];
					// num is a signed byte, so counts above 127 read as negative and no records
					// are added.
					byte num = data[10];	// offset => 8 + 2 = 10
					boolean bUTCTime = (data[11]&0xFF) == 1;
					System.out.println(" Handler(), num=" + num + ", bUTCTime=" + bUTCTime + ", endFlag=" + m_eventEndFlag);					
					if(num > 0){
						// Each record needs its first 10 bytes present. For example, a 36-byte
						// reply holds at most 2 records: the second needs 34 bytes and a third
						// would need 46.
						for(int i=0; i<num && 12+(i*12)+10 <= data.length; i++){
							byte[] dt = new byte[8];
							System.arraycopy(data, 12+(i*12), dt, 0, 8);
							Ex_DayTime_t dat = new Ex_DayTime_t(dt);
							// The month is reduced by one before getTimeInMillis. In each record,
							// bytes 0 to 7 are the date-time, byte 8 the event type and byte 9 the
							// status.
							dat.month = (byte) (dat.month - 1);
							EventInfo evt = new EventInfo(nChannel, data[12+(i*12)+8], dat.getTimeInMillis(bUTCTime), data[12+(i*12)+9]);
						
							list.add(evt);	
						}
						
						eventListAdapter.notifyDataSetChanged();
					}
					
					// The busy dialog replaces the empty-list toast, so a busy reply never shows
					// "no event".
					if( m_eventEndFlag == -1 ){		// Device is busy
						new AlertDialog.Builder(ActivityEventList.this, 
										AlertDialog.THEME_HOLO_LIGHT)
												.setMessage(getText(R.string.toast_systembusy))
                        						.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), 
                        										null)
                        						.show();
					}
					else {
						// Replies add to list, and it is empty here only if this and earlier
						// replies for the current query carried no records.
						if(list.size() == 0){
							Toast.makeText(ActivityEventList.this, getText(R.string.toast_search_no_event),
		    				     Toast.LENGTH_SHORT).show();
						}
					}
				}						
				break;
			case 8:		// playback / download response
				// Download replies are ignored unless showDownloadDialog has set the flag to 3.
				if(ActivityMain.m_LiveViewType == 1 || 
						ActivityMain.m_LiveViewType == 2)
					break;
				if(data != null && data.length >= 12){					
					Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
					
					if(resp.getCmd() == 16){	// download begins
						// Sizes are divided by 1024 for the progress bar. For example, a
						// 5,242,880-byte file gives a maximum of 5120, and progress updates are
						// scaled the same way.
						if(mDialog != null)
							mDialog.setMax(resp.getFileSize()/1024);
						
						TOTALCOUNT = resp.getFilePacket();
						System.out.println("ActivityEventList, download start totalcount=" + TOTALCOUNT);
					}else if(resp.getCmd() == 20){	// download finished
						eventListAdapter.notifyDataSetChanged();
						unshowDownloadDialog();
						Toast.makeText(ActivityEventList.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
					}else if(resp.getCmd() == 21){
						unshowDownloadDialog();
						Toast.makeText(ActivityEventList.this, R.string.tips_save9, Toast.LENGTH_SHORT).show();
					}else if(resp.getCmd() == 19){	// Cancel download
						unshowDownloadDialog();
						Toast.makeText(ActivityEventList.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();
					}else if(resp.getCmd() == 15){	// data block received
						addBPSCount();	
					}else if(resp.getCmd() == 22){	// progress update
						// Progress is the device's reported available size in the same 1024-byte
						// units as the maximum.
						if(mDialog != null)
							mDialog.setProgress(resp.getAvailableSize()/1024);
					}else if(resp.getCmd() == 240){	// file does not exist
						unshowDownloadDialog();
						Toast.makeText(ActivityEventList.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
						quit();
					}else if(resp.getCmd() == 241){	// device busy
						unshowDownloadDialog();
						Toast.makeText(ActivityEventList.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();
					}else if(resp.getCmd() == 255){	// unknown error
						unshowDownloadDialog();
						Toast.makeText(ActivityEventList.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();
					}
				}						
				break;
				
			case 109:	// remove event response
				// Counts every remove reply, including replies to a range removal.
				m_iDeledCount++;
				Log.v(TAG, "REMOVE_EVENT_RESP 1/2" + " is select all?" + m_bSelAll +
						" check count (" + m_iDeledCount + "/" + m_iDelingCount + ")");
				// The rebuild needs at least one per-event request, so a select-all delete with no
				// per-event requests does not rebuild the list.
				if(m_iDeledCount >= m_iDelingCount && m_iDelingCount > 0){
        			list.clear();
        			if(listTmp != null)
        				list.addAll(listTmp);
        			
        			System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size="+list.size());
                    eventListAdapter.notifyDataSetChanged();

        			if(m_progressDialog != null)
        				unshowProgressDialog();
				}
               
				// The reply body is parsed only for logging, and only when it has at least 16
				// bytes.
				if(data != null && data.length >= 4 + 4 + 4 + 4){
					Ex_IOCTRLRemoveEventResp resp = new Ex_IOCTRLRemoveEventResp();
					resp.setData(data, 0);
					Log.v(TAG, "REMOVE_EVENT_RESP 2/2" + " result=" + resp.getResult() +
							",files=" + resp.getRemovedFiles() + ",dirs=" + resp.getRemovedDirs());
					
				}
				break;
			case 107:	// remove event list response
				// The reply to a range removal closes the deleting dialog straight away.
				unshowProgressDialog();
				System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
				break;

			case 5003:
			case 5004:
			case 5005: 
				Toast.makeText(ActivityEventList.this, getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
				unshowProgressDialog();
				break;
				
			// A closed session closes any download dialog and leaves the screen after the offline
			// toast.
			case 5006:
			case 5002:
				System.out.println("ActivityEventList, P2PDev.CONN_INFO_SESSION_CLOSED, " + dev.m_devID);
				if(dev != null){
					Log.w(TAG, "handler, SESSION_CLOSED");
				}
				Toast.makeText(ActivityEventList.this, getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();
				unshowDownloadDialog();
				quit();
				break;
			}
		}
	};
		
	/**
	 * Passes the callback to handler unchanged: the id becomes what, the tag becomes obj, and any
	 * payload is carried in a Bundle under "data".
	 */
	@Override
	public void onRecvIOCtrlData(int id, Object tag, byte[] data) {		
		Message msg = handler.obtainMessage();
		msg.what = id;
		msg.obj = tag;
		
		if(data != null){
			Bundle bundle = new Bundle();  
	        bundle.putByteArray("data", data);  								
	        msg.setData(bundle);  
		}
		
		handler.sendMessage(msg);
	}
	
	// IAVListener
	//-------------------------------------------------------------------------
	@Override
	public void updateAVInfo(int channel, Object tag, int avChannel,int nType) {
		// The channel value becomes what, so connection codes such as 5002 to 5006 reach the same
		// switch; handler does not read arg1 or arg2.
		Message msg = handler.obtainMessage();
		msg.what = channel;
		msg.arg1 = avChannel;
		msg.arg2 = nType;
		msg.obj = tag;
		
		handler.sendMessage(msg);			
	}
	
	@Override
	public void updateVFrame(Bitmap bmpFrame, Object tag) {}
	
	@Override
	public void updateAVInfo2(int what, Object tag, int arg1, int arg2){}
	
	/**
	 * Formats a time with four spaces between the date and the time of day.
	 */
	public static String getLocalTime(long tick){
		final String FORMAT = "yyyy/MM/dd    HH:mm:ss";
		return P2PDev.parseUtcToString(tick, FORMAT);
	}
	
	/**
	 * Presents list one row per event. Rows are recycled with a ViewHolder, and each row's
	 * position is stored as the tag on its download and checkbox views for the click listeners.
	 */
	public class EventListAdapter extends BaseAdapter { 
		private Context context;        				
		private LayoutInflater mInflater;
				
		public EventListAdapter(Context context){
			super();
			this.context = context;
			this.mInflater = LayoutInflater.from(context); 			
		}
		
		private final class ViewHolder {  
			public ImageView icon;
			public TextView event;				
			public TextView time;	
			public CheckBox check_del;	
			public TextView event_download;
			public FrameLayout eventLayout;
		}

		/**
		 * Counts events only; the ListView adds the loading footer itself.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void setItemColor(int position){
		}
		
		/**
		 * With an empty list, no position is enabled.
		 */
		public boolean isEnabled(int position) {
			if(list.size() == 0)
				return false;
			return super.isEnabled(position);
		}

		/**
		 * Builds or reuses a row. A stored file turns the time red and bold and the button into
		 * share; delete mode hides the button and shows eventLayout.
		 */
		public View getView(int position, View view, ViewGroup parent) {		
			EventInfo item = (EventInfo)this.getItem(position);
			ViewHolder holder = null;
			
			// Listeners are attached only when a view is inflated, because recycled views keep
			// them and only their position tags are refreshed.
			if(view == null){
				view = mInflater.inflate(R.layout.event_list, parent, false); 
				holder = new ViewHolder();  
				holder.icon 		= (ImageView)view.findViewById(com.qmuiteam.qmui.R.id.icon);
				holder.event 		= (TextView)view.findViewById(R.id.event);
				holder.time  		= (TextView)view.findViewById(com.qmuiteam.qmui.R.id.time);
				holder.eventLayout	= (FrameLayout)view.findViewById(R.id.eventLayout);	
				holder.event_download = (TextView)view.findViewById(R.id.eventDownload);		
				holder.event_download.setOnClickListener(downloadOnClickListener);
				holder.check_del = (CheckBox) view.findViewById(R.id.check_del);
				holder.check_del.setOnClickListener(check_delOnClickListener);
				view.setTag(holder);  				
			}else {  
				holder = (ViewHolder)view.getTag();  
			} 
			
			// The position tag on the download button is updated only when downloads are
			// supported.
			if(m_curCamera.mParam.isSupportDownloadVideoFile()){
				holder.event_download.setVisibility(View.VISIBLE);
				holder.event_download.setTag(position);
			}
			else{
				// Without download support only the download button is hidden; the delete
				// checkbox keeps its listener.
				holder.check_del.setOnClickListener(check_delOnClickListener);
				holder.event_download.setVisibility(View.GONE);
			}
			
			// The checkbox state is restored from bSeled, because a recycled view may still show
			// another row's state.
			holder.check_del.setTag(position);
			holder.check_del.setChecked(item.bSeled);
			
			StringBuffer localTime = new StringBuffer().append(getLocalTime(item.utcTime));
			
			holder.icon.setBackgroundResource(R.mipmap.symbol_star);
			
			holder.event.setText(ActivityMain.getEventType(ActivityEventList.this, item.EventType));
			holder.time.setText(localTime.toString());
			
			// Both branches set a normal typeface; only events with a status other than unread are
			// turned grey.
			if(item.EventStatus == EventInfo.EVENT_UNREADED)
				holder.event.setTypeface(null, Typeface.NORMAL);
			else {
				holder.event.setTypeface(null, Typeface.NORMAL);	
				holder.event.setTextColor(0xFF999999);
			}
			
			// The row's label depends on whether the file exists, and downloadOnClickListener
			// later reads that label to choose between share and download.
			if(checkVideoOnStorage(item.utcTime)){
				holder.time.setTypeface(null, Typeface.BOLD);
				holder.time.setTextColor(Color.RED);
	
				if(bShareEnabled){
					holder.event_download.setText(R.string.btn_share);
					holder.event_download.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.btn_event_share_playback), null, null);
				}
			}
			else{
				holder.time.setTypeface(null, Typeface.NORMAL);
				holder.time.setTextColor(Color.BLACK);
				
				holder.event_download.setText(R.string.btn_download);
				holder.event_download.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.mipmap.btn_event_download_playback), null, null);
			}
			
			// In delete mode the download button is hidden even on devices that support downloads.
			if(m_bDelMode) {
				holder.event_download.setVisibility(View.GONE);		//只有在刪除模式(全選、刪除介面)
				holder.eventLayout.setVisibility(View.VISIBLE);
			}
			else {
				if(m_curCamera.mParam.isSupportDownloadVideoFile())
					holder.event_download.setVisibility(View.VISIBLE);		// 沒有在刪除模式  顯示
				holder.eventLayout.setVisibility(View.GONE);
			}

			return view;  
		}
		
		/**
		 * Chooses between sharing and downloading by comparing the button text with the share
		 * string set in getView; a negative tag is ignored.
		 */
		private OnClickListener downloadOnClickListener = new OnClickListener() {
			public void onClick(View v) {
				final int iReq = (Integer)v.getTag();
				if(iReq < 0) return;
				TextView txtView = (TextView)v;
				final CharSequence str = txtView.getText();
					
				if(str.equals(context.getString(R.string.btn_share)))	// 內建分享播放
					eventShare(list.get(iReq));
				else{
					Log.v(TAG, "downloadOnClickListener, index:" + iReq);
					eventDownload(list.get(iReq));
				}
			}
		};
		
		/**
		 * Writes the checkbox state into the event's bSeled. Unchecking any row clears m_bSelAll,
		 * so the next confirmation sends per-event removals.
		 */
		private OnClickListener check_delOnClickListener = new OnClickListener(){
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				Log.v(TAG, "check_delOnClickListener, index:" + pos);
				if(pos < 0) return;
				
				CheckBox check = (CheckBox)v;
				final EventInfo evt = list.get(pos);
				evt.bSeled = check.isChecked();
				if(!check.isChecked())
					m_bSelAll = false;
			}
		};
    };
    
	/**
	 * One event row parsed from an event-list reply: its type byte, time in milliseconds, status
	 * and selection state.
	 */
	public class EventInfo {	
		public static final int EVENT_UNREADED 	= 0;	
		public static final int EVENT_READED 	= 1;	
		public static final int EVENT_NORECORD 	= 2;	// Don't Record Video
		public static final int EVENT_ONSTOREAGE= 3;	// file on storage
		
		public static final byte REC_BY_MANUALLY = 0;	//手动录像
		public static final byte REC_BY_PIR = 1;		//PIR 侦测录像
		public static final byte REC_BY_PIR_WITH_SOFTWARE = 2;	//PIR 侦测录像 with software filter
		public static final byte REC_BY_SOFTWARE = 3;	//软件侦测录像
		public static final byte REC_BY_VOICE = 4;		//音效侦测录像
		public static final byte REC_BY_VOICE_PIR = 5;	//音效+PIR 侦测录像
		public static final byte REC_BY_SOFTWAR_VOICE_TEMP_HUMIDITY = 6;	//音效+温度+湿度 侦测录像
		public static final byte REC_BY_TEMP_HUMDITY = 7;	
		public static final byte REC_BY_TEMP_HUMIDITY_VOICE = 8;//音效+温湿度,同06
		public static final byte REC_BY_HUMIDITY = 9;		//湿度侦测录像
		public static final byte REC_BY_TEMP = 10;			//温度侦测录像	
		public static final byte REC_BUT_SD_FULL = 11;		//存放录像资料的存储器空间不足,无法录像
		public static final byte REC_BUT_SD_EMPTY = 12;
		public static final byte REC_BUT_SD_BAD = 13;
		public static final byte REC_BY_DOORKEY = 14;
		public static final byte DOORKEY_ANSWERING = (byte)0x40;	//无人值守,来电自动回覆中
		public static final byte REC_BY_EXT_SENSOR = 0x20;
		
		/**
		 * EventType goes to ActivityMain.getEventType for the row text, EventStatus is compared
		 * with EVENT_UNREADED for styling, and bSeled marks the row for deletion.
		 */
		private byte EventType 	= 0;	
		private long utcTime = 0;
		private int EventStatus = 0;
		private boolean bSeled = false;
		
		/**
		 * nChannel is accepted but not stored, and every new event starts unselected.
		 */
		public EventInfo(int nChannel, byte EventType, long utcTime, int EventStatus){
			this.EventType 	= EventType;
			this.utcTime = utcTime;
			this.EventStatus = EventStatus;
			this.bSeled = false;
		}
	}
	
	/**
	 * The device-side file name for the time, followed by the extension from the device
	 * parameters; the extension also decides mp4 handling on tap.
	 */
	public String getVideoFileName(long time) {
		return P2PDev.getVideoFileName(time) + m_curCamera.mParam.getVideoSubName();
	}
	
	/**
	 * The storage path and file name are joined with no separator added.
	 */
	public File getVideoFile(long time) {
		return new File(m_curCamera.getStoragePath() + getVideoFileName(time));
	}
	
	/**
	 * Existence of this file decides local versus remote playback and share versus download.
	 */
	public boolean checkVideoOnStorage(long time) {
		return getVideoFile(time).exists();
	}
}
