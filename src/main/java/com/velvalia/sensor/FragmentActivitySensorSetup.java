/*
 * Runs a sensor setup wizard for one P2P camera by swapping fragments into a single container and
 * turning fragment requests into camera IO control commands. Fragments report user actions through
 * fragmentCallBack with an action code, and each branch either changes the screen or sends a
 * command. Camera replies arrive through onRecvIOCtrlData and updateAVInfo, are repacked as
 * Messages, and are handled by ioCtrlHandler, which loads the sensor list, screens newly paired
 * sensors and picks a free slot. The static camera, mSensorList and mSensorInfo hold the shared
 * state. The camera must be set from the launch intent before any command is sent, and the list
 * must be loaded before a pairing reply is handled.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.lorsatec.view.BaseCenterDialog;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.wizard.FragmentCallBack;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.Arrays;
import java.util.List;

import jsw.android.os.CountDownTimer;

/**
 * Fragments report to this activity through FragmentCallBack, and the camera reports through
 * IAVListener and IRecvIOCtrlListener, so all screen changes are driven from here.
 */
public class FragmentActivitySensorSetup extends BaseActivity implements FragmentCallBack,
		IAVListener, IRecvIOCtrlListener {
	
	/**
	 * Bundle key holding an ACTION_ code; fragmentCallBack switches on it, and codes that have no
	 * case there fall to default and do nothing.
	 */
	public static final String CALL_BACK_ACTION = "action";
	public static final int ACTION_SELECT_DEVICES = 1;
	public static final int ACTION_DEVICE_SELECTED = 2;
	public static final int ACTION_DEVICE_ADDED  = 3;
	public static final int ACTION_DEVICE_MODIFY = 4;
	public static final int ACTION_PAN_CONTROL = 5;
	public static final int ACTION_DEVICE_DELETE = 6;
	public static final int ACTION_DEVICE_SAVE = 7;
	public static final int ACTION_DEVICE_REPAIR = 8;
	public static final int ACTION_PAN_UP = 9;
	public static final int ACTION_PAN_DOWN = 10;
	public static final int ACTION_PAN_LEFT = 11;
	public static final int ACTION_PAN_RIGHT = 12;
	public static final int ACTION_PAN_RESET = 13;
	public static final int ACTION_PAN_SAVE = 14;
	public static final int ACTION_PAN_CANCEL = 15;
	public static final int ACTION_DOOR_CHIME_MELODY = 16;
	
	/**
	 * Keys shared with the fragments: SENSOR_TYPE is used both in the add screen's arguments and
	 * in callbacks, while DECODEC and PAN_SUPPORT are only put into fragment arguments here.
	 */
	public static final String SENSOR_TYPE = "sensorType";
	public static final String SENSOR_NAME = "sensorName";
	public static final String DECODEC = "decodec";
	public static final String PAN_SUPPORT = "panSupport";
	public static final String LOCATE_SENSOR = "locateSensor";
	
	/**
	 * Position in mSensorList sent with ACTION_DEVICE_MODIFY.
	 */
	public static final String LIST_INDEX = "listIndex";		
	
	private static final String TAG = "SensorSetup";
	private static final boolean DEBUG = false;
	
	
	/**
	 * Static, so it keeps the last camera chosen even across instances; every command helper
	 * checks it for null and returns -1 when it is missing.
	 */
	public static P2PDev camera;
	
    private final byte PAIRRING_SUCCESS = 0;
    private final byte PAIRRING_START	 = 1;
    private final byte PAIRRING_BUSY = 2;
    private final byte PAIRRING_TIMEOUT = 0xf;

    
	/**
	 * Tracks which fragment is showing; the back button and onDestroy branch on it.
	 */
	private enum Status{
		SENSOR_LIST, SELECT_DEVICE, PAIRRING, PAIR_FAIL, SENSOR_ADD, PAN_CONTROL, SENSOR_MODIFY
	};
	
	/**
	 * Parses the raw sensor list reply in the 181 case of ioCtrlHandler.
	 */
	private Ex_IOCTRLSensorSetup sensorSetup = new Ex_IOCTRLSensorSetup();
	private Status state = Status.SENSOR_LIST;
	
	/**
	 * Replaced as a whole on every list reply.
	 */
	protected static List<SensorInfo> mSensorList;	
	/**
	 * The sensor being worked on: either a freshly paired record or the list element itself, so
	 * edits to it also change that list entry until the next refresh.
	 */
	protected static SensorInfo mSensorInfo = new SensorInfo();

	FrameLayout main_container;
	private FragmentManager mFragmentManager;
	private FragmentTransaction fragmentTrans; 
	/**
	 * Six-second watchdog for one list request; null when none is running.
	 */
	private CountDownTimer loadListCountDown;
	private ProgressDialog pg;

	private FragmentPanControl mFragmentPanControl;
	private FragmentSensorAdd mFragmentSensorAdd;
	private FragmentSensorEditor mFragmentSensorEditor;
	private FragmentSensorList mFragmentSensorList;
	private FragmentSensorPairing mFragmentSensorPairring;
	private FragmentSensorSelecter mFragmentSensorSelecter;

	Button ivBack;
	TextView sensor_setup_page_title;  
	private Context context;
	
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
	
 // region :back listener
	View.OnClickListener backOnClickListener = view -> {
        // In the list state, back closes the activity after 250 ms; the pan control state also
        // stops video, because it is the only state that starts AV; every other state returns to
        // the list without fetching it again.
        switch (state) {
            case SENSOR_LIST:
                new Handler().postDelayed(() -> {
                    FragmentActivitySensorSetup.this.finish();
                }, 250);
                break;
            case PAN_CONTROL:
                switchToSensorList();
                stopVideo();
                break;
            default:
                switchToSensorList();
                break;
        }
	};

	View.OnClickListener cancelOnClickListener = view -> {
        switch (state) {
            default:
                switchToSensorList();
                break;
        }
	};

	/**
	 * Created while the activity is being built, so Handler() binds to the main looper and every
	 * reply is handled on the UI thread. msg.what carries either a connection code in the 5000s
	 * from updateAVInfo or an IO control reply type from onRecvIOCtrlData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ioCtrlHandler = new Handler() {
		// Fields of the anonymous handler, overwritten by each message.
		P2PDev devTmp = null;		
		String ioCtrlMsg = "";
				
		public void handleMessage(android.os.Message msg) {
			devTmp = (P2PDev)msg.obj;
			Bundle data = msg.getData();
			byte[] byteArray = null;
			// Message.getData() never returns null, so for connection messages, which carry no
			// bundle, byteArray simply stays null.
			if(data != null){
				byteArray = data.getByteArray("data");
			}
			switch (msg.what) {
				case 6:
					ioCtrlMsg = "ioCtrlHandler, IOCTRL_TYPE_DEVINFO_RESP";
					break;
				case 5099:	
					ioCtrlMsg = "ioCtrlHandler, CONN_INFO_CONNECTED";
					break;
				case 5001:
					ioCtrlMsg = "ioCtrlHandler, CONN_INFO_CONNECTING";						
					break;
				// This case and 5006, 5004 and 5005 all end in showAlertDialog, whose OK button
				// finishes the activity.
				case 5003:
					showAlertDialog(getText(R.string.tips),
							getString(R.string.setting_sensor_main_tips3));
					break;
				case 5006:
					ioCtrlMsg = "ioCtrlHandler, CONN_INFO_SESSION_CLOSED";
					Log.w(TAG, ioCtrlMsg);
					showAlertDialog(getText(R.string.tips),
							getString(R.string.setting_sensor_main_tips1));
					break;
				case 5004:
					Log.d(TAG, "ioCtrlHandler, CONN_INFO_CONNECT_WRONG_PWD");
					showAlertDialog(getText(R.string.tips),
							getString(R.string.setting_sensor_main_tips4));
					break;
				case 5112:
				case 5115:
					// ignored
					break;
				// Also stops the connection on the sending device before the dialog.
				case 5005:
					if(devTmp != null)
						devTmp.stopConn(true);
					showAlertDialog(getText(R.string.tips),
							getString(R.string.setting_sensor_main_tips2));					
					break;
				case 181: // sensor list response
					// The spinner and watchdog are ended before parsing so the timeout dialog
					// cannot follow a reply that did arrive; a null payload leaves the current
					// screen and list unchanged.
					if(pg != null && pg.isShowing())
						pg.dismiss();
					
					stopCountDown();
					
					if(byteArray != null){
						mSensorList = sensorSetup.getSensorList(byteArray);
						switchToSensorList();
						Log.v(TAG, "GET_RF_DEVICE_LIST_RESP, data length:"+byteArray.length+
								" list size:"+mSensorList.size());
					}
					break;
					
				case 177: // pairing response

					// Only a 16-byte payload that setData accepts (returns 0) is handled; anything
					// else is dropped and the pairing screen stays.
					if(byteArray != null && byteArray
							.length == 16) {	
						SensorInfo sensorInfo = new SensorInfo();
						if(sensorInfo.setData(byteArray) == 0) {
							
							// A sensor whose ID bytes match a listed one is not added again.
							if(checkSensorExist(sensorInfo)) {
								loadPairedSensorDialog();
							}else {
								// Takes the lowest free slot and uses it as both index and
								// position; for example, with listed slots {3, 4} the new sensor
								// gets 5 and the add screen opens for its type.
								int index = getUnusedIndex();
								
								if(index > 0){
									mSensorInfo = sensorInfo;
									mSensorInfo.mIndex = index;
									mSensorInfo.mPosition = (byte) index;
									
									switchToSensorAdd(mSensorInfo.mType);			
									
									Log.d(TAG, "SET_RF_PAIRING_RESP, index:"+index+
										" type:"+mSensorInfo.mType+" ID:"+Packet.byteArrayToInt_Little(mSensorInfo.mSensorId));
								}else{
									// getUnusedIndex returned -1 because slots 3 to 14 are all in
									// use, so the user stays on the pairing screen.
									Toast.makeText(context, getText(R.string.sensorCountReachedTheLimit), Toast.LENGTH_SHORT).show();
								}
								
							}
							
						}						
					}
					
					
					break;
				case 179: // add device response
					// The reply is only logged; the new sensor shows up through the list refresh
					// that ACTION_DEVICE_ADDED starts.
					if(byteArray != null && byteArray.length == 32){
						SensorInfo sensor = new SensorInfo();
					
						int result = sensor.setData(byteArray);
						Log.d(TAG, "SET_RF_ADD_DEVICE_RESP, ret:"+result+
								" type:"+sensor.mType+" id: node:"+ sensor.mNodeId+""+Packet.byteArrayToInt_Little(mSensorInfo.mSensorId) +" misc:"+sensor.mMisc);
						
					}
					
					break;
				default:
					Log.w(TAG, "get not handle command:"+msg.what);
					break;
			}
		}
		
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
         
        setContentView(R.layout.setting_sensor_main);
        
        context = this;
        
        main_container = (FrameLayout) findViewById(R.id.sensor_setup_container);
        ivBack = findViewById(R.id.sensor_setup_back);

    	sensor_setup_page_title = (TextView) findViewById(R.id.sensor_setup_page_title);
        ivBack.setOnClickListener(backOnClickListener);
		
		mFragmentManager = getSupportFragmentManager(); 

		// Position in ActivityMain.ms_devs; with no extra, the default -1 skips setup and camera
		// keeps whatever value the static field already had.
		int index = getIntent().getIntExtra("P2PDev_index", -1);
		if(index != -1){
			camera = ActivityMain.ms_devs.get(index);	
			// Listens before asking, or the camera's answer can come before onResume registers.
			camera.regRecvIOCtrlListener(this);
        	refreshDeviceList();
		}

    }
    
    @Override
    public void onResume(){
    	// Listeners are registered again on every resume and dropped in onPause, so replies that
    	// arrive while the screen is paused are not delivered.
    	super.onResume();
    	if(camera != null){
    		camera.regAVListener(this);
    		camera.regRecvIOCtrlListener(this);	
    	}
    	
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onPause(){ 	
    	super.onPause();
    	if(camera != null){
    		camera.unregAVListener(this);
    		camera.unregRecvIOCtrlListener(this);
    	}
	}

    @Override
    protected void onDestroy(){    
    	super.onDestroy();
    	// Only the pan control state has AV running that needs stopping.
    	if(state == Status.PAN_CONTROL)
    		stopVideo();
    
	}
    
	/**
	 * Each refresh sends the fetch, then shows a new spinner and starts a new watchdog; the 181
	 * reply dismisses both and switches to the list screen.
	 */
	private void refreshDeviceList(){
		camera.sendIOCtrl_fetchSensorList();
		pg = new ProgressDialog(this);
        pg.setMessage(getString(R.string.tips_waiting));
        pg.show();

        // 6000 ms total with 1000 ms ticks; the ticks do nothing.
        loadListCountDown = new CountDownTimer(6000, 1000) {  
            public void onTick(long millisUntilFinished) {  
                  
                  
            }  
  
            public void onFinish() {   
                // If the reply already dismissed the spinner, the timeout shows nothing; otherwise
                // the tips2 dialog ends the activity.
                if(pg != null && pg.isShowing()) {
                    pg.dismiss();
                    stopCountDown();
                    showAlertDialog(getText(R.string.tips),
                                getString(R.string.setting_sensor_main_tips2));
                    }
            }  
        };  
        loadListCountDown.start();
	}
	
	/**
	 * Returns the lowest slot from 3 to 14 that no listed sensor uses as its mIndex or mPosition, or -1 when
	 * all twelve are taken. For example, with positions {3, 4, 6} it returns 5. It needs
	 * mSensorList to be loaded first.
	 */
	private int getUnusedIndex(){
		
		int index = -1;
		boolean found = true;
		for(int i=3; i<15; i++){			
			found = true;
			for( SensorInfo sensor : mSensorList){
				// A slot counts as used if either field holds it; elsewhere mPosition can be 0
				// after a reset or equal to mIndex after a pan save.
				if(sensor.mIndex == i || sensor.mPosition == i){
					found = false;
					break;
				}		
			}
			if(found){
				index = i;
				break;
			}			
		}
		if(index > 0){
			Log.d(TAG, "getUnusedIndex, index:"+index);
		}else{
			Log.w(TAG, "getUnusedIndex, Index FULL");
		}
		
		return index;
	}
	
	/**
	 * Compares the raw ID bytes with Arrays.equals and stops at the first match; an empty list
	 * gives false.
	 */
	private boolean checkSensorExist(SensorInfo info){
		
		boolean exist = false;
		
		for(SensorInfo sensor : mSensorList){
			exist = Arrays.equals(info.mSensorId, sensor.mSensorId);
			Log.v(TAG, "checkSensorExist, "+sensor.mIndex+":"+sensor.mPosition+" "+sensor.mSensorName+
					" exist?"+exist);
			if(exist)
				break;
		}
		
		return exist;
	}
	
	/**
	 * All the switchTo methods follow this pattern: set state and title, then replace the
	 * container's content. isInLayout is only true for fragments inflated from a layout tag, so a
	 * fragment added by a transaction is rebuilt on each call. commitAllowingStateLoss lets a
	 * reply that arrives after state saving still change the screen. A swallowed
	 * IllegalStateException leaves state changed even though the screen is not.
	 */
	private void switchToSensorList() {
		state = Status.SENSOR_LIST;
	    sensor_setup_page_title.setText(getString(R.string.SS_Title_SensorSetup));

        if(mFragmentSensorList ==null ||!mFragmentSensorList.isInLayout()) {
        	try{
	        	mFragmentSensorList = new FragmentSensorList();
				fragmentTrans = mFragmentManager.beginTransaction();	    
				fragmentTrans.replace(R.id.sensor_setup_container, mFragmentSensorList); 
				fragmentTrans.commitAllowingStateLoss();
			}catch(IllegalStateException e){}
        }
	}
	
	private void switchToSelectDevices() {
		state = Status.SELECT_DEVICE;
	    sensor_setup_page_title.setText(getString(R.string.SS_Title_SelectDevice));

        if(mFragmentSensorSelecter ==null ||!mFragmentSensorSelecter.isInLayout()) {
        	try{
	        	mFragmentSensorSelecter = new FragmentSensorSelecter();
				fragmentTrans = mFragmentManager.beginTransaction();	    
				fragmentTrans.replace(R.id.sensor_setup_container, mFragmentSensorSelecter); 
				fragmentTrans.commitAllowingStateLoss();
			}catch(IllegalStateException e){}
        }
	}
	
	private void switchToSensorPairring() {	
		state = Status.PAIRRING;
	    sensor_setup_page_title.setText(getString(R.string.SS_Title_Pairing));

	    // The pairing command is sent before the screen changes and uses the type stored by
	    // ACTION_DEVICE_SELECTED.
	    setRfPairring(mSensorInfo.mType);
            
        if(mFragmentSensorPairring ==null ||!mFragmentSensorPairring.isInLayout()) {
        	try{
	        	mFragmentSensorPairring = new FragmentSensorPairing();
				fragmentTrans = mFragmentManager.beginTransaction();	    
				fragmentTrans.replace(R.id.sensor_setup_container, mFragmentSensorPairring); 
				fragmentTrans.commitAllowingStateLoss();
			}catch(IllegalStateException e){}
        }
	}
	
	private void switchToSensorAdd(byte type) {
		
		state = Status.SENSOR_ADD;
	    sensor_setup_page_title.setText(getString(R.string.SS_Title_SensorSetup));

        if(mFragmentSensorAdd ==null ||!mFragmentSensorAdd.isInLayout()) {
        	try{
	        	mFragmentSensorAdd = new FragmentSensorAdd();
				fragmentTrans = mFragmentManager.beginTransaction();	    
				fragmentTrans.replace(R.id.sensor_setup_container, mFragmentSensorAdd);
				
				Bundle args = new Bundle();
				// The add screen gets the paired type through its arguments.
				args.putByte(SENSOR_TYPE, type);
				mFragmentSensorAdd.setArguments(args);
				
				fragmentTrans.commitAllowingStateLoss();
			}catch(IllegalStateException e){}
        }
	}
	
	private void switchToSensorEditor() {
		state = Status.SENSOR_MODIFY;
	    sensor_setup_page_title.setText(getString(R.string.SS_Title_SensorEdit));

        if(mFragmentSensorEditor ==null ||!mFragmentSensorEditor.isInLayout()) {
        	try{
	        	mFragmentSensorEditor = new FragmentSensorEditor();
				fragmentTrans = mFragmentManager.beginTransaction();	    
				fragmentTrans.replace(R.id.sensor_setup_container, mFragmentSensorEditor);
				Bundle args = new Bundle();
				// The same test that decides, after an add, whether to open pan control.
				args.putBoolean(PAN_SUPPORT, 
						mSensorInfo.isPTLocateSupported() && camera.mParam.isSupportPTZ_Advanced());
				mFragmentSensorEditor.setArguments(args);
				fragmentTrans.commitAllowingStateLoss();
			}catch(IllegalStateException e){}
        }
	}
	
	private void switchToPanControl(){
		
		state = Status.PAN_CONTROL;
	    sensor_setup_page_title.setText(getString(R.string.SS_Title_PanControl));

        if(mFragmentPanControl ==null ||!mFragmentPanControl.isInLayout()) {
        	try{
	        	mFragmentPanControl = new FragmentPanControl();
				fragmentTrans = mFragmentManager.beginTransaction();	    
				fragmentTrans.replace(R.id.sensor_setup_container, mFragmentPanControl);
				Bundle args = new Bundle();
				args.putBoolean(DECODEC, false);
				mFragmentPanControl.setArguments(args);
				fragmentTrans.commitAllowingStateLoss();
				// Video starts inside the try block, so it does not start if building the
				// transaction throws.
				startVideo();
				
			}catch(IllegalStateException e){}
        }
	}
	
	/**
	 * Returns -1 without a camera; otherwise it returns the send call's result.
	 */
	private int movePtToPosition(int num){
		int ret = -1;
        if (camera != null){
            // 12: move to a preset position
            ret = camera.sendIOCtrl_PTAction(12, num);
        }
		return ret;
	}
	
	private int setRfPairring(byte type){
		int ret = -1;
        if (camera != null){
        	byte[] data = Ex_IOCTRLSensorSetup.getBytsForSensorPairring(type);
            // 176: start RF pairing
            ret = camera.sendIOCtrl_outer(176, data, data.length);
            Log.d(TAG, "setRfPairring type:"+type);
        }
		return ret;
	}
	
	/**
	 * Keeps the sensor but resends its add record with position 0.
	 */
	private int resetRfDevices(){
		
		mSensorInfo.mPosition = 0;
		
		return setRfAddDevices(true); 
	}
	
	/**
	 * The flag picks add (true) or remove (false) inside the record that getAddDevicesSetByte
	 * builds from mSensorInfo; add, save, delete, reset and pan save all go through here. The log
	 * runs even when no camera is set.
	 */
	private int setRfAddDevices(boolean action){

        int ret = -1;
        if (camera != null){
            byte[] data = mSensorInfo.getAddDevicesSetByte(action);
            // 178: add / remove RF device
            ret = camera.sendIOCtrl_outer(178, data, data.length);
        }
        Log.d(TAG, "setRfAddDevices, index:"+mSensorInfo.mIndex+ " pos:"+mSensorInfo.mPosition+
            	" type:"+mSensorInfo.mType+" ID:"+Packet.byteArrayToInt_Little(mSensorInfo.mSensorId) +" name:"+mSensorInfo.mSensorName);
        
		return ret;		
	}
		
	
	private void startVideo() {
		
		if(camera != null){
			camera.startAV(1, 3, (byte)0, 0, false, false);
		}
		
	}
	
	private void stopVideo() {
		
		if(camera != null)	{
			// The surface is cleared before AV stops.
			camera.setSurface(null);
			camera.stopAV();
		}
		
	}
	
	/**
	 * Nulling the timer makes repeated calls no-ops; it is called by the list reply, the timeout
	 * and showAlertDialog.
	 */
	private void stopCountDown(){
		if(loadListCountDown != null){
			loadListCountDown.cancel();
			loadListCountDown = null;
		}
	}

	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		Message msg = ioCtrlHandler.obtainMessage();
		msg.what = type;
		msg.obj = obj;
		
		if(data != null){
			Bundle sets = new Bundle();
			sets.putByteArray("data", data);
			msg.setData(sets);
		}

		ioCtrlHandler.sendMessage(msg);	
		
	}	
	
	

	@Override
	public void updateVFrame(Bitmap bmp, Object camera) {		
		
		if(mFragmentPanControl != null){

		}
	}


	@Override
	public void updateAVInfo(int type, Object obj, int param1, int param2) {
		Message msg = ioCtrlHandler.obtainMessage();		
		msg.what = type;
		msg.arg1 = param1;
		msg.arg2 = param2;		
		msg.obj = obj;
		
        ioCtrlHandler.sendMessage(msg);		
	}

	@Override
	public void updateAVInfo2(int type, Object obj, int param1,int param2) {
	}
	
	@Override
	public void fragmentCallBack(Bundle bundle) {
		
		int action = bundle.getInt(CALL_BACK_ACTION);
		
		switch(action){
			
			case ACTION_SELECT_DEVICES:
				switchToSelectDevices();
				
				break;
				
			case ACTION_DEVICE_SELECTED:
				
				// Stored first because switchToSensorPairring reads mSensorInfo.mType.
				mSensorInfo.mType = bundle.getByte(SENSOR_TYPE);
				
				switchToSensorPairring();
				break;
				
			case ACTION_DEVICE_ADDED:
				
				// Name and type come from the add screen; index and position chosen by the pairing
				// reply stay as they were.
				mSensorInfo.mSensorName = bundle.getString(SENSOR_NAME);
				mSensorInfo.mType = bundle.getByte(SENSOR_TYPE);
				
				setRfAddDevices(true);
				
				if(mSensorInfo.isPTLocateSupported() && camera.mParam.isSupportPTZ_Advanced())				
					switchToPanControl();
				else
					refreshDeviceList();
				
				Log.d(TAG, "ACTION_DEVICE_ADDED, index:"+mSensorInfo.mIndex+
						" pos:"+mSensorInfo.mPosition+" name:"+mSensorInfo.mSensorName);
				break;
			
			case ACTION_DEVICE_MODIFY:
				
				int index = bundle.getInt(LIST_INDEX);
				// mSensorInfo becomes the list element itself, not a copy.
				mSensorInfo = mSensorList.get(index);
				switchToSensorEditor();
				
				Log.v(TAG, "ACTION_DEVICE_MODIFY, list "+index+" index:"+mSensorInfo.mIndex+
						" pos:"+mSensorInfo.mPosition+" name:"+mSensorInfo.mSensorName);
				break;
				
			case ACTION_PAN_CONTROL:
				
				// The camera moves to the sensor's stored preset before the pan screen opens.
				movePtToPosition(mSensorInfo.mPosition);
				switchToPanControl();
				
				break;
				
			case ACTION_DEVICE_DELETE:
				
				setRfAddDevices(false);
				refreshDeviceList();
				break;
				
			case ACTION_DEVICE_SAVE:
				
				setRfAddDevices(true);
				refreshDeviceList();
				break;
				
			case ACTION_DEVICE_REPAIR:

				setRfPairring(mSensorInfo.mType);				
				break;
				
			case ACTION_PAN_RESET:
				
				// The toast appears only when the send returns a value above 0; the list reloads
				// either way.
				if((resetRfDevices()) > 0){
					Toast.makeText(context, R.string.panControlResetSuccess, 
							Toast.LENGTH_SHORT).show();
				}
				refreshDeviceList();
				break;
				
			case ACTION_PAN_SAVE:
				
				// Ties the camera preset to the sensor's slot number, for example slot 5 gives
				// position 5; it then falls through to stop video and reload.
				mSensorInfo.mPosition = (byte) mSensorInfo.mIndex;
				if(setRfAddDevices(true) > 0){
					Toast.makeText(context, getText(R.string.tips_save8),
							Toast.LENGTH_SHORT).show();
				}
				//no break

				
			case ACTION_PAN_CANCEL:
				// Cancel and save both end here; the list reply then switches the screen back to
				// the list.
				stopVideo();
				
				refreshDeviceList();
				break;
				
			default:
				break;
		}
		
	}
    
    protected void showAlertDialog(CharSequence title, String message) {
        // Cancels the watchdog so a timeout cannot raise a second dialog; OK closes the whole
        // activity.
        stopCountDown();
        
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(title.toString())
                .setMessage(message)
                .addAction(getText(R.string.btn_ok), (dialog, index) -> {
                    dialog.dismiss();
                    FragmentActivitySensorSetup.this.finish();
                })
                .create(mCurrentDialogStyle).show();
    }
    
    public void loadPairedSensorDialog(){
    	
		View rootView = LayoutInflater.from(FragmentActivitySensorSetup.this).inflate(R.layout.dialog_paired_sensor, null);
		BaseCenterDialog dialog = new BaseCenterDialog(FragmentActivitySensorSetup.this,rootView);
		
		View btn_confirm = rootView.findViewById(R.id.btn_confirm);
		// Confirming returns to the list screen and then dismisses the dialog.
		btn_confirm.setOnClickListener(view -> {
                switchToSensorList();
				dialog.dismiss();
        });
	
    }
        
}
