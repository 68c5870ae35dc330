/*
 * Callbacks through which a server-side channel reports control clients connecting and
 * disconnecting, errors, a single talk request with its protocol text, machine start and stop,
 * completed key, channel and volume actions, and custom data from a client.
 */
package cn.gardario.vui.server;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.DeviceInfo;

/**
 * 服务端回调（控制端以 DeviceInfo 给出，错误以 ErrorUtil 给出）。
 */
public interface IServer3Listener {

	void onConnectClient(DeviceInfo device);

	void onDisconnectClient(DeviceInfo device);

	void onError(ErrorUtil error);

	void onSingleTalk(DeviceInfo device, String protocol);

	void onStartMachine();

	void onStopMachine();

	void onControlDone(ControlKey key);

	void onChannelDone(String action, String param);

	void onVolumeDone(String action, String param);

	void onReceivedCustomDataFromControl(DeviceInfo device, String data);
}
