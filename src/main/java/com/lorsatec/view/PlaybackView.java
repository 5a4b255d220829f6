/*
 * Shows two horizontal lists built from one item layout: history events to preview and downloaded
 * files. Constructors only build the empty LinearLayout, so init must run before the data setters,
 * because it inflates the layout and gives each RecyclerView a layout manager. setPreviewData and
 * setDownloadData each install a new adapter. A click or long click on either list first
 * highlights that row through the adapter's stored position, then passes the row's item to the
 * OnListClickListener given to setInfo.
 */
package com.lorsatec.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.dev.beans.DLFile;
import com.velvalia.app02hd.dev.beans.HistoryEventInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PlaybackView extends LinearLayout {
    private Context context;
    private View root;
    private P2PDev cam = null;
    private RecyclerView re_priview;
    private RecyclerView re_download;
    private VideoListAdapter priviewAdapter;
    private VideoDLAdapter downloadAdapter;

    private OnListClickListener listener;
    /**
     * None of the constructors inflate anything; the caller must invoke init before any data or
     * click handling works.
     */
    public PlaybackView(Context context) {
        super(context);
    }

    public PlaybackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaybackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Calling init a second time would inflate and add a second copy of the layout as another
     * child.
     */
    public void init(Context context) {
        root = LayoutInflater.from(context).inflate(R.layout.playbackview, null);
        re_priview = root.findViewById(R.id.recycle_videolist);
        re_download = root.findViewById(R.id.recycle_videodl);
        // Each RecyclerView gets its own LayoutManager instance, since one manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        re_priview.setLayoutManager(linearLayoutManager1);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        re_download.setLayoutManager(linearLayoutManager2);
        root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1));
        addView(root);
    }

    public void setInfo(P2PDev cam,OnListClickListener listener){
        this.cam = cam ;
        this.listener = listener;
    }
    /**
     * This overload changes only the listener and leaves any previously stored cam as it was.
     */
    public void setInfo(OnListClickListener listener){
        this.listener = listener;
    }
    /**
     * Every call builds a new adapter, so the highlighted row resets to none (position -1) and the
     * click handlers are attached again.
     */
    public void setPreviewData(List<HistoryEventInfo> listHistory){
        priviewAdapter = new VideoListAdapter(listHistory);
        priviewAdapter.setOnItemClickListener(priviewClick);
        priviewAdapter.setOnItemLongClickListener(priviewlongClick);
        re_priview.setAdapter(priviewAdapter);
    }


    public void setDownloadData(List<DLFile> downloadFile){
        downloadAdapter = new VideoDLAdapter(downloadFile);
        downloadAdapter.setOnItemClickListener(downloadClick);
        downloadAdapter.setOnItemLongClickListener(downloadlongClick);
        re_download.setAdapter(downloadAdapter);

    }

    /**
     * Precondition: setPreviewData must have been called, because priviewAdapter is only created
     * there.
     */
    public void setPriviewClickPosition(int position){
        priviewAdapter.setClickPosition(position);
    }

    /**
     * The row is highlighted even when no listener is set; the listener then receives the
     * adapter's item at the clicked position.
     */
    private BaseQuickAdapter.OnItemClickListener priviewClick = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            priviewAdapter.setClickPosition(position);
            if(listener!=null)
                listener.onPreviewClick(priviewAdapter.getItem(position));
        }
    };
    private BaseQuickAdapter.OnItemClickListener downloadClick = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            downloadAdapter.setClickPosition(position);
            if(listener!=null)
                listener.onDownloadClick(downloadAdapter.getItem(position));
        }
    };

    private BaseQuickAdapter.OnItemLongClickListener priviewlongClick = new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            priviewAdapter.setClickPosition(position);
            if(listener!=null)
                listener.onPreviewLongClick(priviewAdapter.getItem(position));
            // Returns false, so the long press is reported as not consumed.
            return false;
        }
    };
    private BaseQuickAdapter.OnItemLongClickListener downloadlongClick = new BaseQuickAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            downloadAdapter.setClickPosition(position);
            if(listener!=null)
                listener.onDownloadLongClick(downloadAdapter.getItem(position));
            return false;
        }
    };


    private class VideoListAdapter extends BaseQuickAdapter<HistoryEventInfo, BaseViewHolder>
    {
        private static final String TAG = "VideoListAdapter";
        /**
         * Holds the highlighted layout position; -1 matches no row, since layout positions start
         * at 0.
         */
        private int position = -1;
        public VideoListAdapter(List<HistoryEventInfo> dataList) {
            super(R.layout.item_historyfile, dataList);
        }

        /**
         * notifyDataSetChanged rebinds every visible row, so the old highlight is cleared and the
         * new one drawn in the same pass.
         */
        public void setClickPosition(int position){
            this.position = position;
            notifyDataSetChanged();
        }
        public int getPosition(){
            return position;
        }
        /**
         * setBackgroundTintList and setImageTintList need API 21, which is why convert is
         * restricted to that level.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        protected void convert(BaseViewHolder helper, HistoryEventInfo item)
        {
                StringBuffer str = new StringBuffer();
                // The label is only the time of day from the event's UTC time, formatted by
                // P2PDev.parseUtcToString as HH:mm:ss.
                helper.setText(R.id.tv_file, str.append(P2PDev.parseUtcToString(item.getUtcTime(),"HH:mm:ss")).toString());
                ImageView imgDL =   helper.getView(R.id.imageView2);
                // Entries flagged by isDL get one tint on both the icon background and image and
                // red text; the others get a second tint and the status bar color. Both branches
                // set every value because recycled holders keep colors from their previous item.
                if(item.isDL()) {
                    ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#ffe2231a"));
                    imgDL.setBackgroundTintList(colorStateList);
                    imgDL.setImageTintList(colorStateList);
                    helper.setTextColor(R.id.tv_file,getResources().getColor(R.color.red));

                }else {
                    ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#31446F"));
                    imgDL.setBackgroundTintList(colorStateList);
                    imgDL.setImageTintList(colorStateList);
                    helper.setTextColor(R.id.tv_file,getResources().getColor(R.color.color_main_status_bar));

                }
                // The shared item layout's event line is hidden in this list; only the download
                // list fills it with a date.
                helper.getView(R.id.event).setVisibility(GONE);
                // Recycled views carry their old background, so both the highlighted and the plain
                // case must set it.
                if (helper.getLayoutPosition() == position)
                    helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.ptz_did_saved));
                else
                    helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.white));

        }
    }

    private class VideoDLAdapter extends BaseQuickAdapter<DLFile, BaseViewHolder>
    {
        private static final String TAG = "VideoDLAdapter";
        private int position = -1;
        public VideoDLAdapter(List<DLFile> dataList) {
            super(R.layout.item_historyfile, dataList);
        }

        public void setClickPosition(int position){
            this.position = position;
            notifyDataSetChanged();
        }
        @Override
        protected void convert(BaseViewHolder helper, DLFile item)
        {
            String fileName = item.getFileName();
            // The file name is expected as "<prefix>_<yyyyMMddHHmmss>"
            String[] strTemp = fileName.split("_");

            TextView eventView = helper.getView(R.id.event);
            // The event line shows the date in this list, and its text size is set again on every
            // bind.
            eventView.setTextSize(11);
            if (helper.getLayoutPosition() == position)
                helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.ptz_did_saved));
            else
                helper.setBackgroundColor(R.id.itemhistory, getResources().getColor(R.color.white));

            // Only a name that splits into exactly two parts is parsed; a name with no underscore
            // or with a second underscore shows "error" in both text views.
            if(strTemp.length==2)
            {

                // Parsing and the later formatting both use the device default time zone, so the
                // digits shown match the digits in the file name.
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                simpleDateFormat1.setTimeZone(TimeZone.getDefault());
                Date date = null;
                try {
                    // A parse failure is caught and only logged, which leaves date null and leads
                    // to the "error" branch below.
                    date = simpleDateFormat1.parse(strTemp[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(date!=null)
                {
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    // The 14-digit stamp is split for display: HH:mm:ss goes to tv_file and
                    // yyyyMMdd to the event line.
                    helper.setText(R.id.tv_file, new SimpleDateFormat("HH:mm:ss", Locale.US).format(date)  );
                    helper.setText(R.id.event, simpleDateFormat2.format(date));
                }
                else {
                    helper.setText(R.id.tv_file, "error");
                    helper.setText(R.id.event, "error");
                }

            }else {
                helper.setText(R.id.tv_file, "error");
                helper.setText(R.id.event, "error");
            }
        }
    }

    /**
     * Callbacks for the four gestures; each one receives the data object of the touched row, not
     * its position.
     */
    public interface OnListClickListener {
        void onDownloadClick(DLFile file);
        void onDownloadLongClick(DLFile file);
        void onPreviewClick(HistoryEventInfo file);
        void onPreviewLongClick(HistoryEventInfo file);
    }



}
