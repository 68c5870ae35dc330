/*
 * Passes data and state changes from the new channel into RecognizerTalk, choosing the role from
 * AppConfig.vuiType. In control mode, incoming text goes to the client parser and connection
 * changes go to the control listener. In server mode, they go to the server parser and the server
 * listener, and hasControlConnected is updated. For any other vuiType value both methods do
 * nothing. setListener stores the new-channel listener on the same shared RecognizerTalk.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.AppConfig;
import cn.gardario.vui.newchannel.INewChannelListener;
import cn.gardario.vui.newchannel.INewChannelOperate;

class NewChannelOperateImpl
    implements INewChannelOperate
{
    final RecognizerTalk recognizerTalk;

    NewChannelOperateImpl(RecognizerTalk talk)
    {
        recognizerTalk = talk;
    }

    @Override
    public void parseReceiveData(String data)
    {
        if ("VUI_TYPE_CONTROL".equals(AppConfig.vuiType))
        {
            LogUtil.i("RecognizerTalk", (new StringBuilder("--parseReceiveData--Client")).append(data).toString());
            recognizerTalk.praseDataFromClientSocket(data);
        } else
        if ("VUI_TYPE_SERVER".equals(AppConfig.vuiType))
        {
            LogUtil.i("RecognizerTalk", (new StringBuilder("--parseReceiveData--Server")).append(data).toString());
            // The server parser receives null as its first argument, since this path has no server
            // socket to pass along.
            recognizerTalk.praseDataFromServerSocket(null, data);
        }
    }

    @Override
    public void setListener(Object listener)
    {
        // The cast is unchecked: an object of another type throws ClassCastException, while null
        // is stored and clears the listener.
        recognizerTalk.mNewChannelListener = (INewChannelListener)listener;
    }

    @Override
    public void stateChanged(int state)
    {
        // State codes are RecognizerTalk's NEW_CHANNEL_ constants: 1 connect, 2 disconnect, 3 receiver
        // error. Any other code is ignored.
        if ("VUI_TYPE_CONTROL".equals(AppConfig.vuiType))
        {
            LogUtil.i("RecognizerTalk", (new StringBuilder("--stateChanged--Client")).append(state).toString());
            if (state == RecognizerTalk.NEW_CHANNEL_CONNECT)
            {
                LogUtil.d("RecognizerTalk", (new StringBuilder("New Channel Client connect : ")).append(state).toString());
                // A successful connect is reported as result 0, and only afterwards is
                // PROTOCAL_GRAMMAR_MG_ZIP sent through the client, using the overload without a
                // payload argument.
                if (recognizerTalk.mControlListener != null)
                    recognizerTalk.mControlListener.onConnectResult(0);
                else
                if (recognizerTalk.mControl3Listener != null)
                    recognizerTalk.mControl3Listener.onConnectResult(0);
                recognizerTalk.sendClientSocketMessage(recognizerTalk.mClient, "PROTOCAL_GRAMMAR_MG_ZIP");
            } else
            if (state == RecognizerTalk.NEW_CHANNEL_DISCONNECT)
            {
                LogUtil.d("RecognizerTalk", (new StringBuilder("New Channel Client disconnect :")).append(state).toString());
                // The two listener types get different values: IControlListener receives the raw
                // code 2, while IControl3Listener receives whatever getErrorUtil(2) builds from
                // it.
                if (recognizerTalk.mControlListener != null)
                    recognizerTalk.mControlListener.onDisconnect(2);
                else
                if (recognizerTalk.mControl3Listener != null)
                    recognizerTalk.mControl3Listener.onDisconnect(recognizerTalk.getErrorUtil(2));
            } else
            if (state == RecognizerTalk.NEW_CHANNEL_ERROR)
            {
                // Receiver errors are only logged; no listener is told and no flag changes.
                LogUtil.d("RecognizerTalk", (new StringBuilder("New Channel receiver state error:")).append(state).toString());
            }
        } else
        if ("VUI_TYPE_SERVER".equals(AppConfig.vuiType))
        {
            LogUtil.i("RecognizerTalk", (new StringBuilder("--stateChanged--Server")).append(state).toString());
            if (state == RecognizerTalk.NEW_CHANNEL_CONNECT)
            {
                LogUtil.d("RecognizerTalk", (new StringBuilder("New Channel Server connect : ")).append(state).toString());
                // The flag is set before the listeners run, so a listener that calls
                // ServerOperateImpl.hasControlConnected sees the new value.
                recognizerTalk.hasControlConnected = true;
                if (recognizerTalk.mServerListener != null)
                    recognizerTalk.mServerListener.onConnectClient("");
                else
                if (recognizerTalk.mServer3Listener != null)
                    recognizerTalk.mServer3Listener.onConnectClient(null);
            } else
            if (state == RecognizerTalk.NEW_CHANNEL_DISCONNECT)
            {
                LogUtil.d("RecognizerTalk", (new StringBuilder("New Channel Server disconnect : ")).append(state).toString());
                recognizerTalk.hasControlConnected = false;
                if (recognizerTalk.mServerListener != null)
                    recognizerTalk.mServerListener.onDisconnectClient("");
                else
                if (recognizerTalk.mServer3Listener != null)
                    recognizerTalk.mServer3Listener.onDisconnectClient(null);
            } else
            if (state == RecognizerTalk.NEW_CHANNEL_ERROR)
            {
                LogUtil.d("RecognizerTalk", (new StringBuilder("New Channel receiver state error:")).append(state).toString());
            }
        }
    }
}
