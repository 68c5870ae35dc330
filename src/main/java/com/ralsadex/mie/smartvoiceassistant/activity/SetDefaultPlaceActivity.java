/*
 * Edits the user's saved home and company places. It shows the stored addresses and, for each row,
 * starts SetSearchPlaceActivity with the row's action as "place_type". The chosen place comes back
 * as a broadcast with that same action, carrying address, latitude and longitude. On OK, each
 * place that was received has its coordinates converted with Util.bdToGCJ and stored through
 * SmartSharedPreferences as scaled integers, together with its address. If the screen was opened
 * from the go-home/company view, a notice broadcast is sent. The receiver is registered in
 * initViews and unregistered in onDestroy.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.util.SmartSharedPreferences;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

public class SetDefaultPlaceActivity extends TBaseActivity implements View.OnClickListener {

    public static final String TAG = SetDefaultPlaceActivity.class.getSimpleName();

    private Context mContext;
    private RelativeLayout mSettingHomeLayout;
    private RelativeLayout mSettingCompanyLayout;
    private Button mSettingOkBt;
    private Button mSettingCalBt;

    private TextView mCompanyAddressTextView;
    private TextView mHomeAddressTextView;

    private String mHomeAddress;
    private String mCompanyAddress;
    /**
     * A value of 0 means no place came back for that slot; saveAddressInfo skips a slot whose
     * latitude or longitude is 0.
     */
    private double mHomeLatitude;
    private double mHomeLongitude;
    private double mCompanyLatitude;
    private double mCompanyLongitude;

    private PlaceBroadcastReceiver mPlaceBroadcastReceiver;
    /**
     * Comes from the "com.set.is.form.gocompanyview" extra and decides only whether saving sends
     * the notice broadcast.
     */
    private boolean isFromGoHomeCompany = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_place);
        mContext = this;
        isFromGoHomeCompany = getIntent().getBooleanExtra("com.set.is.form.gocompanyview", false);
        initViews();
    }

    private void initViews() {
        mCompanyAddressTextView = (TextView) findViewById(R.id.company_address);
        // Shows the stored values, while the m* fields stay empty, so pressing OK without picking
        // anything leaves both places unchanged.
        mCompanyAddressTextView.setText(SmartSharedPreferences.getInstance().getCompanyAddress(mContext));
        mHomeAddressTextView = (TextView) findViewById(R.id.home_address);
        mHomeAddressTextView.setText(SmartSharedPreferences.getInstance().getHomeAddress(mContext));

        mSettingHomeLayout = (RelativeLayout) findViewById(R.id.setting_home_layout);
        mSettingHomeLayout.setOnClickListener(this);
        mSettingCompanyLayout = (RelativeLayout) findViewById(R.id.setting_company_layout);
        mSettingCompanyLayout.setOnClickListener(this);
        mSettingOkBt = (Button) findViewById(R.id.ok_bt);
        mSettingOkBt.setOnClickListener(this);
        mSettingCalBt = (Button) findViewById(R.id.cancel_bt);
        mSettingCalBt.setOnClickListener(this);

        // Placed last so the text views it updates already exist when a broadcast arrives.
        registerPlaceReceiver();
    }
    
    private void registerPlaceReceiver() {
        mPlaceBroadcastReceiver = new PlaceBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        // These strings also serve as the "place_type" values sent to the search screen, so one
        // string names both the request and its answer.
        filter.addAction("com.set.home.action");
        filter.addAction("com.set.company.action");
        mContext.registerReceiver(mPlaceBroadcastReceiver, filter);
    }
    
    public class PlaceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NLog.e(TAG, intent.getAction());
            if(action.equals("com.set.home.action")) {
                mHomeAddress = intent.getStringExtra("address");
                // A missing extra gives 0, which saveAddressInfo treats as no place chosen.
                mHomeLatitude = intent.getDoubleExtra("latitude", 0);
                mHomeLongitude = intent.getDoubleExtra("longitude", 0);
                mHomeAddressTextView.setText(mHomeAddress);
            } else if(action.equals("com.set.company.action")) {
                mCompanyAddress = intent.getStringExtra("address");
                mCompanyLatitude = intent.getDoubleExtra("latitude", 0);
                mCompanyLongitude = intent.getDoubleExtra("longitude", 0);
                mCompanyAddressTextView.setText(mCompanyAddress);
            }
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.setting_home_layout:
                intent = new Intent(this, SetSearchPlaceActivity.class);
                // Started without a result request; the choice returns through
                // PlaceBroadcastReceiver instead.
                intent.putExtra("place_type", "com.set.home.action");
                startActivity(intent);
                break;
            case R.id.setting_company_layout:
                intent = new Intent(this, SetSearchPlaceActivity.class);
                intent.putExtra("place_type", "com.set.company.action");
                startActivity(intent);
                break;
            case R.id.ok_bt:
                // Saving happens before finish; cancel skips it and drops any received places.
                saveAddressInfo();
                finish();
                break;
            case R.id.cancel_bt:
                finish();
                break;
            default:
                break;
        }

    }

    private void saveAddressInfo() {
        // Both values must be nonzero. If bdToGCJ returns null or a short array, the address is
        // still saved while the stored coordinates keep their old values.
        if(mHomeLatitude != 0 && mHomeLongitude != 0) {
            double gcjHome[] = Util.bdToGCJ(mHomeLatitude, mHomeLongitude);
            if(gcjHome != null && gcjHome.length > 1) {
                // The value is scaled to five decimal places and truncated by the int cast:
                // 39.915127 becomes 3991512. Even ±180 only reaches ±18000000, which fits an int.
                SmartSharedPreferences.getInstance().setHomeLatitude(mContext, (int) (gcjHome[0] * 100000));
                SmartSharedPreferences.getInstance().setHomeLongitude(mContext, (int) (gcjHome[1] * 100000));
            }
            SmartSharedPreferences.getInstance().setHomeAddress(mContext, mHomeAddress);
        }
        
        if(mCompanyLatitude != 0 && mCompanyLongitude != 0) {
            double gcjCompany[] = Util.bdToGCJ(mCompanyLatitude, mCompanyLongitude);
            if(gcjCompany != null && gcjCompany.length > 1) {
                SmartSharedPreferences.getInstance().setCompanyLatitude(mContext, (int) (gcjCompany[0] * 100000));
                SmartSharedPreferences.getInstance().setCompanyLongitude(mContext, (int) (gcjCompany[1] * 100000));
            }
            SmartSharedPreferences.getInstance().setCompanyAddress(mContext, mCompanyAddress);
        }
        
        // Only screens opened from the go-home/company view receive this notice.
        if(isFromGoHomeCompany) {
            sendPlaceBroadcast();
        }
    }

    private void sendPlaceBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.set.form.gohomecompanyview.action");
        sendBroadcast(intent);
    }
   
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerPlaceReceiver in initViews, so each instance removes the receiver it
        // added.
        mContext.unregisterReceiver(mPlaceBroadcastReceiver);
    }

}
