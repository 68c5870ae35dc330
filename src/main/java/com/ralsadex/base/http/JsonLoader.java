/*
 * Runs one HTTP request described by a SyncProvider synchronously on the calling thread. It
 * URL-encodes the parameters, sends them as a GET query or a POST body, reads the body as UTF-8
 * JSON and hands it to provider.parse. load turns the outcome into exactly one of onCancel,
 * onSuccess or onError, while cancel may be called from another thread and aborts through the
 * shared volatile connection. An error is a parse code, ERR_IO, ERR_DATA, or the negated HTTP
 * status.
 */
package com.ralsadex.base.http;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 SyncProvider 的描述请求一段 JSON，在调用 load 的线程上完成请求，
 * 然后回调 provider 的 onSuccess / onError / onCancel 之一（只回调一次）。
 */
public class JsonLoader {

	private static final String TAG = "JsonLoader";

	/** 网络读写出错 */
	public static final int ERR_IO = -3;
	/** 参数、应答不是 JSON 或解析出错 */
	public static final int ERR_DATA = -4;

	/**
	 * 15 seconds for connecting and 15 for each read, so a slowly trickling response can take
	 * longer than that in total.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 15000;

	private final SyncProvider<?> mProvider;
	private volatile boolean mCancelled;
	private volatile HttpURLConnection mConnection;

	public JsonLoader(SyncProvider<?> provider) {
		mProvider = provider;
	}

	/**
	 * 发出请求并等到结果回调完毕
	 * @return false 没有可用的网络，此时不会回调
	 */
	public boolean load() {
		// Without a network nothing is sent and the provider gets no callback, so a caller that
		// would wait on waitForResult must handle false itself.
		if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
			return false;
		}
		int result;
		try {
			result = request();
		} catch (IOException e) {
			NLog.printStackTrace(e);
			result = ERR_IO;
		} catch (JSONException e) {
			NLog.printStackTrace(e);
			result = ERR_DATA;
		} catch (RuntimeException e) {
			NLog.printStackTrace(e);
			result = ERR_DATA;
		}
		// Cancellation wins over the result: a request aborted by cancel() usually fails with an
		// IOException, yet it reports onCancel, not onError.
		if (mCancelled) {
			mProvider.onCancel();
		} else if (result == 0) {
			mProvider.onSuccess();
		} else {
			mProvider.onError(result);
		}
		return true;
	}

	/**
	 * 可在其他线程调用，断开进行中的请求
	 */
	public void cancel() {
		mCancelled = true;
		HttpURLConnection conn = mConnection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	private int request() throws IOException, JSONException {
		String query = encode(mProvider.getParams());
		boolean post = mProvider.supportPost();
		String url = mProvider.getURL();
		// The query is joined with the right separator: a URL like "/a" gets "?k=v", while
		// "/a?x=1" gets "&k=v".
		if (!post && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Published before connecting so that cancel() can disconnect it at any point from here
		// on.
		mConnection = conn;
		try {
			// Catches a cancel that arrived before mConnection was set. Returning 0 does no harm
			// because load checks mCancelled before the result.
			if (mCancelled) {
				return 0;
			}
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				NLog.w(TAG, "http status %d", code);
				// Any non-200 status becomes a negative code, e.g. 404 becomes -404.
				return -code;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered and then decoded as UTF-8. A body that is not a JSON
			// object throws JSONException, which load reports as ERR_DATA.
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			return mProvider.parse(json);
		} finally {
			// Always disconnects, and clears mConnection so that a later cancel() only sets the
			// flag.
			conn.disconnect();
			mConnection = null;
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is encoded as empty, e.g. "k="; a null key makes URLEncoder throw,
				// which load reports as ERR_DATA.
				String value = e.getValue() == null ? "" : e.getValue();
				// Pairs are joined in the map's iteration order.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}
}
