package com.velvalia.wizard;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torriza.sighthd.R;
import com.p2p.pppp_api.SearchLAN_Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动发现: the cameras found around the phone while the wizard searches — by Bluetooth (a camera
 * kit waiting for its network), by Wi-Fi (a camera's own hot-spot) and on the LAN (a camera already
 * on the network, added by its DID). The list is read again every second while the page shows.
 */
public class FragmentAutoDiscover extends Fragment {
    /**
     * The page is rebuilt from the wizard's scan lists this often while it is resumed.
     */
    private static final long REFRESH_MS = 1000;
    FragmentCallBack fragmentCallBack = null;
    private ListView lstDevices;
    /**
     * mActions and mNames are filled in step, so a row's position is also the index of its action.
     */
    private final List<Bundle> mActions = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    /**
     * The names the adapter was last built from. It is null before the first refresh, so that
     * refresh always sets an adapter.
     */
    private List<String> mShown = null;
    private final Handler mHandler = new Handler();
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showDevices();
            // Reposts itself, so refreshing goes on until onPause removes it.
            mHandler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setting_wizard_page_auto_discover, container, false);
        lstDevices = rootView.findViewById(R.id.lstAutoDiscover);
        lstDevices.setOnItemClickListener((parent, view, position, id) ->
                fragmentCallBack.fragmentCallBack(new Bundle(mActions.get(position))));
        rootView.findViewById(R.id.btnAutoDiscoverByDid).setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.ADD_EXIST_DEVICES);
            fragmentCallBack.fragmentCallBack(data);
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host other than FragmentActivityWizard throws ClassCastException here.
        fragmentCallBack = (FragmentActivityWizard) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted rather than run, so the first refresh happens on the main looper just after
        // resume.
        mHandler.post(refresh);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(refresh);
    }

    private void showDevices() {
        mActions.clear();
        mNames.clear();
        // A camera kit seen by Bluetooth first gets the home network, then is paired over Bluetooth.
        for (BluetoothDevice device : new ArrayList<>(FragmentActivityWizard.getBluetoothDeviceList())) {
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.SELECT_NETWORK_CONFIG);
            data.putString("devName", device.getName());
            data.putInt("devType", FragmentActivityWizard.ADD_BATTERY_CAM_KIT);
            add(data, device.getName());
        }
        // A camera's hot-spot: the home network first, then the phone joins the hot-spot.
        for (ScanResult result : new ArrayList<>(FragmentActivityWizard.getWifiScanResult())) {
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.SELECT_NETWORK_CONFIG);
            data.putString("devName", result.SSID);
            data.putInt("devType", FragmentActivityWizard.ADD_BATTERY_CAM_NETWORK);
            add(data, result.SSID);
        }
        // A camera on the LAN is added by its DID, named after the DID's number part.
        for (SearchLAN_Result result : new ArrayList<>(FragmentActivityWizard.getNetworkDeviceList())) {
            String did = result.getDevId();
            Bundle data = new Bundle();
            data.putInt(FragmentActivityWizard.CALL_BACK_ACTION, FragmentActivityWizard.SELECT_CONNECT_NETWORK_DEVICES);
            // The name keeps the part between the first and second '-', e.g. "ABCD-123456-ABCDE"
            // gives "HD-123456". A DID without '-' throws ArrayIndexOutOfBoundsException.
            data.putString("devName", "HD-" + did.split("-")[1]);
            data.putString("devDid", did);
            add(data, did);
        }
        // The adapter is replaced only when the names change, so a steady list is not reset every
        // second. mShown is a copy because mNames is cleared on each refresh.
        if (!mNames.equals(mShown)) {
            mShown = new ArrayList<>(mNames);
            lstDevices.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mShown));
        }
    }

    private void add(Bundle action, String name) {
        mActions.add(action);
        mNames.add(name);
    }
}
