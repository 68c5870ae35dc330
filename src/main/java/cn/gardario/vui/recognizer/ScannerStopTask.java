/*
 * A Runnable that stops the UPnP client and the IP scanner of the RecognizerTalk held by a
 * ControlOperateImpl, skipping each one that is null.
 */
package cn.gardario.vui.recognizer;

/**
 * Stops the UPnP search and the IP scan off the caller's thread.
 */
class ScannerStopTask implements Runnable {

	final ControlOperateImpl impl;

	ScannerStopTask(ControlOperateImpl impl) {
		this.impl = impl;
	}

	@Override
	public void run() {
		// The fields are read when the task runs, so whatever is attached at that moment is what
		// gets stopped.
		RecognizerTalk talk = impl.recognizerTalk;
		if (talk.mUpnpClient != null) {
			talk.mUpnpClient.stop();
		}
		if (talk.mIPScanner != null) {
			talk.mIPScanner.stop();
		}
	}
}
