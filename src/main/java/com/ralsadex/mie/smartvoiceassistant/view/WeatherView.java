/*
 * Shows the weather for a chosen city and date, and speaks a summary through the session manager.
 * loadWeather either starts a location lookup, whose listener finds the city, or looks the named
 * city up in CityDB directly. Both paths start a GetWeatherThread that reports back to
 * mWeatherViewHandler. On code 4001 the day list goes to showSuccessView, which places the
 * selected date within the list, fills the header and sends the speech text. loadWeather must set
 * mSelectDate before any result arrives.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.adapter.WeatherAdapter;
import com.ralsadex.mie.smartvoiceassistant.map.util.MyLocationManager;
import com.ralsadex.mie.smartvoiceassistant.model.WeatherInfo;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.weather.util.City;
import com.ralsadex.mie.smartvoiceassistant.weather.util.CityDB;
import com.ralsadex.mie.smartvoiceassistant.weather.util.GetWeatherThread;
import com.ralsadex.mie.smartvoiceassistant.weather.util.WeatherManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class WeatherView extends LinearLayout implements ISessionView{
	public static final String TAG = WeatherView.class.getSimpleName();

	private LayoutInflater mLayoutInflater = null;

	private TextView mLoadView = null;
	private LinearLayout mWeatherLayout = null;
	private TextView mCityNameView;
	private TextView mWeatherTempView;
	private ImageView mWeatherIcon;
	private ListView mWeatherListView;
	private WeatherAdapter mWeatherAdapter = null;
	private WeatherManager mWeatherManager = null;
	private CityDB mCityDB = null;
	private MyLocationManager mLocationManager = null;
	private City mSelectCity = null;

	/**
	 * Date in yyyy-MM-dd form, set by loadWeather before a fetch starts and compared against each
	 * WeatherInfo day once results arrive.
	 */
	private String mSelectDate = null;
	/**
	 * Set true when the selected date equals the first returned day; it switches the title and
	 * spoken text to the "today" wording instead of the weekday.
	 */
	private boolean mIsSelectToday = false;

	/**
	 * Backing list shared with mWeatherAdapter; showSuccessView appends to it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<WeatherInfo> mWeatherList = new ArrayList<WeatherInfo>();

	private Activity mActivity;
	private Context mContext;

	/**
	 * Receives the spoken summary as a message with code 1009.
	 */
	private Handler mSessionManagerHandler = null;

	public WeatherView(Context context, Handler sessionManageHandler) {
		super(context);
		// mActivity is null for a non-Activity context, yet it is used later for resources and the
		// failure toast.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		} else {
			mActivity = null;
		}
		mContext = context;
		mSessionManagerHandler = sessionManageHandler;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(VERTICAL);
		initWeatherView();
	}

	private void initWeatherView() {
		// Inflated without attaching (attachToRoot false) so that the single addView at the end of
		// this method adds it to this layout.
		View weatherView = mLayoutInflater.inflate(R.layout.weather_view,
				this, false);

		mLoadView = (TextView) weatherView.findViewById(R.id.loading);

		mWeatherLayout = (LinearLayout) weatherView
				.findViewById(R.id.weather_layout);
		mCityNameView = (TextView) weatherView.findViewById(R.id.city_name);
		mWeatherTempView = (TextView) weatherView
				.findViewById(R.id.weather_temperature);
		mWeatherIcon = (ImageView) weatherView.findViewById(R.id.weather_img);

		mWeatherListView = (ListView) weatherView.findViewById(R.id.weather_list);
		mWeatherAdapter = new WeatherAdapter(mContext, mWeatherList);
		mWeatherListView.setAdapter(mWeatherAdapter);

		mWeatherManager = new WeatherManager(mContext);
		// The same city database resolves both typed city names and the city reported by the
		// location fix.
		mCityDB = mWeatherManager.getCityDB();

		addView(weatherView);
	}

	/**
	 * A cityName of "CURRENT_CITY" switches to device location; any other value is looked up by
	 * name.
	 */
	public void loadWeather(String cityName, String date) {
		mSelectDate = date;

		// The loading text stays visible and the result layout hidden until the handler gets a
		// reply.
		mLoadView.setVisibility(View.VISIBLE);
		mWeatherLayout.setVisibility(View.GONE);

		if (cityName.equals("CURRENT_CITY")) {
			mLocationManager = new MyLocationManager(mContext, mBDLocationListener);
			mLocationManager.start();
		} else {
		    UmengHelper.AnalyticsAction("weather_city");
			mSelectCity = mCityDB.getCity(cityName);
			new GetWeatherThread(mContext, mWeatherViewHandler, mSelectCity).start();
		}
	}

	BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS, cached and network fixes count as a position; other types show a toast,
			// and the manager is stopped only in the success branch.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeCacheLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {

				mSelectCity = mCityDB.getCity(location.getCity());
				new GetWeatherThread(mContext, mWeatherViewHandler,
						mSelectCity).start();

				// Stopping after the first usable fix keeps later fixes from starting more weather
				// fetches.
				mLocationManager.stop();

			} else {
				Log.e(TAG, "location is fail");
				UmengHelper.AnalyticsAction("map_loc_fail");
				Toast.makeText(mActivity, "定位失败", Toast.LENGTH_SHORT).show();

			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mWeatherViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 4001 carries an ArrayList of WeatherInfo in obj; 1024 and 4002 only replace the
			// loading text with the failure string.
			switch (msg.what) {

			case 4001:
				Log.e("xcsu", "handler is success");
				@SuppressWarnings("unchecked")
				ArrayList<WeatherInfo> weatherList = (ArrayList<WeatherInfo>) msg.obj;

				showSuccessView(weatherList);

				break;

			case 1024:
			case 4002:
				mLoadView.setText(mActivity.getResources().getString(
						R.string.weather_view_select_date_fail));

				break;
			}
		}
	};

	/**
	 * Returns the sign of date1 against date2: negative if earlier, zero if the same day, positive
	 * if later. A parse failure returns -1, which reads the same as an earlier date1.
	 */
	private int compareDate(String date1, String date2) {
		int compareResult = -1;

		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			// c1 holds date2 and c2 holds date1, so c2.compareTo(c1) gives date1's position
			// relative to date2.
			c1.setTime(formatter.parse(date2));
			c2.setTime(formatter.parse(date1));
			/**
			 * 使用compareTo相关函数完成比较，如果位于给定 Calendar 之前，则返回一个负数；如果是一个相等的时间点，则返回零;
			 * 如果位于给定 Calendar 之后，则返回一个正数
			 */
			compareResult = c2.compareTo(c1);
		} catch (ParseException e) {
			e.printStackTrace();
			NLog.e(TAG, e);
		}

		return compareResult;
	}

	/**
	 * Example with five days returned: a selected date equal to the third day compares positive to
	 * the first and negative to the last. The loop then picks index 2, and the title uses that
	 * day's weekday.
	 */
	private void showSuccessView(ArrayList<WeatherInfo> list){
		if (list.size() <= 0) {
			mLoadView.setText(mActivity.getResources().getString(
					R.string.weather_view_select_date_fail));
		} else {
			NLog.e(TAG, "weather list not null");
			mWeatherList.addAll(list);
			mWeatherAdapter.notifyDataSetChanged();

			WeatherInfo currentInfo = new WeatherInfo();

			int compare = compareDate(mSelectDate, list.get(0).getDay());

			String msg = "";

			if (compare >= 0) {

				if (compare == 0) {
					mIsSelectToday = true;
				} else {
					// The selected date is after the first day, so it must also be no later than
					// the last day or the "too large" text is shown.
					if (compareDate(mSelectDate, list.get(list.size() - 1).getDay()) > 0) {
						NLog.e(TAG, "select date is small in weather");
						mLoadView.setText(mActivity.getResources().getString(
								R.string.weather_view_select_date_large));

						return;
					}
				}

				// Stops at the first entry whose day matches the selected date exactly.
				for (int i = 0; i < list.size(); i++) {
					if (compareDate(mSelectDate, list.get(i).getDay()) == 0) {
						currentInfo = list.get(i);
						break;
					}
				}

				if (currentInfo != null) {
					mCityNameView.setText(currentInfo.getCity());

					mWeatherTempView.setText(currentInfo.getTemp());

					mWeatherIcon
							.setImageResource(currentInfo.getWeatherIcon());

					// The spoken text is built as city plus "today" or the weekday; sendTTS then
					// appends the weather and temperature.
					msg += currentInfo.getCity();

					String title = "";

					if (mIsSelectToday) {
						title = String.format(mActivity.getResources().getString(
								R.string.weather_view_tittle), mActivity
								.getResources().getString(
										R.string.weather_view_item_today));
						msg += mActivity.getResources().getString(
								R.string.weather_view_item_today);
					} else {
						title = String.format(mActivity.getResources().getString(
								R.string.weather_view_tittle), currentInfo
								.getWeek());

						msg += currentInfo.getWeek();
					}

					sendTTS(currentInfo, msg);

					// The loading text view is reused as the title once data is shown.
					mLoadView.setText(title);
					mWeatherLayout.setVisibility(View.VISIBLE);
				} else {
					mLoadView
							.setText(mActivity.getResources().getString(
									R.string.weather_view_select_date_fail));
				}

			} else {
				// The selected date is earlier than the first returned day.
				NLog.e(TAG, "select date is small in weather");
				mLoadView.setText(mActivity.getResources().getString(
						R.string.weather_view_select_date_small));

			}
		}
	}

	/**
	 * Rewrites the temperature for speech: "15℃/22℃" becomes "15摄氏度到22摄氏度", so the unit symbol and
	 * slash are read aloud as words.
	 */
	private void sendTTS(WeatherInfo weatherInfo, String msg) {
		msg += "天气" + weatherInfo.getWeather();
		
		String temp = weatherInfo.getTemp();
		
		temp = temp.replace("℃", "摄氏度");
		temp = temp.replace("/", "到");
		
		msg += temp;
		// 1009: play the text as TTS in the session manager
		Message msgTts = mSessionManagerHandler
				.obtainMessage(1009);
		msgTts.obj = msg;

		mSessionManagerHandler.sendMessage(msgTts);
	}

	/**
	 * Does nothing, so a pending location lookup or weather thread is not cancelled here.
	 */
	@Override
	public void release() {

	}

	/**
	 * Returns false, and isTemporary below does too; add is a no-op.
	 */
	@Override
	public boolean isOnly() {
		return false;
	}

	@Override
	public void add() {
	}

	@Override
	public boolean isTemporary() {
		return false;
	}
}
