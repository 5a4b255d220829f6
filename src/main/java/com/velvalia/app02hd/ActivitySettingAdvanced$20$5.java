package com.velvalia.app02hd;

import android.content.DialogInterface;

class ActivitySettingAdvanced$20$5 implements DialogInterface.OnClickListener {
    final ActivitySettingAdvanced$20 parent;

    ActivitySettingAdvanced$20$5(ActivitySettingAdvanced$20 outer) {
        this.parent = outer;
    }

    /**
     * Only closes the alert; the OK button triggers nothing else.
     */
    public void onClick(DialogInterface dialog, int which) {
    }
}
