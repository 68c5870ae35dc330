/*
 * Holds the name and number that CityDB builds from one line of the city asset; only the number is
 * read back.
 */
package com.ralsadex.mie.smartvoiceassistant.weather.util;

/**
 * A city of the weather list: its name and its weather-station number.
 */
public class City {

	private String mName;
	private String mNumber;

	public City(String name, String number) {
		mName = name;
		mNumber = number;
	}

	public String getNumber() {
		return mNumber;
	}
}
