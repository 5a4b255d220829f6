/*
 * Animates a CircleView's arc by moving its angle from a start value to an end value on each
 * animation frame.
 */
package com.lorsatec.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleViewAnimation extends Animation {
	
	private float oldAngle;
	private float newAngle;
	private CircleView circle;
	
	public CircleViewAnimation(CircleView c, int newAngle) {
		this.oldAngle = c.getAngle();
		this.newAngle = newAngle;
		circle = c;
	}
	
	public CircleViewAnimation(CircleView c, int oldAngle, int newAngle) {
		this.oldAngle = oldAngle;
		this.newAngle = newAngle;
		circle = c;
		// Shows the start angle at once, before the first frame runs.
		circle.setAngle(this.oldAngle);
	}
	
	@Override
	protected void applyTransformation(float timeratio, Transformation t) {
		// timeratio runs from 0 to 1; going from 0 to 280, a ratio of 0.5 gives 140.
		float angle = oldAngle + ((newAngle - oldAngle) * timeratio );
		circle.setAngle(angle);
		// setAngle alone does not redraw the view.
		circle.requestLayout();
	}
}
