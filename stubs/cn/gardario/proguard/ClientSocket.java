// Stand-in for the engine's control-side socket to a TV/box server (not available here): a plain
// stand-in with no connection; nothing is sent.
package cn.gardario.proguard;

import java.util.HashMap;

public class ClientSocket {

	public ClientSocket(String vendor) {
	}

	public void setPort(int port) {
	}

	public void setScanPort(int port) {
	}

	public void setScanTimeout(int timeout) {
	}

	public void setConnectTimeout(int timeout) {
	}

	public void setHeartbeatTime(int time) {
	}

	public void setParams(HashMap params) {
	}

	public void connect(String ip, int port, ClientSocketListener listener) {
	}

	public void disconnect() {
	}

	public void send(String data) {
	}
}
