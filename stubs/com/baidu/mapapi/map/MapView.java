package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for the map SDK's map view, which renders map tiles. This plain view draws nothing; it
 * hands a tap (a touch that does not move) to its BaiduMap, which answers the marker-click or
 * map-click listener.
 */
public class MapView extends View {
	private final BaiduMap mMap = new BaiduMap();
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
	public boolean onTouchEvent(MotionEvent event) {
		// Moves and pinches neither pan nor zoom, as they do on the SDK's map view; only a touch
		// that stays within the slop counts.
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
}
