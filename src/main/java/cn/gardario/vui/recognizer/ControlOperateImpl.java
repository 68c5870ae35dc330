/*
 * Turns remote-control requests into socket messages sent through the owning RecognizerTalk's
 * client, then reports each finished action to the registered control listener. It keeps no state
 * of its own: every method reads or writes fields of the shared RecognizerTalk, so the client, IP
 * tester, UPnP client and IP scanner must already be set there for the matching calls to have any
 * effect. Each notification goes to mControlListener when it is set; mControl3Listener is told
 * only when the first is null, so at most one listener hears of each action. startScanner and
 * stopScanner pair UPnP search with an IP scan of the local network.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.AppConfig;
import cn.gardario.proguard.NetworkUtil;
import cn.gardario.vui.control.IControl3Listener;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;

class ControlOperateImpl implements IControlOperate
{
    /**
     * Holds the fields this class uses, the same ones the other operate classes in this package
     * read and write.
     */
    final RecognizerTalk recognizerTalk;

    ControlOperateImpl(RecognizerTalk talk)
    {
        recognizerTalk = talk;
    }

    @Override
    public void connect(String ip)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("connect ip:")).append(ip).append(";port:").append(AppConfig.socketPort).toString());
        // With no client this call does nothing, and the two readiness flags keep their current
        // values.
        if (recognizerTalk.mClient != null)
        {
            recognizerTalk.mClient.connect(ip, AppConfig.socketPort, recognizerTalk.mSocketClientListener);
            // Both flags are cleared only when a connection is actually attempted, so values from
            // an earlier connection are not kept.
            recognizerTalk.isCompileFixData = false;
            recognizerTalk.isDataReady = false;
        }
    }

    @Override
    public void disconnect()
    {
        LogUtil.d("RecognizerTalk", "disconnect");
        if (recognizerTalk.mClient != null)
            recognizerTalk.mClient.disconnect();
    }

    @Override
    public void doChannel(String action, String param)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("doChannel action:")).append(action).append("; param:").append(param).toString());
        // Null parts become empty strings so the payload never holds the text "null"; for example,
        // action "up" with a null param gives the payload "up###".
        String actionText = action;
        if (action == null)
            actionText = "";
        String paramText = param;
        if (param == null)
            paramText = "";
        String payload = (new StringBuilder(actionText)).append("###").append(paramText).toString();
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_CHANNEL_OP", payload);
        // The listener is told after the send call returns and receives the null-replaced texts,
        // not the raw arguments.
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onChannelDone(actionText, paramText);
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onChannelDone(actionText, paramText);
    }

    @Override
    public void doControl(ControlKey controlkey)
    {
        String protocol;
        LogUtil.d("RecognizerTalk", (new StringBuilder("doControl key")).append(controlkey).toString());
        // If no branch matches, protocol stays null and is still passed as the message type, and the
        // listeners are still told.
        protocol = null;
        // A null key throws here, after the log line but before anything is sent or any listener
        // is told.
        if (controlkey.equals(ControlKey.Back))
        {
            protocol = "PROTOCAL_BACK_ACTION";
        } else
        if (controlkey.equals(ControlKey.Up))
        {
            protocol = "PROTOCAL_UP_ACTION";
        } else
        if (controlkey.equals(ControlKey.Down))
        {
            protocol = "PROTOCAL_DOWN_ACTION";
        } else
        if (controlkey.equals(ControlKey.Left))
        {
            protocol = "PROTOCAL_LETF_ACTION";
        } else
        if (controlkey.equals(ControlKey.Right))
        {
            protocol = "PROTOCAL_RIGHT_ACTION";
        } else
        if (controlkey.equals(ControlKey.Center))
        {
            protocol = "PROTOCAL_CENTER_ACTION";
        } else
        if (controlkey.equals(ControlKey.Home))
        {
            protocol = "PROTOCAL_HOME_ACTION";
        } else
        if (controlkey.equals(ControlKey.Menu))
            protocol = "PROTOCAL_MENU_ACTION";
        // Key messages carry no payload; only the protocol name identifies the key.
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, protocol, null);
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onControlDone(controlkey);
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onControlDone(controlkey);
    }

    @Override
    public void doVolume(String action, String param)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("doVolume action:")).append(action).append("; param:").append(param).toString());
        String actionText = action;
        if (action == null)
            actionText = "";
        String paramText = param;
        if (param == null)
            paramText = "";
        // Built the same way as in doChannel: for example, action "set" with param "5" gives
        // "set###5".
        String payload = (new StringBuilder(actionText)).append("###").append(paramText).toString();
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_VOLUME_OP", payload);
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onVolumeDone(actionText, paramText);
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onVolumeDone(actionText, paramText);
    }

    @Override
    public void sendCustomDataToServer(String data)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("sendCustomDataToServer:")).append(data).toString());
        // The data goes out unchanged, with no null replacement and no listener callback, unlike
        // the other send methods.
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_CUSTOMER_DATA", data);
    }

    @Override
    public void setControlListener(Object listener)
    {
        LogUtil.d("RecognizerTalk", "setControlListener");
        // A listener implementing neither interface, or null, is ignored. Each type fills only its
        // own field, so once an IControlListener is set, a later IControl3Listener is stored but
        // gets no callbacks, since notification always prefers the first.
        if (listener != null)
            if (listener instanceof IControlListener)
                recognizerTalk.mControlListener = (IControlListener)listener;
            else
            if (listener instanceof IControl3Listener)
                recognizerTalk.mControl3Listener = (IControl3Listener)listener;
    }

    @Override
    public void setName(String name)
    {
        recognizerTalk.setName(name);
    }

    @Override
    public void startCheckIps(ArrayList ips)
    {
        LogUtil.d("RecognizerTalk", "startCheckIps");
        if (recognizerTalk.mIpTester != null)
        {
            // The configured socket port is passed as both port arguments of startTest.
            int port = AppConfig.socketPort;
            recognizerTalk.mIpTester.startTest(port, port, ips, AppConfig.ipTestOption);
        }
    }

    @Override
    public void startMachine()
    {
        LogUtil.d("RecognizerTalk", "startMachine");
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_START_MACHINE", null);
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onStartMachine();
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onStartMachine();
    }

    @Override
    public void startScanner()
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("startScanner mUpnpClient = ")).append(recognizerTalk.mUpnpClient).toString());
        // Without a UPnP client neither discovery runs, even when an IP scanner is present.
        if (recognizerTalk.mUpnpClient != null)
        {
            recognizerTalk.mUpnpClient.search();
            if (recognizerTalk.mIPScanner != null)
            {
                // The scanner is started from the device's own local address and the configured
                // socket port.
                String localIp = NetworkUtil.getLocalIpAddress(recognizerTalk.mContext);
                recognizerTalk.mIPScanner.scan(localIp, AppConfig.socketPort);
            }
        }
    }

    @Override
    public void stopCheckIps()
    {
        LogUtil.d("RecognizerTalk", "stopCheckIps");
        if (recognizerTalk.mIpTester != null)
            recognizerTalk.mIpTester.stopTest();
    }

    @Override
    public void stopMachine()
    {
        LogUtil.d("RecognizerTalk", "stopMachine");
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_STOP_MACHINE", null);
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onStopMachine();
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onStopMachine();
    }

    @Override
    public void stopScanner()
    {
        LogUtil.d("RecognizerTalk", "stopScanner");
        // Stopping needs both the UPnP client and the IP scanner, while starting needs only the
        // UPnP client. The stop runs as a ScannerStopTask on a new thread, so this call returns
        // without waiting for it.
        if (recognizerTalk.mUpnpClient != null && recognizerTalk.mIPScanner != null)
            (new Thread(new ScannerStopTask(this))).start();
    }
}
