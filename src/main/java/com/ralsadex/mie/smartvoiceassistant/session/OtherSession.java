/*
 * Answers requests that no other session handles. With no recognized text, it shows the error
 * service's general text, or otherwise a blank question, and both displays and speaks the error
 * string. With text, it shows the text and opens a web page in a WebContentView. Either way it
 * ends by sending empty message 1004 to the session manager handler.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.view.WebContentView;

import org.json.JSONObject;

public class OtherSession extends BaseSession {
	private WebContentView webContentView;

	public OtherSession(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void putProtocol(JSONObject protocol) {
		super.putProtocol(protocol);
		UmengHelper.AnalyticsAction("other_session");
		if (TextUtils.isEmpty(mText)) {
			// 显示解析出的文本
			if(mService.contains("cn.gardario.error")){
				String errorText = getJsonValue(mGeneral, "text", "");
				if(!TextUtils.isEmpty(errorText)){
					addQuestionViewTextMutil(errorText);
				}else{
					addQuestionViewText(" ");
				}
			} else {
				addQuestionViewText(" ");
			}

			addAnswerViewText(SHContext.getInstance().getApplicationContext().getString(R.string.session_error));
			playTTS(SHContext.getInstance().getApplicationContext().getString(R.string.session_error));
		} else {
			UmengHelper.AnalyticsAction("other_webview");
			addQuestionViewTextMutil(mText);
			addAnswerViewText("");

			// URL priority is the general url field, then the intent's url, then a search URL
			// built from the encoded text, in which a space becomes %20.
			String url = "http://m.baidu.com/s?word=" + Uri.encode(mText);
			JSONObject intent = getJSONObject(mSemantic, "intent");
			String urlTemp = getJsonValue(mGeneral, "url", "");
			if (TextUtils.isEmpty(urlTemp)) {
				if (intent != null) {
					url = getJsonValue(intent, "url", "http://m.baidu.com/s?word=" + Uri.encode(mText));
				}
			} else {
				url = urlTemp;
			}

			webContentView = new WebContentView(mContext);
			webContentView.setUrl(url);
			addAnswerView(webContentView);
		}
		mSessionManagerHandler.sendEmptyMessage(1004);
	}
}
