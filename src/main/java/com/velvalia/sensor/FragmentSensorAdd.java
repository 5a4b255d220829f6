/*
 * Lets the user name a sensor that is being added, then reports the name and type to the host
 * activity. The "sensorType" byte argument chooses the icon and the type name. The default name
 * joins the type name with a number taken from the shared FragmentActivitySensorSetup.mSensorInfo.
 * A text watcher keeps the name within 18 UTF-8 bytes while typing, and Next checks the limit
 * again before sending ACTION_DEVICE_ADDED with the name and type.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.velvalia.wizard.FragmentCallBack;

import java.nio.charset.Charset;

public class FragmentSensorAdd extends Fragment {

	public FragmentSensorAdd() {
	}
	
	FragmentCallBack fragmentCallBack = null;
	
	private ImageView ivSensorType;
	private TextView btnNext ;
	private EditText sensorName;
	/**
	 * Stays 0 when there are no arguments. No branch of the type chain then matches, so the
	 * layout's own icon and the text_0 name are kept.
	 */
	private byte sensorType = 0x00;

	private String defaultSensorName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.setting_sensor_setup, container, false);
		
		ivSensorType = (ImageView) myView.findViewById(R.id.sensorSetupType);
		btnNext = (TextView) myView.findViewById( R.id.sensorSetupNext);
		sensorName = (EditText) myView.findViewById( R.id.sensorSetupEditName);
		
		Bundle args = getArguments(); 
		if (args != null) {
			sensorType =args.getByte("sensorType");
		} 
		
		// Default name is the type name followed by the sensor number
		String sensorTypeName = getString(R.string.setting_sensor_select_devices_text_0);
		// Each recognised type code sets both the icon and the type name. Any other code keeps the
		// text_0 name assigned just above.
		if (sensorType == 16) {
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_mag01_sensorsetup));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_0);
		} else if (sensorType == 17) {
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_pir01_sensorsetup));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_1);
		}else if(sensorType == 38){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_power01_sensorsetup));
			sensorTypeName = getString(R.string.sensorPowerSwitch);
		}else if(sensorType == 37){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_indoor_siren01_sensorsetup));
			sensorTypeName = getString(R.string.sensorIndoorSiren);
		}
		else if(sensorType == 55){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_smork_detect01_sensorsetup));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_3);
		}else if(sensorType == 22){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_remoter01_sensorsetup));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_2);
		}else if(sensorType == 40){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_chime01_sensorsetup));
			sensorTypeName = getString(R.string.sensorRemote);
		}else if(sensorType == 56){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_leaking_induction));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_4);
		}else if(sensorType == 26){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_urgency_btton_sensorsetup));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_8);
		}else if(sensorType == 27){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_panel_sensor));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_9);
		}else if(sensorType == 21){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_dingdong_btton_sensorsetup));
			sensorTypeName = getString(R.string.setting_sensor_select_devices_text_7);
		}

		// The number is mIndex minus 3, so an mIndex of 7 gives the type name followed by "4".
		// sensorNameTxt is seeded here so the watcher has a fallback before the first edit.
		defaultSensorName = sensorTypeName + (FragmentActivitySensorSetup.mSensorInfo.mIndex - 3);
		sensorNameTxt = defaultSensorName;

		sensorName.setText(defaultSensorName);
		// Rejects an edit that goes past the byte limit by putting back the last accepted text.
		// That setText fires afterTextChanged again with the shorter text, which then takes the
		// accepting branch.
		sensorName.addTextChangedListener(new TextWatcher() {          
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {              
			} 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			public void afterTextChanged(Editable s) {
				// Counts UTF-8 bytes, not characters. Six three-byte characters make 18 bytes and
				// are accepted, while a seventh makes 21 and is rolled back.
				int LengthS = s.toString().getBytes(Charset.forName("UTF-8")).length;
				if (LengthS > 18 ){
					// If the last accepted text is empty, an over-long entry is left in the field,
					// and the check on Next handles it.
					if(!TextUtils.isEmpty(sensorNameTxt)){
						sensorName.setText(sensorNameTxt);
					}
				}else{
					sensorNameTxt = s.toString();
				}
			}
		});
		btnNext.setOnClickListener(btnNextOnClickListener);
		return myView;
	}
	/**
	 * Holds the last name that was within 18 bytes, and is read and written only by the text
	 * watcher.
	 */
	public String sensorNameTxt = "";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Like the pan fragment, this requires the host to be FragmentActivitySensorSetup.
		fragmentCallBack = (FragmentActivitySensorSetup) activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	View.OnClickListener btnNextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strName = sensorName.getText().toString();
			byte[] bytes = strName.getBytes(Charset.forName("UTF-8"));
			
			// Checks the limit again at submit time. An over-long name is replaced by the default
			// name, a toast is shown and nothing is sent.
			if (bytes.length > 18){
				sensorName.setText(defaultSensorName);
				Toast.makeText(getActivity(), getString(R.string.setting_sensor_select_devices_text_10), Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			
			// The host receives the action together with the name string and the raw type byte.
			Bundle bundle = new Bundle();
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_DEVICE_ADDED);
			bundle.putString("sensorName", strName);
			bundle.putByte("sensorType", sensorType);
			fragmentCallBack.fragmentCallBack(bundle);
		}
	};
}
