/*
 * Forwards wakeup requests to RecognizerTalk's wakeup plugin. Each call does nothing when no
 * plugin is set, and the getter returns null. The wakeup listener is stored on RecognizerTalk; if
 * initialisation has already finished when it is set, it is told right away.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.wakeup.IWakeupListener;
import cn.gardario.vui.wakeup.IWakeupOperate;

import java.util.List;

class WakeupOperateImpl implements IWakeupOperate
{
    final RecognizerTalk recognizerTalk;

    WakeupOperateImpl(RecognizerTalk talk)
    {
        recognizerTalk = talk;
    }

    @Override
    public void cancelWakeup()
    {
        LogUtil.d("RecognizerTalk", "cancelWakeup");
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.cancelWakeup();
    }

    @Override
    public List getCommandData()
    {
        LogUtil.d("RecognizerTalk", "setCommandData");
        if (recognizerTalk.mWakeupPlugin != null)
            return recognizerTalk.mWakeupPlugin.getCommandData();
        else
            return null;
    }

    @Override
    public void init()
    {
        LogUtil.d("RecognizerTalk", "init");
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.init();
    }

    @Override
    public void setBenchmark(double benchmark)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("setBenchmark:mark ")).append(benchmark).toString());
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.setBenchmark(benchmark);
    }

    @Override
    public void setCommandData(List commands)
    {
        // The list is logged through its toString, so a null list logs as "null" and is still
        // passed on to the plugin.
        LogUtil.d("RecognizerTalk", (new StringBuilder("setCommandData: command ")).append(commands).toString());
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.setCommandData(commands);
    }

    @Override
    public void setFarFeild(boolean far)
    {
        // Unlike the other methods this one writes no log line; it just forwards the flag to the
        // plugin's setFarField.
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.setFarField(far);
    }

    @Override
    public void setWakeupListener(Object listener)
    {
        LogUtil.d("RecognizerTalk", "setWakeupListener");
        // A null or non-IWakeupListener argument is ignored and leaves any earlier listener in
        // place.
        if (listener != null && (listener instanceof IWakeupListener))
        {
            recognizerTalk.mWakeupListener = (IWakeupListener)listener;
            // A listener registered after initialisation has finished gets onInitDone at once, so
            // it does not miss that event.
            if (recognizerTalk.mWakeupInitDone)
                recognizerTalk.mWakeupListener.onInitDone();
        }
    }

    @Override
    public void startWakeup()
    {
        LogUtil.d("RecognizerTalk", "startWakeup");
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.startWakeup();
    }

    @Override
    public void stopWakeup()
    {
        // The recording flag and recording type are only logged here; the call itself just asks
        // the plugin to stop.
        LogUtil.d("RecognizerTalk", (new StringBuilder("stopWakeup: ")).append(recognizerTalk.disableSDKRecording).append(" mRecordingType:").append(recognizerTalk.mRecordingType).toString());
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.stopWakeup();
    }
}
