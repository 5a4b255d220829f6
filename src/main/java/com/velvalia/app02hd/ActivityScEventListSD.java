/*
 * Lists the events recorded on a camera's SD card for a chosen time window, and lets the user
 * play, download or delete them. onCreate binds the device picked in ActivityMain.ms_devs and
 * registers this screen for its callbacks. The first onResume opens the search dialog, and its OK
 * button calls reqEventList. Device replies arrive through onRecvIOCtrlData and updateAVInfo, are
 * wrapped as Messages and parsed in the handler, which fills the shared list behind
 * EventListAdapter, tracks download progress and counts delete replies. During a download a
 * one-second TimerRefresh tick drives calculateBPS, which reads static counters that the handler's
 * progress replies feed.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLRemoveEventListReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventResp;
import com.p2p.extend.Packet;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDevSDK;
import com.util.AppManager;
import com.util.IntentUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Implementing IRecvIOCtrlListener and IAVListener lets the bound device push replies and
 * connection events here. TimerRefresh.IUpdate supplies the one-second tick used while a download
 * dialog is open.
 */
public class ActivityScEventListSD extends BaseOmgActivity implements IRecvIOCtrlListener, IAVListener,TimerRefresh.IUpdate {

    /**
     * Seconds per speed sample. With 1, the modulo in onTimerUpdate is always 0, so calculateBPS
     * runs on every tick.
     */
    private static final int BPS_TIME_SPAN = 1; // 1second
    /**
     * Values written into ActivityMain.m_LiveViewType and playback intents. TYPE_LOCAL_STORAGE is
     * set while the download dialog is open, and handler case 8 only processes replies in that
     * state.
     */
    private static final int TYPE_P2P_DOWNLOAD = 1;
    private static final int TYPE_LOCAL_STORAGE = 3;
    private static final int ACT_REQCODE_WaitTimeout = 0x0001;

    /**
     * Theme passed to every date and time picker opened from the search dialog.
     */
    private int DATE_PICKER_THEME = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    /**
     * Shared formatters that render calStart, calStop and event times for the buttons and the
     * filter label. They use the zone in effect when they were created, not the zone of the
     * Calendar passed in.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private ListView eventListView = null;
    /**
     * Rows behind the adapter, where list index equals ListView position. The handler appends
     * parsed events, and deletion replaces the whole contents with listTmp.
     */
    private List<EventInfo> list = Collections.synchronizedList(new LinkedList<EventInfo>());
    private EventListAdapter eventListAdapter;
    private boolean bComboxInit = false;
    private Spinner m_spinnerCamIndex;
    /**
     * Channel chosen in the spinner. It is sent with every list request, delete request and
     * download request.
     */
    private int m_camIndex = 0;
    /**
     * Hours added to calStart when the search dialog opens. -1 makes the default window the last
     * hour up to now.
     */
    private int m_eventFilter = -1;
    /**
     * Byte 9 of the latest list reply. A value of 1 stops the scroll listener from offering a next
     * page, and -1 (0xFF) triggers the busy alert.
     */
    private int m_eventEndFlag = 0;
    /**
     * Set true in onCreate, so only the first onResume opens the search dialog automatically.
     */
    private boolean firstSelectThisPage;
    private Button m_search_btn;
    private Button m_del_recfile_btn;
    private Button event_startdate;
    private Button event_starttime;
    private Button event_enddate;
    private Button event_endtime;
    private Button btn_event_cancel;
    private Button btn_event_ok;
    private Button m_del_confirm_btn;
    private Button m_del_cancel_btn;
    private Button m_del_selall_btn;
    
    private AlertDialog eventFilterDialog;
    /**
     * Download progress dialog. While it is non-null a download timer is running, and
     * unshowDownloadDialog stops that timer only when it finds a dialog.
     */
    private static ProgressDialog mDialog = null;
    /**
     * Footer shown while a list request is pending. Every handler message removes it.
     */
    private View loadingView = null;

    private TextView m_txt_system_name;
    private TextView m_txt_filter;
    /**
     * Position in ActivityMain.ms_devs taken from the intent. -1 leaves m_curCamera null and
     * registers no listeners.
     */
    private int m_curIndex = -1;
    private P2PDevSDK m_curCamera = null;
    
    /**
     * evt is overwritten by getView for each row drawn. m_downloadEvt keeps the row the user
     * tapped, and startDownload, showDownloadDialog and handler case 1/173 read it.
     */
    private EventInfo  evt = null;
    private EventInfo  m_downloadEvt = null;

    /**
     * Window bounds, rebuilt each time searchDialog runs and changed in place by the pickers and
     * the next-page dialog.
     */
    private static Calendar calStart;
    private static Calendar calStop;
    
	/**
	 * Latest instance, used as the Context for the dialogs and for the "tips" SharedPreferences.
	 */
	public static ActivityScEventListSD SELF;
	
	private LinearLayout m_layout_bar;
	private LinearLayout m_layout_bar_text;
	private LinearLayout linoutDelRecFile;
	private LinearLayout linoutSearchEvent;
	private LinearLayout linoutExitEditEvent;
	private LinearLayout linoutDeleteEvent;
	private LinearLayout linoutSelectAllEvent;
    
	/**
	 * m_bDelMode shows checkboxes instead of download buttons. m_bSelAll chooses the whole-window
	 * delete on non-Ov devices and forces every row selected on Ov devices.
	 */
	private volatile boolean m_bDelMode = false;
	private volatile boolean m_bSelAll = false;
	/**
	 * Millisecond window of the last request, reused by the whole-window remove request.
	 */
	private long m_nFilter_startTime = 0;
	private long m_nFilter_stopTime = 0;
    /**
     * Handler case 109 compares the number of replies with this number of sent requests before
     * replacing the list.
     */
    private int m_iDelingCount = 0; //the count that del message will send.
    private int m_iDeledCount = 0; //the count that deled.
    /**
     * Rows not selected for deletion. It becomes the list once deletion finishes.
     */
    private LinkedList<EventInfo> listTmp = null;
    /**
     * "Deleting" spinner dialog, closed through unshowProgressDialog.
     */
    private ProgressDialog m_progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.event_view_sc);
		AppManager.getAppManager().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		SELF=this;
		eventListAdapter = new EventListAdapter(this);
		eventListView = (ListView) findViewById(R.id.lstEventList);
		eventListView.setOnItemClickListener(listViewOnItemClickListener);
		eventListView.setOnScrollListener(listViewOnScrollListener);
		eventListView.setAdapter(eventListAdapter);

		m_layout_bar = (LinearLayout) findViewById(R.id.layout_bar);
		m_layout_bar_text = (LinearLayout) findViewById(R.id.layout_bar_text);
		linoutDelRecFile = (LinearLayout)findViewById(R.id.linoutDelRecFile);
		linoutSearchEvent = (LinearLayout)findViewById(R.id.linoutSearchEvent);
		linoutExitEditEvent = (LinearLayout)findViewById(R.id.linoutExitEditEvent);
		linoutDeleteEvent = (LinearLayout)findViewById(R.id.linoutDeleteEvent);
		linoutSelectAllEvent = (LinearLayout)findViewById(R.id.linoutSelectAllEvent);
		m_search_btn = (Button) findViewById(R.id.search_btn);
		m_del_recfile_btn = (Button) findViewById(R.id.del_recfile_btn);
		m_del_confirm_btn = (Button) findViewById(R.id.del_confirm_btn);
		m_del_cancel_btn = (Button) findViewById(R.id.del_cancel_btn);
		m_del_selall_btn = (Button) findViewById(R.id.del_selall_btn);
		m_search_btn.setOnClickListener(searchOnClickListener);
		m_del_recfile_btn.setOnClickListener(delRecFileOnClickListener);
		m_del_confirm_btn.setOnClickListener(delConfirmOnClickListener);
		m_del_cancel_btn.setOnClickListener(delCancelOnClickListener);
		m_del_selall_btn.setOnClickListener(delSelAllOnClickListener);
		loadingView = getLayoutInflater().inflate(R.layout.loading_grid, null);

		m_txt_system_name = (TextView) findViewById(R.id.txt_system_name);
		m_txt_filter = (TextView) findViewById(R.id.txt_filter);
		// Only an index of 0 or more binds a device. The title then reads name(devID), and the
		// activity registers for its callbacks.
		m_curIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if ( m_curIndex >= 0 )
		{
			m_curCamera = (P2PDevSDK) ActivityMain.ms_devs.get(m_curIndex);
			StringBuffer sb = new StringBuffer(m_curCamera.getCam_name()).append('(').append(m_curCamera.m_devID).append(')');
			m_txt_system_name.setText(sb.toString());
			// Registration routes IO-control replies to onRecvIOCtrlData and AV events to
			// updateAVInfo, which both post to the handler.
			m_curCamera.regAVListener(this);
			m_curCamera.regRecvIOCtrlListener(this);
		}
		super.onCreate(savedInstanceState);


        if ( m_curCamera != null )
        {
            // The reply comes back as message 6, which sets ActivityMain.b_new_firmware.
            m_curCamera.requestDeviceInfo();
        }

        firstSelectThisPage = true;
	}


	@Override
    protected void onResume() {
        // Later resumes, such as returning from playback, keep the current list instead of
        // reopening the search.
        if ( firstSelectThisPage == true )
		{
			searchDialog(); 
			firstSelectThisPage = false;
		}
		// Registers again because onPause unregisters. Without this, replies stop reaching the
		// handler after any pause.
		if ( m_curCamera != null )
		{
			m_curCamera.regAVListener(this);
			m_curCamera.regRecvIOCtrlListener(this);
		}
        super.onResume();
       
    }
    
    @Override
    protected void onPause() {
		// Detaches the listeners so device replies do not post to this screen while it is paused.
		if ( m_curCamera != null )
		{
			m_curCamera.unregAVListener(this);
			m_curCamera.unregRecvIOCtrlListener(this);
		}
        super.onPause();
        
    }

    @Override
    protected void onDestroy() {
		if ( m_curCamera != null )
		{
			m_curCamera.unregAVListener(this);
		    m_curCamera.unregRecvIOCtrlListener(this);
		}
        super.onDestroy();
    }

    /**
     * Detaches from the device and closes the screen, but only when a device is bound.
     */
    private void quit()
    {
    	if ( m_curCamera != null )
		{
			m_curCamera.unregAVListener(this);
		    m_curCamera.unregRecvIOCtrlListener(this);
		    finish();
		}
    }

	/**
	 * Opens playback for the tapped row. Which screen and which extras are used depends on cloud
	 * support and on whether the file is already on the phone.
	 */
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("listViewOnItemClickListener");
			// A tap on the loading footer has position equal to list.size() and is ignored here.
			if ((list.size() == 0) || (list.size() <= position)) {
				return;
			}		
			// Row taps are ignored while a download runs, because showDownloadDialog sets the view
			// type to TYPE_LOCAL_STORAGE.
			if (ActivityMain.m_LiveViewType == TYPE_LOCAL_STORAGE) {
				return;
			}
			EventInfo e = list.get(position);
			// Cloud devices always go to ActivityPlayBack. The "type" extra says whether
			// checkFileOnStorage found the photo or video locally.
			if ( m_curCamera.isCloudSupported() )
			{
				Intent intent = new Intent();
	            intent.putExtra("index", m_curIndex);
	            intent.putExtra("CamIndex", m_camIndex);
	            intent.putExtra("PlaybackTime", e.utcTime);
	            intent.putExtra("eventType", e.EventType);
				intent.putExtra("photoNumber", e.photoNumber);
				boolean stored = checkFileOnStorage(e.utcTime, e.EventType, e.photoNumber);
				if(stored){
					intent.putExtra("type", TYPE_LOCAL_STORAGE);
				}else{
					intent.putExtra("type", TYPE_P2P_DOWNLOAD);

				}				
	         	intent.setClass(ActivityScEventListSD.this, ActivityPlayBack.class);
	         	startActivity(intent);
			}
			else
			{
				// Without cloud support, a local video is handed to an external viewer through a
				// content URI with read permission. Otherwise ActivityPlayBack streams it with
				// LiveViewType 2.
				boolean stored = checkVideoOnStorage(e.utcTime);
				if(stored){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File f = new File(m_curCamera.getStoragePath() + getVideoFileName(e.utcTime));
					intent.setDataAndType(IntentUtils.getFileUri(ActivityScEventListSD.this, f), "video/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					System.out.println("Intent Video file name: " + Uri.fromFile(f));				
				    startActivity(intent);
				}else{
					Intent intent = new Intent();
		            intent.putExtra("index", m_curIndex);
					intent.putExtra("LiveViewType", 2);
					intent.putExtra("CamIndex", m_camIndex);
					intent.putExtra("PlaybackTime", e.utcTime);
		         	intent.setClass(ActivityScEventListSD.this, ActivityPlayBack.class);
					startActivity(intent);
				}
			}
		}
	};

	private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		// Offers the next page once the user stops scrolling at the last row.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer. With 20 rows and the footer showing, the count is 21
			// and 20 <= 20 returns, so paging is offered only after the pending request ends.
			if ((list.size() == 0) || (list.size() <= (view.getCount() - 1))) {
				return;
			}	
			// The last row's time becomes the stop time of the next request, while the start time
			// stays as it was.
			EventInfo evt = list.get(view.getCount() - 1);
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == (view.getCount() - 1)) && (m_eventEndFlag != 1)) {

				StringBuilder sb = new StringBuilder();
				sb.append("Start Time: ").append(dateFormat.format(calStart.getTime())).append(" ").append(timeFormat.format(calStart.getTime())).append("\n");
				sb.append("Stop Time: ").append(dateFormat.format(evt.utcTime)).append(" ").append(timeFormat.format(evt.utcTime));
				AlertDialog nextPageDialog = new AlertDialog.Builder(ActivityScEventListSD.SELF).setTitle(R.string.dialog_next_page).setMessage(sb.toString()).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//Generate Filter Start Time and Stop Time
						m_txt_filter.setText(ActivityScEventListSD.dateFormat.format(calStart.getTime()) + " " + ActivityScEventListSD.timeFormat.format(calStart.getTime()) + "~" + ActivityScEventListSD.dateFormat.format(evt.utcTime) + " " + ActivityScEventListSD.timeFormat.format(evt.utcTime));
						// Only the stop bound moves. reqEventList clears the list, so the next
						// page replaces the rows rather than adding to them.
						calStop.setTimeInMillis(evt.utcTime);
						calStop.setTimeZone(TimeZone.getTimeZone("gmt"));
						reqEventList(calStart.getTimeInMillis(),calStop.getTimeInMillis(),0,m_camIndex);
					}
				}).setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
				nextPageDialog.setCanceledOnTouchOutside(false);
				nextPageDialog.show();
			}
		}
	};

	private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			System.out.println("searchOnClickListene");
			searchDialog();
		}

	
	};

	private View.OnClickListener eventStartDateOnClickListener = new View.OnClickListener() {
		public void onClick(View v) { 
			
			// DatePicker and Calendar both count months from zero, so the values pass straight
			// through. The hour and minute of calStart are kept.
			new DatePickerDialog(SELF, DATE_PICKER_THEME,new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calStart.set(year, monthOfYear, dayOfMonth);
						    event_startdate.setText(dateFormat.format(calStart.getTime()));
							}
					},calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DAY_OF_MONTH)).show(); 
		}
	};
	
	private View.OnClickListener eventStartTimeOnClickListener = new View.OnClickListener() { 
		public void onClick(View v) { 
			
			// false selects the 12-hour picker. Seconds in calStart are left unchanged.
			new TimePickerDialog(SELF,DATE_PICKER_THEME,new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							calStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calStart.set(Calendar.MINUTE, minute);
						    event_starttime.setText(timeFormat.format(calStart.getTime()));
						}
					},calStart.get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE), false).show();

		}
	};
	
	private View.OnClickListener eventStopDateOnClickListener = new View.OnClickListener() {
		public void onClick(View v) { 
			new DatePickerDialog(SELF,DATE_PICKER_THEME,new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calStop.set(year, monthOfYear, dayOfMonth);
						    event_enddate.setText(dateFormat.format(calStop.getTime()));
						}
					},calStop.get(Calendar.YEAR), calStop.get(Calendar.MONTH), calStop.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	private View.OnClickListener eventStopTimeOnClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			  
			new TimePickerDialog(SELF,DATE_PICKER_THEME,new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							calStop.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calStop.set(Calendar.MINUTE, minute);
						    event_endtime.setText(timeFormat.format(calStop.getTime()));
						}
					},calStop.get(Calendar.HOUR_OF_DAY), calStop.get(Calendar.MINUTE), false).show();

		}
	};
	
	
	/**
	 * Enters delete mode. Rows redraw with checkboxes and the toolbar swaps to confirm, cancel and
	 * select-all.
	 */
	private View.OnClickListener delRecFileOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			m_bDelMode = true;
			uiSwitchByDelMode(m_bDelMode);
		}
	};
	
	private AlertDialog delConfirmDialog = null;
	/**
	 * Requires at least one checked row, then asks for confirmation before sending remove
	 * requests.
	 */
	private View.OnClickListener delConfirmOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			boolean bHasSelove = false;
			for(EventInfo e : list)
			{
				if(e.bSeled)
				{
					bHasSelove = true;
					break;
				}
			}
			if(!bHasSelove)
			{
				Toast.makeText(ActivityScEventListSD.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
				return;
			}
			
			delConfirmDialog = new AlertDialog.Builder(ActivityScEventListSD.this).setMessage(getText(R.string.tips_del_events)).setPositiveButton(getText(R.string.btn_yes), new DialogInterface.OnClickListener() { 

				public void onClick(DialogInterface dialog, int whichButton)
				{ 
					delConfirmDialog.dismiss();
					
					// Ov devices get one remove request per selected row carrying the time, event
					// type and photo number. The list is rebuilt right away, without waiting for
					// replies.
					if( m_curCamera.isOvSerial() ){
						showProgressDialog();
						// With select-all on, every row is marked first so the loop below sends a
						// request for each.
						if(m_bSelAll)
						{
							for(int j = 0;j < list.size();j++)
							{
								EventInfo info = list.get(j);
								info.bSeled = true;
							}
						}
						byte[]  data;
						listTmp = null;
						listTmp = new LinkedList<EventInfo>();
						for ( EventInfo evt : list ){
							if ( evt.bSeled ){
								data = Ex_IOCTRLPlayRecord.parseSensorConent(m_camIndex, evt.utcTime, evt.EventType,evt.photoNumber);
								m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_REMOVE_EVENT_REQ, data, data.length);
								try {
									// 4 ms pause between consecutive remove requests.
									Thread.sleep(4);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else {
								listTmp.add(evt);
							}
						}						    
					}else {
						// Select-all on other devices sends one 24-byte request covering the whole
						// searched window. The list is emptied at once, and reply 107 closes the
						// dialog.
						if(m_bSelAll){
							// delete every item 
							byte[]  data = null;
					    	data = Ex_IOCTRLRemoveEventListReq.parseConent(m_camIndex, m_nFilter_startTime, m_nFilter_stopTime, (byte)0x00, (byte)1);					    		
					    	m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_REMOVE_EVENTLIST_REQ, data, 24);
							list.clear();
							eventListAdapter.notifyDataSetChanged();
						}else{
							// Per-row path: each selected row sends a 16-byte request and is
							// counted. Unselected rows go to listTmp, which replaces the list in
							// handler case 109.
							m_iDeledCount = 0;//the count that deled.
							m_iDelingCount = 0;//the count that will deleting.
						    byte[]  data;
							listTmp = null;
							listTmp = new LinkedList<EventInfo>();
							for ( EventInfo evt : list ) {
								if ( evt.bSeled ){
									++m_iDelingCount; //count that will deleting
									data = Ex_IOCTRLRemoveEventReq.parseConent(m_camIndex, evt.utcTime, (byte)1, 1);
									m_curCamera.sendIOCtrl_outer(AUTH_AV_IO_Proto.IOCTRL_TYPE_REMOVE_EVENT_REQ, data, 16);
									try {
										Thread.sleep(4);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								else {
									listTmp.add(evt);
								}
							}
					    }
					}
					
					// Must stay after the send loops, because uiSwitchByDelMode(false) clears
					// every bSeled flag that those loops read.
					m_bDelMode = false; 
				    Log.e("master", "detCamera" + m_iDelingCount);
				    if (!m_curCamera.isOvSerial()) {
					    showProgressDialog();
					}
					uiSwitchByDelMode(m_bDelMode);
					
					// On Ov devices the surviving rows replace the list here, since no reply count
					// is tracked for them.
					if( m_curCamera.isOvSerial() ){
						list.clear();
						if(listTmp != null)				    		
							list.addAll(listTmp);
						System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + list.size());
						eventListAdapter.notifyDataSetChanged();
						if(m_progressDialog != null)
					    	unshowProgressDialog();
					}
				}										
				
			} ).setNegativeButton(getText(R.string.btn_no), new DialogInterface.OnClickListener() {

				// Declining only leaves delete mode, and selections are cleared.
				public void onClick(DialogInterface dialog, int whichButton)
				{

					m_bDelMode = false;
					uiSwitchByDelMode(m_bDelMode);
				}
			}).show();
		}
	};

	private View.OnClickListener delCancelOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_bDelMode = false;
			uiSwitchByDelMode(m_bDelMode);
		}
	};
	
	/**
	 * Flips select-all and applies the new value to every row.
	 */
	private View.OnClickListener delSelAllOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			m_bSelAll = !m_bSelAll;
			for ( EventInfo evt : list ) {
				evt.bSeled = m_bSelAll;
			}
			System.out.println("delSelAllOnClickListener, m_bSelAll="+m_bSelAll);
			eventListAdapter.notifyDataSetChanged();
		}
	};
    
	/**
	 * Starts a new search. It records the window for a later whole-window delete, empties the rows
	 * and shows the loading footer.
	 */
	private void reqEventList(long nStartTime, long nStopTime,int nEventType,int CamIndex) {
		if ( m_curCamera != null )
		{
			m_nFilter_startTime = nStartTime;
			m_nFilter_stopTime = nStopTime;
        	list.clear();
        	// Checking the count keeps the footer from being added twice when a request is already
        	// pending.
        	if(eventListView.getFooterViewsCount() == 0)
        	{
        		eventListView.addFooterView(loadingView);
        	}
        	eventListView.setAdapter(eventListAdapter);
        	
        	// connection is in an error state: report it instead of requesting
        	if ( m_curCamera.m_nConnInfo >= 5001 && m_curCamera.m_nConnInfo < 5099 )
        	{
        		// Message 5005 goes through the same handler path: the footer is removed, the
        		// search button re-enabled and the offline toast shown.
        		Message msg = handler.obtainMessage();
				msg.what = 5005;
				msg.obj = m_curCamera;
				handler.sendMessage(msg);
        	}
        	else{
				m_curCamera.requestListEvent(nStartTime, nStopTime, nEventType, CamIndex);
				// Stays disabled until the next handler message re-enables it, unless delete mode
				// is on.
				m_search_btn.setEnabled(false);
        	}
		}
	}

	/**
	 * Warns before downloading on a mobile network. The OK button starts the download.
	 */
	private void alertBeforeDownload()
	{
		LayoutInflater inflater = LayoutInflater.from(SELF);
		View layout = inflater.inflate(R.layout.check_box, null);
		final AlertDialog dialog = new AlertDialog.Builder(SELF).create();
    	TextView alertMsgTxt = (TextView)layout.findViewById(R.id.textView_alert_msg);
    	CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkBox_dontShowAgain);
    	Button btn_ok = (Button)layout.findViewById(R.id.btn_mobile_ok);
    	Button btn_cancel = (Button)layout.findViewById(R.id.btn_mobile_cancel);

    	checkBox.setText(R.string.tips_dont_show_again);
    	alertMsgTxt.setText(R.string.tips_mobile_download);
    	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    	{
			// Any toggle writes the "mobile_download" key. downloadOnClickListener only checks
			// that the key exists, so after one toggle this dialog is no longer shown.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SharedPreferences sharedPreferences = SELF.getSharedPreferences("tips", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("mobile_download", isChecked);
				editor.commit();
			}
		});
    	
    	btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				startDownload();
				dialog.dismiss();
			}
		});
    	btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
    	
    	dialog.setView(layout);
		dialog.setCanceledOnTouchOutside(false);
    	dialog.show();
	}
	
	//Start Download
	private void startDownload(){
		// Downloads need mounted external storage. The device's first reply, message 1 or 173,
		// carries the item count.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 		
			m_curCamera.requestDownloadEvent(m_camIndex,m_downloadEvt.utcTime,m_downloadEvt.EventType,m_downloadEvt.photoNumber);
			showDownloadDialog();
		}else{
			Toast.makeText(this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns the active network's type name, or null with no active network. Callers compare it
	 * with "mobile".
	 */
	private String getNetworkStatus() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null){
			return ni.getTypeName();
		}
		
		return null;
	}
	
	private ArrayAdapter<String> adapterArray;

	/**
	 * Builds a fresh search dialog on each call and rebinds the picker buttons to the new layout.
	 */
	private void searchDialog() {
	  LayoutInflater inflater = LayoutInflater.from(SELF);
	  View layout = inflater.inflate(R.layout.event_search, null);
	  	
	  m_spinnerCamIndex = (Spinner) layout.findViewById(R.id.spinner_cam_index);
	  event_startdate = (Button)layout.findViewById(R.id.btn_event_startdate);
	  event_starttime = (Button)layout.findViewById(R.id.btn_event_starttime);
	  event_enddate = (Button)layout.findViewById(R.id.btn_event_enddate);
	  event_endtime = (Button)layout.findViewById(R.id.btn_event_endtime);
	  btn_event_cancel = (Button)layout.findViewById(R.id.btn_event_cancel);
	  btn_event_ok = (Button)layout.findViewById(R.id.btn_event_ok);
	  event_startdate.setOnClickListener(eventStartDateOnClickListener);
	  event_starttime.setOnClickListener(eventStartTimeOnClickListener);
	  event_enddate.setOnClickListener(eventStopDateOnClickListener);
	  event_endtime.setOnClickListener(eventStopTimeOnClickListener);
	  
	  
	  // Example: opened at 14:30 with m_eventFilter -1, start is 13:30 and stop is 14:30 on the
	  // same day.
	  calStart = Calendar.getInstance(TimeZone.getDefault());
	  calStop = Calendar.getInstance(TimeZone.getDefault());
	  calStart.add(Calendar.HOUR, m_eventFilter);
	  event_startdate.setText(dateFormat.format(calStart.getTime()));
	  event_starttime.setText(timeFormat.format(calStart.getTime()));
	  event_enddate.setText(dateFormat.format(calStop.getTime()));
	  event_endtime.setText(timeFormat.format(calStop.getTime()));
	  
	  // The channel spinner is shown only for multi-channel devices. m_camIndex stays as it was
	  // otherwise.
	  if ( m_curCamera.isMultipleChannelSupported() )
	  {
	  	m_spinnerCamIndex.setVisibility(View.VISIBLE);
	  }
	  else
	  {
	  	m_spinnerCamIndex.setVisibility(View.GONE);
	  }
	  m_spinnerCamIndex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	  	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	  	{
	  		m_camIndex = position;
	  		System.out.println("m_camIndex=" + m_camIndex);
	        System.out.println("onItemSelected(..),m_camIndex=" + m_camIndex);
	  	}
	  	
	  	public void onNothingSelected(AdapterView<?> parent) {}
	  });       
	  String[] spanners = {"Camera 1","Camera 2","Camera 3","Camera 4"};
	  if ( adapterArray == null )
	  {
	  	adapterArray = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spanners);
	  }
	  adapterArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	  m_spinnerCamIndex.setAdapter(adapterArray);
	  // Restores the previously chosen channel.
	  m_spinnerCamIndex.setSelection(m_camIndex);
	  
	  eventFilterDialog = new AlertDialog.Builder(SELF, AlertDialog.THEME_HOLO_LIGHT).setView(layout).create();
	  eventFilterDialog.setCanceledOnTouchOutside(false);
	  eventFilterDialog.show();
	  btn_event_cancel.setOnClickListener(view -> {
		  if (eventFilterDialog != null && eventFilterDialog.isShowing()){
			  eventFilterDialog.dismiss();
			  
		  }
	  });
	  
	  btn_event_ok.setOnClickListener(view -> {
		  if (eventFilterDialog != null && eventFilterDialog.isShowing()){
			  eventFilterDialog.dismiss();
			  // The dialog is already dismissed, so a reversed window just shows the toast and the
			  // user must search again.
			  if(calStart.getTimeInMillis() > calStop.getTimeInMillis())
			  {
				  Toast.makeText(this, this.getText(R.string.tips_start_time_must_occur_earlier_than_stop_time).toString(), Toast.LENGTH_SHORT).show();
				  return;
			  }
			  //Generate Filter Start Time and Stop Time
			  m_txt_filter.setText(dateFormat.format(calStart.getTime()) + " " + timeFormat.format(calStart.getTime()) + "~" + dateFormat.format(calStop.getTime()) + " " + timeFormat.format(calStop.getTime()));
			  // Changing the zone leaves getTimeInMillis unchanged, so the request still covers
			  // the instants the user picked.
			  calStart.setTimeZone(TimeZone.getTimeZone("gmt"));
			  calStop.setTimeZone(TimeZone.getTimeZone("gmt"));
			  reqEventList(calStart.getTimeInMillis(),calStop.getTimeInMillis(),0,m_camIndex);
		  }
	  });
	  
	}

	/**
	 * Swaps the toolbar between browse and delete controls. Leaving delete mode also clears
	 * m_bSelAll and every row's selection.
	 */
	private void uiSwitchByDelMode(boolean bDelMode) 
	{
		if(bDelMode)
		{
			m_layout_bar_text.setVisibility(View.INVISIBLE);
			m_del_recfile_btn.setVisibility(View.GONE);
			m_search_btn.setVisibility(View.GONE);
			m_del_confirm_btn.setVisibility(View.VISIBLE);
			m_del_cancel_btn.setVisibility(View.VISIBLE);
			m_del_selall_btn.setVisibility(View.VISIBLE);
			
			linoutDelRecFile.setVisibility(View.GONE);
			linoutSearchEvent.setVisibility(View.GONE);
			linoutExitEditEvent.setVisibility(View.VISIBLE);
			linoutDeleteEvent.setVisibility(View.VISIBLE);
			linoutSelectAllEvent.setVisibility(View.VISIBLE);
		}
		else
		{
			m_bSelAll = false;
			for(EventInfo e : list)
			{
				e.bSeled = false;
			}
			m_layout_bar_text.setVisibility(View.VISIBLE);
			m_del_recfile_btn.setVisibility(View.VISIBLE);
			m_search_btn.setVisibility(View.VISIBLE);
			m_del_confirm_btn.setVisibility(View.GONE);
			m_del_cancel_btn.setVisibility(View.GONE);
			m_del_selall_btn.setVisibility(View.GONE);
			
			linoutDelRecFile.setVisibility(View.VISIBLE);
			linoutSearchEvent.setVisibility(View.VISIBLE);
			linoutExitEditEvent.setVisibility(View.GONE);
			linoutDeleteEvent.setVisibility(View.GONE);
			linoutSelectAllEvent.setVisibility(View.GONE);
		}
		// Redraws rows so each shows or hides its checkbox and download button to match the mode.
		eventListAdapter.notifyDataSetChanged(); 
	}

	/**
	 * Draws each row from list, so getCount and getItem always reflect its current contents.
	 */
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private final class ViewHolder {
			public TextView event;
			public TextView time;
			public FrameLayout eventLayout;
			public CheckBox check_del;
			public TextView eventDownload;
		}
		
		public EventListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();

		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void setItemColor(int position) {
		}
		
		/**
		 * Disables rows while the list is empty.
		 */
		public boolean isEnabled(int position)
		{
			if(list.size() == 0)return false;
			return super.isEnabled(position);
		}

		/**
		 * Reuses row views through ViewHolder. Recycled views are re-bound from the EventInfo at
		 * this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			EventInfo e = (EventInfo) getItem(position);
			ViewHolder holder = null;
			// evt is set to each row as it is drawn; the download listener keeps the tapped row
			// separately for the download.
			setEventInfo(e);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();
				holder.event = (TextView) convertView.findViewById(R.id.event);
				holder.time = (TextView) convertView.findViewById(com.qmuiteam.qmui.R.id.time);
				holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.eventLayout);
				holder.check_del = (CheckBox)convertView.findViewById(R.id.check_del);
				holder.check_del.setOnClickListener(check_delOnClickListener);
				holder.eventDownload = (TextView) convertView.findViewById(R.id.eventDownload);
				holder.eventDownload.setOnClickListener(downloadOnClickListener);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Both tags are reset on every bind because views are recycled. The shared click
			// listeners read them to find the row.
			holder.eventDownload.setTag(position);
			holder.check_del.setTag(new Integer(position));
			holder.check_del.setChecked(e.bSeled);
			
			StringBuffer sb = new StringBuffer();
			// Multi-channel devices prefix the channel counted from one, so camIndex 0 shows
			// "camera 1, ".
			if (m_curCamera != null && m_curCamera.isMultipleChannelSupported()){
				sb.append("camera ");
				sb.append(e.camIndex+1);
				sb.append(", ");
			}
			sb.append(getLocalTime(e.utcTime));

			// Photo-record devices label type 0 Video and any other type Photo. Other devices use
			// ActivityMain.getEventType and grey out events whose status is not unread.
			if (m_curCamera.isPhotoRecordSupported())
			{
				String eventString = (e.EventType == 0) ? "Video" :"Photo";
				holder.event.setText(eventString);
				holder.event.setTypeface(null,Typeface.NORMAL);
				holder.event.setTextColor(Color.BLACK);
				holder.event.setVisibility(View.VISIBLE);
			}else{
				holder.event.setText(ActivityMain.getEventType(ActivityScEventListSD.this,e.EventType));
				if(e.EventStatus == EventInfo.EVENT_UNREADED)
				{
					holder.event.setTypeface(null,Typeface.NORMAL);
					holder.event.setTextColor(Color.BLACK);
				}
				else
				{
					// grey color #999999
					holder.event.setTypeface(null,Typeface.NORMAL); 
					holder.event.setTextColor(0xff999999); 
				}
			}
			
			holder.time.setText(sb.toString());
			
			// Bold red time marks an event whose file is already on the phone.
			boolean stored = checkFileOnStorage(e.utcTime, e.EventType, e.photoNumber);
			if(stored){
				holder.time.setTypeface(null,Typeface.BOLD);  //make text bold
				holder.time.setTextColor(Color.RED);
			}else{
				holder.time.setTypeface(null,Typeface.NORMAL); //un bold
				holder.time.setTextColor(Color.BLACK);
			}
			
			// In delete mode the checkbox replaces the download button.
			if(m_bDelMode)
			{
				holder.check_del.setVisibility(View.VISIBLE);
				holder.eventDownload.setVisibility(View.GONE);
			}
			else
			{
				holder.check_del.setVisibility(View.GONE);
				holder.eventDownload.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		private View.OnClickListener check_delOnClickListener = new View.OnClickListener()
		{
			// Stores the checkbox state on its row. Unchecking any row turns off m_bSelAll, so
			// confirm neither deletes the whole window nor re-selects every row.
			public void onClick(View v)
			{
				int pos = (Integer) v.getTag();
				if(pos < 0)return;
		
				CheckBox box = (CheckBox) v;
				EventInfo info = list.get(pos);
				info.bSeled = box.isChecked();
		
				if(!box.isChecked())
				{
					m_bSelAll = false;
				}
			}
		};
		
		private View.OnClickListener downloadOnClickListener = new View.OnClickListener()
		{
			// On a mobile network with no stored choice the warning dialog is shown, and that path
			// skips the already-downloaded check. Otherwise an existing file only gets a toast.
			public void onClick(View v)
			{
				Integer pos = (Integer) v.getTag();
				evt = list.get(pos);
				m_downloadEvt = evt;
				SharedPreferences sharedPreferences = SELF.getSharedPreferences("tips", Context.MODE_PRIVATE);
				if("mobile".equalsIgnoreCase(getNetworkStatus()) && !sharedPreferences.contains("mobile_download"))
				{
					alertBeforeDownload();
				}
				else 
				{
					if(checkFileOnStorage(evt.utcTime, evt.EventType, evt.photoNumber)){
						Toast.makeText(ActivityScEventListSD.this, getText(R.string.file_exists_already), Toast.LENGTH_SHORT).show();
					}else{
						startDownload();
					}
				}
			}
		};
	}
	
	/**
	 * Marking the view type TYPE_LOCAL_STORAGE blocks row taps and lets handler case 8 process
	 * download replies.
	 */
	private void showDownloadDialog(){
		ActivityMain.m_LiveViewType = TYPE_LOCAL_STORAGE;
		if(mDialog != null)mDialog.dismiss();
		mDialog = new ProgressDialog(SELF);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		int titleResid = (m_downloadEvt.EventType == 0) ? R.string.dialog_video_download:R.string.dialog_photo_download;
		mDialog.setTitle(titleResid);
		mDialog.setCancelable(false);
		mDialog.setProgress(0);
		// Cancel stops the speed timer, asks the device to stop, and restores the view type so
		// case 8 ignores later replies.
		mDialog.setButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				timerRefresh.stopTimer();
				m_curCamera.manual_stopDownload(true);
				ActivityMain.m_LiveViewType = TYPE_P2P_DOWNLOAD;
			}
		});
		mDialog.setMessage(getResources().getString(R.string.tips_waiting));
		mDialog.show();
		
		// Resets the speed counters before the one-second timer starts, so each download's
		// estimate starts from zero.
		m_nTimerCount1s = 0;
		recvCount = 0;
		sumAvgKbps = 0;
		downloadTime = 0;
		timerRefresh.startTimer(1000);
	}
	
	/**
	 * Always restores the view type. The timer is stopped only when a dialog was open.
	 */
	private synchronized void unshowDownloadDialog(){
		ActivityMain.m_LiveViewType = TYPE_P2P_DOWNLOAD;
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
			timerRefresh.stopTimer();
		}
	}
	
	private void showProgressDialog() {
        m_progressDialog = null;
        m_progressDialog = ProgressDialog.show(this, "", getText(R.string.tips_deleting));
        System.out.println("ProgressDialog.show");
		
	}
	
	private synchronized void unshowProgressDialog() {
		if(m_progressDialog != null){
			m_progressDialog.dismiss();
			m_progressDialog = null;
		}
		
	}
	
	/**
	 * Formats the instant in the device's default zone as year-month-day hours:minutes:seconds.
	 */
	public static String getLocalTime(long utcTime){
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(calendar.getTime());
	}
	
	/**
	 * Name is "video_", then the local timestamp as yyyyMMddHHmmss, then the device's file
	 * extension. checkVideoOnStorage builds the same name.
	 */
	public String getVideoFileName(long utcTime){
		String prefix = "video_";
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getDefault());
		StringBuffer fileName = new StringBuffer(prefix);
		fileName.append(sdf.format(calendar.getTime()));
		fileName.append(m_curCamera.getfilenameExtension());
		return fileName.toString();
	}
	
	/**
	 * Event type 1 is checked as a photo. Every other type is checked as a video.
	 */
	public boolean checkFileOnStorage(long utcTime, int eventType, int photoNumber){
		if(eventType == 1){ //photo
			return checkPhotoOnStorage(utcTime, photoNumber);
		}else{   
			return checkVideoOnStorage(utcTime);
		}
	}
	
	public boolean checkVideoOnStorage(long utcTime){
		String prefix = "video_";
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getDefault());
		StringBuffer fileName = new StringBuffer(prefix);
		fileName.append(sdf.format(calendar.getTime()));
		fileName.append(m_curCamera.getfilenameExtension());
		File file = new File(m_curCamera.getStoragePath() + fileName.toString());
		return file.exists();
	}
	
	public boolean checkPhotoOnStorage(long utcTime, int photoNumber){
		String prefix = "photo_";
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(utcTime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getDefault());
		StringBuffer fileName = new StringBuffer(prefix);
		fileName.append(sdf.format(calendar.getTime()));
		// Photo names end with "-", the photo number and ".jpg", so photoNumber 3 gives
		// "...-3.jpg".
		fileName.append("-").append(photoNumber).append(".jpg");
		File file = new File(m_curCamera.getStoragePath() + fileName.toString());
		return file.exists();
	}

	/**
	 * Every device reply and connection event is parsed here, one Message at a time.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			P2PDevSDK dev = (P2PDevSDK)msg.obj;
			byte[] data = null;
			Bundle bundle = msg.getData();
			if ( bundle != null )
			{
				data = bundle.getByteArray("data");
			}
			int num = 0;
			boolean bUTCTime = false;

			// Any message ends the pending state: the footer goes and the search button returns
			// unless delete mode is on.
			eventListView.removeFooterView(loadingView);
			if(!m_bDelMode)
			{
				m_search_btn.setEnabled(true);
			}
			switch (msg.what) {
			
			case 1:
			case 173:
			{
				m_curCamera.clearChannel(10);
				// 16-bit little-endian count: data[1]=0x10 and data[2]=0x02 give 0x0210, which is
				// 528.
				int totalCount = ((data[2] & 0xff) << 8 | (data[1] & 0xff));
				// Acknowledges with type 173, then starts receiving m_downloadEvt with the
				// announced count.
				m_curCamera.sendZenreLinDownloadIOCtrl_outer(173, null, 0,m_downloadEvt.EventType);
				m_curCamera.startZenreLinDownload(m_camIndex,m_downloadEvt.utcTime,m_downloadEvt.EventType,totalCount,m_downloadEvt.photoNumber);
				TOTALCOUNT = totalCount;
			}
			break;
			case 11: {
				Log.d("JswEvet", "ListEvent Resp");
				// The 12-byte header holds the channel as a little-endian int at 0, the end flag
				// at 9, the count at 10 and a UTC flag at 11.
				if ( data == null || data.length < 12 ) {
					return ;
				}
				int CamIndex = Packet.byteArrayToInt_Little(data, 0);
				m_eventEndFlag = data[9];
				
				num = data[10] & 0xFF;
				// Caps the count by the bytes present. A 60-byte reply holds at most (60-12)/12 =
				// 4 records, whatever byte 10 says.
				num = Math.min(num, (data.length - 12) / 12);
								
				Log.d("JswEvet", "ListEvent Resp End Count= " + num + " flag=" + m_eventEndFlag);
				
				bUTCTime = (data[11] & 0xFF) == 1 ? true : false;
				
				System.out.println(" Handler(), num=" + num + ", bUTCTime=" + bUTCTime+", endFlag="+m_eventEndFlag);
				
				if ( num > 0 ) {
					
					for (int i = 0; i < num; i++) {
						
						byte[] tmp = new byte[8];
						// Each 12-byte record starts with 8 date-time bytes, then type at +8,
						// status at +9 and, on Ov devices, the photo number at +10.
						System.arraycopy(data, (i * 12 + 12), tmp, 0, tmp.length);
						Ex_DayTime_t dt = new Ex_DayTime_t(tmp);
						dt.month--;
						byte tmpEventType;
						byte tmpStatus;
						int tmpPhotoNumber=0;
						
						EventInfo evt;
						if(	m_curCamera.isOvSerial() ){
							
							tmpEventType = data[i * 12 + 20];
							tmpStatus = data[i * 12 + 21];
							tmpPhotoNumber = data[i * 12 + 22] & 0xFF;
							System.out.println(" cam:" +  CamIndex + ", event:" + tmpEventType + ", status: " + tmpStatus  + " -> " + dt.year + "/" + dt.month + "/" + dt.day + " " + dt.hour  + ":" + dt.minute  + ":"+ dt.second + ") ");	
							// Ov records always convert with getTimeInMillis(false) and ignore the
							// UTC flag.
							evt = new EventInfo(CamIndex, tmpEventType , dt.getTimeInMillis(false), tmpStatus, tmpPhotoNumber);
							
						}else{
							tmpEventType = data[i * 12 + 20];
							tmpStatus = data[i * 12 + 21];
							System.out.println(" cam:" +  CamIndex + ", event:" + tmpEventType + ", status: " + tmpStatus  + " -> " +  dt.year + "/" + dt.month + "/" + dt.day + " " + dt.hour  + ":" + dt.minute  + ":"+ dt.second + ") ");
							evt = new EventInfo(CamIndex, tmpEventType , dt.getTimeInMillis(bUTCTime), tmpStatus); 
						}
						
						list.add(evt);

					}
					eventListAdapter.notifyDataSetChanged();
				}

				// data[9] is a signed byte, so 0xFF reads as -1 and shows the busy alert.
				if ( m_eventEndFlag == -1 )
				{
					
						Alert.showAlert(ActivityScEventListSD.this, null, getText(R.string.toast_systembusy), getText(R.string.btn_ok));
				}
				else
				{
					num = m_eventEndFlag;
					// An empty list after a complete reply shows the no-event toast.
					if (list.size() == 0) {
						Toast.makeText(ActivityScEventListSD.this, ActivityScEventListSD.this.getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
					}
				}
            }
			break;

			case 5002:
			case 5006:
				System.out.println("ActivityEventList, P2PDev.CONN_INFO_SESSION_CLOSED, " + dev.m_devID);
				// Session closed: the device is disconnected, any download dialog is closed and
				// the screen exits.
				if (dev != null) {
					dev.abnormalDisconn();
					System.out.println("ActivityEventList, will abnormalDisconn, " + dev.m_devID);
				}
				
				Toast.makeText(ActivityScEventListSD.this, ActivityScEventListSD.this.getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();
				unshowDownloadDialog();				
				quit();				

				break;
			case 5003:
			case 5004:
			case 5005:
				// Offline states, including the 5005 that reqEventList posts, show a toast and
				// close the deleting dialog.
				Toast.makeText(ActivityScEventListSD.this, ActivityScEventListSD.this.getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
				unshowProgressDialog();				

				break;
			case 6: {
				if ( data == null ) {
					return;
				}
				Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
				info.setData(data, 0);
				System.out.println("Device Info Model:"+info.getModel() +
							" Vendor:" + info.getVendor() + " FWVer:" + info.getFWVersion() +
							" Total:" + info.getTotal() + " MB Free:" + info.getFree() + " MB");
	
				int sdCardSize = (int) info.getTotal();

				String version = info.getFWVersion();
				version = version.replace(".", "");
				int ver = 0;
				// four-digit versions get a 0 inserted before the last digit
	   			if (version.length() == 4) {
	   				version = version.substring(0, 3) + "0" + version.substring(3, 4);
	   				ver = Integer.parseInt(version);
	    		} else {
	   				ver = Integer.parseInt(version);
	    		}
	   			if(ver >= 10500) {
	   				ActivityMain.b_new_firmware = true;
				}else{
					ActivityMain.b_new_firmware = false;
				}
			}
				break;
			
			case 8: 
			{
				// Download replies are handled only while the download dialog set the view type to
				// TYPE_LOCAL_STORAGE, and only with at least 12 bytes.
				if (ActivityMain.m_LiveViewType == TYPE_P2P_DOWNLOAD || ActivityMain.m_LiveViewType == 2 || data == null || data.length < 12) {
						return ;
				}

				Ex_IOCTRLPlayRecordResp playFileResp = new Ex_IOCTRLPlayRecordResp(data, 0);

				if(playFileResp.getCmd() == 16)
				{
					// Command 16 sets the total used by calculateBPS for the remaining time.
					TOTALCOUNT = playFileResp.getFileSize();
					System.out.println("ActivityEventList, download start totalcount=" + TOTALCOUNT);
				}
				else if(playFileResp.getCmd() == 20)
				{
					// Command 20 redraws rows so the saved file shows in red, then closes the
					// dialog.
					eventListAdapter.notifyDataSetChanged();
					unshowDownloadDialog();
					Toast.makeText(ActivityScEventListSD.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
				}
				else if(playFileResp.getCmd() == 19)
				{
					unshowDownloadDialog();
					Toast.makeText(ActivityScEventListSD.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();
				}
				else if(playFileResp.getCmd() == 15)
				{
					if(mDialog != null) {
						mDialog.setProgress(playFileResp.getPercentage());
						// Command 15 updates the bar and counts one progress reply for the speed
						// estimate.
						addBPSCount();
					}
				}
				else if(playFileResp.getCmd() == 240){
					// Commands 240, 241 and 255 close the dialog with a message. 240 also leaves
					// the screen.
					unshowDownloadDialog();
					Toast.makeText(ActivityScEventListSD.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
					quit();
				}else if(playFileResp.getCmd() == 241){
					unshowDownloadDialog();
					Toast.makeText(ActivityScEventListSD.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();
				}else if(playFileResp.getCmd() == 255){
					unshowDownloadDialog();
					Toast.makeText(ActivityScEventListSD.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			case 107: {
		    	System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
		    	// Whole-window delete reply closes the deleting dialog.
		    	unshowProgressDialog();
				break;
			}
			case 109: {
				Log.v("ssssssssssssssssssssss", "ssssssssssssssssssssss");
		    	System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 1");
		    	// Counts per-row delete replies. Once they reach the number sent, and at least one
		    	// was sent, the surviving rows replace the list.
		    	m_iDeledCount++; //count that has deled
		    	if(m_iDeledCount >= m_iDelingCount && m_iDelingCount > 0)
		    	{
		    		list.clear();
					if(listTmp != null)				    		
						list.addAll(listTmp);
					System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + list.size());
					eventListAdapter.notifyDataSetChanged();
					if(m_progressDialog != null)
				    	unshowProgressDialog();
		    	}
		    	if(data != null && data.length >=16)
				{
					Ex_IOCTRLRemoveEventResp info = new Ex_IOCTRLRemoveEventResp();
					info.setData(data, 0);
					System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 2, result=" + info.getResult()+",files="+ info.getRemovedFiles()+",dirs="+info.getRemovedDirs());
					
				}
				break;
			}
			case 5215:
			{
				// Download timeout closes the dialog and stops the timer.
				unshowDownloadDialog();
				Toast.makeText(ActivityScEventListSD.this, R.string.tips_download_timeout, Toast.LENGTH_SHORT).show();
			}
			break;
			}

			
		}

	};

	protected TimerRefresh timerRefresh = new TimerRefresh(this);
	private int m_nTimerCount1s = 0;

	@Override
	public void onTimerUpdate() {
		// Counts ticks and resets at each span, so speed is sampled every BPS_TIME_SPAN seconds.
		m_nTimerCount1s++;
		if((m_nTimerCount1s % BPS_TIME_SPAN) == 0)
        {
			m_nTimerCount1s = 0;
			calculateBPS(BPS_TIME_SPAN);
        }
	}

	private static final int TIME_SLICE = 1;
	/**
	 * Static counters shared by addBPSCount, calculateBPS and showDownloadDialog. nbpsCount holds
	 * progress replies since the last sample.
	 */
	private static long nbpsCount = 0;
	private static long recvCount = 0;  
	private static long downloadTime = 0;
	private static int TOTALCOUNT = 0;

	private static long sumAvgKbps = 0;
	
	/**
	 * Called once per progress reply from handler case 8.
	 */
	public static synchronized void addBPSCount() {
		nbpsCount++;
	}
	
	public void calculateBPS(long timeSlice) {
		
		// downloadTime is incremented before the average divides by it, so it is at least 1 even
		// right after a reset.
		downloadTime++;
		recvCount += nbpsCount;
		if(timeSlice <= 0) return;
		synchronized (this) {
			String msg = "";
			// Each counted reply weighs 4 × 8. 25 replies in one second give bps 800, shown as 800
			// Kbps.
			long bps = nbpsCount * 8 * 4 / timeSlice;
			sumAvgKbps += bps;
			
			long avgKbps = (sumAvgKbps/downloadTime);
			
			
			// Remaining = (TOTALCOUNT − recvCount) × 32 / avg, with 60 when avg is 0. Example:
			// 5000 total, 200 received, avg 800 gives 192 s, shown as 3 minutes.
			int deltTimeSeconds = avgKbps != 0 ? (int)(((TOTALCOUNT - recvCount) * 4 * 8) / avgKbps):60;
			if(deltTimeSeconds >= 60)
			{
				msg = String.format("%s\n\n%,d%s%s%,d%s\n%s%,d%s",getResources().getString(R.string.tips_waiting),bps," Kbps", "(avg. ", avgKbps, " Kbps)",getText(R.string.txt_RemainingTime),deltTimeSeconds/60,getText(R.string.txt_minute));
			}
			else
			{
				msg = String.format("%s\n\n%,d%s%s%,d%s\n%s%,d%s",getResources().getString(R.string.tips_waiting),bps," Kbps", "(avg. ", avgKbps, " Kbps)",getText(R.string.txt_RemainingTime),deltTimeSeconds,getText(R.string.txt_seconds));
			}
			if(mDialog != null)
				mDialog.setMessage(msg);
			
			nbpsCount = 0;
			
			// A zero-speed sample restarts the average, so stalls do not drag the later estimate
			// down.
			if(bps == 0)
			{
				sumAvgKbps = 0;
				downloadTime = 0;
			}
			// The remaining-seconds estimate is published to ActivityMain.i_download_end.
			ActivityMain.i_download_end = deltTimeSeconds;
		}
		
	}

	@Override
	public void onRecvIOCtrlData(int avIOCtrlMsgType, Object obj, byte[] data) {
		// Wraps the reply type, device object and bytes into a Message. Parsing then happens in
		// the handler, with the bytes under the "data" key.
		Message msg = this.handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.obj = obj;
		if(data != null)
		{
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		this.handler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo(int nType, Object obj, int param1, int param2) {
    	// AV events take the same handler path, carrying their type and device object.
    	Message msg = handler.obtainMessage();
    	msg.what = nType;
    	msg.arg1 = param1;
    	msg.arg2 = param2;
    	msg.obj = obj;
    	handler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int nType, Object obj, int param1, int param2) {
		
	}

	@Override
	public void updateVFrame(Bitmap bmp,Object userData ) {
		
	}
	
	private void setEventInfo(EventInfo evt){
		// Only getView calls this, so evt ends up holding the last row drawn.
		this.evt = evt;
	}

	/**
	 * One row. bSeled is the delete selection, and photoNumber stays -1 for events built by the
	 * four-argument constructor.
	 */
	public class EventInfo {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_NORECORD = 2;
		public static final int EVENT_ONSTOREAGE = 3;
		private int camIndex = 0;
		private byte EventType = 0;
		private long utcTime = 0;
		private int EventStatus = 0;
		private boolean bSeled = false;
		private int photoNumber = -1;

		public EventInfo(int camIndex, byte eventType, long utcTime, int eventStatus) {
			this.camIndex = camIndex;
			EventType = eventType;
			this.utcTime = utcTime;
			EventStatus = eventStatus;
			bSeled = false;
		}

		public EventInfo(int camIndex, byte eventType, long utcTime, int eventStatus, int photoNumber) {
			this.camIndex = camIndex;
			EventType = eventType;
			this.utcTime = utcTime;
			EventStatus = eventStatus;
			bSeled = false;
			this.photoNumber = photoNumber;
		}
	}
}
