/*
 * Callbacks that cover one utterance phase by phase: init and data readiness, user-data compile,
 * talk and recording start and stop, volume updates and partial results, then a final result or
 * protocol, an error or a cancel, plus activation state.
 */
package cn.gardario.vui.recognizer;

import cn.gardario.common.util.ErrorUtil;

/**
 * 识别会话回调：RecognizerTalk 把一次说话的各个阶段和结果交给它。
 */
public interface IRecognizerTalkListener {

	void onInitDone();

	void onDataDone();

	void onUserDataCompile();

	void onUserDataCompileDone();

	void onTalkStart();

	void onTalkRecordingStart();

	void onVolumeUpdate(int volume);

	void onTalkParticalResult(String result);

	void onTalkRecordingStop();

	void onTalkStop();

	void onTalkResult(String result);

	void onTalkProtocal(String protocol);

	void onTalkError(ErrorUtil error);

	void onTalkCancel();

	void onActiveStatusChanged(int status);

	void isActive(boolean active);
}
