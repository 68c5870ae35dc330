package cn.gardario.vui.recognizer;

import android.text.TextUtils;

import cn.gardario.common.logpush.USCLogPush;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.AppConfig;
import cn.gardario.proguard.RecognizerListener;
import cn.gardario.proguard.GrammarStruct;

/**
 * Recognizer callbacks. Online and offline results are turned into protocol strings here, and
 * onPVRResult decides which protocol reaches the talk listener.
 */
class RecognizerTalk$11
    implements RecognizerListener
{
    final RecognizerTalk this$0;

    RecognizerTalk$11(RecognizerTalk talk)
    {
        this$0 = talk;
    }
    
    public String offlineTrans2Protocol(String type, String result)
    {
        LogUtil.d("RecognizerTalk", "offlineTrans2Protocol: type " + type + ", result " + result);
        // Time from recording start to the offline result is logged as offlineTime.
        this$0.mOfflineTime = System.currentTimeMillis();
        USCLogPush.addVoiceLog("offlineTime", "" + (this$0.mOfflineTime - this$0.mRecordingStart));
        String protocol;
        // In fake status nothing is parsed, and mOfflineResult and the output flags are left as
        // they were.
        if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE"))
        {
            protocol = AppConfig.offlineNoResultProtocol;
        }
        else
        {
            // Keep the first line and only the closing tags of the inner lines
            String[] lines = result.split("\\n");
            String text;
            if (lines != null && lines.length >= 2)
            {
                text = lines[0];
                // The last line is always dropped, and inner lines without "</" add only a
                // newline. For example, "a\n<x>b</x>\nz" becomes "a\n</x>".
                for (int i = 1; i < lines.length - 1; i++)
                {
                    text = text + "\n";
                    String line = lines[i];
                    if (line != null && line.length() > 0)
                    {
                        int tagIndex = line.indexOf("</");
                        if (tagIndex >= 0 && tagIndex < line.length())
                        {
                            text = text + line.substring(tagIndex, line.length());
                        }
                    }
                }
            }
            else
            {
                // A single-line result is cleaned as it stands.
                text = result;
            }
            this$0.mOfflineResult = RecognizerTalk.cleanMessage(text);
            this$0.mRecognizerOutput = true;
            // Keeps the cleaned text before the NO_RESULT, UNRELIABLE_RESULT or ERROR_RESULT
            // markers overwrite mOfflineResult. getFormatProtocal receives both.
            String originalResult = this$0.mOfflineResult;
            String grammarProtocol = "";
            if (this$0.mOfflineResult != null && !this$0.mOfflineResult.equals(""))
            {
                // A contact or app name that the grammar contains is taken as free text first.
                if (("TYPE_CONTACT".equals(type) && this$0.mGrammarStruct.containsItem("Contact", this$0.mOfflineResult))
                        || ("TYPE_APP".equals(type) && this$0.mGrammarStruct.containsItem("Apps", this$0.mOfflineResult)))
                {
                    grammarProtocol = RecognizerTalk.transOnlineResultToFreeText(this$0.mOfflineResult);
                }
                if (grammarProtocol == null || grammarProtocol.equals(""))
                {
                    // The grammar is given the raw result, not the trimmed text built above.
                    grammarProtocol = this$0.mGrammarStruct.toOfflineProtocol(result);
                    if (grammarProtocol != null && !grammarProtocol.equals("") && !GrammarStruct.noResult.equals(grammarProtocol))
                    {
                        if (GrammarStruct.unreliableResult.equals(grammarProtocol))
                        {
                            this$0.mOfflineResult = "UNRELIABLE_RESULT";
                            grammarProtocol = AppConfig.unreliableResultProtocol;
                        }
                        else if (GrammarStruct.errorResult.equals(grammarProtocol))
                        {
                            this$0.mOfflineResult = "ERROR_RESULT";
                            grammarProtocol = AppConfig.errorResultProtocol;
                        }
                        else if ("TYPE_FREETEXT".equals(type) && grammarProtocol.indexOf("\"confirm\"") < 0)
                        {
                            this$0.mOfflineResult = "NO_RESULT";
                            grammarProtocol = AppConfig.offlineNoResultProtocol;
                        }
                    }
                    else
                    {
                        this$0.mOfflineResult = "NO_RESULT";
                        grammarProtocol = AppConfig.offlineNoResultProtocol;
                    }
                }
            }
            else
            {
                this$0.mOfflineResult = "NO_RESULT";
                grammarProtocol = AppConfig.offlineNoResultProtocol;
            }
            if ("MODE_ONLINE".equals(this$0.mRecognizerMode))
            {
                this$0.mUseOfflineProtocal = false;
            }
            else if ("MODE_MIX".equals(this$0.mRecognizerMode))
            {
                // Mix mode uses the offline protocol only when it is a real result. Any of the
                // three fallback protocols leaves onPVRResult on the online protocol.
                if (!AppConfig.offlineNoResultProtocol.equals(grammarProtocol)
                        && !AppConfig.unreliableResultProtocol.equals(grammarProtocol)
                        && !AppConfig.errorResultProtocol.equals(grammarProtocol))
                {
                    this$0.mUseOfflineProtocal = true;
                }
                else
                {
                    this$0.mUseOfflineProtocal = false;
                }
            }
            else if ("MODE_OFFLINE".equals(this$0.mRecognizerMode))
            {
                this$0.mUseOfflineProtocal = true;
            }
            protocol = this$0.getFormatProtocal(grammarProtocol, originalResult);
            // The value is read back from the protocol for every outcome except NO_RESULT, so
            // UNRELIABLE_RESULT and ERROR_RESULT can also be replaced here.
            if (protocol != null && !protocol.equals("") && !this$0.mOfflineResult.equals("NO_RESULT"))
            {
                // Take the quoted value after the "text" or "message" key as the result
                String key = "\"text\"";
                int keyIndex = protocol.indexOf("\"text\"");
                if (keyIndex < 0)
                {
                    key = "\"message\"";
                    keyIndex = protocol.indexOf("\"message\"");
                }
                if (keyIndex >= 0)
                {
                    int valueStart = protocol.indexOf("\"", keyIndex + key.length());
                    // For {"text":"abc"}, valueStart is the quote before abc and valueEnd the
                    // quote after it, which gives abc. An empty "" value fails the check below and
                    // keeps the earlier mOfflineResult.
                    int valueEnd = protocol.indexOf("\"", "\"".length() + valueStart);
                    if (valueEnd > "\"".length() + valueStart)
                    {
                        this$0.mOfflineResult = protocol.substring(valueStart + "\"".length(), valueEnd);
                    }
                }
            }
            LogUtil.d("RecognizerTalk", "offlineTrans2Protocol: " + protocol);
            // mRecognizerOutput was already set to true above, before the talk result is reported.
            this$0.onTalkResult();
        }
        return protocol;
    }
    
    public void onCancel()
    {
        LogUtil.d("RecognizerTalk", "onCancel: isCancel=" + this$0.isCanceling);
        // A cancel is passed on only when isCanceling was set, and only once per request. Other
        // cancels are swallowed.
        if (this$0.isCanceling)
        {
            this$0.isCanceling = false;
            this$0.onTalkCancel();
        }
    }
    
    public void onError(int recognizer, ErrorUtil error)
    {
        LogUtil.e("RecognizerTalk", "onError recognizer:" + recognizer + "; " + error);
        if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE")) {
            return;
        }
        // Recognizer 1 feeds the online fields and 2 the offline ones. An online error shows only
        // after output was produced. An offline error shows only in mix or offline mode before
        // output. Any other id always shows.
        switch (recognizer)
        {
        case 1:
            this$0.mUSCError = error;
            if (this$0.mRecognizerOutput) {
                this$0.mShowTalkError = true;
            }
            break;
        case 2:
            this$0.mUSCFixError = error;
            if (("MODE_MIX".equals(this$0.mRecognizerMode) || "MODE_OFFLINE".equals(this$0.mRecognizerMode))
                    && !this$0.mRecognizerOutput) {
                this$0.mShowTalkError = true;
            }
            break;
        default: 
            this$0.mShowTalkError = true;
            break;
        }
        // Nothing in these callbacks clears mShowTalkError, so once it is set, later errors are
        // reported too.
        if ((this$0.mShowTalkError) && (error != null))
        {
            this$0.onTalkError(error);
        }
    }
    
    public void onInitDone()
    {
        LogUtil.d("RecognizerTalk", "onInitDone");
        if (this$0.mTalkListener != null) {
            this$0.mTalkListener.onInitDone();
        }
        // Grammar data is read and the model set up after the listener's onInitDone and before
        // onDataDone and compileFixData5.
        this$0.readGrammerData();
        this$0.initModel();
        LogUtil.d("RecognizerTalk", "isInitMode: " + this$0.isInitMode);
        if ((this$0.isInitMode) && (this$0.mTalkListener != null)) {
            this$0.mTalkListener.onDataDone();
        }
        this$0.compileFixData5();
    }
    
    public void onModelLoaded()
    {
        LogUtil.d("RecognizerTalk", "onModelLoaded");
    }
    
    public void onPVRResult(int recognizer, String result)
    {
        LogUtil.d("RecognizerTalk", "onPVRResult recognizer: " + recognizer + ", result: " + result);
        if (!AppConfig.vuiStatus.equals("VUI_STATUS_FAKE"))
        {
            LogUtil.d("RecognizerTalk", "onPVRResult mUseOfflineProtocal=" + this$0.mUseOfflineProtocal
                    + "; mRecognizerOutput=" + this$0.mRecognizerOutput);
            // Null and empty results are both stored as "NO_RESULT", so the isEmpty checks below
            // only catch a protocol that was never stored.
            if (result == null) {
                result = "";
            }
            if (result.equals("")) {
                result = "NO_RESULT";
            }
            switch (recognizer)
            {
            case 1:
                this$0.mOnlineProtocal = result;
                break;
            case 2:
                this$0.mOfflineProtocal = result;
                break;
            default:
                break;
            }
            if (this$0.mRecognizerOutput)
            {
                if (this$0.mUseOfflineProtocal)
                {
                    // A missing offline protocol is reported as an error while offline output is
                    // selected.
                    if (!TextUtils.isEmpty(this$0.mOfflineProtocal))
                    {
                        this$0.onTalkProtocal(this$0.mOfflineProtocal);
                    }
                    else if (!"#ORIGIN_OFFLINE_PROTOCOL#".equals(this$0.mOfflineProtocal))
                    {
                        this$0.onTalkError(new ErrorUtil(-2147483648, "离线识别协议结果为空！"));
                    }
                }
                else if (!TextUtils.isEmpty(this$0.mOnlineProtocal))
                {
                    this$0.onTalkProtocal(this$0.mOnlineProtocal);
                }
                else if (this$0.mUSCError != null)
                {
                    this$0.onTalkError(this$0.mUSCError);
                }
                else
                {
                    // With neither a protocol nor a stored error, the flag is set so the next
                    // onError is reported.
                    this$0.mShowTalkError = true;
                }
            }
        }
    }
    
    public void onRecognitionParticalResult(String partialResult)
    {
        LogUtil.d("RecognizerTalk", "onRecognitionParticalResult");
        if (this$0.mTalkListener != null) {
            this$0.mTalkListener.onTalkParticalResult(partialResult);
        }
    }
    
    public void onRecognitionResult(int recognizer, String result)
    {
        LogUtil.d("RecognizerTalk", "onRecognitionResult: recognizer " + recognizer + ", result " + result);
        // Any final result clears isReadRecord, whichever recognizer sent it.
        this$0.isReadRecord = false;
    }
    
    public void onRecordingStart()
    {
        LogUtil.d("RecognizerTalk", "onRecordingStart");
        USCLogPush.pushEventLog(this$0.mContext);
        // This timestamp is the base for the onlineTime and offlineTime logs.
        this$0.mRecordingStart = System.currentTimeMillis();
        this$0.onTalkRecordingStart();
    }
    
    public void onRecordingStop()
    {
        LogUtil.d("RecognizerTalk", "onRecordingStop");
        this$0.onTalkRecordingStop();
    }
    
    public void onUpdateVolume(int volume)
    {
        if (this$0.mVolumeEnabled) {
            this$0.onVolumeUpdate(volume);
        }
    }
    
    public void onVADTimeout()
    {
        LogUtil.d("RecognizerTalk", "onVADTimeout");
        // The pending message 3 is always dropped. With VAD disabled, the timeout does nothing
        // more.
        if (this$0.mHandler.hasMessages(3)) {
            this$0.mHandler.removeMessages(3);
        }
        if (this$0.mVADEnabled) {
            this$0.stop();
        }
    }
    
    public String onlineTrans2Protocol(String type, String result)
    {
        LogUtil.d("RecognizerTalk", "onlineTrans2Protocol: type " + type + ", result " + result);
        this$0.mOnlineTime = System.currentTimeMillis();
        USCLogPush.addVoiceLog("onlineTime", "" + (this$0.mOnlineTime - this$0.mRecordingStart));
        String protocol;
        if (AppConfig.vuiStatus.equals("VUI_STATUS_FAKE"))
        {
            protocol = AppConfig.onlineNoResultProtocol;
        }
        else
        {
            this$0.mOnlineResult = RecognizerTalk.cleanMessage(result);
            protocol = "";
            if (this$0.mOnlineResult != null && !this$0.mOnlineResult.equals(""))
            {
                // Online, every contact result goes straight to free text, while an app result
                // must match the grammar.
                if ("TYPE_CONTACT".equals(type)
                        || ("TYPE_APP".equals(type) && this$0.mGrammarStruct.containsItem("Apps", this$0.mOnlineResult)))
                {
                    protocol = RecognizerTalk.transOnlineResultToFreeText(this$0.mOnlineResult);
                }
                if (protocol == null || protocol.equals(""))
                {
                    protocol = this$0.mGrammarStruct.toOnlineProtocol(this$0.mOnlineResult);
                    // A free-text type whose grammar protocol lacks "confirm" falls back to plain
                    // free text.
                    if ("TYPE_FREETEXT".equals(type)
                            && (protocol == null || protocol.equals("") || protocol.indexOf("\"confirm\"") < 0))
                    {
                        protocol = RecognizerTalk.transOnlineResultToFreeText(this$0.mOnlineResult);
                    }
                }
            }
            else
            {
                this$0.mOnlineResult = "NO_RESULT";
                protocol = AppConfig.onlineNoResultProtocol;
            }
            // Only online mode marks the result as output and selects the online protocol here.
            if ("MODE_ONLINE".equals(this$0.mRecognizerMode))
            {
                this$0.mRecognizerOutput = true;
                this$0.mUseOfflineProtocal = false;
            }
            else if (!"MODE_MIX".equals(this$0.mRecognizerMode) && "MODE_OFFLINE".equals(this$0.mRecognizerMode))
            {
                // In the other modes the output flags are left to the offline result
            }
            LogUtil.d("RecognizerTalk", "onlineTrans2Protocol: " + protocol);
            this$0.onTalkResult();
        }
        return protocol;
    }
}
