// Stand-in for the engine's LAN scanner for servers (not available here): a plain stand-in that
// finds nothing.
package cn.gardario.proguard;

import java.util.HashMap;

public class IpScanner {

	public IpScanner(String vendor) {
	}

	public void setListener(ClientSocketListener listener) {
	}

	public void setParams(HashMap params) {
	}

	public void scan(String localIp, int port) {
	}

	public void stop() {
	}
}
