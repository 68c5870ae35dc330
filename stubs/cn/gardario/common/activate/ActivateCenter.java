// Stand-in for the recognizer SDK's licence (activation) server, which cannot be reached here:
// every activation is refused, on the main thread.
package cn.gardario.common.activate;

import android.os.Handler;
import android.os.Looper;

public class ActivateCenter {

	/** The licence server cannot be reached. */
	public static final int ERROR_SERVER_UNREACHABLE = -101013;

	private IActivateListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void setListener(IActivateListener listener) {
		mListener = listener;
	}

	public void setDomain(String domain) {
	}

	public void setVendor(String vendor) {
	}

	public void setType(String type) {
	}

	public void setPackage(String packageName) {
	}

	public void setVersion(String version) {
	}

	public void setUdid(String udid) {
	}

	public void setDistributors(String distributors) {
	}

	public void activate() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onActivateFailure(ERROR_SERVER_UNREACHABLE);
				}
			}
		});
	}
}
