// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.dialog.QMUIDialog) and the builders the app
// uses; only the members the app calls, built on android.app.Dialog and plain views.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        this(context, com.qmuiteam.qmui.R.style.QMUI_Dialog);
    }

    public QMUIDialog(Context context, int styleRes) {
        super(context, styleRes);
        setCanceledOnTouchOutside(true);
    }

    /** Title, a message and the actions. */
    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        protected CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public MessageDialogBuilder setMessage(int resId) {
            return setMessage(mContext.getText(resId));
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context) {
            if (mMessage != null && mMessage.length() > 0) {
                parent.addView(newTextView(mMessage));
            }
        }
    }

    /** Title, a message beside a check box, and the actions; the box state is read back. */
    public static class CheckBoxMessageDialogBuilder extends QMUIDialogBuilder<CheckBoxMessageDialogBuilder> {
        protected String mMessage;
        private boolean mIsChecked;
        private CheckBox mCheckBox;

        public CheckBoxMessageDialogBuilder(Context context) {
            super(context);
        }

        public CheckBoxMessageDialogBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public CheckBoxMessageDialogBuilder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public CheckBoxMessageDialogBuilder setChecked(boolean checked) {
            mIsChecked = checked;
            if (mCheckBox != null) {
                mCheckBox.setChecked(checked);
            }
            return this;
        }

        public boolean isChecked() {
            return mCheckBox != null ? mCheckBox.isChecked() : mIsChecked;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context) {
            mCheckBox = new CheckBox(context);
            mCheckBox.setText(mMessage);
            mCheckBox.setChecked(mIsChecked);
            mCheckBox.setPadding(dp(8), dp(12), dp(20), dp(12));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = dp(16);
            parent.addView(mCheckBox, lp);
        }
    }

    /** Title and a single-choice list; tapping an item marks it and reports its index. */
    public static class CheckableDialogBuilder extends QMUIDialogBuilder<CheckableDialogBuilder> {
        private int mCheckedIndex = -1;
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder setCheckedIndex(int checkedIndex) {
            mCheckedIndex = checkedIndex;
            return this;
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, LinearLayout parent, Context context) {
            RadioGroup group = new RadioGroup(context);
            group.setPadding(dp(16), dp(8), dp(20), dp(8));
            for (int i = 0; i < mItems.length; i++) {
                final int index = i;
                RadioButton button = new RadioButton(context);
                button.setId(i + 1);
                button.setText(mItems[i]);
                button.setPadding(dp(8), dp(10), dp(8), dp(10));
                group.addView(button);
                if (i == mCheckedIndex) {
                    group.check(button.getId());
                }
                button.setOnClickListener(v -> {
                    mCheckedIndex = index;
                    if (mListener != null) {
                        mListener.onClick(dialog, index);
                    }
                });
            }
            parent.addView(group);
        }
    }

    /** Title and a plain list of items; tapping one reports its index. */
    public static class MenuDialogBuilder extends QMUIDialogBuilder<MenuDialogBuilder> {
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;

        public MenuDialogBuilder(Context context) {
            super(context);
        }

        public MenuDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        @Override
        protected void onCreateContent(final QMUIDialog dialog, LinearLayout parent, Context context) {
            for (int i = 0; i < mItems.length; i++) {
                final int index = i;
                TextView item = newTextView(mItems[i]);
                item.setClickable(true);
                item.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onClick(dialog, index);
                    }
                });
                parent.addView(item);
            }
        }
    }
}
