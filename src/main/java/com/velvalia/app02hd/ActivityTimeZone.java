/*
 * Lets the user pick a time zone from SettingAdvancedHelper.mTimeZoneAdapterItems in a
 * single-choice list and toggle daylight saving. Both start from intent extras, with index 29 and
 * false as defaults. The chosen row is held in index_TimeZone: the adapter checks the row whose
 * position equals it, and a click updates it and redraws the list. finish is overridden so every
 * call to it, including the back button's, returns RESULT_OK with the index and the switch state.
 */
package com.velvalia.app02hd;

import android.app.Activity;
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
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.view.BaseActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.velvalia.SettingAdvancedHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityTimeZone extends BaseActivity {

    List<Integer> list = new ArrayList<>();
    /**
     * The application context used to get the inflater for the list rows.
     */
    Context context = null;
    MyAdapter mMyAdapter;
    ListView lvContent;

    private String[] mTimeZoneItems = SettingAdvancedHelper.mTimeZoneAdapterItems;
    /**
     * Position in mTimeZoneItems, and the value returned to the caller.
     */
    private int index_TimeZone = 0;
    private Button  btnBack;
    private SwitchButton btnDaylight;

    private View.OnClickListener btnCancleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advancedsetting_items_listview);

        context = getApplicationContext();

        View v = findViewById(R.id.timezone_ll_daylight);
        v.setVisibility(View.VISIBLE);

        TextView txtTitle = (TextView) findViewById(R.id.txvTitle);
        txtTitle.setText(R.string.txtTimeZone);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(btnCancleListener);

        btnDaylight = (SwitchButton) findViewById(R.id.chkDaylightSaving);

        lvContent = (ListView) findViewById(R.id.lvContent);
        lvContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Intent intent = getIntent();
        index_TimeZone = intent.getIntExtra("index_TimeZone", 29);
        boolean dayLightSaving = intent.getBooleanExtra("daylight_saving", false);
        btnDaylight.setChecked(dayLightSaving);


        mMyAdapter =  new MyAdapter();
        lvContent.setAdapter(mMyAdapter);
        lvContent.setOnItemClickListener(new MyItemClickListener());

    }

    /**
     * The result must be set before super.finish, or the caller would not receive it.
     */
    @Override
    public void finish() {
        quit();
        super.finish();
    }

    private void quit(){
        Intent rs = new Intent();
        rs.putExtra("index_TimeZone",index_TimeZone);
        boolean dayLightSaving = btnDaylight.isChecked();
        rs.putExtra("daylight_saving", dayLightSaving);
        setResult(Activity.RESULT_OK, rs);
    }

    /**
     * Items and ids are just the row positions, so the list position is the value stored in
     * index_TimeZone.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTimeZoneItems.length;
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Rows are recycled through the ViewHolder, so the text and the checkbox are set on every
         * bind to clear the previous row's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.advancedsetting_items_inflater_view, parent, false);
                holder = new ViewHolder();
                holder.timezoneTag = (TextView) convertView.findViewById(com.qmuiteam.qmui.R.id.info);
                holder.isChecked = (CheckBox) convertView.findViewById(R.id.checkstatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row text is the helper's parsed form of the raw entry, not the raw string.
            String location = SettingAdvancedHelper.parseDayLightSavingUTC(mTimeZoneItems[position],true);
            holder.timezoneTag.setText(location);
            holder.isChecked.setChecked(position == index_TimeZone);


            return convertView;
        }

        public final class ViewHolder {
            public TextView timezoneTag;
            public CheckBox isChecked;
        }


    }

    /**
     * A click only records the position and redraws, so the previously checked row is unchecked;
     * the daylight switch is read only when the activity finishes.
     */
    class MyItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            index_TimeZone = position;
            mMyAdapter.notifyDataSetChanged();
        }



    }
}
