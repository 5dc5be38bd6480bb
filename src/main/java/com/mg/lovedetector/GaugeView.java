package com.mg.lovedetector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A round gauge, diameter x diameter, with a needle that hangs from the axis by the middle of its
 * top edge and turns about that point. The angle is the needle's rotation in degrees: 0 hangs
 * straight down, and it grows clockwise, so 180 points up.
 */
public class GaugeView extends FrameLayout {

	public interface NeedleDeflectListener {
		/** Each step of an animated turn; value is the angle's place in the range, 0 to 1. */
		void onDeflect(float degrees, float value);

		/** An animated turn has arrived at its angle. */
		void finishDeflect();
	}

	NeedleDeflectListener listener;
	ImageView needle;
	int diameter;
	int needleX, needleY;
	int deltaAxisX, deltaAxisY;
	float minAngle, maxAngle;
	float currentAngle;
	int riseTime, fallTime;
	boolean needleAnimation;
	ValueAnimator deflection;

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnNeedleDeflectListener(NeedleDeflectListener listener) {
		this.listener = listener;
	}

	public void setDiameter(int diameter) {
		this.diameter = diameter;
		getLayoutParams().width = diameter;
		getLayoutParams().height = diameter;
		requestLayout();
		placeNeedle();
	}

	public int getDiameter() {
		return diameter;
	}

	public void setGaugeBackgroundResource(int resId) {
		setBackgroundResource(resId);
	}

	public void createNeedle(int width, int height, int x, int y) {
		needle = new ImageView(getContext());
		needle.setLayoutParams(new LayoutParams(width, height, Gravity.LEFT | Gravity.TOP));
		needle.setPivotX(width / 2f);
		needle.setPivotY(0);
		needle.setRotation(currentAngle);
		needleX = x;
		needleY = y;
		addView(needle);
		placeNeedle();
	}

	public void setNeedleBackgroundResource(int resId) {
		needle.setBackgroundResource(resId);
	}

	/** Moves the axis from the gauge's centre by dx, dy. */
	public void setDeltaAxis(int dx, int dy) {
		deltaAxisX = dx;
		deltaAxisY = dy;
		placeNeedle();
	}

	private void placeNeedle() {
		if (needle == null)
			return;
		LayoutParams params = (LayoutParams) needle.getLayoutParams();
		params.leftMargin = diameter / 2 + deltaAxisX + needleX - params.width / 2;
		params.topMargin = diameter / 2 + deltaAxisY + needleY;
		needle.setLayoutParams(params);
	}

	public void setAngleRange(float min, float max) {
		minAngle = min;
		maxAngle = max;
	}

	/** Holds the angle inside the range and turns the needle to it, stopping a turn in progress. */
	public void setCurrentAngle(float angle) {
		currentAngle = Math.max(minAngle, Math.min(maxAngle, angle));
		ValueAnimator stopped = deflection;
		deflection = null;
		if (stopped != null)
			stopped.cancel();
		if (!needleAnimation) {
			needle.setRotation(currentAngle);
			return;
		}
		float from = needle.getRotation();
		final ValueAnimator turn = ValueAnimator.ofFloat(from, currentAngle);
		turn.setDuration(currentAngle > from ? riseTime : fallTime);
		turn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float degrees = (Float) animation.getAnimatedValue();
				needle.setRotation(degrees);
				if (listener != null)
					listener.onDeflect(degrees, (degrees - minAngle) / (maxAngle - minAngle));
			}
		});
		turn.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				if (deflection != turn)
					return;
				deflection = null;
				if (listener != null)
					listener.finishDeflect();
			}
		});
		deflection = turn;
		turn.start();
	}

	public float getCurrentAngle() {
		return currentAngle;
	}

	public void setAnimationTime(int riseMs, int fallMs) {
		riseTime = riseMs;
		fallTime = fallMs;
	}

	public void setNeedleAnimation(boolean animate) {
		needleAnimation = animate;
	}

	public boolean getNeedletAnimation() {
		return needleAnimation;
	}

	public boolean isDeflecting() {
		return deflection != null;
	}
}
