/*
 * Turns RecordingListener events into WakeUpRecognizer messages, so recording-thread events are
 * handled wherever the recognizer's sendMessage delivers them instead of on the recording thread.
 */
package cn.gardario.vui.wakeup;

/**
 * Sends recording-thread events through the handler, as MSG_RECORDING_START, MSG_RECORDING_STOP
 * and MSG_RECORDING_ERROR.
 */
class RecordingCallbackAdapter implements RecordingListener {

	final WakeUpRecognizer recognizer;

	RecordingCallbackAdapter(WakeUpRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	@Override
	public void onRecordingStart() {
		recognizer.sendMessage(WakeUpRecognizer.MSG_RECORDING_START);
	}

	@Override
	public void onRecordingError() {
		recognizer.sendMessage(WakeUpRecognizer.MSG_RECORDING_ERROR);
	}

	@Override
	public void onRecordingEnd() {
		// A normal end maps to MSG_RECORDING_STOP; failures go through MSG_RECORDING_ERROR
		// instead, so listeners can tell the two apart.
		recognizer.sendMessage(WakeUpRecognizer.MSG_RECORDING_STOP);
	}
}
