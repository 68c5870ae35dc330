// Stand-in for the engine's UPnP announcement of the server (not available here): a plain
// stand-in that announces nothing.
package cn.gardario.proguard;

import android.content.Context;

import java.util.HashMap;

public class UpnpServer {

	public UpnpServer(Context context, String name) {
	}

	public void setParams(HashMap params) {
	}

	public void start(ServerSocketListener listener) {
	}

	public void stop() {
	}
}
