/*
 * Shows a themed loading dialog that closes itself after a countdown. Every constructor inflates
 * the same layout, optionally shows a tip string resource, and calls startTask right away, so the
 * countdown starts when the dialog is built, not when it is shown. The dialog is its own Runnable:
 * run is posted to the dialog's Handler once per period, decrements mCount, and then either
 * reposts itself or dismisses. onStop removes the pending run, so the countdown ends however the
 * dialog is closed.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torriza.sighthd.R;

//自定义的这个dialog类是用于显示等待中的loading界面，倒数结束后自动关闭
public class DlgWaitSetAdv extends AlertDialog implements Runnable {


    protected TextView text_tip;
    /**
     * Remaining periods before dismissal; each run subtracts one, so with a 1000 ms period a count
     * of 30 closes the dialog about 30 seconds after construction.
     */
    protected int mCount = 30;
    protected int mTipsMsg = 0;
    private Context mcontext;
    private int m_period_ms = 1000;
    /**
     * Created with the no-argument Handler constructor during field initialisation, so runs are
     * posted to the looper of the thread that constructs the dialog; that thread needs a Looper.
     */
    HandlerTask handler = new HandlerTask();

    /**
     * 创建一个正在加载的对话框
     * @param context  上下文环境
     * @param count    等待的秒数
     * @param tips     加载时的提示
     */

    public DlgWaitSetAdv(Context context, int count, Integer tips) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);

        mcontext = context;
        mCount = count;
        mTipsMsg = tips != null ? tips : 0;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(view);

        if (tips != null) {
            text_tip = (TextView) view.findViewById(R.id.text_tip);
            // The Integer is unboxed, so setText(int) treats tips as a string resource id; when
            // tips is null, text_tip stays null.
            text_tip.setText(tips);
        }
        startTask(1000);
    }


    /**
     * 创建一个等待加载的对话框
     * @param context  上下文
     * @param count    等待时长
     * @param tips     加载时的提示文字
     * @param TitleTips   加载时对话框要显示的标题
     */
    public DlgWaitSetAdv(Context context, int count, Integer tips, Integer TitleTips) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);

        mcontext = context;
        mCount = count;
        mTipsMsg = tips != null ? tips : 0;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait, null);
        if (TitleTips != null) {
            this.setTitle(TitleTips);
        }

        setView(view);

        if (tips != null) {
            text_tip = (TextView) view.findViewById(R.id.text_tip);
            text_tip.setText(tips);
        }
        startTask(1000);
    }

    /**
     * 创建一个等待加载的对话框
     * @param context  上下文
     * @param count    等待时长
     * @param tips     加载时的提示文字
     * @param bShowProgressBar   设置是否显示进度条
     */
    public DlgWaitSetAdv(Context context, int count, Integer tips, boolean bShowProgressBar) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);

        mcontext = context;
        mCount = count;
        mTipsMsg = tips != null ? tips : 0;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dlgwait, null);
        setView(view);

        if (tips != null) {
            text_tip = (TextView) view.findViewById(R.id.text_tip);
            text_tip.setText(tips);
        }
        // Only the false case touches the progress bar; otherwise the layout's own visibility is
        // kept.
        if (!bShowProgressBar) {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        }
        startTask(1000);

    }

    @Override
    protected void onStop() {
        stopTask();
        super.onStop();
    }

    /**
     * 这里实现定时器的功能。每过一个周期倒数一次，倒数到0时关闭对话框
     */
    @Override
    public void run() {
        // The count is decremented before the test, so a count of 1 dismisses on the first tick,
        // and a count of 0 or below also dismisses on the first tick instead of counting forever.
        mCount--;
        if (mCount <= 0) {
            dismiss();
        } else {
            handler.postDelayed(this, m_period_ms);
        }
    }

    /**
     * 启动定时器任务
     * @param period_ms 定时周期（毫秒）
     */
    protected void startTask(int period_ms) {
        m_period_ms = period_ms;
        handler.postDelayed(this, m_period_ms);

    }

    //实现停止定时器任务
    protected void stopTask() {
        // Removing the callback is what stops the countdown; mCount is reset to 100, so a later
        // startTask would count down from there.
        mCount=100;
        handler.removeCallbacks(this);
    }



    /**
     * 自定义的Handler类
     */
    class HandlerTask extends Handler {

    }
}
