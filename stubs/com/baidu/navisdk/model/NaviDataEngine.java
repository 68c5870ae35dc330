package com.baidu.navisdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the navigation SDK's data store: models by name. The stand-in route planner puts
 * the planned route under "RoutePlanModel".
 */
public class NaviDataEngine {
	private static final NaviDataEngine sInstance = new NaviDataEngine();
	private final Map<String, Object> mModels = new HashMap<String, Object>();

	public static NaviDataEngine getInstance() {
		return sInstance;
	}

	public Object getModel(String name) {
		return mModels.get(name);
	}

	public void addModel(String name, Object model) {
		mModels.put(name, model);
	}
}
