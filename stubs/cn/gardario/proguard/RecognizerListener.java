// Stand-in for the speech engine's callback interface (the engine is not available here).
package cn.gardario.proguard;

import cn.gardario.common.util.ErrorUtil;

/**
 * Engine callbacks. Recognizer ids: 1 online, 2 offline.
 */
public interface RecognizerListener {

	void onInitDone();

	void onModelLoaded();

	void onModelCompileDone();

	void onRecordingStart();

	void onUpdateVolume(int volume);

	void onRecognitionParticalResult(String partialResult);

	void onVADTimeout();

	void onRecordingStop();

	void onRecognitionResult(int recognizer, String result);

	/**
	 * @return the protocol derived locally from the online text, "" to use the server's
	 */
	String onlineTrans2Protocol(String type, String result);

	/**
	 * @return the protocol derived locally from the offline result
	 */
	String offlineTrans2Protocol(String type, String result);

	void onPVRResult(int recognizer, String protocol);

	void onError(int recognizer, ErrorUtil error);

	void onCancel();
}
