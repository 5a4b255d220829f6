/*
 * Lists the SSIDs from the wizard's last Wi-Fi scan and turns each user action into a Bundle whose
 * CALL_BACK_ACTION tells the host activity what to do. The host, cast to FragmentActivityWizard in
 * onAttach, receives the Bundle through fragmentCallBack. The list is rebuilt from the scan
 * results on every resume, so coming back to the page shows the latest scan.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.sighthd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加摄像机: the camera hot-spots the last Wi-Fi scan found (a tap joins one), a button that
 * searches again, and a button that adds a camera by its DID.
 */
public class FragmentAddDevice extends Fragment {
    /**
     * Set in onAttach; the cast throws if the host activity is not a FragmentActivityWizard.
     */
    FragmentCallBack fragmentCallBack = null;
    private ListView lstSoftAp;
    /**
     * Holds the names in list order, so a tapped position maps directly to its SSID.
     */
    private final List<String> mSsids = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_wizard_page_add_device, container, false);
        ((TextView) rootView.findViewById(R.id.tvAddDeviceTitle)).setText(getTitle());
        lstSoftAp = rootView.findViewById(R.id.lstAddDeviceSoftAp);
        lstSoftAp.setOnItemClickListener((parent, view, position, id) -> {
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.SELECT_CONNECT_DEVICES);
            // The tapped hot-spot's SSID is passed on as devName.
            data.putString("devName", mSsids.get(position));
            fragmentCallBack.fragmentCallBack(data);
        });
        rootView.findViewById(R.id.btnAddDeviceSearch).setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.SEARCH_DEVICES);
            fragmentCallBack.fragmentCallBack(data);
        });
        rootView.findViewById(R.id.btnAddDeviceByDid).setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.ADD_EXIST_DEVICES);
            fragmentCallBack.fragmentCallBack(data);
        });
        return rootView;
    }

    /** The page title: which kind of camera is being added. */
    int getTitle() {
        // Subclasses override this to change only the heading; the rest of the page is shared.
        return R.string.setting_wizard_page_add_ip_camera;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentCallBack = (FragmentActivityWizard) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before refilling so repeated resumes do not add duplicates, and a
        // fresh adapter is set each time.
        mSsids.clear();
        for (ScanResult result : FragmentActivityWizard.getWifiScanResult()) {
            mSsids.add(result.SSID);
        }
        lstSoftAp.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mSsids));
    }
}
