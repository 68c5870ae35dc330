/*
 * Handles clicks on the locate button during route guidance. Each click restarts the route guide
 * controller's timer with 5000. Unless the state machine is in "SpaceSearch", the sub view rotates
 * the map to 2D when BNavConfig.pRGLocateMode is 2 and to 3D otherwise; in "SpaceSearch" it runs
 * its space-search locate handling instead.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

class LocateButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        RouteGuideController.getInstance().stopTimer();
        RouteGuideController.getInstance().startTimer(5000);
        if (!"SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
            // Switch the map mode depending on the current locate mode
            if (BNavConfig.pRGLocateMode == 2) {
                subView.rotateMapTo2D(context);
            } else {
                subView.rotateMapTo3D(context);
            }
        } else {
            subView.handleLocateInSpaceSearch();
        }
    }

    final Context context;
    final RouteGuideSubView subView;

    /**
     * Both fields are set once here and read on every click; the context is only passed through to
     * the rotate calls.
     */
    LocateButtonListener(final RouteGuideSubView subView, final Context context) {
        this.subView = subView;
        this.context = context;
    }

 }
