package cn.gardario.vui.wakeup;

import cn.gardario.common.util.ErrorUtil;

/**
 * 唤醒事件监听接口
 */
public interface WakeUpRecognizerListener {

	/**
	 * 识别引擎初始化成功回调
	 * 
	 */
	void onWakeUpInitDone();

	/**
	 * 录音开始回调
	 * 
	 */
	void onWakeUpRecordingStart();

	/**
	 * 录音结束回调
	 * 
	 */
	void onWakeUpRecordingStop();

	/**
	 * 识别停止回调
	 * 
	 */
	void onWakeUpRecognizeStop();

	/**
	 * 识别成功回调
	 * 
	 * @param cmd
	 *            识别到的关键词
	 */
	void onWakeUpSuccess(String cmd);

	/**
	 * 识别出错回调
	 * 
	 * @param error
	 *            识别出错原因
	 */
	void onWakeUpError(ErrorUtil error);
}
