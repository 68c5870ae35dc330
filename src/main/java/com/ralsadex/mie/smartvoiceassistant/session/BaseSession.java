/*
 * Keeps the latest protocol's service, text, general and semantic parts for subclasses. Every view
 * or speech request is turned into a Message with a fixed "what" code and sent to the
 * SessionManager handler. Messages go through one handler queue, so they are handled in the order
 * they were posted, on the handler's thread and not inside the calling method. pause, resume and
 * onTTSEnd are empty hooks for subclasses to override.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.gardario.common.JsonTool;

import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import org.json.JSONObject;

/**
 * A session answers one service's protocols. It builds no views of the container itself: every
 * question, answer, view and TTS request is posted to the SessionManager handler.
 */
public abstract class BaseSession {

	protected String TAG = BaseSession.class.getSimpleName();

	protected Context mContext;
	/**
	 * Must not be null: the constructor already posts through it, and every helper below depends
	 * on it.
	 */
	protected Handler mSessionManagerHandler;

	/** protocol "text", never null */
	protected String mText = "";
	/** protocol "service", never null */
	protected String mService = "";
	protected JSONObject mGeneral;
	protected JSONObject mSemantic;

	public BaseSession(Context context, Handler sessionManagerHandler) {
		mContext = context;
		mSessionManagerHandler = sessionManagerHandler;
		// Runs on every construction, so each new session starts by asking the manager to show the
		// session title.
		setSessionTitleGone(false);
	}

	/**
	 * Each call replaces all four fields. A missing "service" or "text" key leaves an empty
	 * string, but a missing "general" or "semantic" object leaves null, so subclasses must
	 * null-check mGeneral and mSemantic.
	 */
	public void putProtocol(JSONObject protocol) {
		mService = getJsonValue(protocol, "service", "");
		mText = getJsonValue(protocol, "text", "");
		mGeneral = getJSONObject(protocol, "general");
		mSemantic = getJSONObject(protocol, "semantic");
	}

	/** The key's value, or def when the object is null or has no such key. */
	protected String getJsonValue(JSONObject obj, String key, String def) {
		if (obj == null) {
			return def;
		}
		return JsonTool.getJsonValue(obj, key, def);
	}

	/** The key's object, or null when the object is null or has no such object. */
	protected JSONObject getJSONObject(JSONObject obj, String key) {
		if (obj == null) {
			return null;
		}
		return obj.optJSONObject(key);
	}

	protected void addQuestionViewText(String text) {
		post(1015, text);
	}

	protected void addQuestionViewTextMutil(String text) {
		post(1016, text);
	}

	protected void addAnswerViewText(String text) {
		post(1014, text);
	}

	/** The container adds only views registered with addViewNow, so it is registered first. */
	protected void addAnswerView(View view) {
		// The view's hashCode is registered synchronously, before the message is queued. The
		// container then recognises the view once it handles the message later.
		SessionContainer.addViewNow(view.hashCode());
		post(1013, view);
	}

	protected void playTTS(String text) {
		post(1009, text);
	}

	protected void setSessionTitleGone(boolean gone) {
		post(2006, Boolean.valueOf(gone));
	}

	/**
	 * Only the context is dropped; the handler stays set, so helper calls made after release still
	 * post messages.
	 */
	public void release() {
		mContext = null;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void onTTSEnd() {
	}

	private void post(int what, Object obj) {
		// obtainMessage takes a Message from the handler's pool with the what and obj fields set;
		// sendMessage queues it at the end.
		Message msg = mSessionManagerHandler.obtainMessage(what, obj);
		mSessionManagerHandler.sendMessage(msg);
	}
}
