/*
 * Message dialog with a single button. The button only dismisses it, and a touch outside cancels
 * it as well.
 */
package com.ralsadex.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.update.R;

/**
 * 提示框：一行文字和一个确定按钮，用于“已是最新版本”和错误提示
 */
public class VersionLatestDialog extends Dialog {

	private TextView mMessageView;

	public VersionLatestDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		setContentView(R.layout.layout_newest);
		mMessageView = (TextView) findViewById(R.id.tv_msg);
		// dialog_button2 is the only button wired, and it does nothing but dismiss.
		findViewById(R.id.dialog_button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
	}

	public void setMessage(int resId) {
		mMessageView.setText(resId);
	}

	/**
	 * Overload for text that is already resolved, such as an error message built at run time.
	 */
	public void setMessage(String msg) {
		mMessageView.setText(msg);
	}
}
