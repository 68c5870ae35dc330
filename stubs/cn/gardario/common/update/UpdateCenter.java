// Stand-in for the recognizer SDK's update server (not available here): no update is ever found.
package cn.gardario.common.update;

import android.os.Handler;
import android.os.Looper;

public class UpdateCenter {

	private IUpdateListener mListener;

	public void setListener(IUpdateListener listener) {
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

	public void checkUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onUpdateResult("");
				}
			}
		});
	}
}
