package com.velvalia.app02hd;

import android.view.View;
import android.widget.AdapterView;

class ActivitySettingAdvanced$1$6 implements AdapterView.OnItemSelectedListener {
    final ActivitySettingAdvanced$1 parent;

    ActivitySettingAdvanced$1$6(ActivitySettingAdvanced$1 outer) {
        this.parent = outer;
    }

    /**
     * The position is checked against mCloudReserveEvent so that a position outside that array is
     * never passed to UpdateCloudStorage.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.parent.this$0.mCloudReserveEvent.length > position) {
            this.parent.this$0.mAdvHelper.UpdateCloudStorage(position);
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
