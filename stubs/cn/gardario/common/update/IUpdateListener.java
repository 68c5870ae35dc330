// Stand-in for the recognizer SDK's update callback (not available here).
package cn.gardario.common.update;

public interface IUpdateListener {

	void onUpdateResult(String url);

	void onError(int code);
}
