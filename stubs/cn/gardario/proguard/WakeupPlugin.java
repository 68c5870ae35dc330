// Stand-in for the engine's wake-up plug-in (not available here). Wake-up is off in AppConfig, so
// no run of this app reaches it: it hears nothing and calls no listener.
package cn.gardario.proguard;

import android.content.Context;

import java.util.List;

public class WakeupPlugin {

	public WakeupPlugin(Context context) {
	}

	public void setListener(WakeupRecognitionListener listener) {
	}

	public void setModelPath(String path) {
	}

	public void setWakeupWords(List<String> words) {
	}

	public void setCommandData(List commands) {
	}

	public List getCommandData() {
		return null;
	}

	public void setBenchmark(double benchmark) {
	}

	public void setFarField(boolean far) {
	}

	public void init() {
	}

	public void start() {
	}

	public void stop() {
	}

	public void startWakeup() {
	}

	public void stopWakeup() {
	}

	public void cancelWakeup() {
	}
}
