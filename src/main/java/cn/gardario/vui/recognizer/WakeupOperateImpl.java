package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.vui.wakeup.IWakeupListener;
import cn.gardario.vui.wakeup.IWakeupOperate;

import java.util.List;

/**
 * Forwards wakeup calls to the wakeup plugin. With no plugin set, each method does nothing, or
 * returns null.
 */
class WakeupOperateImpl implements IWakeupOperate
{
    final RecognizerTalk recognizerTalk;

    WakeupOperateImpl(RecognizerTalk recognizertalk)
    {
        recognizerTalk = recognizertalk;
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
        // Returns null rather than an empty list when no plugin is set.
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
    public void setBenchmark(double d)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("setBenchmark:mark ")).append(d).toString());
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.setBenchmark(d);
    }

    @Override
    public void setCommandData(List list)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("setCommandData: command ")).append(list).toString());
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.setCommandData(list);
    }

    @Override
    public void setFarFeild(boolean flag)
    {
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.setFarField(flag);
    }

    @Override
    public void setWakeupListener(Object obj)
    {
        LogUtil.d("RecognizerTalk", "setWakeupListener");
        // Objects of other types are ignored without a log of the rejection.
        if (obj != null && (obj instanceof IWakeupListener))
        {
            recognizerTalk.mWakeupListener = (IWakeupListener)obj;
            // If init already finished before the listener was set, the listener is told at once
            // so it still gets the init event.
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
        LogUtil.d("RecognizerTalk", (new StringBuilder("stopWakeup: ")).append(recognizerTalk.disableSDKRecording).append(" mRecordingType:").append(recognizerTalk.mRecordingType).toString());
        if (recognizerTalk.mWakeupPlugin != null)
            recognizerTalk.mWakeupPlugin.stopWakeup();
    }
}
