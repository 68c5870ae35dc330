/*
 * Callback that receives each message MessageHandler handles, on the main thread.
 */
package cn.gardario.vui.wakeup;

import android.os.Message;

/**
 * Receives the messages that MessageHandler delivers.
 */
interface MessageListener {

	void handleMessage(Message msg);
}
