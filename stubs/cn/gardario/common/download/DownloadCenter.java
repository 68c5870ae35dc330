// Stand-in for the recognizer SDK's downloader (not available here): nothing is fetched, every
// download reports an error.
package cn.gardario.common.download;

import android.os.Handler;
import android.os.Looper;

public class DownloadCenter {

	/** Downloads are not available. */
	public static final int ERROR_NOT_AVAILABLE = -1;

	private IDownloadListener mListener;

	public void setListener(IDownloadListener listener) {
		mListener = listener;
	}

	public void setFilePath(String path) {
	}

	public void download(String url) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onError(ERROR_NOT_AVAILABLE);
				}
			}
		});
	}
}
