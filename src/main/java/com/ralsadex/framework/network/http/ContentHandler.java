package com.ralsadex.framework.network.http;

/**
 * HttpClient 取回内容时的回调，都在 fetchInternetResource 的线程上调用。
 */
public interface ContentHandler {

	/**
	 * 开始接收数据前调用一次。
	 * @param curpos 本次数据在整个文件中的起始位置
	 * @param total 整个文件的大小，未知时为 -1
	 * @return false 放弃本次下载
	 */
	boolean prepare(long curpos, long total);

	/**
	 * 每收到一块数据调用一次，返回 false 中止下载。
	 */
	boolean handle(byte[] data, int off, int len);

	/**
	 * 结束时总会调用一次。
	 * @param error fetchInternetResource 的返回值
	 * @param subcode HTTP 状态码，未连上时为 0
	 */
	void complete(int error, int subcode);
}
