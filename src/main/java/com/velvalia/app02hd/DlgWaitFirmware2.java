/*
 * Firmware-upload wait dialog that counts down once per period, showing upload status lines with
 * the remaining time, and has an OK button. Unlike the other wait dialogs, reaching zero does not
 * dismiss it. Instead the count is held at zero, the button label changes to the finish text, and
 * ticks keep running until the button or onStop ends the dialog. The button sets the count to zero
 * before dismissing, and onStop removes pending ticks.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torriza.sighthd.R;

public class DlgWaitFirmware2 extends AlertDialog implements Runnable {
    private int m_period_ms = 1000;
    private Context mcontext;

    /**
     * The 300 default is always replaced by the constructor's count argument.
     */
    protected int mCount = 300;
    protected int mTipsMsg = 0;
    protected TextView text_tip;
    public Button btn_OK;

    HandlerTask handler = new HandlerTask();

    class HandlerTask extends Handler {
    }

    private android.view.View.OnClickListener btn_OK_Listener = new View.OnClickListener() {
        public void onClick(View v) {
            mCount = 0;
            dismiss();
        }
    };

    public DlgWaitFirmware2(Context context, int count, int TipsMsg) {
        super(context);
        mcontext = context;
        mCount = count;
        mTipsMsg = TipsMsg;

        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_wait_firmware2, null);
        setView(view);

        btn_OK = (Button) view.findViewById(R.id.btn_OK);
        btn_OK.setOnClickListener(btn_OK_Listener);

        text_tip = (TextView) view.findViewById(R.id.text_tip);

        startTask(1000);

        // The status text is three resources joined by newlines. The outer format substitutes
        // mCount wherever the combined text holds a format specifier.
        String strTips = mcontext.getString(R.string.FWUploadOK) + "\n" + mcontext.getString(R.string.startUpgradeFW) + "\n" + mcontext.getString(R.string.PressSkipOrFinishToContinue);
        strTips = String.format(String.format("%s\n%s",
                mcontext.getString(R.string.UploadFW), strTips), mCount);
        text_tip.setText(strTips);
    }

    @Override
    protected void onStop() {
        stopTask();

        super.onStop();
    }

    @Override
    public void run() {
        // Example: with a count of 2, the second tick drops it to 0. Each later tick drops it to
        // -1 and resets it to 0, so between ticks the count never stays below zero.
        if (--mCount <= 0) {
            // 上傳成功後，直到按下按鈕再進行下一步
            mCount = 0;
            String strTips = mcontext.getString(R.string.FWUploadOK) + "\n" + mcontext.getString(R.string.startUpgradeFW) + "\n" + mcontext.getString(R.string.PressSkipOrFinishToContinue);
            strTips = String.format(String.format("%s\n%s", mcontext.getString(R.string.finish), strTips), mCount);
            text_tip.setText(strTips);
            btn_OK.setText(mcontext.getString(R.string.finish));
        }
        // Nothing returns above, so scheduling continues after the count is used up; only stopTask
        // halts it.
        handler.postDelayed(this, m_period_ms);

        String strTips = mcontext.getString(R.string.FWUploadOK) + "\n" + mcontext.getString(R.string.startUpgradeFW) + "\n" + mcontext.getString(R.string.PressSkipOrFinishToContinue);
        strTips = String.format(String.format("%s\n%s", strTips,
                mcontext.getText(R.string.tips_wait_time).toString()), mCount);
        text_tip.setText(strTips);
    }

    protected void startTask(int period_ms) {
        m_period_ms = period_ms;
        handler.postDelayed(this, period_ms);
    }

    protected void stopTask() {
        mCount = 100;
        handler.removeCallbacks(this);
    }
}
