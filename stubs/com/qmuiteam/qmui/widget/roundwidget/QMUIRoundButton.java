// Stand-in for QMUI Android (com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton): a button with
// fully rounded ends; only what the app uses (layout inflation and click listeners).
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class QMUIRoundButton extends AppCompatButton {

    public QMUIRoundButton(Context context) {
        super(context);
    }

    /**
     * QMUI reads its qmui_ attributes (radius, border) here; this stub passes them on unread.
     */
    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A plain colour background becomes a pill of that colour, as tall as the button. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable bg = getBackground();
        if (bg instanceof ColorDrawable) {
            GradientDrawable round = new GradientDrawable();
            round.setColor(((ColorDrawable) bg).getColor());
            bg = round;
            setBackground(round);
        }
        if (bg instanceof GradientDrawable) {
            ((GradientDrawable) bg).setCornerRadius(h / 2f);
        }
    }
}
