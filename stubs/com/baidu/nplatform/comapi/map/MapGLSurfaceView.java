package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the navigation SDK's OpenGL map view, which renders the map and the route: a plain
 * view that draws nothing.
 */
public class MapGLSurfaceView extends View {

	public MapGLSurfaceView(Context context) {
		super(context);
		setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
	}
}
