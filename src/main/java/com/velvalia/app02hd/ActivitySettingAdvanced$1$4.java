package com.velvalia.app02hd;

import android.content.Context;

class ActivitySettingAdvanced$1$4 extends DlgWait {
    final ActivitySettingAdvanced$1 parent;

    ActivitySettingAdvanced$1$4(ActivitySettingAdvanced$1 outer, Context context, int timeout, int messageResId) {
        super(context, timeout, messageResId);
        this.parent = outer;
    }

    /**
     * Nothing runs when the wait dialog's timeout ends.
     */
    public void onFinish() {
    }
}
