/*
 * Reads the city asset once at construction into a map from trimmed name to City. getCity looks
 * names up there, and retries once without a trailing 市, 县 or 区.
 */
package com.ralsadex.mie.smartvoiceassistant.weather.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The weather cities, read from the asset city.txt: one "name,number" line each.
 */
public class CityDB {

	public static final String TAG = CityDB.class.getSimpleName();
	public static final String CITY_FILE = "city.txt";

	private Map<String, City> mCities = new HashMap<String, City>();

	public CityDB(Context context) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				// Lines that do not have exactly two comma-separated fields are skipped. When a
				// name appears twice, the later line replaces the earlier one.
				if (fields.length == 2) {
					mCities.put(fields[0].trim(), new City(fields[0].trim(), fields[1].trim()));
				}
			}
		} catch (Exception e) {
			// A read failure is logged, and the cities read before it stay in the map.
			NLog.e(TAG, e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				NLog.e(TAG, e);
			}
		}
	}

	/**
	 * The city of that name, also when the name ends in 市, 县 or 区 (as a location fix gives it);
	 * null when the list does not know it.
	 */
	public City getCity(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		City city = mCities.get(name);
		// "北京市" that is not found is retried as "北京". The length check stops a two-character name
		// from being cut down to a single character.
		if (city == null && name.length() > 2 && name.matches(".*[市县区]")) {
			city = mCities.get(name.substring(0, name.length() - 1));
		}
		return city;
	}
}
