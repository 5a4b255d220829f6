package com.velvalia.app02hd;

import android.content.Context;

class ActivitySettingAdvanced$20$2 extends DlgWait {
    final ActivitySettingAdvanced$20 parent;

    ActivitySettingAdvanced$20$2(ActivitySettingAdvanced$20 outer, Context context, int timeout, int messageResId) {
        super(context, timeout, messageResId);
        this.parent = outer;
    }

    /**
     * Nothing runs when the firmware-success wait dialog's timeout ends.
     */
    public void onFinish() {
    }
}
