package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;

/**
 * Stand-in for the navigation SDK's OpenGL map view. A plain view (no GL surface): it draws the
 * BNMapController state, a grid around the centre, the compass, and in layer mode 5 the planned
 * route as a line from start to end.
 */
public class MapGLSurfaceView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapGLSurfaceView(Context context) {
		super(context);
		setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BNMapController.getInstance().attach(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		BNMapController.getInstance().detach(this);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		BNMapController c = BNMapController.getInstance();
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(232, 236, 226));
		mPaint.setColor(Color.rgb(205, 210, 198));
		for (int x = 0; x < w; x += 48) {
			canvas.drawLine(x, 0, x, h, mPaint);
		}
		for (int y = 0; y < h; y += 48) {
			canvas.drawLine(0, y, w, y, mPaint);
		}
		Object model = NaviDataEngine.getInstance().getModel("RoutePlanModel");
		if (c.getLayerMode() == 5 && model instanceof RoutePlanModel) {
			RoutePlanModel route = (RoutePlanModel) model;
			// 1e5 degrees a unit; the scale is 360 / (256 * 2^level) degrees a pixel.
			double unitsPerPixel = 360.0 / (256.0 * Math.pow(2, c.getLevel())) * 1e5;
			float sx = (float) (w / 2 + (route.getStartNode().getLongitudeE6() - c.getLongitudeE5()) / unitsPerPixel);
			float sy = (float) (h / 2 - (route.getStartNode().getLatitudeE6() - c.getLatitudeE5()) / unitsPerPixel);
			float ex = (float) (w / 2 + (route.getEndNode().getLongitudeE6() - c.getLongitudeE5()) / unitsPerPixel);
			float ey = (float) (h / 2 - (route.getEndNode().getLatitudeE6() - c.getLatitudeE5()) / unitsPerPixel);
			mPaint.setColor(Color.rgb(40, 140, 230));
			mPaint.setStrokeWidth(8);
			canvas.drawLine(sx, sy, ex, ey, mPaint);
			mPaint.setStrokeWidth(0);
			mPaint.setColor(Color.rgb(30, 170, 60));
			canvas.drawCircle(sx, sy, 10, mPaint);
			mPaint.setColor(Color.rgb(220, 50, 40));
			canvas.drawCircle(ex, ey, 10, mPaint);
		} else {
			mPaint.setColor(Color.rgb(30, 100, 230));
			canvas.drawCircle(w / 2f, h / 2f, 8, mPaint);
		}
		int[] compass = c.getCompassPosition();
		mPaint.setColor(Color.DKGRAY);
		canvas.drawCircle(Math.min(compass[0], w - 16), Math.min(compass[1], h - 16), 14, mPaint);
	}
}
