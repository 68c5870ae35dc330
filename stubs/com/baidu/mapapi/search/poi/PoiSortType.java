package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the search SDK's POI sort orders: by overall rating, or by distance from near to
 * far. (The default order is null at the callers.)
 */
public enum PoiSortType {
	comprehensive, distance_from_near_to_far
}
