package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

/**
 * Stand-in for the navigation SDK's guidance overlay: turning the map to 2D (north up) or 3D
 * (heading up) sets the locate mode and state; locating during a space search ends the search.
 */
public class RouteGuideSubView {

	void rotateMapTo2D(Context context) {
		BNavConfig.pRGLocateMode = 1;
		RouteGuideFSM.getInstance().setCurrentState("North2D");
	}

	void rotateMapTo3D(Context context) {
		BNavConfig.pRGLocateMode = 2;
		RouteGuideFSM.getInstance().setCurrentState("Car3D");
	}

	void handleLocateInSpaceSearch() {
		RouteGuideFSM.getInstance().setCurrentState("Car3D");
	}
}
