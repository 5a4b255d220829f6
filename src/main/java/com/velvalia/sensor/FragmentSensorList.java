/*
 * Shows the sensors held in the shared FragmentActivitySensorSetup.mSensorList, with an add button
 * above them. The constructor captures that list, onCreateView inflates the layout and hides the
 * title and list blocks, and onActivityCreated shows them again when the list has entries and then
 * attaches the adapter. The add button and row taps each send the host activity a Bundle whose
 * "action" key tells it what to do next. A row tap also carries the tapped index. The adapter
 * reads the same list field and picks each row's icon from the sensor's type code and alarm flag.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.p2p.extend.SensorInfo;
import com.velvalia.wizard.FragmentCallBack;
import com.util.MyLog;

import java.util.List;

public class FragmentSensorList extends Fragment {

	protected static final String TAG = "SensorList";
	/**
	 * Assigned in onAttach, so it is null before the fragment is attached, and both click
	 * listeners assume it has been set.
	 */
	FragmentCallBack fragmentCallBack = null;
	private LinearLayout llSensorTitle;
	private LinearLayout llSensorList;
	private ImageView ivAddSensor;
	private ListView m_listView;
	private SensorListAdapter mAdapter;
	/**
	 * This is the reference taken at construction, so if the static field is later pointed at a
	 * different list, this fragment and its adapter keep reading the old one.
	 */
	private List<SensorInfo> list;

	public FragmentSensorList() {
		// The static list must be assigned before this fragment is created, otherwise list stays
		// null and the size() call in onActivityCreated throws.
		list = FragmentActivitySensorSetup.mSensorList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_devices_list,
				container, false);
		ivAddSensor = (ImageView) view.findViewById(R.id.ivAddSensor);
		m_listView = (ListView) view.findViewById(R.id.list_sensor);
		llSensorTitle = (LinearLayout) view.findViewById(R.id.llSensorTitle);
		llSensorList = (LinearLayout) view.findViewById(R.id.llSensorList);

		// Both blocks start hidden and are only made visible once onActivityCreated has checked
		// that there is at least one sensor.
		llSensorTitle.setVisibility(View.GONE);
		llSensorList.setVisibility(View.GONE);

		ivAddSensor.setOnClickListener(addSensorOnClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With an empty list both blocks stay GONE, so only the add button is shown.
		if (list.size() > 0) {
			llSensorTitle.setVisibility(View.VISIBLE);
			llSensorList.setVisibility(View.VISIBLE);
		}

		// Built from getActivity(), which is available here because the fragment is attached by
		// this point.
		mAdapter = new SensorListAdapter(getActivity());
		m_listView.setOnItemClickListener(listViewOnItemClickListener);
		m_listView.setAdapter(mAdapter);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// FragmentActivitySensorSetup.
		fragmentCallBack = (FragmentActivitySensorSetup) activity;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	View.OnClickListener addSensorOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Only the action is sent, and the host decides which screen follows.
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_SELECT_DEVICES);
			fragmentCallBack.fragmentCallBack(bundle);
		}
	};
	AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_DEVICE_MODIFY);
			// The position is an index into list, and it matches the row order because the adapter
			// reads list by position.
			bundle.putInt("listIndex", position);
			fragmentCallBack.fragmentCallBack(bundle);
		}

	};

	public class SensorListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SensorListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows the list's size at the moment the ListView asks, and includes
			// entries with mEnable 0 that getView hides.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public boolean isEnabled(int position) {
			if (list.size() == 0)
				return false;
			else
				return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SensorInfo item = (SensorInfo) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.sensor_list, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.sensor_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.sensor_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For every type the icon depends on mAlarm: 0 picks the "03" drawable and any other
			// value picks the "04" one. For example, a type 17 sensor with mAlarm 1 gets
			// img_pir04_sensorsetup. Types 26 and 21 share the same pair of panic icons.
			if (item.mType == 16) {// 地磁
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_mag03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_mag04_sensorsetup));
			} else if (item.mType == 17) {// 人體
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_pir03_sensorsetup)
								: getResources().getDrawable(
										R.mipmap.img_pir04_sensorsetup));
			} else if (item.mType == 38) {// 开关
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_power03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_power04_sensorsetup));
			} else if (item.mType == 37) {// 警号
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(
										R.mipmap.img_indoor_siren03_sensorsetup)

								: getResources()
										.getDrawable(
												R.mipmap.img_indoor_siren04_sensorsetup));
			} else if (item.mType == 55) {// 烟雾
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(
										R.mipmap.img_smork_detect03_sensorsetup)

								: getResources()
										.getDrawable(
												R.mipmap.img_smork_detect04_sensorsetup));
			} else if (item.mType == 22) {// 遥控
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_remote03_sensorsetup)

								: getResources()
										.getDrawable(
												R.mipmap.img_remote04_sensorsetup));
			} else if (item.mType == 40) {// 门铃
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_chime03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_chime04_sensorsetup));
			} else if (item.mType == 56) {// 水浸
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_water03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_water04_sensorsetup));
			} else if (item.mType == 26) {// 紧急按钮
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_panic03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_panic04_sensorsetup));
			} else if (item.mType == 27) {// 面板传感器
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_sensor03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_sensor04_sensorsetup));
			} else if (item.mType == 21) {// 自定义报警按钮
				holder.icon
						.setImageDrawable((item.mAlarm == 0) ? getResources()
								.getDrawable(R.mipmap.img_panic03_sensorsetup)

								: getResources().getDrawable(
										R.mipmap.img_panic04_sensorsetup));
			}

			// Runs for every row bind, so scrolling logs each visible sensor's type again.
			MyLog.e("感應器的类型===========" + item.mType);
			holder.name.setText(item.mSensorName);

			// A hidden row still counts in getCount and keeps its index, so positions sent by the
			// click listener stay aligned with list.
			if (item.mEnable == 0) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Stored as the row's tag so that recycled rows reuse the looked-up views instead of
		 * calling findViewById again.
		 */
		private final class ViewHolder {
			public ImageView icon;
			public TextView name;
		}

	}

}
