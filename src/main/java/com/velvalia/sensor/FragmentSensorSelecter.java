/*
 * Lets the user pick which kind of sensor to add from a set of images. Every image shares one
 * listener that maps the tapped view's id to a byte type code. That code goes to the host activity
 * in a Bundle along with ACTION_DEVICE_SELECTED. These are the same codes that the list and
 * pairing screens test on mType. The host is cast in onAttach. The fragment also keeps a reference
 * to the shared sensor list, which remoterMoreThanTwo scans.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torriza.sighthd.R;
import com.p2p.extend.SensorInfo;
import com.velvalia.wizard.FragmentCallBack;

import java.util.List;

public class FragmentSensorSelecter extends Fragment {

	FragmentCallBack fragmentCallBack = null;
	private ImageView select_gate_maglock, select_gate_pir,
			select_door_chime, select_indoor_siren, // 警號
			select_power_switch, select_remoter, select_smoke_detector,
			setup_leaking_induction, // 漏水
			setup_urgency_btton, // 緊急按鈕
			setup_panel_sensor, // 面板感應器
			setup_dingdong_btton;

	/**
	 * Captured from the static FragmentActivitySensorSetup.mSensorList when the fragment is
	 * constructed.
	 */
	private List<SensorInfo> list;

	/**
	 * One handler serves every image, and the switch keys on the clicked view's id. An id with no
	 * case sends the action with no "sensorType" entry.
	 */
	View.OnClickListener selectOnClickListener = (v) -> {
		Bundle bundle = new Bundle();
		bundle.putInt("action", FragmentActivitySensorSetup.ACTION_DEVICE_SELECTED);
		switch (v.getId()) {
		case R.id.setup_select_gate_maglock:
			// The code is stored as a byte under "sensorType", so the host must read it with
			// getByte.
			bundle.putByte("sensorType", (byte) 16);
			break;

		case R.id.setup_select_gate_pir:
			bundle.putByte("sensorType", (byte) 17);
			break;

		case R.id.setup_select_remoter:
			bundle.putByte("sensorType", (byte) 22);
			break;

		case R.id.setup_select_indoor_siren:
			bundle.putByte("sensorType", (byte) 37);
			break;

		case R.id.setup_select_power_switch:
			bundle.putByte("sensorType", (byte) 38);
			break;

		case R.id.setup_select_smoke_detector:
			bundle.putByte("sensorType", (byte) 55);
			break;

		case R.id.setup_select_door_chime:
			bundle.putByte("sensorType", (byte) 40);
			break;

		case R.id.setup_leaking_induction:
			bundle.putByte("sensorType", (byte) 56);
			break;

		case R.id.setup_urgency_btton:
			bundle.putByte("sensorType", (byte) 26);
			break;

		case R.id.setup_panel_sensor:
			bundle.putByte("sensorType", (byte) 27);
			break;

		case R.id.setup_dingdong_btton:
			// The dingdong button is sent as type 21, which the list and pairing screens show with
			// the panic-button images.
			bundle.putByte("sensorType", (byte) 21);
			break;

		}

		// The host is expected to move on to pairing, but this fragment only reports the choice.
		fragmentCallBack.fragmentCallBack(bundle);
	};

	public FragmentSensorSelecter() {
		list = FragmentActivitySensorSetup.mSensorList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_sensor_select_devices,
				container, false);

		select_gate_maglock = (ImageView) view
				.findViewById(R.id.setup_select_gate_maglock);
		select_gate_pir = (ImageView) view
				.findViewById(R.id.setup_select_gate_pir);
		select_remoter = (ImageView) view
				.findViewById(R.id.setup_select_remoter);
		select_indoor_siren = (ImageView) view
				.findViewById(R.id.setup_select_indoor_siren);
		select_power_switch = (ImageView) view
				.findViewById(R.id.setup_select_power_switch);
		select_smoke_detector = (ImageView) view
				.findViewById(R.id.setup_select_smoke_detector);
		select_door_chime = (ImageView) view
				.findViewById(R.id.setup_select_door_chime);
		setup_leaking_induction = (ImageView) view
				.findViewById(R.id.setup_leaking_induction);

		setup_urgency_btton = (ImageView) view
				.findViewById(R.id.setup_urgency_btton);
		setup_panel_sensor = (ImageView) view
				.findViewById(R.id.setup_panel_sensor);
		setup_dingdong_btton = (ImageView) view
				.findViewById(R.id.setup_dingdong_btton);

		// Registering each image separately with the same listener is why the switch above must
		// cover every id.
		setup_leaking_induction.setOnClickListener(selectOnClickListener);
		setup_urgency_btton.setOnClickListener(selectOnClickListener);
		setup_panel_sensor.setOnClickListener(selectOnClickListener);

		select_gate_maglock.setOnClickListener(selectOnClickListener);
		select_gate_pir.setOnClickListener(selectOnClickListener);
		select_remoter.setOnClickListener(selectOnClickListener);
		select_indoor_siren.setOnClickListener(selectOnClickListener);
		select_power_switch.setOnClickListener(selectOnClickListener);
		select_smoke_detector.setOnClickListener(selectOnClickListener);
		select_door_chime.setOnClickListener(selectOnClickListener);
		setup_dingdong_btton.setOnClickListener(selectOnClickListener);

		return view;
	}

	/**
	 * Counts entries whose mType is 22 and returns true at two or more. Two such entries give
	 * count 2 and true, one gives false, and an empty list gives false.
	 */
	private boolean remoterMoreThanTwo() {
		boolean result = false;
		int count = 0;
		for (SensorInfo info : list) {
			if (info.mType == 22) {
				count += 1;
			}
		}
		if (count >= 2) {
			result = true;
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is FragmentActivitySensorSetup, and
		// until this runs fragmentCallBack is null.
		fragmentCallBack = (FragmentActivitySensorSetup) activity;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
