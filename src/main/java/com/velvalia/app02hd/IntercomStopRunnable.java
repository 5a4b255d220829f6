/*
 * Sends the intercom stop command to the activity's current camera, which must be set before run.
 */
package com.velvalia.app02hd;

class IntercomStopRunnable implements Runnable {
    final ActivityLiveView outer;

    IntercomStopRunnable(ActivityLiveView _outer) {
        outer = _outer;
    }

    @Override
    public void run() {
        outer.m_curCamera.sendIOCtrl_intercomStop();
    }
}
