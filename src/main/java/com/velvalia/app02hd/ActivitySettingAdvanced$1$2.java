package com.velvalia.app02hd;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

class ActivitySettingAdvanced$1$2 implements QMUIDialogAction.ActionListener {
    final ActivitySettingAdvanced$1 parent;
    final int channel;

    ActivitySettingAdvanced$1$2(ActivitySettingAdvanced$1 outer, int channel) {
        this.parent = outer;
        this.channel = channel;
    }

    /**
     * The group entry is removed only when removeCamera returns a positive count; the list is
     * refreshed and the dialog closed either way.
     */
    public void onClick(QMUIDialog dialog, int index) {
        if (this.parent.this$0.mAdvHelper.removeCamera(this.channel) > 0) {
            this.parent.this$0.removeGroupEntity(this.channel);
        }
        this.parent.this$0.NotifyDataSetChanged();
        dialog.dismiss();
    }
}
