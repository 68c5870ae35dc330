/*
 * Opens the URL from the semantic intent's url slot in a WebContentView, shown under the
 * recognized text with an empty answer, then sends empty message 1004 to the session manager
 * handler.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.content.Context;
import android.os.Handler;

import com.ralsadex.mie.smartvoiceassistant.view.WebContentView;

import org.json.JSONObject;

/**
 * 显示网页页面
 */
public class WebShowSession extends BaseSession {

    public static final String TAG = "WebShowSession"; // 用于打印日志用的Tag标签
    private WebContentView webContentView = null; // 网页视图区域

    public WebShowSession(Context context, Handler handler) {
        super(context, handler);
    }

    /*
     * 解析网址
     */
    @Override
    public void putProtocol(JSONObject protocol) {
        super.putProtocol(protocol);
        JSONObject intent = getJSONObject(mSemantic, "intent"); // 解析协议

        // A missing url slot leaves an empty string, which is still passed to setUrl.
        String url = getJsonValue(intent, "url", "");
        addQuestionViewTextMutil(mText);
        addAnswerViewText("");

        webContentView = new WebContentView(mContext);
        webContentView.setUrl(url);
        addAnswerView(webContentView);

        mSessionManagerHandler.sendEmptyMessage(1004);
    }
}
