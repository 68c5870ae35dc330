// Stand-in for the engine's server-side socket callback (not available here).
package cn.gardario.proguard;

import java.net.InetAddress;
import java.util.HashMap;

public interface ServerSocketListener {

	void onAcceptedClient(RcServer client);

	void onDisconnect(RcServer client, String reason);

	void onReceived(RcServer client, HashMap info, String data);

	void onScannedByDevice(InetAddress address, HashMap info);

	void onStartResult(int result, String message);
}
