/*
 * Callback for topic events. It receives the topic with the data, so one subscriber can serve
 * several topics.
 */
package com.ralsadex.framework.notification;

/**
 * 按主题订阅的接收者
 */
public interface TopicSubscriber<T> {

	void onEvent(String topic, T data);
}
