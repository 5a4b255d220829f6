package com.velvalia.app02hd;

import android.widget.CompoundButton;

class ActivitySettingAdvanced$1$8 implements CompoundButton.OnCheckedChangeListener {
    final ActivitySettingAdvanced$1 parent;

    ActivitySettingAdvanced$1$8(ActivitySettingAdvanced$1 outer) {
        this.parent = outer;
    }

    /**
     * The switch state is passed straight through on every change, including changes made from
     * code.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.parent.this$0.mAdvHelper.UpdateCloudStorage(isChecked);
    }
}
