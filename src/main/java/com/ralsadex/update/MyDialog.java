/*
 * Sets up the dialog_alert_custom layout as an update prompt with only a title and two buttons: it
 * hides the icon, the gap and both content areas, and wires both buttons to this dialog's onClick.
 */
package com.ralsadex.update;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.base.CustomDialog;

/**
 * 自定义的更新确认框：标题和“立即更新”“以后再说”两个按钮
 */
public class MyDialog extends CustomDialog {

	public MyDialog(Context context, OnClickListener listener) {
		super(context, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_custom);
		((TextView) findViewById(R.id.dialog_title_text)).setText(R.string.update_notification_title);
		findViewById(R.id.dialog_title_icon).setVisibility(View.GONE);
		findViewById(R.id.dialog_title_gap).setVisibility(View.GONE);
		findViewById(R.id.dialog_content_scroll_view).setVisibility(View.GONE);
		findViewById(R.id.dialog_custom_content).setVisibility(View.GONE);
		// dialog_button2 is the update button and dialog_button1 is the later button; onClick
		// depends on this id pairing.
		TextView positive = (TextView) findViewById(R.id.dialog_button2);
		positive.setText(R.string.update);
		positive.setOnClickListener(this);
		TextView negative = (TextView) findViewById(R.id.dialog_button1);
		negative.setText(R.string.try_later);
		negative.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are sent by view id to the inherited excuteUpdateEvent or cancelUpdateEvent; any
		// other id is ignored.
		if (v.getId() == R.id.dialog_button2) {
			excuteUpdateEvent();
		} else if (v.getId() == R.id.dialog_button1) {
			cancelUpdateEvent();
		}
	}
}
