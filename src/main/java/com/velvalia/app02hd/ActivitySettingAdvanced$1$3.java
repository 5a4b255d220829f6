package com.velvalia.app02hd;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

class ActivitySettingAdvanced$1$3 implements QMUIDialogAction.ActionListener {
    final ActivitySettingAdvanced$1 parent;

    ActivitySettingAdvanced$1$3(ActivitySettingAdvanced$1 outer) {
        this.parent = outer;
    }

    /**
     * Dismisses the dialog and leaves the camera untouched.
     */
    public void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
