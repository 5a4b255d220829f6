// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.dialog.QMUITipDialog): a small dark tip box
// with a text; only the members the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class QMUITipDialog extends Dialog {

    public QMUITipDialog(Context context) {
        super(context, com.qmuiteam.qmui.R.style.QMUI_Dialog);
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTipWord;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTipWord(CharSequence tipWord) {
            mTipWord = tipWord;
            return this;
        }

        /**
         * Always a text-only dark box drawn in code; the library's builder can also show a
         * loading, success, fail or info icon chosen by setIconType, which this stub does not
         * have.
         */
        public QMUITipDialog create() {
            QMUITipDialog dialog = new QMUITipDialog(mContext);
            float density = mContext.getResources().getDisplayMetrics().density;
            TextView text = new TextView(mContext);
            text.setText(mTipWord);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setGravity(Gravity.CENTER);
            int pad = (int) (20 * density);
            text.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#CC000000"));
            bg.setCornerRadius(12 * density);
            text.setBackground(bg);
            dialog.setContentView(text);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }
}
