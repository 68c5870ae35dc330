/*
 * Handles a call intent. It shows the question, then handles control commands (cancel, confirm,
 * redial) before any lookup. Otherwise it resolves a spoken name against contacts, or uses a
 * spoken number, and answers in text and speech. For a resolved callee it saves the number under
 * "key_call_number" and adds a CallView whose OK and Cancel lead to okCall and cancelCall. The
 * number field and that pref link the steps: a later spoken "OK" reloads the saved number before
 * dialing.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;

import cn.gardario.common.util.LogUtil;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.model.KnowledgeMode;
import com.ralsadex.mie.smartvoiceassistant.util.Contact;
import com.ralsadex.mie.smartvoiceassistant.util.ContactEx;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.util.Util;
import com.ralsadex.mie.smartvoiceassistant.view.CallView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallSession extends SingleBaseSession {

	private static final String TAG = CallSession.class.getSimpleName();
	
	/**
	 * Holds the latest answer text, and is reset for each new lookup.
	 */
	String mAnswer = "";
	
	/**
	 * The number okCall dials. It can be set from the intent, the spoken digits, the chosen
	 * contact, the pref or the call log.
	 */
	String number = "";

	public CallSession(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);

		if (mText.equals("cn.gardario.call")) {
			addHelpHintView(mService);
		} else {

			UmengHelper.AnalyticsAction("call_session");
			
			//得到intent
			JSONObject intent = getJSONObject(mSemantic, "intent");
			//得到name
			String name = getJsonValue(intent, "name", "");
			//得到number
			number = getJsonValue(intent, "number", "");
			
			// When the error service gives no name, the raw text is tried as a contact name.
			if(TextUtils.isEmpty(name)&&mService.equalsIgnoreCase("cn.gardario.error")){
				name = mText;
			}
			

			if (TextUtils.isEmpty(mText)) {
				addQuestionViewText(
						KnowledgeMode.getHeadString(mContext, "cn.gardario.call"));
			} else {
				addQuestionViewText(mText);
			}
			
			// 确认拨打、取消拨打或重拨时，处理后直接返回
			if(isCallControl()){
				return;
			}
			
			mAnswer = "";
			boolean isNeedCall = false;
			
			// If Util.isNumber accepts the text, it becomes the number and the name is cleared, so
			// the contact branch is skipped.
			if (!TextUtils.isEmpty(mText) && Util.isNumber(mText)) {
				number = mText;
				name = "";
			}

			if (!TextUtils.isEmpty(name)) {

				// t is used only for the timing log below.
				long t = System.currentTimeMillis();
				
				List<Contact> phones = ContactEx.getInstance().getContactList(mContext);
				NLog.e(TAG, "start11"+ (System.currentTimeMillis() - t));
				
				ArrayList<Contact> result = ContactEx.search(name, phones);

				if (result.size() > 0) {
					Contact ret = result.get(0);
					
					// Among matches, the contact with the shortest non-empty pinyin wins. For
					// example, "lihua" (5) beats "lihuaming" (9). Empty pinyin is skipped, and
					// pinyin of 999 characters or more is never picked; when none is picked, the
					// first match is called.
					int len = 999;
					for (int i = 0; i < result.size(); i++) {
						String allPY = result.get(i).getPinyin();
						if(TextUtils.isEmpty(allPY)){
							continue;
						}
						if(allPY.length() < len){
							len = allPY.length();
							ret = result.get(i);
						}
					}

					// The stored contact name replaces the recognized name, so the answer shows
					// how the contact is saved.
					name = ret.getContactName();
					
					String format = SHContext.getInstance().getApplicationContext().getResources().getString(
							R.string.session_call_to);
					
					mAnswer = String.format(format,name);
					isNeedCall = true;
                  
					
					// The chosen contact's number overrides any number taken from the intent.
					number = ret.getPhoneNumber();
				} else {
					
					String format = SHContext.getInstance().getApplicationContext().getResources().getString(
							R.string.session_call_no_found);
					
					mAnswer = String.format(format, name );
					// An earlier call's card would still offer OK, now with no number.
					mSessionManagerHandler.sendEmptyMessage(2005);
				}

			} else if (!TextUtils.isEmpty(number)) {
				
				String format = SHContext.getInstance().getApplicationContext().getResources().getString(
						R.string.session_call_to_number);
				
				mAnswer = String.format(format, number);
				isNeedCall = true;
			} else {
				
				// Neither a name nor a number: name is empty here, so the not-found text is
				// formatted with an empty string.
				String format = SHContext.getInstance().getApplicationContext().getResources().getString(
						R.string.session_call_no_found);
				
				mAnswer = String.format(format, name );
				
				mSessionManagerHandler.sendEmptyMessage(2005);
			}
			addAnswerViewText(mAnswer);

			// The pref is written before the card appears, so a spoken "OK" handled by
			// isCallControl can find the number.
			if (isNeedCall) {
				PrefsUtils.savePrefString(mContext, "key_call_number",
						number);
				CallView view = new CallView(mContext);
				view.setListener(mCallContentViewListener);
				addAnswerView(view);
			}

			// Speech plays on every non-control path, including not found.
			playTTS(mAnswer);
		}
		
	}



	private CallView.ICallContentViewListener mCallContentViewListener = new CallView.ICallContentViewListener() {

		@Override
		public void onOk() {
			okCall();
		}

		@Override
		public void onCancel() {
			cancelCall();
		}

	};

	private void cancelCall() {
		UmengHelper.AnalyticsAction("call_cancel");
		// Sends the same 2005 message as the not-found paths.
		mSessionManagerHandler.sendEmptyMessage(2005);
		mAnswer = SHContext.getInstance().getApplicationContext().getString(R.string.session_call_cancel);
		addAnswerViewText(mAnswer);
		playTTS(mAnswer);
	}

	private void okCall() {
		UmengHelper.AnalyticsAction("call_ok");
		NLog.e(TAG, "call:%s", number);
		// An empty number gives the URI "tel:".
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// 在Activity中使用startActivityForResult
        if (mContext != null) {
            // An Activity starts the call for a result with REQUEST_CALL_ACT. Other contexts need
            // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
            // outside an Activity.
            if (mContext instanceof Activity){
                ((Activity) mContext).startActivityForResult(i, MainActivity.REQUEST_CALL_ACT);
            }else {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        } else {
            LogUtil.e(TAG, "call onOk context is null...");
        }
	}
	
	/**
	 * Holds one call-log row; name can be null when the log has no cached name.
	 */
	private class ContactLog{
		String name;
		String number;
	}
	
	private boolean isCallControl(){
		
		// Only the setting service carries control commands; every other service goes on to the
		// normal lookup.
		if(mService.equals("cn.gardario.setting")){
			JSONObject intent = getJSONObject(mSemantic, "intent");
			// 是否要执行通话当前命令
			String confirm = getJsonValue(intent, "confirm", "");
			// 是否执行重拨电话指令
			String operator = getJsonValue(intent, "operator", "");
			
			// The order of checks is CANCEL, then OK, then ACT_REPLAY. Any other value returns
			// false, so the caller carries on with the contact search.
			if(confirm.equals("CANCEL")){
				UmengHelper.AnalyticsAction("call_command_cancel");
				cancelCall();
			}else if(confirm.equals("OK")){
				UmengHelper.AnalyticsAction("call_command_ok");
				// The number is reloaded from the pref written when a callee was last offered,
				// since the field may not hold it in this session.
				number = PrefsUtils.loadPrefString(mContext, "key_call_number", "");
				okCall();
			}else if(operator.equals("ACT_REPLAY")){
				
				ContactLog log = queryLastCall();
				// With no log row or no Activity context, the command still counts as handled and
				// nothing is shown.
				if(log == null){
					return true;
				}
				
				String format = SHContext.getInstance().getApplicationContext().getResources().getString(R.string.session_call_recall);
				
				number = log.number;
				// TextUtils.isEmpty also covers a null cached name, in which case the number is
				// announced.
				if(TextUtils.isEmpty(log.name)){
					mAnswer = String.format(format, number);
				}else{
					mAnswer = String.format(format, log.name);
				}
				addAnswerViewText(mAnswer);
				mSessionManagerHandler.sendEmptyMessage(2005);
				
				UmengHelper.AnalyticsAction("call_command_redial");
				okCall();
			}else{
				return false;
			}
			
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * 查询历史通话记录的接口
	 */
	private ContactLog queryLastCall(){
		if(mContext instanceof Activity){
			Activity act = (Activity)mContext;
			
			ContentResolver cr = act.getContentResolver();
			// CallLog.Calls.DEFAULT_SORT_ORDER sorts by date descending, so the first row is the
			// most recent call.
			Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME },
					null,
					null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						String number = cursor.getString(0);
						String name = cursor.getString(1);
						
						ContactLog log = new ContactLog();
						log.name = name;
						log.number = number;
						return log;
					}
				} finally {
					// The finally block closes the cursor even when a row is returned.
					cursor.close();
				}
			}
		}

		return null;
	}
}
