/*
 * Callback for events published by their exact class. It runs synchronously on the publishing
 * thread.
 */
package com.ralsadex.framework.notification;

/**
 * 按事件类型订阅的接收者
 */
public interface Subscriber<T> {

	void onEvent(T event);
}
