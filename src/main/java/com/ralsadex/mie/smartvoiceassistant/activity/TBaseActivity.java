/*
 * Base for the app's activities: it hides the title bar, registers each instance with AppManager
 * on create and removes it on destroy. Between onResume and onPause it reports the activity as
 * visible. Each resume re-registers the media button receiver, and Umeng analytics gets resume and
 * pause events.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.os.Bundle;
import android.view.Window;

import com.ralsadex.base.BaseActivity;
import com.ralsadex.mie.smartvoiceassistant.ACUncaughtExceptionHandler;
import com.ralsadex.mie.smartvoiceassistant.AppManager;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.music.MediaButtonReceiver;
import com.umeng.analytics.MobclickAgent;

public class TBaseActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this runs before super and
		// before any subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// getClass gives the concrete subclass, not TBaseActivity.
		ACUncaughtExceptionHandler.setContextActivity(getClass());
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * True from onResume until onPause; isVisible returns it.
	 */
	private boolean mVisible;
	@Override
	protected boolean isVisible() {
		return mVisible;
	}

	@Override
	protected void onResume(){
		super.onResume();
		mVisible = true;
		MediaButtonReceiver.registerMediaButton(SHContext.getInstance().getApplicationContext());
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mVisible = false;
        MobclickAgent.onPause(this);
	}

}
