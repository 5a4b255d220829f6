/*
 * A circular seek bar drawn inside a padded square. It has a thin light-grey track, a yellow arc
 * running clockwise from 12 o'clock over the progress share of 360 degrees, and a white thumb at
 * the arc's end. setProgress and touches both go through updateProgress, which clamps the value,
 * tells the listener (fromUser tells the two apart) and redraws. The touch mapping uses the centre
 * of arcRect as the last onDraw set it.
 */
package com.lorsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar: a grey track round the view, a yellow arc clockwise from 12 o'clock for the
 * progress (0 to 100) and a thumb at its end. Touching or dragging moves the progress to the
 * angle of the finger.
 */
public class SeekArc extends View {
    private static final int MAX = 100;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int mProgress;
    /**
     * May be null; each notification is skipped then.
     */
    private OnSeekArcChangeListener mOnSeekArcChangeListener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FFFFDF3F"));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        mOnSeekArcChangeListener = l;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * A change made in code still reaches the listener, with fromUser false.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(MAX, progress));
        mProgress = progress;
        if (mOnSeekArcChangeListener != null) {
            // The listener is told on every update, even when the value is the same as before.
            mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The side comes from the content area inside the padding, so an uneven padding still
        // gives a centred circle.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // For a 320 px side, the stroke is 20 px (never under 4 px), and the track is drawn at
        // half that width.
        float stroke = Math.max(4f, size / 16f);
        // Space for a full stroke is kept on each side so the thumb, whose radius equals the
        // stroke, fits. A 320 px side gives (320 - 40) / 2 = 140.
        float radius = (size - stroke * 2) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        trackPaint.setStrokeWidth(stroke / 2f);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        float sweep = 360f * mProgress / MAX;
        canvas.drawArc(arcRect, 270, sweep, false, progressPaint);
        // The thumb sits at the arc's end; a sweep of 90 ends at 360 degrees, where cos is 1 and
        // sin is 0, which is 3 o'clock.
        double end = Math.toRadians(270 + sweep);
        canvas.drawCircle(cx + (float) (radius * Math.cos(end)), cy + (float) (radius * Math.sin(end)), stroke, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag until the finger lifts or the
                // gesture is cancelled.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                // Returning true on the down event is what lets this view receive the move and up
                // events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mOnSeekArcChangeListener != null) {
                    mOnSeekArcChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    /** The finger's angle, measured clockwise from 12 o'clock, gives the progress. */
    private void updateOnTouch(MotionEvent event) {
        // atan2(dx, -dy) gives 0 degrees straight up and grows clockwise. A finger to the right
        // gives 90 degrees, and one to the left gives -90, which becomes 270.
        double angle = Math.toDegrees(Math.atan2(event.getX() - arcRect.centerX(), arcRect.centerY() - event.getY()));
        if (angle < 0) {
            angle += 360;
        }
        // For example, 270 degrees gives 75, and 359 degrees rounds to 100, so near 12 o'clock the
        // value jumps between 100 and 0.
        updateProgress((int) Math.round(angle * MAX / 360), true);
    }

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }
}
