/*
 * Wake-up control: init, then start, stop or cancel listening, set the score benchmark and the
 * command list, and switch far-field mode.
 */
package cn.gardario.vui.wakeup;

import java.util.List;

/**
 * 唤醒操作。
 */
public interface IWakeupOperate {

	void setWakeupListener(Object listener);

	void init();

	void startWakeup();

	void stopWakeup();

	void cancelWakeup();

	void setBenchmark(double benchmark);

	void setCommandData(List commands);

	List getCommandData();

	void setFarFeild(boolean far);
}
