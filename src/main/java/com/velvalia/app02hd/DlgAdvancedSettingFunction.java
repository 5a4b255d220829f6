/*
 * Single-choice list dialog that shows a caller-supplied string array under a title, with a back
 * button that just closes it. Tapping a row ticks that row's checkbox, refreshes the list, logs
 * the chosen entry and dismisses the dialog. The inner adapter reads the same mVideoQualityData
 * array that the click handler indexes.
 */
package com.velvalia.app02hd;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.sighthd.R;

public class DlgAdvancedSettingFunction extends Dialog {

    String Title;
    String tag = "advanced setting items";
    Context context;
    MyAdapter mMyAdapter;
    CheckBox mCheckBox;
    Button btnBack;
    TextView txvTitle;
    String[] mVideoQualityData;

    public DlgAdvancedSettingFunction(Context context, String[] mVideoQualityData, String title) {
        super(context);
        this.context = context;
        this.mVideoQualityData = mVideoQualityData;
        this.Title = title;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
        setContentView(R.layout.advancedsetting_items_listview);
        txvTitle = (TextView) findViewById(R.id.txvTitle);
        txvTitle.setText(title);
        btnBack = (Button) findViewById(R.id.img_back);
        btnBack.setOnClickListener(btnCancleListener);

        ListView lv = (ListView) findViewById(R.id.lvContent);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mMyAdapter = new MyAdapter();
        lv.setAdapter(mMyAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof test is also false when the row has no view with that id, so the
                // tick is skipped instead of failing on null.
                if (view.findViewById(R.id.checkstatus) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkstatus);
                    checkBox.setChecked(true);
                }
                mMyAdapter.notifyDataSetChanged();
                // Logs at error level through android.util.Log directly, so DebugLog's filtering
                // does not apply to this message.
                Log.e(tag, "67/+" + "DlgAdvancedSettingFunction" + "  in " + Thread.currentThread().getStackTrace()[2].getMethodName() +
                        " timezoneitems=" + mVideoQualityData[position]);
                dismiss();
            }
        });
    }


    private android.view.View.OnClickListener btnCancleListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Rows map one-to-one onto mVideoQualityData. getItem and getItemId both return the position,
     * not the string.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mVideoQualityData.length;        /*返回數量*/
        }

        @Override
        public Object getItem(int position) {                /*获取数据*/
            return position;
        }

        @Override
        public long getItemId(int position) {            /*获取Id*/
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView never sets the checkbox, so a recycled row keeps its previous checked state.
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.advancedsetting_items_inflater_view, parent, false);
            }
            // The text view id comes from the QMUI library's R class, so the row layout must
            // contain a view with that id.
            TextView info = (TextView) convertView.findViewById(com.qmuiteam.qmui.R.id.info);
            // Overwritten on every bind, so it holds the checkbox of the most recently bound row.
            mCheckBox = (CheckBox) convertView.findViewById(R.id.checkstatus);
            info.setText(mVideoQualityData[position]);
            return convertView;
        }
    }
}
