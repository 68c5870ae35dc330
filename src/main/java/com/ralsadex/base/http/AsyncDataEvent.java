/*
 * Base result type a SyncProvider hands over; subclasses add their own data next to status.
 */
package com.ralsadex.base.http;

/**
 * 请求结果的基类，status 为 0 表示成功
 */
public class AsyncDataEvent {

	public int status;
}
