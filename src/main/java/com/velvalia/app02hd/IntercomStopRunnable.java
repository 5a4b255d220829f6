package com.velvalia.app02hd;

/**
 * Sends the intercom stop command when posted, for example after a delay.
 */
class IntercomStopRunnable implements Runnable {
    final ActivityLiveView$36 outer;

    IntercomStopRunnable(ActivityLiveView$36 _outer) {
        outer = _outer;
    }

    @Override
    public void run() {
        outer.this$0.m_curCamera.sendIOCtrl_intercomStop();
    }
}
