/*
 * Shows a two-button confirmation dialog from the reset_dlg layout and sends each button press to
 * an optional caller listener before the dialog closes itself.
 */
package com.ralsadex.mie.smartvoiceassistant.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.mie.smartvoiceassistant.R;

public class ResetDialog extends Dialog implements android.view.View.OnClickListener {
	
	public ResetDialog(Context context) {
		super(context);
	}

	public ResetDialog(Context context, int theme) {
		super(context, theme);
	}

	View.OnClickListener commit;
	View.OnClickListener cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_dlg);
		
		findViewById(R.id.reset_cancel).setOnClickListener(this);
		findViewById(R.id.reset_ok).setOnClickListener(this);
	}

	public void setCommitOnClick(View.OnClickListener onClickListener) {
		commit = onClickListener;
	}

	public void setCancelOnClick(View.OnClickListener onClickListener) {
		cancel = onClickListener;
	}

	@Override
	public void onClick(View v) {
		// The listeners are read at click time, so they may be set before or after the dialog is
		// shown. A null listener is skipped, but either button still dismisses the dialog, and the
		// caller's listener runs before dismiss.
		if(v.getId() == R.id.reset_cancel){
			if (cancel != null) {
				cancel.onClick(v);
			}
			dismiss();
		}
		else if(v.getId() == R.id.reset_ok){
			if (commit != null) {
				commit.onClick(v);
			}
			
			dismiss();
		}
		
	}
}
