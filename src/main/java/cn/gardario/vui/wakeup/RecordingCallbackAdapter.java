package cn.gardario.vui.wakeup;

/**
 * Sends recording-thread events through the handler, as MSG_RECORDING_START (1), MSG_RECORDING_STOP
 * (2) and MSG_RECORDING_ERROR (3).
 */
class RecordingCallbackAdapter implements RecordingListener {

	final WakeUpRecognizer recognizer;

	RecordingCallbackAdapter(WakeUpRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public void onRecordingStart() {
		recognizer.sendMessage(1);
	}

	@Override
	public void onRecordingError() {
		recognizer.sendMessage(3);
	}

	@Override
	public void onRecordingEnd() {
		recognizer.sendMessage(2);
	}
}
