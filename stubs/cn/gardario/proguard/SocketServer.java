// Stand-in for the engine's socket server for remote controls (not available here): a plain
// stand-in that accepts no one.
package cn.gardario.proguard;

import java.util.HashMap;

public class SocketServer {

	public SocketServer(String name) {
	}

	public void setPort(int port) {
	}

	public void setScanPort(int port) {
	}

	public void setHeartbeatTime(int time) {
	}

	public void setParams(HashMap params) {
	}

	public void start(int port, ServerSocketListener listener) {
	}

	public void stop() {
	}
}
