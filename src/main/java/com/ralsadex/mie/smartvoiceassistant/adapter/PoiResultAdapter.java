/*
 * Binds Location rows of the POI list and wires two buttons on each row. Navigation sends message
 * 1025 carrying the row's Location to the session handler. Calling starts the dialer for a result
 * through the activity when there is one. The list is kept by reference, so changes to it show
 * after notifyDataSetChanged.
 */
package com.ralsadex.mie.smartvoiceassistant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.model.Location;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Rows of the POI result list: name, stars, price, street and distance, with a navigate action
 * (sends 1025 with the Location to the session handler) and a call action (dials the number, or
 * says there is none).
 */
public class PoiResultAdapter extends BaseAdapter {
	public static final String TAG = PoiResultAdapter.class.getSimpleName();

	private Activity mActivity;
	private ArrayList<Location> mLocationList;
	private Handler mSessionHandler;

	public PoiResultAdapter(Activity activity, ArrayList<Location> locationList, Handler sessionHandler) {
		mActivity = activity;
		mLocationList = locationList;
		mSessionHandler = sessionHandler;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		// Recycled rows are reused. Every field and both click listeners are set again below, so a
		// recycled row never shows or acts on the previous Location.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.poi_search_result_item, parent, false);
		}
		// Held final so the click listeners act on this row's Location. Prices use the pattern
		// "0.##" inside poi_view_pirce, so 12.5 shows as 12.5, 30.0 as 30, and 9.999 as 10.
		final Location location = mLocationList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(location.getName());
		((RatingBar) convertView.findViewById(R.id.star)).setRating(location.getStars());
		// A price of 0 means none is known, and no price is shown.
		((TextView) convertView.findViewById(R.id.pirce)).setText(location.getPrice() > 0 ? String.format(
				context.getResources().getString(R.string.poi_view_pirce),
				new DecimalFormat("0.##").format(location.getPrice())) : "");
		((TextView) convertView.findViewById(R.id.street)).setText(location.getStreet());
		((TextView) convertView.findViewById(R.id.distance)).setText(location.getDistance());

		convertView.findViewById(R.id.bd_navi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Message is built for each click, and the handler receives it on its own
				// looper with the Location in obj.
				Message msg = new Message();
				msg.what = 1025;
				msg.obj = location;
				mSessionHandler.sendMessage(msg);
			}
		});
		convertView.findViewById(R.id.call_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = location.getPhoneNum();
				// A null or empty number shows a toast and starts nothing.
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(context, R.string.poi_view_poi_phone_number_is_null, Toast.LENGTH_SHORT).show();
					return;
				}
				NLog.e(TAG, "call " + number);
				// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE
				// permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				// Started for a result so that the main screen resets when the call ends.
				if (mActivity != null) {
					mActivity.startActivityForResult(intent, MainActivity.REQUEST_CALL_ACT);
				} else {
					// A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity,
					// and no result comes back in that case.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
