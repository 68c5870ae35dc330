package cn.gardario.vui.recognizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.gardario.common.net.Network;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.AppConfig;

/**
 * Reacts only to connectivity changes. With activation switched on and a network present, it
 * reactivates once the push time has passed, otherwise it reports the talk as active.
 */
class RecognizerTalk$1
    extends BroadcastReceiver
{
    final RecognizerTalk this$0;

    RecognizerTalk$1(RecognizerTalk talk)
    {
        this$0 = talk;
    }
    
    public void onReceive(Context context, Intent intent)
    {
        String str = intent.getAction();
        LogUtil.d("RecognizerTalk", str);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(str))
        {
            Network.checkNetworkConnected(context);
            // Any other action, or activation turned off, is logged and then ignored.
            if (AppConfig.activateSwitch.equals("ON") && Network.hasNetWorkConnect())
            {
                if (this$0.isOverPushTime())
                {
                    this$0.activate(false);
                }
                else
                {
                    this$0.mTalkListener.isActive(true);
                }
            }
        }
    }
}
