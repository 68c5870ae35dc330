/*
 * Settings screen with rows for the voice prompt switch, a manual update check, factory reset and
 * default route places. The checkbox mirrors the "Key_Enable_TTS" preference, which is read on
 * create with a default of true and written on each click. A confirmed reset sets that preference
 * back to true and clears the stored home and company addresses and coordinates. The version row
 * shows the app version name or "unknow" when it cannot be read.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.update.ResetDialog;
import com.ralsadex.mie.smartvoiceassistant.util.SmartSharedPreferences;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

public class SettingsActivity extends TBaseActivity implements View.OnClickListener{
	private RelativeLayout mSwitchVoice;
	private RelativeLayout mUpdateVersion;
	private RelativeLayout mFactoryReset;
	private CheckBox mVoiceSwitch;
	private RelativeLayout mSettingRouteLine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initView();
	}
	
	private void initView(){
		mSwitchVoice = (RelativeLayout)findViewById(R.id.rl_switch_voice);
		mUpdateVersion = (RelativeLayout)findViewById(R.id.rl_update_version);
		mFactoryReset = (RelativeLayout)findViewById(R.id.rl_factory_reset);
		mVoiceSwitch = (CheckBox)findViewById(R.id.checkbox_voice_switch);
		mSettingRouteLine = (RelativeLayout)findViewById(R.id.rl_setting_route_line);
		
		mSwitchVoice.setOnClickListener(this);
		mUpdateVersion.setOnClickListener(this);
		mFactoryReset.setOnClickListener(this);
		mVoiceSwitch.setOnClickListener(this);
		mSettingRouteLine.setOnClickListener(this);
		
        // Never-saved state counts as enabled.
        mVoiceSwitch.setChecked(PrefsUtils.loadPrefBoolean(SHContext.getInstance().getApplicationContext(), "Key_Enable_TTS", true));
       
        TextView tv_version = (TextView)findViewById(R.id.tv_update_version);
        String version = "unknow";
        // Any failure reading the version keeps the "unknow" placeholder.
        try {
			version = Util.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_version.setText(version);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.checkbox_voice_switch:
			// A CheckBox toggles before its click listener runs, so isChecked is already the new
			// state.
			PrefsUtils.savePrefBoolean(SHContext.getInstance().getApplicationContext(), "Key_Enable_TTS", mVoiceSwitch.isChecked());
			break;
		case R.id.rl_update_version:
			UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL);
			break;
		case R.id.rl_switch_voice:
			
			break;
		case R.id.rl_factory_reset:
			// The reset runs only from the dialog's commit button; closing it any other way
			// changes nothing.
			ResetDialog dialog = new ResetDialog(this, R.style.CustomProgressDialog);
			dialog.setCommitOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initSettings();
				}
			});
			dialog.show();
			break;
		case R.id.rl_setting_route_line:
			Intent intent = new Intent(this,SetDefaultPlaceActivity.class);
			// The extra is passed as false when the screen is opened from settings.
			intent.putExtra("com.set.is.form.gocompanyview", false);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Writes true and then reloads, so the checkbox matches what is stored; addresses become null
	 * and coordinates 0.
	 */
	private void initSettings() {
		PrefsUtils.savePrefBoolean(SHContext.getInstance().getApplicationContext(), "Key_Enable_TTS", true);
        mVoiceSwitch.setChecked(PrefsUtils.loadPrefBoolean(SHContext.getInstance().getApplicationContext(), "Key_Enable_TTS", true));
        SmartSharedPreferences.getInstance().setHomeAddress(this,null);
    	SmartSharedPreferences.getInstance().setHomeLatitude(this,0);
    	SmartSharedPreferences.getInstance().setHomeLongitude(this,0);
    	SmartSharedPreferences.getInstance().setCompanyAddress(this,null);
    	SmartSharedPreferences.getInstance().setCompanyLatitude(this,0);
    	SmartSharedPreferences.getInstance().setCompanyLongitude(this,0);
	}
}
