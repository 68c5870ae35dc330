/*
 * Base for update dialogs whose subclasses decide which action runs. excuteUpdateEvent reports
 * BUTTON_POSITIVE and cancelUpdateEvent reports BUTTON_NEGATIVE to the listener given at
 * construction, and each then queues a dismiss message. The positive report goes through the
 * handler, so it runs before the dismiss on the handler's thread. The negative report is made
 * directly, before the dismiss is queued.
 */
package com.ralsadex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.ralsadex.update.R;

import java.lang.ref.WeakReference;

public abstract class CustomDialog extends Dialog implements View.OnClickListener {
	protected Window mWindow;
	Handler mHandler;
	OnClickListener listener;
	public CustomDialog(Context context,OnClickListener listener) {
		super(context, R.style.AlertDialogTheme);
		mWindow = getWindow();
		mHandler = new ButtonHandler(this,listener);
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

	}
	
	
	protected void excuteUpdateEvent(){
		
		mHandler.sendEmptyMessage(DialogInterface.BUTTON_POSITIVE);
		mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
				CustomDialog.this).sendToTarget();
	}
	
	protected void cancelUpdateEvent(){
		
		if(listener != null){
			listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
		
		mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
				CustomDialog.this).sendToTarget();
	}

	private static class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private static final int MSG_DISMISS_DIALOG = 1;
		OnClickListener listener;
		/**
		 * Held weakly so a queued message does not keep the dialog alive; the listener may then
		 * get null as the dialog.
		 */
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog,OnClickListener listener) {
			mDialog = new WeakReference<DialogInterface>(dialog);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Neutral and negative both reach the listener as BUTTON_NEGATIVE.
			case DialogInterface.BUTTON_NEUTRAL:
			case DialogInterface.BUTTON_NEGATIVE:
				if (null != listener) {
					listener.onClick(mDialog.get(),DialogInterface.BUTTON_NEGATIVE);
				}
				break;
			case DialogInterface.BUTTON_POSITIVE:
				if (null != listener) {
					listener.onClick(mDialog.get(),DialogInterface.BUTTON_POSITIVE);
				}
				break;
			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}
	}

}
