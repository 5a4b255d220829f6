/*
 * Polls the current camera on each tick. Once isRecvAVDataExit reports true, it starts a
 * connection and cancels itself, so onFinish does not run. If time runs out first, a busy toast
 * appears unless the camera is connected.
 */
package com.velvalia.app02hd;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.torriza.sighthd.R;

class ConnectCountDownTimer extends CountDownTimer {
    final ActivityLiveView outer;

    ConnectCountDownTimer(ActivityLiveView _outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        outer = _outer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // A null camera skips the tick, so the timer can run to onFinish.
        if (outer.m_curCamera != null) {
            if (outer.m_curCamera.isRecvAVDataExit()) {
                outer.m_curCamera.startConn(0);
                cancel();
            }
        }
    }

    @Override
    public void onFinish() {
        if (outer.m_curCamera != null) {
            if (!outer.m_curCamera.isConnected()) {
                Toast.makeText(outer.context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
