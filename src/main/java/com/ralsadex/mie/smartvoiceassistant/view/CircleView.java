/*
 * Draws a faint full-circle track, then a white arc over it whose sweep is proportional to the
 * progress out of 1000. setProgress clamps the value and asks for a redraw.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to getMax().
 */
public class CircleView extends View {

	private static final int MAX = 1000;

	private int mProgress = 0;
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A 3 dp stroke converted to pixels for the screen density.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(0x40FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.WHITE);
	}

	public int getMax() {
		return MAX;
	}

	public void setProgress(int progress) {
		// Clamps to 0..MAX, so 1500 stays at 1000 and -3 becomes 0.
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mTrackPaint.getStrokeWidth() / 2;
		// Inset by half the stroke width, so the stroke, which is centred on the oval, is not cut
		// off at the view's edges.
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
		// Starts at -90 degrees, the top, and sweeps clockwise. A progress of 250 gives a
		// 90-degree sweep, a quarter of the ring.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mProgressPaint);
	}
}
