/*
 * Downloads one URL range with HttpURLConnection on the calling thread and streams the body to a
 * ContentHandler. prepare runs once with the start offset and total size, handle runs for each
 * filled 64 KiB buffer, and complete runs exactly once from the finally block. cancel sets a flag
 * that is checked between steps and disconnects the live connection so that a blocked read fails.
 * The flag is never cleared, so once cancelled, an instance answers every later fetch with
 * ERR_CANCELLED.
 */
package com.ralsadex.framework.network.http;

import com.ralsadex.framework.log.NLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 阻塞式的 HTTP 下载，支持用 Range 从某个位置续传，可在其他线程 cancel()。
 */
public class HttpClient {

	private static final String TAG = "HttpClient";

	public static final int ERR_NONE = 0;
	/** ContentHandler 拒绝了数据 */
	public static final int ERR_HANDLER = -2;
	/** 网络读写出错或数据不完整 */
	public static final int ERR_IO = -3;
	/** 已取消 */
	public static final int ERR_CANCELLED = -5;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int CHUNK_SIZE = 64 * 1024;

	private ContentHandler mHandler;
	private volatile boolean mCancelled;
	/**
	 * Published so that cancel can disconnect it from another thread. It is cleared when a fetch
	 * ends.
	 */
	private volatile HttpURLConnection mConnection;

	public HttpClient() {
	}

	public void setContentHandler(ContentHandler handler) {
		mHandler = handler;
	}

	/**
	 * 可在其他线程调用，不阻塞调用者：断开连接以打断进行中的读取
	 */
	public void cancel() {
		mCancelled = true;
		final HttpURLConnection conn = mConnection;
		if (conn != null) {
			// The disconnect runs on its own thread, so the caller never waits on connection
			// teardown. The blocked read then throws, and the fetch reports ERR_CANCELLED.
			new Thread(new Runnable() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}, "http-cancel").start();
		}
	}

	/**
	 * 取回 url 的 [startPos, endPos] 部分，endPos 为 -1 时取到末尾。
	 * @return 0 成功；-2 处理者拒绝；-3 网络出错；-5 已取消；其他为 HTTP 状态码
	 */
	public int fetchInternetResource(String url, long startPos, long endPos) {
		int err = ERR_NONE;
		int httpCode = 0;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			if (mCancelled) {
				// "return err = ..." assigns err before finally runs, so complete always receives
				// the same code that is returned.
				return err = ERR_CANCELLED;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			mConnection = conn;
			// Checked again because cancel may have run before mConnection was set, when it had
			// nothing to disconnect.
			if (mCancelled) {
				return err = ERR_CANCELLED;
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Asks for an uncompressed body so the byte count can be compared with Content-Length.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (startPos > 0 || endPos >= 0) {
				// startPos 500 with endPos -1 sends "bytes=500-". startPos 0 with endPos -1 sends
				// no header and fetches the whole file.
				conn.setRequestProperty("Range", "bytes=" + startPos + "-" + (endPos >= 0 ? String.valueOf(endPos) : ""));
			}
			httpCode = conn.getResponseCode();
			long length = conn.getContentLengthLong();
			long curpos;
			long total;
			if (httpCode == HttpURLConnection.HTTP_PARTIAL) {
				curpos = startPos;
				// Fallback when Content-Range is missing: start 100 with length 50 gives 150,
				// which is the full size only if the range ran to the end.
				total = length >= 0 ? startPos + length : -1;
				String range = conn.getHeaderField("Content-Range");	// bytes a-b/total
				if (range != null && range.startsWith("bytes ")) {
					int dash = range.indexOf('-');
					int slash = range.indexOf('/');
					// For "bytes 100-199/1000", dash is 9 and slash is 13, so curpos becomes 100
					// and total becomes 1000. A "*" total keeps the fallback.
					if (dash > 6) {
						curpos = Long.parseLong(range.substring(6, dash).trim());
					}
					if (slash > 0 && !range.endsWith("*")) {
						total = Long.parseLong(range.substring(slash + 1).trim());
					}
				}
			} else if (httpCode == HttpURLConnection.HTTP_OK) {
				// 服务器忽略了 Range，从头开始
				curpos = 0;
				total = length;
			} else {
				NLog.w(TAG, "http status %d for %s", httpCode, url);
				// Any other status, such as 404, is returned as a positive number, distinct from
				// the negative error constants.
				return err = httpCode;
			}

			ContentHandler handler = mHandler;
			if (handler != null && !handler.prepare(curpos, total)) {
				return err = mCancelled ? ERR_CANCELLED : ERR_HANDLER;
			}

			in = conn.getInputStream();
			byte[] buffer = new byte[CHUNK_SIZE];
			long received = 0;
			while (true) {
				// 攒满一块再交给处理者，减少进度通知的次数
				int filled = 0;
				int n = 0;
				// Reads until the buffer is full or the stream ends. n stays -1 after the last
				// read, which tells the outer loop to stop.
				while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) != -1) {
					filled += n;
					if (mCancelled) {
						return err = ERR_CANCELLED;
					}
				}
				if (filled > 0) {
					received += filled;
					if (handler != null && !handler.handle(buffer, 0, filled)) {
						return err = mCancelled ? ERR_CANCELLED : ERR_HANDLER;
					}
				}
				if (n == -1) {
					break;
				}
			}
			if (mCancelled) {
				return err = ERR_CANCELLED;
			}
			// For a 206 response, Content-Length is the length of the range, not the file size. A
			// short body ends as ERR_IO.
			if (length >= 0 && received != length) {
				NLog.w(TAG, "received %d of %d bytes", received, length);
				return err = ERR_IO;
			}
		} catch (IOException e) {
			NLog.printStackTrace(e);
			// An exception after cancel is the expected result of the disconnect, so it is
			// reported as cancelled.
			err = mCancelled ? ERR_CANCELLED : ERR_IO;
		} catch (RuntimeException e) {
			NLog.printStackTrace(e);
			err = mCancelled ? ERR_CANCELLED : ERR_IO;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			mConnection = null;
			if (mHandler != null) {
				mHandler.complete(err, httpCode);
			}
		}
		return err;
	}
}
