/*
 * Holds one day's weather for display and normalises two inputs on the way in. setTemp turns an
 * empty value into a fixed default and reverses an "a~b" range. setDay parses a date and shifts it
 * by a day offset, then derives both the stored yyyy-MM-dd string and the week-day name from the
 * shifted date.
 */
package com.ralsadex.mie.smartvoiceassistant.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat") public class WeatherInfo {
	public final static String TAG = WeatherInfo.class.getSimpleName();
	private String mCity;
	private String mTemp;
	private String mWeather;
	private String mDay;
	private String mWeek;
	private int mWeatherIcon;
	/**
	 * Ordered from Sunday, so Calendar.DAY_OF_WEEK minus one indexes it directly.
	 */
	private String [] weekDays = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
	public void setCity(String city) {
		this.mCity = city;
	}
	
	public String getCity() {
		return mCity;
	} 
	
	public void setTemp(String temp) {
		if (TextUtils.isEmpty(temp)){
			mTemp = "18℃";
		}else{
			// "a~b" 形式的温度范围转成 "b/a"
			if(temp.contains("~")){
				String []  strs =  temp.split("~");
				// For example "12~20" is stored as "20/12".
				temp = strs[1] + "/" + strs[0];
			}
			mTemp = temp;
		}
	}
	
	public String getTemp() {
		return mTemp;
	}
 	
	public void setWeather(String weather) {
		this.mWeather = weather;
	}
	
	public String getWeather() {
		return mWeather;
	}
	
	/**
	 * days must match yyyy年MM月dd日. dayOffset days are added, then mDay is stored as
	 * yyyy-MM-dd and mWeek is set. On a parse failure neither field changes.
	 */
	public void setDay(String days, int dayOffset){
		try {
			DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			DateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
			Date date = formatter.parse(days);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar.add carries over month and year ends, so an offset of 1 from the last day
			// of a month gives the 1st of the next.
			c.add(Calendar.DAY_OF_MONTH, dayOffset);
			int i = 0;  
			Date d = c.getTime();  
			String nowday = formatter2.format(d);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so a Monday gives 2 - 1 = 1.
			i = c.get(Calendar.DAY_OF_WEEK) - 1;  
			setWeek(i);
			mDay = nowday;
			NLog.e(TAG, "mweek"+mWeek + "mdays" +mDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public String getDay() {
		return mDay;
	}
	
	private void setWeek(int i) {
		if (i >= 0){
		 	mWeek = weekDays[i];
		}
	}
	
	public String getWeek() {
		return mWeek;
	}
	
	public void setWeatherIcon(int weatherIcon) {
		this.mWeatherIcon = weatherIcon;
	}
	
	public int getWeatherIcon() {
		return mWeatherIcon;
	}
}
