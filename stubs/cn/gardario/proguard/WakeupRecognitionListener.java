// Stand-in for the engine's wake-up callback (not available here).
package cn.gardario.proguard;

public interface WakeupRecognitionListener {

	void onInitDone();

	void onSuccess(String result);
}
