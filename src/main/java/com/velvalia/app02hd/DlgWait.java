/*
 * Abstract wait dialog that counts down once per period, showing a tip message and a
 * remaining-time line, and dismisses itself when the count reaches zero. The dialog is its own
 * Runnable: the constructor posts the first tick, and each tick reposts itself. onStop removes any
 * pending tick and then calls the subclass's onFinish.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torriza.sighthd.R;

public abstract class DlgWait extends AlertDialog implements Runnable {
    private int m_period_ms = 1000;
    private Context mcontext;

    protected int mCount = 30;
    protected int mTipsMsg = 0;
    protected TextView text_tip;


    HandlerTask handler = new HandlerTask();

    class HandlerTask extends Handler {
    }

    public DlgWait(Context context, int count, int TipsMsg) {
        super(context);
        mcontext = context;
        mCount = count;
        mTipsMsg = TipsMsg;
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_wait, null);
        setView(view);

        text_tip = (TextView) view.findViewById(R.id.text_tip);

        startTask(1000);

        // The inner format joins the two resources with a newline, and the outer format then fills
        // mCount into that text. The count appears only where the combined text holds a format
        // specifier, and a stray % in either resource would break the format.
        String strTips = String.format(String.format("%s\n%s",
                mcontext.getText(mTipsMsg).toString(), mcontext.getText(R.string.tips_wait_time).toString()), mCount);
        text_tip.setText(strTips);
    }

    @Override
    protected void onStop() {
        // onFinish runs on every stop, whether the countdown ran out or the dialog was closed some
        // other way.
        stopTask();
        onFinish();

        super.onStop();
    }

    public abstract void onFinish();

    @Override
    public void run() {
        // Example: a count of 30 with the 1000 ms period shows 30, then 29 after one second, and
        // dismisses on the thirtieth tick, about 30 s after construction.
        if (--mCount <= 0) {
            dismiss();
            return;
        }
        handler.postDelayed(this, m_period_ms);

        String strTips = String.format(String.format("%s\n%s",
                mcontext.getText(mTipsMsg).toString(), mcontext.getText(R.string.tips_wait_time).toString()), mCount);
        text_tip.setText(strTips);
    }

    protected void startTask(int period_ms) //开始倒计时
    {
        m_period_ms = period_ms;
        handler.postDelayed(this, period_ms);
    }

    protected void stopTask()//停止倒计时
    {
        mCount = 100;
        // Drops any tick already queued, so run is not called again after the stop.
        handler.removeCallbacks(this);
    }

}
