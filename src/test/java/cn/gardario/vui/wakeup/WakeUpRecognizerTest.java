/*
 * Drives WakeUpRecognizer through start, stop, restart and release, with a fake engine in place of
 * the native one and audio fed through a shared queue. Every engine call and listener callback
 * appends a tag to one event list. The tests run the main looper until a given tag is last, then
 * check the whole sequence.
 */
package cn.gardario.vui.wakeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.gardario.common.util.ErrorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wake-up recognition driven through WakeUpRecognizer, fed from the caller's audio queue (wake-up is
 * off in the app, so no screen reaches it).
 */
@RunWith(RobolectricTestRunner.class)
public class WakeUpRecognizerTest {

	/**
	 * Written from the test thread, the recognition thread and the main looper, hence
	 * synchronized; awaitLast reads its last element while other threads may still append.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Handed to the recognizer as its recording queue, so a put here stands in for recorded audio.
	 */
	private final BlockingQueue<byte[]> audio = new LinkedBlockingQueue<byte[]>();

	/** The native engine as the recognizer drives it: it hears "hello" until stopped, and logs its calls. */
	private class Engine extends JucEngine {
		/**
		 * Volatile because stop comes from the test thread while recognize and getResult run on
		 * the recognition thread. Once it is false, recognize returns -1 and getResult returns an
		 * empty string.
		 */
		private volatile boolean running;

		int init(String grammar, String words, String options) { events.add("init"); running = true; return 0; }
		int recognize(byte[] buffer, int len) { return running ? 0 : -1; }
		/**
		 * The result pairs the word with a number; the recognizer reports only the word, as the
		 * expected success:hello shows.
		 */
		String getResult() { return running ? "hello,5" : ""; }
		void stop() { events.add("stop"); running = false; }
		void release() { events.add("release"); }
	}

	private final WakeUpRecognizerListener listener = new WakeUpRecognizerListener() {
		public void onWakeUpInitDone() { events.add("initDone"); }
		public void onWakeUpRecordingStart() {}
		public void onWakeUpRecordingStop() {}
		public void onWakeUpRecognizeStop() {}
		public void onWakeUpSuccess(String cmd) { events.add("success:" + cmd); }
		public void onWakeUpError(ErrorUtil error) { events.add("error:" + error.code); }
	};

	/**
	 * Each test gets a fresh recognizer wired to the shared listener and audio queue.
	 */
	private WakeUpRecognizer newRecognizer() {
		WakeUpRecognizer recognizer = new WakeUpRecognizer(RuntimeEnvironment.getApplication());
		recognizer.setListener(listener);
		recognizer.setWakeupRecordingModel(false);
		recognizer.setRecordingQueue(audio);
		return recognizer;
	}

	/** Runs the main looper until the last event is the given one, for at most two seconds. */
	private void awaitLast(String event) throws InterruptedException {
		// Polls every 20 ms, at most 100 times, and never fails by itself; on a timeout it is the
		// assertion after it that fails. Idling the main looper delivers callbacks the recognizer
		// posted there.
		for (int i = 0; i < 100 && (events.isEmpty() || !events.get(events.size() - 1).equals(event)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aStartBeforeTheModelIsLoadedReportsTheEngineNotReady() throws Exception {
		// Without initModel the engine is never ready, so start reports -1005 and nothing else
		// happens.
		newRecognizer().start();
		awaitLast("error:-1005");
		assertEquals(Arrays.asList("error:-1005"), events);
	}

	@Test
	public void aRestartStillHearsTheWakeWordAndReleaseFreesTheEngineLast() throws Exception {
		WakeUpRecognizer recognizer = newRecognizer();
		recognizer.initModel();
		awaitLast("initDone");
		// Swapped in after initModel has finished, so only the recognizer's later calls reach the
		// fake and the log begins with initDone.
		recognizer.juc = new Engine();
		recognizer.start();
		awaitLast("init");
		// Stop followed by start must initialize the engine again; the second init in the log
		// proves it is not reused as it was.
		recognizer.stop();
		recognizer.start();
		awaitLast("init");
		// Longer than the recognition thread's 200 ms wait for audio.
		Thread.sleep(300);
		// The fake ignores the content and reports hello while running, so 1200 zero bytes are
		// enough.
		audio.put(new byte[1200]);
		awaitLast("success:hello");
		assertEquals(Arrays.asList("initDone", "init", "stop", "init", "success:hello"), events);

		recognizer.release();
		// Release must stop the engine before releasing it; the first five events are the ones
		// already checked above.
		assertEquals(Arrays.asList("stop", "release"), events.subList(5, events.size()));
	}
}
