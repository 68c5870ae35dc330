package com.ralsadex.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.http.ContentHandler;
import com.ralsadex.framework.network.http.HttpClient;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.framework.util.IOUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	@Test
	public void nlogFormatsOnlyWhenGivenArgumentsAndNeverThrows() {
		NLog.setDebug(true, Log.VERBOSE);
		NLog.d("T", "heard 100%");
		NLog.w("T", "%d of %s", 3L, true);
		NLog.e("T", "%d", "not a number");
		NLog.setDebug(true, Log.WARN);
		NLog.i("T", "below the level");
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
			msgs.add(item.msg);
		}
		assertEquals(Arrays.asList("heard 100%", "3 of true", "%d"), msgs);
	}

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
		center.publish("vol", null);
		assertArrayEquals(new Object[] { "vol", null }, got);
		center.unsubscribe("vol", vol);
	}

	/** Collects what HttpClient hands on. */
	static class Sink implements ContentHandler {
		long curpos = -1, total = -1;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int completed = Integer.MIN_VALUE;
		boolean accept = true;

		@Override
		public boolean prepare(long curpos, long total) {
			this.curpos = curpos;
			this.total = total;
			return accept;
		}

		@Override
		public boolean handle(byte[] buf, int off, int len) {
			data.write(buf, off, len);
			return true;
		}

		@Override
		public void complete(int error, int subcode) {
			completed = error;
		}
	}

	@Test
	public void httpClientResumesWithRangeAndReportsFailures() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		byte[] content = new byte[300 * 1024];
		new Random(7).nextBytes(content);
		Files.write(new File(dir, "a b.apk").toPath(), content);
		UpdateServer server = new UpdateServer(0, dir);
		server.start();
		// a server that ignores Range, and one that sends slowly
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, content.length);
			try (OutputStream os = ex.getResponseBody()) {
				for (int i = 0; i < content.length; i += 1000) {
					os.write(content, i, Math.min(1000, content.length - i));
					if (ex.getRequestURI().getPath().equals("/slow")) {
						os.flush();
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
				// stopped
			}
		});
		plain.setExecutor(Executors.newCachedThreadPool());
		plain.start();
		try {
			String url = "http://127.0.0.1:" + server.getPort() + "/apk/a%20b.apk";
			Sink sink = new Sink();
			HttpClient client = new HttpClient();
			client.setContentHandler(sink);
			assertEquals(0, client.fetchInternetResource(url, 1000, -1L));
			assertEquals(1000, sink.curpos);
			assertEquals(content.length, sink.total);
			assertArrayEquals(Arrays.copyOfRange(content, 1000, content.length), sink.data.toByteArray());
			assertEquals(0, sink.completed);

			Sink whole = new Sink();
			client.setContentHandler(whole);
			assertEquals(0, client.fetchInternetResource("http://127.0.0.1:" + plain.getAddress().getPort() + "/", 1000, -1L));
			assertEquals(0, whole.curpos);
			assertArrayEquals(content, whole.data.toByteArray());

			Sink refusing = new Sink();
			refusing.accept = false;
			client.setContentHandler(refusing);
			int refused = client.fetchInternetResource(url, 0, -1L);
			assertTrue(refused != 0);
			assertEquals(refused, refusing.completed);
			assertEquals(404, client.fetchInternetResource(url + "x", 0, -1L));

			HttpClient slow = new HttpClient();
			Sink partial = new Sink();
			slow.setContentHandler(partial);
			new Thread(() -> {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
				slow.cancel();
			}).start();
			long start = System.currentTimeMillis();
			assertEquals(-5, slow.fetchInternetResource("http://127.0.0.1:" + plain.getAddress().getPort() + "/slow", 0, -1L));
			assertTrue(System.currentTimeMillis() - start < 10000);
			assertEquals(-5, partial.completed);
		} finally {
			server.stop();
			plain.stop(0);
		}
	}

	@Test
	public void ioUtilsReadsBackWhatItWritesAndThrowsOnATruncatedStream() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtils.writeCString(out, null, "utf-8");
		IOUtils.writeCString(out, "版本", "utf-8");
		IOUtils.writeInt(out, 3000000000L, true);
		IOUtils.writeShort(out, 100, true);
		IOUtils.writeNumber(out, 1700000000000L, 8, true);
		byte[] bytes = out.toByteArray();
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		assertEquals("", IOUtils.readCString(in, "utf-8"));
		assertEquals("版本", IOUtils.readCString(in, "utf-8"));
		assertEquals(3000000000L, IOUtils.readInt(in, true));
		assertEquals(100, IOUtils.readShort(in, true));
		assertEquals(1700000000000L, IOUtils.readNumber(in, 8, true));
		try {
			IOUtils.readNumber(new ByteArrayInputStream(bytes, 0, bytes.length - 1), 100, true);
			fail();
		} catch (EOFException expected) {
		}
	}
}
