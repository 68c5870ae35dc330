// Stand-in for the engine's UPnP search for servers (not available here): a plain stand-in that
// finds nothing.
package cn.gardario.proguard;

import android.content.Context;

public class UpnpClient {

	public UpnpClient(Context context, String vendor) {
	}

	public void setListener(ClientSocketListener listener) {
	}

	public void search() {
	}

	public void stop() {
	}
}
