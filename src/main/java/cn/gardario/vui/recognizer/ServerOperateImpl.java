/*
 * Runs the server role: it starts and stops the socket server and UPnP server held on
 * RecognizerTalk, reports the local IP address, and sends custom data to the connected control.
 * Both servers report to the same mSocketServerListener. stopServer sets both references to null,
 * so the next startServer builds fresh instances.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.AppConfig;
import cn.gardario.proguard.NetworkUtil;
import cn.gardario.proguard.SocketServer;
import cn.gardario.proguard.UpnpServer;
import cn.gardario.vui.server.IServer3Listener;
import cn.gardario.vui.server.IServerListener;
import cn.gardario.vui.server.IServerOperate;

class ServerOperateImpl implements IServerOperate
{
    final RecognizerTalk recognizerTalk;

    ServerOperateImpl(RecognizerTalk talk)
    {
        recognizerTalk = talk;
    }

    @Override
    public String getServerIpAddress()
    {
        return NetworkUtil.getLocalIpAddress(recognizerTalk.mContext);
    }

    @Override
    public boolean hasControlConnected()
    {
        return recognizerTalk.hasControlConnected;
    }

    @Override
    public void sendCustomDataToControl(String data)
    {
        // Custom data goes out through mRcServer, which is a different field from the mServer that
        // startServer creates.
        recognizerTalk.sendServerSocketMessage(recognizerTalk.mRcServer, "PROTOCAL_CUSTOMER_DATA", data);
    }

    @Override
    public void setName(String name)
    {
        recognizerTalk.setName(name);
    }

    @Override
    public void setServerListener(Object listener)
    {
        LogUtil.d("RecognizerTalk", "setServerListener");
        // This follows the same rule as the control listener: objects of other types, and null,
        // are ignored, and each type fills only its own field.
        if (listener != null)
            if (listener instanceof IServerListener)
                recognizerTalk.mServerListener = (IServerListener)listener;
            else
            if (listener instanceof IServer3Listener)
                recognizerTalk.mServer3Listener = (IServer3Listener)listener;
    }

    @Override
    public void startServer()
    {
        LogUtil.d("RecognizerTalk", "startServer");
        // Instances are created lazily, so calling startServer again while they exist calls start
        // on the same objects instead of building new ones.
        if (recognizerTalk.mServer == null)
            recognizerTalk.mServer = new SocketServer(AppConfig.serverName);
        recognizerTalk.mServer.start(AppConfig.socketPort, recognizerTalk.mSocketServerListener);
        if (recognizerTalk.mUpnpServer == null)
            recognizerTalk.mUpnpServer = new UpnpServer(recognizerTalk.mContext, AppConfig.serverName);
        recognizerTalk.mUpnpServer.start(recognizerTalk.mSocketServerListener);
    }

    @Override
    public void stopServer()
    {
        LogUtil.d("RecognizerTalk", "stopServer");
        if (recognizerTalk.mServer != null)
        {
            recognizerTalk.mServer.stop();
            // Clearing the reference after stop makes the next startServer build a new server
            // instead of restarting the stopped one.
            recognizerTalk.mServer = null;
        }
        if (recognizerTalk.mUpnpServer != null)
        {
            recognizerTalk.mUpnpServer.stop();
            recognizerTalk.mUpnpServer = null;
        }
    }
}
