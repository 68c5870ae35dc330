/*
 * Maps a wake-up error code to an ErrorUtil carrying a fixed Chinese message for that code.
 */
package cn.gardario.vui.wakeup;

import cn.gardario.common.util.ErrorUtil;

/**
 * 唤醒错误码及其说明。
 */
class WakeUpErrors {

	static ErrorUtil fromCode(int code) {
		String message;
		switch (code) {
		case -1002:
			message = "录音异常";
			break;
		case -1004:
			message = "唤醒模型初始化失败";
			break;
		case -1005:
			message = "唤醒引擎未就绪或唤醒词初始化失败";
			break;
		case -1006:
			message = "唤醒识别中断";
			break;
		// Any other code, e.g. -1003, keeps its number but gets the generic unknown-error message.
		default:
			message = "唤醒未知错误";
			break;
		}
		return new ErrorUtil(code, message);
	}
}
