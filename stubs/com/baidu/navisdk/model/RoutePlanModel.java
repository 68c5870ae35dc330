package com.baidu.navisdk.model;

import android.content.Context;

import com.baidu.navisdk.model.datastruct.RoutePlanNode;

/**
 * Stand-in for the navigation SDK's planned route: the start and end points of the last
 * successful plan, and their names.
 */
public class RoutePlanModel {
	private final RoutePlanNode mStart;
	private final RoutePlanNode mEnd;

	public RoutePlanModel(RoutePlanNode start, RoutePlanNode end) {
		mStart = start;
		mEnd = end;
	}

	public RoutePlanNode getStartNode() {
		return mStart;
	}

	public RoutePlanNode getEndNode() {
		return mEnd;
	}

	public String getStartName(Context context, boolean shortName) {
		return mStart == null ? null : mStart.getName();
	}

	public String getEndName(Context context, boolean shortName) {
		return mEnd == null ? null : mEnd.getName();
	}
}
