/*
 * In-process event bus with two registries: one keyed by the exact event class and one keyed by
 * topic string. Each key maps to a CopyOnWriteArrayList, so publish iterates without locks while
 * subscribe and unsubscribe may run on any thread. publish(Object) looks up event.getClass() only,
 * so subscribers to a supertype or interface receive nothing for subclasses. A subscriber that
 * throws stops delivery to the rest, and the exception reaches the publisher.
 */
package com.ralsadex.framework.notification;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内的消息中心。按事件的类或按主题分发，在发布的线程上同步调用订阅者；
 * 订阅者可以在 onEvent 中退订自己。同一个订阅者只登记一次。
 */
public class NotificationCenter {

	private static final NotificationCenter sDefault = new NotificationCenter();

	private final ConcurrentHashMap<Class<?>, List<Subscriber<?>>> mSubscribers =
			new ConcurrentHashMap<Class<?>, List<Subscriber<?>>>();
	private final ConcurrentHashMap<String, List<TopicSubscriber<?>>> mTopicSubscribers =
			new ConcurrentHashMap<String, List<TopicSubscriber<?>>>();

	public static NotificationCenter defaultCenter() {
		return sDefault;
	}

	public <T> void subscriber(Class<T> type, Subscriber<T> subscriber) {
		List<Subscriber<?>> list = mSubscribers.get(type);
		if (list == null) {
			mSubscribers.putIfAbsent(type, new CopyOnWriteArrayList<Subscriber<?>>());
			// putIfAbsent followed by get means that when two threads race, both add to the one
			// list that won. Only CopyOnWriteArrayList values are ever stored, so the cast holds,
			// and addIfAbsent keeps a repeated subscription to a single entry.
			list = mSubscribers.get(type);
		}
		((CopyOnWriteArrayList<Subscriber<?>>) list).addIfAbsent(subscriber);
	}

	public <T> void unsubscribe(Class<T> type, Subscriber<T> subscriber) {
		List<Subscriber<?>> list = mSubscribers.get(type);
		if (list != null) {
			// The emptied list stays in the map, ready for the next subscriber.
			list.remove(subscriber);
		}
	}

	@SuppressWarnings("unchecked")
	public void publish(Object event) {
		// A null event is dropped without error.
		if (event == null) {
			return;
		}
		List<Subscriber<?>> list = mSubscribers.get(event.getClass());
		if (list == null) {
			return;
		}
		// CopyOnWriteArrayList 的迭代基于快照，分发中退订不影响本次分发
		for (Subscriber<?> s : list) {
			((Subscriber<Object>) s).onEvent(event);
		}
	}

	public <T> void subscriber(String topic, TopicSubscriber<T> subscriber) {
		List<TopicSubscriber<?>> list = mTopicSubscribers.get(topic);
		if (list == null) {
			mTopicSubscribers.putIfAbsent(topic, new CopyOnWriteArrayList<TopicSubscriber<?>>());
			list = mTopicSubscribers.get(topic);
		}
		((CopyOnWriteArrayList<TopicSubscriber<?>>) list).addIfAbsent(subscriber);
	}

	public <T> void unsubscribe(String topic, TopicSubscriber<T> subscriber) {
		List<TopicSubscriber<?>> list = mTopicSubscribers.get(topic);
		if (list != null) {
			list.remove(subscriber);
		}
	}

	@SuppressWarnings("unchecked")
	public void publish(String topic, Object data) {
		// Topics match by String equality. Publishing to a topic no one has subscribed to does
		// nothing.
		List<TopicSubscriber<?>> list = mTopicSubscribers.get(topic);
		if (list == null) {
			return;
		}
		for (TopicSubscriber<?> s : list) {
			((TopicSubscriber<Object>) s).onEvent(topic, data);
		}
	}
}
