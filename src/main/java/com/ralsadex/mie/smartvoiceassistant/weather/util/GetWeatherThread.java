/*
 * Fetches a city's forecast on a background thread and posts the outcome to a Handler. run checks
 * the city, then builds a request URL from a base address, which a system property can override,
 * plus the city number. connServerForResult then does an HTTP GET and passes the body to
 * parseWeatherInfo. That method fills mWeatherList with six WeatherInfo entries and maps each
 * condition string to a drawable through getWeatherIcon. The result code and the list go back
 * through sendMessage as Message.what and Message.obj, and the constructor builds the icon map
 * before any parsing can happen.
 */
package com.ralsadex.mie.smartvoiceassistant.weather.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.model.WeatherInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetWeatherThread extends Thread {

	public static final String TAG = GetWeatherThread.class.getSimpleName();
	public static final String WEATHER_BASE_URL = "http://weather.123.duba.net/static/weather_info/";
	// Setting "weather.base.url" (a system property) points the fetch at another server.
	public static final String KEY_WEATHER_BASE_URL = "weather.base.url";
	private Handler mHandler;
	private City mCurCity;
	/**
	 * Maps an exact condition string to a drawable id; getWeatherIcon looks up whole keys only, so
	 * a compound forecast text must be cut down to one key first.
	 */
	private Map<String, Integer> mWeatherIcon;

	/**
	 * Filled in place by parseWeatherInfo and then posted to the handler with whatever result code
	 * came back, so the receiver may get it empty, or holding entries added before a parse error.
	 */
	private ArrayList<WeatherInfo> mWeatherList = new ArrayList<WeatherInfo>();

	public GetWeatherThread(Context context, Handler handler, City city) {
		mHandler = handler;
		mCurCity = city;
		initWeatherIconMap();
	}

	private void initWeatherIconMap() {
		mWeatherIcon = new HashMap<String, Integer>();
		mWeatherIcon.put("中雨", R.drawable.weather_zhongyu);
		mWeatherIcon.put("中雪", R.drawable.weather_zhongxue);
		mWeatherIcon.put("冰雹", R.drawable.weather_binbao);
		mWeatherIcon.put("台风", R.drawable.weather_taifeng);
		mWeatherIcon.put("多云", R.drawable.weahter_duoyun);
		mWeatherIcon.put("大雨", R.drawable.weather_dayu);
		mWeatherIcon.put("大雪", R.drawable.weather_daxue);
		mWeatherIcon.put("小雨", R.drawable.weather_xiaoyu);
		mWeatherIcon.put("小雪", R.drawable.weather_xiaoxue);
		mWeatherIcon.put("晴", R.drawable.weather_qing);
		mWeatherIcon.put("暴雨", R.drawable.weather_baoyu);
		mWeatherIcon.put("暴雪", R.drawable.weather_baoxue);
		mWeatherIcon.put("沙尘暴", R.drawable.weather_shachenbao);
		mWeatherIcon.put("阴天", R.drawable.weather_yintian);
		mWeatherIcon.put("阵雨", R.drawable.weather_zhenyu);
		mWeatherIcon.put("雨夹雪", R.drawable.weather_yujiaxue);
		mWeatherIcon.put("雷阵雨", R.drawable.weather_leizhenyu);
		mWeatherIcon.put("雾", R.drawable.weather_wu);
		mWeatherIcon.put("雾霾", R.drawable.weather_wumai);
		mWeatherIcon.put("霜冻", R.drawable.weather_shuangdong);
	}

	@Override
	public void run() {
		// Without a city number no URL can be built, so 4002 is posted with a null list and no
		// request is made.
		if (mCurCity == null || TextUtils.isEmpty(mCurCity.getNumber())) {
			sendMessage(4002, null);
			return;
		}
		// With the default base and a city number N, the request goes to the base followed by
		// N.html.
		String url = System.getProperty(KEY_WEATHER_BASE_URL, WEATHER_BASE_URL) + mCurCity.getNumber() + ".html";
		int type = connServerForResult(url, mWeatherList);
		sendMessage(type, mWeatherList);
	}

	public int connServerForResult(String strUrl, ArrayList<WeatherInfo> weatherList) {
		// Stays 4002 unless a 200 response is parsed, so any other status or any exception thrown
		// during the request yields 4002.
		int type = 4002;
		HttpGet httpRequest = new HttpGet(strUrl);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				type = parseWeatherInfo(strResult, weatherList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	private int parseWeatherInfo(String json, ArrayList<WeatherInfo> weatherList) {
		// An empty body returns 1024. A body starting with weather_callback loses its 17-character
		// prefix "weather_callback(" and its final character, which leaves the JSON object inside.
		if (TextUtils.isEmpty(json)) {
			Log.e(TAG, "JsonParser,parseAppList,json string or list is null");
			return 1024;
		} else if (json.startsWith("weather_callback")) {
			// strip the JSONP wrapper "weather_callback(...)"
			json = json.substring(17, json.length() - 1);
		}
		Log.e("xcsu", json);
		JSONTokener jsonTokener = new JSONTokener(json);
		int type = 4002;
		try {
			if (jsonTokener.more()) {
				// A top-level value that is not a JSON object throws ClassCastException, which is
				// caught below and turns into 4002.
				JSONObject jsonObj = (JSONObject) jsonTokener.nextValue();
				if (jsonObj != null && !jsonObj.isNull("weatherinfo")) {
					JSONObject weatherJsonObj = jsonObj.getJSONObject("weatherinfo");
					// Builds six entries whenever weatherinfo is present, reading temp1..temp6 and
					// weather1..weather6; an absent key leaves that field unset, and city and
					// date_y are copied into every entry.
					for (int i = 1; i <= 6; i++) {
						WeatherInfo weatherInfo = new WeatherInfo();
						if (!weatherJsonObj.isNull("city")) {
							weatherInfo.setCity(weatherJsonObj.getString("city"));
						}
						if (!weatherJsonObj.isNull("temp" + i)) {
							weatherInfo.setTemp(weatherJsonObj.getString("temp" + i));
						}
						if (!weatherJsonObj.isNull("weather" + i)) {
							String weather = weatherJsonObj.getString("weather" + i);
							weatherInfo.setWeather(weather);
							weatherInfo.setWeatherIcon(getWeatherIcon(weather));
						}
						if (!weatherJsonObj.isNull("date_y")) {
							// The same date string goes to every entry with a zero-based offset, 0
							// for the first entry through 5 for the sixth.
							weatherInfo.setDay(weatherJsonObj.getString("date_y"), i - 1);
						}
						weatherList.add(weatherInfo);
					}
					type = 4001;
				}
			}
			return type;
		} catch (JSONException e) {
			Log.w(TAG, e.toString(), e);
		} catch (ClassCastException e) {
			Log.w(TAG, e.toString(), e);
		} catch (Exception e) {
			Log.w(TAG, e.toString(), e);
		}
		return 4002;
	}

	/**
	 * A compound text keeps the part before the first 转, and if that part contains 到, the part
	 * after the first 到, so "X到Y转Z" becomes "Y". Empty text, or a result not in the map, falls
	 * back to weather_qing.
	 */
	public int getWeatherIcon(String weather) {
		int resId = R.drawable.weather_qing;
		if (!TextUtils.isEmpty(weather)) {
			String parts[] = { "晴", "晴" };
			if (weather.contains("转")) {
				parts = weather.split("转");
				weather = parts[0];
				if (weather.contains("到")) {
					parts = weather.split("到");
					weather = parts[1];
				}
			}
			if (mWeatherIcon.containsKey(weather)) {
				resId = mWeatherIcon.get(weather);
			}
		}
		return resId;
	}

	/**
	 * The Handler delivers on its own looper thread, with what holding the result code and obj
	 * holding the list, or null when run found no city number.
	 */
	private void sendMessage(int type, ArrayList<WeatherInfo> info) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = info;
		mHandler.sendMessage(msg);
	}

}
