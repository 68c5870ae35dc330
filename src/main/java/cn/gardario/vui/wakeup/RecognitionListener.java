/*
 * Callbacks from wake-up recognition: an error code, or the recognised command.
 */
package cn.gardario.vui.wakeup;

/**
 * Results of the wake-up recognition thread.
 */
interface RecognitionListener {

	void onError(int code);

	void onSuccess(String command);
}
