/*
 * Shows a single-choice list of strings passed in by the caller, with the item at "SelectedItem"
 * checked, and returns the tapped index as the activity result. The "channel" extra is returned
 * unchanged. The adapter reads the list and the checked position straight from the activity's
 * fields, so both must be set before the adapter is attached.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

public class ActivityFunctionItems extends BaseActivity{
	
	private Context context = null;	
	private String[] mListItems;
	private int mPositon;
	/**
	 * Created with the activity, but getCount reads mListItems, so the adapter may only be
	 * attached after onCreate has read the extras.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();

	@SuppressWarnings("unused")
	private String ActivityName = ActivityFunctionItems.class.getSimpleName();
	private int mChannel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.advancedsetting_items_listview);
		TextView title = (TextView)this.findViewById(R.id.txvTitle);
		TextView tips = (TextView)this.findViewById(R.id.txvTips);

		Button btnback = this.findViewById(R.id.btn_back);
		btnback.setOnClickListener(btnCancleListener);

		ListView listView = (ListView) this.findViewById(R.id.lvContent);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Bundle bundle = this.getIntent().getExtras();
		// Must be present: getCount reads its length as soon as the adapter is attached below.
		mListItems = bundle.getStringArray("FunctionItems");
		mPositon = bundle.getInt("SelectedItem");
		mChannel = bundle.getInt("channel");
		String schedularTitle = bundle.getString("title");
		String schedularTips = bundle.getString("tips");
		if(title != null){
			title.setText(schedularTitle);
		}
		// Tips are shown only for exactly three items; case 3 falls through into case 2's break,
		// and any other count leaves the tips view untouched.
		if(schedularTips != null && mListItems != null){
			switch (mListItems.length) {
				case 3:
					tips.setText(schedularTips);
				case 2:
					break;
			}
		}
		listView.setAdapter(mMyAdapter);
		listView.setOnItemClickListener(onItemClickListener);
		
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// Moving the checked mark and refreshing happen before finishing, so the new choice
			// shows while the screen closes.
			mPositon = position;
			mMyAdapter.notifyDataSetChanged();
			
			Intent intent = new Intent();
			// The index is the position in the passed array. Rows hidden by the adapter still
			// occupy their positions, so with items [a, b, c] and b hidden, tapping c returns 2.
			intent.putExtra("IndexOfFunctionItems", position);
			intent.putExtra("channel", mChannel);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
		
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mListItems[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = null;
			// Rows are reused; a new one is inflated only when the list has none to recycle.
			if(convertView == null){
				inflater = 	(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.advancedsetting_items_inflater_view, null);
			}
			// The instanceof test also fails on null, so row layouts without a checkbox are simply
			// skipped.
			if(convertView.findViewById(R.id.checkstatus) instanceof CheckBox){
				CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkstatus);
				checkbox.setChecked(position == mPositon);
			}

			((TextView)convertView.findViewById(com.qmuiteam.qmui.R.id.info)).setText(mListItems[position]);
			RelativeLayout layout = convertView.findViewById(R.id.relaout_function_item);
			// Matches by displayed text. The row whose label equals the indoor 60 Hz string is
			// hidden but still counted in getCount.
			if(getString(R.string.video_environment_indoor60hz).equals(mListItems[position])){
				layout.setVisibility(View.GONE);
			}else{
				layout.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	private View.OnClickListener btnCancleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			// No result is set, so the caller receives RESULT_CANCELED.
			finish();
		}
	};
	
}
