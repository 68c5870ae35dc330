/*
 * Loading dialog with one message line, inflated from layout_loading in the constructor.
 */
package com.ralsadex.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralsadex.update.R;

/**
 * 转圈等待框，带一行提示文字
 */
public class LoadingDialog extends Dialog {

	private TextView mMessageView;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.layout_loading);
		mMessageView = (TextView) findViewById(R.id.tv_msg);
	}

	public void setMessage(int resId) {
		// Takes a string resource id, not a plain string.
		mMessageView.setText(resId);
	}
}
