package com.velvalia.app02hd;

import android.os.CountDownTimer;

import com.torriza.sighthd.R;

class ActivitySettingAdvanced$1$1 extends CountDownTimer {
    final ActivitySettingAdvanced$1 parent;

    ActivitySettingAdvanced$1$1(ActivitySettingAdvanced$1 outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.parent = outer;
    }

    public void onTick(long millisUntilFinished) {
    }

    /**
     * Fires only if the countdown was not cancelled first; the 1406 handler cancels it when the
     * log arrives, so reaching here means no log came back.
     */
    public void onFinish() {
        ActivitySettingAdvanced.access$800(this.parent.this$0, 1406, this.parent.this$0.getResources().getString(R.string.txtDeviceLogNotFound));
        // Cleared so the 1406 handler sees no pending countdown to cancel.
        this.parent.this$0.getLogCountdown = null;
    }
}
