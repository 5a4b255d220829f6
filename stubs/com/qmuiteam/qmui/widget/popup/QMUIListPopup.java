// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.popup.QMUIListPopup): a popup list shown at
// an anchor view; only the members the app calls, built on PopupWindow and ListView.
package com.qmuiteam.qmui.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class QMUIListPopup {
    public static final int DIRECTION_TOP = 0;

    private final Context mContext;
    private final int mDirection;
    private final BaseAdapter mAdapter;
    private PopupWindow mWindow;
    private ListView mListView;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        mContext = context;
        mDirection = direction;
        mAdapter = adapter;
    }

    /** Builds the list, width wide and at most maxHeight high (pixels); taps go to the listener. */
    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        mListView = new ListView(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(1, Color.LTGRAY);
        bg.setCornerRadius(8 * mContext.getResources().getDisplayMetrics().density);
        mListView.setBackground(bg);
        int height = Math.min(maxHeight, listHeight(width));
        mWindow = new PopupWindow(mListView, width, height, true);
        mWindow.setBackgroundDrawable(new GradientDrawable());
        mWindow.setOutsideTouchable(true);
    }

    private int listHeight(int width) {
        int total = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View item = mAdapter.getView(i, null, mListView);
            item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            total += item.getMeasuredHeight() + mListView.getDividerHeight();
        }
        return total;
    }

    /** Shows above the anchor for DIRECTION_TOP when there is room there, otherwise below it. */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int height = mWindow.getHeight();
        if (mDirection == DIRECTION_TOP && location[1] >= height) {
            mWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
        } else {
            mWindow.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
    }
}
