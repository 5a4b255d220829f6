/*
 * Closes the given progress dialog when run, for example from a posted callback.
 */
package com.velvalia.app02hd;

import android.app.ProgressDialog;

class DismissProgressRunnable implements Runnable {
    final ActivityLiveView activity;
    final ProgressDialog pgDialog;

    DismissProgressRunnable(ActivityLiveView activityLiveView, ProgressDialog progressDialog) {
        activity = activityLiveView;
        pgDialog=progressDialog;
    }

    @Override
    public void run() {
        // Both checks make a late or repeated run harmless when the dialog is missing or already
        // closed.
        if (pgDialog!= null && pgDialog.isShowing()){
            pgDialog.dismiss();
        }
    }
}
