// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder): the common part
// of the dialog builders, a title, a content part and a row of action buttons; only the members
// the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {
    protected final Context mContext;
    protected QMUIDialog mDialog;
    protected String mTitle;
    protected final List<QMUIDialogAction> mActions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    public T setTitle(String title) {
        mTitle = title;
        return (T) this;
    }

    public T setTitle(int resId) {
        return setTitle(mContext.getString(resId));
    }

    public T addAction(CharSequence str, QMUIDialogAction.ActionListener listener) {
        return addAction(0, str, QMUIDialogAction.ACTION_PROP_NEUTRAL, listener);
    }

    public T addAction(int strResId, QMUIDialogAction.ActionListener listener) {
        return addAction(mContext.getText(strResId), listener);
    }

    public T addAction(int iconResId, CharSequence str, int prop, QMUIDialogAction.ActionListener listener) {
        mActions.add(new QMUIDialogAction(mContext, iconResId, str, prop, listener));
        return (T) this;
    }

    public QMUIDialog create() {
        return create(com.qmuiteam.qmui.R.style.QMUI_Dialog);
    }

    /**
     * Builds the layout in code with fixed colours, text sizes and paddings and a width of 85% of
     * the screen; the library inflates its dialog layout and takes these from the dialog theme.
     */
    public QMUIDialog create(int style) {
        mDialog = new QMUIDialog(mContext, style);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(20);
        if (mTitle != null && mTitle.length() > 0) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setPadding(pad, pad, pad, 0);
            root.addView(title);
        }
        onCreateContent(mDialog, root, mContext);
        if (!mActions.isEmpty()) {
            LinearLayout actions = new LinearLayout(mContext);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setGravity(Gravity.END);
            actions.setPadding(dp(8), dp(4), dp(8), dp(4));
            for (int i = 0; i < mActions.size(); i++) {
                actions.addView(mActions.get(i).buildActionView(mDialog, i));
            }
            root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mDialog.setContentView(root, new ViewGroup.LayoutParams(
                (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT));
        return mDialog;
    }

    /** Adds the builder's own views (message, check box, items) between title and actions. */
    protected abstract void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context);

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }

    protected TextView newTextView(CharSequence text) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setPadding(dp(20), dp(12), dp(20), dp(12));
        return tv;
    }
}
