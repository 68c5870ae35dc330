// Stand-in for the engine's control-side socket callback (not available here).
package cn.gardario.proguard;

import java.util.HashMap;

public interface ClientSocketListener {

	void onConnectResult(int result, String message);

	void onDisconnect(int result);

	void onInitTestError();

	void onReceiveHeartBeatTime(long time);

	void onReceived(String data);

	void onScanResult(int result, String host, HashMap info);

	void onTestEnd();

	void onTestResult(String host, HashMap info, boolean exist);
}
