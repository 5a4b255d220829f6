/*
 * Repeats a callback at a fixed interval by reposting itself on an Android Handler until stopped.
 * startTimer runs the first tick at once, and stopTimer cancels pending ticks.
 */
package com.velvalia.app02hd;

import android.os.Handler;
import android.util.Log;

import java.util.Calendar;

public class TimerRefresh  implements Runnable{
	/**
	 * Created with the object, so it binds to the Looper of the constructing thread, which must
	 * have one; ticks run on that thread.
	 */
	private HandlerRefresh handler = new HandlerRefresh();
	private boolean bStarted = false;
	
    private int mTimeSpan;
    private IUpdate updateMethod;
    
    
    public static final int TIMESPAN1= 1000;
    public static final int TIMESPAN2= 2000;
    public static final int TIMESPAN3= 3000;
	
	class HandlerRefresh extends Handler{
		
	}
	
	public interface  IUpdate {
		void onTimerUpdate();
	}
	
	public TimerRefresh(IUpdate method) {
		this.updateMethod = method;
	}
	
	@Override
	public void run() {
		updateMethod.onTimerUpdate();
		// Checked after the callback, so a stopTimer call made inside onTimerUpdate prevents the
		// next repost.
		if (bStarted) {
			handler.postDelayed(this, mTimeSpan);
		}
	}

	/**
	 * A second call while running is ignored, interval included. Negative spans fall back to 1000
	 * ms, and zero reposts as soon as the handler is free.
	 */
	public void startTimer(int timeSpan)
	{
		if(! bStarted) {
			bStarted = true;
			if(timeSpan <0) {
				mTimeSpan = TIMESPAN1;
			}else {
				mTimeSpan =timeSpan;
			}
			handler.post(this);
		}
	}
	
	public void stopTimer()
	{
		handler.removeCallbacks(this);
		bStarted =false;
	}
	
	/**
	 * Calendar.MONTH counts from zero, so January logs as 0.
	 */
	public void printDateInfo()
	{
		Calendar calendar = Calendar.getInstance();
		Log.i("ju",
				calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)+"-"+calendar.get(Calendar.DATE)+" "
				+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)
				+":"+calendar.get(Calendar.SECOND)+"."+calendar.get(Calendar.MILLISECOND));
	}
	
	
}
