/*
 * Shows the weather for the city and date in the semantic intent. putProtocol first clears every
 * view in the shared container. It then shows one of four things: the help hint, an error answer
 * for empty text, a type-error answer when the protocol's service field is not the weather
 * service, or a WeatherView. The view is loaded and posted as message 1028 only when the context
 * is an Activity; otherwise only the question text remains on screen.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.model.KnowledgeMode;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;
import com.ralsadex.mie.smartvoiceassistant.view.WeatherView;

import org.json.JSONObject;

public class WeatherSession extends SingleBaseSession {

    private static final String TAG = WeatherSession.class.getSimpleName();

    private WeatherView mWeatherView;
    private String mCity;
    private String mDate;
    /**
     * Container supplied by the caller; putProtocol empties it on each call before adding
     * anything.
     */
    private SessionContainer mSessionViewContainer;

    public WeatherSession(Context context, Handler handler, SessionContainer container) {
        super(context, handler);
        mSessionViewContainer = container;
    }

    @Override
    public void putProtocol(JSONObject protocol) {
        super.putProtocol(protocol);
        mSessionViewContainer.removeAllSessionViews();
        if (mText.equals("cn.gardario.weather")) {
            addHelpHintView(mService); // 直接跳转到帮助用户反馈用户故意跳转到帮助页面
        } else {
            UmengHelper.AnalyticsAction("weather_session");
            if (TextUtils.isEmpty(mText)) {
                // 使用文案知识中的文案回复用户
                addQuestionViewText(KnowledgeMode.getHeadString(mContext, "cn.gardario.weather"));
                addAnswerViewText(mContext.getResources().getString(R.string.session_error));
            } else {
                addQuestionViewText(mText);

                // The service is read again from the raw protocol rather than from mService, and a
                // missing field counts as a mismatch.
                String type = getJsonValue(protocol, "service", "");
                if (!"cn.gardario.weather".equals(type)) {
                    addAnswerViewText(mContext.getResources().getString(R.string.weather_view_type_error));
                } else {
                    JSONObject intent = getJSONObject(mSemantic, "intent");
                    mCity = getJsonValue(intent, "city", "");
                    // Missing city or focusDate slots are passed to loadWeather as empty strings.
                    mDate = getJsonValue(intent, "focusDate", "");

                    mWeatherView = new WeatherView(mContext, mSessionManagerHandler);
                    if (mContext instanceof Activity) {
                        NLog.e(TAG, "create poi result view");
                        // Loading starts before the view is posted; the view was given the same
                        // handler that receives message 1028.
                        mWeatherView.loadWeather(mCity, mDate);

                        // 强置发送一条消息保证界面显示正确
                        SessionContainer.addViewNow(mWeatherView.hashCode());
                        Message msg = new Message();
                        msg.what = 1028;
                        msg.obj = mWeatherView;
                        mSessionManagerHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
