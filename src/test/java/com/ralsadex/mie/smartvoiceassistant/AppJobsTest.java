/*
 * Exercises the voice assistant's screens as a user would. It covers the splash and guide on first
 * start, the help icons, the mic button and headset key, chat and web answers, the settings swipe,
 * factory reset, volume keys, back handling and the no-network dialog. Screens come up through
 * MainScreen's helpers, answers are queued on Recognizer or passed to say, and idle advances the
 * looper and the clock. Tones are checked through the ShadowMediaPlayer shadows collected in
 * players. Animations never draw here, so endAnimation runs them to their end.
 */
package com.ralsadex.mie.smartvoiceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.idle;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.open;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.say;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.sessions;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.settings;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.spoken;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.start;
import static com.ralsadex.mie.smartvoiceassistant.MainScreen.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.gardario.proguard.Recognizer;

import com.ralsadex.mie.smartvoiceassistant.activity.GuideActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SettingsActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SplashActivity;
import com.ralsadex.mie.smartvoiceassistant.update.NetDialog;
import com.ralsadex.mie.smartvoiceassistant.update.ResetDialog;
import com.ralsadex.mie.smartvoiceassistant.util.SmartSharedPreferences;
import com.ralsadex.mie.smartvoiceassistant.view.FunctionContainer;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;
import com.ralsadex.mie.smartvoiceassistant.view.WebContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The app core's features, driven from its activities as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every media player created in a test, in creation order, so the last one is the newest tone.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void tones() {
		// Every data source reports a duration of 100 with no preparation delay, so each tone can
		// be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/**
	 * Compares the newest player's data source with the raw resource URI built from the package
	 * name and the resource id; it throws if no player has been created yet.
	 */
	private boolean lastToneIs(int raw) {
		ShadowMediaPlayer last = players.get(players.size() - 1);
		return last.getDataSource().equals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw));
	}

	/**
	 * Listening counts as both the ripple's first child and the centre image being visible.
	 */
	private static boolean rippling(Activity main) {
		ViewGroup ripple = (ViewGroup) main.findViewById(R.id.imageViewRecognizeBg);
		return ripple.getChildAt(0).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.centerImage).getVisibility() == View.VISIBLE;
	}

	/** Runs a view animation to its end as drawing would (nothing is drawn here). */
	private static void endAnimation(View v) {
		Animation a = v.getAnimation();
		Transformation t = new Transformation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		// The first call starts the animation at now; the second lands past its duration, so it
		// reaches its end. idle then runs anything the end posted.
		a.getTransformation(now, t);
		a.getTransformation(now + a.computeDurationHint() + 1, t);
		idle(500);
	}

	@Test
	public void firstStartShowsTheGuideLaterStartsGoStraightToMain() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Idling one second lets the splash move on.
		idle(1000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		int[] steps = { R.id.guide_settings, R.id.guide_mic, R.id.guide_icon };
		// Each tap moves the guide one step. Only the step at index i is visible, and no activity
		// starts before the third tap.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j, guide.findViewById(steps[j]).getVisibility() == View.VISIBLE);
			}
			assertNull(shadowOf(guide).getNextStartedActivity());
			tap(guide, 100, 100);
		}
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// The guide's completion is remembered, so the next splash goes straight to main.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1000);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private static void tap(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, dispatched through the activity as a
		// real touch would be.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void swipe(Activity a, float x1, float x2, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// A horizontal move over 100 ms; idling two seconds lets the animation it starts run.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y, 0));
		idle(2000);
	}

	@Test
	public void functionIconShowsItsExamplesAndStartsListening() {
		MainActivity main = start();
		// Before any session, the list's first child is the function help.
		FunctionContainer help = (FunctionContainer) sessions(main).getChildAt(0);
		for (int id : new int[] { R.id.item_music, R.id.item_phone, R.id.item_weather, R.id.item_map }) {
			assertTrue(help.findViewById(id).isShown());
		}
		help.findViewById(R.id.item_weather).performClick();
		// Tapping a function swaps the session container with an animation, which must reach its
		// end before the examples are checked.
		endAnimation(main.findViewById(R.id.sessionContainer));

		// The first example is the title and the rest fill the list, hence one item fewer than the
		// array.
		String[] examples = app.getResources().getStringArray(R.array.function_example_weather);
		assertEquals(examples[0], ((TextView) main.findViewById(R.id.help_title)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.lv_help_hint);
		assertEquals(examples.length - 1, list.getAdapter().getCount());
		assertEquals(examples[1], list.getAdapter().getItem(0));
		assertTrue(lastToneIs(R.raw.start_tone));
		assertTrue(rippling(main));
	}

	/**
	 * A chat answer in the recognizer's JSON form; its general text is what is shown and spoken.
	 */
	private static final String HELLO = "{\"service\":\"cn.gardario.chat\",\"text\":\"hi\",\"general\":{\"text\":\"hello\"}}";

	@Test
	public void trialFirstThenTheMicTalksWaitsCancelsAndThePlayKeyDoesTheSame() {
		MainActivity main = open();
		View mic = main.findViewById(R.id.btnMic);
		// The first tap brings up the trial dialog instead of listening.
		mic.performClick();
		idle(100);
		AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(trial.isShowing());
		Button go = trial.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("继续试用", go.getText().toString());
		go.performClick();
		mic.performClick();	// the talk the dialog held back: stop, then cancel
		mic.performClick();
		idle(100);

		// Listening plays the start tone and shows the ripple.
		mic.performClick();
		assertTrue(lastToneIs(R.raw.start_tone));
		assertTrue(rippling(main));
		idle(100);
		// Queued before the tap that stops listening: the wait tone plays and the recognizing
		// image shows until the answer arrives.
		Recognizer.queueAnswer(HELLO);
		mic.performClick();
		assertTrue(lastToneIs(R.raw.wait_tone));
		ShadowMediaPlayer waitTone = players.get(players.size() - 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageViewRecognize).getVisibility());
		idle(1000);
		// Once the answer is in, the result tone follows and the wait tone's player has reached
		// END.
		assertTrue(lastToneIs(R.raw.result_tone));
		assertEquals(ShadowMediaPlayer.State.END, waitTone.getState());
		assertTrue(texts(sessions(main)).contains("hello"));

		mic.performClick();
		idle(100);
		Recognizer.queueAnswer("{\"service\":\"cn.gardario.chat\",\"text\":\"bye\",\"general\":{\"text\":\"see you\"}}");
		// A third tap while waiting cancels: a toast says so, the queued answer is never shown,
		// and the listening views go away.
		mic.performClick();
		mic.performClick();
		assertEquals(app.getString(R.string.mic_cancel), ShadowToast.getTextOfLatestToast());
		idle(1000);
		assertEquals(View.GONE, main.findViewById(R.id.imageViewRecognize).getVisibility());
		assertFalse(rippling(main));
		assertFalse(texts(sessions(main)).contains("see you"));

		// The headset key follows the same start and stop cycle as the mic button.
		playKey();
		assertTrue(lastToneIs(R.raw.start_tone));
		assertTrue(rippling(main));
		Recognizer.queueAnswer("{\"service\":\"cn.gardario.chat\",\"text\":\"again\",\"general\":{\"text\":\"once more\"}}");
		playKey();
		idle(1000);
		assertTrue(texts(sessions(main)).contains("once more"));
	}

	/** The headset's play key as the media button broadcast brings it. */
	private void playKey() {
		// Carries a single ACTION_UP headset hook event; the idle that follows lets the receiver
		// act on it.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		idle(100);
	}

	@Test
	public void chatShowsAndSpeaksTheAnswerUnlessTtsIsSwitchedOff() {
		MainActivity main = start();
		// say passes the answer as if it had been recognized: the user's text is shown first, then
		// the answer, which is also spoken.
		say(main, "{\"service\":\"cn.gardario.chat\",\"text\":\"你好\",\"general\":{\"text\":\"你好呀\"}}");
		List<String> shown = texts(sessions(main));
		assertEquals("你好", shown.get(0));
		assertEquals("你好呀", shown.get(1));
		assertEquals("你好呀", spoken());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_title).getVisibility());

		CheckBox tts = (CheckBox) settings(main).findViewById(R.id.checkbox_voice_switch);
		assertTrue(tts.isChecked());
		// With TTS switched off, new answers are still shown but nothing is spoken, so the last
		// spoken text stays the earlier one.
		tts.performClick();
		say(main, "{\"service\":\"cn.gardario.chat\",\"text\":\"再见\",\"general\":{\"text\":\"明天见\"}}");
		assertTrue(texts(sessions(main)).contains("明天见"));
		assertEquals("你好呀", spoken());
	}

	private static String webUrl(View card) {
		// The card's WebView is the first child of its web container, and its last loaded URL
		// shows where the card points.
		WebView web = (WebView) ((ViewGroup) card.findViewById(R.id.web_container)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void webSearchUnknownServiceAndEmptyAnswer() {
		MainActivity main = start();
		// A web search answer carries its URL in semantic.intent.url, and the card loads it as
		// given.
		say(main, "{\"service\":\"cn.gardario.websearch\",\"text\":\"新闻\","
				+ "\"semantic\":{\"intent\":{\"url\":\"http://127.0.0.1/news\"}}}");
		ViewGroup list = sessions(main);
		View card = list.getChildAt(list.getChildCount() - 1);
		assertTrue(card instanceof WebContentView);
		assertEquals("http://127.0.0.1/news", webUrl(card));

		// An unknown service that has text still yields a web card, loaded with a search URL for
		// that text.
		say(main, "{\"service\":\"cn.gardario.unknown\",\"text\":\"周杰伦\"}");
		card = list.getChildAt(list.getChildCount() - 1);
		assertEquals("http://m.baidu.com/s?word=%E5%91%A8%E6%9D%B0%E4%BC%A6", webUrl(card));

		// An unknown service with empty text gives the session error, which is both shown and
		// spoken.
		say(main, "{\"service\":\"cn.gardario.unknown\",\"text\":\"\"}");
		String error = app.getString(R.string.session_error);
		List<String> shown = texts(list);
		assertEquals(error, shown.get(shown.size() - 1));
		assertEquals(error, spoken());
	}

	@Test
	public void swipesShowAndHideTheSettingsIconWhichOpensSettings() {
		MainActivity main = open();
		View setting = main.findViewById(R.id.setting);
		// Ends the setting icon's opening animation, which leaves the icon invisible.
		endAnimation(setting);
		assertEquals(View.INVISIBLE, setting.getVisibility());
		View mic = main.findViewById(R.id.microphoneControl);
		int[] at = new int[2];
		mic.getLocationInWindow(at);
		// The swipe runs along a row 5 px below the top of the mic control, in window coordinates.
		float y = at[1] + 5;
		// A left-to-right swipe shows the icon, and the opposite swipe below hides it again.
		swipe(main, 10, 200, y);
		endAnimation(setting);
		assertEquals(View.VISIBLE, setting.getVisibility());
		setting.performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		swipe(main, 200, 10, y);
		endAnimation(setting);
		assertEquals(View.INVISIBLE, setting.getVisibility());
	}

	@Test
	public void settingsShowVersionAndFactoryResetRestoresTtsAndClearsPlaces() {
		SmartSharedPreferences prefs = SmartSharedPreferences.getInstance();
		// Places saved before settings open, so the reset has something to clear.
		prefs.setHomeAddress(app, "home");
		prefs.setCompanyAddress(app, "work");
		SettingsActivity settings = settings(open());
		// The version row shows the app's version name.
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_update_version)).getText().toString());
		CheckBox tts = (CheckBox) settings.findViewById(R.id.checkbox_voice_switch);
		tts.performClick();
		assertFalse(tts.isChecked());

		settings.findViewById(R.id.rl_factory_reset).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ResetDialog);
		// Confirming the reset turns TTS back on, clears both places and dismisses the dialog.
		dialog.findViewById(R.id.reset_ok).performClick();
		assertTrue(tts.isChecked());
		assertNull(prefs.getHomeAddress(app));
		assertNull(prefs.getCompanyAddress(app));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void volumeKeysStepTheMusicVolumeWithinItsRange() {
		MainActivity main = open();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// One below max, so two up steps show that the volume stops at max; likewise, two down
		// steps from 1 stop at 0.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		// A true return means the activity consumes the volume key itself.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backFromASessionReturnsToTheHelpAndBackOnTheHelpLeaves() {
		MainActivity main = start();
		say(main, HELLO);
		assertFalse(sessions(main).getChildAt(0) instanceof FunctionContainer);
		// Back on a session returns true and leaves only the help view, with the title hidden and
		// the activity still running.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, sessions(main).getChildCount());
		assertTrue(sessions(main).getChildAt(0) instanceof FunctionContainer);
		assertEquals(View.GONE, main.findViewById(R.id.main_title).getVisibility());
		assertFalse(main.isFinishing());
		// Back on the help is sent as a full down and up through dispatchKeyEvent, and this time
		// it finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void withoutNetworkTheMainScreenShowsTheNoNetworkDialog() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network before the main screen opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NetDialog);
		assertTrue(dialog.isShowing());
		// The dialog's OK button dismisses it.
		dialog.findViewById(R.id.ok_bt).performClick();
		assertFalse(dialog.isShowing());
	}
}
