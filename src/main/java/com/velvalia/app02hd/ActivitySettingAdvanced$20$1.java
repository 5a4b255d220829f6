package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.os.CountDownTimer;

class ActivitySettingAdvanced$20$1 extends CountDownTimer {
    final ActivitySettingAdvanced$20 parent;
    final AlertDialog dlgWifi;

    ActivitySettingAdvanced$20$1(ActivitySettingAdvanced$20 outer, long millisInFuture, long countDownInterval, AlertDialog alertDialog) {
        super(millisInFuture, countDownInterval);
        this.parent = outer;
        this.dlgWifi = alertDialog;
    }

    public void onTick(long millisUntilFinished) {
    }

    /**
     * Runs once after the delay set by the 1008 handler; the result was already set before the
     * timer started.
     */
    public void onFinish() {
        this.dlgWifi.dismiss();
        this.parent.activity.finish();
    }
}
