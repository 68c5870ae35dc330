/*
 * Drives the main screen the way a user does, for use by other tests. It opens the screen with
 * fresh notification subscribers, gets past the recognizer's trial dialog, taps the mic around a
 * queued recognizer answer, and reads back what was spoken and shown. Every step shares the main
 * looper with frames paused, so each action is followed by a fixed idle that lets queued messages
 * and frames run. open or start must come first, since they pause the choreographer and clear old
 * subscribers.
 */
package com.ralsadex.mie.smartvoiceassistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gardario.proguard.Recognizer;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SettingsActivity;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Test helper: the main screen as a user meets it, and talks through the mic and the recognizer stand-in. */
public class MainScreen {

	/**
	 * Runs the main looper for that long, in steps of 50 ms: with frames paused, plain messages wait behind a
	 * screen's next frame, and each step lets one frame through.
	 */
	public static void idle(int ms) {
		// For example, idle(120) runs 50, 50 and 20 ms, while idle(0) or a negative value runs
		// nothing.
		for (int step = 0; step < ms; step += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - step)));
		}
	}

	/** Opens the main screen as the app starts it; the recognizer's trial is not yet accepted. */
	public static MainActivity open() {
		// The function icons and the ripple animate for ever: frames must follow the test's clock.
		ShadowChoreographer.setPaused(true);
		// Earlier tests' main screens are never destroyed (onDestroy ends the process) and stay subscribed to
		// the topics ("key_play"): drop them, as a new process of the app has none.
		try {
			// If the field is renamed, the test fails with an AssertionError rather than going on
			// with old subscribers in place.
			Field topics = NotificationCenter.class.getDeclaredField("mTopicSubscribers");
			topics.setAccessible(true);
			((Map<?, ?>) topics.get(NotificationCenter.defaultCenter())).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A connectivity broadcast right after setup reaches the receivers the screen registered;
		// the two-second idle then lets that work and the startup messages finish.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(2000);
		return main;
	}

	/**
	 * Opens the main screen; the first tap on the mic shows the recognizer's trial dialog, which is accepted
	 * ("continue trial"), and the mic is brought back to rest.
	 */
	public static MainActivity start() {
		MainActivity main = open();
		main.findViewById(R.id.btnMic).performClick();
		idle(100);
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog may be absent or already closed, in which case there is nothing to accept.
		if (trial != null && trial.isShowing()) {
			trial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(100);
		}
		// The mic still waits for the talk that the dialog held back: a tap stops it, a second cancels.
		main.findViewById(R.id.btnMic).performClick();
		idle(100);
		main.findViewById(R.id.btnMic).performClick();
		idle(100);
		return main;
	}

	/** Taps the mic, says what the semantic server answers with the protocol, and taps the mic again. */
	public static void say(MainActivity main, String protocol) {
		main.findViewById(R.id.btnMic).performClick();
		idle(100);
		// The answer is queued between the two taps, so it is ready when the second tap ends the
		// talk.
		Recognizer.queueAnswer(protocol);
		main.findViewById(R.id.btnMic).performClick();
		// A full second lets the answer's handling, the speech and any new cards land.
		idle(1000);
	}

	/** Taps the settings icon of the main screen and opens the settings screen it asks for. */
	public static SettingsActivity settings(MainActivity main) {
		main.findViewById(R.id.setting).performClick();
		// Reading the started-activity queue also removes the settings intent from it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** What the app last spoke. */
	public static String spoken() {
		// Reads the newest TextToSpeech instance, so it reflects only speech that went through
		// that instance.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	/** The session list of the main screen. */
	public static ViewGroup sessions(MainActivity main) {
		return ((SessionContainer) main.findViewById(R.id.sessionContainer)).getContentView();
	}

	/** Texts of the visible TextViews under the view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Unlike the launch dump, empty texts are kept so positions stay stable; the walk is
			// depth-first, parent before children.
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
