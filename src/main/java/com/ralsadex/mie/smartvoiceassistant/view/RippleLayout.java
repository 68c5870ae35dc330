/*
 * Adds rippleNums centred child views that each draw one ring. It builds one AnimatorSet that
 * grows them to mScale times their size and fades them out, with staggered start times. All
 * attributes are read once in the constructor and baked into the children and animators.
 * startRippleAnimation and stopRippleAnimation toggle the set, guarded by mAnimationRunning, and
 * hide the rings while they are idle.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralsadex.mie.smartvoiceassistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that grow from the centre and fade, one after another, while the microphone listens.
 * Attributes: color, strokeWidth, radius, duration (ms), rippleNums, scale (largest size as a
 * multiple of radius).
 */
public class RippleLayout extends RelativeLayout {

	private int mColor;
	private float mStrokeWidth;
	private float mRadius;
	private int mDuration;
	private int mRippleNums;
	private float mScale;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<View> mRipples = new ArrayList<View>();
	private AnimatorSet mAnimatorSet;
	private boolean mAnimationRunning = false;

	public RippleLayout(Context context) {
		this(context, null);
	}

	public RippleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout, defStyle, 0);
		mColor = a.getColor(R.styleable.RippleLayout_color, 0xFFFFFFFF);
		mStrokeWidth = a.getDimension(R.styleable.RippleLayout_strokeWidth, 2 * density);
		mRadius = a.getDimension(R.styleable.RippleLayout_radius, 30 * density);
		mDuration = a.getInt(R.styleable.RippleLayout_duration, 3000);
		mRippleNums = a.getInt(R.styleable.RippleLayout_rippleNums, 4);
		mScale = a.getFloat(R.styleable.RippleLayout_scale, 3.0f);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mColor);
		initRipples();
	}

	private void initRipples() {
		// Sized so the ring plus its stroke fits. At density 2 with the defaults, the radius is 60
		// px and the stroke 4 px, giving 128 px, and RippleView draws at 64 - 4 = 60.
		int size = (int) (2 * (mRadius + mStrokeWidth));
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT, TRUE);
		List<Animator> animators = new ArrayList<Animator>();
		// With the defaults, 3000 / 4 gives starts at 0, 750, 1500 and 2250 ms. Math.max avoids
		// dividing by zero when rippleNums is 0, in which case no ripples are added.
		int delay = mDuration / Math.max(1, mRippleNums);
		for (int i = 0; i < mRippleNums; i++) {
			View ripple = new RippleView(getContext());
			ripple.setVisibility(INVISIBLE);
			addView(ripple, params);
			mRipples.add(ripple);
			// Scaling happens around the view's default centre pivot, so each ring grows outward
			// from the middle, and its stroke widens by the same factor.
			animators.add(animate(ripple, "scaleX", 1.0f, mScale, i * delay));
			animators.add(animate(ripple, "scaleY", 1.0f, mScale, i * delay));
			animators.add(animate(ripple, "alpha", 1.0f, 0f, i * delay));
		}
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(animators);
	}

	private ObjectAnimator animate(View target, String property, float from, float to, int delay) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, from, to);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		// The start delay applies only before the first cycle. Every cycle lasts mDuration, so the
		// stagger set here is kept on every repeat.
		animator.setStartDelay(delay);
		animator.setDuration(mDuration);
		return animator;
	}

	public void startRippleAnimation() {
		if (!mAnimationRunning) {
			for (View ripple : mRipples) {
				// The rings are made visible first because they stay invisible whenever the
				// animation is not running.
				ripple.setVisibility(VISIBLE);
			}
			mAnimatorSet.start();
			mAnimationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		// The flag makes repeated stop calls, like repeated start calls, do nothing.
		if (mAnimationRunning) {
			mAnimatorSet.end();
			for (View ripple : mRipples) {
				ripple.setVisibility(INVISIBLE);
			}
			mAnimationRunning = false;
		}
	}

	private class RippleView extends View {

		RippleView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float c = Math.min(getWidth(), getHeight()) / 2f;
			// Draws with the outer layout's paint and stroke width, inset by the stroke width so
			// the ring stays inside the view.
			canvas.drawCircle(c, c, c - mStrokeWidth, mPaint);
		}
	}
}
