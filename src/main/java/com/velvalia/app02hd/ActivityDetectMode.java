package com.velvalia.app02hd;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;

/**
 * Picks the camera's detect mode from "FunctionItems" (checked: "SelectedItem") and, for the
 * software motion mode ("SoftwareMotionIndex", or the PIR mode "PirIndex" of a smart PIR), its
 * day and night sensitivity; for the IPD mode ("IpdIndex") the IPD sensitivity. The choice goes
 * back at once as "IndexOfFunctionItems", "para_sBarMotionDetectDay",
 * "para_sBarMotionDetectNight" and "para_ipd_sensitivity". With ROI extras ("mask_type" 2) the
 * ROI mode ("RoiIndex") opens the ROI zones of ActivityMotionMask.
 */
public class ActivityDetectMode extends BaseActivity {
    private String[] mFunctionItems;
    private int selectedItem, softwareMotionIndex, pirIndex, ipdIndex, roiIndex;
    private boolean smartPir;
    private SeekBar sBarDay, sBarNight, sBarIpd;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advancedsetting_detectmode);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            bundle = new Bundle();
        mFunctionItems = bundle.getStringArray("FunctionItems");
        selectedItem = bundle.getInt("SelectedItem");
        softwareMotionIndex = bundle.getInt("SoftwareMotionIndex", -1);
        pirIndex = bundle.getInt("PirIndex", -1);
        ipdIndex = bundle.getInt("IpdIndex", -1);
        roiIndex = bundle.getInt("RoiIndex", -1);
        smartPir = bundle.getBoolean("smart_pir");
        ((TextView) findViewById(R.id.txvTitle)).setText(bundle.getString("title"));
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        sBarDay = (SeekBar) findViewById(R.id.sBarMotionDetectionDay);
        sBarNight = (SeekBar) findViewById(R.id.sBarMotionDetectionNight);
        sBarIpd = (SeekBar) findViewById(R.id.sBarIpdSensitivity);
        sBarDay.setProgress(bundle.getInt("para_sBarMotionDetectDay"));
        sBarNight.setProgress(bundle.getInt("para_sBarMotionDetectNight"));
        sBarIpd.setMax(2);
        sBarIpd.setProgress(bundle.getInt("para_ipd_sensitivity"));
        SeekBar.OnSeekBarChangeListener onLevel = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    sendBackData();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sBarDay.setOnSeekBarChangeListener(onLevel);
        sBarNight.setOnSeekBarChangeListener(onLevel);
        sBarIpd.setOnSeekBarChangeListener(onLevel);
        ListView lvContent = (ListView) findViewById(R.id.lvContent);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFunctionItems == null ? 0 : mFunctionItems.length;
            }

            @Override
            public Object getItem(int position) {
                return mFunctionItems[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(ActivityDetectMode.this).inflate(R.layout.advancedsetting_items_inflater_view, parent, false);
                ((TextView) convertView.findViewById(com.qmuiteam.qmui.R.id.info)).setText(mFunctionItems[position]);
                ((CheckBox) convertView.findViewById(R.id.checkstatus)).setChecked(position == selectedItem);
                return convertView;
            }
        };
        lvContent.setAdapter(mAdapter);
        lvContent.setOnItemClickListener((parent, view, position, id) -> {
            selectedItem = position;
            mAdapter.notifyDataSetChanged();
            sendBackData();
            if (position == roiIndex && getIntent().getIntExtra("mask_type", -1) == 2) {
                Intent intent = new Intent(this, ActivityMotionMask.class);
                intent.putExtras(getIntent());
                startActivity(intent);
            }
            refreshView();
        });
        refreshView();
    }

    /** The sensitivity rows of the mode chosen. */
    private void refreshView() {
        boolean motion = selectedItem == softwareMotionIndex || (smartPir && selectedItem == pirIndex);
        findViewById(R.id.linearLayoutMotionDetectLevelDay).setVisibility(motion ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearLayoutMotionDetectLevelNight).setVisibility(motion ? View.VISIBLE : View.GONE);
        findViewById(R.id.linearLayoutIpdSensitivityLevel).setVisibility(selectedItem == ipdIndex ? View.VISIBLE : View.GONE);
    }

    private void sendBackData() {
        Intent it = new Intent();
        it.putExtra("IndexOfFunctionItems", selectedItem);
        it.putExtra("para_sBarMotionDetectDay", sBarDay.getProgress());
        it.putExtra("para_sBarMotionDetectNight", sBarNight.getProgress());
        it.putExtra("para_ipd_sensitivity", sBarIpd.getProgress());
        setResult(RESULT_OK, it);
    }
}
