// Stand-in for the engine's LAN semantic request (not available here): there is no LAN semantic
// server, so every request reports an error.
package cn.gardario.proguard;

public class LanPvrThread extends Thread {

	/** No LAN semantic server is available. */
	public static final int ERROR_NO_SERVER = -1;

	private volatile LanPvrListener mListener;
	private volatile boolean mCanceled = false;

	public LanPvrThread(String name, String serviceAddress, String secretKey, String deviceKey,
			String imei, String version, String history, String city, String gps) {
		super(name);
	}

	public void setListener(LanPvrListener listener) {
		mListener = listener;
	}

	public void cancel() {
		mCanceled = true;
	}

	@Override
	public void run() {
		LanPvrListener listener = mListener;
		if (!mCanceled && listener != null) {
			listener.onError(ERROR_NO_SERVER);
		}
	}
}
