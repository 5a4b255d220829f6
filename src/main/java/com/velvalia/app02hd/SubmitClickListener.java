/*
 * Handles the activity's submit button by the DrawView's mask type. Type 0 sends the motion mask,
 * asking for confirmation first when it is 0, and type 1 sends the privacy mask. Other types do
 * nothing here. It reaches the activity's package-private members directly.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.view.View;

import com.torriza.sighthd.R;

class SubmitClickListener implements View.OnClickListener {
    final ActivityMotionMask activity;

    SubmitClickListener(ActivityMotionMask activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int type = activity.motionMaskDrawView.getMaskType();
        if (type == 0) {
            checkMaskDisabledAndUpdate();
        } else if (type == 1) {
            activity.updatePrivateMask();
        }
    }

    private void checkMaskDisabledAndUpdate() {
        // A mask of 0 opens a confirm dialog. OK sends it, and Cancel closes the dialog without
        // sending.
        if (activity.getMotionMask() == 0) {
            new AlertDialog.Builder(activity.context, AlertDialog.THEME_HOLO_LIGHT)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.tips_motion_mask_disable)
                    .setPositiveButton(activity.getString(R.string.btn_ok), (dialog, which) -> activity.updateMotionMask())
                    .setNegativeButton(activity.getString(R.string.btn_cancel),
                            (dialog, which) -> {})
                    .show();
        } else {
            activity.updateMotionMask();
        }
    }
}
