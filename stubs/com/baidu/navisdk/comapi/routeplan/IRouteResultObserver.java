package com.baidu.navisdk.comapi.routeplan;

/**
 * Stand-in for the navigation SDK's route plan observer, called on the main thread.
 */
public interface IRouteResultObserver {
	void onRoutePlanYawingSuccess();

	void onRoutePlanYawingFail();

	void onRoutePlanSuccess();

	void onRoutePlanStart();

	void onRoutePlanFail();

	void onRoutePlanCanceled();
}
