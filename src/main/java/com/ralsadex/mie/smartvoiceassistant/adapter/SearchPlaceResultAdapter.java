/*
 * Shows a list of Location values as list rows: getView reuses a recycled row when one is offered,
 * otherwise inflates the item layout, then writes the name and address of the location at that
 * position. The adapter reads the caller's list directly, so that list's size decides how many
 * rows there are.
 */
package com.ralsadex.mie.smartvoiceassistant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.model.Location;

import java.util.ArrayList;

/**
 * Rows of the place search result list: name and address. Row clicks are handled by the list's
 * owner.
 */
public class SearchPlaceResultAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<Location> mLocationList;

	public SearchPlaceResultAdapter(Activity activity, ArrayList<Location> locationList) {
		mActivity = activity;
		mLocationList = locationList;
	}

	@Override
	public int getCount() {
		return mLocationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLocationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so an id changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_place_result_item, parent, false);
		}
		Location location = mLocationList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(location.getName());
		((TextView) convertView.findViewById(R.id.address)).setText(location.getAddress());
		return convertView;
	}
}
