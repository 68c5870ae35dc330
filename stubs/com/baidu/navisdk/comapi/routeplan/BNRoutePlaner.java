package com.baidu.navisdk.comapi.routeplan;

import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;

import java.util.ArrayList;

/**
 * Stand-in for the navigation SDK's route planner, which computes routes. This one plans the
 * straight way: setPointsToCalcRoute accepts the request and later, on the main thread, tells the
 * route observer set at that time onRoutePlanStart, then onRoutePlanSuccess with the first and
 * last points put into NaviDataEngine as "RoutePlanModel", or onRoutePlanFail when there are not
 * two valid points. cancleCalcRouteRequest drops requests not yet answered.
 */
public class BNRoutePlaner {
	private static final BNRoutePlaner sInstance = new BNRoutePlaner();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IRouteResultObserver mRouteResultObserver;
	private int mCalcMode;
	private int mRequest;

	public static BNRoutePlaner getInstance() {
		return sInstance;
	}

	public void setCalcMode(int mode) {
		mCalcMode = mode;
	}

	public int getCalcMode() {
		return mCalcMode;
	}

	public void setRouteResultObserver(IRouteResultObserver observer) {
		mRouteResultObserver = observer;
	}

	public void removeRouteResultObserver(IRouteResultObserver observer) {
		if (mRouteResultObserver == observer) {
			mRouteResultObserver = null;
		}
	}

	public void deleteRouteResultObserver() {
		mRouteResultObserver = null;
	}

	public void setObserver(Object observer) {
	}

	public void cancleCalcRouteRequest() {
		mRequest++;
	}

	/**
	 * netMode and any points between the first and last are ignored here, though the SDK routes
	 * through such points.
	 */
	public boolean setPointsToCalcRoute(ArrayList<RoutePlanNode> nodes, int netMode) {
		final int request = ++mRequest;
		final RoutePlanNode start = nodes == null || nodes.size() < 2 ? null : nodes.get(0);
		final RoutePlanNode end = nodes == null || nodes.size() < 2 ? null : nodes.get(nodes.size() - 1);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (request != mRequest || mRouteResultObserver == null) {
					return;
				}
				mRouteResultObserver.onRoutePlanStart();
				if (request != mRequest || mRouteResultObserver == null) {
					return;
				}
				if (start != null && end != null && start.isValid() && end.isValid()) {
					NaviDataEngine.getInstance().addModel("RoutePlanModel", new RoutePlanModel(start, end));
					mRouteResultObserver.onRoutePlanSuccess();
				} else {
					mRouteResultObserver.onRoutePlanFail();
				}
			}
		});
		return true;
	}
}
