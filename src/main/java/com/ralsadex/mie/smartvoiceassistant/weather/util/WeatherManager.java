/*
 * Builds one CityDB, which reads the city asset on the calling thread during construction, and
 * hands it out.
 */
package com.ralsadex.mie.smartvoiceassistant.weather.util;

import android.content.Context;

/**
 * Holds the city list the weather view looks its cities up in.
 */
public class WeatherManager {

	private CityDB mCityDB;

	public WeatherManager(Context context) {
		mCityDB = new CityDB(context);
	}

	public CityDB getCityDB() {
		return mCityDB;
	}
}
