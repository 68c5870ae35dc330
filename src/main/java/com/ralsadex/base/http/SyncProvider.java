/*
 * Pairs the request description that JsonLoader reads with a one-slot result handoff. notifyEvent
 * stores a result and wakes waiters under the provider's monitor. waitForResult loops until a
 * non-null result exists.
 */
package com.ralsadex.base.http;

import java.util.Map;

import org.json.JSONObject;

/**
 * JsonLoader 的请求描述和结果回调。子类在回调里用 notifyEvent 交出结果，
 * 请求方用 waitForResult 等待这个结果。
 */
public abstract class SyncProvider<T extends AsyncDataEvent> {

	private T mResult;

	public abstract String getURL();

	/** true 用 POST 提交参数，否则参数放在 GET 的查询串里 */
	public abstract boolean supportPost();

	public abstract Map<String, String> getParams();

	/** parse 返回 0 后调用 */
	public abstract void onSuccess();

	/** 请求被取消后调用 */
	public abstract void onCancel();

	/** parse 返回非 0（原值）或请求失败（负值）后调用 */
	public abstract void onError(int err);

	/** @return 0 成功，其他为错误码 */
	public abstract int parse(JSONObject json);

	protected synchronized void notifyEvent(T result) {
		// Passing null leaves waiters blocked, because they loop until the result is non-null.
		mResult = result;
		notifyAll();
	}

	/**
	 * 阻塞到 notifyEvent 交出结果；线程被中断时交给 onCancel，仍返回它给出的结果。
	 */
	public synchronized T waitForResult() {
		while (mResult == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt does not end the wait: unless onCancel calls notifyEvent with a
				// result, the loop waits again. The thread's interrupt flag is not restored.
				onCancel();
			}
		}
		return mResult;
	}
}
