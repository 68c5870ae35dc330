/*
 * Lets an update manager running on a background thread ask the user about a new version and
 * receive the answer as a return value, while every dialog is built and shown on the main thread.
 * Each public call posts a message to UIHandler on the main looper. confirmUpdate then blocks in
 * waitConfirm until notifyConfirm sets mConfirmed. That happens when the confirm dialog is
 * dismissed, when no activity is in front, or through cancel(). The remaining messages show or
 * close the checking, latest-version and error dialogs in the current top activity.
 */
package com.ralsadex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralsadex.base.dialog.LoadingDialog;
import com.ralsadex.base.dialog.VersionLatestDialog;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.UpdateConfirmer;
import com.ralsadex.update.R;

import java.text.NumberFormat;

/**
 * 双重角色。对于UI而言，是更新结果处理与交互维护的控制类；对于Updatemanager而言，是UI更新交互的接口实现类。
 * 
 * 
 */
public class DialogUpdateConfirmer implements UpdateConfirmer {

	/**
	 * Message codes for UIHandler; each tip method posts one so the dialog work runs on the main
	 * looper whatever thread calls it.
	 */
	private static final int MSG_CONFIRM = 1;
	Handler mHandler;
	private boolean mCancelled;

	// 1: declined / no answer, 2: cancelled, 3: accepted
	private int mConfirmResult = UC_ERROR_DISAGREE;


	/**
	 * Set by notifyConfirm and polled by waitConfirm; volatile so the waiting thread sees a write
	 * made on the main thread, and reset at the start of every confirmUpdate.
	 */
	private volatile boolean mConfirmed;
	/**
	 * Non-null only while the confirm dialog is live; cancel() uses it to choose between
	 * cancelling the dialog, whose dismiss listener then releases the waiter, and releasing the
	 * waiter itself.
	 */
	Dialog mConfirmDialog;

	Context mContext;

	public DialogUpdateConfirmer(Context context) {
		mContext = context;
		mHandler = new UIHandler(Looper.getMainLooper());
	}

	/**
	 * Must be called off the main thread: it queues MSG_CONFIRM on the main looper and then blocks
	 * until that dialog ends, so a main-thread caller would wait on work queued behind itself. The
	 * resets make each call start from a declined answer.
	 */
	@Override
	public int confirmUpdate(NewVersionInfo version) {
		mCancelled = false;
		mConfirmed = false;
		mConfirmResult = UC_ERROR_DISAGREE;
		Message msg = mHandler.obtainMessage(MSG_CONFIRM, version);
		mHandler.sendMessage(msg);
		waitConfirm();
		return mConfirmResult;
	}

	private static final int MSG_LATESET = 2;
	@Override
	public void tipLatest() {
		Message message=mHandler.obtainMessage(MSG_LATESET);
		mHandler.sendMessage(message);
	}

	private static final int MSG_ERROR = 5;
	@Override
	public void tipErrorMessage(String err) {
		Message message=mHandler.obtainMessage(MSG_ERROR);
		message.obj=err;
		mHandler.sendMessage(message);
	}	
	
	Dialog mLoadingDialog;
	private static final int MSG_LOADING = 3;
	@Override
	public void tipCheckingUpdate() {
		Message msg=mHandler.obtainMessage(MSG_LOADING);
		mHandler.sendMessage(msg);		
	}

	private static final int MSG_CANCELDIALOG = 4;
	@Override
	public void cancelLoadingTip() {
		Message msg=mHandler.obtainMessage(MSG_CANCELDIALOG);
		mHandler.sendMessage(msg);		
	}

	private class UIHandler extends Handler {
		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CONFIRM) {
				NewVersionInfo version = (NewVersionInfo) msg.obj;
				showConfirmDialog(version);
			} else if (msg.what == MSG_LATESET) {
				showNewestDialog();
			}else if(msg.what==MSG_LOADING){
				showLoadingDialog();
			}else if(msg.what==MSG_CANCELDIALOG){
				cancelLoadingDialog();
			}else if(msg.what==MSG_ERROR){
				// A null message object is shown as an empty error text.
				String err="";
				if(msg.obj!=null){
					err=msg.obj.toString();
				}
				showErrorTipDialog(err);				
			} 
		}
	}
	

	// Blocks the calling thread until the confirm dialog is answered or dismissed
	private synchronized void waitConfirm() {
		// wait(100) makes the loop re-check mConfirmed every 100 ms even if a notify is missed; an
		// interrupt ends waiting early, and confirmUpdate returns whatever result is set by then.
		while (!mConfirmed) {
			try {
				wait(100);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private synchronized void notifyConfirm() {
		mConfirmed = true;
		notify();
	}
	

	@Override
	public void cancel() {
		// The result is set before the dialog is cancelled so the dismiss path releases the waiter
		// with the cancel code; with no dialog yet, the waiter is released here and
		// showConfirmDialog later sees mCancelled.
		mConfirmResult = UC_ERROR_CANCEL;
		mCancelled = true;
		if (mConfirmDialog != null) {
			mConfirmDialog.cancel();
		} else {
			notifyConfirm();
		}
	}
	

	private void showConfirmDialog(NewVersionInfo version) {
		Context topContext = BaseActivity.topActivity();
		// With no activity in front there is nowhere to show the dialog, so the waiter is released
		// at once with the declined default.
		if (topContext == null) {
			notifyConfirm();
			return;

		} else {
			if (mCancelled) {
				return;
			}

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only records the choice; confirmUpdate reads it after the dialog is
					// dismissed and the dismiss listener releases the waiter.
					if (DialogInterface.BUTTON_POSITIVE == which) {
						mConfirmResult = UC_ERROR_AGREE;
					} else if (DialogInterface.BUTTON_NEGATIVE == which) {
						mConfirmResult = UC_ERROR_DISAGREE;
					}

				}
			};

			Dialog dialog = getCustomDialog(version, topContext, listener);

			if (dialog == null) {
				dialog = getDefaultDialog(version, topContext, listener);
			}
			
			// In forced mode the back key cannot cancel the dialog, so only its buttons end it.
			if (version.updateMode==NewVersionInfo.UPDATE_MODE_FORCE) {
				dialog.setCancelable(false);
			}else{
				dialog.setCancelable(true);
			}

			// cancel() may arrive while the dialog is being built; mConfirmDialog was still null
			// then, so cancel() already released the waiter and this dialog is simply dropped
			// without a dismiss listener.
			if (mCancelled) {
				dialog.dismiss();
			} else {

				// 处理消失
				DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						mConfirmDialog = null;
						notifyConfirm();
					}

				};
				dialog.setOnDismissListener(onDismissListener);
				mConfirmDialog = dialog;
			}
		}
	}

	/**
	 * Returns null, so showConfirmDialog falls back to getDefaultDialog.
	 */
	public CustomDialog getCustomDialog(NewVersionInfo version,
			Context topContext, DialogInterface.OnClickListener listener) {
		return null;
		
	}

	private Dialog getDefaultDialog(NewVersionInfo version,
			Context topContext,
			DialogInterface.OnClickListener listener) {
		String msg;
		if (version.updateMode==NewVersionInfo.UPDATE_MODE_FORCE) {			
			msg = topContext
					.getString(R.string.update_notification_tips);
		} else {
			String tips = topContext
					.getString(R.string.update_ask_tip);
			String version_detail=new StringBuilder(String.valueOf(version.versionName))
					.append("(")
					.append(transferToM(version.sizeInByte))
					.append("M)?").toString();			
			// Every "?" in the tip text is replaced by the version detail; for example versionName
			// 2.1 with sizeInByte "1572864" gives "2.1(1.5M)?".
			msg = tips.replace("?",version_detail);
		}
		Dialog dialog = CustomAlertDialog
				.showDialog(topContext,
						R.string.update_notification_title,
						0, msg,
						R.string.update,
						R.string.try_later, listener);
		return dialog;
	}
	/**将Byte转换为M*/
	private String transferToM(String byte_str){
		// Divides by 1024 twice and keeps at most two fraction digits in the default locale's
		// number format: "10485760" gives "10", "1572864" gives "1.5"; text that does not parse is
		// returned unchanged.
		String m_str=byte_str;
		try {
			float byte_num=Float.parseFloat(byte_str);
			byte_num=byte_num/1024/1024;
			NumberFormat nFormat=NumberFormat.getNumberInstance();
			nFormat.setMaximumFractionDigits(2);		
			m_str=nFormat.format(byte_num);
		} catch (NumberFormatException e) {
		}
		return m_str;
	}

	/** 提示没有更新*/
	private void showNewestDialog() {
		// Like the error and loading tips, nothing is shown when no activity is in front.
		Context topContext = BaseActivity.topActivity();
		if (topContext == null) {
			return;
		} else {
			Dialog dialog = getCustomLatestDialog(topContext);

			if (dialog == null) {
				dialog = getDefaultNewestDialog(topContext);
			}
			
			dialog.show();
		}
	}
	private VersionLatestDialog getDefaultNewestDialog(Context topContext) {
		VersionLatestDialog dialog = new VersionLatestDialog(topContext);
		dialog.setMessage(R.string.update_no_need);
		return dialog;
	}
	protected Dialog getCustomLatestDialog(Context topContext) {
		return null;
	}
	
	/** 提示错误信息*/
	private void showErrorTipDialog(String err_mes) {
		Context topContext = BaseActivity.topActivity();
		if (topContext == null) {
			return;
		} else {
			Dialog dialog = getCustomTipDialog(topContext,err_mes);
			if (dialog == null) {
				dialog = getDefaultTipDialog(topContext,err_mes);
			}
			
			dialog.show();
		}
	}
	private VersionLatestDialog getDefaultTipDialog(Context topContext,String err_mes) {
		VersionLatestDialog dialog = new VersionLatestDialog(topContext);
		dialog.setMessage(err_mes);
		return dialog;
	}
	protected Dialog getCustomTipDialog(Context topContext,String err_mes) {
		return null;
	}	
	
	/** 显示Loading框*/
	private void showLoadingDialog() {
		Context topContext = BaseActivity.topActivity();
		if (topContext == null) {
			return;
		} else {
			Dialog dialog = getCustomLoadingDialog(topContext);
		
			if (dialog == null) {
				dialog = getDefaultLoadingDialog(topContext);
			}
			// Records the activity the loading dialog belongs to, so cancelLoadingDialog can tell
			// whether that activity is still in front.
			dialog.setOwnerActivity(BaseActivity.topActivity());
			dialog.show();
			mLoadingDialog=dialog;
		}
	}	
	private Dialog getDefaultLoadingDialog(Context topContext) {
		LoadingDialog dialog=new LoadingDialog(topContext);
		dialog.setMessage(R.string.check_new);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	protected Dialog getCustomLoadingDialog(Context topContext) {
		return null;
	}
	
	private void cancelLoadingDialog() {
		// Cancels only when the dialog is still showing and its owner is the very activity object
		// now in front; otherwise the dialog is left as it is.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()
				&& (mLoadingDialog.getOwnerActivity() == BaseActivity.topActivity())) {
			mLoadingDialog.cancel();
		}
	}

}
