package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;

/**
 * Stand-in for the navigation SDK's guidance overlay. Only LocateButtonListener uses it, and
 * nothing constructs that listener: turning the map does nothing.
 */
public class RouteGuideSubView {

	void rotateMapTo2D(Context context) {
	}

	void rotateMapTo3D(Context context) {
	}

	void handleLocateInSpaceSearch() {
	}
}
