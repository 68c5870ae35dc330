/*
 * Shows a splash layout and, after a one-second delay, moves on to the guide or main screen and
 * finishes. The first launch goes to GuideActivity and records "key_used" so later launches open
 * MainActivity directly. AllowDialog is a consent dialog whose OK button runs the commit callback
 * and stores "allow_access" as true when its checkbox is ticked, while cancel runs the cancel
 * callback; both buttons dismiss it.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.R;

public class SplashActivity extends TBaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				PrefsUtils.loadPrefBoolean(SplashActivity.this, "allow_access", false);
				// 始终直接进入，不弹出授权对话框
				boolean allow = true;
				if (allow) {
					gotoEntry();
				}else{
					AllowDialog dlg = new AllowDialog(SplashActivity.this,R.style.CustomProgressDialog);
					dlg.setCancelOnClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dlg.setCommitOnClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoEntry();
						}
					});
					
					dlg.setCancelable(false);
					dlg.show();
				}
			}
		}, 1000);
	}

	private void gotoEntry() {
		// Set on every entry, before either screen is started.
		MainApplication.mContactChange = true;
		// Absent on first launch, so the guide opens; the flag is saved after that start, so the
		// next launch goes to the main screen.
		boolean isUsed = PrefsUtils.loadPrefBoolean(this, "key_used",false);
		if (isUsed) {
			Intent in = new Intent(this, MainActivity.class);
			startActivity(in);
		}else{
			Intent in = new Intent(this, GuideActivity.class);
			startActivity(in);
			PrefsUtils.savePrefBoolean(this,"key_used",true);
		}
		// Removes the splash from the back stack in both cases.
		finish();
	}

	/**
	 * Inner, non-static class so it can write preferences through SplashActivity.this.
	 */
	public class AllowDialog extends Dialog implements android.view.View.OnClickListener{
		private CheckBox cb;
		
		public AllowDialog(Context context) {
			super(context);
		}
		
		public AllowDialog(Context context,int theme) {
			super(context,theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.allow_dlg);
			cb = (CheckBox)findViewById(R.id.cb);
			findViewById(R.id.reset_cancel).setOnClickListener(this);
			findViewById(R.id.reset_ok).setOnClickListener(this);
		}
		
		View.OnClickListener commit;
		View.OnClickListener cancel;

		public void setCommitOnClick(View.OnClickListener onClickListener){
			this.commit = onClickListener;
		}
		
		public void setCancelOnClick(View.OnClickListener onClickListener){
			this.cancel = onClickListener;
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.reset_cancel) {
				if (cancel != null) {
					cancel.onClick(v);
				}
				dismiss();
			}else if (v.getId() == R.id.reset_ok) {
				if(commit != null){
					commit.onClick(v);
				}
				if (cb.isChecked()) {
					PrefsUtils.savePrefBoolean(SplashActivity.this,"allow_access",true);
				}
				dismiss();
			}
		}
	}
}
