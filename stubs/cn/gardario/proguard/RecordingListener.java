// Stand-in for the engine's recording callback (not available here).
package cn.gardario.proguard;

public interface RecordingListener {

	void onRecordingStart();

	void onRecordingStop();
}
