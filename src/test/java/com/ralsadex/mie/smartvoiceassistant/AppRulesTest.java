/*
 * Checks, under Robolectric, the application's TTS entry points and two utility helpers. A
 * recording listener collects callback names into a shared list, and the main looper is run by
 * hand so that queued callbacks arrive in a known order. The shadow TextToSpeech shows what was
 * really spoken. Each TTS step clears the list first, so its assertions see only that step's
 * events, but the steps build on earlier state (lock, disabled switch) and must stay in order.
 */
package com.ralsadex.mie.smartvoiceassistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.gardario.tts.offline.basic.TTSPlayerListener;
import cn.gardario.tts.offline.common.USCError;

import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.util.BeepPlayer;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** Rules the app core's features rest on: TTS reporting, the TTS switch and lock, tones, conversions. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	/**
	 * Callback names in arrival order; the listener appends to it and the test clears it between
	 * steps.
	 */
	private final List<String> events = new ArrayList<String>();

	private final TTSPlayerListener listener = new TTSPlayerListener() {
		public void onPlayEnd() { events.add("end"); }
		public void onPlayBegin() { events.add("begin"); }
		public void onInitFinish() { events.add("init"); }
		public void onError(USCError e) { events.add("error"); }
		public void onCancel() { events.add("cancel"); }
		public void onBuffer() { events.add("buffer"); }
		public void onTtsData(byte[] data) { }
	};

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowTextToSpeech tts() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void ttsSpeaksAndReportsUnlessSwitchedOffOrLocked() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		app.addTTSPlayerListener(listener);
		app.playTTS("一");
		// Callbacks are posted to the main looper, not delivered inside playTTS, so nothing
		// arrives until idle runs.
		assertTrue(events.isEmpty());
		idle();
		assertEquals("[buffer, begin, end]", events.toString());
		assertEquals("一", tts().getLastSpokenText());

		events.clear();
		app.lockTTS();
		app.playTTS("二");
		idle();
		app.unlockTTS();
		// Still one spoken text: "二" was dropped while locked, and no begin was reported for it.
		assertEquals(1, tts().getSpokenTextList().size());
		assertFalse(events.contains("begin"));

		events.clear();
		PrefsUtils.savePrefBoolean(app, "Key_Enable_TTS", false);
		app.playTTS("三");
		idle();
		// With the switch off nothing is spoken, yet listeners still get "end", so anything
		// waiting for the end of speech still moves on.
		assertEquals("[end]", events.toString());
		assertEquals(1, tts().getSpokenTextList().size());

		events.clear();
		app.cancelTTS();
		idle();
		assertEquals("[cancel]", events.toString());
		assertTrue(tts().isStopped());

		app.removeTTSPlayerListener(listener);
		app.cancelTTS();
		idle();
		// The list was not cleared after the previous cancel, so size 1 is that old "cancel" and
		// the removed listener got nothing.
		assertEquals(1, events.size());
	}

	@Test
	public void aNewToneStopsTheOneStillPlaying() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every media source reports a 100 ms duration with no preparation delay, so a tone is
		// started as soon as it is played.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		BeepPlayer beep = new BeepPlayer(RuntimeEnvironment.getApplication());
		beep.playBeepSound(R.raw.wait_tone, true, null);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		beep.playBeepSound(R.raw.result_tone, false, null);
		// The first player is released (END), not merely paused, once the second tone starts.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		beep.stop();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void bdToGcjAndDigitsOnlyNumbers() {
		// Tian'anmen: BD-09 (39.915119, 116.403963) is GCJ-02 (39.908720, 116.397500) to about 10 m.
		assertArrayEquals(new double[] { 39.908720, 116.397500 }, Util.bdToGCJ(39.915119, 116.403963), 1e-4);
		assertTrue(Util.isNumber("13800138000"));
		// A space makes the text not a number, and so does the empty string.
		assertFalse(Util.isNumber("138 0013"));
		assertFalse(Util.isNumber(""));
	}
}
