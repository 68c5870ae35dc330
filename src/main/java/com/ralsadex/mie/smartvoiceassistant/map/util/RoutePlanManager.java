/*
 * Wraps the navigation SDK's route planner singleton to plan a two-point route and launch the
 * guidance screen. startRoutePlan registers the observer given to the constructor and asks for a
 * route, and the SDK reports the result through that observer. startNavi then takes the planned
 * model and opens BDNaviActivity with the route's endpoints and calc mode. stopRoutePlan detaches
 * the observer and cancels any request still running.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.comapi.routeplan.IRouteResultObserver;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.ralsadex.mie.smartvoiceassistant.activity.BDNaviActivity;

import java.util.ArrayList;

public class RoutePlanManager {
	
	public final static String TAG = RoutePlanManager.class.getSimpleName();
	
	private IRouteResultObserver mIRouteResultObserver = null;
	
	
	public RoutePlanManager(IRouteResultObserver iRouteResultObserver){
		mIRouteResultObserver = iRouteResultObserver;
	}
	
	/**
	 * Coordinates are passed straight into the nodes, so they must use the same integer scale that
	 * startNavi later reads back. The node names are fixed and do not depend on the arguments.
	 * Returns whatever the planner reports for accepting the request, not the route itself.
	 */
	public boolean startRoutePlan(int startLatitude, int startLongitude, int endLatitude, int endLongitude){
		Log.e(TAG, "startRoutePlan");
		RoutePlanNode startNode = new RoutePlanNode(startLatitude, startLongitude, 4, "华侨城", "华侨城");
		RoutePlanNode endNode = new RoutePlanNode(endLatitude, endLongitude, 4, "滨海苑", "滨海苑");
		ArrayList<RoutePlanNode> nodeList = new ArrayList<RoutePlanNode>(2);
		nodeList.add(startNode);	
		nodeList.add(endNode);
		BNRoutePlaner.getInstance().setCalcMode(2);
		BNRoutePlaner.getInstance().setRouteResultObserver(mIRouteResultObserver);
		//开始算路，通过回调进行对算路结果的处理
		return BNRoutePlaner.getInstance().setPointsToCalcRoute(nodeList, 1);
	}
	
	public void startNavi(RoutePlanModel routePlanModel, Activity activity){
		RoutePlanNode mStartNode = routePlanModel.getStartNode();
        RoutePlanNode mEndNode = routePlanModel.getEndNode();
        // Nothing is launched unless the model has both endpoints.
        if (mStartNode != null && mEndNode != null) {
            // 启动导航界面
            int calcMode = BNRoutePlaner.getInstance().getCalcMode();
            Bundle bundle = new Bundle();
            bundle.putInt("routeguide_view_mode", 0); //默认全览态,导航态为1
            bundle.putInt("calroute_done", 0);
            // x is longitude and y is latitude, the integers the nodes were given (degrees × 1e5).
            bundle.putInt("start_x", mStartNode.getLongitudeE6());
            bundle.putInt("start_y", mStartNode.getLatitudeE6());
            bundle.putInt("end_x", mEndNode.getLongitudeE6());
            bundle.putInt("end_y", mEndNode.getLatitudeE6());

            bundle.putString("start_name",
                    routePlanModel.getStartName(activity, false));
            bundle.putString("end_name", routePlanModel.getEndName(activity, false));
            bundle.putInt("calcroute_mode", calcMode);
            bundle.putInt("locate_mode", 1);
            Intent navi = new Intent(activity, BDNaviActivity.class);
            navi.putExtras(bundle);
            // After the activity is started the observer is cleared, so later planner results no
            // longer reach the one set in startRoutePlan.
            activity.startActivityForResult(navi, 1);
            
            BNRoutePlaner.getInstance().setRouteResultObserver(null);
        }
	}
	
	public void stopRoutePlan(){
		BNRoutePlaner.getInstance().removeRouteResultObserver(mIRouteResultObserver);
		BNRoutePlaner.getInstance().setObserver(null);
		BNRoutePlaner.getInstance().cancleCalcRouteRequest(); 
		BNRoutePlaner.getInstance().deleteRouteResultObserver(); 
	}
}
