package com.baidu.mapapi.map;

/**
 * Stand-in for the map SDK's labelled map point. The stand-in map shows no labelled points, so
 * none is ever tapped.
 */
public class MapPoi {
}
