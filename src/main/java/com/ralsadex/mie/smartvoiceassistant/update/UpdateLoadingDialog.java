/*
 * Builds a centered progress dialog that cannot be cancelled, through createDialog. Callers can
 * change its text or hide its progress bar afterwards.
 */
package com.ralsadex.mie.smartvoiceassistant.update;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsadex.mie.smartvoiceassistant.R;

public class UpdateLoadingDialog extends Dialog {

	public UpdateLoadingDialog(Context context) {
		super(context);
	}

	public UpdateLoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds only the most recent dialog made by createDialog; each call replaces it.
	 */
	private static UpdateLoadingDialog customProgressDialog = null;

	public static UpdateLoadingDialog createDialog(Context context) {
		customProgressDialog = new UpdateLoadingDialog(context, R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.update_loading_dlg);
		customProgressDialog.getWindow().getAttributes().gravity = android.view.Gravity.CENTER;
		// With cancelable set to false, the back key does not close the dialog, so the caller must
		// dismiss it.
		customProgressDialog.setCancelable(false);

		return customProgressDialog;
	}

	public void setMessage(String strMessage) {
		// Relies on the content view set in createDialog. A dialog built with a constructor alone
		// has no tv_dlg view, so findViewById returns null here.
		TextView tvMsg = (TextView) findViewById(R.id.tv_dlg);
		tvMsg.setText(strMessage);
	}

	public void setMessage(int resId) {
		TextView tvMsg = (TextView) findViewById(R.id.tv_dlg);
		tvMsg.setText(resId);
	}
	
	public void setProgressDisappear(){
		ProgressBar updateProgress = (ProgressBar) findViewById(R.id.update_progress);
		updateProgress.setVisibility(View.GONE);
	}
}
