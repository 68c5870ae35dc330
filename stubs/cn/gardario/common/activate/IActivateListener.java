// Stand-in for the recognizer SDK's activation callback (not available here).
package cn.gardario.common.activate;

public interface IActivateListener {

	void onActivateSuccess();

	void onActivateFailure(int code);
}
