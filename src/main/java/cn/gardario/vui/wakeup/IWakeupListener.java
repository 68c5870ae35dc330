/*
 * Wake-up callbacks: the engine has finished initialising, and a wake word was recognised, with
 * its result text.
 */
package cn.gardario.vui.wakeup;

/**
 * 唤醒回调。
 */
public interface IWakeupListener {

	void onInitDone();

	void onSuccess(String result);
}
