package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.proguard.ClientSocketListener;
import cn.gardario.vui.util.DeviceInfo;

import java.util.HashMap;

/**
 * Client socket callbacks. Each event goes to mControlListener if it is set, otherwise to
 * mControl3Listener, never to both.
 */
class RecognizerTalk$12
    implements ClientSocketListener
{
    final RecognizerTalk this$0;

    RecognizerTalk$12(RecognizerTalk talk)
    {
        this$0 = talk;
    }
    
    public void onConnectResult(int result, String message)
    {
        LogUtil.d("RecognizerTalk", "onConnectResult result:" + result + "; msg:" + message);
        if (this$0.mControlListener != null)
        {
            this$0.mControlListener.onConnectResult(result);
        }
        else if (this$0.mControl3Listener != null)
        {
            this$0.mControl3Listener.onConnectResult(result);
        }
        if (result == 0)
        {
            // Result 0 makes the client send the grammar protocol to the server right after
            // connecting.
            this$0.sendClientSocketMessage(this$0.mClient, "PROTOCAL_GRAMMAR_MG_ZIP");
        }
    }
    
    public void onDisconnect(int result)
    {
        LogUtil.d("RecognizerTalk", "IClientListener onDisconnect result:" + result);
        if (this$0.mControlListener != null)
        {
            this$0.mControlListener.onDisconnect(result);
        }
        else if (this$0.mControl3Listener != null)
        {
            // The newer listener receives an ErrorUtil built from the code instead of the raw int.
            this$0.mControl3Listener.onDisconnect(this$0.getErrorUtil(result));
        }
    }
    
    public void onInitTestError() {}
    
    public void onReceiveHeartBeatTime(long time)
    {
        if (this$0.mControl3Listener != null)
        {
            this$0.mControl3Listener.onReceivedHeartBeatTime(time);
        }
    }
    
    public void onReceived(String data)
    {
        LogUtil.d("RecognizerTalk", "onReceived = " + data);
        this$0.praseDataFromClientSocket(data);
    }
    
    public void onScanResult(int result, String host, HashMap info)
    {
        // A missing map or key becomes an empty string, so DeviceInfo never gets a null UUID or
        // name.
        String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
        String name = "";
        if (info != null && info.get("NAME") != null) {
            name = (String)info.get("NAME");
        }
        LogUtil.d("RecognizerTalk", "onScanResult result:" + result + "; name:" + name + "; host:" + host);
        // Only result 6 is forwarded. Other scan results are only logged.
        if ((this$0.mControlListener != null) && (result == 6))
        {
            this$0.mControlListener.onScannerResult(host == null ? "" : host, name);
        }
        else if ((this$0.mControl3Listener != null) && (result == 6))
        {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setUUID(uuid);
            deviceInfo.setHost(host == null ? "" : host);
            deviceInfo.setFriendlyName(name);
            this$0.mControl3Listener.onScannerResult(deviceInfo);
        }
    }
    
    public void onTestEnd()
    {
        if (this$0.mControlListener != null)
        {
            this$0.mControlListener.onTestEnd();
        }
        else if (this$0.mControl3Listener != null)
        {
            this$0.mControl3Listener.onCheckEnd();
        }
    }
    
    public void onTestResult(String host, HashMap info, boolean exist)
    {
        String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
        String name = "";
        if (info != null && info.get("NAME") != null) {
            name = (String)info.get("NAME");
        }
        LogUtil.d("RecognizerTalk", "onTestResult ip:" + host + "; name:" + name + "; exist:" + exist);
        if (this$0.mControlListener != null)
        {
            // The older listener gets the host as received, even when null, whereas DeviceInfo
            // gets "" for a null host.
            this$0.mControlListener.onCheckResult(host, exist, name);
        }
        else if (this$0.mControl3Listener != null)
        {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setUUID(uuid);
            deviceInfo.setHost(host == null ? "" : host);
            deviceInfo.setFriendlyName(name);
            this$0.mControl3Listener.onCheckResult(deviceInfo, exist);
        }
    }
}
