package com.lorsatec.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Builds dialogs whose whole content is a layout.
 */
public class AlertDialogCreater {

    /**
     * Shows a dialog holding the layout, 90% of the screen wide and 80% high. It is returned
     * already showing, so its views can be looked up at once.
     */
    public static AlertDialog getLargeAlertDialog(Context context, int layoutResId) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its content is set: show() builds the default AlertDialog
        // layout, and setting the content afterwards replaces it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(layoutResId);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 x 1920 screen gives a 972 x 1536 dialog.
        window.setLayout((int) (dm.widthPixels * 0.9f), (int) (dm.heightPixels * 0.8f));
        return dialog;
    }
}
