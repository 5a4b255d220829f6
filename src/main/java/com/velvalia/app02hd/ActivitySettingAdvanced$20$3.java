package com.velvalia.app02hd;

import android.os.CountDownTimer;

class ActivitySettingAdvanced$20$3 extends CountDownTimer {
    final ActivitySettingAdvanced$20 parent;

    ActivitySettingAdvanced$20$3(ActivitySettingAdvanced$20 outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.parent = outer;
    }

    public void onTick(long millisUntilFinished) {
    }

    /**
     * Sends the image, then starts a one-second timer that sends the finish step.
     */
    public void onFinish() {
        this.parent.activity.Send_Firmware_Image();
        new ActivitySettingAdvanced$20$3$1(this, 1000, 1000).start();
    }
}
