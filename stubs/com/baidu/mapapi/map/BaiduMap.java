package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map controller. It keeps the centre, the zoom level and the markers
 * for the stand-in MapView, and turns a tap at a pixel into either the topmost marker placed there
 * (marker-click listener) or the point under it (map-click listener).
 * Pixels and points are related by a plain linear projection around the centre:
 * 360 / (256 * 2^zoom) degrees a pixel, north up.
 */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Half the size, in pixels, of the spot a marker without an image answers taps in. */
	static final int MARKER_HIT = 24;

	LatLng mCenter = new LatLng(0, 0);
	float mZoom = 12f;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;

	/**
	 * The type is ignored, since this map draws no tiles; the SDK's map switches between its map
	 * types.
	 */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/**
	 * The change applies at once, without the animation the SDK's map plays.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.mZoom != null) {
			mZoom = update.mZoom;
		}
		if (update.mTarget != null) {
			mCenter = update.mTarget;
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		if (overlay instanceof Marker) {
			mMarkers.add((Marker) overlay);
		}
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mMarkers.remove(overlay);
	}

	double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, mZoom));
	}

	LatLng toLatLng(float x, float y, int width, int height) {
		double d = degreesPerPixel();
		return new LatLng(mCenter.latitude - (y - height / 2f) * d, mCenter.longitude + (x - width / 2f) * d);
	}

	float[] toPixel(LatLng p, int width, int height) {
		double d = degreesPerPixel();
		return new float[] { (float) (width / 2f + (p.longitude - mCenter.longitude) / d),
				(float) (height / 2f - (p.latitude - mCenter.latitude) / d) };
	}

	/** Where a marker answers taps: its image centred above the point, or a square around it. */
	float[] markerBounds(Marker m, int width, int height) {
		float[] p = toPixel(m.mPosition, width, height);
		if (m.mIcon != null && m.mIcon.mBitmap != null) {
			float w = m.mIcon.mBitmap.getWidth();
			float h = m.mIcon.mBitmap.getHeight();
			return new float[] { p[0] - w / 2, p[1] - h, p[0] + w / 2, p[1] };
		}
		return new float[] { p[0] - MARKER_HIT, p[1] - MARKER_HIT, p[0] + MARKER_HIT, p[1] + MARKER_HIT };
	}

	void onTap(float x, float y, int width, int height) {
		Marker hit = null;
		for (Marker m : mMarkers) {
			float[] b = markerBounds(m, width, height);
			if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3] && (hit == null || m.mZIndex >= hit.mZIndex)) {
				hit = m;
			}
		}
		if (hit != null && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(hit)) {
			return;
		}
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(toLatLng(x, y, width, height));
		}
	}
}
