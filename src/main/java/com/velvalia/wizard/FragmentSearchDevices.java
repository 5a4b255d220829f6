/*
 * Shows a device-search page while a scanning animation waits to be started. In onResume it takes
 * the Wi-Fi scan results held by FragmentActivityWizard and looks for an SSID equal to the
 * "devName" argument. On an exact match it asks the host activity, through FragmentCallBack, to
 * connect to that entry's index, and it retitles the page. If nothing matches, or the list is
 * empty, it shows a dialog whose only action closes the activity.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class FragmentSearchDevices extends Fragment {
	
	private final String TAG = "SearchDevices";
	private final boolean DEBUG = false;
	
    /**
     * Set in onAttach and used by connectSoftAp to hand the connect request to the host activity.
     */
    FragmentCallBack fragmentCallBack = null;

	private TextView tvTitle;
	private ImageView ivScanning;
	
	private AnimationDrawable loadingViewAnim = null;
	
    List<ScanResult> mScanResult;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle argument) {
		// The view must exist before onResume runs, because a match there starts loadingViewAnim
		// and rewrites tvTitle.
		View view = inflater.inflate(R.layout.setting_wizard_page_searching_device, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tvSettingWizardPageSearchingDeviceTitle);
		ivScanning = (ImageView) view.findViewById(R.id.ivSettingWizardPageSearchingScanning);
		// 取出扫描动画
		loadingViewAnim = (AnimationDrawable) ivScanning.getDrawable();
        
		return view;
	}
	
	/**
	 * The same QMUI dialog style is used for both the "device not found" dialog and the "no scan
	 * results" dialog.
	 */
	public int mCurrentDialogStyle = R.style.QMUI_Dialog;
    @Override    
    public void onActivityCreated(Bundle savedInstanceState) {    
        super.onActivityCreated(savedInstanceState); 
 
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The double cast means the host must be a FragmentActivityWizard that also implements
    	// FragmentCallBack; any other activity throws ClassCastException here.
    	fragmentCallBack = (FragmentCallBack) (FragmentActivityWizard)activity;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Runs again on every resume, so the search repeats each time the page returns to the
        // foreground.
        mScanResult = FragmentActivityWizard.getWifiScanResult();
        if (mScanResult.size()>0) {
        	// Stays empty when the fragment has no arguments, so then only a scan result with an
        	// empty SSID can match.
        	String ssid = "";
        	Bundle param = getArguments();
    		if(param != null){
	        	ssid = param.getString("devName");
	        }
            boolean found_dev = false;
	        for (int i = 0; i < mScanResult.size(); i++) {
	            // The SSID must be exactly equal to devName, with no quote stripping and no prefix
	            // match; only the first match is used.
	            if(ssid.equals(mScanResult.get(i).SSID))
	            {
	            	connectSoftAp(i);
	                found_dev = true;
	            	break;
	            }
			}
	        if(!found_dev) {
                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle(getString(R.string.tips))
                        .setMessage(getString(R.string.setting_wizard_page_found_device_title_1))
                        .addAction(getString(R.string.modify_dev_passwd_text_1), (dialog, index) -> {
                            dialog.dismiss();
                            getActivity().finish();
                        })
                        .create(mCurrentDialogStyle).show();
            }
        }else {
            // Distinct from the dialog above: this message is for an empty scan list, while the
            // earlier one is for a non-empty list with no matching SSID.
            new QMUIDialog.MessageDialogBuilder(getActivity())
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.setting_wizard_page_found_device_title_2))
                    .addAction(getString(R.string.modify_dev_passwd_text_1), (dialog, index) -> {
                        dialog.dismiss();
                        getActivity().finish();
                    })
                    .create(mCurrentDialogStyle).show();
        }
    }
	
    private void connectSoftAp(int selectIndex)
    {
		loadingViewAnim.start();
    	Bundle bData = new Bundle();
		// The host tells requests apart by the "action" key, and it reads "index" as a position in
		// the same list that getWifiScanResult returned.
		bData.putInt("action", FragmentActivityWizard.CONNECT_SOFT_AP);
		bData.putInt("index",selectIndex);
        fragmentCallBack.fragmentCallBack(bData);
        
        // The title shows the host's getCameraSSID value, not the ssid matched in onResume.
        tvTitle.setText(FragmentActivityWizard.getCameraSSID() + " " + getString(R.string.tips_setting_wizard_connecting_to_device));
    }
    
}
