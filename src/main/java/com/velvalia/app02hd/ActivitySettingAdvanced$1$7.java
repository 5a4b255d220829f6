package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.view.View;

class ActivitySettingAdvanced$1$7 implements View.OnClickListener {
    final ActivitySettingAdvanced$1 parent;
    final AlertDialog cloudDialog;

    ActivitySettingAdvanced$1$7(ActivitySettingAdvanced$1 outer, AlertDialog alertDialog) {
        this.parent = outer;
        this.cloudDialog = alertDialog;
    }

    /**
     * The login state is read before the camera's id, name and password are set, so the branch
     * uses the state from before this click.
     */
    public void onClick(View v) {
        boolean isLogined = this.parent.this$0.webController.isLogined();
        this.parent.this$0.webController.setDid(this.parent.this$0.m_curCamera.getDev_id1());
        this.parent.this$0.webController.setName(this.parent.this$0.m_curCamera.getCam_name());
        this.parent.this$0.webController.setPassword(this.parent.this$0.m_curCamera.getView_pwd());
        // A logged-in session goes straight to the OTP status check; otherwise the
        // advanced-setting login page is opened.
        if (isLogined) {
            this.parent.this$0.new CheckOTPStatus().execute(new String[0]);
        } else {
            this.parent.this$0.startCloudSetting(this.parent.this$0.webController.getWappAdvSettingLoginUrl());
        }
        this.cloudDialog.dismiss();
    }
}
