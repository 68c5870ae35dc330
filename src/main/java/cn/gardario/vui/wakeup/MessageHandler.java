/*
 * A Handler bound to the main looper that forwards every message to a replaceable MessageListener
 * and drops messages while the listener is null.
 */
package cn.gardario.vui.wakeup;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers WakeUpRecognizer messages on the main thread to its MessageListener.
 */
class MessageHandler extends Handler {

	private MessageListener listener;

	MessageHandler(MessageListener listener) {
		// Uses the main looper whatever thread constructs it, so listener code always runs on the
		// UI thread.
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	/**
	 * Passing null makes later messages be dropped rather than delivered.
	 */
	void setListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		if (listener != null) {
			listener.handleMessage(msg);
		}
	}
}
