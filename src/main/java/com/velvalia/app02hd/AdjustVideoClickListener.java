/*
 * Asks the user to confirm a video adjustment when the view is clicked. Cancelling only resets the
 * activity's adjust counter and hides the adjust panel. Confirming does the same after sending a
 * play-video control command to the current camera, with a mode chosen from the frame width. The
 * panel state changes only once the user picks one of the two actions.
 */
package com.velvalia.app02hd;

import android.view.View;

import com.torriza.sighthd.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

class AdjustVideoClickListener implements View.OnClickListener {
    final ActivityLiveView activity;

    AdjustVideoClickListener(ActivityLiveView activityLiveView) {
        activity = activityLiveView;
    }

    @Override
    public void onClick(View v) {
        new QMUIDialog.MessageDialogBuilder(activity.context).setTitle(activity.getString(R.string.tips))
                .setMessage(activity.getString(R.string.tips_adjust_video_msg))
                .addAction(activity.getText(R.string.btn_cancel), (dialog, index) -> {
                    dialog.dismiss();
                    activity.m_adjustVideoCount1s = 0;
                    activity.linoutAdjustVideo.setVisibility(View.GONE);
                }).addAction(0, activity.getText(R.string.btn_ok), 0, (dialog, index) -> {
            dialog.dismiss();
            // pick the video mode from the current frame width
            int videoMode = 0;
            // Any width other than 1920 or 1280 leaves the mode at 0; for example, a 1280-wide
            // frame sends mode 3.
            if (activity.nVWidth == 1920) {
                videoMode = 2;
            } else if (activity.nVWidth == 1280) {
                videoMode = 3;
            }
            int rotate = 0;
            // The first argument and the rotation are always sent as 0; only the mode varies.
            activity.m_curCamera.sendIOCtrl_PlayVideo(0, videoMode, rotate);
            activity.m_adjustVideoCount1s = 0;
            activity.linoutAdjustVideo.setVisibility(View.GONE);
        }).create(activity.mCurrentDialogStyle).show();
    }
}
