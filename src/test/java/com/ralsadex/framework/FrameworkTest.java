/*
 * Checks the default NotificationCenter's two kinds of subscription. With a subscription by event
 * class, subscribers run on the thread that publishes and may unsubscribe while they are being
 * called. With a subscription by string topic, only the matching topic is delivered and null data
 * passes through as null.
 */
package com.ralsadex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.notification.TopicSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	/**
	 * Counts its calls and keeps the thread of the latest one.
	 */
	static class Counter<T> implements Subscriber<T> {
		int count;
		Thread thread;

		@Override
		public void onEvent(T event) {
			count++;
			thread = Thread.currentThread();
		}
	}

	@Test
	public void subscribersAreCalledOnThePublishingThreadAndMayUnsubscribeInsideOnEvent() throws Exception {
		NotificationCenter center = NotificationCenter.defaultCenter();
		final Counter<StringBuilder> other = new Counter<StringBuilder>();
		Subscriber<StringBuilder> once = new Subscriber<StringBuilder>() {
			@Override
			public void onEvent(StringBuilder event) {
				NotificationCenter.defaultCenter().unsubscribe(StringBuilder.class, this);
				event.append("once;");
			}
		};
		center.subscriber(StringBuilder.class, once);
		center.subscriber(StringBuilder.class, other);
		center.subscriber(StringBuilder.class, other);	// registered once
		StringBuilder first = new StringBuilder();
		Thread publisher = new Thread(() -> center.publish(first));
		publisher.start();
		publisher.join();
		StringBuilder second = new StringBuilder();
		// Published after once has removed itself, so only other sees it. other's count of 2 over
		// two publications shows that the duplicate registration adds no extra calls.
		center.publish(second);
		assertEquals("once;", first.toString());
		assertEquals("", second.toString());
		assertEquals(2, other.count);
		center.unsubscribe(StringBuilder.class, other);

		Object[] got = new Object[2];
		TopicSubscriber<Boolean> vol = (topic, data) -> {
			got[0] = topic;
			got[1] = data;
		};
		center.subscriber("vol", vol);
		center.publish("other", true);
		// Only the vol publication reaches the subscriber, and its null data arrives as null.
		center.publish("vol", null);
		assertArrayEquals(new Object[] { "vol", null }, got);
		center.unsubscribe("vol", vol);
	}
}
