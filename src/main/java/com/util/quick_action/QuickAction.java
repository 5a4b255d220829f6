/*
 * Builds the whole menu in code: a rounded dark LinearLayout inside a focusable PopupWindow, with
 * one TextView added per item. Each item's click handler captures its position and action id at
 * the time it is added. show measures the layout, picks the side of the anchor that has room and
 * applies the animation style that was set last.
 */
package com.util.quick_action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu of {@link ActionItem}s shown next to an anchor view. A tap reports the item's
 * position and action id to the listener and closes the popup.
 */
public class QuickAction {
    public static final int HORIZONTAL = 0;
    /**
     * Any orientation other than HORIZONTAL gives a vertical list.
     */
    public static final int VERTICAL = 1;

    /** Any style other than the default one pops the menu in like a dialog. */
    public static final int ANIM_REFLECT = 4;

    private final Context mContext;
    private final PopupWindow mWindow;
    private final LinearLayout mTrack;
    private final List<ActionItem> actionItems = new ArrayList<>();
    private OnActionItemClickListener mItemClickListener;
    private int mAnimStyle;

    public QuickAction(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E0202020"));
        bg.setCornerRadius(dp(6));
        mTrack.setBackground(bg);
        int pad = dp(4);
        mTrack.setPadding(pad, pad, pad, pad);
        // The last argument makes the popup focusable. Together with the transparent background
        // and outside-touchable flag, this lets a tap outside or the back key close it.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem action) {
        // The index is taken before the item is added, so the first item reports position 0,
        // matching its place in the layout.
        final int pos = actionItems.size();
        actionItems.add(action);
        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        if (action.getIcon() != null) {
            item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
            item.setCompoundDrawablePadding(dp(8));
        }
        int pad = dp(10);
        item.setPadding(pad, pad, pad, pad);
        final int actionId = action.getActionId();
        item.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
            }
            // The popup closes after every tap, whether or not a listener is set.
            dismiss();
        });
        mTrack.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** Takes effect from the next {@link #show(View)}. */
    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    /** Shows the popup below the anchor, or above it when there is no room below. */
    public void show(View anchor) {
        // For PopupWindow, -1 selects the platform's default animation.
        mWindow.setAnimationStyle(mAnimStyle == 0 ? -1 : android.R.style.Animation_Dialog);
        // Measuring first gives the full content height before the popup has been laid out, which
        // the room check below needs.
        mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        int below = screenHeight - (location[1] + anchor.getHeight());
        // Example: on a 1920 px screen, an anchor with top 1700 and height 100 leaves 120 px below
        // it. A 300 px menu does not fit, so yOff = -(100 + 300) and the menu's bottom edge lands
        // on the anchor's top.
        int yOff = below >= mTrack.getMeasuredHeight() ? 0 : -(anchor.getHeight() + mTrack.getMeasuredHeight());
        mWindow.showAsDropDown(anchor, 0, yOff);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    private int dp(int value) {
        // Rounds down to whole pixels: at density 1.5, dp(6) = 9 and dp(5) = 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    public interface OnActionItemClickListener {
        /**
         * pos is the item's position in the order it was added.
         */
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
