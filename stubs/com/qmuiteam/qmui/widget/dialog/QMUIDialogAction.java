// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.dialog.QMUIDialogAction): a dialog action
// button; only the members the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

public class QMUIDialogAction {
    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    private final Context mContext;
    private final int mIconRes;
    private final CharSequence mStr;
    private final int mActionProp;
    private final ActionListener mOnClickListener;

    public QMUIDialogAction(Context context, int iconRes, CharSequence str, int actionProp, ActionListener onClickListener) {
        mContext = context;
        mIconRes = iconRes;
        mStr = str;
        mActionProp = actionProp;
        mOnClickListener = onClickListener;
    }

    /** A flat button with the action's text (red for a negative action) that runs the listener. */
    public Button buildActionView(final QMUIDialog dialog, final int index) {
        Button button = new Button(mContext, null, android.R.attr.borderlessButtonStyle);
        button.setText(mStr);
        button.setAllCaps(false);
        // Fixed colours here, red for a negative action and blue otherwise; the library takes the
        // action text colours from the dialog theme.
        button.setTextColor(mActionProp == ACTION_PROP_NEGATIVE ? Color.parseColor("#FFE2231A") : Color.parseColor("#FF1E88E5"));
        if (mIconRes != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, mIconRes), null, null, null);
        }
        button.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(dialog, index);
            }
        });
        return button;
    }

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
