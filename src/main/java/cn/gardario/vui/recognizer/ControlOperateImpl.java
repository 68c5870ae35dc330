package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.AppConfig;
import cn.gardario.proguard.NetworkUtil;
import cn.gardario.vui.control.IControl3Listener;
import cn.gardario.vui.control.IControlListener;
import cn.gardario.vui.control.IControlOperate;
import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;

/**
 * Control-side operations that read and write fields of the one shared RecognizerTalk, so this
 * class keeps no state of its own.
 */
class ControlOperateImpl implements IControlOperate
{
    final RecognizerTalk recognizerTalk;

    ControlOperateImpl(RecognizerTalk recognizertalk)
    {
        recognizerTalk = recognizertalk;
    }

    @Override
    public void connect(String s)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("connect ip:")).append(s).append(";port:").append(AppConfig.socketPort).toString());
        // With no client the call only logs, and the two data flags keep their old values.
        if (recognizerTalk.mClient != null)
        {
            recognizerTalk.mClient.connect(s, AppConfig.socketPort, recognizerTalk.mSocketClientListener);
            // The flags are cleared only after a connect is started, so true values from an
            // earlier connection do not carry into the new one.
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
    public void doChannel(String s, String s1)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("doChannel action:")).append(s).append("; param:").append(s1).toString());
        // Nulls become empty strings so the payload always has both halves. For example, action
        // "up" with a null param sends "up###". The listener gets the same replaced values.
        String s2 = s;
        if (s == null)
            s2 = "";
        s = s1;
        if (s1 == null)
            s = "";
        s1 = (new StringBuilder(s2)).append("###").append(s).toString();
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_CHANNEL_OP", s1);
        // Only one listener is told. The plain control listener is used over the version-3
        // listener when both are set. It is told right after sending, without waiting for any
        // reply.
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onChannelDone(s2, s);
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onChannelDone(s2, s);
    }

    @Override
    public void doControl(ControlKey controlkey)
    {
        Object obj;
        LogUtil.d("RecognizerTalk", (new StringBuilder("doControl key")).append(controlkey).toString());
        // If no branch matches, obj stays null and is still passed as the message type, and the
        // listeners are still told.
        obj = null;
        // equals is called on the key, so a null key throws before anything is sent or logged past
        // this point.
        if (controlkey.equals(ControlKey.Back))
        {
            obj = "PROTOCAL_BACK_ACTION";
        } else
        if (controlkey.equals(ControlKey.Up))
        {
            obj = "PROTOCAL_UP_ACTION";
        } else
        if (controlkey.equals(ControlKey.Down))
        {
            obj = "PROTOCAL_DOWN_ACTION";
        } else
        if (controlkey.equals(ControlKey.Left))
        {
            obj = "PROTOCAL_LETF_ACTION";
        } else
        if (controlkey.equals(ControlKey.Right))
        {
            obj = "PROTOCAL_RIGHT_ACTION";
        } else
        if (controlkey.equals(ControlKey.Center))
        {
            obj = "PROTOCAL_CENTER_ACTION";
        } else
        if (controlkey.equals(ControlKey.Home))
        {
            obj = "PROTOCAL_HOME_ACTION";
        } else
        if (controlkey.equals(ControlKey.Menu))
            obj = "PROTOCAL_MENU_ACTION";
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, ((String) (obj)), null);
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onControlDone(controlkey);
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onControlDone(controlkey);
    }

    @Override
    public void doVolume(String s, String s1)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("doVolume action:")).append(s).append("; param:").append(s1).toString());
        String s2 = s;
        if (s == null)
            s2 = "";
        s = s1;
        if (s1 == null)
            s = "";
        // Same "action###param" payload as doChannel, with nulls turned into "".
        s1 = (new StringBuilder(s2)).append("###").append(s).toString();
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_VOLUME_OP", s1);
        if (recognizerTalk.mControlListener != null)
            recognizerTalk.mControlListener.onVolumeDone(s2, s);
        else
        if (recognizerTalk.mControl3Listener != null)
            recognizerTalk.mControl3Listener.onVolumeDone(s2, s);
    }

    @Override
    public void sendCustomDataToServer(String s)
    {
        LogUtil.d("RecognizerTalk", (new StringBuilder("sendCustomDataToServer:")).append(s).toString());
        recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_CUSTOMER_DATA", s);
    }

    @Override
    public void setControlListener(Object obj)
    {
        LogUtil.d("RecognizerTalk", "setControlListener");
        // IControlListener is checked first, so an object that implements both types is stored
        // only as that type. Null or any other type changes nothing. Setting one field never
        // clears the other.
        if (obj != null)
            if (obj instanceof IControlListener)
                recognizerTalk.mControlListener = (IControlListener)obj;
            else
            if (obj instanceof IControl3Listener)
                recognizerTalk.mControl3Listener = (IControl3Listener)obj;
    }

    @Override
    public void setName(String s)
    {
        recognizerTalk.setName(s);
    }

    @Override
    public void startCheckIps(ArrayList arraylist)
    {
        LogUtil.d("RecognizerTalk", "startCheckIps");
        if (recognizerTalk.mIpTester != null)
        {
            // The configured socket port is passed as both port arguments.
            int i = AppConfig.socketPort;
            recognizerTalk.mIpTester.startTest(i, i, arraylist, AppConfig.ipTestOption);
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
        // The IP scan is nested under the UPnP check, so with no UPnP client neither search runs.
        // The scan starts from this device's local address.
        if (recognizerTalk.mUpnpClient != null)
        {
            recognizerTalk.mUpnpClient.search();
            if (recognizerTalk.mIPScanner != null)
            {
                String s = NetworkUtil.getLocalIpAddress(recognizerTalk.mContext);
                recognizerTalk.mIPScanner.scan(s, AppConfig.socketPort);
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
        // The stop runs on a new thread so the caller does not block. It starts only when both
        // scanners exist.
        if (recognizerTalk.mUpnpClient != null && recognizerTalk.mIPScanner != null)
            (new Thread(new ScannerStopTask(this))).start();
    }
}
