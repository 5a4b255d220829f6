package com.lorsatec.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

/**
 * A dialog holding the given view across the bottom of the screen; it shows itself when built.
 */
public class BaseBottomDialog extends BaseCenterDialog {

    public BaseBottomDialog(Activity activity, View contentView) {
        // Bottom gravity makes the base class stretch the dialog across the full width.
        super(activity, contentView, Gravity.BOTTOM);
    }
}
