/*
 * Edits a lighting schedule made of an on time and an off time, each with a weekday repeat mask.
 * The values arrive as intent extras and are returned under the same keys on Save. A single
 * TimePicker edits whichever time label is selected. Each picker change is written at once into
 * the matching hour and minute fields and the label, while the weekday masks are read from the
 * toggle rows only at Save. The enabled flags are passed back unchanged, and Back returns
 * RESULT_CANCELED with no data.
 */
package com.velvalia.app02hd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

public class ActivityLightingSchedule extends BaseActivity {
	/**
	 * Read from the intent and returned on Save; no control on this screen changes either flag.
	 */
	private boolean bScheduleOnEbabled;
	private int onHour,onMin,onWeek;
	
	private boolean bScheduleOffEbabled;
	private int offHour,offMin,offWeek;
	
	private String TAG = "LightingSchedule";
	/**
	 * False means the on time is being edited, which is also the starting state.
	 */
	private boolean bScheduleOffSelected;
	private boolean bTimePickerUpdate;
	
	private TextView tvScheduleOn,tvScheduleOff;
	
	private TimePicker mTimePicker;
	
	private LinearLayout mRepeatWeekdayOnGroup,mRepeatWeekdayOffGroup;
    private Button btn_back,btnSave;

	
	@RequiresApi(api = 21)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fillView uses every view looked up here, so findView must run first.
		findView();
		fillView();
	}
	private void findView(){

		this.setContentView(R.layout.modify_lighting_schedular);

		
        btn_back = this.findViewById(R.id.btn_back);
		
		mRepeatWeekdayOnGroup = (LinearLayout)findViewById(R.id.llRepeatWeekdayOn);
		mRepeatWeekdayOffGroup = (LinearLayout)findViewById(R.id.llRepeatWeekdayOff);
		tvScheduleOn = (TextView)findViewById(R.id.tvScheduleOnTime);
		tvScheduleOff = (TextView)findViewById(R.id.tvScheduleOffTime);
		mTimePicker = (TimePicker)findViewById(R.id.repeatWeekdayTimePicker);
		
		btnSave = (Button) findViewById(R.id.advtimeScheduleBtnSave);

	}
	
	@RequiresApi(api = 21)
	private void fillView(){
		Intent intent = this.getIntent();
		bScheduleOnEbabled = intent.getBooleanExtra("onenabled", false);
		onHour = intent.getIntExtra("onHour", 0);
		onMin = intent.getIntExtra("onMin", 0);
		onWeek = intent.getIntExtra("onWeek", 0);
		bScheduleOffEbabled = intent.getBooleanExtra("offenabled", false);
		offHour = intent.getIntExtra("offHour", 0);
		offMin = intent.getIntExtra("offMin", 0);
		offWeek = intent.getIntExtra("offWeek", 0);
		
		Log.i(TAG, "Get settings, weekOn:"+onWeek+" on time:"+
				this.getFormatedTime(onHour, onMin)+" weekOff:"+offWeek+" off time:"+getFormatedTime(offHour, offMin));
		
		setRepeatWeekday(onWeek,mRepeatWeekdayOnGroup);
		setRepeatWeekday(offWeek,mRepeatWeekdayOffGroup);
		setScheduleTime(false,onHour,onMin);
		setScheduleTime(true,offHour,offMin);
		
		// The picker is loaded with the on time before its listener is attached, so this first
		// load cannot write into the fields.
		updateScheduleTextView();
		mTimePicker.setIs24HourView(false);
		mTimePicker.setOnTimeChangedListener(onTimeChangedListener);
		tvScheduleOn.setOnClickListener(onScheduleClickListener);
		tvScheduleOff.setOnClickListener(onScheduleClickListener);

        btn_back.setOnClickListener(onBackClickListener);
		btnSave.setOnClickListener(onSaveClickListener);

	}
	
	private View.OnClickListener onScheduleClickListener = new View.OnClickListener() {
		
		@RequiresApi(api = 21)
		@Override
		public void onClick(View v) {
			bScheduleOffSelected = (v.getId()==R.id.tvScheduleOffTime);
			// Changing the picker below fires onTimeChanged, and this flag makes the first of those
			// callbacks be ignored; it is cleared afterwards so no real user change is lost.
			bTimePickerUpdate = true;
			updateScheduleTextView();
			bTimePickerUpdate = false;
		}
	};
	
	@RequiresApi(api = 21)
	private void updateScheduleTextView(){
        // The selected label is drawn opaque and raised; the other is dimmed to 0.3 and flat.
        tvScheduleOn.setAlpha(bScheduleOffSelected?0.3f:1);
		tvScheduleOn.setElevation(bScheduleOffSelected?0.0f:4f);
		tvScheduleOn.setTranslationZ(bScheduleOffSelected?0.0f:12f);

		tvScheduleOff.setAlpha(!bScheduleOffSelected?0.3f:1);
		tvScheduleOff.setElevation(!bScheduleOffSelected?0.0f:4f);
		tvScheduleOff.setTranslationZ(bScheduleOffSelected?12f:0.0f);

		// Loading hour then minute can fire two picker callbacks. Only the first is swallowed, and
		// the second carries the selected time's own hour and minute, so writing it back changes
		// nothing.
		mTimePicker.setCurrentHour(bScheduleOffSelected?offHour:onHour);
		mTimePicker.setCurrentMinute(bScheduleOffSelected?offMin:onMin);
	}
	
	private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			if(bTimePickerUpdate){
				bTimePickerUpdate = false;
				return;				
			}
			// Writes into whichever time is selected, so the picker never edits the label that is
			// not highlighted.
			setScheduleTime(hourOfDay,minute);					
		}
	};
	
	/**
	 * Bit n is set when the n-th ToggleButton child is checked; other child types are skipped and
	 * do not advance n. For example, first and third toggles checked gives 1 | 4 = 5.
	 */
	private int getRepeatWeekday(LinearLayout radioGroup){
		int weekday = 0;
		int count = 0;
		for(int i=0;i<radioGroup.getChildCount();i++){
			try {
				ToggleButton btn = (ToggleButton) radioGroup.getChildAt(i);
				if(btn != null){
					if(btn.isChecked()){
						weekday |= 1<<count;
					}
					count++;
				}	
			} catch (ClassCastException e) {
			}
		}		
		return weekday;
	}
	
	/**
	 * Inverse of getRepeatWeekday: toggle n is checked exactly when bit n is set, so a mask of 5
	 * checks the first and third toggles.
	 */
	private void setRepeatWeekday(int weekday,LinearLayout radioGroup){
		int count = 0;
		for(int i=0;i<radioGroup.getChildCount();i++){
			try {
			ToggleButton btn = (ToggleButton) radioGroup.getChildAt(i);

				if(btn != null){
					btn.setChecked((weekday&(1<<count))!=0);
					count++;
				}	
			} catch (ClassCastException e) {

			}
		}		
	}
	
	/**
	 * Routes a picker change to the currently selected time.
	 */
	private void setScheduleTime(int hour,int min){
		setScheduleTime(bScheduleOffSelected,hour,min);
	}
	
	private void setScheduleTime(boolean bTimeOff,int hour,int min){
		if(bTimeOff){
			offHour = hour;
			offMin = min;
			tvScheduleOff.setText(getFormatedTime(hour,min));
		}else{
			onHour = hour;
			onMin = min;
			tvScheduleOn.setText(getFormatedTime(hour,min));
		}
	}
	/**
	 * Builds a 12-hour label. 13:05 gives "01:05" plus the PM string, 12:00 gives "12:00" PM, and
	 * 0:30 gives "00:30" plus the AM string.
	 */
	private String getFormatedTime(int hour,int min){

		return TimeFix(hour > 12?hour-12:hour)+":"+
				TimeFix(min)+
				getString(hour >= 12? R.string.timeSchedulePM:R.string.timeScheduleAM);
	}
	
    /**
     * Pads single digits with a leading zero, so 7 becomes "07" and 10 stays "10".
     */
    private static String TimeFix(int i) {
        return (i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i));
    }


	View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

    View.OnClickListener onSaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The toggles are read only here, while the times are already current because each
			// picker change was stored as it happened.
			onWeek = getRepeatWeekday(mRepeatWeekdayOnGroup);
			offWeek = getRepeatWeekday(mRepeatWeekdayOffGroup);
			Intent intent = new Intent();

			intent.putExtra("onenabled", bScheduleOnEbabled);
			intent.putExtra("onHour", onHour);
			intent.putExtra("onMin", onMin);
			intent.putExtra("onWeek", onWeek);
			intent.putExtra("offenabled", bScheduleOffEbabled);
			intent.putExtra("offHour", offHour);
			intent.putExtra("offMin", offMin);
			intent.putExtra("offWeek", offWeek);
			
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
