package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.proguard.ServerSocketListener;
import cn.gardario.proguard.RcServer;
import cn.gardario.vui.util.DeviceInfo;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Server socket callbacks. mServerListener takes precedence over mServer3Listener, and only one of
 * them is notified.
 */
class RecognizerTalk$13
    implements ServerSocketListener
{
    final RecognizerTalk this$0;

    RecognizerTalk$13(RecognizerTalk talk)
    {
        this$0 = talk;
    }
    
    public void onAcceptedClient(RcServer client)
    {
        LogUtil.d("RecognizerTalk",
                "IServerListener onAcceptedClient;address : " + client.getSocket().getInetAddress().getHostAddress());
        // The flag is set before either listener is told of the new client.
        this$0.hasControlConnected = true;
        if (this$0.mServerListener != null)
        {
            this$0.mServerListener.onConnectClient(client.getSocket().getInetAddress().getHostAddress());
        }
        else if (this$0.mServer3Listener != null)
        {
            HashMap info = client.getInfo();
            String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
            String name = info != null && info.get("NAME") != null ? (String)info.get("NAME") : "";
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setUUID(uuid);
            deviceInfo.setHost(client.getSocket().getInetAddress().getHostAddress());
            deviceInfo.setFriendlyName(name);
            this$0.mServer3Listener.onConnectClient(deviceInfo);
        }
    }
    
    public void onDisconnect(RcServer client, String reason)
    {
        LogUtil.d("RecognizerTalk",
                "IServerListener onDisconnect : " + reason + ";address : " + client.getSocket().getInetAddress().getHostAddress()
                + "onTalkClient size : " + this$0.onTalkClient.size());
        // A client listed in onTalkClient produces a talk error. Any other client produces a
        // stop-recording event for the newer listener instead.
        if (this$0.onTalkClient.contains(client.getSocket().getInetAddress().getHostAddress()))
        {
            if (this$0.mTalkListener != null)
            {
                this$0.mTalkListener.onTalkError(this$0.getErrorUtil(-101010));
            }
        }
        else if (this$0.mServer3Listener != null)
        {
            HashMap info = client.getInfo();
            String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
            String name = info != null && info.get("NAME") != null ? (String)info.get("NAME") : "";
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setUUID(uuid);
            deviceInfo.setHost(client.getSocket().getInetAddress().getHostAddress());
            deviceInfo.setFriendlyName(name);
            this$0.mServer3Listener.onSingleTalk(deviceInfo, "PROTOCAL_STOP_RECORDING");
        }
        // The whole list is cleared, not just this host, so every client's talk state is dropped
        // on any disconnect.
        this$0.onTalkClient.clear();
        this$0.hasControlConnected = false;
        if (this$0.mServerListener != null)
        {
            this$0.mServerListener.onDisconnectClient(client.getSocket().getInetAddress().getHostAddress());
        }
        else if (this$0.mServer3Listener != null)
        {
            HashMap info = client.getInfo();
            String uuid = info != null && info.get("UUID") != null ? (String)info.get("UUID") : "";
            String name = info != null && info.get("NAME") != null ? (String)info.get("NAME") : "";
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setUUID(uuid);
            deviceInfo.setHost(client.getSocket().getInetAddress().getHostAddress());
            deviceInfo.setFriendlyName(name);
            this$0.mServer3Listener.onDisconnectClient(deviceInfo);
        }
    }
    
    public void onReceived(RcServer client, HashMap info, String data)
    {
        LogUtil.d("RecognizerTalk", "onReceived = " + data);
        // A null client is ignored, and its data is not parsed.
        if (client != null) {
            this$0.praseDataFromServerSocket(client, data);
        }
    }
    
    public void onScannedByDevice(InetAddress address, HashMap info)
    {
        // The string "null" is used only for the log line.
        String host = address == null ? "null" : address.getHostAddress();
        // A map without NAME prints as "null" here.
        LogUtil.d("RecognizerTalk",
                "onScannedByDevice host:" + (info == null ? "" : (String)info.get("NAME")) + "; ip:" + host);
    }
    
    public void onStartResult(int result, String message)
    {
        LogUtil.d("RecognizerTalk", "onStartResult result:" + result + "; msg:" + message);
        if (this$0.mServerListener != null)
        {
            // Start results 1, 2 and 3 map to -101004, -101005 and -101006. Any other value is
            // only logged.
            switch (result)
            {
            case 1: 
                this$0.mServerListener.onError(-101004, message);
                break;
            case 2: 
                this$0.mServerListener.onError(-101005, message);
                break;
            case 3: 
                this$0.mServerListener.onError(-101006, message);
                break;
            default: 
                break;
            }
        }
        else if (this$0.mServer3Listener != null)
        {
            switch (result)
            {
            case 1: 
                this$0.mServer3Listener.onError(this$0.getErrorUtil(-101004));
                break;
            case 2: 
                this$0.mServer3Listener.onError(this$0.getErrorUtil(-101005));
                break;
            case 3: 
                this$0.mServer3Listener.onError(this$0.getErrorUtil(-101006));
                break;
            default: 
                break;
            }
        }
    }
}
