/*
 * A dialog in the BaseDialog style that takes the given view as its content, places its window by
 * gravity and shows itself at once unless the activity is finishing. A centred dialog is five
 * sixths of the screen wide; the bottom variant spans the full width.
 */
package com.lorsatec.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torriza.sighthd.R;

/**
 * A dialog holding the given view in the middle of the screen; it shows itself when built.
 */
public class BaseCenterDialog extends Dialog {

    public BaseCenterDialog(Activity activity, View contentView) {
        this(activity, contentView, Gravity.CENTER);
    }

    protected BaseCenterDialog(Activity activity, View contentView, int gravity) {
        super(activity, R.style.BaseDialog);
        setContentView(contentView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            WindowManager.LayoutParams params = window.getAttributes();
            // For example, a 1080 px wide screen gives a 900 px wide centred dialog; integer
            // division rounds down.
            params.width = gravity == Gravity.BOTTOM ? WindowManager.LayoutParams.MATCH_PARENT
                    : activity.getResources().getDisplayMetrics().widthPixels * 5 / 6;
            window.setAttributes(params);
        }
        // When the activity is finishing, showing is skipped and the caller gets a dialog that is
        // not shown.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
