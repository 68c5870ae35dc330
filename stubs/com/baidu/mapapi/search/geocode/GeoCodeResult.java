package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the search SDK's forward geocode result. The project only names it in its
 * listener; the stand-in geocoder never sends one.
 */
public class GeoCodeResult {
}
