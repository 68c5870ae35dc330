/*
 * Recording-thread events: start, error and end.
 */
package cn.gardario.vui.wakeup;

/**
 * Events of the wake-up recording thread.
 */
interface RecordingListener {

	void onRecordingStart();

	void onRecordingError();

	void onRecordingEnd();
}
