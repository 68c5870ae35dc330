/*
 * Builds the dialog from a fixed theme and layout and centres it in its window.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.ralsadex.mie.smartvoiceassistant.R;

/**
 * Modal progress dialog shown while a place search runs. The back key closes it, so a search
 * that never answers cannot lock the screen.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.loading_dialog);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Only touches outside the dialog are blocked; cancelable keeps the Dialog default, which
		// lets the back key close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
