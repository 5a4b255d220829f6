/*
 * Edits the sensor held in the static FragmentActivitySensorSetup.mSensorInfo. It shows that
 * sensor's name and type icon, two link checkboxes and an optional pan-control entry. Each
 * checkbox is shown only when FragmentActivitySensorSetup.mSensorList holds a sensor of the
 * matching type, and the pan entry only when the "panSupport" argument is true. Save writes the
 * name, and the index of the linked sensor if a box is checked, into mSensorInfo before sending
 * ACTION_DEVICE_SAVE. Delete and pan control each send only their action code.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.p2p.extend.SensorInfo;
import com.velvalia.wizard.FragmentCallBack;
import com.util.MyLog;

import java.nio.charset.Charset;

public class FragmentSensorEditor extends Fragment {
	public FragmentSensorEditor(){
	}
	
	FragmentCallBack fragmentCallBack = null;
	private ImageView ivSensorType;
	private EditText sensorName;
	private CheckBox chkSiren;
	private CheckBox chkPowerSwitch;
	private LinearLayout  mPanControl;
	
	private boolean bPanSupport;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.setting_sensor_edit, container, false);
		
		ivSensorType = (ImageView) myView.findViewById(R.id.sensorEditType);
		sensorName = myView.findViewById( R.id.sensorEditName);
		chkSiren = (CheckBox) myView.findViewById(R.id.sensorEditChkSiren);
		chkPowerSwitch = (CheckBox) myView.findViewById(R.id.sensorEditChkPowerSwitch);
		mPanControl = (LinearLayout) myView.findViewById(R.id.sensorEditCameraPanControl);
		
		sensorName.setText( FragmentActivitySensorSetup.mSensorInfo.mSensorName);
		
		
		// Seeds the watcher's fallback with the stored name, so a first over-long edit rolls back
		// to it.
		sensorNameTxt = FragmentActivitySensorSetup.mSensorInfo.mSensorName;

		sensorName.addTextChangedListener(new TextWatcher() {          
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {              
			} 
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			// Same byte-limit watcher as in the add screen: an edit over 18 UTF-8 bytes is
			// replaced by the last accepted text.
			public void afterTextChanged(Editable s) {
				int LengthS = s.toString().getBytes(Charset.forName("UTF-8")).length;
				if (LengthS > 18 ){
					if(!TextUtils.isEmpty(sensorNameTxt)){
						sensorName.setText(sensorNameTxt);
					}
				}else{
					sensorNameTxt = s.toString();
				}
			}
		});
		//默认不勾选报警
		chkSiren.setChecked(false);
		// Both boxes are cleared before their change listener is attached further down, so these
		// calls do not trigger the cross-clearing logic.
		chkPowerSwitch.setChecked(false);
		
		Bundle args = getArguments(); 
		if (args != null) {
			// Without arguments or the key, pan support is false.
			bPanSupport = args.getBoolean("panSupport");
		}
		
		// Picks the icon from the stored type code. An unmatched code keeps the layout's default
		// image.
		if( FragmentActivitySensorSetup.mSensorInfo.mType == 17 ){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_pir01_sensorsetup));
		}else if( FragmentActivitySensorSetup.mSensorInfo.mType == 16){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_mag01_sensorsetup));
		}else if( FragmentActivitySensorSetup.mSensorInfo.mType == 38){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_power01_sensorsetup));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 37){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_indoor_siren01_sensorsetup));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 55){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_smork_detect01_sensorsetup));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 22){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_remoter01_sensorsetup));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 40){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.img_chime01_sensorsetup));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 56){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_leaking_induction));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 26){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_urgency_btton_sensorsetup));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 27){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_panel_sensor));
		}else if(FragmentActivitySensorSetup.mSensorInfo.mType == 21){
			ivSensorType.setImageDrawable(getResources().getDrawable(R.mipmap.btn_normal_dingdong_btton_sensorsetup));
		}
		// checkSensorExist returns -1 when no sensor of the type is listed. So a box is visible
		// only if the linked sensor exists, and both are hidden when isSensorType is false.
		if ( FragmentActivitySensorSetup.mSensorInfo.isSensorType() ){
			//只有当室内警号类型存在才显示
			chkSiren.setVisibility( checkSensorExist( (byte) 37 ) > -1 ? View.VISIBLE : View.GONE );
			//只有当电源开关类型存在才显示
			chkPowerSwitch.setVisibility( checkSensorExist( (byte) 38 ) > -1 ? View.VISIBLE: View.GONE );
		}else{
			chkSiren.setVisibility( View.GONE);
			chkPowerSwitch.setVisibility( View.GONE);
		}

		 if ( bPanSupport )	{
			 mPanControl.setVisibility(View.VISIBLE);
			 mPanControl.setOnClickListener(panControlOnClickListener);
		 }else{
			 // INVISIBLE keeps the row's space in the layout, unlike the GONE used for the
			 // checkboxes. No click listener is set, so tapping it does nothing.
			 mPanControl.setVisibility(View.INVISIBLE);
		 }
		
		 chkSiren.setOnCheckedChangeListener(onCheckedChangeListener);
		 chkPowerSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		 
		 myView.findViewById(R.id.sensorEditDelete).setOnClickListener(btnDeleteOnClickListener);
		 myView.findViewById(R.id.sensorEditSave).setOnClickListener(btnSaveOnClickListener);
		
		return myView;
	}
	public String sensorNameTxt = "";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fragmentCallBack = (FragmentActivitySensorSetup) activity;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Any change on either box, whether it becomes checked or unchecked, calls setChecked(false)
	 * on the other. The two boxes are therefore never left both checked.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch ( buttonView.getId() ) {
			case R.id.sensorEditChkSiren:
				chkPowerSwitch.setChecked( false);
				break;
			case R.id.sensorEditChkPowerSwitch:
				chkSiren.setChecked( false);
				break;
			}
		}
	};
	
	/**
	 * Scans mSensorList in order and returns getindex() of the first sensor whose type matches. It
	 * returns -1 for no match or an empty list. The result drives both checkbox visibility and the
	 * value saved into mMisc.
	 */
	private int checkSensorExist( byte nType ){
		for ( SensorInfo sensorInfo : FragmentActivitySensorSetup.mSensorList ){
			if ( sensorInfo.mType == nType ){
				return sensorInfo.getindex();
			}
		}
		return -1;
	}
	
	/**
	 * Only registered when pan support is on, and asks the host to open pan control.
	 */
	View.OnClickListener panControlOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_PAN_CONTROL);
			fragmentCallBack.fragmentCallBack(bundle);
		}
	};
	
	View.OnClickListener btnDeleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_DEVICE_DELETE);
			fragmentCallBack.fragmentCallBack(bundle);
		}
	};
	
	/**
	 * Validates the name, writes the edits into the shared mSensorInfo, and then notifies the
	 * host.
	 */
	View.OnClickListener btnSaveOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strName = sensorName.getText().toString();
			byte[] bytes = strName.getBytes(Charset.forName("UTF-8"));
			MyLog.e("", "名称的长度=========="+bytes.length);
			// On overflow the field is reset to the stored name rather than the last typed text. A
			// toast is shown and mSensorInfo is left unchanged.
			if (bytes.length > 18){
				sensorName.setText(FragmentActivitySensorSetup.mSensorInfo.mSensorName);
				Toast.makeText(getActivity(), getString(R.string.setting_sensor_select_devices_text_10), Toast.LENGTH_SHORT).show();
				return;
			}
			FragmentActivitySensorSetup.mSensorInfo.mSensorName = strName;
			
			// mMisc receives the linked sensor's index cast to a byte. When neither box is
			// checked, mMisc keeps its previous value.
			if ( chkSiren.isChecked() ){
				FragmentActivitySensorSetup.mSensorInfo.mMisc = (byte) checkSensorExist( (byte) 37 );
			}
			
			if ( chkPowerSwitch.isChecked() ){
				FragmentActivitySensorSetup.mSensorInfo.mMisc = (byte) checkSensorExist( (byte) 38 );
			}
			
			// The bundle carries only the action code, because the edited values were written into
			// the static mSensorInfo above.
			Bundle bundle = new Bundle();
			bundle.putInt("action", FragmentActivitySensorSetup.ACTION_DEVICE_SAVE);
			fragmentCallBack.fragmentCallBack(bundle);
		}
	};
}
