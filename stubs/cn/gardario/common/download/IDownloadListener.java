// Stand-in for the recognizer SDK's download callback (not available here).
package cn.gardario.common.download;

public interface IDownloadListener {

	void onDownloadDone();

	void onError(int code);
}
