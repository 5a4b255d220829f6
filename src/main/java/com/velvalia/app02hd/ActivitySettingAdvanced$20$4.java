package com.velvalia.app02hd;

import android.content.DialogInterface;

class ActivitySettingAdvanced$20$4 implements DialogInterface.OnDismissListener {
    final ActivitySettingAdvanced$20 parent;

    ActivitySettingAdvanced$20$4(ActivitySettingAdvanced$20 outer) {
        this.parent = outer;
    }

    /**
     * Any dismissal returns result 1404 to the caller and closes the activity.
     */
    public void onDismiss(DialogInterface dialog) {
        this.parent.activity.setResult(1404);
        this.parent.activity.finish();
    }
}
