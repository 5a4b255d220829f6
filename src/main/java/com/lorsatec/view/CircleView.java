/*
 * Draws a progress ring: a full circle in the background paint and, over it, an arc whose sweep in
 * degrees is the current angle, both starting at the top. onSizeChanged and setStrokeWidth compute
 * the square drawing bounds, and onDraw only reads them, so the bounds must exist before the view
 * is drawn.
 */
package com.lorsatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

	/**
	 * Canvas angles run clockwise from the 3 o'clock position, so 270 starts both arcs at 12
	 * o'clock.
	 */
	private static final int START_ANGLE_POINT = 270;

	private Paint paint;
	private Paint paintBackground;
	/**
	 * Shared by both paints and the bounds inset; setStrokeWidth updates all three so they stay in
	 * step.
	 */
	private int strokeWidth = 40;

	/**
	 * Sweep of the foreground arc in degrees; 360 fills the whole track.
	 */
	private float angle;
	private int viewWidth;
	private int viewHeight;
	private RectF rect;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.RED);

		paintBackground = new Paint();
		paintBackground.setAntiAlias(true);
		paintBackground.setStyle(Style.STROKE);
		paintBackground.setStrokeWidth(strokeWidth);
		paintBackground.setColor(Color.GRAY);

		angle = 280;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: w=300, h=200 with stroke 40 gives radius 100, left 50, top 0, and bounds (70,
		// 20, 230, 180).
		int minValue = Math.min(w, h);

		int circleRadius = minValue / 2;

		// square of the circle's diameter, centred in the view
		int circleDiameter = 2 * circleRadius;
		int left = (w - (circleRadius * 2)) / 2;

		int top = (h - (circleRadius * 2)) / 2;
		int right = left + circleDiameter;
		int bottom = top + circleDiameter;

		// inset by half the stroke so the arc stays inside the view
		int swd = strokeWidth / 2;

		rect = new RectF(left + swd, top + swd, right - swd, bottom - swd);

		// Kept so setStrokeWidth can rebuild the bounds without a new layout pass.
		viewWidth = w;
		viewHeight = h;

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// background
		canvas.drawArc(rect, START_ANGLE_POINT, 360, false, paintBackground);

		// circle angle
		canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
	}
	
	public float getAngle() {
		return this.angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * Recomputes the bounds from the size last recorded by onSizeChanged; before the first layout
	 * that size is zero.
	 */
	public void setStrokeWidth(int width) {
		strokeWidth = width;

		rect = getRectF(viewWidth, viewHeight, width);

		paintBackground.setStrokeWidth(width);
		paint.setStrokeWidth(width);
	}

	public void setColor(int c) {
		paint.setColor(c);
	}

	/**
	 * Recolors the background paint used for the track rather than the view's own background, and
	 * does not call the View implementation.
	 */
	@Override
	public void setBackgroundColor(int c) {
		paintBackground.setColor(c);
	}

	private RectF getRectF(int w, int h, int sw) {
		int minValue = Math.min(w, h);

		int circleRadius = minValue / 2;

		// square of the circle's diameter, centred in the view
		int circleDiameter = 2 * circleRadius;
		int left = (w - (circleRadius * 2)) / 2;

		int top = (h - (circleRadius * 2)) / 2;
		int right = left + circleDiameter;
		int bottom = top + circleDiameter;

		// inset by half the stroke so the arc stays inside the view
		int swd = sw / 2;

		return new RectF(left + swd, top + swd, right - swd, bottom
				- swd);
	}
}
