/*
 * Shows the wizard menu of three camera types in a two-column grid and turns a tap into an action
 * Bundle for the host FragmentActivityWizard. Creating the view already reports ADD_EXIST_DEVICES,
 * so onAttach must have set fragmentCallBack before onCreateView. The Wi-Fi camera entry first
 * asks GPSPresenter whether location is on. If it is off, a dialog offers the location settings,
 * and the presenter's gpsSwitchState callback closes that dialog once location comes on. The
 * presenter is released in onDestroy.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torriza.sighthd.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorsatec.view.BaseCenterDialog;
import com.velvalia.app02hd.fragment.beans.MeSection;
import com.util.gps.GPSInterface;
import com.util.gps.GPSPresenter;

import java.util.ArrayList;
import java.util.List;

public class FragmentMenu extends Fragment implements GPSInterface {
    View rootView;
    BaseCenterDialog enableDialog;
    GPSPresenter gpsPresenter;
    private RecyclerView typelist;
    private TypeAdapter mAdapter;
    private FragmentCallBack fragmentCallBack = null;
    /**
     * Request code passed with the location settings intent.
     */
    private final int REQUEST_CODE_OPEN_GPS = 1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting_wizard_page_menu, container, false);
        Bundle data = new Bundle();
        data.putInt("action", FragmentActivityWizard.ADD_EXIST_DEVICES);
        // ADD_EXIST_DEVICES is reported each time the view is created, before the grid is built.
        fragmentCallBack.fragmentCallBack(data);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typelist = rootView.findViewById(R.id.re_typelist);
        // This fragment is the presenter's GPSInterface listener, so gpsSwitchState is called
        // here.
        gpsPresenter = new GPSPresenter(getActivity(), this);
        GridLayoutManager manager = new GridLayoutManager(requireActivity(), 2);
        typelist.setLayoutManager(manager);
        // The list order sets the grid positions 0, 1 and 2 that the click switch below relies on.
        List<MeSection> list = new ArrayList<>();
        list.add(new MeSection(getString(R.string.setting_wizard_page_menu_wifi_camera), R.mipmap.btn_normal_wifi_camera));
        list.add(new MeSection(getString(R.string.setting_wizard_page_menu_battery_camera_kit), R.mipmap.btn_normal_battery_camera_kit_device));
        list.add(new MeSection(getString(R.string.setting_wizard_page_menu_doorbell_camera), R.mipmap.btn_normal_doorbell_device));
        mAdapter = new TypeAdapter(list);
        typelist.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                Bundle data = new Bundle();
                // Position 0 is the Wi-Fi camera, 1 the battery camera kit and 2 the doorbell
                // camera; any other position does nothing.
                switch (i) {
                    case 0:
                        // A Wi-Fi camera needs location turned on; if it is off, no action is sent
                        // and the dialog is shown.
                        if (!gpsPresenter.gpsIsOpen(requireActivity())) {
                            loadEnableLocationDialog();
                        } else {
                            data.putInt("action", FragmentActivityWizard.SELECT_IP_CAM);
                            fragmentCallBack.fragmentCallBack(data);
                        }
                        break;
                    case 1:
                        data.putInt("action", FragmentActivityWizard.SELECT_BAT_CAM_KIT);
                        fragmentCallBack.fragmentCallBack(data);
                        break;
                    case 2:
                        data.putInt("action", FragmentActivityWizard.SELECT_DOORBELL_CAM);
                        fragmentCallBack.fragmentCallBack(data);
                        break;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentCallBack = (FragmentActivityWizard) activity;
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is created only in onViewCreated, so it can be null here.
        if (gpsPresenter != null) {
            gpsPresenter.onDestroy();
        }
    }

    /**
     * Builds a new dialog on each call and replaces enableDialog. Cancel only closes it. Set opens
     * the location settings when the fragment is still added, because startActivityForResult needs
     * an attached fragment, and then closes the dialog.
     */
    private void loadEnableLocationDialog() {
        View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enable_location, null);
        enableDialog = new BaseCenterDialog(getActivity(), dialogview);
        dialogview.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            enableDialog.dismiss();
        });
        dialogview.findViewById(R.id.tv_set).setOnClickListener((v) -> {
            if (isAdded()) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
            }
            enableDialog.dismiss();
        });
    }

    @Override
    public void gpsSwitchState(boolean gpsstate) {
        // Only a switch to "on" closes the dialog; a switch to "off" does nothing.
        if (gpsstate) {
            if (enableDialog != null) {
                enableDialog.dismiss();
            }
        }
    }

    /**
     * Binds each MeSection's text t and its image resource into the item_gridtype cell.
     */
    private class TypeAdapter extends BaseQuickAdapter<MeSection, BaseViewHolder> {

        public TypeAdapter(List<MeSection> data) {
            super(R.layout.item_gridtype, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, MeSection item) {
            // The view ids come from the QMUI library's R class.
            viewHolder.setText(com.qmuiteam.qmui.R.id.content, item.t);
            viewHolder.setImageResource(com.qmuiteam.qmui.R.id.icon, item.getResID());
        }
    }
}
