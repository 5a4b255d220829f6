/*
 * Draws and drives a day-scale time ruler. onDraw maps milliseconds to pixels through msPerPixel,
 * placing currentTime at the view's centre, and paints the clip bars, the tick labels and the red
 * cursor. A drag shifts currentTime against the finger and reports each step to the
 * OnBarMoveListener. onZoom clamps the level, and each level halves the span shown. While autoMove
 * holds, a posted Runnable adds one second each second between window attach and detach; closeMove
 * ends this for good, since nothing in the class sets autoMove back to true.
 */
package com.velvalia.app02hd.dev.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvalia.app02hd.dev.beans.VideoBean;
import com.velvalia.app02hd.dev.views.bean.OnBarMoveListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A horizontal time ruler: the recorded clips drawn as bars, a fixed cursor in the middle whose
 * time moves as the ruler is dragged, and a zoom level from 6 (a whole day across the view) to
 * 11 (45 minutes across).
 */
public class TimeRulerView extends View {
    private static final float MIN_ZOOM = 6f, MAX_ZOOM = 11f;
    /**
     * 24 * 3600 stays within int range, and the final 1000L makes the whole product a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat tickFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * The clips in draw order; the exceed checks in onTouchEvent take the first clip's start as
     * the earliest time and the last clip's end as the latest.
     */
    private List<VideoBean> slots = new ArrayList<>();
    private OnBarMoveListener listener;
    /**
     * The instant under the centre cursor, in epoch milliseconds.
     */
    private long currentTime = System.currentTimeMillis();
    /**
     * Kept within 6..11 by onZoom; each level above 6 halves the time across the view.
     */
    private float zoom = MIN_ZOOM;
    private boolean autoMove = true;
    /**
     * X of the previous touch event, so each move applies only the distance travelled since the
     * last event.
     */
    private float lastX;

    public TimeRulerView(Context context) {
        super(context);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Advances the cursor with the clock, one step a second, until closeMove is called. */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            // A run that was already queued when closeMove cleared autoMove stops here instead of
            // reposting.
            if (!autoMove)
                return;
            currentTime += 1000;
            invalidate();
            // The Runnable reposts itself, so the tick goes on until removeCallbacks takes it off
            // the queue.
            postDelayed(this, 1000);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoMove)
            postDelayed(clock, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the clock here keeps a detached view from being invalidated every second.
        removeCallbacks(clock);
        super.onDetachedFromWindow();
    }

    /** Stops the cursor from following the clock; it then moves only when set or dragged. */
    public void closeMove() {
        autoMove = false;
        removeCallbacks(clock);
    }

    /** Sets the zoom level (clamped to 6..11); the first argument is the ruler's zoom step, kept for callers. */
    public void onZoom(float step, float level) {
        // onZoom(0, 13) sets 11 and reports onMaxScale; onZoom(0, 8) sets 8 and reports neither
        // limit.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        if (listener != null) {
            if (zoom >= MAX_ZOOM)
                listener.onMaxScale();
            else if (zoom <= MIN_ZOOM)
                listener.onMinScale();
        }
        invalidate();
    }

    public void setCurrentTimeMillis(long time) {
        currentTime = time;
        invalidate();
    }

    public void setVedioTimeSlot(List<VideoBean> list) {
        // The list is copied, so later changes to the caller's list do not reach the drawing; null
        // becomes empty.
        slots = list == null ? new ArrayList<VideoBean>() : new ArrayList<>(list);
        invalidate();
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        this.listener = listener;
    }

    /** Milliseconds a pixel stands for at the current zoom. */
    private float msPerPixel() {
        // The span is a day divided by 2^(zoom-6): level 6 shows 86,400,000 ms, and level 11 shows
        // 86,400,000/32 = 2,700,000 ms.
        float span = DAY / (float) Math.pow(2, zoom - MIN_ZOOM);
        // Dividing by at least 1 keeps a zero width before layout from producing an infinite
        // scale.
        return span / Math.max(1, getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the move and up events
                // that follow.
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right moves time back. At 1080 px wide and zoom 6 a pixel is 80,000 ms,
                // so a 10 px drag right subtracts 800,000 ms.
                long move = (long) (-dx * msPerPixel());
                currentTime += move;
                if (listener != null) {
                    listener.onDragBar(dx > 0, currentTime);
                    listener.onBarMoving(move);
                    // The exceed events fire on every move past a bound, not just once, and only
                    // when there are clips.
                    if (!slots.isEmpty() && currentTime < slots.get(0).getStartTime())
                        listener.onMoveExceedStartTime();
                    if (!slots.isEmpty() && currentTime > slots.get(slots.size() - 1).getEndTime())
                        listener.onMoveExceedEndTime();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onBarMoveFinish(currentTime);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float mpp = msPerPixel();
        // left is the time at x = 0: the centre time minus half the width in milliseconds.
        long left = currentTime - (long) (w / 2f * mpp);
        paint.setColor(Color.parseColor("#31446F"));
        for (VideoBean b : slots) {
            // Clips that are wholly off-screen are skipped, and the rest are clipped to [0, w].
            // Each bar is drawn at least 2 px wide, so a very short clip still shows.
            float x1 = (b.getStartTime() - left) / mpp, x2 = (b.getEndTime() - left) / mpp;
            if (x2 >= 0 && x1 <= w)
                canvas.drawRect(Math.max(0, x1), h / 3f, Math.min(w, Math.max(x2, x1 + 2)), h, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(h / 4f);
        // Ten-minute ticks are used from zoom 9 (a three-hour span) upward, and hourly ticks below
        // that.
        long tick = zoom >= 9 ? 600000L : 3600000L;
        // Ticks start at the last epoch multiple of tick at or before left. For example, left =
        // 5,400,000 with hourly ticks starts at 3,600,000, which is drawn at a negative x, so
        // labels stay fixed while scrolling.
        for (long t = left - left % tick; t < left + w * mpp; t += tick) {
            float x = (t - left) / mpp;
            canvas.drawLine(x, 0, x, h / 4f, paint);
            canvas.drawText(tickFormat.format(new Date(t)), x + 2, h / 3f, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
    }
}
