/*
 * Server commands: start and stop, report the server's IP address and whether any control is
 * connected, and send custom data to control.
 */
package cn.gardario.vui.server;

/**
 * 服务端操作：启动、停止服务并与控制端交换自定义数据。
 */
public interface IServerOperate {

	void setServerListener(Object listener);

	void setName(String name);

	void startServer();

	void stopServer();

	String getServerIpAddress();

	boolean hasControlConnected();

	void sendCustomDataToControl(String data);
}
