package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the map SDK's map view, which renders map tiles. This plain view draws a grid, the
 * markers and the my-location dot of its BaiduMap, and hands a tap (a touch that does not move)
 * to the BaiduMap, which answers the marker-click or map-click listener.
 */
public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownX, mDownY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap.mMarkers.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(236, 232, 220));
		mPaint.setColor(Color.rgb(200, 196, 186));
		for (int x = 0; x < w; x += 64) {
			canvas.drawLine(x, 0, x, h, mPaint);
		}
		for (int y = 0; y < h; y += 64) {
			canvas.drawLine(0, y, w, y, mPaint);
		}
		if (mMap.mMyLocationEnabled && mMap.mMyLocationData != null) {
			MyLocationData d = mMap.mMyLocationData;
			float[] p = mMap.toPixel(new com.baidu.mapapi.model.LatLng(d.latitude, d.longitude), w, h);
			float r = (float) (d.accuracy / 111000.0 / mMap.degreesPerPixel());
			mPaint.setColor(Color.argb(60, 30, 100, 230));
			canvas.drawCircle(p[0], p[1], r, mPaint);
			mPaint.setColor(Color.rgb(30, 100, 230));
			canvas.drawCircle(p[0], p[1], 8, mPaint);
		}
		for (Marker m : mMap.mMarkers) {
			float[] b = mMap.markerBounds(m, w, h);
			if (m.mIcon != null && m.mIcon.mBitmap != null) {
				canvas.drawBitmap(m.mIcon.mBitmap, b[0], b[1], null);
			} else {
				mPaint.setColor(Color.RED);
				canvas.drawCircle((b[0] + b[2]) / 2, (b[1] + b[3]) / 2, 10, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				performClick();
				mMap.onTap(event.getX(), event.getY(), getWidth(), getHeight());
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
