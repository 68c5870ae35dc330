/*
 * Shows a chat turn: the spoken text as the question and the general "text" as the answer, which
 * is also spoken before message 1004 goes to the session manager.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.content.Context;
import android.os.Handler;

import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;

import org.json.JSONObject;

public class ChatSession extends BaseSession {

	public ChatSession(Context context, Handler handler) {
		super(context, handler);
		TAG = ChatSession.class.getSimpleName();
		
	}

	@Override
	public void putProtocol(JSONObject jsonObject) {
		super.putProtocol(jsonObject);
        UmengHelper.AnalyticsAction("chat_session");
		String answer = getJsonValue(mGeneral, "text", "");
		addQuestionViewTextMutil(mText);
		addAnswerViewText(answer);

		playTTS(answer);
		mSessionManagerHandler.sendEmptyMessage(1004);

	}

}
