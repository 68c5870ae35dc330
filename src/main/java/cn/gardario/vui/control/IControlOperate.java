/*
 * Commands a control client issues: register a listener, connect to a server by IP, scan for
 * servers or check a list of IPs, start or stop the machine, and send keys, channel, volume and
 * custom data.
 */
package cn.gardario.vui.control;

import cn.gardario.vui.util.ControlKey;

import java.util.ArrayList;

/**
 * 控制端操作：连接服务端、发送按键、频道、音量和自定义数据。
 */
public interface IControlOperate {

	void setControlListener(Object listener);

	void setName(String name);

	void connect(String ip);

	void disconnect();

	void startScanner();

	void stopScanner();

	void startCheckIps(ArrayList ips);

	void stopCheckIps();

	void startMachine();

	void stopMachine();

	void doControl(ControlKey key);

	void doChannel(String action, String param);

	void doVolume(String action, String param);

	void sendCustomDataToServer(String data);
}
