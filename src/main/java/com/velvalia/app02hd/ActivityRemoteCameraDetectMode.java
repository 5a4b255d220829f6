/*
 * Shows a checkable list of detection modes passed in through the launching intent's extras, and
 * hands the chosen item index, channel and a motion level back as the activity result. onCreate
 * binds the views, reads the extras and then wires listeners, so every handler sees loaded data.
 * Picking the item whose index equals pirIndex keeps the screen open and reveals a day-level seek
 * bar. Picking any other item sets the result and closes. Each seek bar move rewrites the result
 * with pirIndex as the selected index.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

public class ActivityRemoteCameraDetectMode extends BaseActivity  {
    public String TAG=ActivityRemoteCameraDetectMode.class.getSimpleName();
    private Context context = null;

    private LinearLayout linearLayoutMotionDetectLevelDay;

    private TextView txvTitle,tvRemoteCamera;

	private Button btnBack;
	private ListView lvContent;

	private SeekBar sBarMotionDetectDay;

	private TextView txtMotionDetectDay;
	/**
	 * Stays -1 when the extra is absent, so no list position matches it and every item click
	 * closes the screen.
	 */
	private int pirIndex = -1;

    // Seek bar position (0..85); the level exchanged with the caller is this value + 15
    private int para_sBarMotionDetectDay;

	private String title;
	private String devName = "";
    private String[] mFunctionItems;
    private int channel;
    /**
     * Position of the checked row; the adapter reads it on every redraw and click handling
     * overwrites it.
     */
    private int SelectedItem;
    private MyAdapter mMyAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.advancedsetting_detectmode);
        findView();
        // Must run after findView and before initView, which writes title and level into the bound
        // views.
        getDataFromOriginalActivity();
        initView();

        mMyAdapter = new MyAdapter();
        // Attached last; getCount reads mFunctionItems, which is null unless the extras supplied
        // it, giving an empty list.
        lvContent.setAdapter(mMyAdapter);
    }

	private void findView() {
		lvContent = (ListView) this.findViewById(R.id.lvContent);
		this.findViewById(R.id.linearLayoutMotionDetectLevel).setVisibility(View.VISIBLE);
		this.findViewById(R.id.linearLayoutMotionDetectLevelNight).setVisibility(View.GONE);
		this.findViewById(R.id.linearLayoutIpdSensitivityLevel).setVisibility(View.GONE);
		linearLayoutMotionDetectLevelDay = (LinearLayout)this.findViewById(R.id.linearLayoutMotionDetectLevelDay);
		txvTitle = (TextView) this.findViewById(R.id.txvTitle);
		btnBack = (Button) findViewById(R.id.img_back);
		txtMotionDetectDay = (TextView)this.findViewById(R.id.txtMotionDetectDay);
		sBarMotionDetectDay = (SeekBar)this.findViewById(R.id.sBarMotionDetectionDay);
        tvRemoteCamera = (TextView) findViewById(R.id.tv_remote_camera_title);
		// With the +15 offset used on exchange, progress 0..85 maps to levels 15..100.
		sBarMotionDetectDay.setMax(85);
	}
	
	private void getDataFromOriginalActivity () {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			devName = bundle.getString("devModelName");
			mFunctionItems = bundle.getStringArray("FunctionItems");
			channel = bundle.getInt("channel");
			title = bundle.getString("title");
			SelectedItem = bundle.getInt("SelectedItem");
			pirIndex = bundle.getInt("pirIndex",-1);
            // A missing extra defaults to 15 and yields position 0; an extra of 40 yields progress
            // 25.
            para_sBarMotionDetectDay = bundle.getInt("para_sBarMotionDetectDay", 15) - 15;
			Log.v(TAG, "81/getDataFromOriginalActivity, SelectedItem="+SelectedItem);
		} else
			Log.e(TAG, "getDataFromOriginalActivity, get bundle is null");
	}
	
	private void initView(){
		txvTitle.setText(title);
		// Runs before the listener is attached on the next line, so placing the initial position
		// does not send a result.
		setDayLevel(para_sBarMotionDetectDay);
		sBarMotionDetectDay.setOnSeekBarChangeListener(sBarMotionDetectDayOnSeekBarChangeListener);

		lvContent.setOnItemClickListener(lvContentOnItemClickListener);
        btnBack.setOnClickListener(btnCancleListener);
        refreshView();
	}

	private void refreshView(){
        // The level panel is visible only while the PIR entry is the selected one.
        linearLayoutMotionDetectLevelDay.setVisibility(SelectedItem == pirIndex ? View.VISIBLE : View.GONE);
		if (devName.startsWith("SMH-T1R")){
            tvRemoteCamera.setVisibility(SelectedItem == pirIndex ? View.VISIBLE : View.GONE);
        }

	}

	private SeekBar.OnSeekBarChangeListener sBarMotionDetectDayOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for programmatic changes as well as drags, since fromUser is not checked; each
			// call replaces the pending result.
			setDayLevel(progress);
			sendBackData(pirIndex);		
		}
	};
	

	private void setDayLevel(int para) {
		para_sBarMotionDetectDay = para;
		// When called from onProgressChanged the bar already holds this value, so the guard skips
		// a redundant setProgress call.
		if (sBarMotionDetectDay.getProgress() != para)
			sBarMotionDetectDay.setProgress(para);
		String s = getText(R.string.motion_detection_day)+":"+para+"%";
		
	}


    private AdapterView.OnItemClickListener lvContentOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ticks the tapped row at once, before notifyDataSetChanged redraws every row from
            // SelectedItem.
            if (view.findViewById(R.id.checkstatus) instanceof CheckBox)
                ((CheckBox) view.findViewById(R.id.checkstatus)).setChecked(true);
            SelectedItem = position;
            mMyAdapter.notifyDataSetChanged();
            // The result is set before finish so the caller receives this index.
            sendBackData(position);
            Log.d(TAG,"OnItemClickListener pos="+SelectedItem+" sw index:"+pirIndex);
            if (SelectedItem == pirIndex) {
                refreshView();
            } else {
                // Any non-PIR choice ends the screen immediately; the PIR choice stays so the
                // level can be adjusted.
                finish();
            }
        }
    };

	private View.OnClickListener btnCancleListener = new View.OnClickListener() {
		public void onClick (View v) {
			// Sets no result itself; the caller gets whatever the last sendBackData set, or
			// RESULT_CANCELED if none ran.
			finish();
		}
	};
	
	private void sendBackData (int index) {   	
		Log.v(TAG, "sendBackData, index:"+index+" Dat:"+para_sBarMotionDetectDay);
		Intent it = new Intent();
		it.putExtra("channel", channel);
		it.putExtra("IndexOfFunctionItems", index);
        // Restores the caller's scale; progress 25 is returned as 40.
        it.putExtra("para_sBarMotionDetectDay", para_sBarMotionDetectDay + 15);
		// Each call overwrites the previous result, so only the latest index and level reach the
		// caller.
		setResult(RESULT_OK, it);
	}

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFunctionItems == null ? 0 : mFunctionItems.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, not the label string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.advancedsetting_items_inflater_view, parent, false);
            }

            TextView info = (TextView) convertView.findViewById(com.qmuiteam.qmui.R.id.info);
            CheckBox cb = (CheckBox) convertView
                    .findViewById(R.id.checkstatus);
            // Both branches are needed because a recycled row keeps the checkbox state of the row
            // it last showed.
            if (position == SelectedItem) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            info.setText(mFunctionItems[position]);
            LinearLayout linearLayout =  (LinearLayout) convertView
                    .findViewById(R.id.linearLayout);
            if (devName.startsWith("SMH-T1R")){
                // A single entry on these models is shown without a checkbox.
                if(mFunctionItems != null && mFunctionItems.length == 1){
                    cb.setVisibility(View.GONE);
                }else{
                    cb.setVisibility(View.VISIBLE);
                }

            }else{
                cb.setVisibility(View.VISIBLE);
            }
            // Compares the label taken from mFunctionItems before any renaming below, so on DP-D1
            // the row whose label matches detect_mode_ipd is hidden.
            if(devName.startsWith("DP-D1") && getString(R.string.detect_mode_ipd).equals(info.getText().toString())){
                linearLayout.setVisibility(View.GONE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);
            }
            if(devName.startsWith("DP-D1") && getString(R.string.detect_mode_software).equals(info.getText().toString())){
                // The software entry is then relabelled as IPD, so DP-D1 shows one IPD row that
                // maps to the software index.
                info.setText(getString(R.string.detect_mode_ipd));
            }else if((devName.startsWith("DC-X1") ||devName.startsWith("DC-X2"))
                    && getString(R.string.detect_mode_software).equals(info.getText().toString())){
                // Same software entry, shown under the object-detection label on these models.
                info.setText(getString(R.string.txtObjectDetectionSetting));
            }else if(devName.startsWith("WAPP-RAS") && getString(R.string.detect_mode_pir).equals(info.getText().toString())){
                // Only the label changes; the index returned for this row stays the same.
                info.setText(getString(R.string.detect_mode_smartPir));
            }
            return convertView;
        }

    }
}
