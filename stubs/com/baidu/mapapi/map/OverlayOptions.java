package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's overlay description; the stand-in map knows one kind, MarkerOptions.
 */
public abstract class OverlayOptions {
	abstract Overlay newOverlay(BaiduMap map);
}
