/*
 * Countdown dialog like DlgWait, but with its own layout and no text updates or finish callback.
 * It posts itself every period, dismisses once the count falls to zero, and cancels pending ticks
 * in onStop. For example, a count of 5 with the 1000 ms period closes it after about five seconds.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torriza.sighthd.R;

public class DlgWaitFirmware extends AlertDialog implements Runnable {
    private int m_period_ms = 1000;
    private Context mcontext;

    protected int mCount = 30;
    protected int mTipsMsg = 0;
    protected TextView text_tip;


    HandlerTask handler = new HandlerTask();

    class HandlerTask extends Handler {
    }

    public DlgWaitFirmware(Context context, int count, int TipsMsg) {
        super(context);
        mcontext = context;
        mCount = count;
        mTipsMsg = TipsMsg;

        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_wait_firmware, null);
        setView(view);

        text_tip = (TextView) view.findViewById(R.id.text_tip);

        startTask(1000);
    }

    @Override
    protected void onStop() {
        stopTask();

        super.onStop();
    }

    @Override
    public void run() {
        // A count of 0 or less passed to the constructor still waits one full period before the
        // first tick dismisses.
        if (--mCount <= 0) {
            dismiss();
            return;
        }
        handler.postDelayed(this, m_period_ms);
    }

    protected void startTask(int period_ms) {
        m_period_ms = period_ms;
        handler.postDelayed(this, period_ms);
    }

    /**
     * Removing the callback ends the self-reposting loop, so no tick reaches the dialog after it
     * stops.
     */
    protected void stopTask() {
        mCount = 100;
        handler.removeCallbacks(this);
    }
}
