package com.velvalia.sensor;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * A one-shot frame animation made of the frames of another AnimationDrawable, that calls
 * onAnimationFinish once its last frame has been shown for its duration.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {
	/**
	 * Posts to the Looper of the thread that constructs the drawable.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mFinish = new Runnable() {
		@Override
		public void run() {
			onAnimationFinish();
		}
	};

	public CustomAnimationDrawable(AnimationDrawable frames) {
		for (int i = 0; i < frames.getNumberOfFrames(); i++)
			addFrame(frames.getFrame(i), frames.getDuration(i));
		setOneShot(true);
	}

	@Override
	public void start() {
		super.start();
		// Dropping a pending finish first means a restart yields one callback, timed from the
		// latest start; three 100 ms frames call it 300 ms later.
		mHandler.removeCallbacks(mFinish);
		mHandler.postDelayed(mFinish, totalDuration());
	}

	/** Keeps onAnimationFinish from being called for the animation running now. */
	public void cancelFinishCallback() {
		mHandler.removeCallbacks(mFinish);
	}

	int totalDuration() {
		int total = 0;
		for (int i = 0; i < getNumberOfFrames(); i++)
			total += getDuration(i);
		return total;
	}

	abstract void onAnimationFinish();
}
