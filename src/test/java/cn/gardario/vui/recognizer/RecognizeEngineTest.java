/*
 * Robolectric tests that build RecognizeEngine as the app does and check each talk's callbacks in
 * order. The listener appends one tag per callback to events and records each ErrorUtil in errors.
 * Main-looper tasks run only when idle() or idleFor() is called. The tests cover the trial dialog
 * gate, the silence, cancel and no-network endings, and local answers for custom commands and
 * contact lookups.
 */
package cn.gardario.vui.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.gardario.common.DataTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.proguard.Recognizer;
import cn.gardario.vui.util.ActivateUtil;

import com.ralsadex.mie.smartvoiceassistant.talk.RecognizeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Talks driven through RecognizeEngine as the app builds it, with the recognizer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizeEngineTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Callback tags in arrival order, such as "start", "recordingStart" and "protocol:" plus the
	 * JSON; each test clears this before the step it checks.
	 */
	private final List<String> events = new ArrayList<String>();
	private final List<ErrorUtil> errors = new ArrayList<ErrorUtil>();

	private final IRecognizerTalkListener listener = new IRecognizerTalkListener() {
		public void onInitDone() {}
		public void onDataDone() {}
		public void onUserDataCompile() {}
		public void onUserDataCompileDone() {}
		public void onTalkStart() { events.add("start"); }
		public void onTalkRecordingStart() { events.add("recordingStart"); }
		public void onVolumeUpdate(int volume) {}
		public void onTalkParticalResult(String result) {}
		public void onTalkRecordingStop() { events.add("recordingStop"); }
		public void onTalkStop() { events.add("stop"); }
		public void onTalkResult(String result) { events.add("result:" + result); }
		public void onTalkProtocal(String protocol) { events.add("protocol:" + protocol); }
		public void onTalkError(ErrorUtil error) { events.add("error"); errors.add(error); }
		public void onTalkCancel() { events.add("cancel"); }
		public void onActiveStatusChanged(int status) {}
		public void isActive(boolean active) {}
	};

	private static void idle() {
		// Runs all tasks queued on the main looper without moving its clock forward, so posted
		// callbacks and broadcasts are delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the engine as the app does; the system then announces the network state. */
	private RecognizeEngine newEngine() {
		RecognizeEngine engine = new RecognizeEngine(context, listener);
		// The engine reacts to the connectivity broadcast, so sending it here lets it learn the
		// network state before the first start.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		return engine;
	}

	private static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no dialog was shown or the latest one has been closed.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** The first talk asks for the trial; "继续试用" starts it. */
	private RecognizeEngine engineInTrial() {
		RecognizeEngine engine = newEngine();
		engine.start();
		idle();
		// Presses the positive button, "继续试用" (continue trial), of the trial dialog shown by the
		// first start. Clearing events afterwards means the tests see only their own talks.
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		events.clear();
		return engine;
	}

	private void writeTrialStartedDaysAgo(int days) {
		// 24L forces long arithmetic: 31 days is 2,678,400,000 ms, which is more than
		// Integer.MAX_VALUE, 2,147,483,647.
		Date start = new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000);
		// Overwrites the activation file with a start date in the format ActivateUtil writes it,
		// so a new engine reads that date.
		new FileHelper(context.getFilesDir() + "/GardaRio/activate/activate.mg").writeToFile(
				DataTool.formatString(ActivateUtil.ACTIVATE_DATA_FORMAT,
						ActivateUtil.mDateFormat.format(start), 5), false);
	}

	@Test
	public void theTrialGateAsksFirstThenRunsTalksUntilTheTrialIsOver() {
		RecognizeEngine engine = newEngine();
		engine.start();
		idle();
		AlertDialog probation = shownDialog();
		// The first start only shows the "正在试用" (on trial) dialog; no talk begins, so no callbacks
		// arrive.
		assertEquals("正在试用", title(probation));
		assertTrue(events.isEmpty());

		probation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(null, shownDialog());
		engine.start();
		idle();
		// Once the trial is accepted, a start reaches recording with exactly these two callbacks.
		assertEquals(Arrays.asList("start", "recordingStart"), events);
		engine.cancel();
		engine.release();
		idle();

		// The app is opened again once the trial's days are over.
		writeTrialStartedDaysAgo(31);
		events.clear();
		engine = newEngine();
		engine.start();
		idle();
		assertEquals("试用到期", title(shownDialog()));
		assertTrue(events.isEmpty());
	}

	@Test
	public void silenceCancelAndNoNetworkEndTheTalkWithTheirCallbacks() {
		RecognizeEngine engine = engineInTrial();
		engine.start();
		// Moving the looper clock forward four seconds with no speech lets the silence timeout
		// fire, ending the talk with ERROR_NO_SPEECH.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("error", events.get(events.size() - 1));
		assertEquals(Recognizer.ERROR_NO_SPEECH, errors.get(0).code);

		events.clear();
		engine.start();
		idle();
		engine.cancel();
		idle();
		// A cancel during recording gives "cancel" and no stop or result callbacks.
		assertEquals(Arrays.asList("start", "recordingStart", "cancel"), events);

		events.clear();
		errors.clear();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network announced, start fails with NEED_NETWORK before any "start"
		// callback.
		shadowOf(manager).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		engine.start();
		idle();
		assertEquals(Arrays.asList("error"), events);
		assertEquals(RecognizerTalk.TALK_STATUS_ERROR_RECOGNIZER_NEED_NETWORK, errors.get(0).code);
	}

	@Test
	public void localCommandsAndContactsAnswerBeforeTheServer() {
		// Passes the trial gate; the returned engine is not used again, and the talk below is
		// driven directly.
		engineInTrial();
		RecognizerTalk talk = new RecognizerTalk(context);
		talk.setListener(listener);
		talk.init();
		idle();
		HashMap<String, String> commands = new HashMap<String, String>();
		// The key is operator;operands and the value lists the trigger phrases, separated by ";".
		commands.put("bluetooth;open", "打开蓝牙;蓝牙打开");
		talk.setCustomUserData(true, commands);
		idle();

		talk.start();
		// The answer is queued between start and stop, so stop delivers it as this talk's server
		// reply.
		Recognizer.queueAnswer("{\"rc\":0,\"text\":\"蓝牙打开\",\"service\":\"cn.gardario.chat\"}");
		talk.stop();
		idle();
		String protocol = events.get(events.size() - 1);
		// Text matching a custom phrase is rewritten from the chat service to cn.gardario.setting,
		// with the command's operator and operands added.
		assertTrue(protocol, protocol.startsWith("protocol:{\"rc\":0,\"text\":\"蓝牙打开\",\"service\":\"cn.gardario.setting\""));
		assertTrue(protocol, protocol.contains("\"operator\":\"bluetooth\",\"operands\":\"open\""));

		talk.start(RecognizerTalk.TYPE_CONTACT);
		Recognizer.queueAnswer("{\"rc\":0,\"text\":\"张三\",\"service\":\"cn.gardario.chat\"}");
		talk.stop();
		idle();
		// In contact mode, the reply becomes a DOMAIN_LOCAL protocol whose freetext and message
		// are the recognised text.
		assertEquals("protocol:{\"service\":\"DOMAIN_LOCAL\",\"freetext\":\"张三\",\"message\":\"张三\"}",
				events.get(events.size() - 1));
	}
}
