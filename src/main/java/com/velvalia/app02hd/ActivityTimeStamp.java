/*
 * Edits a camera's on-screen time stamp overlay over a snapshot preview taken from the device. The
 * user can tap to toggle the overlay, long-press and drag it to one of four corners, and pick one
 * of five background colours. The starting values come from intent extras when "update" is true.
 * Otherwise the activity sends a fetch request and fills the screen from the type 115 reply.
 * Device callbacks from IAVListener and IRecvIOCtrlListener are posted to the handler, so their UI
 * work runs in handleMessage. Submit sends the settings and then returns them in the result
 * intent, while back only finishes.
 */
package com.velvalia.app02hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;

import jsw.android.os.CountDownTimer;

public class ActivityTimeStamp extends BaseActivity implements IAVListener, IRecvIOCtrlListener {

    private static final String TAG = "TimeStamp";

    /**
     * Index into ActivityMain.ms_devs, taken from the "P2PDev_index" extra; when it is -1,
     * m_curCamera stays null and no listener is registered.
     */
    private int m_curIndex = -1;
    private P2PDev m_curCamera = null;

    private static final String BACK_COLOR_TAG = "back color Tag";
    private static final String FRONT_COLOR_TAG = "front color Tag";
    private static final String TIMESTAMP_TAG = "The TimeStamp Tag";

    private RelativeLayout mTimeStampRootLayout;
    private LinearLayout mTimeStampLayout;
    private LinearLayout mWaitingSnapsoht;
    private ProgressDialog mWaitingDialog;
    private CountDownTimer loadingCountDown;
    private TextView tvTimeStamp,btnFresh,btnSave;

    private ImageView mSnapshot;
    private Button btnBack,btnColor0,btnColor1,btnColor2,btnColor3,btnColor4;
    /**
     * Mirrors the overlay's visibility and is the enable flag sent to the device.
     */
    private boolean timeStampVisible = false;
    /**
     * Together with PositionAlignBotton, this encodes the corner; checkPosition turns the pair
     * into a device code and setTimeStampPosition turns a code back into the pair.
     */
    private boolean PositionAlignLeft = true;
    private boolean PositionAlignBotton = true;
    private SeekBar frontSeekbar,backSeekbar;
    /**
     * fontColor is never changed in this class but goes out with every update; boardColor holds a
     * device colour code (1, 12, 6, 2 or 13), not a seek bar index.
     */
    private int fontColor=14,boardColor=1;
    /**
     * Stays 0 here and is sent as the OSD mode argument; the text shown comes from setOsdFormat
     * instead.
     */
    private int osdFormat =0;
    
    private final static int RETRY_COUNT = 3;
    /**
     * Snapshot timeouts retry while this counter is positive; it is never reset, so one screen gets
     * at most RETRY_COUNT retries in total.
     */
    private int loadPicRetry=RETRY_COUNT;
    /**
     * Private message codes for the handler; they share msg.what with the device codes 115, 5006,
     * 5214 and 5215, so they must not collide with them.
     */
    private static final int HANDLER_FINISH = 2001;
    private static final int HANDLER_CANCEL = 2002;

    /**
     * Tapping the root layout flips the overlay and sends the whole setting to the device at once;
     * the toast appears only when the send returns a non-negative value.
     */
    private View.OnClickListener setTimeStampVisitListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The new state is the opposite of the current layout visibility, so a VISIBLE overlay
            // gives false and gets hidden.
            timeStampVisible = mTimeStampLayout.getVisibility() == View.VISIBLE ? false : true;
            int tips = timeStampVisible ? R.string.txtTimeStampEnable : R.string.txtTimeStampDisable;
            setTimeStampVisit(timeStampVisible);

            if(updateTimeStampToCamera()){
                Toast.makeText(ActivityTimeStamp.this,getString(tips),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Colour buttons do nothing while the overlay is hidden; each button maps to a device code and
     * a seek bar index, for example TimeStampButton2 gives code 6 and index 2.
     */
    private View.OnClickListener btnColorClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            int progress=0;
            if (!  timeStampVisible ) {
                return;
            }
            if (view.getId() == R.id.TimeStampButton0) {
                boardColor = 1;
                progress=0;
            }else  if (view.getId() == R.id.TimeStampButton1) {
                boardColor = 12;
                progress=1;
            } else if (view.getId()==R.id.TimeStampButton2) {
                boardColor = 6;
                progress=2;
            }else if (view.getId()==R.id.TimeStampButton3) {
                boardColor = 2;
                progress=3;
            }else if (view.getId()==R.id.TimeStampButton4) {
                boardColor = 13;
                progress=4;
            }
            // Keeps the seek bar in step with the button; if the progress actually changes,
            // SeekBarListener also applies the same code before the explicit call below.
            backSeekbar.setProgress(progress);
            updateTimeStampBoardColor(boardColor);
        }
    };
    /**
     * Shared by both seek bars and maps progress 0 to 4 onto the same codes as the buttons
     * (progress 3 gives code 2); any other value falls back to 1. Unlike the buttons, it does not
     * check timeStampVisible, and it only changes the preview until the next send.
     */
    private SeekBar.OnSeekBarChangeListener SeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boardColor = 1;
            if(progress==0){
                boardColor = 1;
            } else if (progress == 1) {
                boardColor = 12;
            } else if (progress == 2) {
                boardColor = 6;
            } else if (progress == 3) {
                boardColor = 2;
            } else if (progress == 4) {
                boardColor = 13;
            }
            updateTimeStampBoardColor(boardColor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advancedsetting_timestamp);

        mTimeStampRootLayout = (RelativeLayout)findViewById(R.id.TimeStampRootLayout);
        mTimeStampLayout = (LinearLayout)findViewById(R.id.TimeStampLayout);
        mWaitingSnapsoht = (LinearLayout) findViewById(R.id.tsWaitingSnapsoht);
        
        btnBack = (Button) findViewById(R.id.TimeStampBtnBack);
        mSnapshot = (ImageView) findViewById(R.id.TimeStampIvSnapshot);
        tvTimeStamp = (TextView)findViewById(R.id.TimeStampTextView);
        btnColor0 = (Button)findViewById(R.id.TimeStampButton0);
        btnColor1 = (Button)findViewById(R.id.TimeStampButton1);
        btnColor2 = (Button)findViewById(R.id.TimeStampButton2);
        btnColor3 = (Button)findViewById(R.id.TimeStampButton3);
        btnColor4 = (Button)findViewById(R.id.TimeStampButton4);
        btnFresh = (TextView)findViewById(R.id.TimeStampBtnRefresh);
        btnSave = (TextView)findViewById(R.id.TimeStampBtnSubmit);
        frontSeekbar = (SeekBar) findViewById(R.id.TimeStampFrontColorSeekBar);
        backSeekbar = (SeekBar) findViewById(R.id.TimeStampBackColorSeekBar);



        // the tag becomes the clip data label when the time stamp is dragged
        mTimeStampLayout.setTag(TIMESTAMP_TAG);
        frontSeekbar.setTag(FRONT_COLOR_TAG);
        frontSeekbar.setVisibility(View.INVISIBLE);
        backSeekbar.setTag(BACK_COLOR_TAG);
        backSeekbar.setVisibility(View.INVISIBLE);
       
        // The drag listener reads these layout params to find the halves of the preview, so the
        // width and height set here define the corner boundaries.
        ViewGroup.LayoutParams params = mTimeStampRootLayout.getLayoutParams();
        params.width = ActivityMain.ms_nWidth;
        params.height = ActivityMain.ms_nHeightOneItemWide;
        mTimeStampRootLayout.setLayoutParams(params);
        mTimeStampRootLayout.invalidate();

        btnBack.setOnClickListener(onBackClickListener);
        mTimeStampRootLayout.setOnClickListener(setTimeStampVisitListener);

        // A long press on the overlay starts the drag, and the root layout receives the drop.
        mTimeStampRootLayout.setOnDragListener(new MyDragListener());
        mTimeStampLayout.setOnLongClickListener(new MyClickListener());

        btnColor0.setOnClickListener(btnColorClickListener);
        btnColor1.setOnClickListener(btnColorClickListener);
        btnColor2.setOnClickListener(btnColorClickListener);
        btnColor3.setOnClickListener(btnColorClickListener);
        btnColor4.setOnClickListener(btnColorClickListener);
        btnFresh.setOnClickListener(onRefreshClickListener);
        btnSave.setOnClickListener(onSubmitClickListener);
        frontSeekbar.setOnSeekBarChangeListener(SeekBarListener);
        backSeekbar.setOnSeekBarChangeListener(SeekBarListener);

        Intent intent = getIntent();
        m_curIndex = intent.getIntExtra("P2PDev_index", -1);
        if(m_curIndex >= 0) {
            m_curCamera = ActivityMain.ms_devs.get(m_curIndex);
            // Both listeners are registered before the snapshot request, so the reply frame and
            // the 5214/5215 codes reach this activity.
            m_curCamera.regAVListener(this);
            m_curCamera.regRecvIOCtrlListener(this);
            startGetSnapShot();
        }

        // With "update" set, the caller's extras seed the screen, falling back to position 5,
        // colour 1 and enabled when an extra is absent; otherwise the device is queried and the
        // screen fills in when type 115 arrives.
        boolean update = intent.getBooleanExtra("update",false);
        if(update){
            setTimeStampPosition(intent.getIntExtra("position", 5));
            updateTimeStampBoardColor(intent.getIntExtra("boardColor", 1));
            String str = intent.getStringExtra("osdFormat");
            if(str!=null)
                setOsdFormat(str);

            timeStampVisible = intent.getBooleanExtra("enable", true);
            setTimeStampVisit(timeStampVisible);
        }else
            getDeviceTimeStampSetting();
    }
    /**
     * Returns true when the device send returns 0 or more; the values sent are the current fields,
     * not values read back from the device.
     */
    private boolean updateTimeStampToCamera(){
        int pos = checkPosition();
        int ret = setTimeStampToDevice(timeStampVisible,pos,boardColor,fontColor,osdFormat);
        if(ret > -1){
            return true;
        }else
            return false;
    }
    /**
     * Mapping: left+bottom gives 3, left+top gives 0, right+top gives 2, right+bottom gives 5,
     * which is the inverse of setTimeStampPosition.
     */
    private int checkPosition(){
        int pos=5;
        if(PositionAlignLeft&&PositionAlignBotton)
            pos=3;
        else if(PositionAlignLeft&&!PositionAlignBotton)
            pos=0;
        else if(!PositionAlignLeft&&!PositionAlignBotton)
            pos=2;
        else
            pos=5;
        return pos;
    }
    /**
     * Requests a single frame only when the camera is connected and not in live view. The waiting
     * indicator is shown, and an 11 s countdown hides it if no 5215 arrives first; any earlier
     * countdown is cancelled so only one timer runs.
     */
    private void startGetSnapShot(){
        if(m_curCamera.isConnected()&&!m_curCamera.m_bEnterLiveView) {
        	mWaitingSnapsoht.setVisibility(View.VISIBLE);
            if (m_curCamera != null){
                m_curCamera.startGetOnePicFromRealStream();
            }
            if(loadingCountDown != null)
            	loadingCountDown.cancel();
            loadingCountDown = new CountDownTimer(11000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                	mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                }
            };
            loadingCountDown.start();
        }else {
            Log.w(TAG, "startGetSnapShot, camera not connected or bEnterLiveview");
        }
    }

    private void setTimeStampVisit(boolean visit){
        mTimeStampLayout.setVisibility(visit ? View.VISIBLE : View.INVISIBLE);
    }
    private void setOsdFormat(String str){
        tvTimeStamp.setText(str);
    }
    /**
     * Unknown codes leave both flags unchanged, but the overlay is still laid out again from them.
     */
    private void setTimeStampPosition(int position){
        if(position==3){
            PositionAlignLeft=true;
            PositionAlignBotton=true;
        }else if(position==5){
            PositionAlignLeft=false;
            PositionAlignBotton=true;
        }else if(position==0){
            PositionAlignLeft=true;
            PositionAlignBotton=false;
        }else if(position==2){
            PositionAlignLeft=false;
            PositionAlignBotton=false;
        }
        updateTimeStampPosition();
    }
    /**
     * Fresh params are built each time, and the opposite rule is set to 0 so that a left and a
     * right, or a top and a bottom, rule are never both active.
     */
    private void updateTimeStampPosition(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if(PositionAlignLeft){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        if(PositionAlignBotton){
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }else{
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }
        mTimeStampLayout.setLayoutParams(params);
    }

    /**
     * Stores the code and shows the matching local colour resource; for example, 6 shows
     * timestamp_color2. An unknown code is still stored, but the preview shows timestamp_color0.
     */
    private void updateTimeStampBoardColor(int nColor){
        boardColor = nColor;
        int color = getResources().getColor(R.color.timestamp_color0);
        if(nColor == 1)
            color = getResources().getColor(R.color.timestamp_color0);
        else if(nColor == 12)
            color = getResources().getColor(R.color.timestamp_color1);
        else if(nColor == 6)
            color = getResources().getColor(R.color.timestamp_color2);
        else if(nColor == 2)
            color = getResources().getColor(R.color.timestamp_color3);
        else if(nColor == 13)
            color = getResources().getColor(R.color.timestamp_color4);
        tvTimeStamp.setBackgroundColor(color);
    }
    /**
     * The progress dialog is dismissed only when a type 115 reply with at least 8 bytes arrives.
     */
    private void getDeviceTimeStampSetting() {
        if(m_curCamera != null) {
            showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
            m_curCamera.sendIOCtrl_fetchTimeStampStatus();
        }
    }
    private int setTimeStampToDevice(boolean enable, int postion, int boardColor,int fontColor,int osdMode){
        Log.v(TAG,"SET_TIMESTAMP, enable:"+enable+" pos:"+postion+" color board:"+boardColor+" font:"+fontColor);
        return m_curCamera.sendIOCtrl_setTimeStampFeatures(enable,postion,boardColor,fontColor,osdMode);
    }
    /**
     * A new dialog is created on every call, and mWaitingDialog keeps only the latest one for
     * dismissProgressDialog.
     */
    private void showProgressDialog(String strTitle, String strMsg) {
        mWaitingDialog = new ProgressDialog(ActivityTimeStamp.this, 3);
        if(strTitle != null)
            mWaitingDialog.setTitle(strTitle);
        if(strMsg != null)
            mWaitingDialog.setMessage(strMsg);
        mWaitingDialog.show();
    }

    private void dismissProgressDialog(){
        if(mWaitingDialog != null){
            mWaitingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(m_curCamera != null) {
            m_curCamera.unregRecvIOCtrlListener(this);
            m_curCamera.unregAVListener(this);
        }
    }

    /**
     * Wraps the callback type as msg.what, with the payload stored under the "data" key that
     * handleMessage reads back.
     */
    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = obj;
        if(data != null){
            Bundle bd = new Bundle();
            bd.putByteArray("data",data);
            msg.setData(bd);
        }
        handler.sendMessage(msg);
    }

    /**
     * Sets the bitmap directly rather than through the handler, unlike the other callbacks.
     */
    @Override
    public void updateVFrame(Bitmap bmp, Object obj) {
        mSnapshot.setImageBitmap(bmp);
    }

    /**
     * Forwards AV events such as 5006, 5214 and 5215 to the handler, with the two ints as arg1 and
     * arg2.
     */
    @Override
    public void updateAVInfo(int type, Object obj, int i, int i2) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.arg1 = i;
        msg.arg2 = i2;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int i, Object obj, int i2, int i3) {
    }

    private View.OnClickListener onRefreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startGetSnapShot();
        }
    };

    /**
     * On a successful send, HANDLER_FINISH fires 500 ms later and returns the settings to the
     * caller; on failure, the screen stays open.
     */
    private View.OnClickListener onSubmitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(updateTimeStampToCamera()){
                Toast.makeText(ActivityTimeStamp.this, getString(R.string.tips_save8), Toast.LENGTH_LONG).show();
                handler.sendEmptyMessageDelayed(HANDLER_FINISH,500);
            }else {
                Log.w(TAG,"onSubmitClickListener, time stamp write failure.");
            }

        }
    };
    /**
     * Finishes after 500 ms without calling setResult, so the caller gets Android's default
     * cancelled result.
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.sendEmptyMessageDelayed(HANDLER_CANCEL,500);
        }
    };

    /**
     * Picks the corner on drop, or when the drag leaves the root, by comparing the event position
     * with half the root's layout size. For example, with width 800 and height 450, a drop at x
     * 300, y 400 is left (300 < 400) and bottom (400 > 225), which gives code 3. Returning true
     * for every action keeps the drag events coming; the new corner reaches the device only on a
     * later send.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DROP:
                    int width = mTimeStampRootLayout.getLayoutParams().width;
                    int height = mTimeStampRootLayout.getLayoutParams().height;
                    PositionAlignLeft = (event.getX() < width * 1.0 / 2) ? true : false;
                    PositionAlignBotton = (event.getY() > height * 1.0 / 2)? true : false;

                    // The local state is the dragged view passed to startDrag, and it is shown
                    // again here because it was hidden when the drag began.
                    View view = (View)event.getLocalState();// view被拖拽的view
                    updateTimeStampPosition();

                    view.setVisibility(View.VISIBLE);
                    Log.v(TAG, "DragEvent.ACTION_DROP, view w:"+width+" h:"+height+" x:"+event.getX()+" y:"+event.getY());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Starts the drag with plain-text clip data labelled by the view's tag, which must be a String
     * (set in onCreate) for the CharSequence cast. The original view is hidden while its shadow
     * moves.
     */
    private final class MyClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            ClipData.Item itemTmp = new ClipData.Item((CharSequence)v.getTag());
            String tag[] = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData(v.getTag().toString(), tag, itemTmp);
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
            v.startDrag(dragData, shadow, v, 0);
            v.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        private P2PDev devTmp = null;
        public void handleMessage(Message msg) {
            // Each message's obj is cast to P2PDev, so it must be a P2PDev or null; the internal
            // finish and cancel messages carry null.
            devTmp = (P2PDev)msg.obj;
            Bundle bundle = msg.getData();
            byte[] data=null;
            if(bundle!=null)
                data = bundle.getByteArray("data");
            switch(msg.what) {
                case 5006: // session closed
                    if(devTmp!=null) {
                        Toast.makeText(ActivityTimeStamp.this, getText(R.string.info_session_closed), Toast.LENGTH_LONG).show();
                        sendEmptyMessageDelayed(HANDLER_FINISH,500);
                        Log.e(TAG, "CONN_INFO_SESSION_CLOSED");
                    }
                    break;
                // Time stamp settings reply: payloads shorter than 8 bytes are ignored and leave
                // the progress dialog showing.
                case 115:
                    if(data == null || data.length < 8)
                        return ;
                    dismissProgressDialog();

                    Ex_IOCTRLTimestamp timestamp = new Ex_IOCTRLTimestamp();
                    timestamp.setData(data);
                    updateTimeStampBoardColor(timestamp.getBoardColor());
                    setTimeStampPosition(timestamp.getPosition());
                    setOsdFormat(timestamp.getOsdFormatString());

                    timeStampVisible = timestamp.getOsdEnable();
                    setTimeStampVisit(timeStampVisible);

                    Log.v(TAG, "GET_TIMESTAMP_RESP, pos:"+timestamp.getPosition()+" color board:"+timestamp.getBoardColor()+" font:"+timestamp.getFontColor());
                    break;
                // The result array is ordered as position code, board colour, font colour and OSD
                // mode; this case has no break and falls through to finish.
                case HANDLER_FINISH:
                    Intent intent = new Intent();
                    intent.putExtra("enable", timeStampVisible);
                    intent.putExtra("timestamp", new int[]{checkPosition(),boardColor,fontColor,osdFormat});
                    setResult(Activity.RESULT_OK, intent);
                case HANDLER_CANCEL:
                    finish();
                    break;
                case 5214: // snapshot timed out, retry while attempts remain
                    // Post-decrement: with a starting value of 3, retries happen at values 3, 2
                    // and 1, and the fourth timeout shows the toast.
                    if(loadPicRetry-- > 0) {
                        startGetSnapShot();
                        break;
                    }
                    Toast.makeText(ActivityTimeStamp.this, getText(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
                    break;
                case 5215: // snapshot received
            		mWaitingSnapsoht.setVisibility(View.INVISIBLE);
            		if(devTmp!=null){
                        devTmp.decodeSnapshot();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
