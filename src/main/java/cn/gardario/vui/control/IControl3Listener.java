/*
 * Callbacks through which a control-side channel reports connection, device discovery and check
 * results, heartbeat time, machine start and stop, and completed key, channel, volume and
 * custom-data actions. Devices arrive as DeviceInfo and errors as ErrorUtil.
 */
package cn.gardario.vui.control;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.vui.util.ControlKey;
import cn.gardario.vui.util.DeviceInfo;

/**
 * 控制端回调（设备以 DeviceInfo 给出，错误以 ErrorUtil 给出）。
 */
public interface IControl3Listener {

	void onConnectResult(int result);

	void onDisconnect(ErrorUtil error);

	void onReceivedHeartBeatTime(long time);

	void onScannerResult(DeviceInfo device);

	void onCheckResult(DeviceInfo device, boolean exist);

	void onCheckEnd();

	void onStartMachine();

	void onStopMachine();

	void onControlDone(ControlKey key);

	void onChannelDone(String action, String param);

	void onVolumeDone(String action, String param);

	void onReceivedCustomDataFromServer(String data);
}
