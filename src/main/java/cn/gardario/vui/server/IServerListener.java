/*
 * Older server callbacks: clients appear as host strings, errors as a code plus a message, and
 * custom data arrives without naming the sending client.
 */
package cn.gardario.vui.server;

import cn.gardario.vui.util.ControlKey;

/**
 * 服务端回调（控制端以主机地址给出）。
 */
public interface IServerListener {

	void onConnectClient(String host);

	void onDisconnectClient(String host);

	void onError(int code, String message);

	void onStartMachine();

	void onStopMachine();

	void onControlDone(ControlKey key);

	void onChannelDone(String action, String param);

	void onVolumeDone(String action, String param);

	void onReceivedCustomDataFromControl(String data);
}
