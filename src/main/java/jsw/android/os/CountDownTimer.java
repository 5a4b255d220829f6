package jsw.android.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future, with onTick every countDownInterval ms on the thread
 * that started it (its looper, else the main one). Unlike the platform timer, cancel() called
 * from inside onTick stops the timer at once: no tick and no onFinish follow.
 */
public abstract class CountDownTimer {

	private static final int MSG = 1;
	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private boolean mCancelled = false;
	private Handler mHandler;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public synchronized final void cancel() {
		mCancelled = true;
		if (mHandler != null)
			mHandler.removeMessages(MSG);
	}

	public synchronized final CountDownTimer start() {
		mCancelled = false;
		// A duration of zero or less calls onFinish at once, inside start(), without a tick or
		// handler.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		// Each start() makes a new handler, and cancel() clears messages only from the latest one.
		mHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				synchronized (CountDownTimer.this) {
					if (mCancelled)
						return;
					long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
					if (millisLeft <= 0) {
						onFinish();
						return;
					}
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					if (mCancelled)
						return;
					long delay;
					// For the last partial interval, wait just the time left, so onFinish lands on
					// the stop time.
					if (millisLeft < mCountdownInterval) {
						delay = millisLeft - (SystemClock.elapsedRealtime() - lastTickStart);
						if (delay < 0)
							delay = 0;
					} else {
						// The time onTick took is taken off the wait. E.g. interval 1000 and a 300
						// ms tick wait 700. A 2500 ms tick gives -1500, raised to 500, so missed
						// ticks are skipped rather than bunched.
						delay = mCountdownInterval - (SystemClock.elapsedRealtime() - lastTickStart);
						while (delay < 0)
							delay += mCountdownInterval;
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		};
		// The first message goes out at once, so the first onTick reports about the full duration.
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
