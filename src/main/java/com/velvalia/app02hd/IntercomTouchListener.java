/*
 * Implements push-to-talk on the intercom button. Pressing stops live audio, disables the sound
 * button, locks portrait orientation and asks the camera to start the intercom. Releasing or
 * cancelling unlocks orientation, stops the intercom and restores sound one second later. On
 * Android 6.0 and later, every touch first checks the activity's permissions. Which button is
 * marked selected depends on mParam.isRVDP().
 */
package com.velvalia.app02hd;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.util.MyLog;

import pub.devrel.easypermissions.EasyPermissions;

class IntercomTouchListener implements View.OnTouchListener {
    final ActivityLiveView activity;

    IntercomTouchListener(ActivityLiveView activityLiveView) {
        activity = activityLiveView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false with no camera leaves every state untouched and lets the event go
        // elsewhere.
        if (activity.m_curCamera == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!EasyPermissions.hasPermissions(activity, activity.permissions)) {
                EasyPermissions.requestPermissions(activity,
                        activity.getString(R.string.activity_splash_text_1), 100, activity.permissions);
                // The touch is not consumed while permissions are missing. Request code 100
                // identifies this request in the activity's permission result callback.
                return false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The sound button is disabled so it cannot restart playback while talking.
            activity.m_curCamera.audioStop();
            activity.btnSound.setEnabled(false);
            activity.updateSoundStatus(false);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // -5004: the device reports it is busy
            if (activity.m_curCamera.sendIOCtrl_intercomStart()== -5004){
                Toast.makeText(activity.context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
            }else {
                if (activity.mParam.isRVDP()) {
                    activity.btnRvdpIntercomm.setSelected(true);
                } else {
                    activity.btnIntercomm.setSelected(true);
                }
                activity.llRecord.setVisibility(View.VISIBLE);
                activity.rlDisarmPrompt.setVisibility(View.GONE);
                // The seek arc is hidden only if it was meant to be shown, so the release branch
                // can safely show it again under the same flag.
                if (activity.isShowSeekArc){
                    MyLog.e("","调整灯光======== MotionEvent.ACTION_DOWN=====View.GONE");
                    activity.rlSeekArc.setVisibility(View.GONE);
                }
            }
            // Consuming ACTION_DOWN keeps the later UP or CANCEL events coming here, where cleanup
            // happens.
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (activity.mParam.isRVDP()) {
                activity.btnRvdpIntercomm.setSelected(false);
            } else {
                activity.btnIntercomm.setSelected(false);
            }
            activity.llRecord.setVisibility(View.GONE);
            if (activity.isShowSeekArc){
                MyLog.e("","调整灯光======== MotionEvent.ACTION_UP=====View.VISIBLE");
                activity.rlSeekArc.setVisibility(View.VISIBLE);
            }
            activity.m_curCamera.sendIOCtrl_intercomStop();
            // After 1000 ms, the sound icon is restored from bSoundOn, the button is re-enabled
            // and playback restarts.
            activity.handler.postDelayed(() -> {
                activity.updateSoundStatus(activity.bSoundOn);
                activity.btnSound.setEnabled(true);
                activity.m_curCamera.audioStart(); // 恢复环境音
            }, 1000);
        }
        // Every action except ACTION_DOWN reaches this call, including moves, and the event is
        // still consumed.
        v.performClick();
        return true;
    }
}
