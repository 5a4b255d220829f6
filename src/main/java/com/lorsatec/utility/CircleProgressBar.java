/*
 * Draws a circular progress gauge: a grey ring, a white arc running clockwise from 12 o'clock over
 * the progress share of a full turn, and the percentage as text in the centre. setProgress may be
 * called from any thread: it clamps and stores the value under the object's lock and posts a
 * redraw. onDraw then reads the value through the synchronized getter.
 */
package com.lorsatec.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round buffer gauge: a grey ring, a white arc from 12 o'clock for the progress (0 to 100) and
 * the percentage in the middle.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.GRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Values outside 0..100 are held at the nearer end. */
    public synchronized void setProgress(int progress) {
        // For example, 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate is used instead of invalidate so that a call from a worker thread is
        // allowed.
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the smaller side, never under 2 px; a 240 px side gives 20
        // px.
        float stroke = Math.max(2f, size / 12f);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke so the stroke, which is drawn centred on the oval,
        // stays inside the square. For example, a 300x240 view gives size 240 and stroke 20, so
        // the rect is 40,10,260,230.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(rect, 0, 360, false, ringPaint);
        // On a Canvas, 270 degrees is 12 o'clock; progress 25 sweeps 90 degrees, ending at 3
        // o'clock.
        canvas.drawArc(rect, 270, 360f * getProgress() / MAX, false, arcPaint);
        textPaint.setTextSize(size / 4f);
        // ascent is negative, so this shifts the baseline down by half the text height and centres
        // the digits vertically.
        float baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getProgress() + "%", rect.centerX(), baseline, textPaint);
    }
}
