/*
 * A themed dialog that shows the net_dlg layout, where the ok_bt button dismisses it.
 */
package com.ralsadex.mie.smartvoiceassistant.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.mie.smartvoiceassistant.R;

/**
 * Tells the user there is no network; OK closes it.
 */
public class NetDialog extends Dialog implements View.OnClickListener {

	public NetDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_dlg);
		// Only the OK button is given this listener, so onClick dismisses no matter which view it
		// receives.
		findViewById(R.id.ok_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
