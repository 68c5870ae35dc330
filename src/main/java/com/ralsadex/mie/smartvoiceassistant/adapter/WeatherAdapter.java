/*
 * Binds a list of WeatherInfo values to forecast rows. It inflates the row layout only when no
 * recycled view is offered, then overwrites all three text fields, so a reused row never keeps
 * another day's text.
 */
package com.ralsadex.mie.smartvoiceassistant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.model.WeatherInfo;

import java.util.ArrayList;

/**
 * One row a forecast day: weekday, date, and weather with temperature beside the day's icon.
 */
public class WeatherAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<WeatherInfo> mList;

	public WeatherAdapter(Context context, ArrayList<WeatherInfo> list) {
		// The inflater is fetched once here and reused for every new row.
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.weather_view_item, parent, false);
		}
		WeatherInfo info = mList.get(position);
		((TextView) convertView.findViewById(R.id.week)).setText(info.getWeek());
		((TextView) convertView.findViewById(R.id.weather_today)).setText(info.getDay());
		TextView detail = (TextView) convertView.findViewById(R.id.weather_detail);
		// Weather and temperature share one field, joined by two spaces.
		detail.setText(info.getWeather() + "  " + info.getTemp());
		// The icon resource goes to the left of the text; the zeros leave the other three sides
		// without a drawable.
		detail.setCompoundDrawablesWithIntrinsicBounds(info.getWeatherIcon(), 0, 0, 0);
		return convertView;
	}
}
