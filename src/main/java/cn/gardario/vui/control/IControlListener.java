/*
 * The same control callbacks in an older shape. Devices arrive as host and name strings and
 * disconnects as an int code. The check phase ends with onTestEnd rather than onCheckEnd.
 */
package cn.gardario.vui.control;

import cn.gardario.vui.util.ControlKey;

/**
 * 控制端回调（主机地址和名称以字符串给出）。
 */
public interface IControlListener {

	void onConnectResult(int result);

	void onDisconnect(int code);

	void onScannerResult(String host, String name);

	void onCheckResult(String host, boolean exist, String name);

	void onTestEnd();

	void onStartMachine();

	void onStopMachine();

	void onControlDone(ControlKey key);

	void onChannelDone(String action, String param);

	void onVolumeDone(String action, String param);

	void onReceivedCustomDataFromServer(String data);
}
