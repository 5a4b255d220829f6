package com.velvalia.app02hd;

import android.os.CountDownTimer;

class ActivitySettingAdvanced$20$3$1 extends CountDownTimer {
    final ActivitySettingAdvanced$20$3 parent;

    ActivitySettingAdvanced$20$3$1(ActivitySettingAdvanced$20$3 outer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.parent = outer;
    }

    public void onTick(long millisUntilFinished) {
    }

    /**
     * Runs one second after Send_Firmware_Image, so the finish step always follows the image step.
     */
    public void onFinish() {
        this.parent.parent.activity.Send_Firmware_Finish();
    }
}
